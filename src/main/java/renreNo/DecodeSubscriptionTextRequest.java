/*
 * Java proxy for an object held on the Go side of a gomobile binding. Text and Age are reached
 * only through native accessors, so each getter call crosses into Go. Both constructors register
 * the proxy with Seq: one wraps an existing Go reference number and the other asks Go to allocate
 * a new object. The static block runs RenreNo.touch before any native method is used.
 */
package renreNo;

import go.Seq;

public final class DecodeSubscriptionTextRequest implements Seq.Proxy {
  static {
    RenreNo.touch();
  }
  
  /**
   * Used when Go already owns an object and hands over its reference number.
   */
  public DecodeSubscriptionTextRequest(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
  
  public DecodeSubscriptionTextRequest() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
  
  private static native int __New();
  
  
  public final native String getText();
  public final native void setText(String v);
  
  public final native AgeDecryptConfig getAge();
  public final native void setAge(AgeDecryptConfig v);
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof DecodeSubscriptionTextRequest)) {
      return false;
    }
    DecodeSubscriptionTextRequest that = (DecodeSubscriptionTextRequest)o;
    java.lang.String thisText = getText();
    java.lang.String thatText = that.getText();
    if (thisText == null) {
      if (thatText != null) {
        return false;
      }
    } else {
      if (!thisText.equals(thatText)) {
        return false;
      }
    }
    renreNo.AgeDecryptConfig thisAge = getAge();
    renreNo.AgeDecryptConfig thatAge = that.getAge();
    if (thisAge == null) {
      if (thatAge != null) {
        return false;
      }
    } else {
      if (!thisAge.equals(thatAge)) {
        return false;
      }
    }
    return true;
  }
  
  @Override public int hashCode() {
    // The hash is built from the same two getters that equals uses, so equal proxies hash alike.
    return java.util.Arrays.hashCode(new Object[] {getText(), getAge()});
  }
  
  /**
   * Produces text such as DecodeSubscriptionTextRequest{Text:abc,Age:null,}, with a comma left
   * after the last field.
   */
  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("DecodeSubscriptionTextRequest").append("{");
    b.append("Text:").append(getText()).append(",");
    b.append("Age:").append(getAge()).append(",");
    return b.append("}").toString();
  }

  @Override
  public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
  }

  private final int refnum;

}
