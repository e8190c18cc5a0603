package oracle.adfmf.bindings;

import java.util.Map;

/**
 * A custom operation registered by the application to run in place of a data control operation.
 */
public interface OperationDelegate
{
    /**
     * @param instance the object the operation is invoked on
     * @param params the binding's parameters by name
     * @return the operation's result
     */
    Object execute(Object instance, Map params);
}
