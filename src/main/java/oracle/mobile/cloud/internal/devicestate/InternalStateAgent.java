package oracle.mobile.cloud.internal.devicestate;

/**
 * agent for reporting up the internal state
 *
 */
interface InternalStateAgent {
    
    /**
     * change the device state
     * @param newDevState device state
     */
    public void changeState(String newDevState);
    
    /**
     * return the call status
     * @return call status
     */
    public String callStatus();
    
    /**
     * return the battery level
     * @return battery charge
     */
    @Deprecated
    public float battetyLevel();
    
    public float batteryLevel();
    
    /**
     * return the comm status
     * @return comm status
     */
    public int commStatus();
    
    public int chargingStatus();
    
    
}
