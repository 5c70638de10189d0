/*
 * Pairs a dialog fragment with a presenter streaming State and a view streaming UiEvent.
 */
package com.evernote.ui

import net.grandcentrix.thirtyinch.TiDialogFragment

abstract class ObservableDialogFragment<State, UiEvent,
        Presenter : ObservablePresenter<State, UiEvent, View>, View : ObservableView<UiEvent>>
    : TiDialogFragment<Presenter, View>()
