package app.sync;

import android.view.View;

import androidx.collection.ArrayMap;

import app.transition.TransitionValues;

/**
 * The values a transition captured, by view, at the start or at the end of a change.
 */
public final class SyncState {
    public final ArrayMap<View, TransitionValues> viewValues = new ArrayMap<>();
}
