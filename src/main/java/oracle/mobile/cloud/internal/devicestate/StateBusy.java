/*
 * Handles events while the device is in the BUSY state and asks the agent to switch state when
 * conditions change. A battery event moves to REGULAR when the device is charging and the call
 * status is IDLE; otherwise a low battery moves to CRITICAL. A call event moves to REGULAR once no
 * call is active and the battery is OK.
 */
package oracle.mobile.cloud.internal.devicestate;

import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

final class StateBusy extends StateDeviceBase {
	/**
	 * Strips the package name and its dot, leaving "StateBusy".
	 */
	private static final String TAG = 
			StateBusy.class.getName().substring(StateBusy.class.getPackage().getName().length()+1);	
	
	public StateBusy(InternalStateAgent agent) {
		super(agent);		
	}

	@Override
	public void onBatteryChanged(EventData data) {
		if ( Utility.FrameworkLogger.isLoggable(Level.FINE)) {
		    Trace.log(Utility.FrameworkLogger, Level.FINE, StateBusy.class, "onBatteryChanged", "onButteryChanged in BusyState");        
		}
		// The charging check comes first, so an idle, charging device with a low battery goes to
		// REGULAR. A device that is charging during a call falls through to the low-battery test.
		if ( (isCharging(data)) && (("IDLE".equals(mAgent.callStatus())))) {
			// exit busy state -> notify
			mAgent.changeState("REGULAR");
		}
		else if (isBatteryLow(data)) {
			mAgent.changeState("CRITICAL");
		}	
	}

	@Override
	public void onCallEvent(EventData data) {
		if ( Utility.FrameworkLogger.isLoggable(Level.FINE)) {
		    Trace.log(Utility.FrameworkLogger, Level.FINE, StateBusy.class, "onCallEvent", "onCallEvent in BusyState");
		}
		// Both conditions are needed. A call that ends while the battery is not OK leaves the
		// device in BUSY.
		if ((!isCalling(data)) && isBatteryOK()) {			
			// exit busy state -> notify
			mAgent.changeState("REGULAR");
		}

	}

	@Override
	protected String getStateName() {
		return "BUSY";
	}
	
	@Override
    protected String tag() {
        return TAG;
    }
}
