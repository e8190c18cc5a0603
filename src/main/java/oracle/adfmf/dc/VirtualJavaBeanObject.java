package oracle.adfmf.dc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.metadata.MetaDataFrameworkManager;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * A bean "instance" described by metadata rather than by a Java class. Its operations are built
 * from the methods of a bean definition.
 */
public class VirtualJavaBeanObject
{
    /**
     * Set for every instance before the constructor body runs, including the input beans that
     * createOperation builds.
     */
    protected MetaDataFrameworkManager mdfm = MetaDataFrameworkManager.getInstance();

    public VirtualJavaBeanObject()
    {
    }

    /**
     * @param packageName package of the instances
     * @param identifier identifier of the instances
     * @param metadata the bean's definition
     */
    public VirtualJavaBeanObject(String packageName, String identifier, JavaBeanDefinition metadata)
    {
        this.packageName = packageName;
        this.identifier = identifier;
        this.definition = metadata;
    }

    public JavaBeanDefinition getJavaBeanDefinition()
    {
        return definition;
    }

    /**
     * @return the operation of that name, or null
     */
    public JavaBeanOperation getOperation(String name)
    {
        return operations.get(name);
    }

    /**
     * Creates one operation per method of the definition: from the definition of its input bean
     * when the method names one, else from its parameters.
     */
    protected void registerJavaBean(JavaBeanDefinition md)
    {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            log(Level.FINE, "registerJavaBean",
                "Registering the operations of " + md.getBeanClass() + " on " + packageName + "." + identifier);
        for (Object m : md.getMethods())
        {
            XmlAnyDefinition method = (XmlAnyDefinition)m;
            String name = (String)method.getAttributeValue("name");
            String inputBeanClass = (String)method.getAttributeValue("InputBeanClass");
            // An InputBeanClass attribute wins over Parameter children. If no definition is found
            // under that name, the operation is still created, with no input and no parameters.
            JavaBeanOperation operation = (inputBeanClass != null)
                ? createOperation(name, mdfm.getJavaBeanDefinitionByName(inputBeanClass))
                : createOperation(name, method.getChildDefinitions("Parameter"));
            // Both overloads here return non-null, but an override may return null to leave a
            // method out. A later method with the same name replaces the earlier operation.
            if (operation != null)
                operations.put(name, operation);
        }
    }

    /**
     * @return an operation whose input is a virtual bean of the given definition
     */
    protected JavaBeanOperation createOperation(String name, JavaBeanDefinition md)
    {
        JavaBeanOperation operation = new JavaBeanOperation(name);
        if (md != null)
            operation.setInput(new VirtualJavaBeanObject(md.getPackage(), md.getId(), md));
        return operation;
    }

    /**
     * @return an operation taking the given parameters
     */
    protected JavaBeanOperation createOperation(String name, List params)
    {
        JavaBeanOperation operation = new JavaBeanOperation(name);
        addInputParameters(operation, params);
        return operation;
    }

    protected void addInputParameters(JavaBeanOperation op, List params)
    {
        // params must be non-null, since addAll throws NullPointerException on null; entries are
        // appended after any already present.
        op.getParameters().addAll(params);
    }

    protected void log(Level level, String method, String msg)
    {
        Trace.log(Utility.FrameworkLogger, level, getClass(), method, msg);
    }

    private String packageName;
    private String identifier;
    private JavaBeanDefinition definition;
    private final Map<String, JavaBeanOperation> operations = new HashMap<String, JavaBeanOperation>();
}
