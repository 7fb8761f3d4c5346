package L0;

import android.content.Context;

/** Builds the runtime's component; a (the context) must be set first. */
public final class b_2 {
    public Context a;

    public s0.j_2 b() {
        if (a == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        return new s0.j_2();
    }
}
