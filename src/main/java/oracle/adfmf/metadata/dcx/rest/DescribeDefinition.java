package oracle.adfmf.metadata.dcx.rest;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the describe metadata of a REST web service.
 */
public class DescribeDefinition extends XmlAnyDefinition
{

  /**
   *
   * @param parent
   */
  public DescribeDefinition(XmlAnyDefinition parent)
  {
    // No accessors of its own; read through the base class.
    super(parent);
  }
}
