package oracle.adfmf.dc.ws;

import java.util.List;
import java.util.logging.Level;

import oracle.adf.model.adapter.DataControlAdaptee;
import oracle.adfinternal.model.adapter.webservice.provider.soap.SOAPProvider;
import oracle.adfmf.dc.GenericJavaBeanDataControlManager;
import oracle.adfmf.dc.JavaBeanOperation;
import oracle.adfmf.dc.VirtualJavaBeanObject;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.metadata.dcx.AdapterDataControlDefinition;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;
import oracle.adfmf.metadata.dcx.rest.DescribeDefinition;
import oracle.adfmf.metadata.dcx.rest.RestSourceDefinition;
import oracle.adfmf.metadata.dcx.soap.SoapDefinitionDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Class that represents a web service "instance" (we are re-using the virtual java bean provider).
 * The web service will essentially use this class as the provider for the generated metadata
 * for the Web Service Adapter data control. In the case of the Web Service Adapter, we are not dealing with an
 * instance of a virtual java bean data provider, as we are really dealing with the provider class that's backing
 * the webservice.  So, in the case of the generated Web Service adapter data control, the provider is this class.
 * In the case of "join", the generated metadata for the join data control actually has the proxy virtual java bean
 * class as the provider, where this web service backing class is actually the ID of the java bean
 * provider that backs the get methods of that proxy virtual java bean provider for the join.
 */
public class WebServiceObject extends VirtualJavaBeanObject implements DataControlAdaptee
{

    protected DescribeDefinition m_descDef = null;
    protected SoapDefinitionDefinition m_defDef = null;
    protected RestSourceDefinition m_srcDef = null;
    protected boolean m_soapWS = false;
   
    /**
     * default constructor, needed when being used as web service backing class as has no identifier
     */
    public WebServiceObject()
    {
        super();
    }
    /**
      * Constructor for a "WebServiceObject"
      * @param packageName package of the instances
      * @param identifier identifier of the instances
      * @param metadata DataControlMetaData
      */
     public WebServiceObject(String packageName,
                            String identifier,
                            JavaBeanDefinition metadata) {
         super(packageName, identifier, metadata);
     }

    @Override
    public String getDataControlAdapterClassName()
    {
       if(Utility.FrameworkLogger.isLoggable(Level.FINEST))
           log(Level.FINEST,
               "getDataControlAdapterClassName",
               "DataControlAdapterClassName class wise:" + WebServiceDataControlAdapter.class.getName());
       return WebServiceDataControlAdapter.class.getName();
    }

  public SOAPProvider getSoapProvider()
    {
        // Only valid after the SOAP registerBean has set m_defDef; otherwise this dereferences
        // null.
        return m_defDef.getSoapProvider();
    }

    /**
     * overridden so can create a VirtualJavaBeanObject to pass with operation
     * @param name
     * @param javaBeanDefMetadata
     * @return
     */
    @Override
    protected JavaBeanOperation createOperation(String name, JavaBeanDefinition javaBeanDefMetadata)
    {
       WebServiceTransportLayer operation = null;
       if(Utility.FrameworkLogger.isLoggable(Level.FINE))
           log(Level.FINE,
               "createOperation",
               "Creating operation: " + this.getClass().getName() + "." + name + "(" +
               (javaBeanDefMetadata!=null ? javaBeanDefMetadata.getId() : "") + ")");
       operation = createOperation(name);
       // The operation's input is only set when metadata is present; the bean is also registered
       // with the manager under its bean class so the operation's return value can be bound later.
       if ((operation != null) && (javaBeanDefMetadata != null))
       {
           VirtualJavaBeanObject bo = new VirtualJavaBeanObject(javaBeanDefMetadata.getPackage(),javaBeanDefMetadata.getId(), javaBeanDefMetadata);
           // we add the bean to the manager's list of provider objects, so
           // we can look it up when we deal with the operations return
           // type (to bind the operation's return value to the DC)
           GenericJavaBeanDataControlManager.addJavaBeanObject(javaBeanDefMetadata.getBeanClass(),
                                                               bo);
           operation.setInput(bo);
       }
       return operation;
     }

    @Override
    protected JavaBeanOperation createOperation(String name, List parms)
    {
      WebServiceTransportLayer operation = null;
      if(Utility.FrameworkLogger.isLoggable(Level.FINE))
          log(Level.FINE,
              "createOperation",
              "Creating operation: " + this.getClass().getName() + "." + name +
              "( parameter list )");
      operation = createOperation(name);
      if (operation != null)
        addInputParameters(operation, parms);
      return operation;
    }

    /**
     * The three registerBean overloads each set one definition and the SOAP flag but do not clear
     * the others, so after several calls more than one may be set.
     */
    public void registerBean(XmlBasedDataControlDefinition bdDef, SoapDefinitionDefinition defDef)
    {
        m_soapWS = true;
        m_defDef = defDef;
        if (bdDef != null)
            registerJavaBean(mdfm.getJavaBeanDefinitionByName(bdDef.getBeanClass()));
    }

    public void registerBean(AdapterDataControlDefinition srcDef, RestSourceDefinition defDef)
    {
        m_soapWS = false;
        m_srcDef = defDef;
        if (srcDef != null)
            registerJavaBean(mdfm.getJavaBeanDefinitionByName(srcDef.getBeanClass()));
    }

    public void registerBean(XmlBasedDataControlDefinition bdDef, DescribeDefinition descDef)
    {
        m_soapWS = false;
        m_descDef = descDef;
        if (bdDef != null)
            registerJavaBean(mdfm.getJavaBeanDefinitionByName(bdDef.getBeanClass()));
    }

    private WebServiceTransportLayer createOperation(String name)
    {
        WebServiceTransportLayer operation = null;
        // The SOAP definition is checked before the REST source; the DescribeDefinition is never
        // used here, so an object registered only with it creates no operations and logs a severe
        // error.
        if (m_defDef != null)
            operation = WebServiceOperationFactory.getInstance().createNewWebServiceOp(m_defDef, name);
        else if (m_srcDef != null)
            operation = WebServiceOperationFactory.getInstance().createNewWebServiceOp(m_srcDef, name);
        else
        {
            // no definition on how to call the web service was found, so no operation can be created
            if(Utility.FrameworkLogger.isLoggable(Level.SEVERE))
                Trace.logSevere(Utility.FrameworkLogger,
                                WebServiceObject.class,
                                "createOperation",
                                "oracle.adfmf.resource.CDCErrorBundle",
                                "ADF-MF-11016");
        }
        return operation;
    }

    public boolean isSOAP()
    {
        return m_soapWS;
    }

    public SoapDefinitionDefinition getSoapDefinitionDefinition()
    {
        return m_defDef;
    }
}
