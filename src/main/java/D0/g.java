package D0;

/** A dependency chosen by kind; only the kind is kept. */
public final class g {
    public final int a;

    public g(int kind) {
        this.a = kind;
    }
}
