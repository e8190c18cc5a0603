/*
 * Holds process-wide static state shared by every caller: a map from credential store key to
 * platform and a single listener, each read and written under the class lock so callers on
 * different threads see each other's changes.
 */
package oracle.maf.impl.authentication;

import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.framework.security.AuthenticationListener;

/**
 * The authentication platform of each credential store key, and the application's one
 * authentication listener.
 */
public class AuthenticationPlatformUtility {
    /**
     * @return the platform associated with the key, or null
     */
    public static synchronized AuthenticationPlatform lookupByCredentialStoreKey(String credentialStoreKey) {
        return platforms.get(credentialStoreKey);
    }

    public static synchronized void associateCredentialStoreKeyAndAuthenticationPlatform(String credentialStoreKey,
                                                                                        AuthenticationPlatform platform) {
        // A second call for the same key replaces the earlier platform; the HashMap also accepts a
        // null key or platform.
        platforms.put(credentialStoreKey, platform);
    }

    public static synchronized AuthenticationListener getAuthenticationListener() {
        return authenticationListener;
    }

    public static synchronized void setAuthenticationListener(AuthenticationListener listener) {
        authenticationListener = listener;
    }

    private static final Map<String, AuthenticationPlatform> platforms = new HashMap<String, AuthenticationPlatform>();
    private static AuthenticationListener authenticationListener;
}
