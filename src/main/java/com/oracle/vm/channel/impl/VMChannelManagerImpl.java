/*
 * In this simulator channel manager, getChannel creates and caches one VMChannelImpl per ID in a
 * static map shared by every manager instance. channelExists and deleteChannel look IDs up in that
 * same map by their boxed Integer value. init instead builds a separate control channel 0 wired to
 * the given handlers.
 */
package com.oracle.vm.channel.impl;

import com.oracle.vm.channel.VMChannel;
import com.oracle.vm.channel.VMChannelException;
import com.oracle.vm.channel.VMChannelManager;
import com.oracle.vm.channel.VMControlHandler;
import com.oracle.vm.channel.VMMessageHandler;

import java.util.HashMap;

/**
 * Simulator channel manager that keeps its channels in a map by channel ID.
 */
public class VMChannelManagerImpl implements VMChannelManager
{

  @Override
  public VMChannel init(VMControlHandler ctrlHandler, VMMessageHandler msgHandler) throws VMChannelException
  {
    System.out.println("## Simulator: VMChannel - Initializing control channel");
    // Channel 0 is not added to the map, so channelExists(0) stays false and a later getChannel(0)
    // creates a different instance.
    VMChannelImpl channel0 = new VMChannelImpl(0);
    channel0.controlHandler = ctrlHandler;
    channel0.messageHandler = msgHandler;
    return channel0;
  }

  @Override
  public boolean channelExists(int ch_id)
  {
    Integer channelID = new Integer(ch_id);
    if (channels.containsKey(channelID))
    {
      return true;
    }
    return false;
  }

  @Override
  public VMChannel getChannel(int ch_id) throws VMChannelException
  {
    Integer channelID = new Integer(ch_id);

    if (channels.containsKey(channelID))
    {
      return (VMChannelImpl) channels.get(channelID);
    }
    else
    {
      VMChannelImpl ch = new VMChannelImpl(ch_id);
      channels.put(new Integer(ch_id), ch);
      return ch;
    }
  }

  @Override
  public void deleteChannel(VMChannel ch) throws VMChannelException
  {
    // Deleting a channel whose ID is not in the map changes nothing.
    Integer chid = new Integer(ch.getID());
    if (channels.containsKey(chid))
    {
      channels.remove(chid);
    }
  }

  @Override
  public void terminate()
  {

  }

  public static HashMap channels = new HashMap();
}
