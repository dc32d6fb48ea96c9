/*
 * Checks that handleCoroutineException, given a CrashHandler as the whole coroutine context,
 * consumes the exception rather than passing it to the thread's uncaught-exception handler.
 */
package app.crash;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void handlesCoroutineExceptionsAsNoOpOutsideApi26And27() {
        List<Throwable> uncaught = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
        // A collecting handler replaces the thread's own handler and is always restored in
        // finally; an empty list afterwards shows nothing fell through.
        thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            // The context holds only the handler: found by its key, it takes the exception.
            CoroutineExceptionHandlerKt.handleCoroutineException(new CrashHandler(), new RuntimeException());
        } finally {
            thread.setUncaughtExceptionHandler(old);
        }
        assertEquals(0, uncaught.size());
    }
}
