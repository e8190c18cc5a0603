package oracle.adfmf.metadata.dcx;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the data control configurations definition xml elements.
 */
public class DataControlConfigsDefinition extends XmlAnyDefinition
{

  /**
   *
   * @param parent
   */
  public DataControlConfigsDefinition(XmlAnyDefinition parent)
  {
    super(parent);
  }

  /**
   *
   * @return
   */
  public String getXmlns()
  {
    return (String)getAttributeValue("xmlns");
  }

  /**
   *
   * @return
   */
  public String getVersion()
  {
    return (String)getAttributeValue("version");
  }

  /**
   *
   * @return
   */
  public String getPackage()
  {
    return (String)getAttributeValue("Package");
  }

  /**
   *
   * @param id
   * @return
   */
  public AdapterDataControlDefinition getAdapterDataControl(String id)
  {
    // Yields null both when no element matches and when the match is a RestDataControl, since REST
    // is searched first.
    XmlBasedDataControlDefinition ret = getXmlBasedDataControl(id);
    return (ret instanceof AdapterDataControlDefinition) ? (AdapterDataControlDefinition)ret : null;
  }

  /**
   *
   * @param beanClass
   * @return
   */
  public AdapterDataControlDefinition getAdapterDataControlByBeanClass(String beanClass)
  {
    XmlBasedDataControlDefinition ret = getXmlBasedDataControlByBeanClass(beanClass);
    return (ret instanceof AdapterDataControlDefinition) ? (AdapterDataControlDefinition)ret : null;
  }

  /**
   *
   * @param id
   * @return
   */
  public XmlBasedDataControlDefinition getXmlBasedDataControl(String id)
  {
    // Matches on the lowercase "id" attribute, while the bean class lookup uses "BeanClass".
    return getXmlBasedDataControlBy("id", id);
  }

  /**
   *
   * @param beanClass
   * @return
   */
  public XmlBasedDataControlDefinition getXmlBasedDataControlByBeanClass(String beanClass)
  {
    return getXmlBasedDataControlBy("BeanClass", beanClass);
  }

  /**
   *
   * @return
   */
  public List getAdapterDataControls()
  {
    // Returns the raw child elements, not AdapterDataControlDefinition wrappers.
    return getChildDefinitions("AdapterDataControl");
  }

  /**
   *
   * @return
   */
  public List getRestDataControls()
  {
    return getChildDefinitions("RestDataControl");
  }


  /**
   * Looks for a RestDataControl first and an AdapterDataControl only after that. If both carry the
   * same attribute value, the REST one wins and the adapter element is never reached.
   */
  private XmlBasedDataControlDefinition getXmlBasedDataControlBy(String attrName, String value)
  {
    XmlBasedDataControlDefinition ret;

    // try REST first, value returned may be null
    XmlAnyDefinition definitionDef = getChildDefinition("RestDataControl", attrName, value);

    if (definitionDef != null)
    {
      ret = new RestDataControlDefinition(definitionDef);
    }
    else
    {
      // try AdapterDC as it may not exist in the configuration metadata XML, value returned may be null
      definitionDef = getChildDefinition("AdapterDataControl", attrName, value);
      if (definitionDef == null)
      {
        // No element of either kind matched, so callers must handle null.
        ret = null;
      }
      else
      {
        ret = new AdapterDataControlDefinition(definitionDef);
      }
    }
    return ret;
  }

}
