package oracle.adfmf.framework.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the data change events of features (property and provider changes) until their views
 * take them.
 */
public class DataChangeManager {
    /**
     * Queues the event for the feature, after the ones queued before.
     */
    public void enqueue(String featureId, Object event) {
        // All access to the map holds its lock, so enqueue and dequeue may run on different
        // threads.
        synchronized (events) {
            List<Object> queue = events.get(featureId);
            if (queue == null) {
                queue = new ArrayList<Object>();
                events.put(featureId, queue);
            }
            queue.add(event);
        }
    }

    /**
     * @return the events queued for the feature, in order, removing them; empty when there are none
     */
    public List<Object> dequeue(String featureId) {
        synchronized (events) {
            // Removing the list hands it to the caller whole; events queued afterwards start a new
            // list.
            List<Object> queue = events.remove(featureId);
            // A fresh list when nothing was queued, so callers never get null.
            return (queue == null) ? new ArrayList<Object>() : queue;
        }
    }

    private final Map<String, List<Object>> events = new HashMap<String, List<Object>>();
}
