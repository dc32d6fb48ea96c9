package events;

import app.text.TextDirectionCheck;

import io.socket.emitter.Emitter;

/**
 * Wraps a listener so it runs once: it removes itself from the emitter, then calls the listener.
 */
public final class OnceCallback implements Emitter.Listener {

    public final TextDirectionCheck emitter;
    public final String eventName;
    public final Emitter.Listener callback;

    public OnceCallback(TextDirectionCheck emitter, String eventName, Emitter.Listener callback) {
        this.emitter = emitter;
        this.eventName = eventName;
        this.callback = callback;
    }

    @Override
    public void call(Object... args) {
        emitter.removeListener(eventName, this);
        callback.call(args);
    }
}
