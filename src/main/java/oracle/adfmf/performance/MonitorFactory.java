package oracle.adfmf.performance;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Keeps one Monitor per key and says whether their statistics are still reported.
 */
public class MonitorFactory
{
  private MonitorFactory()
  {
  }

  public static MonitorFactory getInstance()
  {
    return instance;
  }

  /**
   * @return the monitor kept under the key, created with the name and level on first use
   */
  public synchronized Monitor getMonitor(String name, Level level, String key)
  {
    Monitor monitor = monitors.get(key);
    // A later call with the same key returns the first monitor, and its name and level are
    // ignored.
    if (monitor == null)
    {
      monitor = new Monitor(name, level);
      monitors.put(key, monitor);
    }
    return monitor;
  }

  /**
   * Logs the totals of every monitor a last time; observations are counted but no longer logged.
   */
  public static void stopReportingStatistics()
  {
    // Cleared before the last report, so later observations are counted but not logged; volatile
    // so every thread sees the change.
    reporting = false;
    // Holds the same lock as getMonitor, so no monitor is added during this loop.
    synchronized (instance)
    {
      for (Monitor monitor: instance.monitors.values())
      {
        monitor.report();
      }
    }
  }

  static boolean isReporting()
  {
    return reporting;
  }

  /**
   * Insertion order is kept, so the last report lists monitors in the order they were created.
   */
  private final Map<String, Monitor> monitors = new LinkedHashMap<String, Monitor>();
  private static final MonitorFactory instance = new MonitorFactory();
  private static volatile boolean reporting = true;
}
