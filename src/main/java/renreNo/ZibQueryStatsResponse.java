/*
 * Java proxy for a Go-side stats response that exposes no fields. It is created from a Go
 * reference number or through __New, and registered with Seq after RenreNo.touch has run.
 */
package renreNo;

import go.Seq;

public final class ZibQueryStatsResponse implements Seq.Proxy {
  static {
    RenreNo.touch();
  }
  
  public ZibQueryStatsResponse(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
  
  public ZibQueryStatsResponse() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
  
  private static native int __New();
  
  
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof ZibQueryStatsResponse)) {
      return false;
    }
    return true;
  }
  
  @Override public int hashCode() {
    // An empty array hashes to 1, so every instance has the same hash.
    return java.util.Arrays.hashCode(new Object[] {});
  }
  
  /**
   * Always renders as ZibQueryStatsResponse{}.
   */
  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("ZibQueryStatsResponse").append("{");
    return b.append("}").toString();
  }

  @Override
  public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
  }

  private final int refnum;

}
