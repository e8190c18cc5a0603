package oracle.adfmf.framework.event.localnotification;

import java.util.HashMap;

import oracle.adfmf.framework.event.EventSourceManager;

/**
 * Receives the local notifications the native side reports and hands them to the application's
 * listeners of local notifications.
 */
public class NativeLocalNotificationEventInterceptor {
    /**
     * @param payload the notification's payload
     * @param applicationState the application state the native side gave with it
     */
    public static void onLocalNotification(HashMap payload, int applicationState) {
        // Before broadcast is enabled the notification is held and delivered later with this same
        // state.
        EventSourceManager.broadcast(EventSourceManager.LOCAL_NOTIFICATION_EVENT_SOURCE, payload, applicationState);
    }
}
