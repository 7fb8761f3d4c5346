package app.vpn.support;

import kotlin.ResultKt;

/** Kotlin's Result helpers under the names the Java code calls. */
public final class CoroutineSupport {
    private CoroutineSupport() {}

    public static Object createFailure(Throwable error) {
        return ResultKt.createFailure(error);
    }

    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
