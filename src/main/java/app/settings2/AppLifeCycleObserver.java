/*
 * Ties the agent session to the lifecycle of the owner it observes. ON_START starts the session,
 * ON_STOP stops it with reason onEnterBackground, and ON_DESTROY stops it with reason onDestroy
 * and shuts the Logger down when it is active. Errors from stopping or shutting down are
 * swallowed, while start is not wrapped.
 */
package app.settings2;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.events.AgentSession;

import util.Logger;

public final class AppLifeCycleObserver implements LifecycleEventObserver {

    public final Context context;

    public AppLifeCycleObserver(final Context context){
        this.context = context;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            Logger.info("AppLifeCycleObserver", "onEnterForeground");
            ((AgentSession) AgentSession.getInstance(context)).start();
        } else if (event == Lifecycle.Event.ON_STOP) {
            Logger.info("AppLifeCycleObserver", "onEnterBackground");
            try {
                ((AgentSession) AgentSession.getInstance(context)).stop("onEnterBackground");
            } catch (Throwable e) {
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            Logger.info("AppLifeCycleObserver", "onDestroy");
            // Stop and shutdown share one try block, so Logger.shutdown is skipped when stop
            // throws.
            try {
                ((AgentSession) AgentSession.getInstance(context)).stop("onDestroy");
                if (Logger.isActive(context)) {
                    Logger.shutdown(context);
                }
            } catch (Throwable e) {
            }
        }
    }
}
