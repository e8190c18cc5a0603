/*
 * Every overload ends in the private write: the level shortcuts pick INFO, WARNING or SEVERE and
 * pass to log, plain patterns go through format, and bundle keys are resolved by
 * Utility.getResourceString before writing.
 */
package oracle.adfmf.util.logging;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adfmf.util.Utility;

/**
 * Static logging helpers. A message is either plain text (a MessageFormat pattern when parameters
 * are given) or a key of a resource bundle; a missing bundle or key falls back to the key and its
 * parameters. Nothing here throws.
 */
public final class Trace
{
  private Trace()
  {
  }

  public static void log(Logger logger, Level level, Class c, String method, String msg)
  {
    write(logger, level, c, method, msg);
  }

  public static void log(Logger logger, Level level, Class c, String method, String msgFormat, Object[] params)
  {
    // The message is formatted before write checks the level, so formatting runs even when the
    // message is then dropped.
    write(logger, level, c, method, format(msgFormat, params));
  }

  public static void log(Logger logger, Level level, Class c, String method, String bundle, String key)
  {
    write(logger, level, c, method, Utility.getResourceString(bundle, key));
  }

  public static void log(Logger logger, Level level, Class c, String method, String bundle, String key, Object[] params)
  {
    write(logger, level, c, method, Utility.getResourceString(bundle, key, params));
  }

  public static void logInfo(Logger logger, Class c, String method, String msgFormat, Object[] params)
  {
    log(logger, Level.INFO, c, method, msgFormat, params);
  }

  public static void logInfo(Logger logger, Class c, String method, String bundle, String key)
  {
    log(logger, Level.INFO, c, method, bundle, key);
  }

  public static void logInfo(Logger logger, Class c, String method, String bundle, String key, Object[] params)
  {
    log(logger, Level.INFO, c, method, bundle, key, params);
  }

  public static void logWarning(Logger logger, Class c, String method, String bundle, String key)
  {
    log(logger, Level.WARNING, c, method, bundle, key);
  }

  public static void logWarning(Logger logger, Class c, String method, String bundle, String key, Object[] params)
  {
    log(logger, Level.WARNING, c, method, bundle, key, params);
  }

  public static void logSevere(Logger logger, Class c, String method, Object msg)
  {
    // A null message is logged as the text "null".
    write(logger, Level.SEVERE, c, method, String.valueOf(msg));
  }

  public static void logSevere(Logger logger, Class c, String method, String bundle, String key)
  {
    log(logger, Level.SEVERE, c, method, bundle, key);
  }

  public static void logSevere(Logger logger, Class c, String method, String bundle, String key, Object[] params)
  {
    log(logger, Level.SEVERE, c, method, bundle, key, params);
  }

  private static String format(String pattern, Object[] params)
  {
    // Without parameters the pattern is returned as written, so quotes and braces stay
    // unprocessed; for example "it''s {0}" keeps both quotes.
    if (pattern == null || params == null || params.length == 0)
    {
      return pattern;
    }
    try
    {
      return MessageFormat.format(pattern, params);
    }
    catch (IllegalArgumentException e)
    {
      // A pattern MessageFormat rejects, such as "{x" with params [1], is logged as "{x [1]"
      // instead of being lost.
      return pattern + " " + Arrays.toString(params);
    }
  }

  private static void write(Logger logger, Level level, Class c, String method, String msg)
  {
    // A null logger drops the message, and checking isLoggable first skips logp when the level is
    // off.
    if (logger != null && logger.isLoggable(level))
    {
      // A null class gives a null source class name instead of failing.
      logger.logp(level, (c == null) ? null : c.getName(), method, msg);
    }
  }
}
