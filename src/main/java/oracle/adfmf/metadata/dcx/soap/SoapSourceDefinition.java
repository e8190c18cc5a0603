package oracle.adfmf.metadata.dcx.soap;

import java.util.List;

import oracle.adfmf.metadata.dcx.SourceDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the SOAP source definition xml elements. An instance of
 * this provides access to the definition metadata for the services being
 * described. It provides access to the definition elements defining the services.
 */
public class SoapSourceDefinition extends SourceDefinition
{

  /**
   * Just call the base class constructor
   *
   * @param parent the xml data bindings parent
   */
  public SoapSourceDefinition(XmlAnyDefinition parent)
  {
    super(parent);
  }


  /**
   *
   * @return the list of definition definitions children
   */
  public List getDefinitionDefinitions()
  {
    
    // Returns the raw "definition" child elements, not SoapDefinitionDefinition wrappers.
    return getChildDefinitions("definition");
  }

  /**
   *
   * @return
   */
  public SoapDefinitionDefinition getDefinitionDefinition(String name)
  {
     // Gives null when no definition child has a matching name attribute.
     XmlAnyDefinition definitionDef = getChildDefinition("definition", "name", name);
     return definitionDef == null ? null : new SoapDefinitionDefinition(definitionDef);
  }

}
