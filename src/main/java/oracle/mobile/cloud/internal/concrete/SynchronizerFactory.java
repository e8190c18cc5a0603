package oracle.mobile.cloud.internal.concrete;

import oracle.mobile.cloud.internal.Synchronizer;
import oracle.mobile.cloud.internal.SynchronizerWorkerManager;

/**
 * Gives the framework side the process's one synchronizer.
 */
public class SynchronizerFactory {

    public static Synchronizer getSynchronizer() {
        // Every call returns the same instance, whose settings and cache all callers share.
        return SynchronizerWorkerManager.getManager().getSynchronizerWorker();
    }
}
