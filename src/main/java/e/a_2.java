package e;

/** Holder of f, a Context (ProtectingDialerController.get reads it). */
public final class a_2 {
    public Object f;
}
