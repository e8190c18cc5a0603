/*
 * Boots the runtime through JavaFramework.main against a temporary application folder. It checks
 * what goes out on channel 0, the feature contexts, the order of life cycle listener calls, back
 * channel traffic, channels created by native, environment updates, command-line parsing and held
 * events. Much of the runtime lives in static fields. reset clears them by reflection before and
 * after every test, and setUp routes System.out into `out` so printed() can match the channel
 * text. Each test writes (or leaves empty) a fresh appDir before boot.
 */
package oracle.adfmf.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.oracle.vm.channel.EchoMessageHandler;
import com.oracle.vm.channel.ResponseReceiver;
import com.oracle.vm.channel.VMChannelManagerFactory;
import com.oracle.vm.channel.impl.VMChannelImpl;

import oracle.adf.model.datacontrols.device.PreferenceScope;
import oracle.adfmf.application.AdfmfFrameworkLifeCycleListener;
import oracle.adfmf.container.EmbeddedFeatureInformation;
import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.container.environment.Storage;
import oracle.adfmf.feature.LifeCycleStateModel;
import oracle.adfmf.framework.contract.adf.AdfMessageHandlerFactory;
import oracle.adfmf.framework.contract.adf.application.GenericInvokeRequest;
import oracle.adfmf.framework.event.EventSourceManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.message.adf.AdfRequest;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.framework.message.adf.AdfResponseHandler;
import oracle.adfmf.framework.message.adf.AdfSystemRequest;
import oracle.adfmf.framework.security.AuthenticationListener;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.cli.CommandLineArguments;
import oracle.adfmf.util.cli.Option;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The runtime as JavaFramework starts it, on the simulator channels.
 */
public class FrameworkRuntimeTest {
    /**
     * Static because the runtime creates the listener classes itself, so their calls can only be
     * seen through shared state; reset clears it.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** The application's life cycle listener (named in maf-application.xml), also its authentication listener. */
    public static class AppListener implements AuthenticationListener {
        public void preActivate() { calls.add("app.preActivate"); }
        public void activate() { calls.add("app.activate"); }
        public void deactivate() { calls.add("app.deactivate"); }
        public void cleanup() { calls.add("app.cleanup"); }
    }

    /** A life cycle listener found as a service on the application class path. */
    public static class ServiceListener implements AdfmfFrameworkLifeCycleListener {
        public void init() { calls.add("service.init"); }
        public void preActivate() { calls.add("service.preActivate"); }
        public void activate() { calls.add("service.activate"); }
        public void deactivate() { }
        public void cleanup() { }
    }

    /** Invoked by name through a generic invoke request. */
    public static int twice(int n) {
        // Target of the generic invoke in the echo test: 21 gives 42.
        return 2 * n;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds everything printed during a test; channel 0 traffic shows up as lines starting "CH: 0
     * {".
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ClassLoader contextLoader;
    private File appDir;

    @Before
    public void setUp() throws Exception {
        // Runs before output is captured, so each test starts from cleared statics whatever
        // earlier tests left behind.
        reset();
        stdout = System.out;
        contextLoader = Thread.currentThread().getContextClassLoader();
        // Autoflush with UTF-8, matching the decoding in printed().
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(stdout);
        // Restored so a loader set during the test doesn't carry into later tests.
        Thread.currentThread().setContextClassLoader(contextLoader);
        VMChannelImpl.setUseEchoMessageHandler(false);
        VMChannelImpl.setEchoMessageHandler(null);
        reset();
    }

    /**
     * Every named field must exist; getDeclaredField throws otherwise and setup fails. The
     * ThreadLocal removal only affects the current thread.
     */
    private static void reset() throws Exception {
        set(FeatureContextManagerFactory.class, "instance", null);
        set(EmbeddedFeatureContextManager.class, "_sApplicationClassLoader", null);
        set(EmbeddedFeatureContextManager.class, "_isFirstEnvironmentUpdate", true);
        set(EventSourceManager.class, "broadcastEnabled", false);
        ((Map<?, ?>)get(EventSourceManager.class, "listeners")).clear();
        ((List<?>)get(EventSourceManager.class, "held")).clear();
        ((Map<?, ?>)get(AuthenticationPlatformUtility.class, "platforms")).clear();
        AuthenticationPlatformUtility.setAuthenticationListener(null);
        set(AdfConfigProperties.class, "instance", null);
        Utility.setStorageLocations(null);
        PreferenceScope.getInstance().populatePreferencesMap(null);
        ((ThreadLocal<?>)get(FeatureContext.class, "attached")).remove();
        calls.clear();
    }

    /**
     * setAccessible opens private fields; a missing name throws NoSuchFieldException.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        // Null target because all fields touched here are static.
        field(c, name).set(null, value);
    }

    private static Object get(Class<?> c, String name) throws Exception {
        return field(c, name).get(null);
    }

    private void write(String path, String text) throws Exception {
        File file = new File(appDir, path);
        // mkdirs creates nested folders such as META-INF/services before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A fresh application folder with two features, bundles, beans, a service listener and config. */
    private void writeApp() throws Exception {
        // The customers name is an EL expression resolved from a feature bundle, and orders
        // carries credentialStoreKey 'login'. Of the two managed beans only 'cart' is
        // application-scoped.
        write("META-INF/maf-application.xml",
              "<application id='demo' name='Demo' listener-class='" + AppListener.class.getName() + "'>" +
              "<loadBundle basename='app.Bundle' var='appBundle'/>" +
              "<feature id='customers' name='#{featureBundle.TITLE}'><loadBundle basename='app.Bundle' var='featureBundle'/></feature>" +
              "<feature id='orders' name='Orders' credentialStoreKey='login'/>" +
              "<managed-bean name='cart' class='x.Cart' scope='application'/><managed-bean name='page' class='x.Page' scope='view'/>" +
              "</application>");
        // Basename app.Bundle maps to app/Bundle.xlf. TITLE has a target ("Kunden"); ONLY_SOURCE
        // has only a source, which is what lookups then return.
        write("app/Bundle.xlf", "<xliff version='1.2'><file><body><group>" +
              "<trans-unit id='TITLE'><source>Customers</source><target>Kunden</target></trans-unit>" +
              "<trans-unit id='ONLY_SOURCE'><source>Source</source></trans-unit></group></body></file></xliff>");
        // A service file naming ServiceListener, so it is found on the application class path.
        write("META-INF/services/" + AdfmfFrameworkLifeCycleListener.class.getName(), ServiceListener.class.getName());
        write("META-INF/adf-config.properties", "timeout=30");
    }

    private EmbeddedFeatureContextManager boot() throws Exception {
        // The extra "-unknown" option must not stop the boot.
        JavaFramework.main(new String[] { "-ad", appDir.getPath(), "-unknown" });
        return EmbeddedFeatureContextManager.getInstance();
    }

    private String printed() throws Exception {
        return out.toString("UTF-8");
    }

    @Test
    public void startOpensTheControlChannelSendsTheApplicationAndShowsTheDefaultFeature() throws Exception {
        appDir = tmp.newFolder();
        writeApp();
        EmbeddedFeatureContextManager m = boot();
        String printed = printed();
        assertTrue(printed, printed.contains("Initializing control channel"));
        // (?s) lets .* cross lines, while [^\n]* keeps the match within one printed line. Both
        // feature ids must therefore appear in the same setApplicationInformation message,
        // customers before orders.
        assertTrue(printed, printed.matches("(?s).*CH: 0 \\{[^\\n]*\"setApplicationInformation\"[^\\n]*\"id\":\"customers\"[^\\n]*\"id\":\"orders\".*"));
        assertTrue(printed, printed.matches("(?s).*CH: 0 \\{[^\\n]*\"gotoDefaultFeature\".*"));
        assertFalse(printed, printed.contains("panic"));
        // customers is the feature shown at start.
        assertEquals("customers", m.getCurrentFeatureContextId());
        // Two internal contexts are initialized besides the application's features.
        assertTrue(m.getFeatureContext("_Control_Channel_").isInitialized());
        assertTrue(m.getFeatureContext("_HIDDEN_BACKGROUND_FEATURE_").isInitialized());
    }

    @Test
    public void startWithoutApplicationMetadataPanicsAndStillEnds() throws Exception {
        appDir = tmp.newFolder();
        // No metadata is written here, yet the boot completes: a panic goes out on channel 0,
        // followed by gotoDefaultFeature.
        boot();
        String printed = printed();
        assertTrue(printed, printed.matches("(?s).*CH: 0 \\{[^\\n]*\"panic\".*"));
        assertTrue(printed, printed.contains("\"gotoDefaultFeature\""));
    }

    @Test
    public void lifeCycleCallsTheListenersMethodsByName() throws Exception {
        appDir = tmp.newFolder();
        writeApp();
        EmbeddedFeatureContextManager m = boot();
        // The service listener's init comes first; in each later phase the service listener is
        // called before the application's listener.
        assertEquals(Arrays.asList("service.init", "service.preActivate", "app.preActivate", "service.activate",
                                   "app.activate"), calls);
        // the framework's own listener left the thread in the application's context
        assertEquals("_HIDDEN_BACKGROUND_FEATURE_", EmbeddedFeatureContext.getInstance().getId());
        // Deactivate still reaches AppListener. Once it is removed by class name, cleanup no
        // longer does, and ServiceListener's cleanup records nothing, so app.deactivate stays
        // last.
        m.appStateModel.transition(LifeCycleStateModel.DEACTIVATE);
        m.removeLifecycleListener(AppListener.class.getName());
        m.appStateModel.transition(LifeCycleStateModel.CLEAN_UP);
        assertEquals("app.deactivate", calls.get(calls.size() - 1));
        // Both ANY_STATE and one past CLEAN_UP are refused with AdfException.
        for (int invalid : new int[] { LifeCycleStateModel.ANY_STATE, LifeCycleStateModel.CLEAN_UP + 1 }) {
            try {
                m.appStateModel.transition(invalid);
                fail();
            } catch (AdfException expected) {
            }
        }
    }

    /**
     * Captures the response and whether process() was called.
     */
    static class Recorder implements AdfResponseHandler {
        AdfResponse response;
        boolean processed;

        public void setResponse(AdfResponse response) { this.response = response; }
        public void process() { processed = true; }
    }

    @Test
    public void echoAnswersRequestsAndGenericInvokesAndHandsResponsesToTheReceiver() throws Exception {
        appDir = tmp.newFolder();
        writeApp();
        EmbeddedFeatureContextManager m = boot();
        // Installed only after boot, so the boot's own messages are printed normally and only
        // later sends go to the echo handler.
        EchoMessageHandler echo = new EchoMessageHandler();
        ResponseReceiver receiver = new ResponseReceiver();
        echo.setResponseReceiverRef(receiver);
        VMChannelImpl.setEchoMessageHandler(echo);
        VMChannelImpl.setUseEchoMessageHandler(true);
        AdfChannel back = m.getBackChannel();

        AdfRequest ping = new AdfSystemRequest("ping", null);
        Recorder pong = new Recorder();
        // By the time send returns, the asynchronous ping has already been answered and processed,
        // with a matching correlation id.
        back.send(2, ping, pong, false);
        assertTrue(pong.processed);
        assertEquals(ping.getHeader().getReferenceId(), pong.response.getHeader().getCorrelationId());

        Recorder result = new Recorder();
        // Runs FrameworkRuntimeTest.twice by name: 21 becomes 42.
        back.send(2, new GenericInvokeRequest(FrameworkRuntimeTest.class.getName(), "twice", new Object[] { 21 }), result, false);
        assertEquals(42, result.response.getResult());

        // a request from native is answered; the answer, echoed, reaches the response receiver
        AdfRequest fromNative = new AdfSystemRequest("onOpenURL", new Object[] { "app://x", 0 });
        // Handled as if native had sent it; the answer goes back through the echo to the receiver.
        back.handle(back.createNewVMMessage(fromNative));
        assertTrue(receiver.isResponseReady());
        assertEquals(fromNative.getHeader().getReferenceId(), receiver.getResponse().getHeader().getCorrelationId());
    }

    @Test
    public void aChannelCreatedByNativeRegistersItsFeatureWithBundlesAndApplicationEventsReachEveryFeature() throws Exception {
        appDir = tmp.newFolder();
        writeApp();
        EmbeddedFeatureContextManager m = boot();
        // The name starts as the raw EL text; registering the channel later resolves it to
        // "Kunden".
        EmbeddedFeatureInformation customers = new EmbeddedFeatureInformation("customers", "#{featureBundle.TITLE}", null);
        FeatureInformation orders = new EmbeddedFeatureInformation("orders", "Orders", "login");
        m.setApplicationInformation(new ApplicationInformationImpl("demo", "Demo", null, Arrays.asList(customers, orders)));
        // Setting the application information made a platform for orders' credentialStoreKey
        // "login".
        Object platform = AuthenticationPlatformUtility.lookupByCredentialStoreKey("login");
        assertNotNull(platform);

        // After channelCreated on channel 2 the customers context is initialized.
        m.channelCreated(VMChannelManagerFactory.getChannelManager(null).getChannel(2));
        // copying the application bundles left the thread in the context it was in
        assertEquals("_HIDDEN_BACKGROUND_FEATURE_", EmbeddedFeatureContext.getInstance().getId());
        FeatureContext fc = m.getFeatureContext("customers");
        assertTrue(fc.isInitialized());
        assertEquals("Kunden", customers.getName());
        // ONLY_SOURCE has no target, so the source text comes back; appBundle is the
        // application-level bundle, read here in the feature's context.
        assertEquals("Source", AdfmfJavaUtilitiesInternal.getElValueInContext(fc, "#{appBundle.ONLY_SOURCE}"));

        PropertyChangeEvent event = new PropertyChangeEvent(this, "total", null, 3);
        // The one event is queued for each context; dequeuing by each id gives exactly that event.
        m.addApplicationPropertyChangeEvent(event);
        for (String id : new String[] { "_Control_Channel_", "_HIDDEN_BACKGROUND_FEATURE_", "customers" }) {
            EmbeddedFeatureContext context = (EmbeddedFeatureContext)m.getFeatureContext(id);
            assertEquals(id, Arrays.asList(event), context.getDataChangeManager().dequeue(id));
        }

        // the current feature (customers, shown at start) is gone: the default one is shown instead
        m.setApplicationInformation(new ApplicationInformationImpl("demo", "Demo", null, Arrays.asList(orders)));
        // The printed message ends with "orders" as its last argument.
        assertTrue(printed(), printed().contains("},\"orders\"]"));
        assertEquals("orders", m.getCurrentFeatureContextId());
        // Updating the application information kept the existing platform instance for "login".
        assertSame(platform, AuthenticationPlatformUtility.lookupByCredentialStoreKey("login"));

        m.channelDeleted(VMChannelManagerFactory.getChannelManager(null).getChannel(2));
        // Deleting the channel removes the customers context.
        assertNull(m.getFeatureContext("customers"));
    }

    @Test
    public void environmentBeansListenersPidAndConfig() throws Exception {
        appDir = tmp.newFolder();
        writeApp();
        EmbeddedFeatureContextManager m = boot();
        EventSourceManager.addListener(EventSourceManager.OPEN_URL_EVENT_SOURCE, (url, state) -> calls.add(url + " " + state));
        EventSourceManager.addListener(EventSourceManager.LOCAL_NOTIFICATION_EVENT_SOURCE, (payload, state) -> calls.add(payload.toString()));
        HashMap<String, Object> notification = new HashMap<String, Object>();
        notification.put("alert", "hi");
        // Cleared after boot, so only calls caused by setEnvironment are counted.
        calls.clear();
        // The first update sets preferences, fires the open URL with state 1 and delivers the
        // notification.
        m.setEnvironment(new Environment(new Storage(null, appDir.getPath()), Collections.singletonMap("theme", "dark"),
                                         "app://open", notification));
        assertEquals("dark", PreferenceScope.getInstance().get("theme"));
        m.setEnvironment(new Environment(new Storage(null, appDir.getPath()), null, "app://again", notification));
        assertEquals(Arrays.asList("app://open 1", "{alert=hi}"), calls);

        // Only the application-scoped 'cart'; the view-scoped 'page' is left out.
        assertEquals(Collections.singleton("cart"), m.getAppScopeBeanDefinitions().keySet());
        // Read from META-INF/adf-config.properties.
        assertEquals("30", m.getConfigProperties().get("timeout"));

        // one authentication listener only: the application's listener already is it
        AuthenticationListener current = AuthenticationPlatformUtility.getAuthenticationListener();
        assertTrue(current instanceof AppListener);
        // Passing the current listener again is accepted; a different instance throws and leaves
        // the current one in place.
        m.onListenerCreated(current);
        try {
            m.onListenerCreated(new AppListener());
            fail();
        } catch (AdfException expected) {
            assertSame(current, AuthenticationPlatformUtility.getAuthenticationListener());
        }

        // the native side answers the process id request (sent on the back channel)
        VMChannelImpl.setEchoMessageHandler(msg -> {
            AdfRequest request = (AdfRequest)AdfMessageHandlerFactory.getAdfMessage(Utility.bytesToString(msg.getBody().getData()));
            AdfResponse response = request.createResponse();
            response.setResult(4242);
            m.getBackChannel().handle(m.getBackChannel().createNewVMMessage(response));
        });
        VMChannelImpl.setUseEchoMessageHandler(true);
        assertEquals("4242", m.getApplicationPID());
    }

    @Test
    public void commandLineAndHeldEventsRules() {
        Option[] options = { new Option("ad", "active-directory", "dir", "the active directory", 1, 1),
                             new Option("lp", "logging-properties", "file", "logging", 1, 1) };
        CommandLineArguments cli = new CommandLineArguments(options);
        // The unknown "-x" is skipped, the long form sets "ad" to "/a", and the trailing
        // "/ignored" is not taken; "lp" never appears, so its argument is null.
        cli.parse(new String[] { "-x", "--active-directory", "/a", "/ignored" }, false);
        assertEquals("/a", cli.getOption("ad").getArg());
        assertNull(cli.getOption("lp").getArg());
        // events before broadcast is enabled are held, then delivered in order
        EventSourceManager.addListener("s", (e, state) -> calls.add(e + "" + state));
        // Before enableBroadcast these are held. "other" has no listener, so only "a" with state 1
        // is delivered on enable, ahead of the later "c0".
        EventSourceManager.broadcast("s", "a", 1);
        EventSourceManager.broadcast("other", "b", 1);
        assertTrue(calls.isEmpty());
        EventSourceManager.enableBroadcast();
        EventSourceManager.broadcast("s", "c", 0);
        assertEquals(Arrays.asList("a1", "c0"), calls);
    }
}
