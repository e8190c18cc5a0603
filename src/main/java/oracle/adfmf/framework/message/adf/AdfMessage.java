package oracle.adfmf.framework.message.adf;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A framework message carried over a channel. Its wire text, given by toString, is one JSON object
 * holding the header fields (type, referenceId, correlationId) and the message's own fields.
 */
public abstract class AdfMessage
{
  public static final String SYSTEM_REQUEST = "system";
  public static final String APPLICATION_REQUEST = "application";
  public static final String GENERIC_INVOKE_REQUEST = "invoke";
  public static final String RESPONSE = "response";

  /**
   * Builds a new message of the given type under a reference id not used before in this process.
   */
  protected AdfMessage(String type)
  {
    // Both constructors share one JSON object as content, so fields put later appear in the wire
    // text.
    this(new JSONObject());
    content.put(AdfMessageHeader.TYPE, type);
    // incrementAndGet starts ids at 1 and keeps them distinct across threads until the int wraps.
    content.put(AdfMessageHeader.REFERENCE_ID, nextReferenceId.incrementAndGet());
  }

  /**
   * Builds the message read from its wire text.
   */
  protected AdfMessage(JSONObject content)
  {
    this.content = content;
    this.header = new AdfMessageHeader(content);
  }

  public AdfMessageHeader getHeader()
  {
    return header;
  }

  public boolean isRequestMessage()
  {
    // Decided by class, not by the type field, so a GenericInvokeRequest counts as a request.
    return this instanceof AdfRequest;
  }

  public boolean isResponseMessage()
  {
    return this instanceof AdfResponse;
  }

  public boolean isSystemRequest()
  {
    // Only the system type counts; application and invoke requests do not.
    return SYSTEM_REQUEST.equals(header.getType());
  }

  /**
   * @return the wire text of this message
   */
  public String toString()
  {
    return content.toString();
  }

  /**
   * @return a JSON value read from the wire as a plain Java value: null, a Map, a List, a String, a
   *         Number or a Boolean
   */
  protected static Object toJava(Object value)
  {
    // JSONObject.NULL stands for a JSON null and becomes Java null.
    if (value == null || JSONObject.NULL.equals(value))
    {
      return null;
    }
    if (value instanceof JSONObject)
    {
      // toMap and toList convert nested values too, so the result holds no JSON types.
      return ((JSONObject) value).toMap();
    }
    if (value instanceof JSONArray)
    {
      return ((JSONArray) value).toList();
    }
    return value;
  }

  protected final JSONObject content;
  private final AdfMessageHeader header;
  /**
   * Shared by all message types, so a reference id names one message in this process.
   */
  private static final AtomicInteger nextReferenceId = new AtomicInteger();
}
