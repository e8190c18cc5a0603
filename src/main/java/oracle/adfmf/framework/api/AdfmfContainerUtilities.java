package oracle.adfmf.framework.api;

import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.request.EmbeddedToNativeRequest;

/**
 * What the application asks of the native container.
 */
public class AdfmfContainerUtilities {
    /**
     * Asks the native side, without waiting, to show the default feature, which becomes the current one.
     */
    public static void gotoDefaultFeature() {
        FeatureContextManager manager = FeatureContextManagerFactory.getInstance();
        // The current feature is set before the request goes out, so it already names the default
        // feature even though the native side is not waited for.
        manager.setCurrentFeatureContextId(manager.getDefaultFeatureContextId());
        EmbeddedToNativeRequest.send("gotoDefaultFeature", new Object[0], false);
    }
}
