// Stand-in for ThirtyInch's TiFragmentDelegate (net.grandcentrix.thirtyinch.internal): ties a presenter to a fragment's life cycle.
package net.grandcentrix.thirtyinch.internal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.grandcentrix.thirtyinch.BindViewInterceptor;
import net.grandcentrix.thirtyinch.Removable;
import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;
import net.grandcentrix.thirtyinch.serialize.PresenterSerializer;

/**
 * Creates (or recovers) the presenter in onCreate, attaches the view in onStart, detaches it in
 * onStop and onDestroyView, and destroys the presenter when the fragment goes away for good.
 */
public class TiFragmentDelegate<P extends TiPresenter<V>, V extends TiView>
        implements InterceptableViewBinder<V>, PresenterAccessor<P, V> {

    static final String SAVED_STATE_PRESENTER_ID = "presenter_id";

    private final DelegatedTiFragment mTiFragment;
    private final TiViewProvider<V> mViewProvider;
    private final TiPresenterProvider<P> mPresenterProvider;
    private final TiLoggingTagProvider mLogTag;
    private final PresenterSavior mSavior;

    private final List<BindViewInterceptor> mInterceptors = new ArrayList<>();
    private final Map<BindViewInterceptor, V> mInterceptedViews = new HashMap<>();
    private V mLastView;

    private P mPresenter;
    private String mPresenterId;
    private boolean mStarted;

    public TiFragmentDelegate(DelegatedTiFragment tiFragment, TiViewProvider<V> viewProvider,
            TiPresenterProvider<P> presenterProvider, TiLoggingTagProvider logTag, PresenterSavior savior) {
        mTiFragment = tiFragment;
        mViewProvider = viewProvider;
        mPresenterProvider = presenterProvider;
        mLogTag = logTag;
        mSavior = savior;
    }

    public P getPresenter() {
        return mPresenter;
    }

    public void onCreate_afterSuper(@Nullable Bundle savedInstanceState) {
        if (mPresenter == null && savedInstanceState != null) {
            String recoveredId = savedInstanceState.getString(SAVED_STATE_PRESENTER_ID);
            if (recoveredId != null) {
                P recovered = mSavior.recover(recoveredId, mTiFragment.getHostingContainer());
                if (recovered != null) {
                    mPresenter = recovered;
                    mPresenterId = recoveredId;
                }
            }
        }
        if (mPresenter == null) {
            mPresenter = mPresenterProvider.providePresenter();
            if (mPresenter.getState() != TiPresenter.State.INITIALIZED) {
                throw new IllegalStateException("Presenter not in initialized state. Current state is "
                        + mPresenter.getState() + ". Presenter provided with #providePresenter() cannot be reused."
                        + " Always return a fresh instance!");
            }
            PresenterSerializer serializer = mPresenter.getConfig().getPresenterSerializer();
            if (serializer != null && savedInstanceState != null) {
                serializer.deserialize(mPresenter, savedInstanceState);
            }
            if (mPresenter.getConfig().shouldRetainPresenter()) {
                mPresenterId = mSavior.save(mPresenter, mTiFragment.getHostingContainer());
            }
            mPresenter.create();
        }
        // The presenter's TiConfiguration interceptor flags are never read in this stub, so no
        // call-on-main-thread or distinct-until-changed interceptor is added when the presenter is
        // created. ThirtyInch's delegate adds each of those interceptors whose flag is enabled.
        mPresenter.setUiThreadExecutor(mTiFragment.getUiThreadExecutor());
    }

    public void onCreateView_beforeSuper(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        invalidateView();
    }

    public void onStart_afterSuper() {
        mStarted = true;
        mTiFragment.getUiThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (mStarted && mTiFragment.isFragmentAdded() && !mTiFragment.isFragmentDetached()
                        && mPresenter.getState() != TiPresenter.State.DESTROYED) {
                    mPresenter.attachView(bindView());
                }
            }
        });
    }

    public void onStop_beforeSuper() {
        mStarted = false;
        mPresenter.detachView();
    }

    public void onDestroyView_beforeSuper() {
        mPresenter.detachView();
    }

    public void onSaveInstanceState_afterSuper(Bundle outState) {
        outState.putString(SAVED_STATE_PRESENTER_ID, mPresenterId);
        PresenterSerializer serializer = mPresenter.getConfig().getPresenterSerializer();
        if (serializer != null) {
            serializer.serialize(mPresenter, outState);
        }
    }

    public void onDestroy_afterSuper() {
        boolean destroyPresenter = false;
        if (mTiFragment.isFragmentRemoving() && !mTiFragment.isFragmentInBackstack()) {
            // the fragment is removed for good
            destroyPresenter = true;
        }
        Object host = mTiFragment.getHostingContainer();
        if (host instanceof Activity && ((Activity) host).isFinishing()) {
            destroyPresenter = true;
        }
        if (!mPresenter.getConfig().shouldRetainPresenter()) {
            destroyPresenter = true;
        }
        if (destroyPresenter) {
            mSavior.free(mPresenterId, host);
            mPresenter.destroy();
        }
    }

    private V bindView() {
        if (mLastView == null) {
            V view = mViewProvider.provideView();
            mInterceptedViews.clear();
            for (BindViewInterceptor interceptor : mInterceptors) {
                view = interceptor.intercept(view);
                mInterceptedViews.put(interceptor, view);
            }
            mLastView = view;
        }
        return mLastView;
    }

    @NonNull
    @Override
    public Removable addBindViewInterceptor(@NonNull final BindViewInterceptor interceptor) {
        mInterceptors.add(interceptor);
        invalidateView();
        return new Removable() {
            private boolean mRemoved;

            @Override
            public void remove() {
                if (!mRemoved) {
                    mInterceptors.remove(interceptor);
                    invalidateView();
                    mRemoved = true;
                }
            }

            @Override
            public boolean isRemoved() {
                return mRemoved;
            }
        };
    }

    @Nullable
    @Override
    public V getInterceptedViewOf(@NonNull BindViewInterceptor interceptor) {
        return mInterceptedViews.get(interceptor);
    }

    @NonNull
    @Override
    public List<BindViewInterceptor> getInterceptors(@NonNull Filter<BindViewInterceptor> filter) {
        List<BindViewInterceptor> result = new ArrayList<>();
        for (BindViewInterceptor interceptor : mInterceptors) {
            if (filter.matches(interceptor)) {
                result.add(interceptor);
            }
        }
        return result;
    }

    @Override
    public void invalidateView() {
        mLastView = null;
        mInterceptedViews.clear();
    }

    @Override
    public String toString() {
        return mLogTag.getLoggingTag() + "{presenter=" + mPresenter + "}";
    }
}
