package oracle.mobile.cloud.internal.devicestate;

/**
 * Read side of the device state: its listeners, the current state and the device status.
 *
 */
public interface DeviceStateAgent {
    
    /**
     * register a listener told of every state change
     * @param listener listener
     */
    public void addStateChangeListener(OnDeviceChangeStateListener listener);
    
    /**
     * Undoes addStateChangeListener for the given listener.
     */
    public void removeStateChangeListener(OnDeviceChangeStateListener listener);
    
    /**
     * return the device state
     * @return "REGULAR", "BUSY" or "CRITICAL"
     */
    public String deviceState();
    
    /**
     * @return true when there is no connectivity
     */
    public boolean isOffline();
    
    /**
     * return the call status
     * @return "IDLE", "RINGING" or "OFFHOOK"
     */
    public String callStatus();
    
    /**
     * return the battery level
     * @return battery charge, 0.0 to 1.0
     */
    public float batteryLevel();
    
    /**
     * return the comm status
     * @return offline 0, WiFi 1, 3G 2
     */
    public int commStatus();
    
    /**
     * The states treat 2 (charging) and 5 (full) as charging and any other value as not charging.
     */
    public int chargingStatus();
}
