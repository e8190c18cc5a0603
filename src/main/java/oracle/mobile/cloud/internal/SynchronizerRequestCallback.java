package oracle.mobile.cloud.internal;

import java.io.OutputStream;

/**
 * What the synchronizer answers a request through, on its worker thread. A write first gets the
 * stream its body goes into; every request then ends in exactly one of the final callbacks
 * (onSuccess or onError).
 */
public abstract class SynchronizerRequestCallback {

  /**
   * Hands over the stream for a write's body; the request is sent when the stream is closed.
   */
  public abstract void onPopulateBodyStream(OutputStream stream) throws Exception;

  /** The service's (or the cache's) answer with its HTTP status. */
  public abstract void onSuccess(SyncResource resource, int statusCode);

  /** A write queued for later, or a plain text answer; a status of 0 stands for 200. */
  public abstract void onSuccess(String resource, int statusCode);

  /** No answer from the service: code -1 when it could not be reached. */
  public abstract void onError(SyncError error);

  /** The service answered with an HTTP error status. */
  public abstract void onError(SyncResource resource, int statusCode);
}
