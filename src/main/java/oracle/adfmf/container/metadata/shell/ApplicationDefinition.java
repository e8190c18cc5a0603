package oracle.adfmf.container.metadata.shell;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.framework.contract.adf.ManagedBeanDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The application metadata, META-INF/maf-application.xml: &lt;application id="..." name="..."
 * listener-class="..."&gt; with loadBundle, feature and managed-bean children.
 */
public class ApplicationDefinition extends XmlAnyDefinition {
    /**
     * @param parent the application element; null gives an application without id or features
     */
    public ApplicationDefinition(XmlAnyDefinition parent) {
        super(parent);
    }

    public String getId() {
        return (String)getAttributeValue("id");
    }

    public String getName() {
        return (String)getAttributeValue("name");
    }

    public String getListenerClass() {
        return (String)getAttributeValue("listener-class");
    }

    public List<LoadBundleDefinition> getLoadBundles() {
        return LoadBundleDefinition.childrenOf(this);
    }

    /**
     * @return the features in document order; the first is the default feature
     */
    public List<FeatureDefinition> getFeatures() {
        // A new list of new wrappers is built on every call, so changing the list does not touch
        // the metadata, and repeated calls walk the children again.
        List<FeatureDefinition> features = new ArrayList<FeatureDefinition>();
        for (Object child : getChildDefinitions("feature")) {
            features.add(new FeatureDefinition((XmlAnyDefinition)child));
        }
        return features;
    }

    /**
     * Like getFeatures, this is rebuilt on each call, in document order.
     */
    public List<ManagedBeanDefinition> getManagedBeans() {
        List<ManagedBeanDefinition> beans = new ArrayList<ManagedBeanDefinition>();
        for (Object child : getChildDefinitions("managed-bean")) {
            beans.add(new ManagedBeanDefinition((XmlAnyDefinition)child));
        }
        return beans;
    }
}
