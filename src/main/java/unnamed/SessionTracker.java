package unnamed;

import android.content.Context;

import com.qupworld.lib.library.LifecycleTracker;

/**
 * A session's tracker, made from the context, the UI settings and the lifecycle tracker it
 * reports through.
 */
public class SessionTracker {
    /**
     * Set once in the constructor; the objects they refer to can still change.
     */
    public final Context context;
    public final UiSettings uiSettings;
    public final LifecycleTracker tracker;

    public SessionTracker(Context context, UiSettings uiSettings, LifecycleTracker tracker) {
        this.context = context;
        this.uiSettings = uiSettings;
        this.tracker = tracker;
    }
}
