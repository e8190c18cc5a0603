package oracle.adfmf.dc;

import java.util.ArrayList;
import java.util.List;

/**
 * An operation of a bean: its name and its input, either an input bean or a list of parameters.
 */
public class JavaBeanOperation
{
    public JavaBeanOperation(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return the input bean, or null when the operation takes parameters
     */
    public Object getInput()
    {
        return input;
    }

    public void setInput(Object input)
    {
        this.input = input;
    }

    /**
     * @return the input parameters (Parameter elements of the bean metadata), in order
     */
    public List getParameters()
    {
        return parameters;
    }

    private final String name;
    private Object input;
    /**
     * Created empty for every operation and returned as is by getParameters, so callers fill it in
     * place.
     */
    private final List parameters = new ArrayList();
}
