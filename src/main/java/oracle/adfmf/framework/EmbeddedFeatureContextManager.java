package oracle.adfmf.framework;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Level;

import javax.crypto.spec.SecretKeySpec;
import javax.el.ValueExpression;

import oracle.adf.model.datacontrols.device.PreferenceScope;
import oracle.adfmf.Constants;
import oracle.adfmf.application.AdfmfFrameworkLifeCycleListener;
import oracle.adfmf.container.EmbeddedFeatureInformation;
import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.LoadBundleDefinition;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.contract.adf.ManagedBeanDefinition;
import oracle.adfmf.framework.event.DataChangeManager;
import oracle.adfmf.framework.event.localnotification.NativeLocalNotificationEventInterceptor;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.model.AdfELContext;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.framework.security.AuthenticationListener;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.request.NativeToEmbeddedRequestHandler;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.ThreadUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XliffResourceBundle;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;
import oracle.maf.impl.containerization.ContainerizationPlatform;
import oracle.maf.impl.containerization.ContainerizationPlatformFactory;

/**
 * Embedded-side manager. The framework listener and every ServiceLoader-found lifecycle listener
 * are registered during construction, so they are in place before init(), start() or activate()
 * run.
 */
public class EmbeddedFeatureContextManager extends FeatureContextManager {
  public EmbeddedFeatureContextManager(String[] features) {
    super(features);
    
    // The framework listener is added ahead of the ServiceLoader-discovered listeners.
    addLifecycleListener(AdfmfFrameworkApplicationListener.class.getName());
    _registerAppLifecycleListeners();
  }


  /**
   * The cast only succeeds if the factory built an EmbeddedFeatureContextManager; any other type
   * throws ClassCastException.
   */
  public static EmbeddedFeatureContextManager getInstance() {
    // this keeps a handle to this instance in a factory
    return (EmbeddedFeatureContextManager)FeatureContextManagerFactory.getInstance();
  }

  /**
   * The map is a read-only view, so callers can't modify it, while changes to the underlying
   * instance still show through.
   */
  public Map<String, Object> getConfigProperties() {
    // It never changes so we use getInstance and wrap it with an Unmodifiable wrapper.
    return Collections.unmodifiableMap(AdfConfigProperties.getInstance());
  }

  @Override
  public void init() {
    super.init();
  }

  /**
   * Maps each path name to a file URL, making relative names absolute through File.toURI. A null
   * array gives an empty array. A MalformedURLException discards every URL built so far, not just
   * the bad one.
   */
  protected static URL[] getPathURLsFromPathNames(String[] pathNames) {
    URL[] urls = null;

    try {
                if(pathNames != null ){
                    urls = new URL[pathNames.length];
                    for(int i = 0; i < pathNames.length; i++){
                        urls[i] = new File( pathNames[i] ).toURI().toURL();
                    }
                }
    } catch (MalformedURLException e) {
        if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
            Trace.logWarning(Utility.FrameworkLogger, EmbeddedFeatureContextManager.class, "getPathURLsFromPathNames", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40050", new Object[] { e.getClass().getName() });
            Trace.log(Utility.FrameworkLogger, Level.FINE, EmbeddedFeatureContextManager.class, "getPathURLsFromPathNames", e.getLocalizedMessage());
        }
            urls = null;
    }
        // Never returns null, so the result can go straight to URLClassLoader.newInstance.
        return urls != null ? urls : new URL[0];
  }

  /**
   * Add notification of a provider change (outside of debugger) to be processed by the channels
   * supporting the application deployment descriptor of the application scope.
   * @param pce (application deployment descriptor provider change event)
   */
  public void addApplicationProviderChangeEvent(ProviderChangeEvent pce) {
    _addApplicationEvent(pce);
  }

  /**
   * Add notification of a property change (outside of debugger) to be processed by the channels
   * supporting the application deployment descriptor of the application scope.
   * @param pce (application deployment  descriptor property change event)
   */
  public void addApplicationPropertyChangeEvent(PropertyChangeEvent pce) {
    _addApplicationEvent(pce);
  }

  /**
   * Retrieve the AdfELContext
   * @return
   * @deprecated replaced by {@link #getMafELContext()}
   */
  @Deprecated
  public AdfELContext getAdfELContext() {
    // Returns the same object as getMafELContext(), because mafElContext is initialised from
    // adfElContext.
    return adfElContext;
  }
  
  public MafElContext getMafELContext() {
    return mafElContext;
  }
  
  /**
   * The argument is ignored, so both getters keep returning the field-initialised context.
   */
  public void setAdfELContext(AdfELContext adfELContext) {
    // obsolete here on the embedded side
  }

  public DataChangeManager getDataChangeManager() {
    // Returns null until the control channel's feature context is registered.
    EmbeddedFeatureContext fc = (EmbeddedFeatureContext)featureContext.get(Constants.CONTROL_CHANNEL_FEATURE);
    
     return (fc == null) ? null : fc.getDataChangeManager();
   }

  /**
   * The map is created on the first call, and later calls return that same map.
   */
  public HashMap getSecurityPolicyCache() {
    if (policyCache == null)
      policyCache = new HashMap();

      return policyCache;
    }

  public void registerFeatureContext(int featureId) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            Trace.log(Utility.FrameworkLogger, Level.FINE, getClass(), "registerFeatureContext", "embedded side is responding to a create channel message for channel " + featureId);

    super.registerFeatureContext(featureId);
  }

  public void removeLifecycleListener(String name) {
    appStateModel.unregisterListener(name);
  }
  
    /**
     * Storage is set first because the class loader paths come from its directories. The logger is
     * reloaded after storage is set, and preferences are populated after the environment field is
     * assigned.
     */
    public void setEnvironment(Environment environment) {
        PreferenceScope ps = PreferenceScope.getInstance();
        Utility.setStorageLocations(environment.getStorage());
        EmbeddedFeatureContextManager.registerApplicationClassLoader(environment.getStorage().getAppControllerDirectory(), environment.getStorage().getActiveDirectory());
        // reload the logger
        reloadLoggerConfig();
        this.environment = environment;
        ps.populatePreferencesMap(environment.getPreferences());
        // The flag is static, so the launch URL and stored notification are replayed at most once
        // per process, not once per environment update.
        if (_sApplicationClassLoader != null && _isFirstEnvironmentUpdate) {
            _isFirstEnvironmentUpdate = false;

            // Process the launch URL as part of the startup sequence.
            String url = environment.getApplicationLaunchURL();
            if (Utility.isNotEmpty(url)) {
                NativeToEmbeddedRequestHandler.onOpenURL(url, 1);
            }
        
            // If we have a local notification payload stored, process it as part of the startup sequence:
            HashMap localNotification = environment.getLocalNotificationPayload();
            // A null or empty payload is skipped.
            if ((localNotification != null) && (!localNotification.isEmpty())) {
                NativeLocalNotificationEventInterceptor.onLocalNotification(localNotification, 1);
            }
        }
    }

  
  
  public ApplicationScope getApplicationScope() {
    return applicationScope;
  }
  
  public Map<String, Object> getSharedScope() {
    return sharedScope;
  }
  
  public Environment getEnvironment() {
    return environment;
  }
  
  public DeviceProperties getDeviceProperties(){
    return deviceProperties;
  }
  
    /**
     * Null until registerApplicationClassLoader has run.
     */
    public static URLClassLoader getApplicationClassLoader(){
        return _sApplicationClassLoader;
    }
    
    /**
     * The listener class is added before the superclass stores the information. For login
     * features, an authentication platform is only associated when none exists yet for that
     * credential store key, so the first association for a key is kept across repeated calls.
     */
    public void setApplicationInformation(ApplicationInformationImpl applicationInformation){
        String applicationDefID = null;
        String currentFeatureContextId = null;
        
        addLifecycleListener(applicationInformation.getListenerClass());
        super.setApplicationInformation(applicationInformation);
        

        List<FeatureInformation> features = applicationInformation.getFeatures();
        
        // set the associated AuthenticationPlatform based on feature for login specific Feature  
        ContainerizationPlatform platform = ContainerizationPlatformFactory.getContainerizationPlatform();
        for (FeatureInformation featureInfo : features) {
            if (!Utility.isLoginFeature(featureInfo)) {
                continue;
            }
            String secStoreRefKey = featureInfo.getCredentialStoreKey();
            if (AuthenticationPlatformUtility.lookupByCredentialStoreKey(secStoreRefKey) == null) {
                // Register the AuthenticationPlatform for the credential store key, created by the
                // containerization platform.
                AuthenticationPlatformUtility.associateCredentialStoreKeyAndAuthenticationPlatform(secStoreRefKey, 
                      platform.getAuthenticationPlatform(secStoreRefKey));
          }
        }

        // ensure the current feature to show is set correctly/valid.
        FeatureContext fc = null;
        // applicationDefID stays null unless the current feature exists and is unavailable. In
        // that case the default feature id is handed on.
        if ((fc = getFeatureContext(getCurrentFeatureContextId())) != null) {
            // check the availability of current display feature.  If it was not available
            // switch to the default feature.
             if (!fc.isAvailable()) {
                 currentFeatureContextId = getCurrentFeatureContextId();
                 applicationDefID = getDefaultFeatureContextId();
            
                if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINE, EmbeddedFeatureContextManager.class, "setApplicationInformation", 
                              "The current feature '" + currentFeatureContextId + " is no longer available.  " 
                              + "Switching to feature '" + applicationDefID + ".");
                }
               
             } 
        }

        // applicationDefID is null when the current feature is available or has no context.
        EmbeddedToNativeRequest.setApplicationInformation(applicationInformation, applicationDefID, false);
    }
    
  public void shutdown() {
    // stop reporting performance statistics
    MonitorFactory.stopReportingStatistics();
  }



  /**
   * The application information is refreshed before the superclass start sequence runs.
   */
  public void start() {
    // Refresh the application information before starting
    AdfmfJavaUtilities.updateApplicationInformation(false);

    super.start();
  }

  public String toString() {
    return "Embedded Feature Context Manager created at " + created;
  }

  protected FeatureContext createFeatureContext(FeatureContextManager featureContextManager, int ID, String name, String type) {
    return new EmbeddedFeatureContext(featureContextManager, new Integer(ID), name, type);
  }

  protected void deleteFeatureContext(FeatureContext featureContext) {

  }

  /**
   * Synchronized, so only one loader is ever created. Later calls ignore their arguments and
   * return the first loader. Its parent is the system class loader.
   */
  public synchronized static URLClassLoader registerApplicationClassLoader(String controllerDir, String activeDir) {
        if (_sApplicationClassLoader == null) {
            String[] components =
                EmbeddedFeatureInformation.computeFrameworkClassPath(controllerDir, activeDir);
            _sApplicationClassLoader =
                URLClassLoader.newInstance(getPathURLsFromPathNames(components), ClassLoader.getSystemClassLoader());
        }

      return _sApplicationClassLoader;
  }

  // Creates the feature context and loads the application and feature bundles into it.
  protected FeatureContext getOrCreateFeatureContext(FeatureInformation featureInfo) {
    EmbeddedFeatureContext featureContext =
        (EmbeddedFeatureContext)super.getOrCreateFeatureContext(featureInfo);

    _copyApplicationBundles(featureContext);
    
    // Add the feature resources:
    AdfmfJavaUtilitiesInternal.loadBundles(featureContext, ContainerMetaDataManager.getFeaturesLoadBundles(featureInfo.getId()));
    
    // If the feature name is an EL expression, resolve it now
    String featureName = featureInfo.getName();
    if (Utility.isExpression(featureName)) {
        Object name = AdfmfJavaUtilitiesInternal.getElValueInContext(featureContext, featureName);
        ((EmbeddedFeatureInformation)featureInfo).setName(name != null ? name.toString() : featureName);
    }
    
    
    return featureContext;
  }

  /**
   * Copies each application XLIFF bundle from the hidden background feature into the given
   * context. The thread alternates between the two contexts: attached to the background one to
   * read, then to the target to write, and ends attached to the context it started on.
   */
  private void _copyApplicationBundles(EmbeddedFeatureContext featureContext) {
    List<LoadBundleDefinition> lbdList = ContainerMetaDataManager.getApplicationDefinition().getLoadBundles();
    
    if (lbdList != null) {
        FeatureContext startingContext = EmbeddedFeatureContext.getInstance();

        try {
            FeatureContext appFC = getInstance().getFeatureContext(Constants.HIDDEN_BACKGROUND_FEATURE);

        // for all application bundles, copy them to the current feature/thread
        for (LoadBundleDefinition lbd : lbdList) {
            // attach to the feature context that loaded the bundle to read it
            appFC.threadAttach();
                
            // The variable lookup resolves against whichever feature context is attached, which is
            // why appFC is attached first.
            Object obj = AdfmfJavaUtilitiesInternal.getVariableInContext(getInstance().getMafELContext(), lbd.getVar());
            
            // Variables that are missing or not XLIFF bundles are skipped.
            if (obj != null && obj instanceof XliffResourceBundle) {
                XliffResourceBundle xliffResourceBundle = (XliffResourceBundle) obj;
                // copy to the current feature/thread
                featureContext.threadAttach();
                MafElContext mafElContext = getInstance().getMafELContext();
                ValueExpression bundleValueExpression =
                    mafElContext.getExpressionFactory().createValueExpression(xliffResourceBundle, XliffResourceBundle.class);
                // The bundle is wrapped as a constant value expression, so the target context sees
                // the same bundle object.
                mafElContext.getVariableMapper().setVariable(lbd.getVar(), bundleValueExpression);       
            }
        } // end of for loop
        } catch (Throwable t) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, EmbeddedFeatureContextManager.class, "_copyApplicationBundles", t);
            }
        } finally {
            // Whatever the outcome, the thread is reattached to the context it started on, if any.
            if (startingContext != null) {
                startingContext.threadAttach();
            }
        }

    }
  }

  /**
   * Synchronized, so callers wait while the definitions are filled on the first call. The field is
   * assigned before initAppScopeBeanDefinitions, which fills it.
   */
  public synchronized HashMap getAppScopeBeanDefinitions() {
      if (appScopeBeanDefs == null) {
        appScopeBeanDefs = new HashMap();
        initAppScopeBeanDefinitions();
      }
        return appScopeBeanDefs;
  }

    /**
     * If there is already a different registered AuthenticationListener then we throw an exception
     * to make sure that the developer only provides one AuthenticationListener in their
     * application
     *
     * @param listener the created listener object
     * @throws AdfException - ADF-MF-11211 - Only one listener of type
     * <listenerName> may be created.
     */
  public void onListenerCreated(Object listener) {
      // Only AuthenticationListener instances are checked. Registering the same instance again is
      // accepted.
      if (listener instanceof AuthenticationListener) {

          AuthenticationListener authenticationListener =
              AuthenticationPlatformUtility.getAuthenticationListener();
          if (authenticationListener != null && authenticationListener != listener) {
              throw new AdfException("ERROR",
                                     "oracle.adfmf.resource.CDCErrorBundle", 
                                     "ADF-MF-11211", null);
          }

          AuthenticationPlatformUtility.setAuthenticationListener((AuthenticationListener)listener);
      }
  }
  
  private void initAppScopeBeanDefinitions() {
    List<ManagedBeanDefinition> beanDefs = ContainerMetaDataManager.getApplicationScopeBeanDefinitions();
    for (ManagedBeanDefinition bd : beanDefs) {
      EmbeddedUtility.addBeanDefinition(appScopeBeanDefs, bd, false);
    }
  }

  /**
   * The value is cached after the first native request. A null answer is requested again on the
   * next call.
   */
  public String getApplicationPID() {
    if (applicationPID == null)
      applicationPID = EmbeddedToNativeRequest.getApplicationPID();
    
    return applicationPID ;
  }


  /**
   * Only an empty id triggers the alert. This method itself neither returns early nor throws
   * afterward.
   */
  protected void validateDefaultFeatureContextId(String defaultFeatureId) {
      // if the default feature context id is null then we're in trouble!
      if (Utility.isEmpty(defaultFeatureId)) {
          if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
              Trace.log(Utility.FrameworkLogger, Level.SEVERE, getClass(), "validateDefaultFeatureContextId", 
                        "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11195", new Object[] {});
          }

          // The application cannot start without a default feature, so show a fatal alert
          EmbeddedToNativeRequest.NativeAlert.panic(Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40159"),
                                                    Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11195"));
      }
  }

    /**
     * Warms up the cipher classes on a background thread.
     */
    private static void performanceBootstrapping() {
        Runnable bootstrap = new Runnable() {
            public void run() {
                String TRANSFORM = "AES/ECB/PKCS5Padding";
                byte[] keyMaterial = null;
                final int AES_KEY_SIZE = 16;

              try {

                  AdfmfJavaUtilitiesInternal.getDefaultCipher(TRANSFORM);

                  // build 16 bytes of key material from the application id
                  keyMaterial = new byte[AES_KEY_SIZE];
                  byte controllerValue[] = Utility.stringToBytes(ContainerMetaDataManager.getApplicationDefinition().getId());
                  final int KEY_MATERIAL_SIZE = keyMaterial.length;
                  final int CONTROLLER_VALUE_SIZE = controllerValue.length;
                  
                  for (int x = 0; x < KEY_MATERIAL_SIZE; ++x) {
                      if (x < CONTROLLER_VALUE_SIZE) {
                          keyMaterial[x] = controllerValue[x];  
                      } else {
                          keyMaterial[x] = (byte)x;
                      }
                  }

                  // make a key from that key material
                  SecretKeySpec keySpec = new SecretKeySpec(keyMaterial, "AES");

                  AdfmfJavaUtilitiesInternal.getDefaultEncryptCipher(TRANSFORM, keySpec);
                  AdfmfJavaUtilitiesInternal.getDefaultDecryptCipher(TRANSFORM, keySpec);
                    
              } catch (Throwable t) {
                  // ignore 
                  System.out.println("Threw an exceptions in background thread: " + t);
              }
          }

        };
        
        ThreadUtil.getInstance().getCachedThreadPool().execute( bootstrap );
    }

  /**
   * Fans one application event out to every registered feature, each with its own id. The snapshot
   * is taken under the map's lock and the enqueuing happens outside it. Null entries are skipped.
   */
  private void _addApplicationEvent(Object event) {
    HashSet<FeatureContext> clones = null;
    // clone it so we don't get concurrent mod exceptions if we're posting to a shown feature
    synchronized (featureContext) {
      clones = new HashSet<FeatureContext>(featureContext.values());
    }
    for (FeatureContext fc : clones) {
      DataChangeManager dcm = null;
      if (fc != null) {
        dcm = ((EmbeddedFeatureContext)fc).getDataChangeManager();
        dcm.enqueue(fc.getId(), event);
      }
    }
  }

  /**
   * ServiceLoader.load(Class) searches the thread's context class loader. Providers on the
   * application paths are found only if that loader was set before this manager is constructed.
   */
  private void _registerAppLifecycleListeners() {
    ServiceLoader<AdfmfFrameworkLifeCycleListener> loader = ServiceLoader.load(AdfmfFrameworkLifeCycleListener.class);
    AdfmfFrameworkLifeCycleListener appListener;

    for (Iterator<AdfmfFrameworkLifeCycleListener> iterator = loader.iterator(); iterator.hasNext();) {
      appListener = iterator.next();

      addLifecycleListener(appListener);
    }
  }

 
  private AdfELContext adfElContext = new AdfELContext();
  private MafElContext mafElContext = adfElContext;
  private Environment environment;
  private DeviceProperties deviceProperties = new DeviceProperties();
  /**
   * Static, so it is shared by every instance in the process.
   */
  private static boolean _isFirstEnvironmentUpdate = true;
  private ApplicationScope applicationScope = new ApplicationScope("applicationScope");
  /**
   * Volatile only covers replacing the reference; the HashMap itself is not synchronized.
   */
  private volatile Map<String, Object> sharedScope = new HashMap<String, Object>();
  private HashMap policyCache;
  private HashMap appScopeBeanDefs = null;
  private String applicationPID = null;
  private static URLClassLoader _sApplicationClassLoader = null;
}
