package com.oracle.vm.channel;

/**
 * Simple interface which defines the methods associated with a VMMessage.
 * 
 */
public interface VMMessage
{

  /**
   * Return the VMMessageBody for this VMMessage
   */
  public VMMessageBody getBody();

  /**
   * Return the VMMessageHeader for this VMMessage
   */
  public VMMessageHeader getHeader();

  /**
   * Determine if this VMMessage is a control message
   * 
   * @return true if this VMMessage is a control message and false otherwise.
   */
  public boolean isControlMessage();

}
