package oracle.adfmf.framework;

/**
 * What the application information says about one feature.
 */
public class FeatureInformation {
    /**
     * @param id the feature's id
     * @param name its name, possibly an EL expression
     * @param credentialStoreKey the key of the credentials a login feature uses, or null
     */
    public FeatureInformation(String id, String name, String credentialStoreKey) {
        this.id = id;
        this.name = name;
        this.credentialStoreKey = credentialStoreKey;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCredentialStoreKey() {
        return credentialStoreKey;
    }

    private final String id;
    /**
     * Unlike id and the key, name is neither final nor private, so a subclass may change it after
     * construction.
     */
    protected String name;
    private final String credentialStoreKey;
}
