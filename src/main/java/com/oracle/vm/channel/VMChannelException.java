/*
 * Checked base exception for channel operations, which NoListenerException extends; the four
 * constructors pass the message and cause straight to Exception.
 */
package com.oracle.vm.channel;

public class VMChannelException extends Exception
{
  private static final long serialVersionUID = -7537501811814690521L;

  public VMChannelException()
  {
    super();
  }

  public VMChannelException(String string)
  {
    super(string);
  }

  public VMChannelException(Throwable throwable)
  {
    super(throwable);
  }

  public VMChannelException(String string, Throwable throwable)
  {
    super(string, throwable);
  }

}
