package oracle.adfmf.framework;

import com.sun.el.lang.VariableMapperImpl;

import javax.el.VariableMapper;

import oracle.adfmf.bindings.OperationDelegateManager;
import oracle.adfmf.dc.rules.ValidationContext;
import oracle.adfmf.framework.event.DataChangeManager;

/**
 * A feature context of the embedded side: the feature's EL variables (its loaded bundles) and its
 * data change events.
 */
public class EmbeddedFeatureContext extends FeatureContext {
    public EmbeddedFeatureContext(FeatureContextManager manager, Integer channelId, String id, String type) {
        super(manager, channelId, id, type);
    }

    /**
     * @return the feature context the calling thread is attached to, or null
     */
    public static EmbeddedFeatureContext getInstance() {
        FeatureContext context = getAttached();
        // Null both when nothing is attached and when the attached context is some other
        // FeatureContext type.
        return (context instanceof EmbeddedFeatureContext) ? (EmbeddedFeatureContext)context : null;
    }

    public DataChangeManager getDataChangeManager() {
        return dataChangeManager;
    }

    /**
     * @return the feature's EL variables, which the EL context resolves while this feature is attached
     */
    public VariableMapper getVariableMapper() {
        return variableMapper;
    }

    /**
     * @return the feature's own validation scope
     */
    public ValidationContext getValidationScope() {
        return validationScope;
    }

    /**
     * @return the custom operations registered for the feature's data controls
     */
    public OperationDelegateManager getOperationDelegateManager() {
        return operationDelegateManager;
    }

    /**
     * Field initializers run after the superclass constructor, so getId here already sees what
     * that constructor stored.
     */
    private final ValidationContext validationScope = new ValidationContext(getId());
    private final OperationDelegateManager operationDelegateManager = new OperationDelegateManager();
    private final DataChangeManager dataChangeManager = new DataChangeManager();
    private final VariableMapper variableMapper = new VariableMapperImpl();
}
