package oracle.adfmf.dc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.metadata.MetaDataFrameworkManager;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * Base of the data control adapters whose data is described by bean metadata. It keeps the
 * adapter's metadata (its AdapterDataControl element), its provider, the bean definition of the
 * data control and the collections of providers built for iterators.
 */
public abstract class GenericJavaBeanDataControlAdapter
{
    /**
     * A collection of providers: its rows, the attribute that keys them and whether more rows can
     * be had.
     */
    public static class ProviderCollection
    {
        public String keyAttribute;
        /**
         * The list reference is fixed, but addProviders changes its contents in place.
         */
        public final List providers = new ArrayList();
        public boolean moreDataAvailable;
    }

    protected Object provider = null;
    protected XmlAnyDefinition metadataDef = null;
    protected JavaBeanDefinition beanDef = null;
    protected MetaDataFrameworkManager mdfm = MetaDataFrameworkManager.getInstance();

    public GenericJavaBeanDataControlAdapter()
    {
    }

    public abstract boolean invokeOperation(Map params, OperationBinding binding);

    public abstract void setDataProvider(Object provider);

    public abstract Object createDataProvider(XmlAnyDefinition adapterDataControlDefinition);

    public Object getDataProvider()
    {
        return provider;
    }

    /**
     * @return the data control's name, the id of its metadata
     */
    public String getName()
    {
        // setMetadataDefinition must be called first; before that, metadataDef is null and this
        // throws NullPointerException.
        return (String)metadataDef.getAttributeValue("id");
    }

    public XmlAnyDefinition getMetadataDefinition()
    {
        return metadataDef;
    }

    /**
     * Hands the adapter its metadata, the AdapterDataControl element it was created for.
     */
    public void setMetadataDefinition(XmlAnyDefinition metadataDef)
    {
        this.metadataDef = metadataDef;
    }

    /**
     * @return the bean definition of the data control, null before it is loaded or when the bean
     *         has none
     */
    public JavaBeanDefinition getJavaBeanDefinition()
    {
        return beanDef;
    }

    /**
     * @return the collection under the provider key, or null
     */
    public ProviderCollection getProviders(String providerKey)
    {
        // Null for any key that addProviders has not yet been called with.
        return collections.get(providerKey);
    }

    /**
     * Loads the bean definition of the data control's bean class.
     */
    protected void loadDataControl(String beanClassName)
    {
        // The check avoids building the message string when FINE is off.
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            log(Level.FINE, "loadDataControl", "Loading the data control of " + beanClassName);
        beanDef = mdfm.getJavaBeanDefinitionByName(beanClassName);
    }

    /**
     * Adds providers to the collection under the provider key, or replaces its rows with them.
     */
    protected void addProviders(String providerKey, String keyAttribute, Object[] providers,
                                boolean moreDataAvailable, boolean replace)
    {
        ProviderCollection collection = collections.get(providerKey);
        if (collection == null)
        {
            collection = new ProviderCollection();
            collections.put(providerKey, collection);
        }
        if (replace)
            collection.providers.clear();
        // Providers must not be null, because Arrays.asList would throw. With [a, b] stored and
        // [c] added, the collection becomes [a, b, c] when appending or [c] when replacing. An
        // empty array with replace set empties the collection.
        collection.providers.addAll(Arrays.asList(providers));
        // The key attribute and the more-data flag are overwritten even when appending, so the
        // last call decides them.
        collection.keyAttribute = keyAttribute;
        collection.moreDataAvailable = moreDataAvailable;
    }

    protected void log(Level level, String method, String msg)
    {
        Trace.log(Utility.FrameworkLogger, level, getClass(), method, msg);
    }

    private final Map<String, ProviderCollection> collections = new HashMap<String, ProviderCollection>();
}
