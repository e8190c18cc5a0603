package com.oracle.vm.channel;

/**
 * This exception is thrown when a VMChannel has no registered message handler.
 */
public class NoListenerException extends VMChannelException
{

  /**
   * This is a VMChannelException, so callers that catch the base type also catch this one.
   */
  public NoListenerException()
  {
    super();
  }

  public NoListenerException(String string, Throwable throwable)
  {
    super(string, throwable);
  }

  public NoListenerException(String string)
  {
    super(string);
  }

  public NoListenerException(Throwable throwable)
  {
    super(throwable);
  }

}
