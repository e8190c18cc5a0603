/*
 * Tests ValidationContext, the validation scope that keeps each key in one of three lists: unset,
 * invalid or valid. The first test runs on a feature context from the standard startup features,
 * attached to the thread. It checks that the shared instance is that context's scope and that each
 * list change is queued as a property change event. The second test uses scopes it builds itself
 * to cover batch exceptions, ignored requests, keys naming the scope, read-only scopes and the
 * refusal of put.
 */
package oracle.adfmf.dc.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.adfmf.Constants;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.contract.adf.NameValuePair;
import oracle.adfmf.framework.exception.BatchValidationException;
import oracle.adfmf.framework.exception.ValidationException;
import oracle.adfmf.java.beans.PropertyChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The validation scope of a feature context of the running framework.
 */
public class ValidationContextTest {
    private EmbeddedFeatureContext fc;

    @Before
    public void setUp() throws Exception {
        // Leftovers are cleared first so init builds a new manager instead of reusing one an
        // earlier test left.
        tearDown();
        FeatureContextManagerFactory.getInstance(Constants.STANDARD_STARTUP_FRAMEWORK_FEATURES).init();
        fc = (EmbeddedFeatureContext)FeatureContextManagerFactory.getInstance().getFeatureContext(Constants.HIDDEN_BACKGROUND_FEATURE);
        fc.threadAttach();
    }

    @After
    public void tearDown() throws Exception {
        // The manager singleton and the thread's attached feature are static and thread-local
        // state; nulling and removing them keeps them from leaking into other tests on the same
        // thread.
        Field f = FeatureContextManagerFactory.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        f = FeatureContext.class.getDeclaredField("attached");
        f.setAccessible(true);
        ((ThreadLocal<?>)f.get(null)).remove();
    }

    /**
     * Each invalid key maps to a list of name/value pairs; the helper joins entry i's name and
     * value with a space so one string can be compared.
     */
    private static String message(ValidationContext scope, String key, int i) {
        NameValuePair pair = (NameValuePair)((List<?>)scope.getInvalidList().get(key)).get(i);
        return pair.getName() + " " + pair.getValue();
    }

    @Test
    public void aKeyMovesUnsetInvalidValidAndTheFeatureQueueReceivesEachListChange() {
        ValidationContext scope = ValidationContext.getInstance();
        assertSame(fc.getValidationScope(), scope);
        scope.addToUnsetList("f:name");
        // The validation exception is found as the cause of a plain wrapper, and its severity,
        // message key and arguments end up in the recorded text.
        scope.addToInvalidList("f:name", new RuntimeException(new ValidationException("WARNING", null, "SHORT", new Object[] { 3 })));
        assertEquals("WARNING SHORT [3]", message(scope, "f:name", 0));
        // Adding the key as invalid took it off the unset list.
        assertTrue(scope.getUnsetList().isEmpty());
        scope.addToValidList("f:name");
        assertEquals(Arrays.asList("f:name"), scope.get("validList"));
        assertTrue(scope.getInvalidList().isEmpty());

        List<String> names = new ArrayList<String>();
        // Five events, in order: the unset add; the invalid add and the unset removal; the invalid
        // removal and the valid add.
        for (Object event : fc.getDataChangeManager().dequeue(fc.getId())) {
            names.add(((PropertyChangeEvent)event).getPropertyName());
        }
        assertEquals(Arrays.asList("validationScope.unsetList", "validationScope.invalidList", "validationScope.unsetList",
                                   "validationScope.invalidList", "validationScope.validList"), names);
    }

    @Test
    public void batchesIgnoredRequestsReadOnlyAndPut() {
        // A scope built directly, with only the local listener, so events can be counted without a
        // feature.
        ValidationContext scope = new ValidationContext("t");
        List<String> fired = new ArrayList<String>();
        scope.addPropertyChangeListener(e -> fired.add(e.getPropertyName()));
        // every validation exception of a batch; anything else in it is skipped
        scope.addToInvalidList("k", new BatchValidationException(Arrays.asList(
            new ValidationException("ERROR", null, "A", null), new IllegalStateException(), new ValidationException("WARNING", null, "B", null))));
        // Only the batch's two validation exceptions are recorded, in batch order.
        assertEquals("ERROR A", message(scope, "k", 0));
        assertEquals("WARNING B", message(scope, "k", 1));
        // no validation exception down the chain: nothing recorded
        scope.addToInvalidList("k2", new RuntimeException(new IllegalStateException()));
        // k becomes valid, which removes it from the invalid list.
        scope.addToValidList("k");
        // a valid key is not made unset, nor made valid again
        scope.addToUnsetList("k");
        scope.addToValidList("k");
        // keys inside the scope itself
        scope.addToUnsetList("#{validationScope.validList}");
        scope.addToValidList("#{VALIDATIONSCOPE.x}");
        scope.addToInvalidList("#{validationScope.y}", new ValidationException("ERROR", null, "C", null));
        // Three events: k made invalid, then k leaving the invalid list and joining the valid one.
        // k2, the ignored requests and the keys naming the scope fire nothing.
        assertEquals(Arrays.asList("invalidList", "invalidList", "validList"), fired);
        // k2 never entered the invalid list, so only k remains, as valid.
        assertEquals("[] {} [k]", scope.getUnsetList() + " " + scope.getInvalidList() + " " + scope.getValidList());

        // The second argument makes the scope read-only: all three adds are ignored and the lists
        // stay empty. The TreeMap sorts the keys so the string is stable.
        ValidationContext readOnly = new ValidationContext("r", true);
        readOnly.addToUnsetList("a");
        readOnly.addToValidList("b");
        readOnly.addToInvalidList("c", new ValidationException("ERROR", null, "C", null));
        assertEquals("{invalidList={}, unsetList=[], validList=[]}", new java.util.TreeMap<Object, Object>(readOnly).toString());
        try {
            // put on a scope throws, so the lists change only through the add methods.
            scope.put("validList", new ArrayList<Object>());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
