package oracle.mobile.cloud;

import oracle.mobile.cloud.internal.ConfigFileHelper;
import oracle.mobile.cloud.maf.SyncCacheLifeCycleListener;

/**
 * The synchronizer's application settings: those of the sync config file and the listener the
 * application installs. Final, because SyncMafConfig looks up the config file accessor
 * among the methods this class itself declares.
 */
public final class SynchronizerSettings {

  private final ConfigFileHelper configFileHelper;
  /**
   * Read by the worker thread on each background refresh; while it is null, refresh results reach
   * no one.
   */
  private SyncCacheLifeCycleListener synchronizerCallback;

  public SynchronizerSettings(ConfigFileHelper configFileHelper) {
    this.configFileHelper = configFileHelper;
  }

  /**
   * @return true when a body fetched from the service is handed out before it is written to the
   *         cache, from the config file's lazyPersistence setting
   */
  public boolean isLazyPersistence() {
    // The helper reads the config file again on each call, so a changed lazyPersistence takes
    // effect on the next request.
    return this.configFileHelper.isLazyPersistence();
  }

  public SyncCacheLifeCycleListener getSynchronizerCallback() {
    return this.synchronizerCallback;
  }

  /**
   * Installs the listener told of background refreshes and failed requests; null removes it.
   */
  public void setSynchronizerCallback(SyncCacheLifeCycleListener listener) {
    this.synchronizerCallback = listener;
  }

  /**
   * Package-private, so only code in this package reaches the helper through it.
   */
  ConfigFileHelper getConfigFileHelper() {
    return this.configFileHelper;
  }
}
