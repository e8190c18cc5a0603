package oracle.adfmf.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import oracle.adfmf.container.environment.Storage;
import oracle.adfmf.framework.FeatureInformation;

/**
 * Static helpers shared by every part of the embedded framework: its loggers, string tests, class
 * and resource loading through the context class loader, and the logging set-up done at start.
 */
public final class Utility
{
  public static final Logger FrameworkLogger = Logger.getLogger("oracle.adfmf.framework");
  public static final Logger TrafficLogger = Logger.getLogger("oracle.adfmf.framework.traffic");
  public static final Logger PerformanceMonitorCaptured = Logger.getLogger("oracle.adfmf.framework.performance");

  /** Any other platform: the desktop this runs on. */
  public static final int OS_FAMILY_DESKTOP = 0;
  /** The embedded (Java) side of a channel. */
  public static final int CHANNEL_SIDE_EMBEDDED = 0;

  private Utility()
  {
  }

  public static boolean isEmpty(String s)
  {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(String s)
  {
    return !isEmpty(s);
  }

  /**
   * @return true only for "true" in any letter case, blanks around it ignored; null gives false
   */
  public static boolean stringToBool(String s)
  {
    return s != null && "true".equalsIgnoreCase(s.trim());
  }

  /**
   * Loads a class through the context class loader (the application class loader once the
   * framework has started).
   *
   * @throws ClassNotFoundException for a null or unknown name
   */
  public static Class loadClass(String className) throws ClassNotFoundException
  {
    if (className == null)
    {
      // Class.forName would throw NullPointerException for null; this reports it as the declared
      // exception instead.
      throw new ClassNotFoundException("null");
    }
    // true initializes the class, so its static initializers run now.
    return Class.forName(className, true, getClassLoader());
  }

  /**
   * @return the text of the key in the named bundle, or the key itself when the bundle or the key
   *         is missing
   */
  public static String getResourceString(String bundle, String key)
  {
    try
    {
      return ResourceBundle.getBundle(bundle, Locale.getDefault(), getClassLoader()).getString(key);
    }
    catch (MissingResourceException | NullPointerException e)
    {
      return key;
    }
  }

  /**
   * @return the text of the key in the named bundle formatted with the parameters, or the key and
   *         its parameters when the bundle or the key is missing or the text doesn't format
   */
  public static String getResourceString(String bundle, String key, Object[] params)
  {
    String pattern = getResourceString(bundle, key);
    if (params == null || params.length == 0)
    {
      return pattern;
    }
    // Reference comparison: the call above returns the key object itself when nothing was found,
    // and then no formatting is tried.
    if (pattern != key)
    {
      try
      {
        return MessageFormat.format(pattern, params);
      }
      catch (IllegalArgumentException e)
      {
        // not a valid pattern: the key and its parameters below
      }
    }
    // For example, key "msg.x" with params {1, "a"} gives "msg.x [1, a]".
    return key + " " + Arrays.toString(params);
  }

  public static byte[] stringToBytes(String s)
  {
    // Always UTF-8, whatever the platform's default charset, so both conversions agree.
    return s.getBytes(StandardCharsets.UTF_8);
  }

  public static String bytesToString(byte[] bytes)
  {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  /**
   * Sends standard output and error to the given file, when one is named, and turns every logger
   * off when logging is disabled. The state is kept so that a logger configuration read later
   * keeps logging off.
   */
  public static void redirectLogging(String fileName, boolean append, boolean disableLogging) throws IOException
  {
    if (isNotEmpty(fileName))
    {
      // Autoflush is on, so each println reaches the file at once. Output and error share this one
      // stream.
      PrintStream out = new PrintStream(new FileOutputStream(fileName, append), true);
      System.setOut(out);
      System.setErr(out);
    }
    // Recorded so that readLoggerConfig can apply it again after reading a configuration resets
    // the levels.
    loggingDisabled = disableLogging;
    if (loggingDisabled)
    {
      // Turning the root logger off silences every logger that inherits its level. A logger with
      // its own level set keeps logging.
      Logger.getLogger("").setLevel(Level.OFF);
    }
  }

  /**
   * Reads a java.util.logging configuration file; a null or missing path leaves the configuration
   * as it is.
   */
  public static void readLoggerConfig(String path)
  {
    // A missing file is skipped without a message; only a file that exists but can't be read is
    // reported.
    if (isNotEmpty(path) && new java.io.File(path).isFile())
    {
      try (InputStream in = new FileInputStream(path))
      {
        LogManager.getLogManager().readConfiguration(in);
      }
      catch (IOException e)
      {
        // Printed to standard error, since logging may not be configured yet.
        System.err.println("Unable to read the logging configuration " + path + ": " + e.getLocalizedMessage());
      }
    }
    // Applied after readConfiguration, which would otherwise take the root level from the file and
    // turn logging back on.
    if (loggingDisabled)
    {
      Logger.getLogger("").setLevel(Level.OFF);
    }
  }

  /**
   * @return the resource read through the context class loader, or null when it is absent
   */
  public static InputStream getResourceAsStream(String name)
  {
    return getClassLoader().getResourceAsStream(name);
  }

  /**
   * @return the properties of the stream; a null stream gives empty properties
   */
  public static Properties loadPropertiesFromStream(InputStream in) throws IOException
  {
    Properties properties = new Properties();
    if (in != null)
    {
      properties.load(in);
    }
    return properties;
  }

  public static int getOSFamily()
  {
    return OS_FAMILY_DESKTOP;
  }

  public static int getChannelSide()
  {
    return CHANNEL_SIDE_EMBEDDED;
  }

  /**
   * @return true for an EL expression, #{...} or ${...}
   */
  public static boolean isExpression(String s)
  {
    if (s == null)
    {
      return false;
    }
    String t = s.trim();
    // Trimmed first, so " #{a} " counts. Only the start and end are checked, so "#{a} and #{b}"
    // counts too.
    return (t.startsWith("#{") || t.startsWith("${")) && t.endsWith("}");
  }

  /**
   * Keeps the application's storage locations, as the native side reports them.
   */
  public static void setStorageLocations(Storage storage)
  {
    storageLocations = storage;
  }

  /**
   * @return the storage locations last set, or null before the native side reports them
   */
  public static Storage getStorageLocations()
  {
    return storageLocations;
  }

  /**
   * @return true for a feature that signs its user in: one naming a credential store key
   */
  public static boolean isLoginFeature(FeatureInformation feature)
  {
    // A null feature throws NullPointerException. An empty key counts as no key.
    return isNotEmpty(feature.getCredentialStoreKey());
  }

  private static ClassLoader getClassLoader()
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // Falls back to this class's loader for a thread with no context class loader.
    return (loader != null) ? loader : Utility.class.getClassLoader();
  }

  private static boolean loggingDisabled = false;
  /**
   * Volatile, so locations set on one thread are seen by readers on others.
   */
  private static volatile Storage storageLocations;
}
