package oracle.adfmf.framework.exception;

import oracle.adfmf.util.Utility;

/**
 * The framework's unchecked exception: a severity and a message key of a resource bundle with its
 * parameters, or a cause.
 */
public class AdfException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public static final String ERROR = "ERROR";

  public AdfException(Throwable cause)
  {
    super(cause);
    // An exception built from a cause is always of severity ERROR and has no key, so its message
    // comes from the cause.
    this.severity = ERROR;
  }

  public AdfException(String severity, String bundle, String key, Object[] params)
  {
    // The key also serves as the plain message; getMessage still gives the bundle text.
    super(key);
    this.severity = severity;
    this.bundle = bundle;
    this.key = key;
    this.params = params;
  }

  public String getSeverity()
  {
    return severity;
  }

  /**
   * @return the bundle's text of the key with its parameters, or the key and its parameters when
   *         the bundle has no such key
   */
  @Override
  public String getLocalizedMessage()
  {
    if (key == null)
    {
      // With no key, the message Throwable derived from the cause, or null without one.
      return super.getMessage();
    }
    return Utility.getResourceString(bundle, key, params);
  }

  @Override
  public String getMessage()
  {
    // Both message getters give the same resolved text.
    return getLocalizedMessage();
  }

  private final String severity;
  private String bundle;
  private String key;
  private Object[] params;
}
