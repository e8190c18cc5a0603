/*
 * Gives an empty body to each of the five state callbacks. A listener can extend this class and
 * override only the notifications it handles.
 */
package oracle.mobile.cloud.internal.devicestate;

/**
 * Empty/default implementation of the OnDeviceChangeStateListener
 * 
 */
public class DeviceStateChangedAdapter  implements OnDeviceChangeStateListener{

	@Override
	public void onStateChange(DeviceStateChangeEventData data) {
		
		
	}

	@Override
	public void onBusyState(DeviceStateChangeEventData data) {}

	@Override
	public void onCriticalState(DeviceStateChangeEventData data) {
		
	}

	@Override
	public void onRegularState(DeviceStateChangeEventData data) {
		
	}

	@Override
	public void onExcelentState(DeviceStateChangeEventData data) {
	}
}
