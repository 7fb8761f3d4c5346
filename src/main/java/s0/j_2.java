package s0;

import android.os.SystemClock;

/** The runtime's component: k gives its one p_2. */
public final class j_2 {
    public final u0.b_2 k;

    public j_2() {
        p_2 runtime = new p_2(System::currentTimeMillis, SystemClock::elapsedRealtime,
                new x0.c_2(), new y0.j_2(), new y0.k_2(Runnable::run));
        this.k = () -> runtime;
    }
}
