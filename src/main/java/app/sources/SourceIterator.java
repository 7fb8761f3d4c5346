/*
 * Adapts a SequenceSource into an Iterator by buffering one fetched item. hasNext fills the
 * buffer, and next hands the item out and empties the buffer.
 */
package app.sources;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks a SequenceSource, asking it for one item ahead; stops at its first null. */
public final class SourceIterator<T> implements Iterator<T> {
    private final SequenceSource<T> source;
    private T next;
    private boolean done;

    public SourceIterator(SequenceSource<T> source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        if (next == null && !done) {
            next = source.next();
            // Once the source yields null, done stops later hasNext calls from asking it again.
            done = next == null;
        }
        return next != null;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T item = next;
        // Emptying the buffer makes the next hasNext fetch a fresh item.
        next = null;
        return item;
    }
}
