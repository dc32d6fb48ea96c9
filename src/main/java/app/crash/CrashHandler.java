/*
 * Serves as a coroutine exception handler that, only on Android API 26 and 27, passes an uncaught
 * coroutine exception to the platform's uncaught exception pre-handler, found by reflection on
 * Thread. The lookup result is cached in a volatile field that uses the instance itself as a
 * not-yet-looked-up marker, so later calls skip the reflection. On other API levels nothing
 * happens.
 */
package app.crash;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class CrashHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    // Holds this until the reflective lookup has run, then the found method or null
    private volatile Object preHandler = this;

    public CrashHandler() {
        // Registering under CoroutineExceptionHandler.Key makes a coroutine context holding this
        // element use it for uncaught exceptions.
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable e) {
        try {
            dispatchUncaught(context, e);
        } catch (IllegalAccessException | InvocationTargetException x) {
            // dispatchUncaught declares the checked reflection exceptions from Method.invoke;
            // wrapping them here fits handleException's signature, which declares none.
            throw new RuntimeException(x);
        }
    }

    public void dispatchUncaught(CoroutineContext context, Throwable e) throws IllegalAccessException, InvocationTargetException {
        // The uncaught exception pre-handler is only forwarded to on API 26 and 27
        boolean isAndroidO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
        if (!isAndroidO) {
            return;
        }

        Object preHandler = this.preHandler;
        Method getPreHandler = preHandler != this ? (Method) preHandler : null;
        // avoid invoking this method repetitively,
        if (preHandler == CrashHandler.this) {
            try {
                getPreHandler = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                // Only a public static method is kept, because it is invoked below with a null
                // receiver; anything else is cached as null, meaning no pre-handler.
                boolean accessible = Modifier.isPublic(getPreHandler.getModifiers()) && Modifier.isStatic(getPreHandler.getModifiers());
                if (!accessible) {
                    getPreHandler = null;
                }
            } catch (Throwable e1) {
                getPreHandler = null;
            }

            this.preHandler = getPreHandler;
        }

        Object uncaughtExceptionPreHandler = null;
        if (getPreHandler != null) {
            uncaughtExceptionPreHandler = getPreHandler.invoke(null);
        }

        // The instanceof check also rejects null, whether the method was not found or returned
        // nothing.
        if (uncaughtExceptionPreHandler instanceof Thread.UncaughtExceptionHandler) {
            Thread.UncaughtExceptionHandler handler = (Thread.UncaughtExceptionHandler) uncaughtExceptionPreHandler;
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }
}
