/*
 * Zero-argument function reference to SystemClock.elapsedRealtime. INSTANCE can be passed wherever
 * a Function0 clock is wanted, and each invoke returns the milliseconds since boot as a boxed
 * Long.
 */
package app.vpn2;

import android.os.SystemClock;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ElapsedRealtimeFunction extends FunctionReferenceImpl implements Function0 {
    public static final ElapsedRealtimeFunction INSTANCE = new ElapsedRealtimeFunction(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedRealtimeFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
