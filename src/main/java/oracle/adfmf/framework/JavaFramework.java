/*
 * Boots the embedded side of the framework from the command line. It parses three options and sets
 * up logging. It then installs an application class loader, built from the system class path and
 * active directory, as the thread's context class loader. It sets the default time zone and, on
 * one OS family, loads the native channel library. Last, it builds the feature context manager and
 * drives it through init, start and activate before enabling event broadcast and, if needed,
 * showing the default feature.
 */
package oracle.adfmf.framework;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;

import oracle.adfmf.Constants;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.event.EventSourceManager;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.cli.CommandLineArguments;
import oracle.adfmf.util.cli.Option;
import oracle.adfmf.util.logging.Trace;

/**
 * Bootstrap code to start up the embedded side of the framework from a main.
 */
public class JavaFramework {

  public static void main(String[] args) throws Exception {
      // If no context class loader is set, use the system class loader.
      if (Thread.currentThread().getContextClassLoader() == null) {
          Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());    
      }


    // getDefault returns a copy, so the setID call further down only changes this instance until
    // setDefault installs it.
    TimeZone timeZone = TimeZone.getDefault();
    String timeZoneID = null;
    
    // command line options: logging properties location, system class path and active directory
    Option[] options = new Option[3];
    // Each option is later looked up by its short name ("lp", "scp", "ad"), so these names must
    // match the getOption calls below.
    options[0] =  new Option("lp", "logging-properties", "logging-properties", "location of logging.properties", 1, 1);
    options[1] =  new Option("scp", "system-class-path", "system-class-path", "the system class path", 1, 1);
    options[2] =  new Option("ad", "active-directory", "active-directory", "the active directory", 1, 1);
    
    
    CommandLineArguments clicontainer = new CommandLineArguments(options);
    
    // ignore unknown arguments
    clicontainer.parse(args, false);
    
    // Boolean.valueOf is true only for "true" in any case, so a value such as "yes" leaves logging
    // enabled.
    String loggingPropertyValue = System.getProperty("maf.disableLogging", "false");
    
    boolean disableLogging = Boolean.valueOf(loggingPropertyValue);

    // redirect logging before the logger configuration is read
    Utility.redirectLogging(System.getProperty("redirectLoggingFilename"), 
                            true, 
                            disableLogging);
    
    
    // The loader is created once per process and its parent is the system class loader. Later
    // calls, such as the one in setEnvironment, get this same loader back. If any path cannot
    // become a URL, the loader is built with an empty URL array.
    URLClassLoader contextUrlClassLoader = EmbeddedFeatureContextManager.registerApplicationClassLoader(
        clicontainer.getOption("scp").getArg(), clicontainer.getOption("ad").getArg());

    
    // use the application class loader as the context class loader
    Thread.currentThread().setContextClassLoader( contextUrlClassLoader );

    // Reading the logger configuration comes after logging is redirected and after the context
    // class loader is switched.
    Utility.readLoggerConfig(clicontainer.getOption("lp").getArg());

        // Logging the build information of the Mobile Framework
        if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
            // The stream is closed automatically. A read failure goes to stderr rather than the
            // framework logger and does not stop startup.
            try (InputStream buildStream = Utility.getResourceAsStream("META-INF/build.properties")) {
                Properties buildProperties = Utility.loadPropertiesFromStream(buildStream);
                String job = buildProperties.getProperty("job");
                String build = buildProperties.getProperty("build");
                String revision = buildProperties.getProperty("revision");
                Trace.logInfo(Utility.FrameworkLogger, JavaFramework.class, "main", "Job: {0}; Build: {1}; Revision: {2}", new Object[] { job, build, revision });
            } catch (IOException ioe) {
                System.err.println("Exception while reading build properties: " + ioe.getLocalizedMessage());
            }
        }

    try {
        // If user.timezone is unset, setID(null) throws NullPointerException. The catch below logs
        // it as a warning and the default time zone stays as it was.
        timeZoneID = System.getProperty("user.timezone");
        timeZone.setID(timeZoneID);
        TimeZone.setDefault(timeZone);
        if(Utility.FrameworkLogger.isLoggable(Level.INFO)){
            Trace.logInfo(Utility.FrameworkLogger, JavaFramework.class, "main", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40118", new Object[]{timeZoneID});
        }
    }
    catch( Throwable e ){
        if(Utility.FrameworkLogger.isLoggable(Level.WARNING)){
            Trace.logWarning( Utility.FrameworkLogger, JavaFramework.class, "main", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40144", new Object[]{timeZoneID, e.getClass().getName()});
            Trace.log(Utility.FrameworkLogger, Level.FINE, JavaFramework.class, "main", e.getLocalizedMessage());
        }
    }


        if (Utility.FrameworkLogger.isLoggable(Level.INFO))
            Trace.logInfo(Utility.FrameworkLogger, JavaFramework.class, "main", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40063");

      // load the channel library on the device
      if( Utility.getOSFamily() == 1 &&
          Utility.getChannelSide() == Utility.CHANNEL_SIDE_EMBEDDED ){
        // The native channel library is loaded only on OS family 1 with the embedded channel side.
        // If loading fails, the error is logged and startup continues without it.
        try {
            if (Utility.FrameworkLogger.isLoggable(Level.FINER))
                Trace.log(Utility.FrameworkLogger, Level.FINER, JavaFramework.class, "main", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40148");
        
          System.loadLibrary("vmchannel");
            if (Utility.FrameworkLogger.isLoggable(Level.FINER))
                Trace.log(Utility.FrameworkLogger, Level.FINER, JavaFramework.class, "main", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40149");

            }
        catch( Throwable e ){
          if( Utility.FrameworkLogger.isLoggable(Level.WARNING) ){
              Trace.logWarning( Utility.FrameworkLogger, JavaFramework.class, "main", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40143", new Object[] { e.getClass().getName() } );
              Trace.log(Utility.FrameworkLogger, Level.FINE, JavaFramework.class, "main", e.getLocalizedMessage());
               }
            }
          }

      
    // With no arguments only an info message is logged. Otherwise each argument is logged at
    // FINEST, with null shown as the text "null".
    if (args == null || args.length <= 0) {
            if (Utility.FrameworkLogger.isLoggable(Level.INFO))
                Trace.logInfo(Utility.FrameworkLogger, JavaFramework.class, "main", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40065");
    } else {
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
        for (int i = 0; i < args.length; i++) {
              Trace.log(Utility.FrameworkLogger, Level.FINEST, JavaFramework.class, "main", "JavaFramework.main arg: {0}", new Object[] { args[i] != null ? args[i] : "null" });
            }
        }
    }

      // Start up the embedded framework
      EmbeddedFeatureContextManager featureContextManager =
          (EmbeddedFeatureContextManager)FeatureContextManagerFactory.getInstance(Constants.STANDARD_STARTUP_FRAMEWORK_FEATURES);

      // The control channel context is fetched before init, the hidden background context after
      // start, and the control channel again after activate. Each is touched only if it exists.
      FeatureContext featureContext =
          featureContextManager.getFeatureContext(Constants.CONTROL_CHANNEL_FEATURE);
      if (featureContext != null) {
        featureContext.isInitialized();
      }
      featureContextManager.init();
      featureContextManager.start();
      featureContext = featureContextManager.getFeatureContext(Constants.HIDDEN_BACKGROUND_FEATURE);
      if (featureContext != null) {
        featureContext.isInitialized();
      }
      featureContextManager.activate();
      featureContext = featureContextManager.getFeatureContext(Constants.CONTROL_CHANNEL_FEATURE);
      if (featureContext != null) {
        featureContext.isInitialized();
      }

      // Event broadcast is enabled only after the manager has been activated.
      EventSourceManager.enableBroadcast();

      // If activation left no current feature, the application navigates to its default feature.
      if (Utility.isEmpty(featureContextManager.getCurrentFeatureContextId())) {
          AdfmfContainerUtilities.gotoDefaultFeature();
      }
  }

}
