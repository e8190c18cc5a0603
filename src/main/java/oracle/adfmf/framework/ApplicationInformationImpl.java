package oracle.adfmf.framework;

import java.util.List;

/**
 * The application information: its id, name, life cycle listener class and features, the first
 * being the default feature.
 */
public class ApplicationInformationImpl {
    public ApplicationInformationImpl(String id, String name, String listenerClass, List<FeatureInformation> features) {
        this.id = id;
        this.name = name;
        this.listenerClass = listenerClass;
        // The list is kept as given, not copied, so changes the caller makes to it later show
        // through getFeatures.
        this.features = features;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getListenerClass() {
        return listenerClass;
    }

    public List<FeatureInformation> getFeatures() {
        return features;
    }

    private final String id;
    private final String name;
    private final String listenerClass;
    private final List<FeatureInformation> features;
}
