/*
 * Read access to a message's payload bytes and their length.
 */
package com.oracle.vm.channel;

public interface VMMessageBody
{
  public int getLength();

  public byte[] getData();

}
