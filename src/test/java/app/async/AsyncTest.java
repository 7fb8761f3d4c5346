/*
 * Robolectric tests of the AppExecutors singleton and of HandlerFactory, whose handlers mark their
 * messages as asynchronous.
 */
package app.async;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTest {
    @Test
    public void getInstanceGivesOneInstanceWithItsHandlerFactory() {
        AppExecutors executors = AppExecutors.getInstance();
        assertSame(executors, AppExecutors.getInstance());
        assertNotNull(executors.handler);
    }

    @Test
    public void createHandlerGivesAsyncHandlerOnTheLooper() {
        Handler handler = HandlerFactory.createHandler(Looper.getMainLooper());
        assertSame(Looper.getMainLooper(), handler.getLooper());
        Message message = Message.obtain(handler);
        handler.sendMessage(message); // stays queued: the main looper is paused
        // The handler sets the asynchronous flag when it enqueues the message, so the message must
        // be sent before this check.
        assertTrue(message.isAsynchronous());
    }
}
