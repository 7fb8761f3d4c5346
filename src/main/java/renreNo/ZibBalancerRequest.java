/*
 * Java proxy for a Go-side request holding Tag and Target strings, reached through native getters
 * and setters. The constructors either wrap a reference number supplied by Go or allocate a new Go
 * object, and each registers the proxy with Seq. The static block calls RenreNo.touch before
 * native use. equals, hashCode and toString all read through the same native getters.
 */
package renreNo;

import go.Seq;

public final class ZibBalancerRequest implements Seq.Proxy {
  static {
    RenreNo.touch();
  }
  
  public ZibBalancerRequest(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
  
  public ZibBalancerRequest() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
  
  private static native int __New();
  
  
  public final native String getTag();
  public final native void setTag(String v);
  
  public final native String getTarget();
  public final native void setTarget(String v);
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof ZibBalancerRequest)) {
      return false;
    }
    ZibBalancerRequest that = (ZibBalancerRequest)o;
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
    java.lang.String thisTarget = getTarget();
    java.lang.String thatTarget = that.getTarget();
    if (thisTarget == null) {
      if (thatTarget != null) {
        return false;
      }
    } else {
      if (!thisTarget.equals(thatTarget)) {
        return false;
      }
    }
    return true;
  }
  
  @Override public int hashCode() {
    // The hash covers both fields in equals order, so two requests that compare equal share a
    // hash.
    return java.util.Arrays.hashCode(new Object[] {getTag(), getTarget()});
  }
  
  /**
   * Tag t1 and Target t2 render as ZibBalancerRequest{Tag:t1,Target:t2,}.
   */
  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("ZibBalancerRequest").append("{");
    b.append("Tag:").append(getTag()).append(",");
    b.append("Target:").append(getTarget()).append(",");
    return b.append("}").toString();
  }

  @Override
  public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
  }

  private final int refnum;

}
