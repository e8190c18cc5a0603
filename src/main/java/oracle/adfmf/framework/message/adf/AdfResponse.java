package oracle.adfmf.framework.message.adf;

import java.util.logging.Level;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

import org.json.JSONObject;

/**
 * The answer to a request: its result, or the error that stopped it. A response is sent only once
 * its builder has marked it ready; the channel then tells it whether the send succeeded.
 */
public class AdfResponse
  extends AdfMessage
{
  public static final String RESULT = "result";
  public static final String ERROR = "error";
  public static final String SEVERITY = "severity";

  /**
   * @param correlationId the reference id of the request answered
   */
  public AdfResponse(int correlationId)
  {
    super(RESPONSE);
    content.put(AdfMessageHeader.CORRELATION_ID, correlationId);
  }

  public AdfResponse(JSONObject content)
  {
    super(content);
  }

  /**
   * @return the result as a plain Java value (see AdfMessage.toJava)
   */
  public Object getResult()
  {
    return toJava(content.opt(RESULT));
  }

  public void setResult(Object result)
  {
    // JSONObject.wrap turns maps, collections, arrays and beans into JSON values before they are
    // stored.
    content.put(RESULT, JSONObject.wrap(result));
  }

  /**
   * @return the message of the error that answered the request, or null for a result
   */
  public String getError()
  {
    return content.optString(ERROR, null);
  }

  /**
   * @return the severity of the error, or null for a result
   */
  public String getSeverity()
  {
    return content.optString(SEVERITY, null);
  }

  /**
   * Makes this response an error response.
   */
  public void setError(AdfException e)
  {
    // String.valueOf turns a null message into the text "null", so the error field is always
    // present and getError marks this an error response.
    content.put(ERROR, String.valueOf(e.getLocalizedMessage()));
    content.put(SEVERITY, e.getSeverity());
  }

  /**
   * Readiness is set and read under the response's lock, so a flag set by the builder's thread is
   * seen by the channel's thread.
   */
  public synchronized boolean isResponseReady()
  {
    return responseReady;
  }

  public synchronized void setResponseReady(boolean responseReady)
  {
    this.responseReady = responseReady;
  }

  /**
   * Told by the channel after each send of this response; a failed send is logged.
   *
   * @param ok whether the send succeeded
   */
  public void responseSent(boolean ok)
  {
    // Only a failed send is logged, and no log arguments are built unless FINE is enabled.
    if (!ok && Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE, AdfResponse.class, "responseSent",
                "The response could not be sent: {0}", new Object[] { this });
    }
  }

  private boolean responseReady = false;
}
