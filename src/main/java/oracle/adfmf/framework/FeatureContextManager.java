package oracle.adfmf.framework;

import com.oracle.vm.channel.VMChannel;
import com.oracle.vm.channel.VMChannelException;
import com.oracle.vm.channel.VMChannelManagerFactory;
import com.oracle.vm.channel.VMControlHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.Constants;
import oracle.adfmf.application.AdfmfFrameworkLifeCycleListener;
import oracle.adfmf.container.environment.Storage;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.feature.LifeCycleStateModel;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.request.NativeToEmbeddedRequestHandler;
import oracle.adfmf.util.StateModelCreationListener;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Keeps one feature context per feature and runs the framework's life cycle. Features are
 * numbered by channel: the startup features first (the control channel is 0), then the features
 * of the application information in order. The manager is the control channel's control handler:
 * a channel the native side creates registers the context of the feature of that number.
 */
public abstract class FeatureContextManager implements StateModelCreationListener, VMControlHandler {
    /** The type of the startup feature contexts. */
    public static final String SYSTEM_FEATURE = "system";
    /** The type of the contexts of the application's features. */
    public static final String APPLICATION_FEATURE = "application";

    /**
     * @param features the startup features; their contexts are created by init
     */
    protected FeatureContextManager(String[] features) {
        this.features = features;
        // The state model is given this manager, which is its StateModelCreationListener.
        this.appStateModel = new LifeCycleStateModel(this);
    }

    /**
     * Registers the life cycle listener class; null or empty is ignored.
     */
    public void addLifecycleListener(String className) {
        appStateModel.registerListener(className);
    }

    public void addLifecycleListener(AdfmfFrameworkLifeCycleListener listener) {
        appStateModel.registerListener(listener);
    }

    /**
     * Opens the control channel (channel 0, with this manager as its control handler and the back
     * channel as its message handler), creates the startup feature contexts, loads the
     * application's bundles into the hidden background feature, and enters INITIALIZATION.
     */
    public void init() {
        // Assigned before the startup contexts are created: the context for channel 0 takes this
        // object through openChannel and would get null otherwise.
        backChannel = new AdfChannel(javaHome, 0, requestHandler, requestHandler);
        try {
            // Passing this makes the manager the control handler, so channelCreated and
            // channelDeleted land here; the checked VMChannelException is rethrown unchecked.
            backChannel.setVMChannel(VMChannelManagerFactory.getChannelManager(javaHome).init(this, backChannel));
        } catch (VMChannelException e) {
            throw new AdfException(e);
        }
        // Startup features take channels by array position: with three of them they get 0, 1 and
        // 2, and the first application feature gets 3.
        for (int i = 0; i < features.length; i++) {
            registerStartupFeatureContext(i);
        }
        FeatureContext application = getFeatureContext(Constants.HIDDEN_BACKGROUND_FEATURE);
        // When the hidden background feature is not a startup feature, no bundles are loaded.
        if (application != null) {
            AdfmfJavaUtilitiesInternal.loadBundles(application,
                                                   ContainerMetaDataManager.getApplicationDefinition().getLoadBundles());
        }
        appStateModel.transition(LifeCycleStateModel.INITIALIZATION);
    }

    /**
     * Enters PRE_ACTIVATE.
     */
    public void start() {
        appStateModel.transition(LifeCycleStateModel.PRE_ACTIVATE);
    }

    /**
     * Enters ACTIVATE.
     */
    public void activate() {
        appStateModel.transition(LifeCycleStateModel.ACTIVATE);
    }

    /**
     * @return the context of the feature, or null
     */
    public FeatureContext getFeatureContext(String id) {
        // Every read and write of the HashMap locks on the map itself.
        synchronized (featureContext) {
            return featureContext.get(id);
        }
    }

    /**
     * @return the feature the native side was last asked to show, or null
     */
    public String getCurrentFeatureContextId() {
        return currentFeatureContextId;
    }

    public void setCurrentFeatureContextId(String id) {
        currentFeatureContextId = id;
    }

    /**
     * @return the first feature of the application information, or null when there is none
     */
    public String getDefaultFeatureContextId() {
        List<FeatureInformation> list = (applicationInformation == null) ? null : applicationInformation.getFeatures();
        return (list == null || list.isEmpty()) ? null : list.get(0).getId();
    }

    /**
     * Registers the context of the feature of that channel number, if it has none yet.
     */
    public void registerFeatureContext(int channelId) {
        // channelId must not be negative: a negative id falls into this branch and indexes the
        // array.
        if (channelId < features.length) {
            registerStartupFeatureContext(channelId);
            return;
        }
        List<FeatureInformation> list = (applicationInformation == null) ? null : applicationInformation.getFeatures();
        // With two startup features, channel 5 maps to index 3 of the application's feature list.
        int index = channelId - features.length;
        // An unknown channel only logs a warning; no context is created and nothing is thrown.
        if (list == null || index >= list.size()) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.log(Utility.FrameworkLogger, Level.WARNING, FeatureContextManager.class, "registerFeatureContext",
                          "No feature of channel " + channelId);
            }
            return;
        }
        getOrCreateFeatureContext(list.get(index));
    }

    /**
     * Keeps the application information and validates its default feature.
     */
    public void setApplicationInformation(ApplicationInformationImpl applicationInformation) {
        this.applicationInformation = applicationInformation;
        // Runs on every call, with null when the new information has no features.
        validateDefaultFeatureContextId(getDefaultFeatureContextId());
    }

    /**
     * @return the channel for requests to the native side (the control channel's), null before init
     */
    public AdfChannel getBackChannel() {
        return backChannel;
    }

    /**
     * Reads the logger configuration of the application's storage, activeDirectory/META-INF/logging.properties,
     * when there is one.
     */
    public void reloadLoggerConfig() {
        Storage storage = Utility.getStorageLocations();
        if (storage != null && storage.getActiveDirectory() != null) {
            Utility.readLoggerConfig(new File(storage.getActiveDirectory(), "META-INF/logging.properties").getPath());
        }
    }

    /**
     * The native side created a channel: the feature of that number gets its context.
     */
    public void channelCreated(VMChannel channel) {
        registerFeatureContext(channel.getID());
    }

    /**
     * The native side deleted a channel: the context of its feature is removed.
     */
    public void channelDeleted(VMChannel channel) {
        // Contexts are collected first and removed afterwards, since removing from the map while
        // iterating its values would throw ConcurrentModificationException.
        List<FeatureContext> removed = new ArrayList<FeatureContext>();
        synchronized (featureContext) {
            for (FeatureContext fc : featureContext.values()) {
                if (fc.channelId == channel.getID()) {
                    removed.add(fc);
                }
            }
            for (FeatureContext fc : removed) {
                featureContext.remove(fc.getId());
            }
        }
        // Deletion runs after the lock is released, so subclass code never runs while holding the
        // map.
        for (FeatureContext fc : removed) {
            deleteFeatureContext(fc);
        }
    }

    /**
     * @return the context of the feature, created (numbered by its place in the application
     *         information) when it has none
     */
    protected FeatureContext getOrCreateFeatureContext(FeatureInformation featureInfo) {
        synchronized (featureContext) {
            // Check and create happen under one lock, so two callers cannot make two contexts for
            // one id.
            FeatureContext fc = featureContext.get(featureInfo.getId());
            if (fc == null) {
                // featureInfo must be an element of the current application information's list,
                // and that information must be set; indexOf compares with equals, which
                // FeatureInformation does not override.
                int channelId = features.length + applicationInformation.getFeatures().indexOf(featureInfo);
                fc = createFeatureContext(this, channelId, featureInfo.getId(), APPLICATION_FEATURE);
                featureContext.put(featureInfo.getId(), fc);
            }
            return fc;
        }
    }

    /**
     * @return the channel of a feature: the control channel for 0, else a channel opened for it
     */
    AdfChannel openChannel(int channelId) {
        return (channelId == 0) ? backChannel : new AdfChannel(javaHome, channelId, requestHandler, requestHandler);
    }

    /**
     * @return true for a startup feature or a feature of the application information
     */
    boolean isFeatureAvailable(String id) {
        for (String startup : features) {
            // Startup features are available whatever the application information lists.
            if (startup.equals(id)) {
                return true;
            }
        }
        if (applicationInformation != null) {
            for (FeatureInformation info : applicationInformation.getFeatures()) {
                if (info.getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected abstract FeatureContext createFeatureContext(FeatureContextManager featureContextManager, int ID,
                                                           String name, String type);

    protected abstract void deleteFeatureContext(FeatureContext featureContext);

    /**
     * Called with the default feature each time the application information is set.
     */
    protected abstract void validateDefaultFeatureContextId(String defaultFeatureId);

    private void registerStartupFeatureContext(int channelId) {
        synchronized (featureContext) {
            // An existing context is kept, so a repeated init or channel creation never replaces
            // it.
            if (featureContext.get(features[channelId]) == null) {
                featureContext.put(features[channelId],
                                   createFeatureContext(this, channelId, features[channelId], SYSTEM_FEATURE));
            }
        }
    }

    protected final Map<String, FeatureContext> featureContext = new HashMap<String, FeatureContext>();
    protected final LifeCycleStateModel appStateModel;
    protected final long created = System.currentTimeMillis();
    private final String[] features;
    /**
     * Read once at construction and passed to every channel the manager opens.
     */
    private final String javaHome = System.getProperty("java.home");
    private final NativeToEmbeddedRequestHandler requestHandler = new NativeToEmbeddedRequestHandler();
    private AdfChannel backChannel;
    /**
     * Volatile so other threads see the latest information without taking the map lock.
     */
    private volatile ApplicationInformationImpl applicationInformation;
    private volatile String currentFeatureContextId;
}
