// Stand-in for rxbinding-design 2's RxSnackbar (com.jakewharton.rxbinding2.support.design.widget),
// ported from the old support-library Snackbar to the material one: the library's artifact targets
// android.support.design, which this build does not have.
package com.jakewharton.rxbinding2.support.design.widget;

import static com.jakewharton.rxbinding2.internal.Preconditions.checkMainThread;
import static com.jakewharton.rxbinding2.internal.Preconditions.checkNotNull;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

public final class RxSnackbar {

    /**
     * An observable of the dismiss events of {@code view}: each emits the event code that
     * {@link Snackbar.Callback#onDismissed} receives (e.g. DISMISS_EVENT_ACTION). The callback is
     * removed when the subscription is disposed.
     */
    @CheckResult
    @NonNull
    public static Observable<Integer> dismisses(@NonNull Snackbar view) {
        checkNotNull(view, "view == null");
        return new DismissesObservable(view);
    }

    private RxSnackbar() {
        throw new AssertionError("No instances.");
    }

    private static final class DismissesObservable extends Observable<Integer> {
        private final Snackbar view;

        DismissesObservable(Snackbar view) {
            this.view = view;
        }

        @Override
        protected void subscribeActual(Observer<? super Integer> observer) {
            if (!checkMainThread(observer)) {
                return;
            }
            Listener listener = new Listener(view, observer);
            observer.onSubscribe(listener);
            view.addCallback(listener.callback);
        }
    }

    private static final class Listener extends MainThreadDisposable {
        private final Snackbar view;
        final Snackbar.Callback callback;

        Listener(Snackbar view, final Observer<? super Integer> observer) {
            this.view = view;
            this.callback = new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    if (!isDisposed()) {
                        observer.onNext(event);
                    }
                }
            };
        }

        @Override
        protected void onDispose() {
            view.removeCallback(callback);
        }
    }
}
