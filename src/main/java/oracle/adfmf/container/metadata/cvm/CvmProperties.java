package oracle.adfmf.container.metadata.cvm;

import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.metadata.PropertiesFile;
import oracle.adfmf.util.CommandLine;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Wrapper object around the 'maf.properties' file.
 * 
 */
public class CvmProperties extends PropertiesFile {

    // cvm property file path/folder/name
    private final static String ADFMF_CVM_PROPERTIES_FILENAME = "maf.properties";
    private final static String ADFMF_CVM_PROPERTIES_FOLDER = "jvm/lib/";
    private final static String ADFMF_CVM_PROPERTIES_LOCATION = ADFMF_CVM_PROPERTIES_FOLDER + ADFMF_CVM_PROPERTIES_FILENAME;
    // command line argument property key
    private static String ADFMF_CVM_PROPERTIES_KEY_JAVA_COMMANDLINE_ARGUMENT = "java.commandline.argument";
    // java debugging property keys
    private static String ADFMF_CVM_PROPERTIES_KEY_JAVA_DEBUG_ENABLED = "java.debug.enabled";
    private static String ADFMF_CVM_PROPERTIES_KEY_JAVA_DEBUG_PORT = "java.debug.port";
    // JS debugging property key
    private static String ADFMF_CVM_PROPERTIES_KEY_JAVASCRIPT_DEBUG_ENABLED = "javascript.debug.enabled";
    // application controller property key
    private static String ADFMF_CVM_PROPERTIES_APP_CONTROLLER = "application.controller";

    // ----------------------------------------------------------------------------
    // singleton access
    // ----------------------------------------------------------------------------
    /**
     * Use getActiveConfig() to access a properties file object.
     */
    private CvmProperties(String activeDir) {
        this.activeDir = activeDir;
    }

    /**
     * Get handle to singleton instance of cvm properties
     */
    public static synchronized CvmProperties getActiveConfig(String activeDir) {
        // The first caller's activeDir wins; later calls with a different directory still get the
        // instance built for the first one.
        if (_instance == null) {
            _instance = new CvmProperties(activeDir);
        }
        return _instance;
    }

    // ----------------------------------------------------------------------------
    // public methods
    // ----------------------------------------------------------------------------
    protected String getPropertiesFilePath() {
        // The path is relative to activeDir, so a directory "/app" gives
        // "/app/jvm/lib/maf.properties".
        return activeDir + '/' + ADFMF_CVM_PROPERTIES_LOCATION;
    }

    /**
     * Get the a list of command line arguments from the CVM properties file. Since there can be any number of
     * command line arguments, this method returns a list of command line arguments. Only use this method to obtain
     * command line arguments from imbedded CVM properties file.
     * 
     * @return List of command line arguments. 
     */
    public List getArguments() {
        // The argument list is read once and cached; later edits to the file are not seen by this
        // instance.
        if (this.arguments == null) {
            this.arguments = this.getValuesForKey(ADFMF_CVM_PROPERTIES_KEY_JAVA_COMMANDLINE_ARGUMENT);
        }
        return this.arguments;
    }

    /**
     * Get mode for debugging Java.
     * 
     * @return boolean flag indicating if Java debugging is enabled
     */
    public boolean getJavaDebugEnabled() {
        String jdbg = getProperties().getProperty(ADFMF_CVM_PROPERTIES_KEY_JAVA_DEBUG_ENABLED);
        if (jdbg == null) {
            return false;
        } else {
            // Only the word "true", in any case and with surrounding blanks, enables debugging;
            // any other value, including "yes" or "1", counts as false.
            return (jdbg.trim().compareToIgnoreCase("true") == 0);
        }
    }

    /**
     * Get mode for debugging javascript.
     * 
     * @return boolean flag indicating if debugging is enabled
     */
    public boolean getJavaScriptDebugEnabled() {
        String jsdbg = getProperties().getProperty(ADFMF_CVM_PROPERTIES_KEY_JAVASCRIPT_DEBUG_ENABLED);
        if (jsdbg == null) {
            return false;
        } else {
            // Same rule as the Java flag: only a trimmed, case-insensitive "true" enables
            // JavaScript debugging.
            return (jsdbg.trim().compareToIgnoreCase("true") == 0);
        }
    }

    /**
     * Get the port to use for debugging Java; a port given on the command line
     * takes precedence over the one in the CVM properties.
     * 
     * @return int port number
     */
    public int getJavaDebugPort() {
        // try to get the port from the command line properties if defined.
        int debugPort = 0;
        // A port given on the command line is used even when java.debug.enabled is false in the
        // file.
        String jdbp = CommandLine.getProperty("maf.properties.java.debug.port");
        if (!Utility.isEmpty(jdbp)) {
            // A non-numeric command line value throws NumberFormatException out of this method
            // rather than falling back to the file.
            debugPort = Integer.parseInt(jdbp);
        } else if(getJavaDebugEnabled()) {
            // no port on the command line, look for it in the CVM properties
            String jvmPort = this.getProperties().getProperty(ADFMF_CVM_PROPERTIES_KEY_JAVA_DEBUG_PORT);
            // A missing port key leaves the result at 0, which callers receive as "no port".
            if (jvmPort != null) {
                jvmPort = jvmPort.trim();
                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINEST, this.getClass(), "getJavaDebugPort",
                              "Debugging port found - returning debug port " + jvmPort);
                }
                // The value is trimmed first so " 8000 " parses as 8000; a non-numeric value still
                // throws NumberFormatException.
                debugPort = Integer.parseInt(jvmPort);
            } else if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(Utility.FrameworkLogger, Level.FINEST, this.getClass(), "getJavaDebugPort",
                          "No setting" + ADFMF_CVM_PROPERTIES_KEY_JAVA_DEBUG_PORT + " - returning debug port 0");
            }
        } else if(Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
            Trace.log(Utility.FrameworkLogger, Level.FINEST, this.getClass(), "getJavaDebugPort",
                      "Java debugging disabled - returning debug port 0");
        }
        return debugPort;
    }

    /**
     * Get the name of user defined AppController class. If no value was
     * defined then the framework default is returned "ApplicationController".
     * 
     * @return String classname of user defined AppController.
     */
    public String getAppControllerName() {
        String className = null;

        // try and obtain user defined value from properties file
        className = this.getProperties().getProperty(ADFMF_CVM_PROPERTIES_APP_CONTROLLER);
        if (className != null) {
            className = className.trim();
        }
        
        //if user did not define a classname use the default name
        if (Utility.isEmpty(className)) {
            className = "ApplicationController";
        }

        return className;
    }

    List arguments;
    private final String activeDir;
    // ----------------------------------------------------------------------------
    // static methods and variables
    // ----------------------------------------------------------------------------
    private static CvmProperties _instance;
}
