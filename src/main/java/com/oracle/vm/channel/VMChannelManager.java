package com.oracle.vm.channel;

/**
 * The VMChannelManager class provides a point of access to the channels of a VM. Channels are obtained through the VMChannelManager class.
 */
public interface VMChannelManager
{

  /**
   * Initializes the channel manager with the given handlers and returns the control channel.
   */
  public VMChannel init(VMControlHandler aCtrlHandler, VMMessageHandler aMsgHandler) throws VMChannelException;

  /**
   * Shuts down this channel manager.
   */
  public void terminate();

  /**
   * Returns true if this ChannelManager already has a channel with the given ID, and false otherwise.
   */
  public boolean channelExists(int jvm);

  /**
   * Returns the channel with the given ID. If this ChannelManager has no such channel yet, a new one is created and returned.
   */
  public VMChannel getChannel(int jvm) throws VMChannelException;

  /**
   * Deletes the given channel.
   */
  public void deleteChannel(VMChannel aChannel) throws VMChannelException;

}
