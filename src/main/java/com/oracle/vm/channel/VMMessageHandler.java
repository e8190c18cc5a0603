package com.oracle.vm.channel;

/**
 * This is the message consumer used to receive the messages of a VMChannel. Implementations process each message in the handle method.
 */
public interface VMMessageHandler
{
  /**
   * Handle the given message
   * 
   * @param aMessage message data to handle
   */
  public void handle(VMMessage aMessage);
}
