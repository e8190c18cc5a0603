package oracle.adfmf.bindings.dbf;

/**
 * The invoke method of an operation binding: the operation's name, the object it is invoked on
 * and, once it has run, its result.
 */
public class AmxInvokeMethod
{
    public AmxInvokeMethod(String operationName, Object invokeInstance)
    {
        this.operationName = operationName;
        this.invokeInstance = invokeInstance;
    }

    public String getOperationName()
    {
        return operationName;
    }

    public Object getInvokeInstance()
    {
        return invokeInstance;
    }

    public Object getResult()
    {
        return result;
    }

    public void setResult(Object result)
    {
        this.result = result;
    }

    private final String operationName;
    private final Object invokeInstance;
    /**
     * Null until setResult runs, so a null result cannot be told apart from an operation not yet
     * run.
     */
    private Object result;
}
