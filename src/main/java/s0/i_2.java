package s0;

/** A transport context: the backend's name and its extras (may be null). */
public final class i_2 {
    public final String a;
    public final byte[] b;

    public i_2(String backendName, byte[] extras) {
        this.a = backendName;
        this.b = extras;
    }

    /** A builder; set its g_2 (backend name) and h (extras), then D(). */
    public static C.h_2 a() {
        return new C.h_2();
    }
}
