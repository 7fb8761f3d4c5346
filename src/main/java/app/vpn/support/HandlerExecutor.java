package app.vpn.support;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Runs each task on the handler's thread; kind 0 is the only kind used. */
public final class HandlerExecutor implements Executor {
    public final Handler handler;
    public final int kind;

    public HandlerExecutor(Handler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
