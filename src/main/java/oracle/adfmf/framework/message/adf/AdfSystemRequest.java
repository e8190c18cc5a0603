package oracle.adfmf.framework.message.adf;

import org.json.JSONObject;

/**
 * A request to the framework itself, handled by a SystemRequestHandler.
 */
public class AdfSystemRequest
  extends AdfRequest
{
  public AdfSystemRequest(String method, Object[] parameters)
  {
    // The system request type routes it to a SystemRequestHandler.
    super(SYSTEM_REQUEST, method, parameters);
  }

  public AdfSystemRequest(JSONObject content)
  {
    super(content);
  }
}
