package oracle.mobile.cloud.internal;

/**
 * How the synchronizer answers one request. Fetch: 100 from the cache only, 101 from the service,
 * 102 from the service and from the cache when the service can't be reached, 103 the cache unless
 * missing or expired, 104 the cache unless missing. Expiration: 200 on restart, 201 never, 202
 * after {@link #setExpireAfter} seconds. Eviction: 300 expired entries at startup, 301 manual. The
 * cache lives as long as the process, so 200, 300 and 301 hold by themselves. Update: 400 a write
 * the service can't receive fails, 401 it is queued and sent when the service is next reached.
 */
public class SyncPolicy {

  /**
   * Defaults: fetch 102, manual eviction, never expire, update 400, cached.
   */
  private int fetchPolicy = 102;
  private int evictionPolicy = 301;
  private int expirationPolicy = 201;
  /**
   * Seconds, unlike ResourceFile.expireAfter, which is in milliseconds. It is read only under
   * expiration policy 202; for example, 90 becomes 90000 ms.
   */
  private long expireAfter;
  private int updatePolicy = 400;
  /**
   * When true, a fetched answer is still handed out but never written to the cache.
   */
  private boolean noCache;

  public int getFetchPolicy() {
    return this.fetchPolicy;
  }

  /**
   * There is no range check. A value outside 100-104 behaves like 101: it goes to the service,
   * with no cache fallback.
   */
  public void setFetchPolicy(int fetchPolicy) {
    this.fetchPolicy = fetchPolicy;
  }

  public void setEvictionPolicy(int evictionPolicy) {
    this.evictionPolicy = evictionPolicy;
  }

  public int getExpirationPolicy() {
    return this.expirationPolicy;
  }

  public void setExpirationPolicy(int expirationPolicy) {
    this.expirationPolicy = expirationPolicy;
  }

  public long getExpireAfter() {
    return this.expireAfter;
  }

  public void setExpireAfter(long seconds) {
    this.expireAfter = seconds;
  }

  public int getUpdatePolicy() {
    return this.updatePolicy;
  }

  public void setUpdatePolicy(int updatePolicy) {
    this.updatePolicy = updatePolicy;
  }

  public boolean isNoCache() {
    return this.noCache;
  }

  public void setNoCache(boolean noCache) {
    this.noCache = noCache;
  }
}
