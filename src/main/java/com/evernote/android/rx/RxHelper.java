/*
 * Tracks the lifecycle of every activity through application-wide callbacks and keeps per-key maps
 * of last state, lifecycle provider, bound tags, fragment keys and objects to clear, all keyed by
 * activity or fragment key strings. A single instance is set up by create() and fetched by
 * instance(); the static key and holder helpers that touch the maps need create() to have run.
 * When an activity goes from a not-visible state to a visible one, a rebind is posted to the main
 * thread, and each tag still bound to the activity or its attached fragments is passed to
 * onRebindObservable. The transformers end a stream on the provider's not-visible events and, for
 * rebind-only-once holders, unbind the tag when the stream terminates. On recreation, the old key
 * is read from the saved bundle and its entries move to the new key.
 */
package com.evernote.android.rx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.internal.functions.Functions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.reactivestreams.Publisher;

/**
 * Helper to know which Activity/Fragment is currently visible.
 */
public final class RxHelper {

    /**
     * Bundle key under which an activity's key is saved, so the recreated activity can take over
     * the old key's entries in onActivityCreated.
     */
    public static final String RECREATED_KEY = "com.evernote.android.rx.RECREATED_KEY";
    public static final String DEFAULT_TAG = "DEFAULT_TAG";

    @SuppressLint("StaticFieldLeak")
    @Nullable
    public static volatile RxHelper instance;

    /**
     * Returns the existing instance when the application matches; a different application replaces
     * it with a new instance registered on that application.
     */
    @NonNull
    public static synchronized RxHelper create(@NonNull Context context) {
        // The cast throws ClassCastException if the application context is not an Application.
        Application application = (Application) context.getApplicationContext();
        if (instance == null) {
            instance = new RxHelper(application);
            RxLog.debug("RxHelper created, application " + application);
        } else if (instance.mApplication != application) {
            Application old = instance.mApplication;
            instance = new RxHelper(application);
            RxLog.debugFormat("RxHelper already created, but application changed from %s to %s", old, application);
        } else {
            RxLog.debugFormat("RxHelper already created, same application %s", application);
        }
        return instance;
    }

    /**
     * Fragments resolve to their host activity's key, because only activities get lifecycle
     * callbacks; throws if both arguments are null or the fragment has no activity.
     */
    public static String createActivityKey(@Nullable Activity activity, @Nullable Fragment fragment) {
        if (activity == null && fragment == null) {
            throw new IllegalArgumentException("the activity and fragment can't both be null");
        }
        if (fragment != null && activity == null) {
            activity = fragment.getActivity();
            if (activity == null) {
                throw new IllegalStateException("the fragment isn't attached to the activity");
            }
        }
        return createKey(activity);
    }

    /**
     * Returns the fragment key when a fragment is given, else the activity key; with
     * addFragmentKey the fragment key is also listed under its activity so onRebind(Activity) can
     * find it later.
     */
    public static String createComponentKey(@Nullable Activity activity, @Nullable Fragment fragment, boolean addFragmentKey) {
        String activityKey = createActivityKey(activity, fragment);
        if(fragment != null) {
            String fragmentKey = createKey(fragment);
            if (addFragmentKey) {
                instance().addFragmentKey(activityKey, fragmentKey);
            }
            return fragmentKey;
        }
        return activityKey;
    }

    public static String createKey(Activity activity) {
        // The key is the hash code as a decimal string, so a recreated activity gets a different
        // key, which is why RECREATED_KEY is carried through the bundle.
        return String.valueOf(activity.hashCode());
    }

    public static String createKey(Fragment fragment) {
        return FragmentIdHelper.getFragmentId(fragment);
    }

    public static synchronized RxHelper instance() {
        if (instance == null) {
            throw new IllegalStateException("you must call create() first");
        }
        return instance;
    }

    /**
     * After this, instance() throws until create() is called again.
     */
    public static synchronized void resetSingleton() {
        if (instance != null) {
            Application application = instance.mApplication;

            application.unregisterActivityLifecycleCallbacks(instance.mActivityLifecycleCallbacks);
            application.unregisterComponentCallbacks(instance.mComponentCallbacks);
            instance = null;

            RxLog.debug("RxHelper reset, application " + application);
        } else {
            RxLog.debug("RxHelper reset, was already null");
        }
    }

    /**
     * Tags are bound under the component key (fragment or activity), but the provider always comes
     * from the activity key; for example a fragment in an activity whose hash is 42 binds its tag
     * under its fragment id and listens to the provider stored under "42".
     */
    public static LifecycleProviderHolder createLifecycleProviderHolder(@Nullable Activity activity, @Nullable Fragment fragment,
                                                                        @NonNull String tag, boolean rebindOnlyOnce) {
        String componentKey = createComponentKey(activity, fragment, true);
        String providerKey = fragment != null ? createActivityKey(activity, fragment) : componentKey;

        RxHelper helper = instance();
        helper.addBoundTag(componentKey, tag);
        return new LifecycleProviderHolder(componentKey, tag, helper.getLifecycleProvider(providerKey), rebindOnlyOnce);
    }

    /**
     * Application whose callbacks this instance registered; resetSingleton unregisters from it.
     */
    @NonNull
    public final Application mApplication;
    /**
     * Main-thread handler, so posted rebinds run on the main thread after the current lifecycle
     * callback returns.
     */
    @NonNull
    public final Handler mHandler;
    /**
     * Last lifecycle event per activity key, compared in setState to spot a return to visibility.
     */
    @NonNull
    public final Map<String, LifecycleEvent> mStates;
    @NonNull
    public final Map<String, ActivityLifecycleProvider> mLifecycleProviders;
    /**
     * Component key to the tags to hand back on rebind; tags stay until removed, so they rebind on
     * each return to visibility.
     */
    @NonNull
    public final Map<String, Set<String>> mBoundTags;
    /**
     * Activity key to the keys of fragments that bound tags while hosted by it.
     */
    @NonNull
    public final Map<String, Set<String>> mFragmentKeys;
    /**
     * Activity key to objects passed to RxCache.clearActivityCache when that activity is destroyed
     * while finishing.
     */
    @NonNull
    public final Map<String, Set<Object>> mClearActivityCache;

    /**
     * Callbacks are registered in the constructor, so events start flowing as soon as the instance
     * exists.
     */
    public RxHelper(@NonNull Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        mHandler = new Handler(Looper.getMainLooper());
        mStates = new HashMap<>();
        mLifecycleProviders = new HashMap<>();
        mBoundTags = new HashMap<>();
        mFragmentKeys = new HashMap<>();
        mClearActivityCache = new HashMap<>();
        application.registerComponentCallbacks(mComponentCallbacks);
    }

    public final void addBoundTag(@NonNull String componentKey, @NonNull String tag) {
        synchronized (this) {
            Set<String> boundTags = mBoundTags.get(componentKey);
            if (boundTags == null) {
                boundTags = new HashSet<>();
                mBoundTags.put(componentKey, boundTags);
            }
            boundTags.add(tag);
        }
    }

    public final void addFragmentKey(@NonNull String activityKey, @NonNull String fragmentKey) {
        synchronized (this) {
            Set<String> fragmentKeys = mFragmentKeys.get(activityKey);
            if(fragmentKeys == null) {
                fragmentKeys = new HashSet<>();
                mFragmentKeys.put(activityKey, fragmentKeys);
            }
            fragmentKeys.add(fragmentKey);
        }
    }

    /**
     * The flag is true only for a finishing destroy; recreation passes false because onRecreate
     * has already moved the same sets to the new key, and clearing them here would empty the new
     * key's entries too.
     */
    public final void cleanUp(@NonNull String key, boolean clearClearActivityCache) {
        synchronized (this) {
            mStates.remove(key);
            mLifecycleProviders.remove(key);
            mBoundTags.remove(key);
            Set<Object> toClear = mClearActivityCache.remove(key);
            if (clearClearActivityCache && toClear != null) {
                RxCache.clearActivityCache(toClear);
            }
            // The fragment list is always dropped for this key, but the fragments' tags are
            // removed only when the flag is set, since after recreation the new key still refers
            // to the same fragment keys.
            Set<String> fragmentKeys = mFragmentKeys.remove(key);
            if(clearClearActivityCache && fragmentKeys != null && !fragmentKeys.isEmpty()) {
                for(String fragmentKey : fragmentKeys) {
                    mBoundTags.remove(fragmentKey);
                }
            }
        }
    }

    /**
     * Creates the provider on first request, so a holder built before the first lifecycle event
     * and the lifecycle callbacks end up with the same provider for a key.
     */
    public final ActivityLifecycleProvider getLifecycleProvider(String key) {
        ActivityLifecycleProvider lifecycleProvider = mLifecycleProviders.get(key);
        if (lifecycleProvider == null) {
            lifecycleProvider = new ActivityLifecycleProvider();
            mLifecycleProviders.put(key, lifecycleProvider);
        }
        return lifecycleProvider;
    }

    /**
     * Rebinds the activity's own tags if it implements RxRebindComponent, then, for a
     * FragmentActivity, walks its support fragments using the fragment keys recorded under this
     * activity.
     */
    @SuppressLint("RestrictedApi")
    public final synchronized void onRebind(@NonNull Activity activity) {
        String key = createKey(activity);
        if (activity instanceof RxRebindComponent) {
            onRebind((RxRebindComponent) activity, key);
        }
        if(!(activity instanceof FragmentActivity)) {
            return;
        }
        Set<String> fragmentKeys = mFragmentKeys.get(key);
        if(fragmentKeys != null && !fragmentKeys.isEmpty()) {
            onRebind(((FragmentActivity) activity).getSupportFragmentManager(), fragmentKeys);
        }
    }

    /**
     * Entries are moved as the same set objects, not copies, and the provider is not moved; the
     * new key gets a fresh provider on its first setState.
     */
    public final synchronized void onRecreate(@NonNull String newKey, @NonNull String oldKey) {
        LifecycleEvent state = mStates.get(oldKey);
        if (state != null) {
            mStates.put(newKey, state);
        }

        Set<String> boundTags = mBoundTags.get(oldKey);
        if (boundTags != null) {
            mBoundTags.put(newKey, boundTags);
        }

        Set<String> fragmentKeys = mFragmentKeys.get(oldKey);
        if (fragmentKeys != null) {
            mFragmentKeys.put(newKey, fragmentKeys);
        }

        Set<Object> toClear = mClearActivityCache.get(oldKey);
        if (toClear != null) {
            mClearActivityCache.put(newKey, toClear);
        }

        cleanUp(oldKey, false);
    }

    /**
     * Rebinds all bound tags of {@link RxRebindComponent} fragments which are added to the FragmentManager,
     * including their child fragments.
     */
    public final synchronized void onRebind(@Nullable FragmentManager manager, @NonNull Set<String> fragmentKeys) {
        if(manager == null) {
            return;
        }
        List<Fragment> fragments = manager.getFragments();

        if (fragments == null || fragments.isEmpty()) {
            return;
        }

        for (Fragment fragment : fragments) {
            // Null and detached fragments are skipped along with their children.
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }

            // first do children so the root fragment is at the end
            onRebind(fragment.getChildFragmentManager(), fragmentKeys);
            // Children of a fragment that is not a RxRebindComponent were still visited above.
            if(!(fragment instanceof RxRebindComponent)) {
                continue;
            }

            String fragmentKey = createKey(fragment);
            if(fragmentKeys.contains(fragmentKey)) {
                // try to find exact matches
                onRebind((RxRebindComponent)fragment, fragmentKey);
            } else {
                // if none, try to find epsilon matches (recreation allows fragment id change)
                for(String key: fragmentKeys) {
                    // There is no break, so a fragment is rebound once for every recorded key that
                    // matches.
                    if (FragmentIdHelper.equals(key, fragmentKey, false)) {
                        onRebind((RxRebindComponent) fragment, key);
                    }
                }
            }
        }
    }

    /**
     * Each non-null tag bound under the key is handed to the component; nothing is removed here.
     */
    public final synchronized void onRebind(@NonNull RxRebindComponent component, @NonNull String componentKey) {
        Set<String> boundTags = mBoundTags.get(componentKey);
        if (boundTags == null || boundTags.isEmpty()) {
            return;
        }
        for (String tag : boundTags) {
            if(tag != null) {
                component.onRebindObservable(tag);
            }
        }
    }

    /**
     * An emptied set stays in the map, which onRebind treats as nothing to rebind.
     */
    public final synchronized void removeBoundTag(@NonNull String componentKey, @NonNull String tag) {
        Set<String> boundTags = mBoundTags.get(componentKey);
        if (boundTags != null) {
            boundTags.remove(tag);
        }
    }

    /**
     * Objects collect under the activity's key and are cleared only when that activity is
     * destroyed while finishing; across recreation the set moves to the new key.
     */
    public synchronized void putInClearActivityCache(@NonNull Object object, @NonNull Activity activity) {
        String key = createKey(activity);
        Set<Object> toClear = mClearActivityCache.get(key);
        if (toClear == null) {
            toClear = new HashSet<>();
        }

        toClear.add(object);
        mClearActivityCache.put(key, toClear);
    }

    public final synchronized void setState(@NonNull Activity activity, LifecycleEvent event) {
        setState(activity, createKey(activity), event);
    }

    /**
     * Example: last event STOP (not visible) followed by START (visible) posts a rebind; the first
     * event for a key has no last value and never triggers one, while a recreated activity
     * compares against the state copied from its old key.
     */
    public final synchronized void setState(@NonNull final Activity activity, @NonNull String key, @NonNull LifecycleEvent event) {
        LifecycleEvent last = mStates.get(key);
        ActivityLifecycleProvider lifecycleProvider = getLifecycleProvider(key);

        if (last != null && !last.mVisible && event.mVisible) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRebind(activity);
                }
            });
        }

        RxLog.debugFormat("setState %s, key %s, old %s, new %s, thread [%s]", activity.getClass().getName(), key, last, event, Thread.currentThread().getName());
        // The state is stored before the event goes to the provider, so subscribers reacting to
        // the event see the new state.
        mStates.put(key, event);
        lifecycleProvider.postEvent(event);

        // A destroy without finishing (such as a configuration change) keeps every entry so the
        // recreated activity can claim it through RECREATED_KEY.
        if (event == LifecycleEvent.DESTROY && activity.isFinishing()) {
            cleanUp(key, true);
        }
    }

    /**
     * Tracks the lifecycle state of every activity. The key of a recreated activity is carried over
     * through the saved instance state.
     */
    public final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // onRecreate must run before setState so that the copied state is the last value setState
        // compares against.
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            String key = createKey(activity);
            if (savedInstanceState != null) {
                String oldKey = savedInstanceState.getString(RECREATED_KEY, null);
                if (oldKey != null) {
                    onRecreate(key, oldKey);
                }
            }

            setState(activity, key, LifecycleEvent.CREATE);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            setState(activity, LifecycleEvent.START);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setState(activity, LifecycleEvent.RESUME);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            setState(activity, LifecycleEvent.PAUSE);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            setState(activity, LifecycleEvent.STOP);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            setState(activity, LifecycleEvent.SAVE_STATE);
            // Saves the current key so the next instance of this activity can adopt its entries.
            outState.putString(RECREATED_KEY, createKey(activity));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            setState(activity, LifecycleEvent.DESTROY);
        }
    };

    /**
     * Maps the trim level to the fraction passed to RxCache.trimSize; for example
     * TRIM_MEMORY_COMPLETE gives 0.1, and any level not listed gives 1.0.
     */
    public final ComponentCallbacks2 mComponentCallbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            float maxSize;
            switch (level) {
                case TRIM_MEMORY_COMPLETE:
                    maxSize = 0.1F;
                    break;
                case TRIM_MEMORY_MODERATE:
                    maxSize = 0.25F;
                    break;
                case TRIM_MEMORY_BACKGROUND:
                    maxSize = 0.75F;
                    break;
                case TRIM_MEMORY_UI_HIDDEN:
                    maxSize = 0.5F;
                    break;
                case TRIM_MEMORY_RUNNING_CRITICAL:
                    maxSize = 0.25F;
                    break;
                case TRIM_MEMORY_RUNNING_LOW:
                    maxSize = 0.75F;
                    break;
                case TRIM_MEMORY_RUNNING_MODERATE:
                    maxSize = 0.5F;
                    break;
                default:
                    maxSize = 1.0F;
                    break;
            }

            RxCache.trimSize(maxSize);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // nothing to do
        }

        @Override
        public void onLowMemory() {
            // nothing to do
        }
    };

    /**
     * The flowable completes when the not-visible stream emits; DROP discards its events when not
     * requested. With rebind-only-once, the tag is removed on any completion or error, including
     * that cut.
     */
    public <T> FlowableTransformer<T, T> bindFlowableWhileVisible(@NonNull final LifecycleProviderHolder holder) {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> flowable) {
                return flowable
                        .takeUntil(holder.mLifecycleProvider.lifecycleEventNotVisible().toFlowable(BackpressureStrategy.DROP))
                        .doOnTerminate(holder.mRebindOnlyOnce ? new Action() {
                            @Override
                            public void run() throws Exception {
                                removeBoundTag(holder.mComponentKey, holder.mTag);
                            }
                        } : Functions.EMPTY_ACTION);
            }
        };
    }

    /**
     * Same as the flowable form, using the not-visible observable directly as the takeUntil
     * trigger.
     */
    public <T> ObservableTransformer<T, T> bindObservableWhileVisible(@NonNull final LifecycleProviderHolder holder) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable
                        .takeUntil(holder.mLifecycleProvider.lifecycleEventNotVisible())
                        .doOnTerminate(holder.mRebindOnlyOnce ? new Action() {
                            @Override
                            public void run() throws Exception {
                                removeBoundTag(holder.mComponentKey, holder.mTag);
                            }
                        } : Functions.EMPTY_ACTION);
            }
        };
    }

    /**
     * Uses the first not-visible element (via singleElement) as the takeUntil trigger; the tag is
     * removed after the terminal signal has been delivered downstream.
     */
    public <T> MaybeTransformer<T, T> bindMaybeWhileVisible(@NonNull final LifecycleProviderHolder holder) {
        return new MaybeTransformer<T, T>() {
            @Override
            public MaybeSource<T> apply(@NonNull Maybe<T> upstream) {
                return upstream
                        .takeUntil(holder.mLifecycleProvider.lifecycleEventNotVisible().singleElement())
                        .doAfterTerminate(holder.mRebindOnlyOnce ? new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        removeBoundTag(holder.mComponentKey, holder.mTag);
                                    }
                                } : Functions.EMPTY_ACTION);
            }
        };
    }

    /**
     * Single.takeUntil signals a CancellationException when the trigger fires first; doOnEvent
     * runs on success or error, so the tag is removed either way.
     */
    public <T> SingleTransformer<T, T> bindSingleWhileVisible(@NonNull final LifecycleProviderHolder holder) {
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(Single<T> single) {
                single = single.takeUntil(holder.mLifecycleProvider.lifecycleEventNotVisible().singleOrError());
                if (holder.mRebindOnlyOnce) {
                    single = single.doOnEvent(new BiConsumer<T, Throwable>() {
                        @Override
                        public void accept(@NonNull T t, @NonNull Throwable throwable) throws Exception {
                            removeBoundTag(holder.mComponentKey, holder.mTag);
                        }
                    });
                }
                return single;
            }
        };
    }

    /**
     * Races the upstream against a completable that fails with CancellationException once the
     * not-visible stream completes; whichever signals first wins and the other is disposed.
     */
    public CompletableTransformer bindCompletableWhileVisible(@NonNull final LifecycleProviderHolder holder) {
        return new CompletableTransformer() {
            @Override
            public CompletableSource apply(Completable upstream) {
                return upstream.ambWith(holder.mLifecycleProvider.lifecycleEventNotVisible().ignoreElements().andThen(Completable.error(new CancellationException())))
                        .doOnTerminate(holder.mRebindOnlyOnce ? new Action() {
                            @Override
                            public void run() throws Exception {
                                removeBoundTag(holder.mComponentKey, holder.mTag);
                            }
                        } : Functions.EMPTY_ACTION);
            }
        };
    }


    /**
     * Passes false so no fragment key is recorded under the activity just to unbind a tag.
     */
    public <T extends Fragment & RxRebindComponent> void stopRebindAfterRecreation(@NonNull T fragment, String tag) {
        removeBoundTag(createComponentKey(null, fragment, false), tag);
    }

    public <T extends Activity & RxRebindComponent> void stopRebindAfterRecreation(@NonNull T activity, String tag) {
        removeBoundTag(createComponentKey(activity, null, false), tag);
    }

    /**
     * Bundles what a transformer needs: which provider to watch, where the tag is bound and
     * whether to unbind it when the stream terminates.
     */
    public static class LifecycleProviderHolder {
        @NonNull
        public final ActivityLifecycleProvider mLifecycleProvider;
        @NonNull
        public final String mComponentKey;
        @NonNull
        public final String mTag;
        public final boolean mRebindOnlyOnce;

        public LifecycleProviderHolder(@NonNull String componentKey, @NonNull String tag,
                                       @NonNull ActivityLifecycleProvider lifecycleProvider, boolean rebindOnlyOnce) {
            mComponentKey = componentKey;
            mTag = tag;
            mLifecycleProvider = lifecycleProvider;
            mRebindOnlyOnce = rebindOnlyOnce;
        }
    }
}
