package oracle.mobile.cloud.internal.devicestate;

/**
 * Listener for device state changes
 *
 */
public interface OnDeviceChangeStateListener {
    
    /**
     * called on every state change
     * @param data previous and current state
     */
    public void onStateChange(DeviceStateChangeEventData data);
    
    /**
     * One callback per state; BUSY, CRITICAL and REGULAR match the values deviceState returns.
     */
    public void onBusyState(DeviceStateChangeEventData data);
    
    public void onCriticalState(DeviceStateChangeEventData data);
    
    public void onRegularState(DeviceStateChangeEventData data);
    
    public void onExcelentState(DeviceStateChangeEventData data);
}
