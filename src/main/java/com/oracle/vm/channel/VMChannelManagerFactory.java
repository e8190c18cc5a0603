package com.oracle.vm.channel;

import com.oracle.vm.channel.impl.VMChannelManagerImpl;

/**
 * VMChannelManagerFactory provides the channel manager used to obtain VMChannels.
 */
public class VMChannelManagerFactory
{

  /**
   * Returns a channel manager.
   */
  public static synchronized VMChannelManager getChannelManager(String jvm_home) throws VMChannelException
  {
    // jvm_home is not read. Every call returns the same shared manager instance.
    return channelManager;
  }

  static VMChannelManagerImpl channelManager = new VMChannelManagerImpl();
}
