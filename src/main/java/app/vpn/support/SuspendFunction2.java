package app.vpn.support;

import kotlin.jvm.functions.Function2;

/** A suspending block of two parameters: the scope and the completion. */
public interface SuspendFunction2 extends Function2<Object, Object, Object> {
}
