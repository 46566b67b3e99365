/*
 * Registers as an Android activity lifecycle callback and keeps one shared instance that holds
 * weak references to ActivityListener objects. addListener and removeListener do not change the
 * list when they are called: they post tasks through TaskScheduler, and those tasks change it when
 * they run. The lifecycle callbacks, which the platform invokes as activities change state, walk
 * the same list and dereference each entry. Because entries are weak, a collected listener leaves
 * a cleared reference behind, and the null checks in the loops skip it.
 */
package com.elravo.sdk.business.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elravo.sdk.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * activity life cycle manager
 */
public final class AdActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * activity life cycle listener
     */
    public static abstract class ActivityListener {
        private static void onActivityCreated() {
        }

        private static void onActivityStarted() {
        }

        private static void onActivityResumed() {
        }

        private static void onActivityPaused() {
        }

        private static void onActivityStopped() {
        }

        private static void onActivitySaveInstanceState() {
        }
    }

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object. It
     * receives callbacks only after it has been passed to
     * Application.registerActivityLifecycleCallbacks.
     */
    private static AdActivityLifecycleManager instance = new AdActivityLifecycleManager();
    /**
     * Holding a listener here does not keep it alive. Entries whose referent has been collected
     * stay in the list as cleared references, because nothing in this class prunes them.
     */
    private List<WeakReference<ActivityListener>> listeners = new ArrayList<>();

    private AdActivityLifecycleManager() {
    }

    public static AdActivityLifecycleManager getInstance() {
        return instance;
    }

    private void addListener(final ActivityListener listener) {
        // The duplicate check and the add both run inside the posted task, so the check sees the
        // list as it is when the task runs, not as it was when addListener was called.
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                boolean contains = false;
                for (WeakReference<ActivityListener> reference : listeners) {
                    ActivityListener activityListener = reference.get();
                    // The comparison is by identity, so the same instance is stored once, while
                    // two distinct listeners are both stored. A cleared reference never matches
                    // because its get() is null.
                    if (activityListener != null && activityListener == listener) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    listeners.add(new WeakReference<>(listener));
                }
            }
        });
    }

    private void removeListener(final ActivityListener listener) {
        TaskScheduler.post(2, new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ActivityListener> reference : listeners) {
                    ActivityListener activityListener = reference.get();
                    if (activityListener != null && activityListener == listener) {
                        // The break right after remove is required, because continuing a for-each
                        // over an ArrayList after a structural change throws
                        // ConcurrentModificationException. Removing the first match is enough,
                        // since addListener stores each instance at most once.
                        listeners.remove(reference);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each callback dereferences every weak entry in turn. A null listener here means its
        // referent has already been garbage-collected.
        for (WeakReference<ActivityListener> reference : listeners) {
            ActivityListener listener = reference.get();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (WeakReference<ActivityListener> reference : listeners) {
            ActivityListener listener = reference.get();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (WeakReference<ActivityListener> reference : listeners) {
            ActivityListener listener = reference.get();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (WeakReference<ActivityListener> reference : listeners) {
            ActivityListener listener = reference.get();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (WeakReference<ActivityListener> reference : listeners) {
            ActivityListener listener = reference.get();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (WeakReference<ActivityListener> reference : listeners) {
            ActivityListener listener = reference.get();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
