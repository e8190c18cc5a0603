package oracle.adfmf.framework.message;

import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.framework.message.adf.AdfSystemRequest;

/**
 * Answers the system requests arriving on a channel. The channel sends the response back when it
 * is ready; an exception becomes an error response.
 */
public interface SystemRequestHandler
{
  /**
   * A response not yet ready is sent when it becomes ready, not on return.
   */
  AdfResponse handle(AdfSystemRequest request)
    throws Exception;
}
