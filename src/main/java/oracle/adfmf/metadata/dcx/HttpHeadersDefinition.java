package oracle.adfmf.metadata.dcx;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class handles the httpHeaders element of a REST definition, which holds the HTTP
 * headers sent with its requests.
 */
public class HttpHeadersDefinition extends XmlAnyDefinition
{

  /**
   *
   * @param parent
   */
  public HttpHeadersDefinition(XmlAnyDefinition parent)
  {
    // No accessors of its own; the element is read through the base class.
    super(parent);
  }
}
