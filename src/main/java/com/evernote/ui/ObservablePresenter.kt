/*
 * Base presenter for an ObservableView; subclasses expose their state as an RxJava Observable.
 */
package com.evernote.ui

import io.reactivex.Observable

import net.grandcentrix.thirtyinch.TiPresenter

abstract class ObservablePresenter<State, UiEvent, View : ObservableView<UiEvent>> : TiPresenter<View>() {

    abstract fun observeState(): Observable<State>

}
