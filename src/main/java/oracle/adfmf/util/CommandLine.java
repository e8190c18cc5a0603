package oracle.adfmf.util;

/**
 * Access to the command line that started the Java VM.
 */
public class CommandLine {

    /**
     * Get a property given on the command line (-Dname=value).
     *
     * @return the value, or null when the property was not given
     */
    public static String getProperty(String name) {
        // Reads the system properties, so a value set later with System.setProperty is returned
        // too.
        return System.getProperty(name);
    }
}
