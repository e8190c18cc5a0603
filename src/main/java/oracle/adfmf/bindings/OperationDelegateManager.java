package oracle.adfmf.bindings;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the custom operations registered for an adapter class, a data control name and an
 * operation name.
 */
public class OperationDelegateManager
{
    /**
     * Registers the delegate; a null delegate removes the registration.
     */
    public void addCustomOperation(Class adapterClass, String dcName, String opName, OperationDelegate delegate)
    {
        // A null adapterClass throws NullPointerException.
        delegates.put(adapterClass.getName() + "/" + dcName + "/" + opName, delegate);
    }

    /**
     * @return the delegate registered for the adapter's class, the data control and the operation,
     *         or null
     */
    public OperationDelegate getCustomOperation(Object adapter, String dcName, String opName)
    {
        // The key uses the adapter's runtime class, so a subclass adapter matches only
        // registrations made for that subclass. Example key: "a.B/dc/op".
        return delegates.get(adapter.getClass().getName() + "/" + dcName + "/" + opName);
    }

    private final Map<String, OperationDelegate> delegates = new HashMap<String, OperationDelegate>();
}
