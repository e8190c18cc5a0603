package oracle.adfmf.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.logging.Trace;

/**
 * A state model whose listeners are told of each transition by name: entering state i calls the
 * public no-argument method methodNames[i] on every registered listener that has it, in
 * registration order. Listeners are registered by class name (the model creates them) or as
 * instances, and removed by class name.
 */
public class BasicStateModel {
    /**
     * @param stateNames the name of each state, by state number
     * @param methodNames the listener method called on entering each state
     * @param creationListener told of each listener created from a class name; may be null
     */
    public BasicStateModel(String[] stateNames, String[] methodNames, StateModelCreationListener creationListener) {
        this.stateNames = stateNames;
        this.methodNames = methodNames;
        this.creationListener = creationListener;
    }

    /**
     * Creates the listener through the context class loader with its no-argument constructor,
     * tells the creation listener, then registers it under the class name. A class that can't be
     * created is logged and skipped; a name already registered is left as it is.
     */
    public void registerListener(String className) {
        // Checked before creating, so a class name already registered doesn't get a second
        // instance.
        if (Utility.isEmpty(className) || listeners.containsKey(className)) {
            return;
        }
        Object listener;
        try {
            // Only a public no-argument constructor works, since getConstructor() finds no other.
            listener = Utility.loadClass(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, BasicStateModel.class, "registerListener",
                                "Unable to create the listener " + className + ": " + e);
            }
            return;
        }
        if (creationListener != null) {
            // Called before the put: if this throws, the exception propagates and the listener
            // stays unregistered.
            creationListener.onListenerCreated(listener);
        }
        synchronized (listeners) {
            listeners.put(className, listener);
        }
    }

    /**
     * Registers the listener under its class name.
     */
    public void registerListener(Object listener) {
        synchronized (listeners) {
            // A listener of a class already registered replaces the earlier one and keeps its
            // place in iteration order.
            listeners.put(listener.getClass().getName(), listener);
        }
    }

    /**
     * Removes the listener registered under the class name.
     */
    public void unregisterListener(String className) {
        synchronized (listeners) {
            listeners.remove(className);
        }
    }

    /**
     * Enters the state and calls its method on every listener. A listener method that throws is
     * logged and the others are still called.
     *
     * @throws AdfException when the transition is not valid
     */
    public void transition(int newState) {
        if (!validTransition(newState)) {
            throw new AdfException(new IllegalStateException("Invalid transition from " + getStateName(state) +
                                                             " to state " + newState));
        }
        // The state is set before any listener runs, so a listener that reads the model sees the
        // new state.
        state = newState;
        List<Object> current;
        synchronized (listeners) {
            // The listeners are copied under the lock and called outside it. A listener may then
            // register or unregister during the transition, and the change applies from the next
            // transition.
            current = new ArrayList<Object>(listeners.values());
        }
        for (Object listener : current) {
            Method method;
            try {
                // getMethod finds public methods only, inherited ones included. A listener without
                // the method is skipped without a log entry.
                method = listener.getClass().getMethod(methodNames[newState]);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(listener);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, BasicStateModel.class, "transition",
                                    listener.getClass().getName() + "." + methodNames[newState] + " failed: " + cause);
                }
            }
        }
    }

    /**
     * @return the name of the state, or its number when it has none
     */
    public String getStateName(int state) {
        // Accepts any int, so a message can name the initial state -1 or an out-of-range target.
        return (state >= 0 && state < stateNames.length) ? stateNames[state] : Integer.toString(state);
    }

    /**
     * @return true when the new state is one of the model's states
     */
    protected boolean validTransition(int newState) {
        // Bounded by both arrays, so methodNames[newState] in transition is always in range. Any
        // state may follow any other, the same one included.
        return newState >= 0 && newState < stateNames.length && newState < methodNames.length;
    }

    private final String[] stateNames;
    private final String[] methodNames;
    private final StateModelCreationListener creationListener;
    private final Map<String, Object> listeners = new LinkedHashMap<String, Object>();
    /**
     * -1 until the first transition, meaning no state yet.
     */
    private volatile int state = -1;
}
