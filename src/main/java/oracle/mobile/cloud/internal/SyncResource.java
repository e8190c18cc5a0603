package oracle.mobile.cloud.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

/**
 * One answer of the service: its headers (name to String value), when it was received, and its
 * body.
 */
public class SyncResource {

  /**
   * Kept as given, not copied. A header with several values arrives as one comma-joined string.
   */
  private final Map headers;
  private final Date lastSyncTime;
  private final byte[] data;

  public SyncResource(Map headers, Date lastSyncTime, byte[] data) {
    this.headers = headers;
    this.lastSyncTime = lastSyncTime;
    this.data = data;
  }

  public Map getHeaders() {
    return this.headers;
  }

  public Date getLastSyncTime() {
    return this.lastSyncTime;
  }

  /**
   * @return a new stream over the body on each call
   */
  public InputStream getDataStream() throws IOException {
    // Each stream starts at the start of the same array, so the body can be read any number of
    // times.
    return new ByteArrayInputStream(this.data);
  }
}
