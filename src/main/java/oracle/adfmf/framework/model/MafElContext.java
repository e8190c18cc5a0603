package oracle.adfmf.framework.model;

import javax.el.ELContext;
import javax.el.ExpressionFactory;

/**
 * The framework's EL context, with the expression factory that builds expressions for it.
 */
public abstract class MafElContext extends ELContext {
    /**
     * @return the EL implementation's expression factory, created on first use
     */
    public ExpressionFactory getExpressionFactory() {
        // One factory is shared by every context; the class lock keeps two threads from each
        // creating one.
        synchronized (MafElContext.class) {
            if (expressionFactory == null) {
                expressionFactory = ExpressionFactory.newInstance();
            }
            return expressionFactory;
        }
    }

    private static ExpressionFactory expressionFactory;
}
