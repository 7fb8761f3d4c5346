package app.vpn.support;

import kotlinx.coroutines.CoroutineDispatcher;

/** A coroutine dispatcher as the method classes name it. */
public final class Dispatcher {
    public final CoroutineDispatcher dispatcher;

    public Dispatcher(CoroutineDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
