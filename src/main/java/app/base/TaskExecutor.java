package app.base;

import java.util.Collections;
import java.util.List;

/** Base of the app's executor holders. */
public abstract class TaskExecutor {

    /** A list holding just the given item. */
    public static List listOf(Object item) {
        return Collections.singletonList(item);
    }
}
