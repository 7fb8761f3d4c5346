/*
 * Copies an ItemSequence into a List, choosing the list form by the number of elements.
 */
package app.collections;

import app.base.TaskExecutor;
import app.lists.EmptyItemList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionUtils extends CollectionUtilsBase {
    /**
     * Walks the iterator once. Zero elements give the shared EmptyItemList, one goes to
     * TaskExecutor.listOf, and more fill a new ArrayList. For a, b, c: a is read, then the
     * do-while adds b and c.
     */
    public static List toList(ItemSequence sequence) {
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return EmptyItemList.INSTANCE;
        }
        Object next = iterator.next();
        if (!iterator.hasNext()) {
            return TaskExecutor.listOf(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        // A do-while is fine here because hasNext was just confirmed true.
        do {
            arrayList.add(iterator.next());
        } while (iterator.hasNext());
        return arrayList;
    }
}
