/*
 * Holds an encoding name, which is checked to be non-null when the object is built.
 */
package p0;

/** An encoding, by name. */
public final class b_2 {
    public final String a;

    public b_2(String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        this.a = name;
    }
}
