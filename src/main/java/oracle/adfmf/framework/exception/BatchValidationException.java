package oracle.adfmf.framework.exception;

import java.util.List;

/**
 * Several validation failures thrown together.
 */
public class BatchValidationException extends AdfException
{
  private static final long serialVersionUID = 1L;

  public BatchValidationException(List validationExceptions)
  {
    // The cast picks the cause constructor; with no cause and no key the message is null and the
    // details are in the list.
    super((Throwable)null);
    this.validationExceptions = validationExceptions;
  }

  /**
   * @return the exceptions of the batch, as given
   */
  public List getValidationExceptions()
  {
    return validationExceptions;
  }

  private final List validationExceptions;
}
