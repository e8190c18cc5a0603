package oracle.adfmf.framework.model;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.ResourceBundleELResolver;
import javax.el.VariableMapper;

import oracle.adfmf.framework.EmbeddedFeatureContext;

/**
 * The EL context of the embedded side. Its variables are those of the feature context the calling
 * thread is attached to (such as the feature's bundles); properties are resolved on resource
 * bundles, maps, lists, arrays and beans. It has no EL functions.
 */
public class AdfELContext extends MafElContext {
    public AdfELContext() {
        // Resolvers are tried in the order added and the first to resolve wins, so bundle keys
        // come before map, list, array and bean lookups.
        resolver = new CompositeELResolver();
        resolver.add(new ResourceBundleELResolver());
        resolver.add(new MapELResolver());
        resolver.add(new ListELResolver());
        resolver.add(new ArrayELResolver());
        // The bean resolver comes last because it can handle any object.
        resolver.add(new BeanELResolver());
    }

    public ELResolver getELResolver() {
        return resolver;
    }

    public FunctionMapper getFunctionMapper() {
        // Null, so expressions in this context cannot call EL functions.
        return null;
    }

    /**
     * @return the variables of the attached feature context; null when the thread is attached to none
     */
    public VariableMapper getVariableMapper() {
        EmbeddedFeatureContext context = EmbeddedFeatureContext.getInstance();
        // A thread attached to no feature context gets no variables.
        return (context == null) ? null : context.getVariableMapper();
    }

    private final CompositeELResolver resolver;
}
