/*
 * A slide-out layout that shows either an edit button (with an optional hint label) or a lock
 * button, depending on whether the note is read-only. onFinishInflate finds the three child views
 * and wires their clicks. Edit clicks run mEditClickListener. Lock clicks run mLockClickListener
 * if one is set; otherwise they show a throttled read-only toast. updateAppearance and hide post
 * their work to the main thread through ThreadUtil. They only log a warning if the child views
 * have not been found yet, for example before inflation finishes.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evernote.help.TutorialCards;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.concurrent.TimeUnit;

public class EditSkittle extends SlideOutLayout {

    public View mEditSkittle;
    public View mEditLabel;
    public View mLockSkittle;
    /**
     * Optional callbacks set by the owner. A null edit listener makes edit clicks only update the
     * label. A null lock listener makes lock clicks show the toast instead.
     */
    public Runnable mEditClickListener;
    public Runnable mLockClickListener;
    @StringRes
    public int mReadOnlyMessage = R.string.viewonly_note_msg;
    /**
     * Ten seconds expressed in milliseconds, that is 10000.
     */
    public static final long READ_ONLY_TOAST_MIN_INTERVAL = TimeUnit.SECONDS.toMillis(10);
    /**
     * Starts at Long.MIN_VALUE so the first lock click always shows the toast, since MIN_VALUE is
     * below now minus 10000 for any uptime.
     */
    public long mReadOnlyToastLastShowing = Long.MIN_VALUE;

    public EditSkittle(Context context) {
        super(context);
    }

    public EditSkittle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSkittle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // set the appearance and behavior of the layout
        setSlideOutDirection(SlideOutDirection.DOWN);
        mEditSkittle = findViewById(R.id.edit_skittle);
        mEditLabel = findViewById(R.id.edit_skittle_label);
        mLockSkittle = findViewById(R.id.lock_skittle);

        mEditSkittle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditSkittle.this.editSkittleClick();
            }
        });
        mLockSkittle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the toast is throttled. If it was last shown at uptime 5000,
                // a click at 12000 fails the test (5000 < 2000 is false), while a click at 16000
                // passes (5000 < 6000). The timestamp only moves when a toast is actually shown.
                if (mLockClickListener == null) {
                    long now = SystemClock.uptimeMillis();
                    // prevent the read only toast from showing too often
                    if (mReadOnlyToastLastShowing < now - READ_ONLY_TOAST_MIN_INTERVAL) {
                        mReadOnlyToastLastShowing = now;
                        ToastUtils.showToast(mReadOnlyMessage, Toast.LENGTH_LONG);
                    }
                } else {
                    mLockClickListener.run();
                }
                // Runs after every lock click, whether the listener ran, the toast showed, or the
                // throttle suppressed it.
                slideOut(true);
            }
        });
    }

    /**
     * Write things to preferences, update skittle display.
     */
    public void editSkittleClick() {
        // when the user clicks the button, don't show the label
        if (mEditLabel != null && mEditLabel.getVisibility() == View.VISIBLE) {
            // The label is hidden, and NOTE_EDIT is recorded as used, only on the first click
            // while the label is visible. The recorded flag is what later makes updateAppearance
            // keep the label hidden.
            mEditLabel.setVisibility(View.GONE);
            // update cards already used so it is not shown later.
            TutorialCards.updateFeatureUsed(getContext(), TutorialCards.Feature.NOTE_EDIT, true);
        }
        // Runs after the label bookkeeping, so the listener sees the feature already marked as
        // used.
        if (mEditClickListener != null) {
            mEditClickListener.run();
        }
    }

    public void setEditClickListener(Runnable onEditClick) {
        mEditClickListener = onEditClick;
    }

    public void setLockClickListener(Runnable onLockClick) {
        mLockClickListener = onLockClick;
    }

    public void setReadOnlyMessage(@StringRes int resId) {
        mReadOnlyMessage = resId;
    }

    /**
     * Note editor skittle
     *
     * @param readonly if true, then show the lock skittle instead of the edit skittle as the
     *                 note is in read only state.
     */
    public void updateAppearance(final boolean readonly) {
        // Posted to the main thread because it changes view visibility. The readonly argument is
        // captured as final for the Runnable.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // All three views must be non-null. These are only assigned in onFinishInflate.
                if (mEditSkittle != null &&
                        mLockSkittle != null &&
                        mEditLabel != null) {
                    if (readonly) {
                        mEditSkittle.setVisibility(View.GONE);
                        mLockSkittle.setVisibility(View.VISIBLE);
                    } else {
                        mEditSkittle.setVisibility(View.VISIBLE);
                        mLockSkittle.setVisibility(View.GONE);

                        // update the label
                        boolean used = TutorialCards.isFeatureUsed(getContext(), TutorialCards.Feature.NOTE_EDIT);
                        // The hint label shows only until editSkittleClick records NOTE_EDIT as
                        // used.
                        mEditLabel.setVisibility(used ? View.GONE : View.VISIBLE);
                    }

                    slideOut(false); // always start slid out
                } else {
                    LOGGER.warn("hide - some (or all) UI elements are null; aborting");
                }
            }
        });
    }

    /**
     * Hide the edit skittle, the lock skittle and the edit label altogether.
     */
    public void hide() {
        // Unlike updateAppearance, this does not call slideOut; it only sets all three views to
        // GONE.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mEditSkittle != null &&
                        mLockSkittle != null &&
                        mEditLabel != null) {
                    mEditSkittle.setVisibility(View.GONE);
                    mLockSkittle.setVisibility(View.GONE);
                    mEditLabel.setVisibility(View.GONE);
                } else {
                    LOGGER.warn("hide - some (or all) UI elements are null; aborting");
                }
            }
        });
    }
}
