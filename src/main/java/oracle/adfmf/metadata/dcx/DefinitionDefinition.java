package oracle.adfmf.metadata.dcx;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This is the base class for the definition elements found inside a data control's Source
 * element; the SOAP and REST variants add their own accessors.
 */
public class DefinitionDefinition extends XmlAnyDefinition
{

  /**
   *
   * @param parent
   */
  public DefinitionDefinition(XmlAnyDefinition parent)
  {
    // No accessors of its own; the parent is passed to the base.
    super(parent);
  }
}
