/*
 * Dagger factory that builds a SessionTracker from a Context, UiSettings and LifecycleTracker
 * taken from three providers.
 */
package unnamed;

import android.content.Context;

import com.qupworld.lib.library.LifecycleTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionTrackerFactory implements Factory<SessionTracker> {
    public final Provider<Context> contextProvider;
    public final Provider<UiSettings> uiProvider;
    public final Provider<LifecycleTracker> trackerProvider;

    public SessionTrackerFactory(Provider<Context> contextProvider, Provider<UiSettings> uiProvider, Provider<LifecycleTracker> trackerProvider) {
        this.contextProvider = contextProvider;
        this.uiProvider = uiProvider;
        this.trackerProvider = trackerProvider;
    }

    /**
     * Reads each provider again on every call and constructs a new SessionTracker, so this class
     * itself caches nothing; any sharing comes from how the providers or the component scope it.
     */
    @Override
    public SessionTracker get() {
        return provideSessionTracker(contextProvider.get(), uiProvider.get(),trackerProvider.get());
    }

    public static SessionTrackerFactory create(Provider<Context> contextProvider, Provider<UiSettings> uiProvider, Provider<LifecycleTracker> trackerProvider) {
        return new SessionTrackerFactory(contextProvider, uiProvider, trackerProvider);
    }

    /**
     * Static, so the same construction is usable without a factory instance.
     */
    public static SessionTracker provideSessionTracker(Context context, UiSettings uiSettings, LifecycleTracker tracker) {
        return new SessionTracker(context, uiSettings, tracker);
    }
}
