/*
 * Java proxy for a Go-side stats query with a Pattern string and a Reset flag, both reached
 * through native accessors. The constructors either adopt a Go reference number or create a new
 * object, and register the proxy with Seq. The static block calls RenreNo.touch before native use.
 */
package renreNo;

import go.Seq;

public final class ZibQueryStatsRequest implements Seq.Proxy {
  static {
    RenreNo.touch();
  }
  
  public ZibQueryStatsRequest(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
  
  public ZibQueryStatsRequest() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
  
  private static native int __New();
  
  
  public final native String getPattern();
  public final native void setPattern(String v);
  
  public final native boolean getReset();
  public final native void setReset(boolean v);
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof ZibQueryStatsRequest)) {
      return false;
    }
    ZibQueryStatsRequest that = (ZibQueryStatsRequest)o;
    java.lang.String thisPattern = getPattern();
    java.lang.String thatPattern = that.getPattern();
    if (thisPattern == null) {
      if (thatPattern != null) {
        return false;
      }
    } else {
      if (!thisPattern.equals(thatPattern)) {
        return false;
      }
    }
    boolean thisReset = getReset();
    boolean thatReset = that.getReset();
    if (thisReset != thatReset) {
      return false;
    }
    return true;
  }
  
  @Override public int hashCode() {
    // Reset is boxed to Boolean and contributes 1231 when true or 1237 when false.
    return java.util.Arrays.hashCode(new Object[] {getPattern(), getReset()});
  }
  
  /**
   * Pattern p with Reset true renders as ZibQueryStatsRequest{Pattern:p,Reset:true,}.
   */
  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("ZibQueryStatsRequest").append("{");
    b.append("Pattern:").append(getPattern()).append(",");
    b.append("Reset:").append(getReset()).append(",");
    return b.append("}").toString();
  }

  @Override
  public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
  }

  private final int refnum;

}
