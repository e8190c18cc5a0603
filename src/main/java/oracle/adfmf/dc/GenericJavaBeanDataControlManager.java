package oracle.adfmf.dc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the provider objects of virtual beans by bean class, so an operation's return type can be
 * bound to its bean.
 */
public class GenericJavaBeanDataControlManager
{
    /**
     * Registers the object under the bean class, replacing an earlier one; null removes it.
     */
    public static void addJavaBeanObject(String beanClass, VirtualJavaBeanObject bo)
    {
        // ConcurrentHashMap holds no null values, so a null object becomes a removal; a null bean
        // class throws NullPointerException on either path.
        if (bo == null)
            javaBeanObjects.remove(beanClass);
        else
            javaBeanObjects.put(beanClass, bo);
    }

    /**
     * @return the object registered under the bean class, or null
     */
    public static VirtualJavaBeanObject getJavaBeanObject(String beanClass)
    {
        return javaBeanObjects.get(beanClass);
    }

    /**
     * One static registry shared by all callers, readable while another thread registers.
     */
    private static final Map<String, VirtualJavaBeanObject> javaBeanObjects =
        new ConcurrentHashMap<String, VirtualJavaBeanObject>();
}
