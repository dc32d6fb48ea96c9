/*
 * Runs androidx.startup Initializer classes named in manifest metadata, as one process-wide
 * instance. discoverComponents collects each metadata key whose value equals the startup string
 * resource and whose class implements Initializer, then initializes each one. initializeComponent
 * builds a component's dependencies depth-first before calling its create, and stores every result
 * so each class is created at most once. A shared set of classes in progress detects dependency
 * cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.wellavan.insight.sta.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

public final class AppInitializer {

    public static final Object lock = new Object();

    /**
     * volatile lets the double-checked locking in getInstance hand out only a fully built
     * instance.
     */
    public static volatile AppInitializer instance;

    /**
     * Being a set, it collapses a class that is listed twice into one entry.
     */
    public final HashSet pendingClasses;

    /**
     * Maps each initialized class to the result of its create, and serves as the cache checked
     * before any new construction.
     */
    public final HashMap initializedComponents;

    public final Context context;

    public AppInitializer(final Context context) {
        // Only the application context is kept. The context passed on the first getInstance call
        // is the one used from then on.
        this.context = context.getApplicationContext();
        this.pendingClasses = new HashSet();
        this.initializedComponents = new HashMap();
    }

    public static AppInitializer getInstance(final Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverComponents(final Bundle metadata) {
        String startup = context.getString(R.string.androidx_startup);
        if (metadata == null) {
            return;
        }
        try {
            Set<String> keys = metadata.keySet();
            for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                // Keys whose values are not strings give null and never match.
                String value = metadata.getString(key, null);
                if (startup.equals(value)) {
                    Class<?> component = Class.forName(key);
                    // Classes that do not implement Initializer are skipped. An unknown class
                    // name throws StartupException.
                    if (Initializer.class.isAssignableFrom(component)) {
                        pendingClasses.add(component);
                    }
                }
            }
            // One set is shared by all top-level runs. Each component leaves it after it succeeds,
            // so a later component that is already cached returns early.
            HashSet node = new HashSet();
            for (Iterator iterator = pendingClasses.iterator(); iterator.hasNext(); ) {
                Class component = (Class) iterator.next();
                initializeComponent(component, node);
            }
        } catch (ClassNotFoundException e) {
            throw new StartupException(e);
        }
    }

    /**
     * Returns the component's cached or new create result. For a cycle A to B to A, A and B are
     * both in active when A is asked for again, so IllegalStateException is thrown; each enclosing
     * call then wraps it in StartupException.
     */
    public final Object initializeComponent(Class component, HashSet active) {
        boolean tracing = androidx.tracing.Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(component.getSimpleName());
            }
            if (active.contains(component)) {
                String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
                throw new IllegalStateException(message);
            }
            Object instance;
            if (!initializedComponents.containsKey(component)) {
                active.add(component);
                try {
                    // A no-argument constructor is required. Any failure here, in dependencies or
                    // in create is wrapped in StartupException.
                    Initializer appInitializer =
                            (Initializer) component.getDeclaredConstructor().newInstance();

                    List dependencies = appInitializer.dependencies();

                    if (!dependencies.isEmpty()) {
                        for (Iterator iterator = dependencies.iterator(); iterator.hasNext(); ) {
                            Class clazz = (Class) iterator.next();
                            // Dependencies that are already cached are skipped, so a shared
                            // dependency is created only once.
                            if (!initializedComponents.containsKey(clazz)) {
                                initializeComponent(clazz, active);
                            }
                        }
                    }

                    // create runs only after all of its dependencies are stored, so their results
                    // can be fetched from this instance.
                    instance = appInitializer.create(context);
                    active.remove(component);
                    initializedComponents.put(component, instance);

                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                instance = initializedComponents.get(component);
            }
            return instance;
        } finally {
            Trace.endSection();
        }
    }
}
