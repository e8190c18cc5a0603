package oracle.adfmf.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The framework's shared thread pools.
 */
public class ThreadUtil {
    public static ThreadUtil getInstance() {
        return instance;
    }

    /**
     * @return a pool that reuses idle threads and creates new ones as needed; its threads are
     *         daemons, so they don't keep the process alive
     */
    public synchronized ExecutorService getCachedThreadPool() {
        if (cachedThreadPool == null) {
            // Created on first use under the method's lock, so every caller shares one pool.
            cachedThreadPool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "framework-pool");
                // Daemon threads don't hold the VM open, so work still queued when it exits is
                // dropped.
                t.setDaemon(true);
                return t;
            });
        }
        return cachedThreadPool;
    }

    private static final ThreadUtil instance = new ThreadUtil();
    private ExecutorService cachedThreadPool;
}
