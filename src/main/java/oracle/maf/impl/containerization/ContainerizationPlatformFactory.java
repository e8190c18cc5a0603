package oracle.maf.impl.containerization;

import oracle.maf.impl.authentication.AuthenticationPlatform;

/**
 * Gives the application's containerization platform: here the plain (not containerized) one, which
 * authenticates each credential store key on its own platform.
 */
public class ContainerizationPlatformFactory {
    public static ContainerizationPlatform getContainerizationPlatform() {
        // Every call returns the same shared instance.
        return platform;
    }

    private static final ContainerizationPlatform platform = new ContainerizationPlatform() {
        public AuthenticationPlatform getAuthenticationPlatform(String credentialStoreKey) {
            // Each call makes a new platform, so two calls with the same key give distinct
            // objects, and this method does not register it with AuthenticationPlatformUtility.
            return new AuthenticationPlatform(credentialStoreKey);
        }
    };
}
