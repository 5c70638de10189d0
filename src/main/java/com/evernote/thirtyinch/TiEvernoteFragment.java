/*
 * Connects the app's fragment base class to the ThirtyInch MVP library by forwarding lifecycle
 * callbacks and view-binder calls to a TiFragmentDelegate, from which getPresenter reads the
 * presenter. The delegate is built in the constructor, with this fragment filling its collaborator
 * roles and the PresenterSavior singleton passed alongside. Each lifecycle override calls the
 * delegate either before or after super, as the delegate method's name states. Subclasses that
 * override these callbacks must call super, as @CallSuper marks. By default the fragment itself is
 * the view, and provideView enforces that it implements a TiView sub-interface.
 */
package com.evernote.thirtyinch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.BackstackReader;

import com.evernote.ui.EvernoteFragment;

import java.util.List;
import java.util.concurrent.Executor;

import net.grandcentrix.thirtyinch.BindViewInterceptor;
import net.grandcentrix.thirtyinch.Removable;
import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;
import net.grandcentrix.thirtyinch.internal.DelegatedTiFragment;
import net.grandcentrix.thirtyinch.internal.InterceptableViewBinder;
import net.grandcentrix.thirtyinch.internal.PresenterAccessor;
import net.grandcentrix.thirtyinch.internal.PresenterSavior;
import net.grandcentrix.thirtyinch.internal.TiFragmentDelegate;
import net.grandcentrix.thirtyinch.internal.TiLoggingTagProvider;
import net.grandcentrix.thirtyinch.internal.TiPresenterProvider;
import net.grandcentrix.thirtyinch.internal.TiViewProvider;
import net.grandcentrix.thirtyinch.internal.UiThreadExecutor;
import net.grandcentrix.thirtyinch.util.AnnotationUtil;

public abstract class TiEvernoteFragment<P extends TiPresenter<V>, V extends TiView> extends EvernoteFragment
        implements DelegatedTiFragment, TiPresenterProvider<P>,
        TiLoggingTagProvider, TiViewProvider<V>, InterceptableViewBinder<V>,PresenterAccessor<P, V>{

    /**
     * Fixed at construction from the runtime class name and the identity hash in hex, for example
     * "MyFragment:TiFragment@1a2b3c". getLoggingTag returns it.
     */
    public final String TAG = getClass().getSimpleName() + ":TiFragment@" + Integer.toHexString(hashCode());

    public final TiFragmentDelegate<P, V> mDelegate;

    public final UiThreadExecutor mUiThreadExecutor;

    public TiEvernoteFragment() {
        super();
        // This fragment is passed for each of the delegate's four collaborator parameters,
        // matching the interfaces it implements.
        mDelegate = new TiFragmentDelegate<>(this, this, this, this, PresenterSavior.getInstance());
        mUiThreadExecutor = new UiThreadExecutor();
    }


    @Override
    @NonNull
    public final Removable addBindViewInterceptor(@NonNull final BindViewInterceptor interceptor) {
        return mDelegate.addBindViewInterceptor(interceptor);
    }

    @Override
    public final Object getHostingContainer() {
        // Fragment.getHost returns null while the fragment is not attached.
        return getHost();
    }

    @Override
    @Nullable
    public final V getInterceptedViewOf(@NonNull final BindViewInterceptor interceptor) {
        return mDelegate.getInterceptedViewOf(interceptor);
    }

    @Override
    @NonNull
    public final List<BindViewInterceptor> getInterceptors(
            @NonNull final InterceptableViewBinder.Filter<BindViewInterceptor> filter) {
        return mDelegate.getInterceptors(filter);
    }

    @Override
    public String getLoggingTag() {
        return TAG;
    }

    @Override
    public final P getPresenter() {
        return mDelegate.getPresenter();
    }

    @Override
    public final Executor getUiThreadExecutor() {
        return mUiThreadExecutor;
    }

    @Override
    public final void invalidateView() {
        mDelegate.invalidateView();
    }

    @Override
    public final boolean isFragmentAdded() {
        return isAdded();
    }

    @Override
    public final boolean isFragmentDetached() {
        return isDetached();
    }

    @Override
    public boolean isFragmentInBackstack() {
        // Defaults to false, so if BackstackReader fails with IllegalAccessError, the fragment is
        // reported as not in the back stack.
        boolean inBackStack = false;
        try {
            inBackStack = BackstackReader.isInBackStack(this);
        } catch (IllegalAccessError e) {
            // treated as not in the back stack
        }

        return inBackStack;
    }

    @Override
    public boolean isFragmentRemoving() {
        return isRemoving();
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate runs after super.onCreate and receives savedInstanceState.
        mDelegate.onCreate_afterSuper(savedInstanceState);
    }

    @CallSuper
    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The delegate is notified before super; the returned view still comes entirely from
        // super.onCreateView.
        mDelegate.onCreateView_beforeSuper(inflater, container, savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();

        mDelegate.onDestroy_afterSuper();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // The delegate runs before super.onDestroyView, while the fragment's view still exists; in
        // onDestroy and onStart it runs after super.
        mDelegate.onDestroyView_beforeSuper();
        super.onDestroyView();

    }

    @CallSuper
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState_afterSuper(outState);
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        mDelegate.onStart_afterSuper();
    }

    @CallSuper
    @Override
    public void onStop() {
        // The delegate runs before super.onStop, the reverse of onStart.
        mDelegate.onStop_beforeSuper();
        super.onStop();
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public V provideView() {
        // Searches the runtime class for an interface that extends TiView.
        final Class<?> viewInterface = AnnotationUtil.getInterfaceOfClassExtendingGivenInterface(
                getClass(), TiView.class);

        // Null means no such interface was found, so the default view cannot be this fragment.
        if (viewInterface == null) {
            throw new IllegalArgumentException("This Fragment doesn't implement a TiView interface. " +
                    "This is the default behaviour. " +
                    "Override provideView() to explicitly change this.");
        }

        // The match is by simple name, so implementing TiView directly rather than a sub-interface
        // is rejected.
        if (viewInterface.getSimpleName().equals("TiView")) {
            throw new IllegalArgumentException("extending TiView doesn't make sense, " +
                    "it's an empty interface. " +
                    "This is the default behaviour. " +
                    "Override provideView() to explicitly change this.");
        }

        // Unchecked cast: this fragment is returned as the view, based on the interface found
        // above.
        return (V) this;
    }

    @Override
    public void setRetainInstance(final boolean retain) {
        // Passing true always throws; passing false goes through to super.
        if (retain) {
            throw new IllegalStateException("Retaining TiFragment is not allowed. " +
                    "setRetainInstance(true) should only be used for headless Fragments. " +
                    "Move your state into the TiPresenter which survives recreation of TiFragment");
        } else {
            super.setRetainInstance(retain);
        }
    }

    @Override
    public String toString() {
        // Example: "MyFragment@1a2b{presenter=MyPresenter@3c4d}", or "{presenter=null}" when the
        // delegate has no presenter.
        final String presenter = getPresenter() == null ? "null" : getPresenter()
                .getClass().getSimpleName() + "@" + Integer.toHexString(getPresenter().hashCode());
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) +
                "{presenter=" + presenter + "}";
    }

}
