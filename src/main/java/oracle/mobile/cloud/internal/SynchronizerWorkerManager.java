/*
 * Keeps one process-wide synchronizer, created with the class and built on settings from a config
 * helper, and hands that same instance to every caller through the static manager.
 */
package oracle.mobile.cloud.internal;

import oracle.mobile.cloud.SynchronizerSettings;

/**
 * Holds the process's one synchronizer.
 */
public class SynchronizerWorkerManager {

  private static final SynchronizerWorkerManager manager = new SynchronizerWorkerManager();

  private final Synchronizer worker = new Synchronizer(new SynchronizerSettings(new ConfigFileHelper()));

  public static SynchronizerWorkerManager getManager() {
    return manager;
  }

  public Synchronizer getSynchronizerWorker() {
    return this.worker;
  }
}
