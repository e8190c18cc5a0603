/*
 * Presents an HttpConnection whose requests go to a synchronizer that answers from a local cache
 * or a remote service, instead of opening a socket itself. Callers set the method and headers
 * while the connection is in setup; the first call that needs an answer runs prepareResponse once.
 * prepareResponse turns X-Sync-* request headers into a SyncPolicy, sends the request through an
 * inner SyncClientCall and blocks until a callback fills in the response code, message, headers
 * and input stream. For POST, PUT and PATCH, openOutputStream starts the request early and waits
 * for the synchronizer to hand over a body stream. Status moves from SETUP to CONNECTED to CLOSED;
 * setters fail after setup, and reads fail after close.
 */
package oracle.mobile.cloud;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.microedition.io.HttpConnection;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.mobile.cloud.internal.ResourceFile;
import oracle.mobile.cloud.internal.SyncError;
import oracle.mobile.cloud.internal.SyncException;
import oracle.mobile.cloud.internal.SyncPolicy;
import oracle.mobile.cloud.internal.SyncResource;
import oracle.mobile.cloud.internal.Synchronizer;
import oracle.mobile.cloud.internal.SynchronizerRequestCallback;
import oracle.mobile.cloud.internal.SynchronizerWorkerManager;
import oracle.mobile.cloud.maf.SyncCacheLifeCycleListener;

public class SyncHttpConnection implements HttpConnection {

  public static final String PATCH = "PATCH";
  public static final String PUT = "PUT";
  public static final String DELETE = "DELETE";

  /**
   * Connection states: SETUP until prepareResponse first runs, CONNECTED after that, CLOSED once
   * close has run.
   */
  private static final int CONNECTED = 1;
  private static final int CLOSED = 2;
  private static final int SETUP = 0;

  /**
   * Class name with the package prefix and its dot cut off, leaving the simple name.
   */
  private static String TAG =
          SyncHttpConnection.class.getName().substring(SyncHttpConnection.class.getPackage().getName().length() + 1);
  
  private String url;
  /**
   * Parsed once in the constructor; the URL-part getters read from it, and getPolicy uses it to
   * look up the configured policy.
   */
  private URL urlObject;

  /**
   * Created on first need by prepareOutputStream or prepareResponse and then reused, so a body
   * stream opened early and the later response share one callback object and its wait flag.
   */
  private SyncClientCall call = null;

  /**
   * Set by the callbacks to the resource data, the message bytes or the error text bytes; it stays
   * null when none of these is supplied.
   */
  private InputStream inputStream;
  /**
   * Body stream handed over by the synchronizer; prepareResponse flushes and closes it before
   * waiting for the answer.
   */
  private OutputStream outputStream;
  private String requestMethod = "GET";
  /**
   * Plain HashMap, so getRequestProperty matches keys case-sensitively.
   */
  private Map requestHeaders = new HashMap();
  /**
   * Replaced as a whole by setResponseHeaders; values may be a String or a List, which
   * getHeaderField handles.
   */
  private Map responseHeaders = new HashMap();
  private String responseMessage;

  /**
   * Values of -1 mean the header has not been read yet; the getters below cache what they parse
   * here.
   */
  private long lastModified = -1;
  private long date = -1;
  private String contentType;
  private String encoding;
  private long contentLength = -1;
  private int responseCode = -1;
  private int status = SETUP;
  /**
   * Once true, later method and header changes are dropped without error, because the request has
   * already gone to the synchronizer.
   */
  private boolean outputStreamOpened;

  /**
   * Primary constructor for the SyncHttpConnection class.
   * @param url The URL of the connection.
   * @throws MalformedURLException
   */
  public SyncHttpConnection(String url) throws MalformedURLException {
    super();
    // A null url is rejected before parsing; a malformed one makes new URL throw
    // MalformedURLException.
    if (url == null) {
      throw new IllegalArgumentException("url must not be null");
    }
    this.url = url;
    this.urlObject = new URL(url);
  }

  /**
   * Gets the URL as passed to the constructor.
   * @return The URL of the connection
   */
  public String getURL() {
    return this.url;
  }

  public String getProtocol() {
    return this.urlObject.getProtocol();
  }

  public String getHost() {
    return this.urlObject.getHost();
  }

  public String getFile() {
    return this.urlObject.getFile();
  }

  public String getRef() {
    return this.urlObject.getRef();
  }

  public String getQuery() {
    return this.urlObject.getQuery();
  }

  public int getPort() {
    return this.urlObject.getPort();
  }

  public String getRequestMethod() {
    return this.requestMethod;
  }

  public void setRequestMethod(String method) throws IOException {
    if (status == CLOSED) {
      throw new IOException("IO operations can not be invoked if the connection is closed");
    } else if (status == CONNECTED) {
      throw new IOException("Can not set request method once connected");
    }
    // Only these five methods are accepted, case-insensitively; for example "patch" is stored as
    // "PATCH" (upper-cased with Locale.US) so the later exact equals checks match.
    if (!method.equalsIgnoreCase(HttpConnection.GET) &&
        !method.equalsIgnoreCase(DELETE) &&
        !method.equalsIgnoreCase(HttpConnection.POST) &&
        !method.equalsIgnoreCase(PUT) &&
        !method.equalsIgnoreCase(PATCH)) {
      throw new IllegalArgumentException("Request method unknown");
    }
    // After the body stream has been opened the call passes the checks but leaves the method
    // unchanged.
    if (!this.outputStreamOpened) {
      this.requestMethod = method.toUpperCase(Locale.US);
    }
  }

  public String getRequestProperty(String key) {
    return (String)this.requestHeaders.get(key);
  }

  public void setRequestProperty(String key, String value) throws IOException {
    if (status == CLOSED) {
      throw new IOException("IO operations can not be invoked if the connection is closed");
    } else if (status == CONNECTED) {
      throw new IOException("Can not set request parameters once connected");
    }
    
    // An empty key is rejected, but a null value is stored as given.
    if(key == null || key.equalsIgnoreCase("")) {
      throw new IllegalArgumentException("Request property key can not be null/blank");
    }

    if (!this.outputStreamOpened) {
      this.requestHeaders.put(key, value);
    }
  }

  public int getResponseCode() throws IOException {
    prepareResponse();
    return this.responseCode;
  }

  public String getResponseMessage() throws IOException {
    prepareResponse();
    return this.responseMessage;
  }

  /**
   * Expiration is not tracked; the result is 0 every time.
   */
  public long getExpiration() {
    return 0;
  }

  public long getDate() throws IOException {
    prepareResponse();
    // If the Date header is missing or fails to parse, date stays -1, the header is parsed again
    // on every call, and 0 is returned.
    if (this.date == -1) {
      this.date = getHeaderFieldDate("date", -1);
    }
    return (this.date == -1) ? 0 : this.date;
  }

  public long getLastModified() throws IOException {
    prepareResponse();
    if (this.lastModified == -1) {
      this.lastModified = this.getHeaderFieldDate("last-modified", -1);
    }
    return (this.lastModified == -1) ? 0 : this.lastModified;
  }

  public String getType() {
    String result;
    try {
      this.prepareResponse();
      if (this.contentType == null) {
        // The header is looked up case-insensitively; an IOException, such as from a closed
        // connection, becomes null below.
        this.contentType = this.getHeaderField("Content-Type");
      }
      result = this.contentType;
    } catch (IOException e) {
      result = null;
    }
    return result;
  }

  public String getEncoding() {
    String result;
    try {
      this.prepareResponse();
      if (this.encoding == null) {
        this.encoding = this.getHeaderField("Content-Encoding");
      }
      result = this.encoding;
    } catch (IOException e) {
      result = null;
    }
    return result;
  }

  public long getLength() {
    long result;
    try {
      this.prepareResponse();
      if (this.contentLength == -1) {
        // A non-numeric Content-Length makes getHeaderFieldInt throw NumberFormatException, which
        // is not an IOException and so is not caught here.
        this.contentLength = this.getHeaderFieldInt("Content-Length", -1);
      }
      result = this.contentLength;
    } catch (IOException e) {
      result = -1;
    }
    return result;
  }

  public InputStream openInputStream() throws IOException {
    this.prepareResponse();
    // May be null when the callback supplied no stream, for example onSuccess with a null
    // resource.
    return this.inputStream;
  }

  public DataInputStream openDataInputStream() throws IOException {
    return new DataInputStream(this.openInputStream());
  }

  public void close() {
    try {
      // Running prepareResponse here means closing a connection that was never read still sends
      // the request and waits for it; a second close throws inside it, which is caught, and status
      // ends CLOSED either way.
      this.prepareResponse();
      if (this.inputStream != null) {
        this.inputStream.close();
        this.inputStream = null;
      }
      if (this.outputStream != null) {
        this.outputStream.close();
        this.outputStream = null;
      }
    } catch (IOException e) {
      // ignore
    } finally {
      status = CLOSED;
    }
  }

  public OutputStream openOutputStream() {
    OutputStream stream;
    // Later calls return the first stream. For GET and DELETE that stream is null, but the flag is
    // still set, so method and header changes stop taking effect.
    if (this.outputStreamOpened) {
      stream = this.outputStream;
    } else {
      this.outputStream = this.prepareOutputStream();
      this.outputStreamOpened = true;
      stream = this.outputStream;
    }
    return stream;
  }

  public DataOutputStream openDataOutputStream() {
    DataOutputStream result;
    OutputStream stream = this.openOutputStream();
    // Null when the method has no body or the synchronizer finished without asking for one.
    if (stream == null) {
      result = null;
    } else {
      result = new DataOutputStream(stream);
    }
    return result;
  }

  public String getHeaderField(String name) throws IOException {
    String result;
    Map headers = this.getResponseHeaders();
    if (headers != null) {
      Set keys = headers.keySet();
      Iterator iterator = keys.iterator();
      String key = null;
      // Scans every key and stops at the first case-insensitive match: a String value is returned,
      // a List gives its last element (["a","b"] gives "b"), and an empty list, any other type or
      // no match gives null.
      do {
        if (!iterator.hasNext()) {
          result = null;
          break;
        }
        key = (String)iterator.next();
        if (key != null && key.length() != 0 && key.compareToIgnoreCase(name) == 0) {
          Object object = headers.get(key);
          if (object instanceof String) {
            result = (String)object;
            break;
          }
          if (object instanceof List) {
            List array = (List)object;
            result = array.size() > 0 ? (String)array.get(array.size() - 1) : null;
            break;
          }
          result = null;
          break;
        }
      } while (true);
    } else {
      result = null;
    }
    return result;
  }

  public String getHeaderField(int index) throws IOException {
    String result;
    // Values and keys come from the same HashMap, so for an unchanged map index i here pairs with
    // getHeaderFieldKey(i); an index past the end gives null and a negative one throws.
    List keys = new ArrayList(this.getResponseHeaders().values());
    if (keys.size() <= index) {
      result = null;
    } else {
      result = (String)keys.get(index);
    }
    return result;
  }

  public int getHeaderFieldInt(String name, int def) throws IOException {
    String header = getHeaderField(name);

    if (header == null) {
      return def;
    }
    // A non-numeric header value throws NumberFormatException.
    return Integer.valueOf(header);
  }

  public String getHeaderFieldKey(int index) throws IOException {
    String result;
    List keys = new ArrayList(this.getResponseHeaders().keySet());
    if (keys.size() <= index) {
      result = null;
    } else {
      result = (String)keys.get(index);
    }
    return result;
  }

  public long getHeaderFieldDate(String name, long def) throws IOException {
    long ret = def;
    // The value must fit the GMT format in getServerTime; a missing or unparsable header gives
    // def.
    String header = getHeaderField(name);

    if (header == null) {
      return def;
    }
    try {
      ret = getServerTime(header).getTime();
    } catch (ParseException ex) {
      ret = def;
    }
    return ret;
  }

  private Map getResponseHeaders() throws IOException {
    // Every header read goes through here, so the first one sends the request.
    this.prepareResponse();
    return this.responseHeaders;
  }

  private void setResponseHeaders(Map headers) {
    // Stores a copy, so later changes to the caller's map are not seen here.
    this.responseHeaders = new HashMap(headers);
  }

  private void setResponseCode(int code) {
    this.responseCode = code;
  }

  private void setResponseMessage(String message) {
    this.responseMessage = message;
  }

  private Map getRequestHeaders() {
    return this.requestHeaders;
  }

  private void setInputStream(InputStream stream) {
    this.inputStream = stream;
  }

  /**
   * Turns the synchronizer's asynchronous callbacks into blocking calls; each callback stores its
   * result on connection and then wakes the thread waiting on lock.
   */
  private class SyncClientCall extends SynchronizerRequestCallback {

    /**
     * Set by wakeupThread and cleared by the waiter, so every wakeup releases exactly one
     * blockCurrentThread call.
     */
    private boolean done = false;
    private Object lock = new Object();
    private SyncResource resource = null;
    private SyncError error = null;
    /**
     * Body stream supplied through onPopulateBodyStream.
     */
    private OutputStream outputStream = null;

    private Synchronizer getSynchronizer() {
      return SynchronizerWorkerManager.getManager().getSynchronizerWorker();
    }

    /**
     * When false, the callbacks close the data stream and notify the listener instead of handing
     * the stream to the connection.
     */
    private boolean isSynchronous = true;
    private SyncHttpConnection connection;

    private void blockCurrentThread() {

      // Waits in a loop so that early wakeups and interrupts, which are ignored, do not end the
      // wait; clearing done makes the next call wait for a new callback.
      while (true) {
        synchronized (lock) {
          if (done == false) {
            try {
              lock.wait();
            } catch (InterruptedException e) {
            }
          } else {
            done = false;
            break;
          }
        }
      }
      
      // Only error code -1 throws; other error codes return normally with the response code that
      // onError set.
      if (error != null) {
        // -1 signals a connection failure
        if (error.getCode() == -1) {
          throw new SyncException(error.toString());
        }
      }
    }

    public OutputStream prepareOutputStream(String path, SyncHttpConnection connection, SyncPolicy policy,
                                            String requestMethod) {
      OutputStream stream;
      // Methods without a body return null without contacting the synchronizer.
      if (requestMethod.equals(HttpConnection.GET) || requestMethod.equals(DELETE)) {
        stream = null;
      } else {
        this.connection = connection;
        Synchronizer synchronizer = getSynchronizer();

        if (requestMethod.equals(HttpConnection.POST)) {
          synchronizer.postResource(path, connection.getRequestHeaders(), policy, this);
        } else if (requestMethod.equals(PUT)) {
          synchronizer.putResource(path, connection.getRequestHeaders(), policy, this);
        } else if (requestMethod.equals(PATCH)) {
          synchronizer.patchResource(path, connection.getRequestHeaders(), policy, this);
        } else {
          throw new IllegalArgumentException("Request method unknown");
        }
        // Waits until onPopulateBodyStream supplies the stream, or a success or error callback
        // ends the request, in which case the stream is null and the answer stays ready for
        // getResponse.
        this.blockCurrentThread();
        stream = outputStream;
        if (stream == null) {
          // The request finished without asking for a body, so done is set again; otherwise
          // getResponse's later blockCurrentThread would wait for a callback that has already
          // come.
          this.wakeupThread();
        }
      }
      return stream;
    }

    public void getResponse(String path, SyncHttpConnection connection, SyncPolicy policy, String requestMethod,
                            boolean isSynchronous) throws IOException {

      this.connection = connection;
 
      Synchronizer synchronizer = getSynchronizer();

      this.isSynchronous = isSynchronous;

      // DELETE is sent here. POST, PUT and PATCH are sent here only if no body stream was opened:
      // prepareOutputStream then sends them and any stream it gets is closed empty. If a stream
      // was opened earlier, the request is already in flight and only the wait below remains.
      if (requestMethod != null && !requestMethod.equalsIgnoreCase(HttpConnection.GET)) {
        if (requestMethod.equalsIgnoreCase(DELETE)) {
          synchronizer.deleteResource(path, connection.getRequestHeaders(), policy, this);
        } else if (this.outputStream == null && !connection.outputStreamOpened) {
          this.prepareOutputStream(path, connection, policy, requestMethod);
          if (this.outputStream != null) {
            this.outputStream.close();
          }
        }
      } else {
        // A null method is treated as GET and written back to the connection.
        if(requestMethod == null) {
          connection.requestMethod = GET;          
        }
        synchronizer.getResource(path, connection.getRequestHeaders(), policy, SynchronizerWorkerManager
            .getManager().getSynchronizerWorker().getSettings().isLazyPersistence(), this);
      }
      // Non-blocking calls return at once and their callbacks finish later.
      if (this.isSynchronous) {
        this.blockCurrentThread();
      }
    }

    private void wakeupThread() {
      synchronized (this.lock) {
        this.done = true;
        this.lock.notify();
      }
    }

    public void onPopulateBodyStream(OutputStream stream) throws Exception {
      // Stores the body stream and releases prepareOutputStream.
      outputStream = stream;
      this.wakeupThread();
    }

    public void onSuccess(SyncResource resource, int statusCode) {
      this.resource = resource;
      // A status of 0 leaves the response code unchanged (still -1 if nothing set it) and clears
      // the message.
      if(statusCode != 0) {
        connection.setResponseCode(statusCode);
      } else {
        connection.setResponseMessage(null);        
      }
      if (this.resource != null) {
        // Adds the last sync time in milliseconds and the synchronizer's cache hit and miss counts
        // to a copy of the resource headers.
        Map headers = new HashMap(this.resource.getHeaders());
        if(this.resource.getLastSyncTime() != null) {
          headers.put("X-Sync-Last-Sync-Time", Long.toString(this.resource.getLastSyncTime().getTime()));          
        }
        headers.put("X-Sync-Cache-Hit-Count", String.valueOf(getSynchronizer().getCacheHitCount()));
          headers.put("X-Sync-Cache-Miss-Count", String.valueOf(getSynchronizer().getCacheMissCount()));
        connection.setResponseHeaders(headers);
        if (! this.isSynchronous) {
          try {
            // Background refreshes close the data and notify the registered listener; a failure
            // becomes a SyncException thrown from the callback.
            this.resource.getDataStream().close();
            SyncCacheLifeCycleListener listener = SynchronizerWorkerManager.getManager().getSynchronizerWorker().getSettings().getSynchronizerCallback();
            if(listener != null) {
              listener.onResourceUpdatedInBackground(this.resource, null);
            }
          } catch (Exception e) {
            throw new SyncException(e);
          }
        } else {
          try {
            InputStream dataStream = this.resource.getDataStream();
            if (dataStream != null) {
              connection.setInputStream(dataStream);
            }
            
            // For file resources, the file path is sent in the stream when
            // the X-Sync-File-Path-In-Stream header is set
            if(this.resource.getClass().equals(ResourceFile.class)) {
              ResourceFile file = (ResourceFile) this.resource;
              String fileName = file.getFilePath();
              String filePathHeader = SyncHttpConnection.this.getRequestProperty("X-Sync-File-Path-In-Stream");
              if(filePathHeader != null && file.getFilePath() != null) {
                dataStream = new ByteArrayInputStream(fileName.getBytes());
                connection.setInputStream(dataStream);
              }
            }
          } catch (Exception e) {
            // Recorded as code -1 so that blockCurrentThread throws a SyncException once it wakes
            // up.
            this.error = new SyncError(-1, e.toString());
          }
        }
      } else {
        // No resource means no body.
        connection.setInputStream(null);
      }
      this.wakeupThread();
    }

    public void onSuccess(String resource, int statusCode) {
      // A status of 0 is reported as 200.
      if(statusCode != 0) {
        connection.setResponseCode(statusCode);        
      } else {
        connection.setResponseCode(200);        
      }
      // The string is both the response message and the body.
      connection.setResponseMessage(resource);
      if (resource != null) {
        InputStream stream = new ByteArrayInputStream(resource.getBytes());
        connection.setInputStream(stream);
      }
      this.wakeupThread();
    }

    public void onError(SyncError error) {
      if(Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
        Trace.logSevere(Utility.FrameworkLogger, SyncHttpConnection.class, "onError", error);      
      }
      this.error = error;
      // The error code becomes the response code; the error text, when present, becomes the body.
      connection.setResponseCode(this.error.getCode());
      connection.setResponseMessage(null);
        if (error.getMessage() != null) {
          InputStream stream = new ByteArrayInputStream(error.getMessage().getBytes());
          connection.setInputStream(stream);
        }
      
        // The listener is told of the error with a null resource.
        if (SynchronizerWorkerManager.getManager().getSynchronizerWorker().getSettings().getSynchronizerCallback() != null) {
          SynchronizerWorkerManager.getManager().getSynchronizerWorker().getSettings().getSynchronizerCallback().onResourceUpdatedInBackground(null, error);
        }
      this.wakeupThread();
    }

    public void onError(SyncResource resource, int statusCode) {
      this.resource = resource;
      // Unlike onError(SyncError), this sets no error, so the waiting thread does not throw; a
      // status of 0 leaves the code unchanged.
      if(statusCode != 0) {
        connection.setResponseCode(statusCode);
      } else {
        connection.setResponseMessage(null);        
      }
      if (this.resource != null) {
        Map headers = new HashMap(this.resource.getHeaders());
        if (this.resource.getLastSyncTime() != null) {
          headers.put("X-Sync-Last-Sync-Time", Long.toString(this.resource.getLastSyncTime().getTime()));
        }
        if(headers.containsKey("Content-Length")) {
          headers.remove("Content-Length");
        }
        // Content-Length is forced to "0" before the headers are stored.
        headers.put("Content-Length", "0");
        connection.setResponseHeaders(headers);
        if (!this.isSynchronous) {
          try {
            // Failures in either branch are logged and leave the input stream null instead of
            // being thrown.
            this.resource.getDataStream().close();
            SyncCacheLifeCycleListener listener =
              SynchronizerWorkerManager.getManager().getSynchronizerWorker().getSettings().getSynchronizerCallback();
            if (listener != null) {
              listener.onResourceUpdatedInBackground(this.resource, null);
            }
          } catch (Exception e) {
            connection.setInputStream(null);
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
              Trace.logSevere(Utility.FrameworkLogger, SyncHttpConnection.class, "onError", e.getClass().getName());
              Trace.log(Utility.FrameworkLogger, Level.FINE, SyncHttpConnection.class,
                        "onError", e.getLocalizedMessage());
            }
          }
        } else {
          try {
            InputStream dataStream = this.resource.getDataStream();
            if (dataStream != null) {
              connection.setInputStream(dataStream);
              // The header map always holds Content-Length after the put above, so it is removed
              // whenever a body exists, and getLength then reports -1 instead of 0.
              if(headers.containsKey("Content-Length")) {
                connection.responseHeaders.remove("Content-Length");
              }
            }
          } catch (Exception e) {
            connection.setInputStream(null);
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
              Trace.logSevere(Utility.FrameworkLogger, SyncHttpConnection.class, "onError", e.getClass().getName());
              Trace.log(Utility.FrameworkLogger, Level.FINE, SyncHttpConnection.class, "onError",
                        e.getLocalizedMessage());
            }
          }
        }
      } else {
        connection.setInputStream(null);
      }
      this.wakeupThread();
    }
  }

  private SyncPolicy getPolicy(String requestMethod) {
    Synchronizer synchronizer = SynchronizerWorkerManager.getManager().getSynchronizerWorker();
    // Starts from the policy configured for this URL; each X-Sync header below overrides one part
    // of it, and an unrecognized value leaves that part as configured.
    SyncPolicy policy = synchronizer.getSyncPolicyForUrl(this.urlObject);

    // Request headers override the policy configured for the URL
    if (this.getRequestProperty("X-Sync-Fetch-Policy") != null) {
      String fetchPolicyStr = this.getRequestProperty("X-Sync-Fetch-Policy");
      // Maps each accepted header string to the number the policy takes; prepareResponse checks
      // 105 and 106 later.
      if (fetchPolicyStr.equals("from-service")) {
        policy.setFetchPolicy(101);
      } else if (fetchPolicyStr.equals("from-service-if-online")) {
        policy.setFetchPolicy(102);
      } else if (fetchPolicyStr.equals("from-cache")) {
        policy.setFetchPolicy(100);
      } else if (fetchPolicyStr.equals("service-on-cache-miss")) {
        policy.setFetchPolicy(104);
      } else if (fetchPolicyStr.equals("service-on-cache-miss-or-expiry")) {
        policy.setFetchPolicy(103);
      } else if (fetchPolicyStr.equals("form-cache-schedule-refresh")) {
        policy.setFetchPolicy(105);
      } else if (fetchPolicyStr.equals("fetch-with-refresh")) {
        policy.setFetchPolicy(106);
      }
    }

    if (this.getRequestProperty("X-Sync-Eviction-Policy") != null) {
      String evictionPolicyStr = this.getRequestProperty("X-Sync-Eviction-Policy");
      if (evictionPolicyStr.equals("evict-on-exipiry-at-startup")) {
        policy.setEvictionPolicy(300);
      } else if (evictionPolicyStr.equals("manual-eviction")) {
        policy.setEvictionPolicy(301);
      }
    }

    if (this.getRequestProperty("X-Sync-Expiration-Policy") != null) {
      String expirationPolicyStr = this.getRequestProperty("X-Sync-Expiration-Policy");
      if (expirationPolicyStr.equals("expire-on-restart")) {
        policy.setExpirationPolicy(200);
      } else if (expirationPolicyStr.equals("never-expire")) {
        policy.setExpirationPolicy(201);
      } else if (expirationPolicyStr.equals("expire-after")) {
        // The expire-after policy is applied only when a duration header is present; a non-numeric
        // duration throws NumberFormatException.
        String expireInDuration = this.getRequestProperty("X-Sync-Expire-After-Duration");
        if (expireInDuration != null) {
          policy.setExpirationPolicy(202);
          policy.setExpireAfter(Integer.valueOf(expireInDuration));
        }
      }
    }

    if (this.getRequestProperty("X-Sync-Update-Policy") != null) {
      String updatePolicyStr = this.getRequestProperty("X-Sync-Update-Policy");
      if (updatePolicyStr.equals("update-if-online")) {
        policy.setUpdatePolicy(400);
      } else if (updatePolicyStr.equals("queue-if-offline")) {
        policy.setUpdatePolicy(401);
      }
    }
    if (this.getRequestProperty("X-Sync-Dont-Cache") != null) {
      String dontCacheStr = this.getRequestProperty("X-Sync-Dont-Cache");
      // Only the exact string "true" turns caching off.
      if (dontCacheStr.equals("true")) {
        policy.setNoCache(true);
      }
    }
    return policy;
  }

  private OutputStream prepareOutputStream() {
    String requestMethod = this.getRequestMethod();
    // The policy is built from the headers as they are now, since later header changes are dropped
    // once the stream is open.
    SyncPolicy policy = getPolicy(requestMethod);
    if (this.call == null) {
      this.call = new SyncClientCall();
    }
    return call.prepareOutputStream(this.url, this, policy, requestMethod);
  }

  private Date getServerTime(String dateVal) throws ParseException {
    // A new formatter is built on each call; it parses an English day and month name, a two-digit
    // day, a four-digit year and a time with zone, in GMT.
    SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    df.setTimeZone(TimeZone.getTimeZone("GMT"));
    return df.parse(dateVal);
  }

  private void prepareResponse() throws IOException {
    // Runs the request only in SETUP; a CONNECTED connection returns at once and a CLOSED one
    // throws.
    if (this.status == SETUP) {
      String requestMethod = this.getRequestMethod();
      // Recorded before the request so the count taken afterwards shows whether the cache
      // answered.
      int oldCacheHits =
        SynchronizerWorkerManager.getManager().getSynchronizerWorker().getCacheHitCount();

      if (requestHeaders.containsKey("X-Sync-Refresh-Policy")) {
        // The whole request header map is passed on, then the refresh headers are removed below so
        // they are not sent with the request.
        SynchronizerWorkerManager.getManager().getSynchronizerWorker().setUpRefreshConfig(requestHeaders);
      }

      if (requestHeaders.containsKey("X-Sync-Refresh-Policy")) {
        requestHeaders.remove("X-Sync-Refresh-Policy");
      }
      if (requestHeaders.containsKey("X-Sync-Refresh-Interval")) {
        requestHeaders.remove("X-Sync-Refresh-Interval");
      }

      // Set before the request is sent, so setters throw from here on and later reads do not
      // resend it, even if the send below throws.
      this.status = CONNECTED;    

      if (this.outputStreamOpened && this.outputStream != null) {
        // Closing the body stream lets the synchronizer send the pending POST, PUT or PATCH.
        this.outputStream.flush();
        this.outputStream.close();
      }

      if (this.call == null) {
        this.call = new SyncClientCall();
      }
      
      // Header 105 (form-cache-schedule-refresh) is answered first with 100 (from-cache), and 106
      // (fetch-with-refresh) with 103 (service-on-cache-miss-or-expiry).
      int fetchPolicy = getPolicy(requestMethod).getFetchPolicy();

      if (!requestMethod.equals(HttpConnection.GET) && requestMethod != null) {
        this.call.getResponse(this.url, this, getPolicy(requestMethod), requestMethod, true);
      } else if (105 == fetchPolicy) {
        // cache schedule refresh: answer from the cache first
        SyncPolicy policy = getPolicy(requestMethod);
        policy.setFetchPolicy(100);
        this.call.getResponse(this.url, this, policy, requestMethod, true);
      } else if (106 == fetchPolicy) {
        // fetch with refresh: go to the service on cache miss or expiry first
        SyncPolicy policy = getPolicy(requestMethod);
        policy.setFetchPolicy(103);
        this.call.getResponse(this.url, this, policy, requestMethod, true);
      } else {
        this.call.getResponse(this.url, this, getPolicy(requestMethod), requestMethod, true);
      }

      int newCacheHits =
        SynchronizerWorkerManager.getManager().getSynchronizerWorker().getCacheHitCount();

      // Refresh the resource from the service in the background
      if ((requestMethod.equals(HttpConnection.GET) ||
           requestMethod == null) && (105 ==
                                      fetchPolicy || 106 ==
                                                     fetchPolicy && newCacheHits > oldCacheHits)) {
        SyncPolicy policy = getPolicy(requestMethod);
        // The refresh always goes to the service (101, from-service).
        policy.setFetchPolicy(101);

        SyncClientCall refreshCall = new SyncClientCall();
        // Passing false means this call does not block. Its callbacks write the response code and
        // headers onto a connection of their own, so the caller's answer stays as it is, and they
        // close the data stream instead of handing it to the caller.
        SyncHttpConnection refreshConnection = new SyncHttpConnection(this.url);
        // The refresh connection shares this map object rather than getting a copy.
        refreshConnection.requestHeaders = this.requestHeaders;
        refreshCall.getResponse(this.url, refreshConnection, policy, requestMethod, false);
      }

    } else if (this.status == CLOSED) {
      throw new IOException("IO operations can not be invoked if the connection is closed");
    }

  }

}
