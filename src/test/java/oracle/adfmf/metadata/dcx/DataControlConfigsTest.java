/*
 * Parses one inline DataControlConfigs document with KXmlUtil into the static CFG, then checks its
 * lookups. These include adapter controls by id and bean class, SOAP definitions and services, and
 * REST definitions wrapped from generic XML elements. Unknown ids give null, a REST definition
 * without an id gets a default, and ImplDef decides between SOAP and REST sources. The SOAP
 * provider is loaded by class name and kept.
 */
package oracle.adfmf.metadata.dcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import oracle.adfinternal.model.adapter.webservice.WSDefinition;
import oracle.adfinternal.model.adapter.webservice.provider.soap.SOAPProvider;
import oracle.adfmf.metadata.dcx.rest.RestDefinitionDefinition;
import oracle.adfmf.metadata.dcx.rest.RestSourceDefinition;
import oracle.adfmf.metadata.dcx.soap.SoapDefinitionDefinition;
import oracle.adfmf.metadata.dcx.soap.SoapSourceDefinition;
import oracle.adfmf.util.KXmlUtil;
import oracle.adfmf.util.XmlAnyDefinition;

import org.junit.Test;

public class DataControlConfigsTest
{
  /**
   * A WSDefinition subclass named as an ImplDef, showing that a subclass also yields a SOAP
   * source.
   */
  public static class SubWs extends WSDefinition
  {
  }

  /**
   * Named in the Provider attribute, so it must load by class name and be returned as the
   * provider.
   */
  public static class MyProvider extends SOAPProvider
  {
  }

  /**
   * Binary-name prefix: the '$' separates nested classes, which is how they are named for loading
   * by name.
   */
  private static final String T = "oracle.adfmf.metadata.dcx.DataControlConfigsTest$";
  /**
   * Holds Soap (a WSDefinition with a good definition and one whose Provider is java.lang.String),
   * Rest with two definitions, Sub, Odd (ImplDef no.Such) and one restDataControl, Feed.
   */
  private static final DataControlConfigsDefinition CFG = (DataControlConfigsDefinition) KXmlUtil.getInstance()
    .loadFromXml(new ByteArrayInputStream(("<DataControlConfigs Package='mobile'>"
      + "<AdapterDataControl id='Soap' BeanClass='mobile.Soap' SupportsUpdates='true' SupportsFindMode='false'"
      + " ImplDef='oracle.adfinternal.model.adapter.webservice.WSDefinition'><Source>"
      + "<definition name='Def' Name='Weather' Provider='" + T + "MyProvider' wsdl='w.wsdl' dcStructureVersion='2'>"
      + "<Service name='WS' connection='WSConn'/></definition><definition name='Bad' Provider='java.lang.String'/>"
      + "</Source></AdapterDataControl><AdapterDataControl id='Rest' ImplDef='oracle.adfinternal.model.adapter.url."
      + "URLDCDefinition'><Source><definition ConnectionName='RestConn' Source='/items' HttpMethod='GET'><httpHeaders>"
      + "<header name='Accept'/></httpHeaders><Parameters/></definition><definition id='find'/></Source></AdapterDataControl>"
      + "<AdapterDataControl id='Sub' ImplDef='" + T + "SubWs'/><AdapterDataControl id='Odd' ImplDef='no.Such'/>"
      + "<dc:restDataControl id='Feed' SupportsUpdates='true'/></DataControlConfigs>").getBytes()),
      DataControlConfigsDefinition.class, "DataControlConfigs");
  private static final SoapSourceDefinition SOAP = (SoapSourceDefinition) CFG.getAdapterDataControl("Soap")
    .getSourceDefinition();

  private static RestDefinitionDefinition rest(int i)
  {
    // Wraps the i-th raw definition element: 0 has headers, parameters and no id; 1 has only id
    // 'find'.
    return new RestDefinitionDefinition((XmlAnyDefinition) CFG.getAdapterDataControl("Rest").getSourceDefinition()
      .getChildDefinitions("definition").get(i));
  }

  @Test
  public void configLookupsGiveTheDocumentsValues()
  {
    assertEquals("mobile", CFG.getPackage());
    assertEquals(1, CFG.getRestDataControls().size());
    assertEquals("Soap", CFG.getAdapterDataControlByBeanClass("mobile.Soap").getId());
    SoapDefinitionDefinition def = SOAP.getDefinitionDefinition("Def");
    assertEquals("Weather", def.getName());
    assertEquals("w.wsdl", def.getWsdl());
    // dcStructureVersion='2' counts as the new structure version.
    assertTrue(def.isNewDcStructureVersion());
    assertEquals("WSConn", def.getService("WS").getAttributeValue("connection"));
    assertEquals("WS", def.getServiceByConnection("WSConn").getAttributeValue("name"));
    assertEquals("RestConn", rest(0).getName());
    assertEquals("/items", rest(0).getSource());
    assertEquals("GET", rest(0).getHttpMethod());
    assertTrue(rest(0).getParametersDef() != null);
    assertEquals("Accept", rest(0).getHttpHeadersDef().getChildDefinition("header").getAttributeValue("name"));
    assertTrue(CFG.getXmlBasedDataControl("Feed") instanceof RestDataControlDefinition);
  }

  @Test
  public void unknownIdsAndOtherKindsGiveNull()
  {
    assertNull(CFG.getXmlBasedDataControl("nope"));
    // Feed is a restDataControl, not an AdapterDataControl, so the adapter lookup is null.
    assertNull(CFG.getAdapterDataControl("Feed"));
    assertNull(SOAP.getDefinitionDefinition("nope"));
    assertNull(SOAP.getDefinitionDefinition("Def").getService("nope"));
    assertNull(rest(1).getHttpHeadersDef());
    assertNull(rest(1).getParametersDef());
  }

  @Test
  public void restDefinitionWithoutIdAnswersToLoadData()
  {
    // Definition 0 has no id attribute, so getId falls back to "loadData".
    assertEquals("loadData", rest(0).getId());
    assertEquals("find", rest(1).getId());
    // the default id is not written into the parsed document
    assertNull(((XmlAnyDefinition) CFG.getAdapterDataControl("Rest").getSourceDefinition()
      .getChildDefinitions("definition").get(0)).getAttributeValue("id"));
  }

  @Test
  public void sourceIsSoapOnlyWhenImplDefIsAWSDefinition()
  {
    assertTrue(CFG.getAdapterDataControl("Sub").getSourceDefinition() instanceof SoapSourceDefinition);
    assertTrue(CFG.getAdapterDataControl("Rest").getSourceDefinition() instanceof RestSourceDefinition);
    // Odd's ImplDef names no loadable class and still gets a REST source.
    assertTrue(CFG.getAdapterDataControl("Odd").getSourceDefinition() instanceof RestSourceDefinition);
  }

  @Test
  public void soapProviderIsLoadedByNameOnce()
  {
    SoapDefinitionDefinition def = SOAP.getDefinitionDefinition("Def");
    assertTrue(def.getSoapProvider() instanceof MyProvider);
    // The same instance on every call.
    assertSame(def.getSoapProvider(), def.getSoapProvider());
    // Bad's provider class is java.lang.String, not a SOAPProvider, so the result is null.
    assertNull(SOAP.getDefinitionDefinition("Bad").getSoapProvider());
  }
}
