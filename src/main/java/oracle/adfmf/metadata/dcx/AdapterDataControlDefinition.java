/*
 * Reads one adapter data control element and picks how to read its Source child.
 * getSourceDefinition loads the class named by the ImplDef attribute and checks whether it can be
 * assigned to WSDefinition. If it can, the Source child is wrapped as SOAP metadata; otherwise it
 * is wrapped as REST metadata. The six capability flags override the base class's fixed false
 * values and parse the element's own attributes instead.
 */
package oracle.adfmf.metadata.dcx;

import oracle.adfinternal.model.adapter.webservice.WSDefinition;
import oracle.adfmf.metadata.dcx.rest.RestSourceDefinition;
import oracle.adfmf.metadata.dcx.soap.SoapSourceDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the adapter data control definition xml elements.
 */
public class AdapterDataControlDefinition extends XmlBasedDataControlDefinition
{

  /**
   *
   * @param parent
   */
  public AdapterDataControlDefinition(XmlAnyDefinition parent)
  {
    super(parent);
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
  public SourceDefinition getSourceDefinition()
  {
    SourceDefinition retVal;

    // determine if this is SOAP/REST for casting purposes
    boolean isSoap = false;
    try
    {
      // If the ImplDef class cannot be found, the exception is swallowed and isSoap stays false,
      // so the REST wrapper is chosen.
      Class clazz =  Utility.loadClass(getImplDef());
      isSoap = WSDefinition.class.isAssignableFrom(clazz);
    }
    catch (ClassNotFoundException e)
    {
      // assume not a WSService BC
    }

    // Both branches wrap this same Source child; only the wrapper type depends on isSoap.
    XmlAnyDefinition definitionDef = getChildDefinition("Source");
    if (isSoap)
    {
      retVal = new SoapSourceDefinition(definitionDef);
    }
    else
    {
      retVal = new RestSourceDefinition(definitionDef);
    }
    return retVal;
  }


  public boolean isSupportsTransactions()
  {
    // Each Supports* flag reads its attribute as a string and converts it with
    // Utility.stringToBool.
    return Utility.stringToBool((String)getAttributeValue("SupportsTransactions"));
  }


  public boolean isSupportsFindMode()
  {
    return Utility.stringToBool((String)getAttributeValue("SupportsFindMode"));
  }

  public boolean isSupportsRangeSize()
  {
    return Utility.stringToBool((String)getAttributeValue("SupportsRangeSize"));
  }

  public boolean isSupportsResetState()
  {
    return Utility.stringToBool((String)getAttributeValue("SupportsResetState"));
  }

  public boolean isSupportsSortCollection()
  {
    return Utility.stringToBool((String)getAttributeValue("SupportsSortCollection"));
  }

  public boolean isSupportsUpdates()
  {
    return Utility.stringToBool((String)getAttributeValue("SupportsUpdates"));
  }
}
