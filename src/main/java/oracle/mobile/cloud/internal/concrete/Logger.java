/*
 * Wraps the framework logger in level methods that put a bracketed tag, cut to 20 characters, and
 * the fixed name in mAppLogTag in front of the text. The text is then logged at the matching
 * java.util.logging level. DEBUG maps to FINE, INFO to INFO, ERROR to SEVERE and WARN to WARNING,
 * both in isLoaggable and in the log calls.
 */
package oracle.mobile.cloud.internal.concrete;

import java.util.logging.Level;

import oracle.adfmf.util.Utility;

@Deprecated
public class Logger {
    private static String mAppLogTag = "SyncClient";

    public static final int DEBUG = 0;
    public static final int INFO  = 1;
    public static final int ERROR = 2;
    public static final int WARN  = 3;

    /**
     * Checks if the specified level can be logged.
     *
     * @param  level specifies the specific log level.
     *         Supported levels are <code>Logger.DEBUG</code>, <code>Logger.INFO</code>, <code>Logger.ERROR</code>, <code>Logger.WARN</code>
     * @return true if logging is enabled for this level
     */
    public static boolean isLoaggable (int level) {
        // Any int other than the four constants, such as 7, gives false rather than an exception.
        switch (level){
            case DEBUG: return Utility.FrameworkLogger.isLoggable(Level.FINE);
            case INFO:  return Utility.FrameworkLogger.isLoggable(Level.INFO);
            case ERROR: return Utility.FrameworkLogger.isLoggable(Level.SEVERE);
            case WARN:  return Utility.FrameworkLogger.isLoggable(Level.WARNING);
            default: return false;
        }
    }


    public static void debug(String tag, String message) {
        message = formatMessage(tag, message);

        Utility.FrameworkLogger.log(Level.FINE, mAppLogTag + tag + " " +  message);
    }

    public static void info(String tag, String message) {
        message = formatMessage(tag, message);

        Utility.FrameworkLogger.log(Level.INFO, mAppLogTag + " " + message);
    }

    public static void error(String tag, String message) {
        message = formatMessage(tag, message);

        Utility.FrameworkLogger.log(Level.SEVERE, mAppLogTag + " " + message);
    }

    /**
     * Logging errors with exceptions
     */
    public static void error(String tag, String message, Throwable t){
        message = formatMessage(tag, message);

        // The throwable is passed to the logger as its own argument, so its stack trace is handled
        // by the logger and not joined into the text.
        Utility.FrameworkLogger.log(Level.SEVERE, mAppLogTag + " " + message, t);

    }

    public static void warn(String tag, String message) {
        message = formatMessage(tag, message);

        Utility.FrameworkLogger.log(Level.WARNING, mAppLogTag + " " + message);
    }

    private static String formatMessage(String tag, String message){
        // crop tag here
        if(tag.length() > 20){
            tag = tag.substring(0, 20);
        }

        // No space follows the closing bracket, so tag "Db" and message "open" give "[Db]open".
        return "[" + tag + "]" + message;
    }
}
