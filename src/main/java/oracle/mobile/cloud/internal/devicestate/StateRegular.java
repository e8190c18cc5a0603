package oracle.mobile.cloud.internal.devicestate;

import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * The state a device starts in. It is left for CRITICAL when the battery is low and not charging,
 * and for BUSY when a call starts.
 */
final class StateRegular extends StateDeviceBase {
	/**
	 * The class name without its package, e.g. "StateRegular".
	 */
	private static final String TAG = 
			StateRegular.class.getName().substring(StateRegular.class.getPackage().getName().length()+1);	
	
	public StateRegular(InternalStateAgent agent) {
		super(agent);
	}

	@Override
	public void onBatteryChanged(EventData data) {
		// This is the exact negation of StateCritical's exit test, so a low battery that is
		// charging stays REGULAR.
		if (isBatteryLow(data) && !isCharging(data)) {
			if ( Utility.FrameworkLogger.isLoggable(Level.FINE)) {
			    Trace.log(Utility.FrameworkLogger, Level.FINE, StateRegular.class, "onBatteryChanged", "exit from Regular state to CRITICAL");
			}
			mAgent.changeState("CRITICAL");
		}
	}

	@Override
	public void onCallEvent(EventData data) {
		// A call moves to BUSY whatever the battery level; any other call state keeps REGULAR.
		if (isCalling(data)) {
			if ( Utility.FrameworkLogger.isLoggable(Level.FINE)) {
			    Trace.log(Utility.FrameworkLogger, Level.FINE, StateRegular.class, "onCallEvent", "exit from Regular state to BUSY");
			}
			mAgent.changeState("BUSY");
		}
	}

	@Override
	protected String getStateName() {
		return "REGULAR";
	}
	
	@Override
    protected String tag() {
        return TAG;
    }
}
