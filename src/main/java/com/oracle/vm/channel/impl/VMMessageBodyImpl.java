package com.oracle.vm.channel.impl;

import com.oracle.vm.channel.VMMessageBody;

/**
 * Holds the data of a message. The array is kept as given.
 */
public class VMMessageBodyImpl implements VMMessageBody
{
  private final byte[] data;

  public VMMessageBodyImpl(byte[] data)
  {
    this.data = data;
  }

  @Override
  public int getLength()
  {
    // A null array counts as length zero, while getData still returns null.
    return (data == null) ? 0 : data.length;
  }

  @Override
  public byte[] getData()
  {
    return data;
  }
}
