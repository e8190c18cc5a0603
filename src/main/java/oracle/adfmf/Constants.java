package oracle.adfmf;

/**
 * Framework-wide constants.
 */
public class Constants {
    /** The feature context of the control channel (channel 0). */
    public static final String CONTROL_CHANNEL_FEATURE = "_Control_Channel_";

    /** The feature context the application itself runs in: it holds the application's bundles. */
    public static final String HIDDEN_BACKGROUND_FEATURE = "_HIDDEN_BACKGROUND_FEATURE_";

    /**
     * The feature contexts created at start, before any feature of the application; the index of
     * each is its channel id.
     */
    public static final String[] STANDARD_STARTUP_FRAMEWORK_FEATURES =
        { CONTROL_CHANNEL_FEATURE, HIDDEN_BACKGROUND_FEATURE };
}
