/*
 * Turns a presenter's lifecycle into a stream: the current state comes first, then each later
 * change, and the stream completes once the presenter is destroyed.
 */
package com.evernote.android.rx.ti;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import net.grandcentrix.thirtyinch.TiLifecycleObserver;
import net.grandcentrix.thirtyinch.TiPresenter;

public final class RxPresenters {

    public static Observable<TiPresenter.State> observeStateChanges(TiPresenter presenter) {
        TiPresenter.State state = presenter.getState();
        // An already destroyed presenter gets no observer, so the stream emits DESTROYED once and
        // completes.
        if (state == TiPresenter.State.DESTROYED) {
            return Observable.just(state);
        }

        final BehaviorSubject<TiPresenter.State> subject = BehaviorSubject.createDefault(state);
        presenter.addLifecycleObserver(new TiLifecycleObserver() {
            @Override
            public void onChange(TiPresenter.State state, boolean init) {
                subject.onNext(state);
                if (state == TiPresenter.State.DESTROYED) {
                    subject.onComplete();
                }
            }
        });
        // Drops consecutive repeats, such as a change reporting the state the subject already
        // holds.
        return subject.distinctUntilChanged();
    }
}
