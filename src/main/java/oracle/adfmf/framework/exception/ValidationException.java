package oracle.adfmf.framework.exception;

/**
 * A value failed validation: the severity and the message key of a resource bundle with its
 * parameters.
 */
public class ValidationException extends AdfException
{
  private static final long serialVersionUID = 1L;

  public ValidationException(String severity, String bundle, String key, Object[] params)
  {
    // Adds no behaviour; the type lets callers tell validation failures from other framework
    // errors.
    super(severity, bundle, key, params);
  }
}
