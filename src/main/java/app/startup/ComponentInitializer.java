package app.startup;

import android.content.Context;

import java.util.List;

/** A component that AppInitializer creates at startup, after the ones it depends on. */
public interface ComponentInitializer {
    Object create(Context context);

    // The ComponentInitializer classes that must run first.
    List dependencies();
}
