package x0;

/** The event store. Nothing here stores or reads events yet, so it holds nothing. */
public final class c_2 {}
