/*
 * Shows toasts on the main thread and keeps recent ones so they can be cancelled together. Callers
 * describe a toast with ToastBuilder; show() filters the text and posts the builder to
 * ToastHandler, which builds the Toast on the main looper, shows it and, unless cantClear was
 * called, records a weak reference in a list capped at MAX_SIZE. cancelAllToasts posts a second
 * message kind that cancels each recorded toast still alive and empties the list. The class is
 * also a broadcast receiver, so a PendingIntent from makePendingIntent can raise a toast later,
 * and showToastBelowView places a toast next to a given view.
 */
package com.evernote.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BootstrapUtils;
import com.obnevio.utils.CompatUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ToastUtils extends BroadcastReceiver {

    public static final Logger LOGGER = Logger.getLogger(ToastUtils.class);

    /**
     * Action set on intents from makePendingIntent; onReceive ignores any other action.
     */
    public static final String ACTION_TOAST = "com.evernote.util.TOAST";

    public static final String EXTRA_DURATION = "EXTRA_DURATION";

    public static final String EXTRA_MSG = "EXTRA_MSG";

    /**
     * Once the list holds this many entries, the oldest is dropped before a new one is added.
     */
    public static final int MAX_SIZE = 10;

    /**
     * Read and written only inside ToastHandler, so all access happens on the main thread; weak
     * references let dismissed toasts be collected, leaving null entries.
     */
    public static final LinkedList<WeakReference<Toast>> sToastsDisplayed = new LinkedList<WeakReference<Toast>>();

    /**
     * Bound to the main looper, so toast work runs on the UI thread whichever thread posts it.
     */
    public static final Handler mHandler = new ToastHandler();

    public static final int MSG_TOAST = 1;

    public static final int MSG_CLEAR_ALL_TOASTS = 2;

    public static void cancelAllToasts() {
        // Queued behind any pending show messages, so toasts already requested are shown and
        // recorded before the clear runs.
        Message.obtain(mHandler, MSG_CLEAR_ALL_TOASTS).sendToTarget();
    }

    public static Toast makeToast(CharSequence msg, @ToastDuration int duration) {
        // Returns an unshown toast; it skips the text filter in show() and is never recorded for
        // cancelAllToasts.
        return new ToastBuilder(msg, duration).make();
    }

    public static Toast makeToast(@StringRes int resId, @ToastDuration int duration) {
        return new ToastBuilder(resId, duration).make();
    }

    public static void showDebugToast(CharSequence msg) {
        // Shown only when BootstrapUtils reports a non-production build.
        if (!BootstrapUtils.isProduction()) {
            showToast(msg);
        }
    }

    public static void showToast(CharSequence msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public static void showToast(@StringRes int resId) {
        showToast(resId, Toast.LENGTH_LONG);
    }

    public static void showToast(@StringRes int resId, @ToastDuration int duration) {
        // With Gravity.NO_GRAVITY, make() skips setGravity.
        showToast(resId, duration, Gravity.NO_GRAVITY);
    }

    public static void showToast(@StringRes int resId, @ToastDuration int duration, @ToastGravity int gravity) {
        new ToastBuilder(resId, duration).setGravity(gravity).show();
    }


    public static void showToast(CharSequence msg, @ToastDuration int length) {
        new ToastBuilder(msg, length).show();
    }

    public static void showToastBelowView(final View view, final CharSequence msg, @ToastDuration final int duration) {
        // Off the main thread the call re-posts itself to mHandler and returns at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToastBelowView(view, msg, duration);
                }
            });
            return;
        }

        int[] locations = new int[2];
        Rect frame = new Rect();
        view.getLocationOnScreen(locations);
        view.getWindowVisibleDisplayFrame(frame);

        Context context = view.getContext();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int viewCenterY = locations[1] + viewHeight / 2;
        int viewCenterX = locations[0] + viewWidth / 2;

        // differentiate based on LTR or RTL
        boolean isLTR = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_LTR;
        // Gravity.END measures x from the end edge, so LTR uses the distance from the right edge
        // to the view centre; e.g. screen width 1080 and centre x 300 gives 780, while RTL uses
        // the centre x directly.
        int gravityX = isLTR ? context.getResources().getDisplayMetrics().widthPixels - viewCenterX : viewCenterX;

        // Uses the view's context and shows directly, so it bypasses the text filter and is not
        // recorded for cancelAllToasts.
        Toast toast = Toast.makeText(context, msg, duration);
        // differentiate based on if view is on top of the screen
        if (viewCenterY < frame.height()) {
            // When the view centre is above the visible frame's height, y is the view's bottom
            // relative to the frame top so the toast sits just under the view; otherwise it is
            // centred at the bottom and lifted by the view height.
            toast.setGravity(Gravity.TOP | Gravity.END, gravityX,
                    locations[1] + viewHeight - frame.top);
        } else {
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, viewHeight);
        }
        toast.show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, other actions and empty or missing messages are ignored; duration defaults
        // to LENGTH_LONG.
        if (intent != null && ACTION_TOAST.equals(intent.getAction()) && !TextUtils.isEmpty(intent.getStringExtra
                (EXTRA_MSG))) {
            int durationExtra = intent.getIntExtra(EXTRA_DURATION, Toast.LENGTH_LONG);
            // Goes through ToastBuilder.show, so broadcast messages pass the same text filter.
            showToast(intent.getStringExtra(EXTRA_MSG), durationExtra);
        }
    }

    public static class ToastHandler extends Handler {

        public ToastHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The outer catch keeps a failure while building or showing from escaping into the
            // main looper and logs it instead.
            try {
                switch (msg.what) {
                    case MSG_TOAST: {
                        ToastBuilder builder = (ToastBuilder) msg.obj;
                        Toast toast = builder.make();
                        toast.show();
                        // Builders marked with cantClear are shown but never recorded, so
                        // cancelAllToasts leaves them alone.
                        if (builder.canClear) {
                            if (sToastsDisplayed.size() == MAX_SIZE) {
                                sToastsDisplayed.removeFirst();
                            }
                            sToastsDisplayed.add(new WeakReference<>(toast));
                        }
                        break;
                    }
                    case MSG_CLEAR_ALL_TOASTS: {
                        if (sToastsDisplayed.isEmpty()) {
                            break;
                        }
                        try {
                            for (WeakReference<Toast> toastWeakReference : sToastsDisplayed) {
                                Toast toast = toastWeakReference.get();
                                if (toast != null) {
                                    toast.cancel();
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.error("handleMessage - exception thrown: ", e);
                        }
                        // Cleared even when a cancel threw, so stale references never pile up.
                        sToastsDisplayed.clear();
                        break;
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("handleMessage - exception thrown: ", ex);
            }
        }
    }

    public @interface ToastDuration {}

    public @interface ToastGravity {}

    /**
     * Mutable description of one toast; unless set, gravity is NO_GRAVITY, offsets are zero and
     * the toast is clearable.
     */
    public static class ToastBuilder {

        public CharSequence msg;

        public int xOffset = 0;

        public int yOffset = 0;

        @ToastGravity
        public int gravity = Gravity.NO_GRAVITY;

        @ToastDuration
        public int duration;

        public boolean canClear = true;

        public ToastBuilder(@ToastDuration int duration, @ToastGravity int gravity, boolean canClear, CharSequence msg,
                int xOffset, int yOffset) {
            this.duration = duration;
            this.gravity = gravity;
            this.canClear = canClear;
            this.msg = msg;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        public ToastBuilder(CharSequence msg, int duration) {
            this.msg = msg;
            this.duration = duration;
        }

        public ToastBuilder(@StringRes int resId) {
            this(resId, Toast.LENGTH_LONG);
        }

        public ToastBuilder(@StringRes int resId, int duration) {
            // Resolves the string immediately through the application context, so the message is
            // fixed at construction.
            msg = Evernote.getEvernoteApplicationContext().getResources().getString(resId);
            this.duration = duration;
        }

        public ToastBuilder cantClear() {
            canClear = false;
            return this;
        }

        public Toast make() {
            Toast toast = Toast.makeText(Evernote.getEvernoteApplicationContext(), msg, duration);
            // Offsets take effect only together with a gravity; with NO_GRAVITY the toast keeps
            // the platform default position.
            if (gravity != Gravity.NO_GRAVITY) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            return toast;
        }

        public PendingIntent makePendingIntent() {
            // Carries only the message and duration, so gravity, offsets and canClear do not reach
            // onReceive.
            Intent intent = new Intent(Evernote.getEvernoteApplicationContext(), ToastUtils.class);
            intent.setAction(ACTION_TOAST);
            intent.putExtra(EXTRA_MSG, msg);
            intent.putExtra(EXTRA_DURATION, duration);
            // A fixed request code of 0 with FLAG_UPDATE_CURRENT means every call returns the same
            // PendingIntent, with its extras replaced by the latest message.
            return PendingIntent.getBroadcast(Evernote.getEvernoteApplicationContext(), 0, intent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, true));
        }

        public ToastBuilder setGravity(@ToastGravity int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder setOffset(int xOffset, int yOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        public void show() {
            // Null text, or text containing "com." or "exception", is dropped with no toast and no
            // log.
            if (msg != null && !msg.toString().contains("com.") && !msg.toString().contains("exception")) {
                // The builder itself is the message payload, so changes made to it before the
                // handler runs affect the shown toast.
                Message.obtain(mHandler, MSG_TOAST, this).sendToTarget();
            }
        }
    }
}
