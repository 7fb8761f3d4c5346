/*
 * Ten stop-reason labels in a fixed order, created once and shared by all callers.
 */
package app.vpn2;

import java.util.List;
import kotlin.collections.CollectionsKt;

public abstract class StopReasons {
    public static final List values = CollectionsKt.listOf(new String[]{"xrayStopped", "serviceDestroyed", "crash", "nativeCrash", "anr", "lowMemory", "signaled", "userRequested", "system", "unknown"});
}
