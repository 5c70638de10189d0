/*
 * Wraps a material Snackbar so callers hold one object. The static make methods build the inner
 * bar and wrap it. The setters forward to the inner bar and return the wrapper for chaining, while
 * show, dismiss, isShown and getView pass straight through. addCallback puts an adapter between
 * the two, so listeners are handed the wrapper rather than the inner Snackbar.
 */
package android.support.design.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

/**
 * The app's snackbar, written on the material Snackbar: callers reach its layout through
 * getView() to put their own views in it, and their callbacks receive this object.
 */
public class HackedSnackbar {

    /**
     * These mirror Snackbar's duration constants, so callers can pass durations to make without
     * referring to the material class.
     */
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    /**
     * Public and final: callers may reach the inner bar directly, and the wrapper never replaces
     * it, so every forwarded call and adapted callback acts on the same bar.
     */
    public final Snackbar mSnackbar;

    public HackedSnackbar(Snackbar snackbar) {
        mSnackbar = snackbar;
    }

    @NonNull
    public static HackedSnackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
        return new HackedSnackbar(Snackbar.make(view, text, duration));
    }

    @NonNull
    public static HackedSnackbar make(@NonNull View view, @StringRes int resId, int duration) {
        return new HackedSnackbar(Snackbar.make(view, resId, duration));
    }

    public HackedSnackbar setAction(CharSequence text, View.OnClickListener listener) {
        mSnackbar.setAction(text, listener);
        return this;
    }

    public HackedSnackbar setAction(@StringRes int resId, View.OnClickListener listener) {
        mSnackbar.setAction(resId, listener);
        return this;
    }

    public HackedSnackbar setActionTextColor(int color) {
        mSnackbar.setActionTextColor(color);
        return this;
    }

    public View getView() {
        return mSnackbar.getView();
    }

    public void show() {
        mSnackbar.show();
    }

    public void dismiss() {
        mSnackbar.dismiss();
    }

    public boolean isShown() {
        return mSnackbar.isShown();
    }

    /** The callback is told about this snackbar (not the material one inside it). */
    public HackedSnackbar addCallback(final BaseTransientBottomBar.BaseCallback<HackedSnackbar> callback) {
        // Each call registers a new adapter object on the inner bar, so adding the same callback
        // twice makes it fire twice.
        mSnackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onShown(Snackbar transientBottomBar) {
                callback.onShown(HackedSnackbar.this);
            }

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // The event value is the inner bar's dismiss reason, passed through unchanged;
                // only onShown and onDismissed are forwarded.
                callback.onDismissed(HackedSnackbar.this, event);
            }
        });
        return this;
    }
}
