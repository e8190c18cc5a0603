package oracle.adfmf.framework.internal;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.List;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.el.ELException;
import javax.el.ValueExpression;
import javax.el.VariableMapper;

import oracle.adfmf.container.metadata.shell.LoadBundleDefinition;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XliffResourceBundle;
import oracle.adfmf.util.logging.Trace;

/**
 * Framework helpers for bundles, EL and ciphers.
 */
public class AdfmfJavaUtilitiesInternal {
    /**
     * Reads each XLIFF bundle and binds it to its EL variable in the feature context. A bundle that
     * can't be read is logged and skipped.
     */
    public static void loadBundles(FeatureContext featureContext, List<LoadBundleDefinition> bundles) {
        // The cast requires an EmbeddedFeatureContext; any other FeatureContext fails with
        // ClassCastException.
        VariableMapper variables = ((EmbeddedFeatureContext)featureContext).getVariableMapper();
        MafElContext elContext = EmbeddedFeatureContextManager.getInstance().getMafELContext();
        for (LoadBundleDefinition definition : bundles) {
            // A null bundle is the only failure handled; the binding is skipped and the variable
            // keeps whatever it held.
            XliffResourceBundle bundle = XliffResourceBundle.load(definition.getBasename());
            if (bundle == null) {
                if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                    Trace.log(Utility.FrameworkLogger, Level.WARNING, AdfmfJavaUtilitiesInternal.class, "loadBundles",
                              "No XLIFF bundle " + definition.getBasename() + " for " + definition.getVar());
                }
                continue;
            }
            // A later definition with the same var replaces the earlier binding.
            variables.setVariable(definition.getVar(),
                                  elContext.getExpressionFactory().createValueExpression(bundle, XliffResourceBundle.class));
        }
    }

    /**
     * Evaluates the EL expression with the thread attached to the feature context; the thread is
     * attached again to the context it had, if any.
     *
     * @return the value, or null when the expression can't be evaluated
     */
    public static Object getElValueInContext(FeatureContext featureContext, String expression) {
        // Read before attaching, so the caller's context can be put back afterwards.
        FeatureContext previous = EmbeddedFeatureContext.getInstance();
        // Attached before the try: if attaching throws, the finally does not run.
        featureContext.threadAttach();
        try {
            MafElContext elContext = EmbeddedFeatureContextManager.getInstance().getMafELContext();
            return elContext.getExpressionFactory().createValueExpression(elContext, expression,
                                                                          Object.class).getValue(elContext);
        } catch (ELException e) {
            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, AdfmfJavaUtilitiesInternal.class, "getElValueInContext",
                          expression + ": " + e);
            }
            return null;
        } finally {
            // With no previous context the thread stays attached to this one; nothing detaches it
            // here.
            if (previous != null) {
                previous.threadAttach();
            }
        }
    }

    /**
     * @return the value of the EL variable in the context, or null when it has no such variable
     */
    public static Object getVariableInContext(MafElContext elContext, String name) {
        VariableMapper variables = elContext.getVariableMapper();
        // A context without a variable mapper is treated as having no such variable.
        ValueExpression expression = (variables == null) ? null : variables.resolveVariable(name);
        return (expression == null) ? null : expression.getValue(elContext);
    }

    public static Cipher getDefaultCipher(String transformation) throws GeneralSecurityException {
        // Uses the platform's default provider; an unknown transformation or padding throws.
        return Cipher.getInstance(transformation);
    }

    public static Cipher getDefaultEncryptCipher(String transformation, Key key) throws GeneralSecurityException {
        Cipher cipher = getDefaultCipher(transformation);
        // Initialised with the key alone, the cipher picks any parameters it needs, such as an IV,
        // and they must be read from it to decrypt.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher;
    }

    public static Cipher getDefaultDecryptCipher(String transformation, Key key) throws GeneralSecurityException {
        Cipher cipher = getDefaultCipher(transformation);
        // No parameters are passed, so only transformations that need none, such as no IV, can be
        // initialised this way.
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher;
    }
}
