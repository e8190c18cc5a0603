package oracle.maf.impl.authentication;

/**
 * Authenticates the users of the features sharing one credential store key.
 */
public class AuthenticationPlatform {
    public AuthenticationPlatform(String credentialStoreKey) {
        // The key is kept exactly as given, including null; nothing checks it.
        this.credentialStoreKey = credentialStoreKey;
    }

    public String getCredentialStoreKey() {
        return credentialStoreKey;
    }

    private final String credentialStoreKey;
}
