package oracle.adfmf.container.environment;

import java.util.HashMap;
import java.util.Map;

/**
 * The environment the native side hands the embedded side: storage locations, the application's
 * preferences, and what the application was launched with (a URL, a local notification).
 */
public class Environment {
    /**
     * @param storage the storage locations
     * @param preferences the application's preferences by name
     * @param applicationLaunchURL the URL the application was opened with, or null
     * @param localNotificationPayload the local notification the application was opened from, or null
     */
    public Environment(Storage storage, Map<String, Object> preferences, String applicationLaunchURL,
                       HashMap localNotificationPayload) {
        this.storage = storage;
        // The maps and strings are kept as given, not copied, so later changes the caller makes to
        // the maps show through the getters.
        this.preferences = preferences;
        this.applicationLaunchURL = applicationLaunchURL;
        this.localNotificationPayload = localNotificationPayload;
    }

    public Storage getStorage() {
        return storage;
    }

    public Map<String, Object> getPreferences() {
        return preferences;
    }

    public String getApplicationLaunchURL() {
        return applicationLaunchURL;
    }

    public HashMap getLocalNotificationPayload() {
        return localNotificationPayload;
    }

    /**
     * The references are final, but the maps they point to can still change.
     */
    private final Storage storage;
    private final Map<String, Object> preferences;
    private final String applicationLaunchURL;
    private final HashMap localNotificationPayload;
}
