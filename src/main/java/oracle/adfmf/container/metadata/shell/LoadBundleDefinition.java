package oracle.adfmf.container.metadata.shell;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A resource bundle the application or a feature loads: &lt;loadBundle basename="..." var="..."/&gt;.
 * The bundle is the XLIFF file basename (dots as folders) + ".xlf", bound to the EL variable var.
 */
public class LoadBundleDefinition extends XmlAnyDefinition {
    public LoadBundleDefinition(XmlAnyDefinition parent) {
        super(parent);
    }

    public String getBasename() {
        // The value is a dotted name; for example, "com.x.Res" stands for the file com/x/Res.xlf.
        return (String)getAttributeValue("basename");
    }

    public String getVar() {
        return (String)getAttributeValue("var");
    }

    /**
     * @return the loadBundle children of the element, in document order
     */
    static List<LoadBundleDefinition> childrenOf(XmlAnyDefinition element) {
        // A new list on each call; an element with no loadBundle children gives an empty list.
        List<LoadBundleDefinition> bundles = new ArrayList<LoadBundleDefinition>();
        for (Object child : element.getChildDefinitions("loadBundle")) {
            bundles.add(new LoadBundleDefinition((XmlAnyDefinition)child));
        }
        return bundles;
    }
}
