package oracle.mobile.cloud.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import oracle.adfmf.util.KXmlUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.mobile.cloud.internal.concrete.XmlNode;

/**
 * Reads the sync config file, META-INF/sync-config.xml, a resource of the application class
 * loader, on each call, so a changed file is seen:
 *
 * <pre>
 * &lt;syncConfig&gt;
 *   &lt;settings&gt;&lt;lazyPersistence&gt;true&lt;/lazyPersistence&gt;&lt;/settings&gt;
 *   &lt;serverGroups&gt;
 *     &lt;serverGroup name="hr"&gt;&lt;url&gt;http://host/hr&lt;/url&gt;&lt;/serverGroup&gt;
 *   &lt;/serverGroups&gt;
 * &lt;/syncConfig&gt;
 * </pre>
 */
public class ConfigFileHelper {

  public static final String CONFIG_FILE = "META-INF/sync-config.xml";

  /**
   * @return the serverGroup elements in document order, or null without a config file or a
   *         serverGroups element
   */
  public List getServerGroups() {
    XmlNode groups = getChild("serverGroups");
    // Null from getChild covers both a missing file and a missing serverGroups element.
    return (groups == null) ? null : groups.getChildren("serverGroup");
  }

  /**
   * @return the settings' lazyPersistence, false without it
   */
  public boolean isLazyPersistence() {
    XmlNode settings = getChild("settings");
    // This is false without a settings element. Otherwise the value is looked up by element name
    // in the settings' child map.
    return settings != null && Utility.stringToBool((String)settings.getMap().get("lazyPersistence"));
  }

  private XmlNode getChild(String name) {
    // Null when the resource is missing, so every setting falls back to its default.
    InputStream in = Utility.getResourceAsStream(CONFIG_FILE);
    if (in == null) {
      return null;
    }
    // try-with-resources closes the stream on every path, including when parsing throws.
    try (InputStream stream = in) {
      XmlAnyDefinition root = (XmlAnyDefinition)KXmlUtil.getInstance().loadFromXml(stream, null, "syncConfig");
      return (root == null) ? null : new XmlNode(root).getChild(name);
    } catch (IOException e) {
      // A read failure counts as no config file. Only IOException is caught, so other parse
      // failures reach the caller.
      return null;
    }
  }
}
