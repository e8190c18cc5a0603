package oracle.adfmf.request;

import java.util.logging.Level;

import oracle.adfmf.framework.ApplicationInformationImpl;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.framework.message.adf.AdfResponseHandler;
import oracle.adfmf.framework.message.adf.AdfSystemRequest;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Requests from the embedded side to the native side: system requests naming the native entry, sent
 * on the manager's back channel. A request sent without waiting returns at once; its answer, if one
 * comes, is only logged when it is an error.
 */
public class EmbeddedToNativeRequest {
    /** How long a waiting request waits for its answer, in milliseconds. */
    public static final long ANSWER_TIMEOUT = 5000;

    /**
     * Sends the application information (id, name, listener class, features) to the native side.
     *
     * @param featureIdToShow the feature the native side must show now (it becomes the current one), or
     *        null to keep the current one
     * @param wait true to wait for the answer
     */
    public static void setApplicationInformation(ApplicationInformationImpl applicationInformation,
                                                 String featureIdToShow, boolean wait) {
        send("setApplicationInformation", new Object[] { applicationInformation, featureIdToShow }, wait);
        if (featureIdToShow != null) {
            // Set only after the send returns, whether or not the native side answered in time.
            FeatureContextManagerFactory.getInstance().setCurrentFeatureContextId(featureIdToShow);
        }
    }

    /**
     * @return the native application's process id, or null when the native side doesn't answer in time
     */
    public static String getApplicationPID() {
        Object pid = send("getApplicationPID", new Object[0], true);
        // An answer of 1234 comes back as "1234".
        return (pid == null) ? null : pid.toString();
    }

    /**
     * Sends a system request to the native side.
     *
     * @param method the native entry
     * @param parameters its parameters (plain values, maps, lists, arrays or beans)
     * @param wait true to wait (up to ANSWER_TIMEOUT) for the answer
     * @return the answer's result when waiting; null when not waiting, not answered or answered
     *         with an error
     */
    public static Object send(String method, Object[] parameters, boolean wait) {
        AdfSystemRequest request = new AdfSystemRequest(method, parameters);
        // Passed even when not waiting; the delivering thread then calls process, which logs an
        // error answer.
        Answer answer = new Answer();
        FeatureContextManagerFactory.getInstance().getBackChannel().send(PRIORITY, request, answer, wait);
        if (!wait) {
            return null;
        }
        AdfResponse response;
        // The channel notifies the request when the answer is delivered. Checking the answer under
        // this lock before waiting catches an answer that came before the wait began.
        synchronized (request) {
            // The deadline is fixed once, so early wakeups do not extend the total wait; waking
            // after 1200 ms leaves 3800 ms.
            long end = System.currentTimeMillis() + ANSWER_TIMEOUT;
            long left = ANSWER_TIMEOUT;
            // The loop must stop while left is still above 0, because wait(0) would wait forever.
            while (answer.response == null && left > 0) {
                try {
                    request.wait(left);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored for the caller, and waiting stops with
                    // whatever answer has arrived.
                    Thread.currentThread().interrupt();
                    break;
                }
                left = end - System.currentTimeMillis();
            }
            response = answer.response;
        }
        if (response == null) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.log(Utility.FrameworkLogger, Level.WARNING, EmbeddedToNativeRequest.class, "send",
                          "No answer from the native side to " + method);
            }
            return null;
        }
        // On the waiting path process runs on this thread, so an error answer is logged here.
        answer.process();
        return response.getResult();
    }

    /**
     * Alerts of the native side.
     */
    public static class NativeAlert {
        /**
         * Shows a fatal alert: the application can't go on.
         */
        public static void panic(String title, String message) {
            // Not waited for: the call returns at once.
            send("panic", new Object[] { title, message }, false);
        }
    }

    /**
     * Keeps the answer of a request; an error answer is logged.
     */
    private static class Answer implements AdfResponseHandler {
        public void setResponse(AdfResponse response) {
            this.response = response;
        }

        public void process() {
            if (response.getError() != null && Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.log(Utility.FrameworkLogger, Level.WARNING, EmbeddedToNativeRequest.class, "process",
                          "The native side answered with an error: " + response.getError());
            }
        }

        /**
         * Volatile because the delivering thread sets it and the waiting thread reads it.
         */
        private volatile AdfResponse response;
    }

    /**
     * Every request from this class is sent with this same priority.
     */
    private static final int PRIORITY = 2;
}
