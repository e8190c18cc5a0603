/*
 * Checks that both Logger classes write through Utility.FrameworkLogger: debug, warn and error map
 * to FINE, WARNING and SEVERE, error keeps its throwable, and each message carries the SyncClient
 * prefix and a bracketed tag. A handler captures the records in memory. The level is lowered to
 * FINE so debug lines pass, and the handler and level are undone in finally.
 */
package oracle.mobile.cloud.internal.concrete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.adfmf.util.Utility;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class LoggerTest {

  @Test(timeout = 10000)
  public void bothLoggersWriteTaggedLinesToTheFrameworkLogger() {
    List<LogRecord> records = new ArrayList<LogRecord>();
    Handler handler = new Handler() {
      public void publish(LogRecord record) {
        records.add(record);
      }

      public void flush() {
      }

      public void close() {
      }
    };
    Level level = Utility.FrameworkLogger.getLevel();
    Utility.FrameworkLogger.setLevel(Level.FINE);
    Utility.FrameworkLogger.addHandler(handler);
    try {
      RuntimeException t = new RuntimeException();
      Logger.debug("Tag", "d");
      // A 25-character tag is cut to its first 20 characters, as the record checked below shows.
      Logger.info("TwentyFiveCharactersLong!", "i");
      Logger.warn("Tag", "w");
      Logger.error("Tag", "e", t);
      oracle.mobile.cloud.internal.utils.Logger.logWithStack("s");
      // With the level at FINE, DEBUG counts as loggable.
      assertTrue(Logger.isLoaggable(Logger.DEBUG));
      assertEquals(Level.FINE, records.get(0).getLevel());
      assertEquals("SyncClientTag [Tag]d", records.get(0).getMessage());
      assertEquals("SyncClient [TwentyFiveCharacters]i", records.get(1).getMessage());
      assertEquals(Level.WARNING, records.get(2).getLevel());
      assertEquals(Level.SEVERE, records.get(3).getLevel());
      assertSame(t, records.get(3).getThrown());
      String stack = records.get(4).getMessage();
      // After the tagged message comes a newline and then the calling frame, which is this test
      // method.
      assertTrue(stack, stack.startsWith("SyncClientSyncClient [SyncClient]s\n" + LoggerTest.class.getName()
                                         + ".bothLoggersWriteTaggedLinesToTheFrameworkLogger("));
    } finally {
      Utility.FrameworkLogger.removeHandler(handler);
      Utility.FrameworkLogger.setLevel(level);
    }
  }
}
