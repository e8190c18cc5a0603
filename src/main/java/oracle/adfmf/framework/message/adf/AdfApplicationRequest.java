/*
 * Builds application requests either new, typed "application" (or a subclass's own type) under a
 * fresh reference id, or from received JSON wire text.
 */
package oracle.adfmf.framework.message.adf;

import org.json.JSONObject;

/**
 * A request to the application, handled by an ApplicationRequestHandler.
 */
public class AdfApplicationRequest
  extends AdfRequest
{
  public AdfApplicationRequest(String method, Object[] parameters)
  {
    this(APPLICATION_REQUEST, method, parameters);
  }

  /**
   * Lets a subclass send the same method-and-parameters shape under another message type.
   */
  protected AdfApplicationRequest(String type, String method, Object[] parameters)
  {
    super(type, method, parameters);
  }

  public AdfApplicationRequest(JSONObject content)
  {
    super(content);
  }
}
