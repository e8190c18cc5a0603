/*
 * Gets the synchronizer's configuration-file helper and exposes its server groups. getConfig takes
 * the settings from SynchronizerFactory, calls their non-public getConfigFileHelper accessor
 * through reflection, and stores both results in fields. getServerGroups calls getConfig on every
 * request. On any exception it logs the exception class name at SEVERE and its message at FINE,
 * then returns null.
 */
package oracle.mobile.cloud.internal.concrete;

import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.mobile.cloud.SynchronizerSettings;
import oracle.mobile.cloud.internal.ConfigFileHelper;

/**
 * Concrete MAF framework implementation
 * interaction with OMCE Synchronizer  
 * 
 */
public class  SyncMafConfig {    
    private SynchronizerSettings settings;    
    private ConfigFileHelper configFile=null;
	public SyncMafConfig() {
	}

    /**
     * The settings and helper fields are overwritten on every call. A missing accessor or a failed
     * invoke reaches the caller as an Exception.
     */
    private ConfigFileHelper getConfig() throws Exception {        
        settings = SynchronizerFactory.getSynchronizer().getSettings();       
        
        // the config file helper accessor is not public, so it is reached via reflection
        Method m = settings.getClass().getDeclaredMethod("getConfigFileHelper", new Class[] {});
        m.setAccessible(true);
        configFile = (ConfigFileHelper)m.invoke(settings, new Object[]{});        
        return configFile;
    }
    
    public List getServerGroups() {        
        try {
            ConfigFileHelper config = getConfig();
            if ( config == null)
                return null;
            // This reads the field that getConfig has just set, so it holds the same helper as
            // config.
            return configFile.getServerGroups();
        }
        catch (Exception e) {
            if ( Utility.FrameworkLogger.isLoggable(Level.SEVERE) ) {
                Trace.logSevere(Utility.FrameworkLogger, SyncMafConfig.class, "getServerGroups", e.getClass().getName());                
                Trace.log(Utility.FrameworkLogger, Level.FINE, SyncMafConfig.class, "getServerGroups", e.getLocalizedMessage());        
            }
            return null;
        }
    }    
    
}
