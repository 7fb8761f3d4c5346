package app.vpn.support;

import kotlin.Result;

public final class ResultUtils {
    private ResultUtils() {}

    /** The throwable of a failed Result value, or null for a success. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
