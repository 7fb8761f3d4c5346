/*
 * Holds one shared Dispatcher that wraps Kotlin's Default dispatcher, meant for CPU-bound work.
 */
package app.vpn.support;

import kotlinx.coroutines.Dispatchers;

public final class DispatcherHolder {
    private DispatcherHolder() {}

    public static final Dispatcher defaultDispatcher = new Dispatcher(Dispatchers.getDefault());
}
