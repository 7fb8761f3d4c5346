/*
 * Holds a process-wide instance behind a lazily built component. b(context) builds the component
 * once, and a() returns the p_2 reached through it. Calling a() before b() throws
 * IllegalStateException. c builds a C.h_2 bound to this instance for a "cct" transport context.
 */
package s0;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

public final class p_2 {
    public final B0.a_2 a;
    public final B0.a_2 b;
    public final x0.c_2 c;
    public final y0.j_2 d;
    public static volatile j_2 e;

    public p_2(B0.a_2 wallClock, B0.a_2 monotonicClock, x0.c_2 eventStore, y0.j_2 workScheduler, y0.k_2 initializer) {
        this.a = wallClock;
        this.b = monotonicClock;
        this.c = eventStore;
        this.d = workScheduler;
        initializer.a.execute(new C1.c_2(10, initializer));
    }

    public static p_2 a() {
        j_2 component = e;
        if (component != null) {
            return (p_2) component.k.get();
        }
        throw new IllegalStateException("Not initialized!");
    }

    public static void b(Context context) {
        // Double-checked locking: the outer test skips the lock once e is set, and the inner test
        // under the class lock stops two racing callers from both building a component. volatile
        // makes the stored component visible to other threads.
        if (e == null) {
            synchronized (p_2.class) {
                if (e == null) {
                    L0.b_2 builder = new L0.b_2();
                    context.getClass();
                    builder.a = context;
                    j_2 component = builder.b();
                    e = component;
                }
            }
        }
    }

    public final C.h_2 c(k_2 destination) {
        Set encodings = destination != null ? Collections.unmodifiableSet(q0.a_2.d) : Collections.singleton(new p0.b_2("proto"));
        C.h_2 builder = i_2.a();
        destination.getClass();
        builder.g_2 = "cct";
        q0.a_2 cctDestination = (q0.a_2) destination;
        String endpoint = cctDestination.a;
        // When both are null, extras stay null; a null key alone becomes empty, so endpoint x with
        // no key gives the bytes of "1$x\".
        String key = cctDestination.b;
        // Extras are encoded as "1$<endpoint>\<key>"
        builder.h = key == null && endpoint == null ? null
                : ("1$" + endpoint + "\\" + (key == null ? "" : key)).getBytes(Charset.forName("UTF-8"));
        i_2 transportContext = builder.D();
        return new C.h_2(encodings, transportContext, this, 29);
    }
}
