package app.markers;

/** Marks a Java collection type that stands for a read-only one. */
public interface MappedMarker {}
