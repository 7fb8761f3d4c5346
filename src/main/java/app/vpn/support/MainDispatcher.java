package app.vpn.support;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

/** The platform (main) thread, where Flutter replies belong. */
public final class MainDispatcher {
    private MainDispatcher() {}

    public static final CoroutineContext main = Dispatchers.getMain();
}
