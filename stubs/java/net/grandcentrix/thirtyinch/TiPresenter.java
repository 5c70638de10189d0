// Stand-in for ThirtyInch's TiPresenter (net.grandcentrix.thirtyinch): the presenter life cycle.
package net.grandcentrix.thirtyinch;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * A presenter that outlives its view. Life cycle: INITIALIZED, then {@link #create()} moves it to
 * VIEW_DETACHED; {@link #attachView} to VIEW_ATTACHED and {@link #detachView()} back; {@link #destroy()}
 * ends it in DESTROYED.
 */
public abstract class TiPresenter<V extends TiView> {

    public enum State {
        INITIALIZED,
        VIEW_DETACHED,
        VIEW_ATTACHED,
        DESTROYED
    }

    private static final String TAG = "TiPresenter";

    private static TiConfiguration sDefaultConfig = TiConfiguration.DEFAULT;

    private final TiConfiguration mConfig;
    private final List<TiLifecycleObserver> mLifecycleObservers = new CopyOnWriteArrayList<>();
    private State mState = State.INITIALIZED;
    private V mView;
    private Executor mUiThreadExecutor;
    private boolean mCalled;

    public TiPresenter() {
        this(sDefaultConfig);
    }

    public TiPresenter(TiConfiguration config) {
        mConfig = config;
    }

    /** The configuration of presenters created afterwards without their own. */
    public static void setDefaultConfig(@NonNull TiConfiguration config) {
        sDefaultConfig = config;
    }

    public TiConfiguration getConfig() {
        return mConfig;
    }

    public State getState() {
        return mState;
    }

    /** The attached view, or null while none is attached. */
    @Nullable
    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mState == State.VIEW_ATTACHED;
    }

    public boolean isDestroyed() {
        return mState == State.DESTROYED;
    }

    public Removable addLifecycleObserver(final TiLifecycleObserver observer) {
        if (mState == State.DESTROYED) {
            throw new IllegalStateException("Don't add observers to a destroyed presenter");
        }
        mLifecycleObservers.add(observer);
        return new Removable() {
            private boolean mRemoved;

            @Override
            public void remove() {
                mLifecycleObservers.remove(observer);
                mRemoved = true;
            }

            @Override
            public boolean isRemoved() {
                return mRemoved;
            }
        };
    }

    public void setUiThreadExecutor(@Nullable Executor executor) {
        mUiThreadExecutor = executor;
    }

    /** Runs {@code action} through the host's UI thread executor. */
    public void runOnUiThread(@NonNull Runnable action) {
        if (mUiThreadExecutor == null) {
            throw new IllegalStateException("no ui thread executor available");
        }
        mUiThreadExecutor.execute(action);
    }

    public final void create() {
        if (mState != State.INITIALIZED) {
            // This stub writes the warning straight to Android's Log, while ThirtyInch sends it
            // through TiLog, which stays silent until a logger is set.
            Log.w(TAG, "not calling onCreate(), it was already called");
            return;
        }
        moveToState(State.VIEW_DETACHED, false);
        mCalled = false;
        onCreate();
        checkSuperCalled("onCreate()");
        moveToState(State.VIEW_DETACHED, true);
    }

    public final void attachView(@NonNull V view) {
        if (mState == State.INITIALIZED) {
            throw new IllegalStateException("Presenter is not created, call #create() first");
        }
        if (mState == State.DESTROYED) {
            throw new IllegalStateException("Can't attach a view to a destroyed presenter");
        }
        if (mView != null) {
            if (mView == view) {
                return;
            }
            detachView();
        }
        mView = view;
        moveToState(State.VIEW_ATTACHED, false);
        mCalled = false;
        onAttachView(view);
        checkSuperCalled("onAttachView(TiView)");
        moveToState(State.VIEW_ATTACHED, true);
    }

    public final void detachView() {
        if (mState != State.VIEW_ATTACHED) {
            return;
        }
        moveToState(State.VIEW_DETACHED, false);
        mCalled = false;
        onDetachView();
        checkSuperCalled("onDetachView()");
        mView = null;
        moveToState(State.VIEW_DETACHED, true);
    }

    public final void destroy() {
        if (mState == State.INITIALIZED || mState == State.DESTROYED) {
            return;
        }
        detachView();
        moveToState(State.DESTROYED, false);
        mCalled = false;
        onDestroy();
        checkSuperCalled("onDestroy()");
        moveToState(State.DESTROYED, true);
        mLifecycleObservers.clear();
    }

    protected void onCreate() {
        mCalled = true;
    }

    protected void onAttachView(@NonNull V view) {
        mCalled = true;
    }

    protected void onDetachView() {
        mCalled = true;
    }

    protected void onDestroy() {
        mCalled = true;
    }

    private void checkSuperCalled(String method) {
        if (!mCalled) {
            throw new IllegalStateException(getClass().getSimpleName() + " did not call through to super." + method);
        }
    }

    private void moveToState(State newState, boolean hasLifecycleMethodBeenCalled) {
        mState = newState;
        for (TiLifecycleObserver observer : mLifecycleObservers) {
            observer.onChange(newState, hasLifecycleMethodBeenCalled);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + TiPresenter.class.getSimpleName() + "@"
                + Integer.toHexString(hashCode()) + "{view = " + (mView == null ? "null" : mView.toString()) + "}";
    }
}
