/*
 * Runs one process-wide device state machine. Battery, call and connectivity readings from
 * incoming events are stored in static fields, and battery and call events are then forwarded to
 * the handler object for the current state name. Registered listeners are told whenever
 * changeState moves to a new state. The handlers get the manager as their agent, so they can read
 * the stored readings and call changeState back. Outside code reaches the single instance through
 * getAgent or getController, which return the same object under different interfaces.
 */
package oracle.mobile.cloud.internal.devicestate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public class DeviceManager implements InternalStateAgent, DeviceStateAgent, DeviceController{
    
    /**
     * Key into mStates. It should stay one of the three names the constructor puts there, since
     * the event methods look up the handler by it and would otherwise get a null handler.
     */
    private String mDevCurrState = "REGULAR";
    /**
     * Starts equal to the current state, so the first change reports REGULAR as the previous
     * state.
     */
    private String mDevPrevState = mDevCurrState;
    
    private HashMap mStates = new HashMap();
    
    private List mListeners = new ArrayList();
    
    private DeviceManager(){
        //initiate the states
        mStates.put("BUSY", new StateBusy(this));
        mStates.put("CRITICAL", new StateCritical(this));
        mStates.put("REGULAR", new StateRegular(this));
    }

    @Override
    public synchronized void addStateChangeListener(OnDeviceChangeStateListener listener) {
        // There is no duplicate check: a listener added twice is notified twice per change and
        // needs two removals.
        mListeners.add(listener);
    }

    @Override
    public synchronized void removeStateChangeListener(OnDeviceChangeStateListener listener) {
        if(mListeners.contains(listener))
            mListeners.remove(listener);
    }
    
    /**
     * method when put the device in a new state
     * @param newState new state
     */
    @Override
    public void changeState(String newState) {
        if(Utility.FrameworkLogger.isLoggable(Level.FINE)){
            Trace.log(Utility.FrameworkLogger, Level.FINE, DeviceManager.class, "changeState",
                    "changeState new state " + newState + " oldState " + mDevCurrState);
        }
        //copy the prev state
        mDevPrevState = mDevCurrState;
        //set the new state
        mDevCurrState = newState;
        //notify the listeners, as they are when the state changes;
        List listeners;
        synchronized (this) {
            // The copy is taken under the lock, so listeners can add or remove listeners inside
            // onStateChange without disturbing the loop, and notification runs without holding the
            // lock.
            listeners = new ArrayList(mListeners);
        }
        for(int i=0; i<listeners.size(); i++){
            ((OnDeviceChangeStateListener)listeners.get(i)).
            onStateChange(new DeviceStateChangeEventData(mDevPrevState, mDevCurrState, null));
        }
    }
    
    /**
     * interface method
     */
    @Override
    public void onBatteryChanged(EventData data){
       // Readings are stored before the handler runs, so agent queries made by the handler, such
       // as batteryLevel, already see this event.
       updateBatteryStatus(data);
       ((StateDeviceBase)mStates.get(mDevCurrState)).onBatteryChanged(data);
    }
    
    /**
     * interface method
     */
    @Override
    public void onCallEvent(EventData data){
        updateCallStatus(data);
        ((StateDeviceBase)mStates.get(mDevCurrState)).onCallEvent(data);
    }
    
    /**
     * interface method
     */
    @Override
    public void onAppStateEvent(EventData data){
        updateAppStatus(data);
        //not implemented
    }
    
    /**
     * update the app status
     */
    private void updateAppStatus(EventData data){
    
    }
    
    /**
     * update the call status
     */
    private void updateCallStatus(EventData data){
        DeviceStatusData.mCallStatus = data.getString("STATE_KEY");
        if(Utility.FrameworkLogger.isLoggable(Level.FINE)){
            Trace.log(Utility.FrameworkLogger, Level.FINE, DeviceManager.class, "updateCallStatus",
                    "Call status updated " + DeviceStatusData.mCallStatus);
        }
    }
    
    /**
     * update battery status
     */
    private void updateBatteryStatus(EventData data){
        // The cast makes the division floating point: level 45 and scale 100 give 0.45 instead of
        // integer 0, and a scale of 0 gives infinity or NaN rather than an exception.
        DeviceStatusData.mBatteryLevel = (float)data.getInt("level").intValue() / data.getInt("scale").intValue();
        DeviceStatusData.mChargingStatus = data.getInt("status");
        if(Utility.FrameworkLogger.isLoggable(Level.FINE)){
            Trace.log(Utility.FrameworkLogger, Level.FINE, DeviceManager.class, "updateBatteryStatus",
                    "Battery status updated level " + DeviceStatusData.mBatteryLevel + " charging "+ DeviceStatusData.mChargingStatus);
        }
    }
    
    /**
     * interface method
     */
    @Override
    public void onCommEvent(EventData data){
        boolean isDisconnected = data.getBoolean("noConnectivity");
        boolean isUsing3G = data.getBoolean("3G");
        boolean isWifi = data.getBoolean("WiFi");
        if(Utility.FrameworkLogger.isLoggable(Level.FINE)){
            Trace.log(Utility.FrameworkLogger, Level.FINE, DeviceManager.class, "onCommEvent",
                    "Comm status isDisconnected " + isDisconnected + " isWifi "+ isWifi + " is3G " + isUsing3G);
        }
        
        // we prefer disconnected first
        if(isDisconnected)
            DeviceStatusData.mCommStatus = 0;
        else{//check if we prefer WIFI
        // Priority is disconnected, then WiFi, then 3G; if none of the three flags is set,
        // mCommStatus keeps its previous value.
        if(isWifi)
            DeviceStatusData.mCommStatus = 1;
        else{//check if we got 3G
            if(isUsing3G)
                DeviceStatusData.mCommStatus = 2;
        }
        }
    }
    
    static DeviceManager getManagerInstance(){
        // The holder class is initialized on first access, so the manager and its three handlers
        // are built once, the first time any accessor runs.
        return SingletonHolder.INSTANCE;
    }
    
    public static DeviceStateAgent getAgent(){
        return getManagerInstance();
    }
    
    public static DeviceController getController(){
        return getManagerInstance();
    }
    
    private static class SingletonHolder {
        public static final DeviceManager INSTANCE = new DeviceManager();
    }
    
    /**
     * Class that holds the device statuses
     */
    private static class DeviceStatusData{
        // offline 0, WiFi 1, 3G 2
        public static int mCommStatus = 0;
        
        //call status
        //"IDLE","RINGING","OFFHOOK"
        public static String mCallStatus = "IDLE";
        
        //range from 0.0 to 1.0
        public static float  mBatteryLevel = -1.0f;
        
        /**
         * isBatteryOK treats charging codes 2 and 5 as charging or full; the starting 4 is
         * neither, and the level starts at -1 until the first battery event arrives.
         */
        public static int mChargingStatus = 4;
    }

    @Override
    public String callStatus() {
        return DeviceStatusData.mCallStatus;
    }

    @Override
    @Deprecated
    public float battetyLevel() {
        return batteryLevel();
    }
    
    @Override
    public float batteryLevel() {
        return DeviceStatusData.mBatteryLevel;
    }

    @Override
    public int commStatus() {
     
        return DeviceStatusData.mCommStatus;
    }

    @Override
    public int chargingStatus() {
         return DeviceStatusData.mChargingStatus;
    }

    @Override
    public String deviceState() {
        return mDevCurrState;
    }
    
    @Override
    public boolean isOffline(){
        //check if the state needs to be checked 
        if(DeviceStatusData.mChargingStatus == -1)
            checkCommStatus();
        //returns true when offline or unknown
        return (DeviceStatusData.mCommStatus == 0 || DeviceStatusData.mCommStatus == -1);
    }
    
    /**
     * Only writes a trace line and does not update mCommStatus, so the result of isOffline still
     * comes from the stored value.
     */
    private void checkCommStatus(){
        if(Utility.FrameworkLogger.isLoggable(Level.FINE))
            Trace.log(Utility.FrameworkLogger, Level.FINE, DeviceManager.class, "checkCommStatus",
                    "checking comm status");
    }
}
