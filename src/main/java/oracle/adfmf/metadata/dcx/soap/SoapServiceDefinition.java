package oracle.adfmf.metadata.dcx.soap;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the Service element of a SOAP definition: one service of the WSDL, with
 * its name and the connection it is reached through.
 */
public class SoapServiceDefinition extends XmlAnyDefinition
{

  /**
   *
   * @param parent
   */
  public SoapServiceDefinition(XmlAnyDefinition parent)
  {
    // No accessors of its own; the element is read through the base class.
    super(parent);
  }
}
