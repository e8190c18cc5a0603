package oracle.adfmf.framework;

/**
 * The properties of the device the application runs on, as the native side reports them.
 */
public class DeviceProperties extends java.util.HashMap<String, Object> {
    /**
     * Needed because HashMap, and so this class, is Serializable.
     */
    private static final long serialVersionUID = 1L;
}
