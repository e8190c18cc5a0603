package oracle.adfmf.util.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * A command line option, written as -shortName or --longName followed by its values.
 */
public class Option {
    /**
     * @param shortName name after a single dash
     * @param longName name after a double dash
     * @param argName name of the value, for the usage text
     * @param description what the option is for
     * @param minArgs values the option needs
     * @param maxArgs values the option takes at most
     */
    public Option(String shortName, String longName, String argName, String description, int minArgs, int maxArgs) {
        this.shortName = shortName;
        this.longName = longName;
        this.argName = argName;
        this.description = description;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    /**
     * @return the first value given, or null when the option was not given
     */
    public String getArg() {
        // Values from every occurrence are kept in order; only the first is returned here.
        return args.isEmpty() ? null : args.get(0);
    }

    /**
     * @return true when the argument is this option, -shortName or --longName
     */
    boolean matches(String arg) {
        // Case-sensitive. A null argument would throw NullPointerException, so the caller filters
        // nulls out first.
        return arg.equals("-" + shortName) || arg.equals("--" + longName);
    }

    int getMaxArgs() {
        return maxArgs;
    }

    void addArg(String value) {
        args.add(value);
    }

    /**
     * @throws IllegalArgumentException when fewer values than needed were given
     */
    void checkArgs() {
        // An option with minArgs 0 always passes. One with minArgs 1 that is given as the last
        // argument fails.
        if (args.size() < minArgs) {
            throw new IllegalArgumentException("-" + shortName + " (" + description + ") needs " + minArgs +
                                               " value(s): <" + argName + ">");
        }
    }

    String getShortName() {
        return shortName;
    }

    private final String shortName;
    private final String longName;
    private final String argName;
    private final String description;
    private final int minArgs;
    private final int maxArgs;
    /**
     * Grows with every occurrence and is never cleared, so parsing twice adds to the earlier
     * values.
     */
    private final List<String> args = new ArrayList<String>();
}
