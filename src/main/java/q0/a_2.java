package q0;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The "cct" destination: endpoint a and key b, either may be null. */
public final class a_2 implements s0.k_2 {
    /** The encodings this destination accepts. */
    public static final Set<p0.b_2> d = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(new p0.b_2("proto"), new p0.b_2("json"))));

    public final String a;
    public final String b;

    public a_2(String endpoint, String key) {
        this.a = endpoint;
        this.b = key;
    }
}
