// Stand-in for ThirtyInch's TiPresenterProvider (net.grandcentrix.thirtyinch.internal).
package net.grandcentrix.thirtyinch.internal;

import androidx.annotation.NonNull;

import net.grandcentrix.thirtyinch.TiPresenter;

public interface TiPresenterProvider<P extends TiPresenter<?>> {
    /** A new presenter; called once unless a retained one is recovered. */
    @NonNull
    P providePresenter();
}
