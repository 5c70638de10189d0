// Stand-in for ThirtyInch's TiViewProvider (net.grandcentrix.thirtyinch.internal).
package net.grandcentrix.thirtyinch.internal;

import androidx.annotation.NonNull;

import net.grandcentrix.thirtyinch.TiView;

public interface TiViewProvider<V extends TiView> {
    @NonNull
    V provideView();
}
