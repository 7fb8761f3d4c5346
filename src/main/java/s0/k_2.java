package s0;

/** Where events are sent. */
public interface k_2 {}
