package oracle.mobile.cloud.internal;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

/**
 * A cached resource whose body is a file in the synchronizer's cache folder.
 */
public class ResourceFile extends SyncResource {

  private final String filePath;

  /** The request headers it was fetched with, sent again when it is refreshed. */
  final Map requestHeaders;

  /** Milliseconds after the last sync at which it expires; 0 when it never does. */
  final long expireAfter;

  ResourceFile(Map headers, Date lastSyncTime, String filePath, Map requestHeaders, long expireAfter) {
    // The body is null because the data lives in the file. getDataStream is overridden, so the
    // parent's array is never read.
    super(headers, lastSyncTime, null);
    this.filePath = filePath;
    this.requestHeaders = requestHeaders;
    this.expireAfter = expireAfter;
  }

  public String getFilePath() {
    return this.filePath;
  }

  public InputStream getDataStream() throws IOException {
    // Returns a new stream on each call that the caller must close. It throws
    // FileNotFoundException once the entry has been evicted and its file deleted.
    return new FileInputStream(this.filePath);
  }

  boolean isExpired() {
    // Example: synced at t with expireAfter 60000, the resource is expired from t + 60 s. With 0
    // it never expires.
    return this.expireAfter > 0 && System.currentTimeMillis() > getLastSyncTime().getTime() + this.expireAfter;
  }
}
