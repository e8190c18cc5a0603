package oracle.adfmf.framework;

import oracle.adfmf.Constants;
import oracle.adfmf.application.AdfmfFrameworkLifeCycleListener;

/**
 * The framework's own life cycle listener, registered before the application's: in each state it
 * attaches the calling thread to the application's feature context (the hidden background
 * feature), so the application's listeners that follow run in it.
 */
public class AdfmfFrameworkApplicationListener implements AdfmfFrameworkLifeCycleListener {
    /**
     * Every state repeats the attach because the attachment belongs to the calling thread, not to
     * the listener.
     */
    public void init() {
        attachApplicationContext();
    }

    public void preActivate() {
        attachApplicationContext();
    }

    public void activate() {
        attachApplicationContext();
    }

    public void deactivate() {
        attachApplicationContext();
    }

    public void cleanup() {
        attachApplicationContext();
    }

    /**
     * Does nothing while no manager exists or the hidden background feature has no context yet, so
     * a state can arrive before that context is registered.
     */
    private void attachApplicationContext() {
        FeatureContextManager manager = FeatureContextManagerFactory.getInstance();
        FeatureContext context = (manager == null) ? null : manager.getFeatureContext(Constants.HIDDEN_BACKGROUND_FEATURE);
        if (context != null) {
            context.threadAttach();
        }
    }
}
