// Stand-in for ThirtyInch's InterceptableViewBinder (net.grandcentrix.thirtyinch.internal).
package net.grandcentrix.thirtyinch.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.grandcentrix.thirtyinch.BindViewInterceptor;
import net.grandcentrix.thirtyinch.Removable;
import net.grandcentrix.thirtyinch.TiView;

public interface InterceptableViewBinder<V extends TiView> {

    interface Filter<T> {
        boolean matches(@NonNull T interceptor);
    }

    @NonNull
    Removable addBindViewInterceptor(@NonNull BindViewInterceptor interceptor);

    /** The view as {@code interceptor} returned it at the last binding, or null. */
    @Nullable
    V getInterceptedViewOf(@NonNull BindViewInterceptor interceptor);

    @NonNull
    List<BindViewInterceptor> getInterceptors(@NonNull Filter<BindViewInterceptor> filter);

    /** Makes the next binding ask for the view and run the interceptors again. */
    void invalidateView();
}
