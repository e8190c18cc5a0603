package oracle.adfmf.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Wrapper around a properties file on the file system. The file is read once, when it is first
 * asked for (subclasses may set up the path after this constructor). A key may repeat: the
 * properties hold its last value and getValuesForKey all of them.
 */
public abstract class PropertiesFile {

    /**
     * @return path of the properties file
     */
    protected abstract String getPropertiesFilePath();

    /**
     * Get the properties of the file.
     *
     * @return the properties; empty when the file is missing or can't be read
     */
    public synchronized Properties getProperties() {
        // Null means not yet read. It is set even after a failed read, so the file is read at most
        // once and later changes to it are not seen.
        if (this.properties == null) {
            // Properties keep only the last value of a key, so every value is also gathered here
            // as load hands it to put.
            final Map<String, List<String>> values = new HashMap<String, List<String>>();
            Properties loaded = new Properties() {
                // load() hands every entry to put(), repeated keys included
                public synchronized Object put(Object key, Object value) {
                    // For "a=1" then "a=2" this list holds [1, 2] while the properties hold 2.
                    values.computeIfAbsent((String) key, k -> new ArrayList<String>()).add((String) value);
                    return super.put(key, value);
                }
            };
            String path = getPropertiesFilePath();
            // A path that is missing or names a directory leaves the properties empty, with no
            // warning.
            if (new File(path).isFile()) {
                try (InputStream in = new FileInputStream(path)) {
                    loaded.load(in);
                } catch (IOException e) {
                    // An error partway through keeps the entries read before it.
                    if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                        Trace.log(Utility.FrameworkLogger, Level.WARNING, this.getClass(), "getProperties",
                                  "Unable to read " + path + ": " + e.getLocalizedMessage());
                    }
                }
            }
            // Both fields are set together, so getValuesForKey can use allValues once
            // getProperties has run.
            this.allValues = values;
            this.properties = loaded;
        }
        return this.properties;
    }

    /**
     * Get every value of a key that may repeat in the file.
     *
     * @return the values in file order; empty when the key is absent
     */
    public synchronized List getValuesForKey(String key) {
        getProperties();
        List<String> values = this.allValues.get(key);
        // A copy is returned, so callers cannot change the kept values.
        return (values == null) ? new ArrayList<String>() : new ArrayList<String>(values);
    }

    private Properties properties;
    private Map<String, List<String>> allValues;
}
