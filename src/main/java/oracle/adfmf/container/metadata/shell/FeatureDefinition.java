package oracle.adfmf.container.metadata.shell;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A feature of the application metadata: &lt;feature id="..." name="..." credentialStoreKey="..."&gt;
 * with its loadBundle children. The name may be an EL expression.
 */
public class FeatureDefinition extends XmlAnyDefinition {
    public FeatureDefinition(XmlAnyDefinition parent) {
        super(parent);
    }

    public String getId() {
        // Matched by getFeaturesLoadBundles with equals, so the match is case-sensitive.
        return (String)getAttributeValue("id");
    }

    public String getName() {
        // The name is returned as written; an EL expression is not resolved here.
        return (String)getAttributeValue("name");
    }

    public String getCredentialStoreKey() {
        return (String)getAttributeValue("credentialStoreKey");
    }

    public List<LoadBundleDefinition> getLoadBundles() {
        return LoadBundleDefinition.childrenOf(this);
    }
}
