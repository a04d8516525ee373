/*
 * Runs startup components listed in a metadata Bundle. getInstance creates one shared instance
 * lazily, using double-checked locking over a volatile field. discoverComponents keeps each key
 * whose value equals the startup marker string and whose class implements ComponentInitializer.
 * initializeComponent then builds each of these components depth first, dependencies before the
 * component itself. An in-progress set catches cycles, and a map of finished results ensures no
 * component is created twice.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.yhvpn.app.R;

import errors.InitializationException;
import text.Labels;
import tracing.Tracing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppInitializer {
    /**
     * The field is volatile so that a thread reading it outside the lock sees a fully constructed
     * instance.
     */
    public static volatile AppInitializer instance;
    public static final Object lock = new Object();
    public final Context context;
    /**
     * Holds the classes found in the metadata, while initializedComponents maps each finished
     * class to what its create returned.
     */
    public final HashSet discoveredComponents;
    public final HashMap initializedComponents;

    public AppInitializer(Context context) {
        // Only the application context is stored. Once the instance exists, later getInstance
        // calls ignore their context argument.
        this.context = context.getApplicationContext();
        this.discoveredComponents = new HashSet();
        this.initializedComponents = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    // Collects the initializers listed in the metadata bundle, then runs each of them.
    public final void discoverComponents(Bundle bundle) {
        String string = this.context.getString(R.string.androidx_startup);
        // A null bundle does nothing.
        if (bundle != null) {
            try {
                HashSet initializing = new HashSet();
                for (String key : bundle.keySet()) {
                    // getString with a null default yields null for missing or non-string values,
                    // so only string entries equal to the marker are picked up.
                    if (string.equals(bundle.getString(key, null))) {
                        // A listed class that cannot be loaded ends discovery with an
                        // InitializationException wrapping the ClassNotFoundException.
                        Class component = Class.forName(key);
                        if (ComponentInitializer.class.isAssignableFrom(component)) {
                            discoveredComponents.add(component);
                        }
                    }
                }
                Iterator iterator = discoveredComponents.iterator();
                while (iterator.hasNext()) {
                    // One in-progress set is shared by all roots, and each component is removed
                    // from it again once it finishes.
                    initializeComponent((Class) iterator.next(), initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new InitializationException(e);
            }
        }
    }

    public final void initializeComponent(Class c, HashSet set) {
        boolean traceEnabled = Tracing.isEnabled();
        try {
            if (traceEnabled) {
                Trace.beginSection(Labels.toSectionName(c.getSimpleName()));
            }
            // A class already in the in-progress set means a dependency chain has led back to it.
            // For example, if A depends on B and B on A, A is added, then B is added, then B's
            // dependency A is found in the set.
            if (set.contains(c)) {
                throw new IllegalStateException("Cannot initialize " + c.getName() + ". Cycle detected.");
            }
            if (!initializedComponents.containsKey(c)) {
                set.add(c);
                try {
                    // The class needs a no-argument constructor. Any failure here, in dependencies
                    // or in create, is rethrown wrapped in InitializationException, including the
                    // cycle IllegalStateException thrown from a nested call.
                    ComponentInitializer initializer = (ComponentInitializer) c.getDeclaredConstructor(null).newInstance(null);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator iterator = dependencies.iterator();
                        while (iterator.hasNext()) {
                            Class dependency = (Class) iterator.next();
                            if (!initializedComponents.containsKey(dependency)) {
                                initializeComponent(dependency, set);
                            }
                        }
                    }
                    // create runs only after every dependency is in the map. Its result is stored
                    // before returning, so later lookups skip this class.
                    Object component = initializer.create(this.context);
                    set.remove(c);
                    initializedComponents.put(c, component);
                } catch (Throwable e) {
                    throw new InitializationException(e);
                }
            }
        } finally {
            Trace.endSection();
        }
    }
}
