package oracle.mobile.cloud.internal;

/**
 * Thrown to the caller of a connection when the service could not be reached.
 */
public class SyncException extends RuntimeException {

  /**
   * Unchecked, so it can leave constructors and lambdas without a throws clause.
   */
  public SyncException(String message) {
    super(message);
  }

  public SyncException(Throwable cause) {
    super(cause);
  }
}
