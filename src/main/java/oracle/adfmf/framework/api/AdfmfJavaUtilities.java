package oracle.adfmf.framework.api;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.container.EmbeddedFeatureInformation;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.ApplicationDefinition;
import oracle.adfmf.container.metadata.shell.FeatureDefinition;
import oracle.adfmf.framework.ApplicationInformationImpl;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureInformation;

/**
 * What the application asks of the framework.
 */
public class AdfmfJavaUtilities {
    /**
     * Sets the application information read from the application metadata on the manager, which
     * sends it to the native side.
     *
     * @param reload true to read the metadata file again; false uses what was read before
     */
    public static void updateApplicationInformation(boolean reload) {
        // Reloading first makes the definition read below reflect the file as it is now.
        if (reload) {
            ContainerMetaDataManager.reload();
        }
        ApplicationDefinition application = ContainerMetaDataManager.getApplicationDefinition();
        List<FeatureInformation> features = new ArrayList<FeatureInformation>();
        // Each feature keeps only its id, name and credential store key, in the order the
        // definition lists them.
        for (FeatureDefinition feature : application.getFeatures()) {
            features.add(new EmbeddedFeatureInformation(feature.getId(), feature.getName(),
                                                        feature.getCredentialStoreKey()));
        }
        // The whole application information is replaced at once, built from the same definition as
        // the feature list.
        EmbeddedFeatureContextManager.getInstance().setApplicationInformation(
            new ApplicationInformationImpl(application.getId(), application.getName(),
                                           application.getListenerClass(), features));
    }

    /**
     * @return the feature context the calling thread runs in, or null
     */
    public static FeatureContext getFeatureContext() {
        // Null when the calling thread is attached to no feature context.
        return EmbeddedFeatureContext.getInstance();
    }
}
