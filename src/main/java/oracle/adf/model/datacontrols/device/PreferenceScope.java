package oracle.adf.model.datacontrols.device;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's preferences, by name, as last reported by the native side.
 */
public class PreferenceScope extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public static PreferenceScope getInstance() {
        return instance;
    }

    /**
     * Replaces the preferences with the given ones; null leaves none.
     */
    public synchronized void populatePreferencesMap(Map<String, Object> preferences) {
        // Clearing first drops names absent from the new map, so nothing survives from the last
        // report.
        clear();
        if (preferences != null) {
            putAll(preferences);
        }
    }

    /**
     * One instance per class loader, created when the class loads.
     */
    private static final PreferenceScope instance = new PreferenceScope();
}
