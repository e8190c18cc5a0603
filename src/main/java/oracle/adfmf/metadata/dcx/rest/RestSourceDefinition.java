package oracle.adfmf.metadata.dcx.rest;

import oracle.adfmf.metadata.dcx.SourceDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the REST source definition xml elements: the Source element of an adapter
 * data control whose implementation is not a SOAP web service.
 */
public class RestSourceDefinition extends SourceDefinition
{

  /**
   *
   * @param parent
   */
  public RestSourceDefinition(XmlAnyDefinition parent)
  {
    super(parent);
  }

  /**
   * @return the definition child with that id (one with no id answers to "loadData"), or null
   */
  public RestDefinitionDefinition getDefinitionDefinition(String id)
  {
    for (Object child : getChildDefinitions("definition"))
    {
      // Each child is wrapped anew, so every call returns a new object.
      RestDefinitionDefinition definitionDef = new RestDefinitionDefinition((XmlAnyDefinition)child);
      // The first match in document order wins; a null id equals nothing, so it finds no
      // definition.
      if (definitionDef.getId().equals(id))
      {
        return definitionDef;
      }
    }
    return null;
  }
}
