package app.collections;

import java.util.Iterator;

/** Items that can be walked in order, each walk from the start. */
public interface ItemSequence<T> {
    Iterator<T> iterator();
}
