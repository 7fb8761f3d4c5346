/*
 * Checks that ProtectingDialerController.get() builds its result from the Context stored in field
 * f of the target it was constructed with, by comparing that Context with field a of the result.
 */
package app.vpn2;

import static org.junit.Assert.*;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtectingDialerControllerTest {
    @Test
    public void getBuildsFromTheTargetsContext() {
        Context context = RuntimeEnvironment.getApplication();
        e.a_2 target = new e.a_2();
        target.f = context;
        t0.d_2 built = (t0.d_2) new ProtectingDialerController(target).get();
        assertSame(context, built.a);
    }
}
