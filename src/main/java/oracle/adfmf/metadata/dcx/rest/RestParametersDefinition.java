package oracle.adfmf.metadata.dcx.rest;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the Parameters element of a REST definition.
 */
public class RestParametersDefinition extends XmlAnyDefinition
{

  /**
   *
   * @param parent
   */
  public RestParametersDefinition(XmlAnyDefinition parent)
  {
    // No accessors of its own; read through the base class.
    super(parent);
  }
}
