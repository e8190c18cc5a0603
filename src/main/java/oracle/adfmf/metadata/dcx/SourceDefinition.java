package oracle.adfmf.metadata.dcx;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the Source element of an adapter data control, which holds the
 * definitions of the web service behind it (SOAP or REST).
 */
public class SourceDefinition extends XmlAnyDefinition
{

  /**
   *
   * @param parent
   */
  public SourceDefinition(XmlAnyDefinition parent)
  {
    // No accessors of its own; the definitions are read through the base class.
    super(parent);
  }
}
