package u0;

/** Gives an object on request. */
public interface b_2 {
    Object get();
}
