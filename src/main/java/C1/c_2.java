package C1;

/** Runnable whose work is picked by kind. Kind 10: the initializer's (y0.k_2) start-up step. */
public final class c_2 implements Runnable {
    public final int a;
    public final Object b;

    public c_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public void run() {
        if (a != 10) {
            throw new IllegalStateException("Unknown kind " + a);
        }
        ((y0.k_2) b).b = true;
    }
}
