package oracle.adfmf.util;

/**
 * Told of each listener a {@link BasicStateModel} creates from a class name, before it is
 * registered.
 */
public interface StateModelCreationListener {
    /**
     * @param listener the created listener; throwing refuses it
     */
    public void onListenerCreated(Object listener);
}
