package oracle.adfmf.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A resource bundle read from an XLIFF 1.2 file: each trans-unit's id is a key whose text is its
 * target, or its source when it has no target.
 */
public class XliffResourceBundle extends java.util.ResourceBundle {
    /**
     * Reads the bundle of the base name (dotted, like a class) from base/name.xlf through the
     * context class loader.
     *
     * @return the bundle, or null when there is no such file or it isn't XLIFF
     */
    public static XliffResourceBundle load(String baseName) {
        // try-with-resources closes the stream even when parsing fails. A null resource is allowed
        // and nothing is closed.
        try (InputStream in = Utility.getResourceAsStream(baseName.replace('.', '/') + ".xlf")) {
            if (in == null) {
                return null;
            }
            // The root must be an xliff element, prefix and letter case ignored; any other root
            // gives null.
            XmlAnyDefinition root = (XmlAnyDefinition)KXmlUtil.getInstance().loadFromXml(in, XmlAnyDefinition.class, "xliff");
            return (root == null) ? null : new XliffResourceBundle(root);
        } catch (IOException e) {
            return null;
        }
    }

    private XliffResourceBundle(XmlAnyDefinition root) {
        collect(root);
    }

    private void collect(XmlAnyDefinition element) {
        // Walks the whole tree, so trans-units nested in file, body or group elements are all
        // found. A trans-unit's own children are not searched further.
        for (Object o : element.getChildren()) {
            XmlAnyDefinition child = (XmlAnyDefinition)o;
            if (XmlAnyDefinition.nameMatches(child.getElementName(), "trans-unit")) {
                XmlAnyDefinition text = child.getChildDefinition("target");
                if (text == null) {
                    text = child.getChildDefinition("source");
                }
                Object id = child.getAttributeValue("id");
                if (id != null && text != null) {
                    // A later trans-unit with the same id replaces an earlier one. A target that
                    // is present but empty gives "" and does not fall back to the source.
                    texts.put(id.toString(), text.getText() == null ? "" : text.getText());
                }
            } else {
                collect(child);
            }
        }
    }

    protected Object handleGetObject(String key) {
        // Returning null for an unknown key makes ResourceBundle try the parent bundle, then throw
        // MissingResourceException.
        return texts.get(key);
    }

    public Enumeration<String> getKeys() {
        return Collections.enumeration(texts.keySet());
    }

    private final Map<String, String> texts = new HashMap<String, String>();
}
