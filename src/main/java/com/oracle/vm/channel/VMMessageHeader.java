/*
 * Read access to a message's routing fields: type, channel, priority, ID.
 */
package com.oracle.vm.channel;

public interface VMMessageHeader
{

  public int getType();

  public int getChannelID();

  public int getPriority();

  public int getMessageID();

}
