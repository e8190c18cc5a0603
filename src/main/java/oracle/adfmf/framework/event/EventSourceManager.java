package oracle.adfmf.framework.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Hands events from the native side (a URL the application is opened with, a local notification)
 * to the application's listeners of their event source. Events that arrive before broadcast is
 * enabled, at the end of start-up, are held and delivered then.
 */
public class EventSourceManager {
    /** The event source of URLs the application is opened with; the event is the URL. */
    public static final String OPEN_URL_EVENT_SOURCE = "openURL";
    /** The event source of local notifications; the event is the notification's payload map. */
    public static final String LOCAL_NOTIFICATION_EVENT_SOURCE = "localNotification";

    /**
     * Adds a listener of the event source; it gets each event and the application state the native
     * side gave with it (1 while the application is being started).
     */
    public static synchronized void addListener(String eventSource, BiConsumer<Object, Integer> listener) {
        List<BiConsumer<Object, Integer>> list = listeners.get(eventSource);
        if (list == null) {
            list = new ArrayList<BiConsumer<Object, Integer>>();
            listeners.put(eventSource, list);
        }
        list.add(listener);
    }

    /**
     * Delivers the event to the listeners of its source, or holds it until broadcast is enabled.
     */
    public static void broadcast(String eventSource, Object event, int applicationState) {
        // Listeners are copied under the lock and called outside it, so a listener can add
        // listeners or broadcast without deadlock or changing the list being iterated.
        List<BiConsumer<Object, Integer>> targets;
        synchronized (EventSourceManager.class) {
            if (!broadcastEnabled) {
                // Held with its source and state, so the replay delivers it as if it had just
                // arrived.
                held.add(new Object[] { eventSource, event, applicationState });
                return;
            }
            List<BiConsumer<Object, Integer>> list = listeners.get(eventSource);
            targets = (list == null) ? new ArrayList<BiConsumer<Object, Integer>>() : new ArrayList<BiConsumer<Object, Integer>>(list);
        }
        if (targets.isEmpty() && Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, EventSourceManager.class, "broadcast",
                      "No listener of " + eventSource + " for " + event);
        }
        // A listener that throws stops delivery to those after it, and the exception reaches the
        // caller.
        for (BiConsumer<Object, Integer> listener : targets) {
            listener.accept(event, applicationState);
        }
    }

    /**
     * Enables broadcast and delivers the events held until now, in the order they came.
     */
    public static void enableBroadcast() {
        List<Object[]> pending;
        synchronized (EventSourceManager.class) {
            // Enabled before the held events are replayed, so the replay delivers them instead of
            // holding them again; an event arriving meanwhile on another thread may be delivered
            // ahead of older held ones.
            broadcastEnabled = true;
            pending = new ArrayList<Object[]>(held);
            held.clear();
        }
        for (Object[] event : pending) {
            broadcast((String)event[0], event[1], (Integer)event[2]);
        }
    }

    /**
     * Guarded by the class lock, as are the two collections below; nothing here sets it back to
     * false.
     */
    private static boolean broadcastEnabled = false;
    private static final Map<String, List<BiConsumer<Object, Integer>>> listeners =
        new HashMap<String, List<BiConsumer<Object, Integer>>>();
    private static final List<Object[]> held = new ArrayList<Object[]>();
}
