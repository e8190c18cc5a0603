/*
 * Runs SyncHttpConnection against an in-process HTTP server to check how the fetch, expiration,
 * refresh, update and cache headers choose between the service and the cache. The server logs each
 * request as method, path and body into seen. It answers a GET with v plus the number of GETs
 * logged so far for that path, and any other method with got plus the last logged request, so each
 * body shows which call reached the service. Background refreshes reach the tests through the
 * synchronizer callback, which puts each refreshed body into refreshed for take() to wait on.
 */
package oracle.mobile.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.mobile.cloud.internal.SyncException;
import oracle.mobile.cloud.internal.Synchronizer;
import oracle.mobile.cloud.internal.SynchronizerWorkerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SyncHttpConnectionTest {

  private static final String FETCH = "X-Sync-Fetch-Policy";
  /**
   * Synchronized because the server's handler threads add to it while the test thread reads it;
   * serve() does not clear it, so counts go on across a restart.
   */
  private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
  private final LinkedBlockingQueue<String> refreshed = new LinkedBlockingQueue<String>();
  private HttpServer server;
  private int port;

  @Before
  public void serve() throws Exception {
    // port is 0 on the first call, so a free port is picked; when serve() runs again inside a test
    // it binds the same port the earlier URLs were built with.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", ex -> {
      String method = ex.getRequestMethod();
      String request = method + " " + ex.getRequestURI().getPath();
      seen.add(request + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      // The body is built from the log before the status is chosen, e.g. the second GET of /a
      // counts both logged GET /a entries and answers v2.
      byte[] out = (method.equals("GET") ? "v" + seen.stream().filter(s -> s.startsWith(request)).count() :
                    "got " + seen.get(seen.size() - 1)).getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "text/plain");
      ex.getResponseHeaders().add("Last-Modified", "Tue, 01 Jan 2030 00:00:00 GMT");
      // DELETE answers 204, any path ending in /x answers 404 with the usual body, and everything
      // else answers 200.
      int code = method.equals("DELETE") ? 204 : request.endsWith("/x") ? 404 : 200;
      ex.sendResponseHeaders(code, code == 204 ? -1 : out.length);
      ex.getResponseBody().write(out, 0, code == 204 ? 0 : out.length);
      ex.close();
    });
    server.start();
    port = server.getAddress().getPort();
    // The callback fires for background refreshes; a null resource is ignored, and a read failure
    // is rethrown unchecked.
    sync().getSettings().setSynchronizerCallback((resource, error) -> {
      try {
        if (resource != null) {
          refreshed.add(new String(resource.getDataStream().readAllBytes(), StandardCharsets.UTF_8));
        }
      } catch (java.io.IOException e) {
        throw new RuntimeException(e);
      }
    });
  }

  @After
  public void stop() {
    server.stop(0);
    // The callback was set on the worker the manager returns, not on this test object, so it is
    // cleared here.
    sync().getSettings().setSynchronizerCallback(null);
  }

  private static Synchronizer sync() {
    return SynchronizerWorkerManager.getManager().getSynchronizerWorker();
  }

  private SyncHttpConnection open(String method, String path, String... headers) throws Exception {
    SyncHttpConnection c = new SyncHttpConnection("http://127.0.0.1:" + port + path);
    c.setRequestMethod(method);
    // Headers come in name and value pairs; an odd count fails with an array index error.
    for (int i = 0; i < headers.length; i += 2) {
      c.setRequestProperty(headers[i], headers[i + 1]);
    }
    return c;
  }

  private static String body(SyncHttpConnection c) throws Exception {
    try (InputStream in = c.openInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private String get(String path, String... headers) throws Exception {
    return body(open("GET", path, headers));
  }

  @Test(timeout = 20000)
  public void getAnswersFromTheServiceOrTheCacheAsTheFetchPolicySays() throws Exception {
    SyncHttpConnection c = open("GET", "/a", FETCH, "from-service");
    assertEquals(200, c.getResponseCode());
    assertEquals("v1", body(c));
    assertEquals("text/plain", c.getType());
    // The fixed Last-Modified header, as epoch milliseconds.
    assertEquals(1893456000000L, c.getLastModified());
    // getDate reads the Date header the server puts on each answer, so it only has to be near the
    // test's clock.
    assertTrue(Math.abs(c.getDate() - System.currentTimeMillis()) < 60000);
    int hits = sync().getCacheHitCount();
    c = open("GET", "/a", FETCH, "from-cache");
    assertEquals("v1", body(c));
    // The hit count is read before the request, so the header must show exactly one more hit.
    assertEquals(String.valueOf(hits + 1), c.getHeaderField("X-Sync-Cache-Hit-Count"));
    assertEquals("v1", get("/a", FETCH, "service-on-cache-miss"));
    assertEquals("v1", get("/a", FETCH, "service-on-cache-miss-or-expiry"));
    // from-service-if-online goes to the service while it is up, so this is the second GET of /a
    // and answers v2.
    assertEquals("v2", get("/a", FETCH, "from-service-if-online"));
    int misses = sync().getCacheMissCount();
    c = open("GET", "/b", FETCH, "service-on-cache-miss");
    assertEquals("v1", body(c));
    assertEquals(String.valueOf(misses + 1), c.getHeaderField("X-Sync-Cache-Miss-Count"));
    // Only the two service calls for /a and the one for /b were logged; the cache answered the
    // rest.
    assertEquals(3, seen.size());
  }

  @Test(timeout = 20000)
  public void writesReachTheServiceOnceAndTheirAnswerComesBack() throws Exception {
    for (String method : new String[] { "POST", "PUT", "PATCH" }) {
      SyncHttpConnection c = open(method, "/w");
      OutputStream out = c.openOutputStream();
      out.write(method.getBytes(StandardCharsets.UTF_8));
      out.close();
      assertEquals(200, c.getResponseCode());
      assertEquals("got " + method + " /w " + method, body(c));
      c.close();
    }
    // a body never opened is sent empty; the method may be given in lower case
    assertEquals(200, open("post", "/w").getResponseCode());
    // Each write reached the service once, in order, with no GET around it.
    assertEquals(List.of("POST /w POST", "PUT /w PUT", "PATCH /w PATCH", "POST /w "), seen);
  }

  @Test(timeout = 20000)
  public void deleteReachesTheServiceAndLeavesTheCache() throws Exception {
    get("/d");
    assertEquals(204, open("DELETE", "/d").getResponseCode());
    // 504 shows the delete also removed the cached /d.
    assertEquals(504, open("GET", "/d", FETCH, "from-cache").getResponseCode());
    assertEquals("DELETE /d ", seen.get(1));
  }

  @Test(timeout = 20000)
  public void filePathInStreamGivesTheCachedFile() throws Exception {
    String path = get("/f", "X-Sync-File-Path-In-Stream", "yes");
    // The body is the path of the cached file, not its data; reading that file gives the cached
    // v1.
    assertEquals("v1", new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    // a cached file that can't be read any more fails the request
    Files.delete(Paths.get(path));
    try {
      open("GET", "/f", FETCH, "from-cache").getResponseCode();
      fail();
    } catch (SyncException expected) {
    }
  }

  @Test(timeout = 20000)
  public void scheduledRefreshReachesTheListener() throws Exception {
    get("/s");
    // The answer comes from the cache while a refresh is scheduled; take() blocks until the
    // refresh delivers v2, within the test's timeout.
    SyncHttpConnection c = open("GET", "/s", FETCH, "form-cache-schedule-refresh");
    String lastSync = c.getHeaderField("X-Sync-Last-Sync-Time");
    assertEquals("v2", refreshed.take());
    // the refresh leaves the caller's answer from the cache as it was
    assertEquals(lastSync, c.getHeaderField("X-Sync-Last-Sync-Time"));
    assertEquals("v1", body(c));
    // the periodic refresh of the cache
    get("/s", "X-Sync-Refresh-Policy", "periodic-refresh", "X-Sync-Refresh-Interval", "1");
    try {
      assertEquals("v4", refreshed.take());
    } finally {
      get("/s", "X-Sync-Refresh-Policy", "none");
    }
  }

  @Test(timeout = 20000)
  public void cacheRules() throws Exception {
    // from the cache only: nothing cached is an error, and the service is not asked
    SyncHttpConnection c = open("GET", "/r", FETCH, "from-cache");
    assertEquals(504, c.getResponseCode());
    // The miss sent nothing to the service, so the next GET of /r is still the first one logged.
    assertTrue(body(c).startsWith("Not in the cache"));
    get("/r", "X-Sync-Dont-Cache", "true");
    assertEquals(504, open("GET", "/r", FETCH, "from-cache").getResponseCode());
    get("/r", "X-Sync-Expiration-Policy", "expire-after", "X-Sync-Expire-After-Duration", "1");
    assertEquals("v2", get("/r", FETCH, "service-on-cache-miss-or-expiry"));
    Thread.sleep(1100);
    // service-on-cache-miss ignores expiry, so the stale v2 comes back without a service call.
    assertEquals("v2", get("/r", FETCH, "service-on-cache-miss"));
    assertEquals("v3", get("/r", FETCH, "service-on-cache-miss-or-expiry"));
    // fetch with refresh: a cache hit is refreshed in the background
    assertEquals("v3", get("/r", FETCH, "fetch-with-refresh"));
    // Waits for the background refresh (v4) so the count below includes it: four GETs answering v1
    // to v4, and neither 504 request.
    refreshed.take();
    assertEquals(4, seen.size());
    // an error status of the service comes back with its body
    c = open("GET", "/x");
    assertEquals(404, c.getResponseCode());
    // The 404 body comes through; it is the first GET of /x, so v1.
    assertEquals("v1", body(c));
  }

  @Test(timeout = 20000)
  public void unreachableServiceRules() throws Exception {
    get("/o");
    server.stop(0);
    SyncHttpConnection c = open("GET", "/o", FETCH, "from-service");
    try {
      c.getResponseCode();
      fail();
    } catch (SyncException e) {
      assertEquals(-1, c.getResponseCode());
    }
    // With the service down, this policy falls back to the cached v1.
    assertEquals("v1", get("/o", FETCH, "from-service-if-online"));
    c = open("PUT", "/o", "X-Sync-Update-Policy", "update-if-online");
    c.openOutputStream().write(1);
    try {
      c.getResponseCode();
      fail();
    } catch (SyncException e) {
    }
    c = open("PUT", "/o", "X-Sync-Update-Policy", "queue-if-offline");
    c.openOutputStream().write('q');
    // The write is queued and reported as 200 while the service is still down.
    assertEquals(200, c.getResponseCode());
    // the queued write is sent once the service is reached again
    serve();
    assertEquals("v2", get("/o"));
    // The update-if-online write never arrived, and the GET is logged before the queued PUT; seen
    // was not cleared by serve(), so that GET counts as the second and answers v2.
    assertEquals(List.of("GET /o ", "GET /o ", "PUT /o q"), seen);
  }
}
