package oracle.adfmf.framework;

/**
 * Holds the process's feature context manager.
 */
public class FeatureContextManagerFactory {
    /**
     * @param features the startup features, used when the manager is created
     * @return the manager, created on the first call
     */
    public static synchronized FeatureContextManager getInstance(String[] features) {
        // Synchronized, so only one manager is ever created; features are used on the first call
        // only and ignored afterwards.
        if (instance == null) {
            instance = new EmbeddedFeatureContextManager(features);
        }
        return instance;
    }

    /**
     * @return the manager, or null before it is created
     */
    public static synchronized FeatureContextManager getInstance() {
        return instance;
    }

    private static FeatureContextManager instance;
}
