/*
 * Handles battery events while the device is in the CRITICAL state. The state is left when the
 * device is charging or the battery is no longer low: it moves to REGULAR if the call status is
 * IDLE and to BUSY otherwise. A low battery that is not charging keeps the device in CRITICAL.
 */
package oracle.mobile.cloud.internal.devicestate;

import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

class StateCritical extends StateDeviceBase {
	/**
	 * Strips the package name and its dot, leaving "StateCritical".
	 */
	private static final String TAG= 
			StateCritical.class.getName().substring(StateCritical.class.getPackage().getName().length()+1);	
	
	public StateCritical(InternalStateAgent agent) {
		super(agent);
	}

	@Override
	public void onBatteryChanged(EventData data) {
		// Either condition is enough, so a device that starts charging while still low leaves
		// CRITICAL.
		if (isCharging(data) || (!isBatteryLow(data))) {

			// An active call sends the device to BUSY instead of REGULAR.
			if ("IDLE".equals(mAgent.callStatus())) {
				if ( Utility.FrameworkLogger.isLoggable(Level.FINE)) {
				    Trace.log(Utility.FrameworkLogger, Level.FINE, StateCritical.class, "onBatteryChanged", "exit from Critical state to REGULAR");
				}
			    mAgent.changeState("REGULAR");				
			} else {
				if ( Utility.FrameworkLogger.isLoggable(Level.FINE)) {
				    Trace.log(Utility.FrameworkLogger, Level.FINE, StateCritical.class, "onBatteryChanged", "exit from Critical state to BUSY");
				}
				mAgent.changeState("BUSY");
			}

		}

	}

	@Override
	protected String getStateName() {
		return "CRITICAL";
	}
	
	@Override
    protected String tag() {
        return TAG;
    }

}
