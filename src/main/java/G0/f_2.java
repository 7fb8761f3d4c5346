package G0;

/** A dependency chosen by kind; only the kind is kept. */
public final class f_2 {
    public final int a;

    public f_2(int kind) {
        this.a = kind;
    }
}
