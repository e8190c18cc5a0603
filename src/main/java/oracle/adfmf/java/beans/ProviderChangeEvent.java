package oracle.adfmf.java.beans;

/**
 * The rows (providers) of a collection property of the source changed: the property names the
 * collection, the old and new values are the collection before and after.
 */
public class ProviderChangeEvent extends PropertyChangeEvent {
    private static final long serialVersionUID = 1L;

    public ProviderChangeEvent(Object source, String propertyName, Object oldValue, Object newValue) {
        // Carries the same fields as a property change; listeners tell it apart by its class.
        super(source, propertyName, oldValue, newValue);
    }
}
