package oracle.adfmf.container.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.container.metadata.shell.ApplicationDefinition;
import oracle.adfmf.container.metadata.shell.FeatureDefinition;
import oracle.adfmf.container.metadata.shell.LoadBundleDefinition;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.contract.adf.ManagedBeanDefinition;
import oracle.adfmf.util.KXmlUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * The application metadata, read from META-INF/maf-application.xml through the application class
 * loader (the context class loader until that is registered). It is read once per loader, or again
 * when reloaded.
 */
public class ContainerMetaDataManager {
    public static final String APPLICATION_METADATA = "META-INF/maf-application.xml";

    /**
     * @return the application definition; without a readable file, one with no id, bundles or
     *         features
     */
    public static synchronized ApplicationDefinition getApplicationDefinition() {
        // Until the application class loader is registered, the metadata comes from the context
        // class loader.
        ClassLoader loader = EmbeddedFeatureContextManager.getApplicationClassLoader();
        if (loader == null) {
            loader = Thread.currentThread().getContextClassLoader();
        }
        // Only one definition is cached. A different loader causes a reread, and switching loaders
        // back and forth rereads the file each time.
        if (applicationDefinition == null || loader != loadedBy) {
            applicationDefinition = read(loader);
            loadedBy = loader;
        }
        return applicationDefinition;
    }

    /**
     * Drops what was read, so the next call reads the file again.
     */
    public static synchronized void reload() {
        // loadedBy is left as it is; the null definition alone forces the next read.
        applicationDefinition = null;
    }

    /**
     * @return the bundles of the feature; empty for a feature the metadata doesn't name
     */
    public static List<LoadBundleDefinition> getFeaturesLoadBundles(String featureId) {
        // Features with a null id never match, and a null featureId gives the empty list. With
        // duplicate ids, the first feature in document order wins.
        for (FeatureDefinition feature : getApplicationDefinition().getFeatures()) {
            if (feature.getId() != null && feature.getId().equals(featureId)) {
                return feature.getLoadBundles();
            }
        }
        // This list is immutable; callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * @return the managed beans of scope "application"
     */
    public static List<ManagedBeanDefinition> getApplicationScopeBeanDefinitions() {
        List<ManagedBeanDefinition> beans = new ArrayList<ManagedBeanDefinition>();
        for (ManagedBeanDefinition bean : getApplicationDefinition().getManagedBeans()) {
            // The comparison is case-sensitive, and a bean with no scope is skipped.
            if ("application".equals(bean.getScope())) {
                beans.add(bean);
            }
        }
        return beans;
    }

    private static ApplicationDefinition read(ClassLoader loader) {
        XmlAnyDefinition root = null;
        // try-with-resources accepts a null resource and skips close, so a missing file or a null
        // loader needs no extra branch.
        try (InputStream in = (loader != null) ? loader.getResourceAsStream(APPLICATION_METADATA) : null) {
            if (in != null) {
                root = (XmlAnyDefinition)KXmlUtil.getInstance().loadFromXml(in, XmlAnyDefinition.class, "application");
            }
        } catch (IOException e) {
            root = null;
        }
        if (root == null && Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
            Trace.log(Utility.FrameworkLogger, Level.WARNING, ContainerMetaDataManager.class, "read",
                      "No application metadata: " + APPLICATION_METADATA + " is missing or not an <application>");
        }
        // This never returns null. A missing or unreadable file gives an empty definition and a
        // warning.
        return new ApplicationDefinition(root);
    }

    private static ApplicationDefinition applicationDefinition;
    private static ClassLoader loadedBy;
}
