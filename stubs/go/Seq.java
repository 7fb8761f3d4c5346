// Stand-in for the native Go core library (gomobile runtime), which cannot be had here.
package go;

import java.util.HashMap;
import java.util.Map;

/** Keeps a count of Java proxies per Go refnum; there is no Go side to release them to. */
public final class Seq {
    public interface Proxy {
        int incRefnum();
    }

    private static final Map<Integer, Integer> REFS = new HashMap<>();

    private Seq() {}

    public static synchronized void trackGoRef(int refnum, Object obj) {
        REFS.merge(refnum, 1, Integer::sum);
    }

    public static synchronized void incGoRef(int refnum, Object obj) {
        REFS.merge(refnum, 1, Integer::sum);
    }
}
