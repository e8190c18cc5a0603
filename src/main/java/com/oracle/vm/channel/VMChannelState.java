/*
 * Defines the channel states as a fixed set of package-visible constants built through a private
 * constructor, so no other instance can be made outside the class and states can be compared with
 * ==. Each constant keeps its lowercase name in the name field.
 */
package com.oracle.vm.channel;

/**
 * The states in the life of a channel.
 */
public class VMChannelState
{

  @Override
  public String toString()
  {
    return null;
  }

  public int getValue()
  {
    return 0;
  }

  public VMChannelState nextState(VMMessage m)
  {
    return CREATED;
  }

  private VMChannelState(String state_str)
  {
    this.name = state_str;
  }

  static final VMChannelState UNINITIALIZED = new VMChannelState("uninitialized");
  static final VMChannelState INITIALIZED = new VMChannelState("initialized");
  static final VMChannelState CREATING = new VMChannelState("creating");
  static final VMChannelState CREATED = new VMChannelState("created");
  static final VMChannelState ABLE_TO_SEND = new VMChannelState("able_to_send");
  static final VMChannelState DELETING = new VMChannelState("deleting");
  static final VMChannelState CLOSED = new VMChannelState("closed");

  private final String name;

}
