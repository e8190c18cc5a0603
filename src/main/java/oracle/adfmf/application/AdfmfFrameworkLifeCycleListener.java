package oracle.adfmf.application;

/**
 * A listener of the framework's life cycle, found as a service (META-INF/services) on the
 * application class path or registered by class name. The manager calls each method by name as
 * the framework enters its state.
 */
public interface AdfmfFrameworkLifeCycleListener {
    /** The framework is initialized: its channels are open and its startup features exist. */
    public void init();

    /** The application information is set; the framework is about to be activated. */
    public void preActivate();

    /** The framework is active. */
    public void activate();

    /** The framework is being deactivated. */
    public void deactivate();

    /** The framework is being shut down. */
    public void cleanup();
}
