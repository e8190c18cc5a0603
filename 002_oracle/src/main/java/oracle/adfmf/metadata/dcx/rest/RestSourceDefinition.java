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
}
