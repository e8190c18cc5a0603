package oracle.adfmf.util.cli;

/**
 * Parses command line arguments against a set of declared options.
 */
public class CommandLineArguments {
    public CommandLineArguments(Option[] options) {
        this.options = options;
    }

    /**
     * Gives each declared option the values that follow it, up to its maximum; a value stops at the
     * next argument starting with a dash.
     *
     * @param args the command line
     * @param failOnUnknown true to reject an argument no option declares; false to skip it
     * @throws IllegalArgumentException for an unknown argument (when failing on them) or an option
     *         given fewer values than it needs
     */
    public void parse(String[] args, boolean failOnUnknown) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            // Arguments are matched exactly as -name or --name. A form such as -name=value is not
            // recognized and is treated as unknown.
            Option option = find(args[i]);
            if (option == null) {
                if (failOnUnknown) {
                    throw new IllegalArgumentException("Unknown argument: " + args[i]);
                }
                continue;
            }
            int taken = 0;
            // Values are taken greedily up to the maximum. A value that starts with a dash, such
            // as a negative number, ends the list and is then read as an argument.
            while (taken < option.getMaxArgs() && i + 1 < args.length && args[i + 1] != null &&
                   !args[i + 1].startsWith("-")) {
                option.addArg(args[++i]);
                taken++;
            }
            // Values accumulate across occurrences: an option given twice adds to its values, so
            // the minimum is checked against all values so far. The maximum applies to each
            // occurrence.
            option.checkArgs();
        }
    }

    /**
     * @return the declared option of that short name, given or not; null when none is declared
     */
    public Option getOption(String name) {
        for (Option option : options) {
            // Exact, case-sensitive comparison with the short name, written without its dash.
            if (option.getShortName().equals(name)) {
                return option;
            }
        }
        return null;
    }

    private Option find(String arg) {
        if (arg == null) {
            return null;
        }
        for (Option option : options) {
            // The first declared option that matches wins.
            if (option.matches(arg)) {
                return option;
            }
        }
        return null;
    }

    private final Option[] options;
}
