package app.sources;

/** Yields the items of a sequence one at a time; null means there are no more. */
public interface SequenceSource<T> {
    T next();
}
