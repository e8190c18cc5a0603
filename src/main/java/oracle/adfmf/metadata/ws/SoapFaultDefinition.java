package oracle.adfmf.metadata.ws;

import java.io.InputStream;
import java.util.logging.Level;

import oracle.adfmf.util.KXmlUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * This is an abstract representation of a Web service SOAP fault.
 * Its role is to extract the fault data so it can be easily accessed elsewhere.
 *
 * The following is a sample SOAP fault:
 *
 * <pre>
 * <SOAP:Envelope
 *   xmlns="http://schemas.xmlsoap.org/soap/envelope/">
 *   <SOAP:Body>
 *     <SOAP:Fault>
 *       <faultcode>SOAP-ENV:Client.Authentication
 *      </faultcode> <faultstring>
 *       User authentication failed
 *      </faultstring>
 *       <faultactor>http://www.example.org/authentication/
 *       </faultactor>
 *       <detail>
 *         <e:myfaultdetails
 *           xmlns:e="http://www.example.org/faults">
 *           <e:message>
 *             User authentication failed
 *           </e:message>
 *           <e:errorcode>
 *             666
 *           </e:errorcode>
 *         </e:myfaultdetails>
 *       </detail>
 *     </SOAP:Fault>
 *   </SOAP:Body>
 * </SOAP:Envelope>
 * </pre>
 *
 * This object basically provides access to the xml faultstring code.
 */
public class SoapFaultDefinition extends XmlAnyDefinition
{
  public final static String SOAP_FAULT_VERSION_MISMATCH = "VersionMismatch";
  public final static String SOAP_FAULT_MUST_UNDERSTAND = "MustUnderstand";
  public final static String SOAP_FAULT_CLIENT = "Client";
  public final static String SOAP_FAULT_Server = "Server";

  /**
   * Both arrays are null, so no attribute or child list is handed to the base constructor.
   */
  private final static String[] attributes = null;
  private final static String[] children = null;

  public static SoapFaultDefinition getSoapFault(InputStream soapFault)
  {
    XmlAnyDefinition faultDef = null;
    XmlAnyDefinition bodyDef = null;
    XmlAnyDefinition envelopeDef = null;
    // The stream is parsed with "Envelope" as the root element, and a parse that yields nothing
    // returns null.
    envelopeDef = (XmlAnyDefinition)KXmlUtil.getInstance().loadFromXml(soapFault, XmlAnyDefinition.class, "Envelope");
    if (envelopeDef == null)
    {
      return null;
    }
    // Children are looked up by the lowercase names "body" and "fault", whatever case the envelope
    // uses.
    bodyDef = envelopeDef.getChildDefinition("body");
    if (bodyDef == null)
    {
      return null;
    }
    // A body without a fault child is no fault.
    faultDef = bodyDef.getChildDefinition("fault");
    if (faultDef == null)
    {
      return null;
    }

    return new SoapFaultDefinition(faultDef);
  }

  /**
   * Private constructor.  Use SoapFaultDefinition.getSoapFault(soapFault)
   * to get an instance.
   *
   * @param parent The XmlAnyDefinition that represents
   * a SOAP fault (envelope/body/fault).
   */
  private SoapFaultDefinition(XmlAnyDefinition parent)
  {
    super(parent, attributes, children);
  }

  /**
   * Return the faultcode element text, typically something like
   * SOAP-ENV:Server.
   *
   * @return The string associated with the faultcode element, null if not present.
   */
  public String getFaultCode()
  {
    // Returns the element text as given, prefix included, such as SOAP-ENV:Server. The
    // SOAP_FAULT_* constants hold only the part after the prefix, so a direct comparison would not
    // match.
    XmlAnyDefinition faultCodeDef = getChildDefinition("faultcode");
    return (faultCodeDef == null) ? null : faultCodeDef.getText();
  }

  /**
   * Return the faultstring element text,
   * typically something like "User authentication failed".
   *
   * @return The string associated with the faultstring element, null if not present.
   */
  public String getFaultString()
  {
    XmlAnyDefinition faultStringDef = getChildDefinition("faultstring");
    return (faultStringDef == null) ? null : faultStringDef.getText();
  }

  /**
   * Return the faultactor element text,
   * typically something like "http://www.example.org/authentication/".
   *
   * @return The string associated with the faultactor element, null if not present.
   */
  public String getFaultActor()
  {
    XmlAnyDefinition faultActorDef = getChildDefinition("faultactor");
    return (faultActorDef == null) ? null : faultActorDef.getText();
  }

  /**
   * Return the detail element under the "fault" element (of the body), which
   * holds content such as &lt;e:myfaultdetails&gt; ... &lt;/e:myfaultdetails&gt;.
   *
   * @return The definition for the detail element, null if not present.
   */
  public XmlAnyDefinition getDetail()
  {
    // The detail element is returned unparsed, so callers read their own fault-specific content
    // from it.
    return getChildDefinition("detail");
  }

  
  protected void log(Level level, String msg)
  {
    Trace.log(Utility.FrameworkLogger, level, this.getClass(), null, msg);
  }



}
