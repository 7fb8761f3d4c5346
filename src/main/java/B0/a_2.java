package B0;

/** A clock: the current time in milliseconds. */
public interface a_2 {
    long a();
}
