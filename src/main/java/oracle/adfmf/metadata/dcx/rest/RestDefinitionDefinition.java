package oracle.adfmf.metadata.dcx.rest;

import oracle.adfmf.metadata.dcx.DefinitionDefinition;
import oracle.adfmf.metadata.dcx.HttpHeadersDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

import org.ksoap2.serialization.PropertyInfo;

/**
 * This class handles the rest definition elements.  In general it follows the
 * definition of the base class. One difference is the inclusion of a Parameters
 * child element.
 */
public class RestDefinitionDefinition extends DefinitionDefinition
{

  /**
   * 
   * @param parent
   */
  public RestDefinitionDefinition(XmlAnyDefinition parent)
  {
    super(parent);
    // Must run after super() so that the attribute table exists before an id entry is added to it.
    fixId();
  }
  
  // if the element has no id attribute, add one
  //===========================================================================
  //                         P R I V A T E   M E T H O D S 
  //===========================================================================
  private void fixId()
  {
    // Adds an id attribute entry only when none exists, so getId can be asked on every REST
    // definition; an existing id is kept.
    if (getAttributeDetailInformation("id") == null)
    {
      PropertyInfo propertyInfo = new PropertyInfo();
      propertyInfo.name = "id";
      propertyInfo.namespace = "";
      propertyInfo.type = "string";
      // The new entry is given an empty namespace and the "string" type.
      this.addAttribute(propertyInfo, "loadData");
    }
  }
  
  //===========================================================================
  //                         P U B L I C   M E T H O D S 
  //===========================================================================
  
  //---------------------------------------------------------------------------
  public String getId()
  {
    return (String)getAttributeValue("id");
  }
  
  //---------------------------------------------------------------------------
  /**
   * 
   * @return
   */
  public String getName()
  {
    // The name comes from the ConnectionName attribute, not from a Name attribute.
    return (String)getAttributeValue("ConnectionName");
  }

  //---------------------------------------------------------------------------
  /**
   * 
   * @return
   */
  public String getSource()
  {
    return (String)getAttributeValue("Source");
  }

  //---------------------------------------------------------------------------
  /**
   * 
   * @return
   */
  public String getSchemaLocation()
  {
    return (String)getAttributeValue("SchemaLocation");
  }

  //---------------------------------------------------------------------------
  /**
   * 
   * @return
   */  
  public String getInputSchemaLocation()
  {
    return (String)getAttributeValue("InputSchemaLocation");
  }


  //---------------------------------------------------------------------------
  /**
   *
   * @return
   */
  public String getRootElement()
  {
    return (String)getAttributeValue("RootElement");
  }
  
  //---------------------------------------------------------------------------
  /**
   * 
   * @return 
   */
  public String getHttpMethod()
  {
    return (String)getAttributeValue("HttpMethod");
  }
  
  /**
   * 
   * @return 
   */
  public HttpHeadersDefinition getHttpHeadersDef()
  {
    XmlAnyDefinition headersDef = getChildDefinition("httpHeaders");
    // Returns null rather than an empty wrapper when no httpHeaders child exists.
    if (headersDef == null)
    {
      return null;
    }
    return new HttpHeadersDefinition(headersDef);
  }

  //---------------------------------------------------------------------------
  /**
   *
   * @return
   */
  public RestParametersDefinition getParametersDef()
  {
    XmlAnyDefinition parametersDef = getChildDefinition("Parameters");
    return parametersDef == null ? null : new RestParametersDefinition(parametersDef);
  }
  
  
}
