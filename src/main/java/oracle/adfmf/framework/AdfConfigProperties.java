/*
 * Lazily builds one shared map from the configuration file: the first call to getInstance reads
 * and copies each property, and later calls return that same map.
 */
package oracle.adfmf.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import oracle.adfmf.util.Utility;

/**
 * The framework configuration properties of the application, read once from
 * META-INF/adf-config.properties through the context class loader; empty without that file.
 */
public class AdfConfigProperties extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public static final String CONFIG_PROPERTIES = "META-INF/adf-config.properties";

    public static synchronized AdfConfigProperties getInstance() {
        if (instance == null) {
            AdfConfigProperties properties = new AdfConfigProperties();
            try (InputStream in = Utility.getResourceAsStream(CONFIG_PROPERTIES)) {
                for (java.util.Map.Entry<Object, Object> e : Utility.loadPropertiesFromStream(in).entrySet()) {
                    properties.put((String)e.getKey(), e.getValue());
                }
            } catch (IOException e) {
                // A read failure goes to standard error instead of being thrown, so the map keeps
                // any entries copied before the failure.
                System.err.println("Unable to read " + CONFIG_PROPERTIES + ": " + e.getLocalizedMessage());
            }
            // Cached even after a failure, so later calls never retry the file.
            instance = properties;
        }
        return instance;
    }

    private static AdfConfigProperties instance;
}
