/*
 * Carries an event payload as a raw key-to-object HashMap with typed put and get methods. Each
 * getter looks up the key and casts the value to the requested type. A missing key or a null value
 * yields the default. A value of the wrong type also yields the default, after the exception class
 * name is logged at SEVERE and its message at FINE. EMPTY is one instance shared by all users of
 * the class.
 */
package oracle.mobile.cloud.internal.devicestate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Helper class to support event data.
 * 
 */
public class EventData {
    
    public static final EventData EMPTY = new EventData();

    /**
     * The map is package-private, so classes in this package can read or replace it directly.
     */
    Map mMap = null;
    
    static {
        EMPTY.mMap = new HashMap();
    }

    public EventData() {
        mMap = new HashMap();
    }

    /**
     * A key stored with a null value counts as present here, even though every getter treats it as
     * missing.
     */
    public boolean containsKey(String key) {                
        return mMap.containsKey(key);
    }
    
    public Set keySet() {
        return mMap.keySet();
    }
    
    public Object get(String key) {
        return mMap.get(key);        
    }
        
    public void putBoolean(String key, Boolean value) {
        mMap.put(key, value);
    }
    
    public void putByte(String key, Byte value) {
        mMap.put(key, value);
    }
    
    public void putInt(String key, Integer value) {
        mMap.put(key, value);
    }
    
    public void putLong(String key, Long value) {
        mMap.put(key, value);
    }
    
    public void putDouble(String key, Double value) {
        mMap.put(key, value);
    }    
    
    public void putString(String key, String value) {
        mMap.put(key, value);
    }
    
    
    /**
     * The default here is false.
     */
    public Boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
    
    /**
     * Casting is the only type check, so a String "true" is not converted and yields defValue.
     */
    public Boolean getBoolean(String key, boolean defValue) {
        Object value = mMap.get(key);
        if ( value == null)
            return defValue;
        try {
            return (Boolean)value;
        }
        catch (ClassCastException ex) {
            if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger,EventData.class, "getBoolean", ex.getClass().getName());
                Trace.log(Utility.FrameworkLogger,  Level.FINE, EventData.class, "getBoolean", ex.getLocalizedMessage());
            }
            return defValue;
        }
        
    }   
        
    public Byte getByte(String key) {
        return getByte(key, (byte)0);
    }
    
    /**
     * The default is rebuilt through its decimal text. For example, 5 becomes "5" and then Byte 5.
     */
    public Byte getByte(String key, byte defValue) {
        Object value = mMap.get(key);
        if ( value == null)
            return Byte.valueOf(String.valueOf(defValue));
        try {
            return (Byte)value;
        }
        catch (ClassCastException ex) {
            if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger,EventData.class, "getByte", ex.getClass().getName());
                Trace.log(Utility.FrameworkLogger,  Level.FINE, EventData.class, "getByte", ex.getLocalizedMessage());    
            }
            return Byte.valueOf( String.valueOf(defValue));
        }
    }
    
    public Integer getInt(String key) {
        return getInt(key,0);
    }

    /**
     * A missing key returns the default. For example, -3 becomes "-3" and then Integer -3.
     */
    public Integer getInt(String key, int defValue) {
        Object value = mMap.get(key);
        if ( value == null)
            return Integer.valueOf(String.valueOf(defValue));
        try {
            // No widening is done. After putLong("n", 7L), getInt("n") fails this cast, logs, and
            // returns 0.
            return (Integer)value;
        }
        catch (ClassCastException ex) {
            if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger,EventData.class, "getInt", ex.getClass().getName());
                Trace.log(Utility.FrameworkLogger,  Level.FINE, EventData.class, "getInt", ex.getLocalizedMessage());    
            }
            return Integer.valueOf(String.valueOf(defValue));
        }
    }
    
    public Long getLong(String key) {
        return getLong(key, 0L);
    }
    
    /**
     * An Integer stored under the key fails the Long cast and yields defValue.
     */
    public Long getLong(String key, long defValue) {
        Object value = mMap.get(key);
        if ( value == null)
            return Long.valueOf(String.valueOf(defValue));
        try {
            return (Long)value;
        }
        catch (ClassCastException ex) {
            if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger,EventData.class, "getLong", ex.getClass().getName());
                Trace.log(Utility.FrameworkLogger,  Level.FINE, EventData.class, "getLong", ex.getLocalizedMessage());    
            }
            return Long.valueOf(String.valueOf(defValue));
        }
        
    }      
    /**
     * Unlike the two-argument form, this returns null both for a missing key and for a non-String
     * value.
     */
    public String getString(String key) {        
        Object value = mMap.get(key);
        if ( value == null)
            return null;
        try {
            return (String)value;
        }
        catch (ClassCastException ex) {
            if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger,EventData.class, "getString", ex.getClass().getName());
                Trace.log(Utility.FrameworkLogger,  Level.FINE, EventData.class, "getString", ex.getLocalizedMessage());    
            }
            return null;
        }
        
    }
    
    /**
     * A null value falls back to defValue, just like a missing key.
     */
    public String getString(String key, String defValue) {
        Object value = mMap.get(key);
        if ( value == null)
            return defValue;
        try {
            return (String)value;
        }
        catch (ClassCastException ex) {
            if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger,EventData.class, "getString", ex.getClass().getName());
                Trace.log(Utility.FrameworkLogger,  Level.FINE, EventData.class, "getString", ex.getLocalizedMessage());    
            }
            return defValue;
        }
    }   
    
    /**
     * Clearing EMPTY also empties it for every other holder.
     */
    public void clear() {
        mMap.clear();
    }

    public boolean isEmpty() {
        return mMap.isEmpty();
    }
}
