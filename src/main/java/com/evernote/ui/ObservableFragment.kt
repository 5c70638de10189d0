/*
 * Pairs a fragment with a presenter streaming State and a view streaming UiEvent.
 */
package com.evernote.ui

import com.evernote.thirtyinch.TiEvernoteFragment

abstract class ObservableFragment<State, UiEvent,
        Presenter : ObservablePresenter<State, UiEvent, View>, View : ObservableView<UiEvent>>
    : TiEvernoteFragment<Presenter, View>()
