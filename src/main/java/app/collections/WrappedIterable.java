/*
 * Adapts a SequenceSource to Iterable so it can be used in for-each loops and collection helpers.
 */
package app.collections;

import app.markers.MappedMarker;
import app.sources.SequenceSource;
import app.sources.SourceIterator;

import java.util.Iterator;

public final class WrappedIterable implements Iterable, MappedMarker {
    public final SequenceSource source;

    public WrappedIterable(SequenceSource sequenceSource) {
        this.source = sequenceSource;
    }

    /**
     * Each call builds a fresh SourceIterator over the same source rather than sharing one cursor.
     */
    @Override
    public final Iterator iterator() {
        return new SourceIterator(this.source);
    }
}
