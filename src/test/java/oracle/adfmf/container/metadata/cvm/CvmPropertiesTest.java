/*
 * Tests how CvmProperties reads jvm/lib/maf.properties under a given root. A repeated argument key
 * collects its values in order, values are trimmed, and a debug flag needs a case-insensitive
 * "true". The debug port comes from a system property when it is set; otherwise the file's port
 * counts only while Java debugging is on. CvmProperties keeps one instance in a static field, so
 * reset clears it by reflection together with the port property.
 */
package oracle.adfmf.container.metadata.cvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CvmPropertiesTest
{
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @After
  public void reset() throws Exception
  {
    System.clearProperty("maf.properties.java.debug.port");
    Field f = CvmProperties.class.getDeclaredField("_instance");
    f.setAccessible(true);
    f.set(null, null);
  }

  /**
   * reset runs first so getActiveConfig reads this new root instead of returning the cached
   * instance; a null text writes no file, so the defaults are tested.
   */
  private CvmProperties config(String text) throws Exception
  {
    reset();
    File root = dir.newFolder();
    if (text != null)
    {
      File lib = new File(root, "jvm/lib");
      lib.mkdirs();
      Files.writeString(new File(lib, "maf.properties").toPath(), text);
    }
    return CvmProperties.getActiveConfig(root.getPath());
  }

  @Test
  public void readsArgumentsDebugSettingsAndControllerFromTheFile() throws Exception
  {
    // " TRUE", with a leading space and in capitals, still turns debugging on, and the controller
    // name loses its surrounding spaces.
    CvmProperties p = config("java.commandline.argument=-Xms8m\njava.debug.enabled= TRUE\njava.debug.port=8000\n"
                             + "java.commandline.argument=-Dfoo=bar\njavascript.debug.enabled=true\n"
                             + "application.controller= my.Controller \n");
    assertEquals(Arrays.asList("-Xms8m", "-Dfoo=bar"), p.getArguments());
    assertTrue(p.getJavaDebugEnabled());
    assertTrue(p.getJavaScriptDebugEnabled());
    assertEquals(8000, p.getJavaDebugPort());
    assertEquals("my.Controller", p.getAppControllerName());
  }

  @Test
  public void commandLinePortWinsAndMissingSettingsGiveDefaults() throws Exception
  {
    // "yes" is not true, so debugging stays off and the file's 8000 is ignored: the port is 0.
    CvmProperties p = config("java.debug.enabled=yes\njava.debug.port=8000\n");
    assertFalse(p.getJavaDebugEnabled());
    assertEquals(0, p.getJavaDebugPort());
    assertEquals("ApplicationController", p.getAppControllerName());
    // The property is read on each call, so setting it after loading still changes the port of the
    // same instance, here to 9000.
    System.setProperty("maf.properties.java.debug.port", "9000");
    assertEquals(9000, p.getJavaDebugPort());

    // With no file there are no arguments, both flags are off and the controller name falls back
    // to ApplicationController.
    p = config(null);
    assertEquals(Collections.emptyList(), p.getArguments());
    assertFalse(p.getJavaDebugEnabled());
    assertFalse(p.getJavaScriptDebugEnabled());
    assertEquals("ApplicationController", p.getAppControllerName());
    // The port's property was still set from before, so it is cleared to show the port dropping
    // back to 0.
    System.clearProperty("maf.properties.java.debug.port");
    assertEquals(0, p.getJavaDebugPort());
  }
}
