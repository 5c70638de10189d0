/*
 * Observer whose four callbacks do nothing. A subclass overrides the ones it needs, and one that
 * leaves onError alone drops errors without any report.
 */
package com.evernote.util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer that ignores everything: subclasses override only the callbacks they need.
 */
public abstract class EmptyObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
