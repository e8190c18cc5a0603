package com.oracle.vm.channel;

import oracle.adfmf.framework.message.adf.AdfMessage;

/**
 * The ResponseReceiver class is used by threads to pass response information to the thread handling a callback.
 */
public class ResponseReceiver
{
  /**
   * Every accessor is synchronized on this object, so a value set by one thread is seen by another
   * thread that reads it through the getter. The fields are independent: setResponse does not set
   * responseReady, so the caller must set it separately.
   */
  public ResponseReceiver()
  {
    super();
  }

  public synchronized boolean isResponseReady()
  {
    return responseReady;
  }
  
  /**
   * @param responseReady The responseReady to set.
   */
  public synchronized void setResponseReady(boolean responseReady)
  {
    this.responseReady = responseReady;
  }

  /**
   * @return Returns the response.
   */
  public synchronized AdfMessage getResponse()
  {
    return response;
  }

  /**
   * @param response The response to set.
   */
  public synchronized void setResponse(AdfMessage response)
  {
    this.response = response;
  }

  /**
   * @return Returns the directValue.
   */
  public synchronized Object getDirectValue()
  {
    return directValue;
  }

  /**
   * @param directValue The directValue to set.
   */
  public synchronized void setDirectValue(Object directValue)
  {
    this.directValue = directValue;
  }

  /**
   * @return Returns the throwable.
   */
  public synchronized Throwable getThrowable()
  {
    return throwable;
  }

  /**
   * @param throwable The throwable to set.
   */
  public synchronized void setThrowable(Throwable throwable)
  {
    this.throwable = throwable;
  }

  // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Private fields
  // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private boolean responseReady = false;
  /**
   * All fields start out null or false until a thread sets them.
   */
  private AdfMessage response = null;
  private Object directValue = null;
  private Throwable throwable = null;

}
