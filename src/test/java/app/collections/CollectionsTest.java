/*
 * Tests CollectionUtils.toList on inputs of zero, one and many items, and tests WrappedIterable
 * walking a source until it yields null.
 */
package app.collections;

import static org.junit.Assert.*;

import app.lists.EmptyItemList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class CollectionsTest {
    /**
     * Each call of the lambda gives a fresh iterator over the same items.
     */
    private static List toList(Object... items) {
        return CollectionUtils.toList(() -> Arrays.asList(items).iterator());
    }

    @Test
    public void toListOfNoneOneAndMany() {
        // An empty input must give the shared EmptyItemList, which is checked by identity.
        assertSame(EmptyItemList.INSTANCE, toList());
        assertEquals(Collections.singletonList("a"), toList("a"));
        assertEquals(Arrays.asList("a", "b", "c"), toList("a", "b", "c"));
    }

    @Test
    public void wrappedIterableWalksTheSourceUntilNull() {
        int[] n = {0};
        List<Object> seen = new ArrayList<>();
        // The source counts 1, 2, 3 and then returns null, which ends the loop.
        for (Object item : new WrappedIterable(() -> n[0] < 3 ? ++n[0] : null)) {
            seen.add(item);
        }
        assertEquals(Arrays.asList(1, 2, 3), seen);
    }
}
