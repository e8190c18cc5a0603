package oracle.mobile.cloud.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.mobile.cloud.SynchronizerSettings;
import oracle.mobile.cloud.maf.SyncCacheLifeCycleListener;

/**
 * An offline-first cache of remote services. Requests run one after the other on the worker thread
 * and each ends in exactly one final callback. GET answers are kept as files in a folder that
 * lives as long as the process; a write is sent when its body stream is closed.
 */
public class Synchronizer {

  private final SynchronizerSettings settings;
  /**
   * One thread runs every request step and the periodic refresh, so the queue and cache writes
   * never overlap. A slow callback delays everything. It is a daemon so it doesn't keep the JVM
   * alive.
   */
  private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(task -> {
    Thread thread = new Thread(task, "SynchronizerWorker");
    thread.setDaemon(true);
    return thread;
  });
  private final HttpClient client =
    HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
  private final Map<String, ResourceFile> cache = new ConcurrentHashMap<String, ResourceFile>();
  /** Writes queued under update policy 401, each {method, url, headers, body}; worker thread only. */
  private final List<Object[]> queue = new ArrayList<Object[]>();
  /**
   * Atomic because the counts are read on other threads than the worker that bumps them.
   */
  private final AtomicInteger cacheHits = new AtomicInteger();
  private final AtomicInteger cacheMisses = new AtomicInteger();
  private final File folder;
  private ScheduledFuture refresh;

  Synchronizer(SynchronizerSettings settings) {
    this.settings = settings;
    try {
      // A fresh folder per process, so no entry survives a restart.
      this.folder = Files.createTempDirectory("sync-cache").toFile();
    } catch (IOException e) {
      throw new SyncException(e);
    }
    // deleteOnExit deletes in reverse registration order, so the files registered later go before
    // this folder.
    this.folder.deleteOnExit();
  }

  public SynchronizerSettings getSettings() {
    return this.settings;
  }

  /**
   * @return a new policy on each call, the same for every URL: fetch 102, never expire, manual
   *         eviction, update 400, cached
   */
  public SyncPolicy getSyncPolicyForUrl(URL url) {
    return new SyncPolicy();
  }

  /** GETs answered from the cache so far. */
  public int getCacheHitCount() {
    return this.cacheHits.get();
  }

  /** GETs for which the cache was asked and could not answer. */
  public int getCacheMissCount() {
    return this.cacheMisses.get();
  }

  public void getResource(final String url, Map headers, final SyncPolicy policy, final boolean lazyPersistence,
                          SynchronizerRequestCallback callback) {
    // Copied on the caller's thread, so later changes to the caller's map don't reach the request.
    // Null headers throw here, before any callback.
    final Map sent = new HashMap(headers);
    submit(callback, call -> {
      int fetch = policy.getFetchPolicy();
      ResourceFile cached = this.cache.get(url);
      // 100 and 104 take any cached entry, and 103 only one not expired. 101 and 102 always go to
      // the service first.
      if (cached != null && (fetch == 100 || fetch == 104 || fetch == 103 && !cached.isExpired())) {
        this.cacheHits.incrementAndGet();
        call.answer(cached, 200);
        return;
      }
      // A miss is counted here only for the cache-first policies. 102 counts in the fallback
      // below.
      if (fetch == 100 || fetch == 103 || fetch == 104) {
        this.cacheMisses.incrementAndGet();
      }
      if (fetch == 100) {
        call.fail(504, "Not in the cache: " + url);
        return;
      }
      HttpResponse<byte[]> response;
      try {
        response = exchange("GET", url, sent, null);
      } catch (IOException e) {
        // 102: the cache answers when the service can't
        if (fetch != 102) {
          // The IOException reaches Call.run, which ends the request with code -1.
          throw e;
        }
        (cached == null ? this.cacheMisses : this.cacheHits).incrementAndGet();
        if (cached == null) {
          throw e;
        }
        // Answered with 200 even when the entry is expired, since 102 doesn't check expiry.
        call.answer(cached, 200);
        return;
      }
      SyncResource resource = resourceOf(response);
      // Only 2xx answers are cached. An error status is handed out but leaves any older entry in
      // place.
      boolean store = !policy.isNoCache() && response.statusCode() / 100 == 2;
      // Example: expireAfter 30 under policy 202 gives 30000 ms. Any other expiration policy gives
      // 0, never expiring.
      long expireAfter = (policy.getExpirationPolicy() == 202) ? policy.getExpireAfter() * 1000 : 0;
      // Without lazy persistence the caller gets the file-backed resource. With it, the caller
      // gets the in-memory answer first, and a store failing afterwards is only logged.
      if (store && !lazyPersistence) {
        resource = store(url, resource, sent, expireAfter);
      }
      call.answer(resource, response.statusCode());
      if (store && lazyPersistence) {
        store(url, resource, sent, expireAfter);
      }
    });
  }

  public void postResource(String url, Map headers, SyncPolicy policy, SynchronizerRequestCallback callback) {
    write("POST", url, headers, policy, callback);
  }

  public void putResource(String url, Map headers, SyncPolicy policy, SynchronizerRequestCallback callback) {
    write("PUT", url, headers, policy, callback);
  }

  public void patchResource(String url, Map headers, SyncPolicy policy, SynchronizerRequestCallback callback) {
    write("PATCH", url, headers, policy, callback);
  }

  /**
   * Deletes the resource at the service and, when the service agrees, from the cache.
   */
  public void deleteResource(final String url, Map headers, final SyncPolicy policy,
                             SynchronizerRequestCallback callback) {
    final Map sent = new HashMap(headers);
    submit(callback, call -> {
      // A queued DELETE returns 0, so its cache entry stays.
      if (update(call, "DELETE", url, sent, null, policy) / 100 == 2) {
        // remove gives null when the URL wasn't cached; evict ignores null.
        evict(this.cache.remove(url));
      }
    });
  }

  /**
   * From the request headers X-Sync-Refresh-Policy and X-Sync-Refresh-Interval (seconds):
   * "periodic-refresh" fetches every cached resource again from the service each interval and
   * tells the settings' listener of each; any other policy, or no interval, stops it.
   */
  public synchronized void setUpRefreshConfig(Map requestHeaders) {
    String policy = (String)requestHeaders.get("X-Sync-Refresh-Policy");
    String interval = (String)requestHeaders.get("X-Sync-Refresh-Interval");
    // Any earlier schedule is cancelled first, so at most one refresh is scheduled. false lets a
    // run already in progress finish.
    if (this.refresh != null) {
      this.refresh.cancel(false);
      this.refresh = null;
    }
    if ("periodic-refresh".equals(policy) && interval != null) {
      // A non-numeric interval throws NumberFormatException, and zero or negative seconds throw
      // IllegalArgumentException. Either way the old schedule is already cancelled.
      long seconds = Long.parseLong(interval);
      this.refresh = this.worker.scheduleWithFixedDelay(this::refreshCache, seconds, seconds, TimeUnit.SECONDS);
    }
  }

  private void refreshCache() {
    for (Map.Entry<String, ResourceFile> entry : this.cache.entrySet()) {
      ResourceFile cached = entry.getValue();
      SyncResource resource = null;
      SyncError error;
      try {
        // Sent with the headers of the original fetch. exchange also flushes the queued writes.
        HttpResponse<byte[]> response = exchange("GET", entry.getKey(), cached.requestHeaders, null);
        // A non-2xx answer becomes a SyncError with the status and body text, and the cached entry
        // is kept.
        error = (response.statusCode() / 100 == 2) ? null :
          new SyncError(response.statusCode(), Utility.bytesToString(response.body()));
        if (error == null) {
          resource = store(entry.getKey(), resourceOf(response), cached.requestHeaders, cached.expireAfter);
        }
      } catch (Exception e) {
        // Any failure, a failing store included, becomes code -1 and the loop moves on to the next
        // entry.
        error = new SyncError(-1, e.toString());
      }
      SyncCacheLifeCycleListener listener = this.settings.getSynchronizerCallback();
      try {
        if (listener != null) {
          listener.onResourceUpdatedInBackground(resource, error);
        }
      } catch (RuntimeException e) {
        if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
          Trace.log(Utility.FrameworkLogger, Level.WARNING, Synchronizer.class, "refreshCache", e.toString());
        }
      }
    }
  }

  /**
   * Hands the callback a stream for the body; closing it sends the request, once.
   */
  private void write(final String method, final String url, Map headers, final SyncPolicy policy,
                     final SynchronizerRequestCallback callback) {
    final Map sent = new HashMap(headers);
    // This step only hands over the stream. Nothing is sent, and no final callback comes, until
    // the stream is closed.
    submit(callback, call -> callback.onPopulateBodyStream(new ByteArrayOutputStream() {
      private boolean closed;

      public void close() {
        // A second close sends nothing.
        if (!this.closed) {
          this.closed = true;
          final byte[] body = toByteArray();
          // The send is a new step on the worker, run after whatever was submitted before it.
          submit(callback, sending -> update(sending, method, url, sent, body, policy));
        }
      }
    }));
  }

  /**
   * Sends a write and answers it. A write the service can't receive fails, or under update
   * policy 401 is queued and answered as a success.
   *
   * @return the service's status, 0 when queued
   */
  private int update(Call call, String method, String url, Map headers, byte[] body, SyncPolicy policy)
    throws Exception {
    HttpResponse<byte[]> response;
    try {
      response = exchange(method, url, headers, body);
    } catch (IOException e) {
      // Only 401 queues; any other update policy lets Call.run answer -1.
      if (policy.getUpdatePolicy() != 401) {
        throw e;
      }
      this.queue.add(new Object[] { method, url, headers, body });
      // Marked answered first, so an exception from the callback is logged instead of causing a
      // second answer.
      call.answered = true;
      call.callback.onSuccess((String)null, 0);
      return 0;
    }
    call.answer(resourceOf(response), response.statusCode());
    return response.statusCode();
  }

  /**
   * Sends a request; once the service is reached, also the queued writes, until one fails.
   */
  private HttpResponse<byte[]> exchange(String method, String url, Map headers, byte[] body)
    throws IOException, InterruptedException {
    // The queue is flushed only after this request got through, so a failure here leaves it
    // untouched.
    HttpResponse<byte[]> response = send(method, url, headers, body);
    // The queue drains in order and stops at the first write that can't be sent. An HTTP error
    // answer counts as sent and is dropped.
    while (!this.queue.isEmpty()) {
      Object[] write = this.queue.get(0);
      try {
        send((String)write[0], (String)write[1], (Map)write[2], (byte[])write[3]);
      } catch (IOException e) {
        break;
      }
      this.queue.remove(0);
    }
    return response;
  }

  private HttpResponse<byte[]> send(String method, String url, Map headers, byte[] body)
    throws IOException, InterruptedException {
    // A malformed url makes URI.create throw IllegalArgumentException, ending the request with -1.
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(method, (body == null) ?
      HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
    for (Object item : headers.entrySet()) {
      Map.Entry header = (Map.Entry)item;
      // X-Sync-* headers are meant for the synchronizer, not the service
      if (!((String)header.getKey()).startsWith("X-Sync-") && header.getValue() != null) {
        try {
          request.header((String)header.getKey(), (String)header.getValue());
        } catch (IllegalArgumentException e) {
          // Content-Length, Host and the like: the client sets them
        }
      }
    }
    // Blocks the worker until the whole body is read, so every other request waits.
    return this.client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
  }

  private static SyncResource resourceOf(HttpResponse<byte[]> response) {
    Map headers = new HashMap();
    // Several values of one header are joined: ["a", "b"] gives "a, b".
    for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
      headers.put(header.getKey(), String.join(", ", header.getValue()));
    }
    // The time the answer was read is the base for expiration.
    return new SyncResource(headers, new Date(), response.body());
  }

  /**
   * Keeps the resource's body as a new file in the cache folder, in place of the URL's old one.
   */
  private ResourceFile store(String url, SyncResource resource, Map requestHeaders, long expireAfter)
    throws IOException {
    // A new file each time; the old entry's file is deleted only after the new entry is in the
    // map.
    File file = File.createTempFile("resource", null, this.folder);
    file.deleteOnExit();
    try (InputStream in = resource.getDataStream()) {
      // REPLACE_EXISTING is needed because createTempFile has already created the empty file.
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    ResourceFile stored = new ResourceFile(resource.getHeaders(), resource.getLastSyncTime(), file.getPath(),
                                           requestHeaders, expireAfter);
    // put returns the URL's previous entry, whose file goes. A failure before this leaves the old
    // entry intact.
    evict(this.cache.put(url, stored));
    return stored;
  }

  private static void evict(ResourceFile old) {
    if (old != null) {
      new File(old.getFilePath()).delete();
    }
  }

  private void submit(SynchronizerRequestCallback callback, Work work) {
    this.worker.execute(new Call(callback, work));
  }

  private interface Work {
    void run(Call call) throws Exception;
  }

  /**
   * One step of a request on the worker thread: whatever fails before the final callback ends
   * the request with code -1.
   */
  private static final class Call implements Runnable {

    private final SynchronizerRequestCallback callback;
    private final Work work;
    /**
     * Set before each final callback, so a throw from or after it is logged rather than answered
     * twice.
     */
    private boolean answered;

    Call(SynchronizerRequestCallback callback, Work work) {
      this.callback = callback;
      this.work = work;
    }

    public void run() {
      try {
        this.work.run(this);
      } catch (Throwable t) {
        if (this.answered) {
          if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
            Trace.log(Utility.FrameworkLogger, Level.WARNING, Synchronizer.class, "run", t.toString());
          }
        } else {
          fail(-1, t.toString());
        }
      }
    }

    void answer(SyncResource resource, int status) {
      this.answered = true;
      // Example: 304 goes to onSuccess and 404 to onError.
      if (status >= 400) {
        this.callback.onError(resource, status);
      } else {
        this.callback.onSuccess(resource, status);
      }
    }

    void fail(int code, String message) {
      this.answered = true;
      this.callback.onError(new SyncError(code, message));
    }
  }
}
