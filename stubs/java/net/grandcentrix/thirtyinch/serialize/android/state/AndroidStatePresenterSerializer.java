// Stand-in for ThirtyInch's android-state presenter serializer (net.grandcentrix.thirtyinch.serialize.android.state).
package net.grandcentrix.thirtyinch.serialize.android.state;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.grandcentrix.thirtyinch.TiCompoundPresenter;
import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.serialize.PresenterSerializer;

/**
 * Saves and restores a presenter's {@code @State} fields (and those of a compound's parts) with the app's
 * StateSaver (com.evernote.android.state), which is looked up at run time so that this stand-in
 * compiles without it.
 */
public class AndroidStatePresenterSerializer implements PresenterSerializer {

    private static final String KEY_PRESENTER_STATE = "net.grandcentrix.thirtyinch.presenter_state";

    private final Context mContext;

    public AndroidStatePresenterSerializer(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void serialize(TiPresenter<?> presenter, Bundle outState) {
        Bundle presenterState = new Bundle();
        callStateSaver("saveInstanceState", presenter, presenterState);
        if (presenter instanceof TiCompoundPresenter) {
            List<TiPresenter<?>> parts = ((TiCompoundPresenter<?>) presenter).getPresenters();
            for (int i = 0; i < parts.size(); i++) {
                Bundle partState = new Bundle();
                callStateSaver("saveInstanceState", parts.get(i), partState);
                presenterState.putBundle(KEY_PRESENTER_STATE + i, partState);
            }
        }
        outState.putBundle(KEY_PRESENTER_STATE, presenterState);
    }

    @Override
    public void deserialize(TiPresenter<?> presenter, Bundle savedState) {
        Bundle presenterState = savedState.getBundle(KEY_PRESENTER_STATE);
        if (presenterState != null) {
            presenterState.setClassLoader(mContext.getClassLoader());
            callStateSaver("restoreInstanceState", presenter, presenterState);
            if (presenter instanceof TiCompoundPresenter) {
                List<TiPresenter<?>> parts = ((TiCompoundPresenter<?>) presenter).getPresenters();
                for (int i = 0; i < parts.size(); i++) {
                    Bundle partState = presenterState.getBundle(KEY_PRESENTER_STATE + i);
                    if (partState != null) {
                        callStateSaver("restoreInstanceState", parts.get(i), partState);
                    }
                }
            }
        }
    }

    private static void callStateSaver(String methodName, Object target, Bundle state) {
        try {
            Method method = Class.forName("com.evernote.android.state.StateSaver")
                    .getMethod(methodName, Object.class, Bundle.class);
            method.invoke(null, target, state);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("StateSaver is not available", e);
        }
    }
}
