package oracle.adfmf.bindings;

import java.util.Map;

/**
 * The binding of a page to a data control operation.
 */
public interface OperationBinding
{
    /**
     * @return the operation the binding invokes (an invoke method)
     */
    Object getOperationInfo();

    /**
     * @return the binding's parameters by name
     */
    Map getParamsMap();
}
