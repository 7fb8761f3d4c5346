package app.vpn2;

import android.os.SystemClock;

public final class ElapsedRealtimeFunction extends f2.f_2 implements e2.a_2 {
    /**
     * Milliseconds since boot, counting deep sleep. Wall-clock changes never move it.
     */
    public static final ElapsedRealtimeFunction INSTANCE = new ElapsedRealtimeFunction(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object a() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
