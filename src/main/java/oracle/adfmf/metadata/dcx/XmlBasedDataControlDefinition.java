/*
 * Wraps a data control element and reads its shared attributes by casting each getAttributeValue
 * result to String. DataControlConfigsDefinition returns instances of its REST or adapter
 * subclasses. The six capability flags here always return false unless a subclass overrides them.
 */
package oracle.adfmf.metadata.dcx;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This is a virtual class for the abstract representation of both Rest and
 * Adapter data controls. 
 */
public class XmlBasedDataControlDefinition extends XmlAnyDefinition
{

  /**
   *
   * @param parent
   */
  public XmlBasedDataControlDefinition(XmlAnyDefinition parent)
  {
    super(parent);
  }

  /**
   * 
   * @return 
   */
  public String getBeanClass()
  {
    return (String)getAttributeValue("BeanClass");
  }

  /**
   * 
   * @return 
   */
  public String getFactoryClass()
  {
    return (String)getAttributeValue("FactoryClass");
  }

  /**
   * 
   * @return 
   */
  public String getId()
  {
    return (String)getAttributeValue("id");
  }

  /**
   * 
   * @return 
   */
  public String getImplDef()
  {
    // AdapterDataControlDefinition loads the class named here to decide between SOAP and REST
    // source metadata.
    return (String)getAttributeValue("ImplDef");
  }

  /**
   *
   * @return
   */
  public String getDefinition()
  {
    return (String)getAttributeValue("Definition");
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
   * @return 
   */
  public boolean isSupportsTransactions()
  {
    // Fixed default: AdapterDataControlDefinition overrides all six flags to read attributes
    // instead.
    return false;
  }

  /**
   * 
   * @return 
   */
  public boolean isSupportsFindMode()
  {
    return false;
  }

  /**
   * 
   * @return 
   */
  public boolean isSupportsRangeSize()
  {
    return false;
  }

  /**
   * 
   * @return 
   */
  public boolean isSupportsResetState()
  {
    return false;
  }

  /**
   * 
   * @return 
   */
  public boolean isSupportsSortCollection()
  {
    return false;
  }

  /**
   * 
   * @return 
   */
  public boolean isSupportsUpdates()
  {
    return false;
  }


}
