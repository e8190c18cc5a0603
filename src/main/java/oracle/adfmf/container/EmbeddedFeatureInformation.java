package oracle.adfmf.container;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.framework.FeatureInformation;

/**
 * Feature information on the embedded side, where an EL name is resolved once the feature's
 * bundles are loaded.
 */
public class EmbeddedFeatureInformation extends FeatureInformation {
    public EmbeddedFeatureInformation(String id, String name, String credentialStoreKey) {
        super(id, name, credentialStoreKey);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param controllerDir the application controller's folder, or a list of folders and jars
     *        separated by the path separator; may be null
     * @param activeDir the application's active folder; may be null
     * @return the application class path: the controller entries, then the active folder
     */
    public static String[] computeFrameworkClassPath(String controllerDir, String activeDir) {
        List<String> path = new ArrayList<String>();
        if (controllerDir != null) {
            // Empty entries are skipped. With ":" as the separator, "lib/a.jar::classes" and
            // active folder "act" give [lib/a.jar, classes, act].
            for (String entry : controllerDir.split(File.pathSeparator)) {
                if (entry.length() > 0) {
                    path.add(entry);
                }
            }
        }
        if (activeDir != null && activeDir.length() > 0) {
            path.add(activeDir);
        }
        // With both arguments null or empty, this returns an empty array.
        return path.toArray(new String[path.size()]);
    }
}
