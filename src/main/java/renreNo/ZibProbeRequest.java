/*
 * Java proxy for a Go-side probe request with Tag, URL and TimeoutMs, each read and written
 * through native calls. The constructors wrap an existing Go reference number or allocate a new
 * object, and each registers the proxy with Seq. The static block calls RenreNo.touch before any
 * native method runs. equals, hashCode and toString all go through the native getters.
 */
package renreNo;

import go.Seq;

public final class ZibProbeRequest implements Seq.Proxy {
  static {
    RenreNo.touch();
  }
  
  public ZibProbeRequest(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
  
  public ZibProbeRequest() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
  
  private static native int __New();
  
  
  public final native String getTag();
  public final native void setTag(String v);
  
  public final native String getURL();
  public final native void setURL(String v);
  
  public final native long getTimeoutMs();
  public final native void setTimeoutMs(long v);
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof ZibProbeRequest)) {
      return false;
    }
    ZibProbeRequest that = (ZibProbeRequest)o;
    java.lang.String thisTag = getTag();
    java.lang.String thatTag = that.getTag();
    if (thisTag == null) {
      if (thatTag != null) {
        return false;
      }
    } else {
      if (!thisTag.equals(thatTag)) {
        return false;
      }
    }
    java.lang.String thisURL = getURL();
    java.lang.String thatURL = that.getURL();
    if (thisURL == null) {
      if (thatURL != null) {
        return false;
      }
    } else {
      if (!thisURL.equals(thatURL)) {
        return false;
      }
    }
    long thisTimeoutMs = getTimeoutMs();
    long thatTimeoutMs = that.getTimeoutMs();
    if (thisTimeoutMs != thatTimeoutMs) {
      return false;
    }
    return true;
  }
  
  @Override public int hashCode() {
    // TimeoutMs is boxed to Long, so it contributes value ^ (value >>> 32). A timeout of 5000 adds
    // 5000 to the third step of the 31-based hash.
    return java.util.Arrays.hashCode(new Object[] {getTag(), getURL(), getTimeoutMs()});
  }
  
  /**
   * A request with tag a, URL u and timeout 100 renders as
   * ZibProbeRequest{Tag:a,URL:u,TimeoutMs:100,}.
   */
  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("ZibProbeRequest").append("{");
    b.append("Tag:").append(getTag()).append(",");
    b.append("URL:").append(getURL()).append(",");
    b.append("TimeoutMs:").append(getTimeoutMs()).append(",");
    return b.append("}").toString();
  }

  @Override
  public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
  }

  private final int refnum;

}
