package com.evernote.android.rx;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.rx.ti.RxPresenters;
import com.evernote.android.rx.util.FunctionInt;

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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.processors.ReplayProcessor;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.grandcentrix.thirtyinch.TiPresenter;

import org.reactivestreams.Publisher;

/**
 * Static factories for RxJava transformers. They bind a stream to Activity or Fragment visibility,
 * put results into RxCache, follow TiPresenter states, and apply a timeout with clean-up.
 */
public final class Transformers {

    /**
     * See {@link #bindCompletableWhileVisible(Activity, String, boolean)}. Uses the default tag and
     * {@code deleteValueIfFinished} set to {@code true}.
     */
    @NonNull
    public static CompletableTransformer bindCompletableWhileVisible(@NonNull Activity activity) {
        // The Activity goes in the first slot and the Fragment slot stays null; the Fragment
        // overloads do the reverse. These overloads accept any Activity and use "DEFAULT_TAG" with
        // deleteValueIfFinished set to true.
        return RxHelper.instance()
            .bindCompletableWhileVisible(
                RxHelper.createLifecycleProviderHolder(activity, null, "DEFAULT_TAG", true));
    }

    /**
     * See {@link #bindFlowableWhileVisible(Activity, String, boolean)}. Uses the default tag and
     * {@code deleteValueIfFinished} set to {@code true}.
     */
    @NonNull
    public static <T> FlowableTransformer<T, T> bindFlowableWhileVisible(@NonNull Activity activity) {
        return RxHelper.instance()
            .bindFlowableWhileVisible(
                RxHelper.createLifecycleProviderHolder(activity, null, "DEFAULT_TAG", true));
    }

    /**
     * See {@link #bindMaybeWhileVisible(Activity, String, boolean)}. Uses the default tag and
     * {@code deleteValueIfFinished} set to {@code true}.
     */
    @NonNull
    public static <T> MaybeTransformer<T, T> bindMaybeWhileVisible(@NonNull Activity activity) {
        return RxHelper.instance()
            .bindMaybeWhileVisible(
                RxHelper.createLifecycleProviderHolder(activity, null, "DEFAULT_TAG", true));
    }

    /**
     * See {@link #bindObservableWhileVisible(Activity, String, boolean)}. Uses the default tag and
     * {@code deleteValueIfFinished} set to {@code true}.
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> bindObservableWhileVisible(@NonNull Activity activity) {
        return RxHelper.instance()
            .bindObservableWhileVisible(
                RxHelper.createLifecycleProviderHolder(activity, null, "DEFAULT_TAG", true));
    }

    /**
     * See {@link #bindSingleWhileVisible(Activity, String, boolean)}. Uses the default tag and
     * {@code deleteValueIfFinished} set to {@code true}.
     */
    @NonNull
    public static <T> SingleTransformer<T, T> bindSingleWhileVisible(@NonNull Activity activity) {
        return RxHelper.instance().bindSingleWhileVisible(
            RxHelper.createLifecycleProviderHolder(activity, null, "DEFAULT_TAG", true));
    }

    /**
     * Emits only the items with the highest priority, as determined by {@code priorityMapper}. Items with the same
     * highest priority are all emitted, items with a lower priority are dropped.
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> priority(@NonNull final FunctionInt<T> priorityMapper) {
        return new ObservableTransformer<T, T>() {

            // This field belongs to the transformer instance, not to one subscription. It is set
            // to 0 whenever a new collection starts and keeps the highest priority seen in that
            // collection. Because it only ever rises from 0, items whose priority is below 0 never
            // reach the list.
            public int mMaxPriority = 0;

            @Override
            public ObservableSource<T> apply(Observable<T> io) {
                // collect buffers until the source completes, so nothing is emitted before then.
                // An empty source completes without items, and on an error the buffer is dropped
                // and the error passes on.
                return io.collect(new Callable<List<T>>() {

                    @Override
                    public List<T> call() throws Exception {
                        mMaxPriority = 0;
                        return new ArrayList<>();
                    }
                }, new BiConsumer<List<T>, T>() {
                    @Override
                    public void accept(List<T> list, T t) throws Exception {
                        // For example, priorities 1, 3, 2, 3 for items a, b, c, d leave the list
                        // as [a], then [b], then [b], then [b, d]. So b and d are emitted, in
                        // source order.
                        int priority = priorityMapper.apply(t);
                        if (priority == mMaxPriority) {
                            list.add(t);
                        } else if (priority > mMaxPriority) {
                            // A higher priority discards everything collected so far before it
                            // becomes the new maximum.
                            list.clear();
                            mMaxPriority = priority;
                            list.add(t);
                        }
                    }
                }).flattenAsObservable(new Function<List<T>, Iterable<? extends T>>() {
                    @Override
                    public Iterable<? extends T> apply(List<T> list) throws Exception {
                        return list;
                    }
                });
            }
        };
    }

    /**
     * See {@link #bindFlowableWhileVisible(Activity, String, boolean)}.
     */
    @NonNull
    public static <S extends Activity & RxRebindComponent> CompletableTransformer bindCompletableWhileVisible(
        @NonNull S activity, @NonNull String rebindTag, boolean deleteValueIfFinished) {
        // The tag and deleteValueIfFinished go to RxHelper exactly as given.
        return RxHelper.instance()
            .bindCompletableWhileVisible(
                RxHelper.createLifecycleProviderHolder(activity, null, rebindTag, deleteValueIfFinished));
    }

    /**
     * Binds a {@link Flowable} to the visibility of the {@link Activity} with the given rebind tag.
     */
    @NonNull
    public static <T, S extends Activity & RxRebindComponent> FlowableTransformer<T, T> bindFlowableWhileVisible(
        @NonNull S activity, @NonNull String rebindTag, boolean deleteValueIfFinished) {
        return RxHelper.instance()
            .bindFlowableWhileVisible(
                RxHelper.createLifecycleProviderHolder(activity, null, rebindTag, deleteValueIfFinished));
    }

    /**
     * See {@link #bindFlowableWhileVisible(Activity, String, boolean)}.
     */
    @NonNull
    public static <T, S extends Activity & RxRebindComponent> MaybeTransformer<T, T> bindMaybeWhileVisible(
        @NonNull S activity, @NonNull String rebindTag, boolean deleteValueIfFinished) {
        return RxHelper.instance()
            .bindMaybeWhileVisible(
                RxHelper.createLifecycleProviderHolder(activity, null, rebindTag, deleteValueIfFinished));
    }

    /**
     * Binds an {@link Observable} to the visibility of the {@link Activity} with the given rebind tag.
     */
    @NonNull
    public static <T, S extends Activity & RxRebindComponent> ObservableTransformer<T, T> bindObservableWhileVisible(
        @NonNull S activity, @NonNull String rebindTag, boolean deleteValueIfFinished) {
        return RxHelper.instance()
            .bindObservableWhileVisible(
                RxHelper.createLifecycleProviderHolder(activity, null, rebindTag, deleteValueIfFinished));
    }

    /**
     * See {@link #bindObservableWhileVisible(Activity, String, boolean)}.
     */
    @NonNull
    public static <T, S extends Activity & RxRebindComponent> SingleTransformer<T, T> bindSingleWhileVisible(
        @NonNull S activity, @NonNull String rebindTag, boolean deleteValueIfFinished) {
        return RxHelper.instance().bindSingleWhileVisible(
            RxHelper.createLifecycleProviderHolder(activity, null, rebindTag, deleteValueIfFinished));
    }

    /**
     * See {@link #putSingleInRxCache(Object)}.
     */
    @NonNull
    public static CompletableTransformer putCompletableInRxCache(@NonNull final Object key) {
        // deleteValueIfFinished is false here, so no activity is registered and putInRxCacheCommon
        // never throws.
        return putCompletableInRxCache(key, null, false);
    }

    /**
     * See {@link #putSingleInRxCache(Object)}.
     */
    @NonNull
    public static <T> FlowableTransformer<T, T> putFlowableInRxCache(@NonNull final Object key) {
        return putFlowableInRxCache(key, null, false);
    }

    /**
     * Puts the emission into the {@link RxCache} under the given key without automatic clean up.
     */
    @NonNull
    public static <T> MaybeTransformer<Object, Object> putMaybeInRxCache(@NonNull final Object key) {
        return putMaybeInRxCache(key, null, false);
    }

    /**
     * See {@link #putSingleInRxCache(Object)}.
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> putObservableInRxCache(@NonNull final Object key) {
        return putObservableInRxCache(key, null, false);
    }

    /**
     * See {@link #putMaybeInRxCache(Object)}.
     */
    @NonNull
    public static <T> SingleTransformer<T, T> putSingleInRxCache(@NonNull final Object key) {
        return putSingleInRxCache(key, null, false);
    }

    /**
     * See {@link #bindCompletableWhileVisible(Fragment, String, boolean)}. Uses the default tag and
     * {@code deleteValueIfFinished} set to {@code true}.
     */
    @NonNull
    public static CompletableTransformer bindCompletableWhileVisible(@NonNull Fragment fragment) {
        // The Activity slot is null and the Fragment is passed in the second slot, with
        // "DEFAULT_TAG" and deleteValueIfFinished set to true.
        return RxHelper.instance()
            .bindCompletableWhileVisible(
                RxHelper.createLifecycleProviderHolder(null, fragment, "DEFAULT_TAG", true));
    }

    /**
     * See {@link #bindFlowableWhileVisible(Fragment, String, boolean)}. Uses the default tag and
     * {@code deleteValueIfFinished} set to {@code true}.
     */
    @NonNull
    public static <T> FlowableTransformer<T, T> bindFlowableWhileVisible(@NonNull Fragment fragment) {
        return RxHelper.instance()
            .bindFlowableWhileVisible(
                RxHelper.createLifecycleProviderHolder(null, fragment, "DEFAULT_TAG", true));
    }

    /**
     * See {@link #bindMaybeWhileVisible(Fragment, String, boolean)}. Uses the default tag and
     * {@code deleteValueIfFinished} set to {@code true}.
     */
    @NonNull
    public static <T> MaybeTransformer<T, T> bindMaybeWhileVisible(@NonNull Fragment fragment) {
        return RxHelper.instance()
            .bindMaybeWhileVisible(
                RxHelper.createLifecycleProviderHolder(null, fragment, "DEFAULT_TAG", true));
    }

    /**
     * See {@link #bindObservableWhileVisible(Fragment, String, boolean)}. Uses the default tag and
     * {@code deleteValueIfFinished} set to {@code true}.
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> bindObservableWhileVisible(@NonNull Fragment fragment) {
        return RxHelper.instance()
            .bindObservableWhileVisible(
                RxHelper.createLifecycleProviderHolder(null, fragment, "DEFAULT_TAG", true));
    }

    /**
     * See {@link #bindSingleWhileVisible(Fragment, String, boolean)}. Uses the default tag and
     * {@code deleteValueIfFinished} set to {@code true}.
     */
    @NonNull
    public static <T> SingleTransformer<T, T> bindSingleWhileVisible(@NonNull Fragment fragment) {
        return RxHelper.instance().bindSingleWhileVisible(
            RxHelper.createLifecycleProviderHolder(null, fragment, "DEFAULT_TAG", true));
    }

    /**
     * See {@link #bindCompletableWhileVisible(Activity, String, boolean)}.
     */
    @NonNull
    public static <S extends Fragment & RxRebindComponent> CompletableTransformer bindCompletableWhileVisible(
        @NonNull S fragment, @NonNull String rebindTag, boolean deleteValueIfFinished) {
        // The tag and deleteValueIfFinished go to RxHelper exactly as given, with the Activity
        // slot left null.
        return RxHelper.instance()
            .bindCompletableWhileVisible(
                RxHelper.createLifecycleProviderHolder(null, fragment, rebindTag, deleteValueIfFinished));
    }

    /**
     * See {@link #bindFlowableWhileVisible(Activity, String, boolean)}.
     */
    @NonNull
    public static <T, S extends Fragment & RxRebindComponent> FlowableTransformer<T, T> bindFlowableWhileVisible(
        @NonNull S fragment, @NonNull String rebindTag, boolean deleteValueIfFinished) {
        return RxHelper.instance()
            .bindFlowableWhileVisible(
                RxHelper.createLifecycleProviderHolder(null, fragment, rebindTag, deleteValueIfFinished));
    }

    /**
     * See {@link #bindMaybeWhileVisible(Activity, String, boolean)}.
     */
    @NonNull
    public static <T, S extends Fragment & RxRebindComponent> MaybeTransformer<T, T> bindMaybeWhileVisible(
        @NonNull S fragment, @NonNull String rebindTag, boolean deleteValueIfFinished) {
        return RxHelper.instance()
            .bindMaybeWhileVisible(
                RxHelper.createLifecycleProviderHolder(null, fragment, rebindTag, deleteValueIfFinished));
    }

    /**
     * See {@link #bindObservableWhileVisible(Activity, String, boolean)}.
     */
    @NonNull
    public static <T, S extends Fragment & RxRebindComponent> ObservableTransformer<T, T> bindObservableWhileVisible(
        @NonNull S fragment, @NonNull String rebindTag, boolean deleteValueIfFinished) {
        return RxHelper.instance()
            .bindObservableWhileVisible(
                RxHelper.createLifecycleProviderHolder(null, fragment, rebindTag, deleteValueIfFinished));
    }

    /**
     * See {@link #bindSingleWhileVisible(Activity, String, boolean)}.
     */
    @NonNull
    public static <T, S extends Fragment & RxRebindComponent> SingleTransformer<T, T> bindSingleWhileVisible(
        @NonNull S fragment, @NonNull String rebindTag, boolean deleteValueIfFinished) {
        return RxHelper.instance().bindSingleWhileVisible(
            RxHelper.createLifecycleProviderHolder(null, fragment, rebindTag, deleteValueIfFinished));
    }

    /**
     * See {@link #putSingleInRxCache(Object, android.app.Activity, boolean)}.
     */
    @NonNull
    public static CompletableTransformer putCompletableInRxCache(@NonNull final Object key,
                                                                 @Nullable final Activity clearActivity,
                                                                 final boolean deleteValueIfFinished) {

        // This may throw IllegalArgumentException before any transformer exists, when
        // deleteValueIfFinished is true and clearActivity is null.
        putInRxCacheCommon(key, clearActivity, deleteValueIfFinished);
        return new CompletableTransformer() {
            @Override
            public CompletableSource apply(Completable completable) {
                return RxCache.putCompletable(key, completable);
            }
        };
    }

    /**
     * See {@link #putSingleInRxCache(Object, android.app.Activity, boolean)}.
     */
    @NonNull
    public static <T> FlowableTransformer<T, T> putFlowableInRxCache(@NonNull final Object key,
                                                                     @Nullable final Activity clearActivity,
                                                                     final boolean deleteValueIfFinished) {

        putInRxCacheCommon(key, clearActivity, deleteValueIfFinished);
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> flowable) {
                return RxCache.putFlowable(key, flowable);
            }
        };
    }

    /**
     * This runs when the transformer is created, not when it is applied, so the key is registered
     * with the activity even if the transformer is never used. With deleteValueIfFinished false,
     * the activity is ignored and may be null.
     */
    public static void putInRxCacheCommon(@NonNull Object key, @Nullable Activity clearActivity,
                                          boolean deleteValueIfFinished) {
        if (deleteValueIfFinished) {
            if (clearActivity == null) {
                throw new IllegalArgumentException("If removeOnFinish is true, then the activity can't be null");
            }
            RxHelper.instance().putInClearActivityCache(key, clearActivity);
        }
    }

    /**
     * See {@link #putMaybeInRxCache(Object)}.
     *
     * @param key                    The key identifying the result
     * @param clearActivityCache     the activity registered in the clear activity cache for this key. May only be
     *                               null if {@code deleteValueIfFinished} is false.
     * @param deleteValueIfFinished  If true, the key is registered with {@code clearActivityCache}.
     */
    @NonNull
    public static <T> MaybeTransformer<T, T> putMaybeInRxCache(@NonNull final Object key,
                                                               @Nullable final Activity clearActivityCache,
                                                               final boolean deleteValueIfFinished) {

        // Registration with clearActivityCache happens here, at creation time, and only when
        // deleteValueIfFinished is true.
        putInRxCacheCommon(key, clearActivityCache, deleteValueIfFinished);
        return new MaybeTransformer<T, T>() {
            @Override
            public MaybeSource<T> apply(Maybe<T> maybe) {
                return RxCache.putMaybe(key, maybe);
            }
        };
    }

    /**
     * See {@link #putSingleInRxCache(Object, android.app.Activity, boolean)}.
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> putObservableInRxCache(@NonNull final Object key,
                                                                         @Nullable final Activity clearActivity,
                                                                         final boolean deleteValueIfFinished) {

        putInRxCacheCommon(key, clearActivity, deleteValueIfFinished);
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return RxCache.putObservable(key, observable);
            }
        };
    }

    /**
     * See {@link #putMaybeInRxCache(Object, android.app.Activity, boolean)}.
     */
    @NonNull
    public static <T> SingleTransformer<T, T> putSingleInRxCache(@NonNull final Object key,
                                                                 @Nullable final Activity clearActivity,
                                                                 final boolean deleteValueIfFinished) {

        putInRxCacheCommon(key, clearActivity, deleteValueIfFinished);
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(Single<T> single) {
                return RxCache.putSingle(key, single);
            }
        };
    }

    /**
     * @see #takeWhileViewAttachedMaybe(TiPresenter) And {@link #takeWhileNotDestroyedMaybe(TiPresenter)}
     */
    @NonNull
    public static <T> FlowableTransformer<T, T> takeWhileViewAttachedFlowable(@NonNull TiPresenter presenter) {
        // Only VIEW_ATTACHED is consumable, so events are held back whenever the view is not
        // attached.
        return takeWhileFlowable(presenter, TiPresenter.State.VIEW_ATTACHED, null, null);
    }
    
    /**
     * @see #takeWhileViewAttachedMaybe(TiPresenter)
     */
    @NonNull
    public static <T> FlowableTransformer<T, T> takeWhileNotDestroyedFlowable(@NonNull TiPresenter presenter) {
        // The result consumes in INITIALIZED, VIEW_ATTACHED and VIEW_DETACHED, so events are held
        // back only in other states. DESTROYED still completes the result.
        return takeWhileFlowable(
            presenter,
            TiPresenter.State.VIEW_ATTACHED,
            TiPresenter.State.INITIALIZED,
            TiPresenter.State.VIEW_DETACHED
        );
    }
    
    /**
     * Flowable counterpart of {@link #takeWhileObservable(TiPresenter, TiPresenter.State, TiPresenter.State,
     * TiPresenter.State)}.
     */
    public static <T> FlowableTransformer<T, T> takeWhileFlowable(@NonNull final TiPresenter presenter,
        @NonNull final TiPresenter.State state1,
        @Nullable final TiPresenter.State state2,
        @Nullable final TiPresenter.State state3
    ) {
        return new FlowableTransformer<T, T>() {
            
            public final boolean canConsume(TiPresenter.State state) {
                // A null optional state matches only a null state, so passing null for state2 and
                // state3 leaves state1 as the only consumable state.
                return state == state1 || state == state2 || state == state3;
            }
            
            @Override
            public Publisher<T> apply(Flowable<T> flowable) {
                // ReplayProcessor.create() keeps every delivered event without bound and replays
                // them all to each later subscriber.
                final ReplayProcessor<T> subject = ReplayProcessor.create();
                // The starting value follows the presenter's state when apply runs, before any
                // state change is observed.
                final AtomicBoolean consume = new AtomicBoolean(canConsume(presenter.getState()));
                // This holds the latest item whether or not it was delivered. For example, if x is
                // delivered while attached, the view detaches and then attaches again, x is
                // emitted a second time.
                final AtomicReference<T> reference = new AtomicReference<>(null);
                final AtomicBoolean complete = new AtomicBoolean(false);
                final AtomicReference<Throwable> error = new AtomicReference<>(null);
                // The source is subscribed as soon as apply runs, not when the result is
                // subscribed. Its events are handled on the Android main thread.
                final DisposableSubscriber<T> eventDisposable = flowable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSubscriber<T>() {
                        @Override
                        public void onNext(T t) {
                            reference.set(t);
                            if (consume.get()) {
                                subject.onNext(t);
                            }
                        }
                        
                        @Override
                        public void onError(Throwable e) {
                            if (consume.get()) {
                                subject.onError(e);
                            } else {
                                // While not consuming, the error is held back here and delivered
                                // on the next move into a consumable state.
                                error.set(e);
                            }
                        }
                        
                        @Override
                        public void onComplete() {
                            if (consume.get()) {
                                subject.onComplete();
                            } else {
                                complete.set(true);
                            }
                        }
                    });
                final Disposable lifecycleDisposable =
                    RxPresenters.observeStateChanges(presenter).subscribe(new Consumer<TiPresenter.State>() {
                        
                        public TiPresenter.State mOldState;
                        
                        @Override
                        public void accept(TiPresenter.State newState) throws Exception {
                            
                            // mOldState starts null, so the first state received always goes
                            // through the delivery path below, even when consume was already true.
                            // A move between two consumable states, such as INITIALIZED to
                            // VIEW_ATTACHED, redelivers nothing.
                            if (mOldState != null && canConsume(mOldState) && canConsume(newState)) {
                                // old and new are both consumable, so no state transition happened
                                mOldState = newState;
                                return;
                            }
                            
                            mOldState = newState;
                            
                            if (canConsume(newState)) {
                                // previously not consuming and now consuming
                                consume.set(true);
                                
                                // On becoming consumable, held events go out in this order: item,
                                // then error, then completion. After the processor has terminated,
                                // later signals are ignored.
                                final T t = reference.get();
                                if (t != null) {
                                    subject.onNext(t);
                                }
                                
                                final Throwable throwable = error.get();
                                if (throwable != null) {
                                    subject.onError(throwable);
                                }
                                
                                if (complete.get()) {
                                    subject.onComplete();
                                }
                            } else {
                                // not consuming anymore, let's set the flag which will filter out any new emissions
                                consume.set(false);
                            }
                            
                            // DESTROYED is checked after the consume branch. If DESTROYED counts
                            // as consumable, held-back events are delivered first; otherwise the
                            // result just completes, and a held item or error is never delivered.
                            // Disposing stops the source.
                            if (newState == TiPresenter.State.DESTROYED) {
                                subject.onComplete();
                                eventDisposable.dispose();
                            }
                        }
                    });
                // The state subscription lives until the result terminates, whether by error, by
                // completion or through DESTROYED.
                return subject.doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        lifecycleDisposable.dispose();
                    }
                });
            }
        };
    }
    
    @NonNull
    public static CompletableTransformer takeWhileViewAttachedCompletable(@NonNull final TiPresenter presenter) {
        return new CompletableTransformer() {
            @Override
            public CompletableSource apply(Completable completable) {
                // A Completable has no items, so the only thing held back while detached is its
                // completion or error.
                return completable.toObservable()
                    .compose(Transformers.takeWhileViewAttachedObservable(presenter))
                    .ignoreElements();
            }
        };
    }
    
    /**
     * Consumes the source on the main thread while the {@link net.grandcentrix.thirtyinch.TiPresenter} is in
     * {@link net.grandcentrix.thirtyinch.TiPresenter.State#VIEW_ATTACHED}. While the view isn't attached, the latest
     * item, an error or the completion is held back and delivered once the view attaches again. When the presenter is
     * {@link net.grandcentrix.thirtyinch.TiPresenter.State#DESTROYED}, the result completes and the source is
     * disposed.
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> takeWhileViewAttachedObservable(@NonNull TiPresenter presenter) {
        return takeWhileObservable(presenter, TiPresenter.State.VIEW_ATTACHED, null, null);
    }
    
    /**
     * Consumes the source on the main thread only while the {@link net.grandcentrix.thirtyinch.TiPresenter} is in one
     * of the given consumable states. While it is in another state, the latest item, an error or the completion is
     * held back and delivered as soon as a consumable state is reached again. When the presenter is
     * {@link net.grandcentrix.thirtyinch.TiPresenter.State#DESTROYED}, the result completes and the source is
     * disposed.
     *
     * @param presenter        the {@link net.grandcentrix.thirtyinch.TiPresenter} which determines when the emitted
     *                         values should be consumed
     * @param consumableState1 the first consumable state
     * @param consumableState2 an optional second consumable state
     * @param consumableState3 an optional third consumable state
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> takeWhileObservable(@NonNull TiPresenter presenter,
                                                                      @NonNull final TiPresenter.State consumableState1,
                                                                      @Nullable final TiPresenter.State consumableState2,
                                                                      @Nullable final TiPresenter.State consumableState3) {
        return new ObservableTransformer<T, T>() {
            
            public final boolean canConsume(TiPresenter.State state) {
                return state == consumableState1 || state == consumableState2 || state == consumableState3;
            }
            
            @Override
            public ObservableSource<T> apply(Observable<T> io) {
                // This follows the same rules as takeWhileFlowable. A ReplaySubject replays every
                // delivered event to each later subscriber.
                final ReplaySubject<T> subject = ReplaySubject.create();
                
                // The starting value follows the presenter's state when apply runs.
                final AtomicBoolean consume = new AtomicBoolean(canConsume(presenter.getState()));
                final AtomicReference<T> reference = new AtomicReference<>(null);
                final AtomicBoolean complete = new AtomicBoolean(false);
                final AtomicReference<Throwable> error = new AtomicReference<>(null);
                // subscribe directly because we need to store the latest emissions
                final DisposableObserver<T> eventDisposable = io.observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<T>() {
                        
                        @Override
                        public void onNext(T t) {
                            reference.set(t);
                            if (consume.get()) {
                                subject.onNext(t);
                            }
                        }
                        
                        @Override
                        public void onError(Throwable e) {
                            if (consume.get()) {
                                subject.onError(e);
                            } else {
                                error.set(e);
                            }
                        }
                        
                        @Override
                        public void onComplete() {
                            if (consume.get()) {
                                subject.onComplete();
                            } else {
                                complete.set(true);
                            }
                        }
                    });
                
                final Disposable lifecycleDisposable = RxPresenters.observeStateChanges(presenter)
                    .subscribe(new Consumer<TiPresenter.State>() {
                        
                        public TiPresenter.State mOldState;
                        
                        @Override
                        public void accept(TiPresenter.State newState) throws Exception {
                            
                            // A move between two consumable states redelivers nothing. The first
                            // state received always passes this check because mOldState starts
                            // null.
                            if (mOldState != null && canConsume(mOldState) && canConsume(newState)) {
                                // old and new are both consumable, so no state transition happened
                                mOldState = newState;
                                return;
                            }
                            
                            mOldState = newState;
                            
                            if (canConsume(newState)) {
                                // previously not consuming and now consuming
                                consume.set(true);
                                
                                // make sure to deliver the latest emission
                                final T t = reference.get();
                                if (t != null) {
                                    subject.onNext(t);
                                }
                                
                                final Throwable throwable = error.get();
                                if (throwable != null) {
                                    subject.onError(throwable);
                                }
                                
                                if (complete.get()) {
                                    subject.onComplete();
                                }
                            } else {
                                // not consuming anymore, let's set the flag which will filter out any new emissions
                                consume.set(false);
                            }
                            
                            // This runs after delivery of held-back events. If DESTROYED is not
                            // consumable, a held item or error is never delivered, and the source
                            // is disposed.
                            if (newState == TiPresenter.State.DESTROYED) {
                                subject.onComplete();
                                eventDisposable.dispose();
                            }
                        }
                    });
                
                return subject.doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        lifecycleDisposable.dispose();
                    }
                });
            }
        };
    }
    
    /**
     * @see #takeWhileViewAttachedMaybe(TiPresenter)
     */
    @NonNull
    public static CompletableTransformer takeWhileNotDestroyedCompletable(@NonNull final TiPresenter presenter) {
        return new CompletableTransformer() {
            @Override
            public CompletableSource apply(final Completable completable) {
                // Only completion or error passes. The result also completes when the presenter
                // reaches DESTROYED, even if the source has not finished.
                return completable.toObservable()
                    .compose(Transformers.takeWhileNotDestroyedObservable(presenter))
                    .ignoreElements();
            }
        };
    }
    
    /**
     * @see #takeWhileViewAttachedObservable(TiPresenter)
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> takeWhileNotDestroyedObservable(@NonNull TiPresenter presenter) {
        return takeWhileObservable(
            presenter,
            TiPresenter.State.VIEW_ATTACHED,
            TiPresenter.State.INITIALIZED,
            TiPresenter.State.VIEW_DETACHED
        );
    }
    
    /**
     * @see #takeWhileViewAttachedMaybe(TiPresenter)
     */
    @NonNull
    public static <T> SingleTransformer<T, T> takeWhileNotDestroyedSingle(@NonNull final TiPresenter presenter) {
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(Single<T> single) {
                // firstOrError turns an early end into an error. If the presenter is destroyed
                // before the Single succeeds, the completed result becomes a
                // NoSuchElementException error.
                return single.toFlowable()
                    .compose(Transformers.<T>takeWhileNotDestroyedFlowable(presenter))
                    .firstOrError();
            }
        };
    }
    
    /**
     * @see #takeWhileViewAttachedObservable(TiPresenter)
     */
    @NonNull
    public static <T> MaybeTransformer<T, T> takeWhileNotDestroyedMaybe(@NonNull final TiPresenter presenter) {
        return new MaybeTransformer<T, T>() {
            @Override
            public MaybeSource<T> apply(Maybe<T> maybe) {
                // If the presenter is destroyed before the Maybe emits, firstElement yields an
                // empty Maybe.
                return maybe.toFlowable()
                    .compose(Transformers.<T>takeWhileNotDestroyedFlowable(presenter))
                    .firstElement();
            }
        };
    }
    
    /**
     * @see #takeWhileViewAttachedObservable(TiPresenter)
     * @see #takeWhileViewAttachedFlowable(TiPresenter)
     */
    @NonNull
    public static <T> SingleTransformer<T, T> takeWhileViewAttachedSingle(@NonNull final TiPresenter presenter) {
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(Single<T> single) {
                // If the presenter reaches DESTROYED before the value is delivered, the result
                // fails with NoSuchElementException. It also waits through detached periods until
                // the view attaches.
                return single.toFlowable()
                    .compose(Transformers.<T>takeWhileViewAttachedFlowable(presenter))
                    .firstOrError();
            }
        };
    }
    
    /**
     * @see #takeWhileViewAttachedObservable(TiPresenter)
     * @see #takeWhileViewAttachedFlowable(TiPresenter)
     * @see #takeWhileViewAttachedSingle(TiPresenter)
     */
    @NonNull
    public static <T> MaybeTransformer<T, T> takeWhileViewAttachedMaybe(@NonNull final TiPresenter presenter) {
        return new MaybeTransformer<T, T>() {
            @Override
            public MaybeSource<T> apply(Maybe<T> upstream) {
                // If the presenter reaches DESTROYED before the value is delivered, the result
                // completes empty.
                return upstream.toFlowable().compose(Transformers.<T>takeWhileViewAttachedFlowable(presenter))
                    .firstElement();
            }
        };
    }
    
    /**
     * Just like {@code .timeout(timeout, units)}, but on an error the cached upstream is subscribed again with
     * {@code cleanUpConsumer}, so that a value arriving after the time out can be cleaned up.
     *
     * @param timeout           Time interval after that the source should time out
     * @param units             The time units to use
     * @param cleanUpConsumer   the consumer that receives the value of the source after an error
     * @param <T>               the value type of the source
     * @return the transformer applying the timeout
     */
    @NonNull
    public static <T> MaybeTransformer<T, T> timeoutWithCleanupMaybe(final long timeout, @NonNull final TimeUnit units, @NonNull final Consumer<T> cleanUpConsumer) {
        return new MaybeTransformer<T, T>() {
            @Override
            public MaybeSource<T> apply(Maybe<T> upstream) {
                // cache is needed to access the final value
                final Maybe<T> cachedUpstream = upstream.cache();
                // timeout and the clean-up subscription share the one cached upstream
                // subscription. A value that arrives after the timeout reaches cleanUpConsumer
                // when it comes, or at once if it has already come. doOnError runs for any error
                // on this chain, not only for the timeout.
                return cachedUpstream.timeout(timeout, units)
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // on error, clean up the value of the source; the source error
                                // already goes downstream, so it is ignored here
                                cachedUpstream.subscribe(cleanUpConsumer, Functions.emptyConsumer());
                                // the error is still passed downstream
                            }
                        });
            }
        };
    }
}
