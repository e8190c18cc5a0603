package oracle.mobile.cloud.internal;

/**
 * A request that got no answer from the service: code -1 when the service could not be reached
 * or the answer could not be read, 504 when a cache-only request found nothing in the cache.
 */
public class SyncError {

  /**
   * This is never an HTTP status. An HTTP error answer goes to onError(SyncResource, int) instead.
   */
  private final int code;
  private final String message;

  public SyncError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return this.code;
  }

  public String getMessage() {
    return this.message;
  }

  public String toString() {
    return "SyncError " + this.code + ": " + this.message;
  }
}
