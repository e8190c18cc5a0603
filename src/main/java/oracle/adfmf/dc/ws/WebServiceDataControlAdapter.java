package oracle.adfmf.dc.ws;

import java.util.Map;
import java.util.logging.Level;

import oracle.adfinternal.model.adapter.url.URLDCDefinition;
import oracle.adfinternal.model.adapter.webservice.WSDefinition;
import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.bindings.OperationDelegate;
import oracle.adfmf.bindings.dbf.AmxInvokeMethod;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.metadata.dcx.AdapterDataControlDefinition;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;
import oracle.adfmf.metadata.page.AccessorIteratorDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * DataControlAdapter for web service components.
 */
public class WebServiceDataControlAdapter extends GenericJavaBeanDataControlAdapter
{
    /**
     * Default constructor.
     */
    public WebServiceDataControlAdapter()
    {
        super();
        if(Utility.FrameworkLogger.isLoggable(Level.FINEST))
            log(Level.FINEST,
                "WebServiceDataControlAdapter",
                "Creating WebServiceDataControlAdapter");
    }

    /**
     * Returns the name under which the custom operation is looked up.
     * @param binding {@link OperationBinding} operation binding for the operation.
     * @param operationDef the invoke method of the binding.
     * @return the operation name of the invoke method.
     */
    protected String getOperationName(OperationBinding binding, AmxInvokeMethod operationDef)
    {
        return operationDef.getOperationName();
    }

    /**
     * Invoke CUSTOM operations on, essentially, POJO web service data controls.
     *
     * @param parms A map of the parameters to pass into the web service.
     * @param binding The binding on the control.
     * @return true if a custom operation was found and executed, false otherwise.
     */
    @Override
    public boolean invokeOperation(Map parms, OperationBinding binding)
    {
        // Returning false tells the caller no custom operation ran, both here and when no delegate
        // is registered.
        AmxInvokeMethod operationDef = (AmxInvokeMethod)binding.getOperationInfo();
        if (operationDef==null)
            return false;
        // The lookup key is this adapter plus its data control name and the operation name from
        // getOperationName, which subclasses may override to change which delegate is found.
        OperationDelegate delegate = ((EmbeddedFeatureContext)AdfmfJavaUtilities.getFeatureContext()).getOperationDelegateManager().getCustomOperation(this, getName(), getOperationName(binding, operationDef));
        if (null == delegate) {
           if(Utility.FrameworkLogger.isLoggable(Level.WARNING))
           {
               Trace.logWarning(Utility.FrameworkLogger,
                                WebServiceDataControlAdapter.class,
                                "invokeOperation",
                                "oracle.adfmf.resource.CDCErrorBundle",
                                "ADF-MF-11004",
                                new Object[]{getName(), operationDef.getOperationName()});
           }
            return false;
        }
        // The result is stored on the invoke method so the binding can read it after the call.
        Object result = delegate.execute(operationDef.getInvokeInstance(), binding.getParamsMap());
        operationDef.setResult(result);
        return true;
    }

    /**
     * Sets the data provider for this bean data control adapter.
     *
     * @param provider
     */
    @Override
    public void setDataProvider(Object provider)
    {
        // Only the first provider is accepted; later calls are ignored once a provider is set.
        if (this.provider == null)
        {
            // the provider can be a web service definition or of type
            // WebServiceObject, which is the actual thing to which we wire in our data control adapter.
            if(Utility.FrameworkLogger.isLoggable(Level.FINE))
                log(Level.FINE,
                    "setDataProvider",
                    "Setting the data provider for the Web Service Data Control");
            if(null != provider)
            {
                if(provider instanceof WSDefinition || // this is a SOAP web service
                   provider instanceof URLDCDefinition) // REST web service
                {
                    // Definition providers are not used directly; a fresh empty WebServiceObject
                    // becomes the provider and the bean class comes from the metadata definition
                    // instead.
                    this.provider = createWebServiceObject();
                    loadDataControl(new XmlBasedDataControlDefinition(metadataDef).getBeanClass());
                }
                else if(provider instanceof WebServiceObject)
                {
                    this.provider = provider;
                    // An existing WebServiceObject is used as is, and its runtime class name is
                    // what gets loaded.
                    loadDataControl(provider.getClass().getName());
                }
                else
                {
                    // log severe error
                    if(Utility.FrameworkLogger.isLoggable(Level.SEVERE))
                        Trace.logSevere(Utility.FrameworkLogger,
                                        WebServiceDataControlAdapter.class,
                                        "setDataProvider",
                                        "oracle.adfmf.resource.CDCErrorBundle",
                                        "ADF-MF-11013");
                }
          }
            else
            {
                // log severe error
                if(Utility.FrameworkLogger.isLoggable(Level.SEVERE))
                    Trace.logSevere(Utility.FrameworkLogger,
                                    WebServiceDataControlAdapter.class,
                                    "setDataProvider",
                                    "oracle.adfmf.resource.CDCErrorBundle",
                                    "ADF-MF-11012");
            }
        }
    }

    /**
     * Create a virtual java bean data provider. The provider is a sub-class of
     * the GenericJavaBeanObject.
     * @param adapterDataControlDefinition
     * @return The data provider created.
     */
    @Override
    public Object createDataProvider(XmlAnyDefinition adapterDataControlDefinition)
    {
        // With no definition passed, one is built from this adapter's own metadata.
        if (adapterDataControlDefinition == null)
            adapterDataControlDefinition = new AdapterDataControlDefinition(getMetadataDefinition());
        
        AccessorIteratorDefinition iteratorDef =
            new AccessorIteratorDefinition(adapterDataControlDefinition);

        String beanClass =  iteratorDef.getBeanClass();
        
        // The bean definition is looked up by the iterator's bean class name; that result goes
        // straight into createWebServiceObject, which dereferences it.
        JavaBeanDefinition myBeanDef = mdfm.getJavaBeanDefinitionByName(beanClass);
        return createWebServiceObject(myBeanDef, iteratorDef);
    }

    /**
     * Create a virtual java bean data provider. The provider is a sub-class of
     * the GenericJavaBeanObject.
     * @param javaBeanDef, @param iteratorDef
     * @return The data provider created.
     */
    protected WebServiceObject createWebServiceObject(
        JavaBeanDefinition javaBeanDef,
        AccessorIteratorDefinition iteratorDef)
    {
        return new WebServiceObject(javaBeanDef.getPackage(),
                                    javaBeanDef.getId(),
                                    javaBeanDef);
    }

    /**
     * Builds a provider with no identifier or bean metadata, used when wrapping a service
     * definition.
     */
    protected WebServiceObject createWebServiceObject()
    {
        return new WebServiceObject();
    }

    /**
     * Handle the range change event
     * @param event
     */
    public void rangeChange(RangeChangeEvent event)
    {
        // The flag for more data is the inverse of the event's data-exhausted state; no extra
        // provider arguments are added.
        addProviders(event.getProviderKey(), event.getKeyAttribute(), new Object[]{}, !event.isDataExhausted(), false);
    }
}
