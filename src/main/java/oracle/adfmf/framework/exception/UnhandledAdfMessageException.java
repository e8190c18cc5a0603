package oracle.adfmf.framework.exception;

/**
 * Thrown for a message that no handler takes.
 */
public class UnhandledAdfMessageException
  extends AdfException
{
  private static final long serialVersionUID = 1L;

  /**
   * @param referenceId the reference id of the message
   * @param type its type
   */
  public UnhandledAdfMessageException(int referenceId, String type)
  {
    // Parameters follow the order the text names: reference id, then type.
    super(ERROR, null, "No handler for the message (reference id, type):", new Object[] { referenceId, type });
  }
}
