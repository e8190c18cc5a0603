package oracle.mobile.cloud.internal.devicestate;

/**
 *  This class represents the device state event data  
 *  
 */
public class DeviceStateChangeEventData {
	private final String mPrevious;
	private final String mCurrState;
	private final Object mData;
	
	public DeviceStateChangeEventData(String previousState, String currState, Object data) {
		mPrevious = previousState;
		mCurrState = currState;
		mData = data;
	}
	
	public String getPrevioursState() {
		return mPrevious;
	}
	
	public String getCurrState() {
		return mCurrState;
	}

	// check if state changed 
	public boolean isStateChanged() {
		// Throws NullPointerException when the current state is null; a null previous state counts
		// as changed.
		return !mCurrState.equals(mPrevious);
	}
	

}
