// Stand-in for the native Go core library (renreNo), which cannot be had here.
package renreNo;

import go.Seq;

/** Only a type here: the proxies name it, nothing in the stand-in builds one. */
public final class AgeDecryptConfig implements Seq.Proxy {
    private final int refnum;

    public AgeDecryptConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    @Override
    public int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
}
