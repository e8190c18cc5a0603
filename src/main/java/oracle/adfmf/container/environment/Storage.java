package oracle.adfmf.container.environment;

/**
 * The application's storage locations on the device, as the native side reports them.
 */
public class Storage {
    /**
     * @param appControllerDirectory the application controller's folder (or path list)
     * @param activeDirectory the application's active folder
     */
    public Storage(String appControllerDirectory, String activeDirectory) {
        // Both values are kept as given and either may be null. The controller value may hold
        // several paths joined by the path separator.
        this.appControllerDirectory = appControllerDirectory;
        this.activeDirectory = activeDirectory;
    }

    public String getAppControllerDirectory() {
        return appControllerDirectory;
    }

    public String getActiveDirectory() {
        return activeDirectory;
    }

    private final String appControllerDirectory;
    private final String activeDirectory;
}
