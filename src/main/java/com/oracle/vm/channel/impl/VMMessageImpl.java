package com.oracle.vm.channel.impl;

import com.oracle.vm.channel.VMMessage;
import com.oracle.vm.channel.VMMessageBody;
import com.oracle.vm.channel.VMMessageHeader;

public class VMMessageImpl implements VMMessage
{

  private final VMMessageHeader header;
  private final VMMessageBody body;

  /**
   * Constructs a message using the given properties
   * 
   * @param type of message
   * @param priority of message
   * @param channelID of message
   * @param messageID of message
   * @param data stored in message
   */
  public VMMessageImpl(int type, int priority, int channelID, int messageID, byte[] data)
  {
    header = new VMMessageHeaderImpl(type, priority, channelID, messageID);
    body = new VMMessageBodyImpl(data);
  }

  /**
   * Constructs a message of type zero using the given properties
   * 
   * @param priority of message
   * @param channelID of message
   * @param messageID of message
   * @param data stored in message
   */
  public VMMessageImpl(int priority, int channelID, int messageID, byte[] data)
  {
    // VMMessageImpl.isControlMessage reports type zero as not a control message.
    this(0, priority, channelID, messageID, data);
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("VMMessage [\n");
    sb.append("    type: ").append(header.getType()).append("\n");
    sb.append("    priority: ").append(header.getPriority()).append("\n");
    sb.append("    channelID: ").append(header.getChannelID()).append("\n");
    sb.append("    messageID: ").append(header.getMessageID()).append("\n");
    sb.append("    length: ").append(body.getLength()).append("\n");
    sb.append("    body: {");
    if (body != null)
    {
      // The body is printed as a comma-separated list of two-digit hex bytes, for example {0x01,
      // 0xff}.
      for (int i = 0; i < body.getLength(); i++)
      {
        if (i > 0)
          sb.append(", ");
        sb.append(twoDigits(body.getData()[i]));
      }
    }
    sb.append("}\n");
    sb.append("]");
    return sb.toString();
  }

  @Override
  public VMMessageBody getBody()
  {
    return body;
  }

  @Override
  public VMMessageHeader getHeader()
  {
    return header;
  }

  /**
   * This takes an int, so a byte argument arrives widened with its sign.
   */
  private static String twoDigits(int n)
  {
    // bytes arrive sign-extended; keep only the low eight bits
    int value = n & 0xff;
    String hex = Integer.toHexString(value);
    // The value is padded to two hex digits: byte 10 gives 0x0a, byte 16 gives 0x10, and byte -1
    // gives 0xff.
    return (value <= 0xf ? "0x0" : "0x") + hex;
  }

  @Override
  public boolean isControlMessage()
  {
    // Any non-zero type, negative ones included, counts as a control message here.
    if (header.getType() != 0)
    {
      return true;
    }
    return false;
  }
}
