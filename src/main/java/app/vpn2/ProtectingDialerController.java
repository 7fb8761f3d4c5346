/*
 * Bridges a dialer interface to the object in target: protectFd hands a socket descriptor to the
 * protect call of the target's service field and returns its result, and get builds a new object
 * from the target's context and two freshly made values.
 */
package app.vpn2;

import android.content.Context;

import renreNo.DialerController;

public final class ProtectingDialerController implements DialerController, u0.b_2 {
    public Object target;

    public ProtectingDialerController(Object target) {
        this.target = target;
    }

    @Override
    public boolean protectFd(long fd) {
        // The long descriptor is narrowed to int before the call.
        return ((XrayService) this.target).service.protect((int) fd);
    }

    @Override
    public Object get() {
        Context context = (Context) ((e.a_2) this.target).f;
        G0.f_2 firstDependency = new G0.f_2(2);
        D0.g secondDependency = new D0.g(2);
        return new t0.d_2(context, firstDependency, secondDependency);
    }

    public ProtectingDialerController() {}
}
