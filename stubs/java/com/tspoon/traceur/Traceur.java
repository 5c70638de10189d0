// Stand-in for Traceur (com.tspoon.traceur, not served): adds the assembly stack trace to RxJava 2 errors.
package com.tspoon.traceur;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Once {@link #enableLogging()} has run, each Observable, Flowable, Single, Maybe and Completable
 * remembers where it was assembled, and an error passing through it gets that place appended as
 * the root cause.
 */
public final class Traceur {

    private Traceur() {
    }

    public static void enableLogging() {
        RxJavaPlugins.setOnObservableAssembly(new Function<Observable, Observable>() {
            @Override
            public Observable apply(Observable source) {
                return new ObservableOnAssembly<>(source);
            }
        });
        RxJavaPlugins.setOnFlowableAssembly(new Function<Flowable, Flowable>() {
            @Override
            public Flowable apply(Flowable source) {
                return new FlowableOnAssembly<>(source);
            }
        });
        RxJavaPlugins.setOnSingleAssembly(new Function<Single, Single>() {
            @Override
            public Single apply(Single source) {
                return new SingleOnAssembly<>(source);
            }
        });
        RxJavaPlugins.setOnMaybeAssembly(new Function<Maybe, Maybe>() {
            @Override
            public Maybe apply(Maybe source) {
                return new MaybeOnAssembly<>(source);
            }
        });
        RxJavaPlugins.setOnCompletableAssembly(new Function<Completable, Completable>() {
            @Override
            public Completable apply(Completable source) {
                return new CompletableOnAssembly(source);
            }
        });
    }

    /** The stack trace of the place where a reactive type was assembled. */
    static final class TraceurException extends RuntimeException {
        /**
         * In this stub the assembly trace keeps every frame of the stack where the wrapper was
         * built, whereas the library's enableLogging() uses a default config that filters frames
         * of RxJava and of Traceur itself out of that trace.
         */
        TraceurException() {
            super("Assembly trace");
        }

        /** Appends this trace as the root cause of {@code error}, once per error chain. */
        Throwable appendTo(Throwable error) {
            Throwable root = error;
            while (root.getCause() != null && root.getCause() != root) {
                root = root.getCause();
            }
            if (!(root instanceof TraceurException)) {
                try {
                    root.initCause(this);
                } catch (IllegalStateException | IllegalArgumentException ignored) {
                    // the cause was fixed by the throwable's constructor
                }
            }
            return error;
        }
    }

    static final class ObservableOnAssembly<T> extends Observable<T> {
        private final ObservableSource<T> source;
        private final TraceurException trace = new TraceurException();

        ObservableOnAssembly(ObservableSource<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(final Observer<? super T> observer) {
            source.subscribe(new Observer<T>() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onNext(T t) {
                    observer.onNext(t);
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(trace.appendTo(e));
                }

                @Override
                public void onComplete() {
                    observer.onComplete();
                }
            });
        }
    }

    static final class FlowableOnAssembly<T> extends Flowable<T> {
        private final Publisher<T> source;
        private final TraceurException trace = new TraceurException();

        FlowableOnAssembly(Publisher<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(final Subscriber<? super T> subscriber) {
            source.subscribe(new FlowableSubscriber<T>() {
                @Override
                public void onSubscribe(Subscription s) {
                    subscriber.onSubscribe(s);
                }

                @Override
                public void onNext(T t) {
                    subscriber.onNext(t);
                }

                @Override
                public void onError(Throwable e) {
                    subscriber.onError(trace.appendTo(e));
                }

                @Override
                public void onComplete() {
                    subscriber.onComplete();
                }
            });
        }
    }

    static final class SingleOnAssembly<T> extends Single<T> {
        private final SingleSource<T> source;
        private final TraceurException trace = new TraceurException();

        SingleOnAssembly(SingleSource<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(final SingleObserver<? super T> observer) {
            source.subscribe(new SingleObserver<T>() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onSuccess(T t) {
                    observer.onSuccess(t);
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(trace.appendTo(e));
                }
            });
        }
    }

    static final class MaybeOnAssembly<T> extends Maybe<T> {
        private final MaybeSource<T> source;
        private final TraceurException trace = new TraceurException();

        MaybeOnAssembly(MaybeSource<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(final MaybeObserver<? super T> observer) {
            source.subscribe(new MaybeObserver<T>() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onSuccess(T t) {
                    observer.onSuccess(t);
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(trace.appendTo(e));
                }

                @Override
                public void onComplete() {
                    observer.onComplete();
                }
            });
        }
    }

    static final class CompletableOnAssembly extends Completable {
        private final CompletableSource source;
        private final TraceurException trace = new TraceurException();

        CompletableOnAssembly(CompletableSource source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(final CompletableObserver observer) {
            source.subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    observer.onSubscribe(d);
                }

                @Override
                public void onComplete() {
                    observer.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    observer.onError(trace.appendTo(e));
                }
            });
        }
    }
}
