package oracle.mobile.cloud.maf;

import oracle.mobile.cloud.internal.SyncError;
import oracle.mobile.cloud.internal.SyncResource;

/**
 * Told by the synchronizer when a resource was refreshed from the service in the background, or
 * when a request failed (then with a null resource and the error).
 */
public interface SyncCacheLifeCycleListener {

  /**
   * resource is null when a request failed, so check error before using resource.
   */
  void onResourceUpdatedInBackground(SyncResource resource, SyncError error);
}
