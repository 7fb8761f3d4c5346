package y0;

import java.util.concurrent.Executor;

/** The initializer: its start-up step (C1.c_2 kind 10) runs on executor a. */
public final class k_2 {
    public final Executor a;
    /** Set once the start-up step has run. */
    public volatile boolean b;

    public k_2(Executor executor) {
        this.a = executor;
    }
}
