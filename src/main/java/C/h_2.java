package C;

import java.util.Set;

/**
 * Two things by constructor: with none, the builder of an s0.i_2 (g_2 backend name, h extras, D()
 * builds); with kind 29, what s0.p_2.c gives: encodings e for transport context f on runtime i.
 */
public final class h_2 {
    public String g_2;
    public byte[] h;
    public final Set e;
    public final s0.i_2 f;
    public final s0.p_2 i;
    public final int j;

    public h_2() {
        this(null, null, null, 0);
    }

    public h_2(Set encodings, s0.i_2 transportContext, s0.p_2 runtime, int kind) {
        this.e = encodings;
        this.f = transportContext;
        this.i = runtime;
        this.j = kind;
    }

    public s0.i_2 D() {
        if (g_2 == null) {
            throw new IllegalStateException("Missing backend name");
        }
        return new s0.i_2(g_2, h);
    }
}
