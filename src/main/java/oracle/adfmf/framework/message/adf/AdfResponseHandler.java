package oracle.adfmf.framework.message.adf;

/**
 * Receives the response to a request sent on a channel. The response is always set first; for an
 * asynchronous request process is then called on the thread that delivered the response.
 */
public interface AdfResponseHandler
{
  /**
   * Always called before process, so process can use what is stored here.
   */
  void setResponse(AdfResponse response);

  void process();
}
