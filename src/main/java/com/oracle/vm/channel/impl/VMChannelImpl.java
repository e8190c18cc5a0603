package com.oracle.vm.channel.impl;

import com.oracle.vm.channel.VMChannel;
import com.oracle.vm.channel.VMChannelState;
import com.oracle.vm.channel.VMControlHandler;
import com.oracle.vm.channel.VMMessage;
import com.oracle.vm.channel.VMMessageHandler;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simulator implementation of VMChannel. Sent messages are printed to the console and, if enabled, passed to the echo message handler.
 */
public final class VMChannelImpl implements VMChannel, Runnable
{

  /**
   * Constructs a VMChannelImpl for the given channelID
   * 
   * @param chId channel id
   */
  public VMChannelImpl(int chId)
  {
    super();
    channelID = chId;
  }

  public static final int DEFAULT_PRIORITY = 0;

  public int getID()
  {
    return channelID;
  }

  public VMMessage readMessage()
  {
    return null;
  }

  public VMMessage peekMessage()
  {
    return null;
  }

  public int size()
  {
    return 0;
  }

  public void clear()
  {

  }

  /**
   * Sets the message handler for this VMChannelImpl
   * 
   * @param msgh message handler
   */
  public synchronized void setMessgeHandler(VMMessageHandler msgh)
  {
    messageHandler = msgh;
  }

  public synchronized void startListening()
  {

  }

  public synchronized void startListening(VMMessageHandler msgh)
  {
    messageHandler = msgh;

  }

  public synchronized void stopListening()
  {

  }

  @Override
  public synchronized void stopListening(boolean bFlush)
  {

  }

  @Override
  public void run()
  {
  }

  @Override
  public VMChannelState getState()
  {
    return null;
  }

  @Override
  public VMMessage newMessage(int type, byte[] data, int priority, int messageID)
  {
    return new VMMessageImpl(type, priority, channelID, messageID, data);
  }

  @Override
  public synchronized VMMessage newMessage(int type, byte[] data)
  {
    return newMessage(type, data, DEFAULT_PRIORITY, ++messageID);
  }

  @Override
  public void sendMessage(VMMessage aMsg)
  {
    // The text is printed only when the framework logger accepts WARNING, but it goes to standard
    // output, not to the logger.
    if (Logger.getLogger("oracle.adfmf.framework").isLoggable(Level.WARNING))
    {
      String msg;
      try
      {
        // Every Java platform must support UTF-8. The platform-charset fallback covers the checked
        // exception only.
        msg = new String(aMsg.getBody().getData(), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      { // should never happen
        msg = new String(aMsg.getBody().getData());
      }
      System.out.println("## Simulator                     CH: " + channelID + " " + msg);
    }
    // Echo needs both the static flag and a handler. Both are static, so enabling echo affects
    // every channel. The echo handler runs on the sending thread.
    if (useEchoMessageHandler && echoMessageHandler != null)
    {
      echoMessageHandler.handle(aMsg);
    }
  }

  @Override
  public void sendMessage(byte[] bt)
  {
    sendMessage(newMessage(0, bt));
  }

  public void receiveMessage(VMMessage aMsg)
  {
    // Messages go to the handler set with setMessgeHandler or startListening. If no handler is set, this throws
    // NullPointerException.
    messageHandler.handle(aMsg);
  }

  public static boolean getUseEchoMessageHandler()
  {
    return useEchoMessageHandler;
  }

  public static void setUseEchoMessageHandler(boolean useVmMsgH)
  {
    useEchoMessageHandler = useVmMsgH;
  }

  public static VMMessageHandler getEchoMessageHandler()
  {
    return echoMessageHandler;
  }

  public static void setEchoMessageHandler(VMMessageHandler vmMsgH)
  {
    echoMessageHandler = vmMsgH;
  }

  // when enabled, every sent message is also passed to the echo message handler
  private static boolean useEchoMessageHandler = false;
  /**
   * This handler is shared by all channels and is null until setEchoMessageHandler is called.
   */
  private static VMMessageHandler echoMessageHandler;

  protected final int channelID;

  protected int messageID;

  protected VMChannelState state;

  protected VMMessageHandler messageHandler;

  protected VMControlHandler controlHandler;

  private boolean listening;

  Thread thisThread;

  private String to_string;

}
