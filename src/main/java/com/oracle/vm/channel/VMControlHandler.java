package com.oracle.vm.channel;

/**
 * Defines methods which a ControlHandler must implement to be notified about channels being created and deleted.
 */
public interface VMControlHandler
{
  /**
   * Called when a channel has been created.
   */
  public void channelCreated(VMChannel aChannel);

  /**
   * Called when a channel has been deleted.
   */
  public void channelDeleted(VMChannel aChannel);

}
