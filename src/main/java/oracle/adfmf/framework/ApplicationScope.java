package oracle.adfmf.framework;

import java.util.HashMap;

/**
 * A named scope: values the application shares under a name, such as applicationScope.
 */
public class ApplicationScope extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /**
     * The name is fixed for the scope's lifetime; only its entries change.
     */
    public ApplicationScope(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private final String name;
}
