/*
 * Java proxy for a Go-side object carrying one Text field, read and written through native calls.
 * The constructors either adopt an existing reference number or create a new Go object, and both
 * register the proxy with Seq. RenreNo.touch runs first, in the static block.
 */
package renreNo;

import go.Seq;

public final class DecodeSubscriptionTextResponse implements Seq.Proxy {
  static {
    RenreNo.touch();
  }
  
  public DecodeSubscriptionTextResponse(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
  
  public DecodeSubscriptionTextResponse() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
  
  private static native int __New();
  
  
  public final native String getText();
  public final native void setText(String v);
  
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof DecodeSubscriptionTextResponse)) {
      return false;
    }
    DecodeSubscriptionTextResponse that = (DecodeSubscriptionTextResponse)o;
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
    return true;
  }
  
  @Override public int hashCode() {
    // Arrays.hashCode over one element gives 31 + the text's hash, or 31 when the text is null.
    return java.util.Arrays.hashCode(new Object[] {getText()});
  }
  
  /**
   * A text of ok renders as DecodeSubscriptionTextResponse{Text:ok,}.
   */
  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("DecodeSubscriptionTextResponse").append("{");
    b.append("Text:").append(getText()).append(",");
    return b.append("}").toString();
  }

  @Override
  public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
  }

  private final int refnum;

}
