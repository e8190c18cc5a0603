package oracle.adfmf.framework.contract.adf;

import oracle.adfmf.framework.contract.adf.application.GenericInvokeRequest;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfMessage;
import oracle.adfmf.framework.message.adf.AdfMessageHeader;
import oracle.adfmf.framework.message.adf.AdfRequest;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.framework.message.adf.AdfSystemRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds framework messages: from their wire text, and error responses.
 */
public class AdfMessageHandlerFactory
{
  /**
   * Parses the wire text of a message (see AdfMessage) into the class its type names.
   *
   * @throws AdfException when the text is not a message
   */
  public static AdfMessage getAdfMessage(String wire)
  {
    JSONObject content;
    try
    {
      content = new JSONObject(wire);
    }
    catch (JSONException e)
    {
      // A JSON syntax error is rethrown unchecked, with the parse exception as its cause.
      throw new AdfException(e);
    }
    // A missing type field does not throw here; it matches no case and is reported as an unknown
    // type.
    String type = content.optString(AdfMessageHeader.TYPE);
    switch (type)
    {
      case AdfMessage.SYSTEM_REQUEST:
        return new AdfSystemRequest(content);
      case AdfMessage.APPLICATION_REQUEST:
        return new AdfApplicationRequest(content);
      case AdfMessage.GENERIC_INVOKE_REQUEST:
        return new GenericInvokeRequest(content);
      case AdfMessage.RESPONSE:
        return new AdfResponse(content);
      default:
        throw new AdfException(AdfException.ERROR, null, "Unknown message type:", new Object[] { type });
    }
  }

  /**
   * @return a response to the request carrying the exception's message and severity
   */
  public static AdfResponse getErrorResponse(AdfRequest request, AdfException e)
  {
    // The response is made by the request it answers; only the error is filled in here, no result.
    AdfResponse response = request.createResponse();
    response.setError(e);
    return response;
  }
}
