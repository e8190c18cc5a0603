package oracle.adfmf.metadata.dcx;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the REST data control definition xml elements.
 */
public class RestDataControlDefinition extends XmlBasedDataControlDefinition
{

  /**
   *
   * @param parent
   */
  public RestDataControlDefinition(XmlAnyDefinition parent)
  {
    // No members of its own beyond the base data control definition.
    super(parent);
  }
}
