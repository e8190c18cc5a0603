package oracle.adfmf.feature;

import oracle.adfmf.util.BasicStateModel;
import oracle.adfmf.util.StateModelCreationListener;

/**
 * A state model implementation for use in ADFMF feature life cycle
 *
 */

public class LifeCycleStateModel extends BasicStateModel {
    /**
     * The index of each name is the matching state constant below, and the method names array must
     * keep the same order and length.
     */
    public static final String FEATURE_LIFECYCLE_STATE_NAMES[] =
        { "INITIALIZATION", "PRE_ACTIVATE", "ACTIVATE", "DEACTIVATE", "CLEAN_UP" };

    public static final String FEATURE_LIFECYCLE_METHOD_NAMES[] = 
        { "init", "preActivate", "activate", "deactivate", "cleanup" };

    public static final int ANY_STATE = -1;
    public static final int INITIALIZATION = 0;
    public static final int PRE_ACTIVATE = 1;
    public static final int ACTIVATE = 2;
    public static final int DEACTIVATE = 3;
    public static final int CLEAN_UP = 4;

    
    /**
     * Constructs a new LifeCycleStateModel with the feature lifecycle state names,
     * a state model instance specific listener will not be notified during
     * state transitions. 
     */
    public LifeCycleStateModel() {
        this(null);
    }

    /**
     * Constructs a new LifeCycleStateModel with the feature lifecycle state names, that has
     * the specified state model listener for giving notification about state transitions.
     *
     * @param listener
     */
    public LifeCycleStateModel(StateModelCreationListener listener) {
        super(FEATURE_LIFECYCLE_STATE_NAMES, FEATURE_LIFECYCLE_METHOD_NAMES, listener);
    }
   
    /**
     * A transition is allowed only if the new state is found in the set
     * of states in the feature lifecycle.
     * @param newState
     * @return boolean
     * @see BasicStateModel#validTransition(int)
     */
    protected boolean validTransition(int newState) {
        // Accepts exactly 0 through 4; ANY_STATE (-1) and anything past CLEAN_UP are rejected.
        return (newState > ANY_STATE && newState < FEATURE_LIFECYCLE_STATE_NAMES.length);
    }
}
