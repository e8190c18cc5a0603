package com.oracle.vm.channel;

/**
 * A channel for exchanging VMMessages with a remote VM. Messages are sent with sendMessage and delivered to the VMMessageHandler registered
 * through startListening.
 */
public interface VMChannel
{

  /**
   * Returns the ID of this channel.
   */
  public int getID();

  /**
   * Sends the given message over this channel.
   */
  public void sendMessage(VMMessage aMsg) throws NoListenerException;

  /**
   * Sends the given bytes over this channel.
   */
  public void sendMessage(byte[] bt) throws NoListenerException;

  /**
   * Returns a new message to be sent over this channel.
   */
  public VMMessage newMessage(int type, byte[] data, int priority, int messageID);

  /**
   * Returns a new message to be sent over this channel.
   */
  public VMMessage newMessage(int type, byte[] data);

  /**
   * Returns the next message in the queue.
   */
  public VMMessage readMessage();

  /**
   * This method returns the next message in the queue without removing it from the queue. If the queue is empty then null is returned.
   */
  public VMMessage peekMessage();

  /**
   * This method returns number of unread messages in the queue.
   */
  public int size();

  /**
   * Returns the current state of the VMChannel.
   */
  public VMChannelState getState();

  /**
   * Clears the message queue of the VMChannel.
   */
  public void clear();

  /**
   * Registers the given message handler to receive the messages arriving on this channel.
   */
  public void startListening(VMMessageHandler msgH);

  /**
   * Stops delivering the messages of this channel to its handler. bFlush indicates whether pending messages should be delivered before the
   * channel is closed.
   */
  void stopListening(boolean bFlush);

}
