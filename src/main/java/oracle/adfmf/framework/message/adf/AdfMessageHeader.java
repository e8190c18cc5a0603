package oracle.adfmf.framework.message.adf;

import org.json.JSONObject;

/**
 * The header of a framework message: its type, its reference id (unique in the process that built
 * it) and, for a response, the reference id of the request it answers. It reads and writes the
 * fields of the message's wire text.
 */
public class AdfMessageHeader
{
  public static final String TYPE = "type";
  public static final String REFERENCE_ID = "referenceId";
  public static final String CORRELATION_ID = "correlationId";

  /**
   * The header reads the content it is given, so later writes to that content show through.
   */
  AdfMessageHeader(JSONObject content)
  {
    this.content = content;
  }

  public int getReferenceId()
  {
    // optInt gives 0 when the field is absent or not a number, so 0 is never a real reference id.
    return content.optInt(REFERENCE_ID);
  }

  /**
   * @return the reference id of the request a response answers; 0 for a request
   */
  public int getCorrelationId()
  {
    return content.optInt(CORRELATION_ID);
  }

  /**
   * @return the message type, one of the AdfMessage type names
   */
  public String getType()
  {
    // Null, not an empty string, when the message has no type.
    return content.optString(TYPE, null);
  }

  private final JSONObject content;
}
