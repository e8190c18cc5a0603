/*
 * Logs a message at debug level, followed by the caller's stack one frame per line, by throwing
 * and catching an Exception only to read its stack trace.
 */
package oracle.mobile.cloud.internal.utils;

@Deprecated
public class Logger {
    private static String mAppLogTag = "SyncClient";

    public static void logWithStack(String msg) {
        try {
            throw new Exception(msg);
        } catch (Exception ex) {
            try {
                StackTraceElement[] s = ex.getStackTrace();
                if (s.length > 1) {
                    // Starting at 1 skips frame 0, which is logWithStack itself.
                    for (int i = 1; i < s.length; i++)
                        msg += "\n" + s[i].toString();
                }
                oracle.mobile.cloud.internal.concrete.Logger.debug(mAppLogTag, msg);
            } catch (Exception e) {
                // If building or logging the text fails, the error text and the bare message are
                // logged separately.
                oracle.mobile.cloud.internal.concrete.Logger.debug(mAppLogTag, e.getLocalizedMessage());
                oracle.mobile.cloud.internal.concrete.Logger.debug(mAppLogTag, msg);
            }
        }
    }
}
