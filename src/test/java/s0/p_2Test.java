/*
 * Checks under Robolectric that p_2.a() throws until p_2.b() is given the application, then
 * returns one instance even after b() runs again, and that c() yields a "cct" context whose extras
 * are the endpoint and key as UTF-8 bytes.
 */
package s0;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class p_2Test {
    @Test
    public void aThrowsBeforeBAndGivesTheOneRuntimeAfter() {
        // Clearing e first means the expected throw does not depend on tests that ran earlier.
        p_2.e = null;
        IllegalStateException error = assertThrows(IllegalStateException.class, p_2::a);
        assertEquals("Not initialized!", error.getMessage());
        p_2.b(RuntimeEnvironment.getApplication());
        p_2 runtime = p_2.a();
        p_2.b(RuntimeEnvironment.getApplication());
        assertSame(runtime, p_2.a());
    }

    private static byte[] extras(String endpoint, String key) {
        p_2.b(RuntimeEnvironment.getApplication());
        i_2 context = p_2.a().c(new q0.a_2(endpoint, key)).f;
        assertEquals("cct", context.a);
        return context.b;
    }

    @Test
    public void cGivesCctContextWithExtras() {
        assertArrayEquals("1$e\\k".getBytes(StandardCharsets.UTF_8), extras("e", "k"));
        // A null key drops only the key and keeps the separator before it, while a null endpoint
        // and key give no extras at all.
        assertArrayEquals("1$e\\".getBytes(StandardCharsets.UTF_8), extras("e", null));
        assertNull(extras(null, null));
    }
}
