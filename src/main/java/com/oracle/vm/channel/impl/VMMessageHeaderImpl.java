/*
 * Immutable VMMessageHeader whose four ints are set once in the constructor.
 */
package com.oracle.vm.channel.impl;

import com.oracle.vm.channel.VMMessageHeader;

public class VMMessageHeaderImpl implements VMMessageHeader
{
  private final int type;
  private final int priority;
  private final int channelID;
  private final int messageID;

  public VMMessageHeaderImpl(int type, int priority, int channelID, int messageID)
  {
    this.type = type;
    this.priority = priority;
    this.channelID = channelID;
    this.messageID = messageID;
  }

  @Override
  public int getType()
  {
    return type;
  }

  @Override
  public int getChannelID()
  {
    return channelID;
  }

  @Override
  public int getPriority()
  {
    return priority;
  }

  @Override
  public int getMessageID()
  {
    return messageID;
  }

  public boolean isControlMessage()
  {
    // Types below 1000 count as control messages: type 999 gives true, type 1000 gives false.
    // VMMessageImpl decides this with its own nonzero-type test instead.
    if (type < 1000)
    {
      return true;
    }
    return false;
  }
}
