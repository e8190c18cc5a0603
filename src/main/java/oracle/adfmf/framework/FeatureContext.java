package oracle.adfmf.framework;

/**
 * The context of one feature: its id, the channel it talks to the native side on (its channel id
 * is its feature number) and the thread binding through which code finds the feature it runs in.
 */
public abstract class FeatureContext {
    /**
     * Opens the feature's channel through the manager.
     *
     * @param manager the manager the context belongs to
     * @param channelId the feature's channel id
     * @param id the feature's id
     * @param type what kind of feature it is (FeatureContextManager.SYSTEM_FEATURE or APPLICATION_FEATURE)
     */
    protected FeatureContext(FeatureContextManager manager, Integer channelId, String id, String type) {
        this.manager = manager;
        // channelId must not be null: intValue unboxes it and would throw NullPointerException.
        this.channelId = channelId.intValue();
        this.id = id;
        this.type = type;
        // For channel 0 this returns the manager's control channel, so the context shares it, and
        // isInitialized reflects that channel's connection.
        this.channel = manager.openChannel(this.channelId);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * @return true when the feature's channel is connected to the native side
     */
    public boolean isInitialized() {
        return channel.getVMChannel() != null;
    }

    /**
     * @return true while the feature is part of the application (the startup features always are)
     */
    public boolean isAvailable() {
        return manager.isFeatureAvailable(id);
    }

    /**
     * Binds this context to the calling thread: code on the thread now runs in this feature.
     */
    public void threadAttach() {
        // Replaces whatever context this thread had before; other threads keep their own binding.
        attached.set(this);
    }

    /**
     * @return the context bound to the calling thread, or null
     */
    static FeatureContext getAttached() {
        return attached.get();
    }

    /**
     * Package-private so the manager can find the contexts of a deleted channel.
     */
    final int channelId;
    private final FeatureContextManager manager;
    private final String id;
    private final String type;
    private final AdfChannel channel;
    private static final ThreadLocal<FeatureContext> attached = new ThreadLocal<FeatureContext>();
}
