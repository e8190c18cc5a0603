package oracle.adfmf.java.beans;

import java.util.EventObject;

/**
 * A bound property of the source changed from the old value to the new one.
 */
public class PropertyChangeEvent extends EventObject {
    /**
     * A fixed id keeps serialized events readable while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param source the object whose property changed
     * @param propertyName the property, or null when several may have changed
     * @param oldValue the value before, or null when unknown
     * @param newValue the value after, or null when unknown
     */
    public PropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue) {
        super(source);
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    private final String propertyName;
    /**
     * Not serialized: an event read back from a stream has null old and new values.
     */
    private final transient Object oldValue;
    private final transient Object newValue;
}
