/*
 * Writes a sync-config.xml under META-INF in a temporary folder and makes the folder visible
 * through the context class loader. It then checks that SyncMafConfig lists each serverGroup as an
 * XmlNode in document order, with its name attribute and child text readable, and that the
 * settings turn on lazy persistence in the synchronizer. With the old loader back, a new
 * SyncMafConfig finds no config: groups are null and lazy persistence reads false.
 */
package oracle.mobile.cloud.internal.concrete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class SyncMafConfigTest {

  @Test(timeout = 10000)
  public void serverGroupsAndSettingsComeFromTheConfigFile() throws Exception {
    File folder = Files.createTempDirectory("app").toFile();
    File config = new File(folder, "META-INF/sync-config.xml");
    config.getParentFile().mkdirs();
    Files.write(config.toPath(), ("<syncConfig><settings><lazyPersistence>true</lazyPersistence></settings>"
      + "<serverGroups><serverGroup name='hr'><url>http://a/hr</url></serverGroup>"
      + "<serverGroup name='crm'/></serverGroups></syncConfig>").getBytes(StandardCharsets.UTF_8));
    Thread thread = Thread.currentThread();
    ClassLoader loader = thread.getContextClassLoader();
    try {
      // The old loader stays the parent so other classes still load; the folder is the root that
      // META-INF/sync-config.xml resolves against.
      thread.setContextClassLoader(new URLClassLoader(new URL[] { folder.toURI().toURL() }, loader));
      List groups = new SyncMafConfig().getServerGroups();
      assertEquals(2, groups.size());
      XmlNode hr = (XmlNode)groups.get(0);
      assertEquals("hr", hr.getAttributeValue("name"));
      assertEquals("http://a/hr", hr.getMap().get("url"));
      // A group with no children is still listed.
      assertEquals("crm", ((XmlNode)groups.get(1)).getAttributeValue("name"));
      assertTrue(SynchronizerFactory.getSynchronizer().getSettings().isLazyPersistence());
    } finally {
      // Restored in finally so a failed assertion does not leave the temporary loader on the
      // thread.
      thread.setContextClassLoader(loader);
    }
    assertNull(new SyncMafConfig().getServerGroups());
    assertFalse(SynchronizerFactory.getSynchronizer().getSettings().isLazyPersistence());
  }
}
