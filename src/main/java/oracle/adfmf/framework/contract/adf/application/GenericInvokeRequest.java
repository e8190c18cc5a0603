package oracle.adfmf.framework.contract.adf.application;

import oracle.adfmf.framework.message.adf.AdfApplicationRequest;

import org.json.JSONObject;

/**
 * An application request to invoke a public static Java method, named by its class and method
 * names, with the request's parameters as its arguments.
 */
public class GenericInvokeRequest
  extends AdfApplicationRequest
{
  public static final String CLASS_NAME = "className";

  public GenericInvokeRequest(String className, String methodName, Object[] arguments)
  {
    super(GENERIC_INVOKE_REQUEST, methodName, arguments);
    // The class name goes into the message's JSON beside the method and arguments, so it travels
    // in the wire text.
    content.put(CLASS_NAME, className);
  }

  public GenericInvokeRequest(JSONObject content)
  {
    super(content);
  }

  public String getClassName()
  {
    // Null when the field is absent from the content.
    return content.optString(CLASS_NAME, null);
  }
}
