package oracle.adfmf.framework.contract.adf;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A managed bean of the application metadata: &lt;managed-bean name="..." class="..." scope="..."/&gt;.
 */
public class ManagedBeanDefinition extends XmlAnyDefinition {
    public ManagedBeanDefinition(XmlAnyDefinition parent) {
        super(parent);
    }

    public String getName() {
        return (String)getAttributeValue("name");
    }

    /**
     * @return the scope the bean lives in, such as "application"
     */
    public String getScope() {
        // The attribute text is returned as written; no scope is checked or defaulted here.
        return (String)getAttributeValue("scope");
    }
}
