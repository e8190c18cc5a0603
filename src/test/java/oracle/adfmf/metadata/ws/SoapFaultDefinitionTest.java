/*
 * Checks that SoapFaultDefinition.getSoapFault reads the code, string, actor and detail tree of a
 * SOAP fault from a stream, trimming the whitespace around each text. It also checks that input
 * which is empty, malformed, not an envelope, or an envelope whose body holds no fault gives null
 * instead of an exception.
 */
package oracle.adfmf.metadata.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SoapFaultDefinitionTest
{
  private static SoapFaultDefinition parse(String xml)
  {
    // getBytes uses the platform charset; every sample here is ASCII, so the bytes are the same
    // under any default.
    return SoapFaultDefinition.getSoapFault(new ByteArrayInputStream(xml.getBytes()));
  }

  @Test
  public void faultOfTheSampleIsRead()
  {
    // the sample in SoapFaultDefinition's comment
    SoapFaultDefinition fault = parse("<SOAP:Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>"
      + "<SOAP:Fault><faultcode>SOAP-ENV:Client.Authentication\n     </faultcode> <faultstring>\n"
      + "      User authentication failed\n     </faultstring><faultactor>http://www.example.org/authentication/\n"
      + "      </faultactor><detail><e:myfaultdetails xmlns:e=\"http://www.example.org/faults\">"
      + "<e:message>\n User authentication failed\n </e:message><e:errorcode>\n 666\n </e:errorcode>"
      + "</e:myfaultdetails></detail></SOAP:Fault></SOAP:Body></SOAP:Envelope>");
    assertEquals("SOAP-ENV:Client.Authentication", fault.getFaultCode());
    assertEquals("User authentication failed", fault.getFaultString());
    assertEquals("http://www.example.org/authentication/", fault.getFaultActor());
    // The detail is walked by local names without the e: prefix, and the errorcode text between
    // newlines comes back as 666.
    assertEquals("666", fault.getDetail().getChildDefinition("myfaultdetails").getChildDefinition("errorcode").getText());
  }

  @Test
  public void notAnEnvelopeOrMalformedGivesNull()
  {
    // Fault is never closed, so the XML is malformed, yet the result is null rather than a thrown
    // error.
    assertNull(parse("<Envelope><Body><Fault></Body></Envelope>"));
    assertNull(parse("<Fault><faultcode>Server</faultcode></Fault>"));
    assertNull(parse("<Envelope><Header/></Envelope>"));
    // a body without a fault, as in an ordinary answer
    assertNull(parse("<Envelope><Body><getCityResponse/></Body></Envelope>"));
    assertNull(parse(""));
  }

  @Test
  public void partsAreFoundWhateverPrefixAndCase()
  {
    // ENVELOPE, body, FAULT and FaultCode are all found, so parts are matched ignoring prefix and
    // case; the s: inside the code's text is kept as written.
    SoapFaultDefinition fault = parse("<s:ENVELOPE xmlns:s='x'><s:body><s:FAULT><FaultCode>s:Server</FaultCode>"
      + "</s:FAULT></s:body></s:ENVELOPE>");
    assertEquals("s:Server", fault.getFaultCode());
    // An absent faultstring element reads as null, not as an empty string.
    assertNull(fault.getFaultString());
  }

}
