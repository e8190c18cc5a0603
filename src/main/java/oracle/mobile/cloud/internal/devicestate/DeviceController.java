package oracle.mobile.cloud.internal.devicestate;

/**
 * Input side of the device state: the platform reports the device's events here.
 *
 */
public interface DeviceController {
    
    /**
     * battery event: "level", "scale" and "status" (2 charging, 5 full)
     * @param data event data
     */
    public void onBatteryChanged(EventData data);
    
    /**
     * call event: "STATE_KEY" is "IDLE", "RINGING" or "OFFHOOK"
     * @param data event data
     */
    public void onCallEvent(EventData data);
    
    /**
     * app state event: DeviceManager keeps no status from it and does not forward it to a state
     * object.
     */
    public void onAppStateEvent(EventData data);
    
    /**
     * connectivity event: booleans "noConnectivity", "WiFi" and "3G"
     * @param data event data
     */
    public void onCommEvent(EventData data);
}
