package oracle.mobile.cloud.internal.devicestate;

import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Base for a single device state; handlers do nothing but trace unless a subclass overrides them.
 */
abstract class StateDeviceBase {
    
    //agent for interaction with the manager
    protected InternalStateAgent mAgent;
    
    /**
     * The agent is the DeviceManager, which gives a state read access to the shared device status.
     */
    public StateDeviceBase(InternalStateAgent agent){
        mAgent = agent;
    }
    
    protected abstract String getStateName();
    
    protected abstract String tag();
    
    /**
     * method when the battery state changes
     * @param data device data
     */
    public void onBatteryChanged(EventData data){
        // not interested at the moment
        if(Utility.FrameworkLogger.isLoggable(Level.FINE)){
            Trace.log(Utility.FrameworkLogger, Level.FINE, StateDeviceBase.class, "onBatteryChanged",
                    "onBatteryChanged is not implemented at this time");
        }
    }
    
    /**
     * method when call happens
     * @param data device data
     */
    public void onCallEvent(EventData data){
        // not interested at the moment
        if(Utility.FrameworkLogger.isLoggable(Level.FINE)){
            Trace.log(Utility.FrameworkLogger, Level.FINE, StateDeviceBase.class, "onCallEvent",
                    "onCallEvent is not implemented at this time ");
        }
    }
    
    
    
    /// helper methods
    
    /**
     * check if the battery is being charged
     * @param data device data
     * @return true if is charging
     */
    protected boolean isCharging(EventData data){
        //getting the charging state
        Integer chargingState = (data.getInt("status"));
        //is this the charging state (2 charging, 5 full)
        if(chargingState == 2 || chargingState == 5){
            
            if(Utility.FrameworkLogger.isLoggable(Level.FINE))
                Trace.log(Utility.FrameworkLogger, Level.FINE, StateDeviceBase.class, "isCharging", "Battery is charging");
            return true;
        }
         //no charging
        if(Utility.FrameworkLogger.isLoggable(Level.FINE))
            Trace.log(Utility.FrameworkLogger, Level.FINE, StateDeviceBase.class, "isCharging", "Battery is not charging");
        return false;
        
    }
    
    /**
     * check if is the battery low
     * @param data battery data
     * @return true if battery is low
     */
    protected boolean isBatteryLow(EventData data){
      int level =   data.getInt("level");
      int scale =   data.getInt("scale");
       //check if the data is corrupted
        if(level == -1 || scale == -1){
          
            if(Utility.FrameworkLogger.isLoggable(Level.FINE))
                Trace.log(Utility.FrameworkLogger, Level.FINE, StateDeviceBase.class, "isBatteryLow",
                        "isBatteryLow is false (not low)");
            
            return false;
        }
        //check if our bettary is below 25%
        if((float)level / scale < 0.25){
           
            if(Utility.FrameworkLogger.isLoggable(Level.FINE)){
                Trace.log(Utility.FrameworkLogger, Level.FINE, StateDeviceBase.class, "isBatteryLow",
                        "isBattery is true (low)");
            }
            
            return true;
        }
        
      
        if(Utility.FrameworkLogger.isLoggable(Level.FINE)){
            Trace.log(Utility.FrameworkLogger, Level.FINE, StateDeviceBase.class, "isBatteryLow",
                    "isBatteryLow is false (not low)");
        }
        return false;
    }
    
    /**
     * check if the call state is calling
     * @param data
     * @return true if calling or in call
     */
    protected boolean isCalling(EventData data){
        String stateCall = data.getString("STATE_KEY");
        //check the call state intent
        if(stateCall.equals("RINGING") || 
            stateCall.equals("OFFHOOK"))
            return true;
        
        return false;
    }
    
    /**
     * check if the battery is ok
     * @return true if battery is ok
     */
    protected boolean isBatteryOK(){
        //battery level is above 25% or charging or full
        if(mAgent.batteryLevel() > 0.25f || (mAgent.chargingStatus() == 2 || mAgent.chargingStatus() == 5))
            return true;
        else 
            return false;
    }
}
