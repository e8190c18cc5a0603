package oracle.maf.impl.containerization;

import oracle.maf.impl.authentication.AuthenticationPlatform;

/**
 * The platform the application is packaged for, which provides its authentication platforms.
 */
public interface ContainerizationPlatform {
    /**
     * @return the authentication platform for the features of that credential store key
     */
    public AuthenticationPlatform getAuthenticationPlatform(String credentialStoreKey);
}
