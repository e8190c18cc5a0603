package oracle.adfmf.performance;

import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Counts and times the observations of one named activity. Each thread starts its own observation;
 * adding it counts the time since that thread's start and logs the totals to
 * Utility.PerformanceMonitorCaptured at the monitor's level while statistics are reported.
 */
public class Monitor
{
  Monitor(String name, Level level)
  {
    this.name = name;
    this.level = level;
  }

  /**
   * Starts an observation on the calling thread.
   */
  public void start()
  {
    // nanoTime measures elapsed time, not wall-clock time. A second start on the same thread
    // replaces the first.
    started.set(System.nanoTime());
  }

  /**
   * Ends the calling thread's observation and counts it.
   */
  public void addObservation()
  {
    Long start = started.get();
    // Cleared so the thread keeps no value and a later addObservation without start counts zero
    // time.
    started.remove();
    synchronized (this)
    {
      count++;
      // An observation with no start is still counted, but adds no time.
      nanos += (start == null) ? 0 : System.nanoTime() - start;
    }
    if (MonitorFactory.isReporting())
    {
      report();
    }
  }

  void report()
  {
    if (Utility.PerformanceMonitorCaptured.isLoggable(level))
    {
      Trace.log(Utility.PerformanceMonitorCaptured, level, Monitor.class, "report", toString());
    }
  }

  public synchronized String toString()
  {
    // Integer division truncates: 2,500,000 ns in all is shown as "2 ms in all".
    return name + ": " + count + " observation(s), " + (nanos / 1000000) + " ms in all";
  }

  private final String name;
  private final Level level;
  private final ThreadLocal<Long> started = new ThreadLocal<Long>();
  private long count = 0;
  private long nanos = 0;
}
