package oracle.adfmf.metadata.dcx.soap;

import java.util.List;
import java.util.logging.Level;

import oracle.adfinternal.model.adapter.webservice.provider.soap.SOAPProvider;
import oracle.adfmf.metadata.dcx.DefinitionDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * This class provides access to the metadata defining a SOAP web service. Each
 * web service provider has a definitions use to access the properties of the
 * services. This class provides access to interesting elements in the metadata.
 * The method isNewDcStructureVersion distinguishes between the two metadata
 * file formats.
 */
public class SoapDefinitionDefinition extends DefinitionDefinition
{
  /**
   * Holds the provider once it has been created; it stays null while loading fails, so the next
   * call tries again.
   */
  protected SOAPProvider provider = null;

  /**
   * The constructor
   * @param parent the xml data bindings parent
   */
  public SoapDefinitionDefinition(XmlAnyDefinition parent)
  {
    super(parent);
  }

  /**
   * There are two name properties; this one reads the "Name" attribute.
   * @return The name property
   */
  public String getName()
  {
    return (String)getAttributeValue("Name");
  }

  /**
   * 
   * @return 
   */
  public String getProvider()
  {
    return (String)getAttributeValue("Provider");
  }

  /**
   * 
   * @return SOAPProvider
   */
  public SOAPProvider getSoapProvider()
  {
    // The provider instance is created on first use and reused on later calls.
    if (provider == null)
    {
      try
      {
        // The class is loaded by the name in the Provider attribute and created through its no-arg
        // constructor.
        provider = (SOAPProvider)Utility.loadClass(getProvider()).newInstance();
      }
      catch (Throwable t)
      {
        if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
        {
          Trace.logWarning(Utility.FrameworkLogger, SoapDefinitionDefinition.class, "getSoapProvider",
                 "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40050", new Object[]  {getProvider()});
        }
      } 
    }
    return provider;
  }
  
  //---------------------------------------------------------------------------
  /**
   *
   * @return
   */
  public String getWsdl()
  {
    return (String)getAttributeValue("wsdl");
  }

  //---------------------------------------------------------------------------
  /**
   * 
   * @return 
   */
  public String getVersion()
  {
    return (String)getAttributeValue("version");
  }

  //---------------------------------------------------------------------------
  /**
   * 
   * @return 
   */
  public List getServices()
  {
    return getChildDefinitions("Service");
  }

  //---------------------------------------------------------------------------
  /**
   * 
   * @param serviceName
   * @return 
   */
  public SoapServiceDefinition getService(String serviceName)
  {
    // Services are matched on their lowercase "name" attribute.
    XmlAnyDefinition serviceDef = getChildDefinition("Service", "name", serviceName);
    return serviceDef == null? null : new SoapServiceDefinition(serviceDef);
  }

  //---------------------------------------------------------------------------
  /**
   * 
   * @param connection 
   * @return 
   */
  public SoapServiceDefinition getServiceByConnection(String connection)
  {
    // Looks a service up by its connection attribute instead of its name.
    XmlAnyDefinition serviceDef = getChildDefinition("Service", "connection", connection);
    return serviceDef == null? null : new SoapServiceDefinition(serviceDef);
  }

  /**
   * This method exists to handle two types of metadata that are deployed for web services.
   * 
   * @return If the dcStructureVersion is defined as 2 for a service that returns
   * true otherwise it returns false.
   */
  public boolean isNewDcStructureVersion()
  {
    boolean retVal = false;
    Object wsVersion = getAttributeValue("dcStructureVersion");
    // A missing or non-string dcStructureVersion counts as the old format.
    if (wsVersion instanceof String)
    {
      try
      {
        int version = Integer.parseInt((String)wsVersion);
        // Only the exact value 2 selects the new format, so "3" or "1" both give false.
        retVal = (version == 2);
      }
      catch (NumberFormatException e)
      {
        // default is false
      }
    }
    return retVal;
  }


}
