/*
 * An abstract base whose single state field holds one of two things, chosen by the constructor: a
 * TextDirectionAlgorithm for isRtlAt, or a concurrent map from event names to listener queues for
 * the add, remove and dispatch methods. An instance should be used only through the methods that
 * match its state, because each method casts state to its own type. Subclasses supply the fallback
 * direction through defaultDirection.
 */
package app.text;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import io.socket.emitter.Emitter;
import events.OnceCallback;

public abstract class TextDirectionCheck {

    public Object state;

    public TextDirectionCheck(TextDirectionAlgorithm origin) {
        this.state = origin;
    }

    /**
     * Any value except 3 starts with an empty listener map; 3 leaves state null.
     */
    public TextDirectionCheck(int i) {
        if (i != 3) {
            this.state = new ConcurrentHashMap<String, ConcurrentLinkedQueue<Emitter.Listener>>();
        }
    }

    /**
     * Calls each listener for the event in the order it was added, with the same arguments. An
     * unknown event does nothing. Returns this, so calls can be chained. The queue's iterator
     * tolerates removals made while the listeners run.
     */
    public TextDirectionCheck dispatch(String eventName, Object... args) {
        ConcurrentLinkedQueue<Emitter.Listener> queue = ((ConcurrentMap<String, ConcurrentLinkedQueue<Emitter.Listener>>) this.state).get(eventName);
        if (queue != null) {
            Iterator<Emitter.Listener> iterator = queue.iterator();
            while (iterator.hasNext()) {
                Emitter.Listener cb = iterator.next();
                cb.call(args);
            }
        }
        return this;
    }

    public final boolean isRtlAt(CharSequence text, int start) {
        // start may equal the text length but not exceed it; for example, on "abc" a start of 3 is
        // accepted and 4 throws.
        if (text == null || start < 0 || text.length() - start < 0) {
            throw new IllegalArgumentException();
        }
        TextDirectionAlgorithm impl = (TextDirectionAlgorithm) this.state;
        if (impl == null) {
            return defaultDirection();
        }
        // 0 means RTL, 1 means LTR, anything else falls back to the default
        int result = impl.checkRtl(text, start);
        if (result == 0) {
            return true;
        }
        if (result == 1) {
            return false;
        }
        return defaultDirection();
    }

    public abstract boolean defaultDirection();

    /**
     * Removes only the first match, which is either the listener itself or a OnceCallback wrapping
     * it, so a listener added through addListener can be removed by passing the original.
     */
    public final void removeListener(String eventName, Emitter.Listener listener) {
        ConcurrentLinkedQueue<Emitter.Listener> queue = ((ConcurrentMap<String, ConcurrentLinkedQueue<Emitter.Listener>>) this.state).get(eventName);
        if (queue != null) {
            for (Iterator<Emitter.Listener> iterator = queue.iterator(); iterator.hasNext(); ) {
                Emitter.Listener cb = iterator.next();
                if (listener.equals(cb) || (cb instanceof OnceCallback && listener.equals(((OnceCallback) cb).callback))) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public final void addListenerInternal(String eventName, Emitter.Listener listener) {
        ConcurrentMap<String, ConcurrentLinkedQueue<Emitter.Listener>> map = (ConcurrentMap<String, ConcurrentLinkedQueue<Emitter.Listener>>) this.state;
        ConcurrentLinkedQueue<Emitter.Listener> queue = map.get(eventName);
        if (queue == null) {
            ConcurrentLinkedQueue<Emitter.Listener> newQueue = new ConcurrentLinkedQueue<Emitter.Listener>();
            // putIfAbsent makes threads that add to a new event at the same time share one queue;
            // a losing thread's new queue is dropped.
            queue = map.putIfAbsent(eventName, newQueue);
            if (queue == null)
                queue = newQueue;
        }
        queue.add(listener);
    }

    public final void addListener(String eventName, Emitter.Listener listener) {
        // The listener is stored inside a OnceCallback that also carries this object and the event
        // name.
        addListenerInternal(eventName, new OnceCallback(this, eventName, listener));
    }
}
