/*
 * Tests the web service data control adapter and WebServiceObject against two adapter data
 * controls, one SOAP and one REST, that share the bean class com.example.Weather. setUp writes the
 * bean XML and DataControls.dcx into a temporary folder, puts that folder in front of the context
 * class loader so the bean definitions load from it, parses the dcx, and captures framework log
 * messages. tearDown removes the log handler, restores the loader and clears the shared Query bean
 * entry. Tests check how a provider is set, how operations are built from SOAP and REST
 * definitions, custom operations run through a feature, and range changes.
 */
package oracle.adfmf.dc.ws;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.adfinternal.model.adapter.url.URLDCDefinition;
import oracle.adfinternal.model.adapter.webservice.WSDefinition;
import oracle.adfinternal.model.adapter.webservice.provider.soap.SOAPProvider;
import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.bindings.dbf.AmxInvokeMethod;
import oracle.adfmf.dc.GenericJavaBeanDataControlManager;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.metadata.dcx.AdapterDataControlDefinition;
import oracle.adfmf.metadata.dcx.DataControlConfigsDefinition;
import oracle.adfmf.metadata.dcx.rest.RestSourceDefinition;
import oracle.adfmf.metadata.dcx.soap.SoapDefinitionDefinition;
import oracle.adfmf.metadata.dcx.soap.SoapSourceDefinition;
import oracle.adfmf.util.KXmlUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebServiceDataControlTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The context loader from before the test, put back in tearDown.
     */
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();
    private final List<String> logged = new ArrayList<String>();
    /**
     * Keeps only each record's message, so tests can assert on message codes.
     */
    private final Handler handler = new Handler()
    {
        public void publish(LogRecord r) { logged.add(r.getMessage()); }
        public void flush() { }
        public void close() { }
    };
    private AdapterDataControlDefinition soapDc, restDc;

    @Before
    public void setUp() throws Exception
    {
        // Weather has two methods: getForecast, whose input bean is Query, and getCity, with one
        // parameter zip.
        write("com/example/Weather.xml", "<JavaBean id='Weather' Package='com.example'><Method name='getForecast'"
              + " InputBeanClass='com.example.Query'/><Method name='getCity'><Parameter name='zip'/></Method></JavaBean>");
        write("com/example/Query.xml", "<JavaBean id='Query' Package='com.example'/>");
        // Both controls use Weather. Soap's source names a definition WS with the SOAP provider;
        // Rest's source has one definition, with id getForecast.
        File dcx = write("DataControls.dcx", "<DataControlConfigs><AdapterDataControl id='Soap' BeanClass='com.example."
              + "Weather' ImplDef='" + WSDefinition.class.getName() + "'><Source><definition name='WS' Provider='"
              + SOAPProvider.class.getName() + "'/></Source></AdapterDataControl><AdapterDataControl id='Rest' BeanClass="
              + "'com.example.Weather' ImplDef='" + URLDCDefinition.class.getName() + "'><Source><definition"
              + " id='getForecast'/></Source></AdapterDataControl></DataControlConfigs>");
        // The new loader has the original as its parent and finds the XML files written above
        // under the temporary root.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() }, loader));
        DataControlConfigsDefinition cfg = (DataControlConfigsDefinition)KXmlUtil.getInstance()
            .loadFromXml(new FileInputStream(dcx), DataControlConfigsDefinition.class, "DataControlConfigs");
        soapDc = cfg.getAdapterDataControl("Soap");
        restDc = cfg.getAdapterDataControl("Rest");
        Utility.FrameworkLogger.addHandler(handler);
    }

    @After
    public void tearDown()
    {
        Utility.FrameworkLogger.removeHandler(handler);
        Thread.currentThread().setContextClassLoader(loader);
        // Sets the shared Query bean entry back to null so the next test starts without it.
        GenericJavaBeanDataControlManager.addJavaBeanObject("com.example.Query", null);
    }

    private File write(String name, String text) throws Exception
    {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        // Files.writeString returns the path it wrote, which is turned back into a File for the
        // caller.
        return Files.writeString(f.toPath(), text).toFile();
    }

    // created by the name its provider gives, then handed its metadata
    private WebServiceDataControlAdapter adapter(XmlAnyDefinition metadata) throws Exception
    {
        WebServiceDataControlAdapter a = (WebServiceDataControlAdapter)Utility
            .loadClass(new WebServiceObject().getDataControlAdapterClassName()).newInstance();
        a.setMetadataDefinition(metadata);
        return a;
    }

    @Test
    public void providerIsSetOnceOrCreatedFromTheBeanDefinition() throws Exception
    {
        WebServiceDataControlAdapter a = adapter(soapDc), other = adapter(restDc);
        // A null and a non-provider are each refused with one log message, in that order, and
        // leave the provider unset.
        a.setDataProvider(null);
        a.setDataProvider("not a provider");
        assertNull(a.getDataProvider());
        assertEquals(List.of("ADF-MF-11012", "ADF-MF-11013"), logged);
        // A WSDefinition is not kept as the provider; the adapter builds a WebServiceObject from
        // its bean definition, here Weather's.
        a.setDataProvider(new WSDefinition());
        Object provider = a.getDataProvider();
        assertTrue(provider instanceof WebServiceObject);
        assertEquals("com.example.Weather", a.getJavaBeanDefinition().getBeanClass());
        // Once a provider is set, a later one does not replace it.
        a.setDataProvider(new WebServiceObject());
        assertSame(provider, a.getDataProvider());
        // An adapter with no provider takes a WebServiceObject as it is.
        other.setDataProvider(provider);
        assertSame(provider, other.getDataProvider());
        // Even with a null argument, createDataProvider gives a provider for the adapter's Weather
        // bean.
        assertEquals("Weather", ((WebServiceObject)a.createDataProvider(null)).getJavaBeanDefinition().getId());
    }

    @Test
    public void registeredBeansGetOperationsFromSoapAndRestDefinitions()
    {
        WebServiceObject soap = new WebServiceObject(), rest = new WebServiceObject();
        // The WS definition from the Soap control's source is the one registerBean attaches to
        // each operation.
        SoapDefinitionDefinition def = ((SoapSourceDefinition)soapDc.getSourceDefinition()).getDefinitionDefinition("WS");
        soap.registerBean(soapDc, def);
        assertTrue(soap.isSOAP());
        assertNotNull(soap.getSoapProvider());
        // getForecast becomes an operation holding the WS definition, with the shared Query bean
        // as its input.
        WebServiceTransportLayer op = (WebServiceTransportLayer)soap.getOperation("getForecast");
        assertSame(def, op.getDefinition());
        assertSame(GenericJavaBeanDataControlManager.getJavaBeanObject("com.example.Query"), op.getInput());
        // getCity's parameters are its XML Parameter elements, here zip.
        assertEquals("zip", ((XmlAnyDefinition)soap.getOperation("getCity").getParameters().get(0)).getAttributeValue("name"));

        // For REST only methods that match a source definition id become operations, so getCity
        // has none.
        rest.registerBean(restDc, (RestSourceDefinition)restDc.getSourceDefinition());
        assertFalse(rest.isSOAP());
        op = (WebServiceTransportLayer)rest.getOperation("getForecast");
        assertEquals("getForecast", op.getDefinition().getAttributeValue("id"));
        assertNull(rest.getOperation("getCity"));
    }

    @Test
    public void customOperationRunsThroughTheFeaturesDelegate() throws Exception
    {
        WebServiceDataControlAdapter a = adapter(soapDc);
        AmxInvokeMethod forecast = new AmxInvokeMethod("getForecast", "on"), city = new AmxInvokeMethod("getCity", "on");
        FutureTask<boolean[]> task = new FutureTask<boolean[]>(() -> {  // a thread of its own, attached to a feature
            // A feature manager of its own with one feature f, attached to this thread. Its custom
            // operation for the Soap control's getForecast returns the instance and the day
            // parameter joined by a space.
            EmbeddedFeatureContextManager m = new EmbeddedFeatureContextManager(new String[] { "f" });
            m.registerFeatureContext(0);
            EmbeddedFeatureContext fc = (EmbeddedFeatureContext)m.getFeatureContext("f");
            fc.threadAttach();
            fc.getOperationDelegateManager().addCustomOperation(WebServiceDataControlAdapter.class, "Soap",
                "getForecast", (instance, params) -> instance + " " + params.get("day"));
            // getForecast has a custom operation and returns true; getCity has none and gives
            // false after logging ADF-MF-11004; a null operation info gives false.
            return new boolean[] { a.invokeOperation(null, binding(forecast)), a.invokeOperation(null, binding(city)),
                                   a.invokeOperation(null, binding(null)) };
        });
        new Thread(task).start();
        // task.get waits for the thread and rethrows its failure, so the checks below run after it
        // ends.
        assertArrayEquals(new boolean[] { true, false, false }, task.get());
        // The result is stored on the method object: its instance "on" joined with the binding's
        // day "monday".
        assertEquals("on monday", forecast.getResult());
        assertNull(city.getResult());
        assertTrue(logged.contains("ADF-MF-11004 [Soap, getCity]"));
    }

    /**
     * A minimal binding: the operation info is the method to run, or null, and the params are a
     * fixed map with day set to monday.
     */
    private static OperationBinding binding(Object info)
    {
        return new OperationBinding()
        {
            public Object getOperationInfo() { return info; }
            public Map getParamsMap() { return Map.of("day", "monday"); }
        };
    }

    @Test
    public void rangeChangeAsksForMoreRowsOfTheProviderKey() throws Exception
    {
        WebServiceDataControlAdapter a = adapter(soapDc);
        // After the range change, the provider entry for "rows" is marked as having more data,
        // records "id" as its key attribute and holds no providers yet.
        a.rangeChange(new RangeChangeEvent("rows", "id", false));
        assertTrue(a.getProviders("rows").moreDataAvailable);
        assertEquals("id", a.getProviders("rows").keyAttribute);
        assertTrue(a.getProviders("rows").providers.isEmpty());
    }
}
