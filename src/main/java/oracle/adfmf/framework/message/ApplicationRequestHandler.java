package oracle.adfmf.framework.message;

import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfResponse;

/**
 * Answers the application requests arriving on a channel. The channel sends the response back when
 * it is ready; an exception becomes an error response.
 */
public interface ApplicationRequestHandler
{
  /**
   * A response not yet ready is sent when it becomes ready, not on return.
   */
  AdfResponse handle(AdfApplicationRequest request)
    throws Exception;
}
