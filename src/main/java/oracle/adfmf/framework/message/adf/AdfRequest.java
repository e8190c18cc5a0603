package oracle.adfmf.framework.message.adf;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request: the name of what is asked for and its parameters. It is answered by a response whose
 * correlation id is this request's reference id. A synchronous sender waits on the request object
 * until the response is delivered.
 */
public abstract class AdfRequest
  extends AdfMessage
{
  public static final String METHOD = "method";
  public static final String PARAMETERS = "params";

  /**
   * @param type the message type
   * @param method the name of what is asked for
   * @param parameters its parameters (plain values, maps, lists, arrays or beans); may be null
   */
  protected AdfRequest(String type, String method, Object[] parameters)
  {
    super(type);
    content.put(METHOD, method);
    // A null parameter array is written as an empty array, so the wire text always carries params.
    content.put(PARAMETERS, new JSONArray(parameters == null ? Arrays.asList() : Arrays.asList(parameters)));
  }

  protected AdfRequest(JSONObject content)
  {
    super(content);
  }

  public String getMethod()
  {
    return content.optString(METHOD, null);
  }

  /**
   * @return the parameters as plain Java values (see AdfMessage.toJava)
   */
  public Object[] getParameters()
  {
    JSONArray array = content.optJSONArray(PARAMETERS);
    // A message without a params array yields an empty array, never null.
    Object[] parameters = new Object[(array == null) ? 0 : array.length()];
    for (int i = 0; i < parameters.length; i++)
    {
      parameters[i] = toJava(array.opt(i));
    }
    return parameters;
  }

  /**
   * @return a new response correlated to this request; it is not ready to be sent until its builder
   *         says so
   */
  public AdfResponse createResponse()
  {
    // The response's correlation id is this request's reference id, which ties it back to the
    // waiting sender.
    return new AdfResponse(getHeader().getReferenceId());
  }
}
