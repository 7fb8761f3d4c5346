package t0;

import android.content.Context;

/** What ProtectingDialerController.get builds: a context with its two dependencies. */
public final class d_2 {
    public final Context a;
    public final G0.f_2 b;
    public final D0.g c;

    public d_2(Context context, G0.f_2 first, D0.g second) {
        this.a = context;
        this.b = first;
        this.c = second;
    }
}
