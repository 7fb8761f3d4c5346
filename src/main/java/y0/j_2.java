package y0;

/** The work scheduler. Nothing here schedules work yet, so it holds nothing. */
public final class j_2 {}
