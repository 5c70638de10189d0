/*
 * Shows a full-screen help dialog that dims the activity, highlights one or more spotlights
 * through a SpotlightView, and places a text panel, optional images and buttons around them.
 * Callers set title, message, layout preferences and spotlights. The first spotlight added becomes
 * the text anchor, and later ones replace it until an anchor-relative layout has run. initLayout
 * chooses between a fixed-gravity placement and a placement measured from the anchor's bounds; it
 * reruns on create, when the spotlight view reports ready, on refresh and on root size changes.
 * onStart and onStop schedule or stop a delayed flash animation, switch the tutorial step's mask
 * and add or remove a global layout listener that tracks the activity's content size.
 */
package com.evernote.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.helper.Utils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

/**
 * All views come from getLayout(), which subclasses may override. The layout must contain a button
 * bar with the given id, because bindViews looks up the bulb and close buttons inside it.
 */
public class SpotlightDialog extends Dialog {
    public static final Logger LOGGER = Logger.getLogger(SpotlightDialog.class);
    public String mActionBtnText;
    public View mAnchorView;
    public DialogClickHandler mActionOnClickListener;
    public SpotlightView.Spotlight mAnchorSpotlight;
    /**
     * Width and height of the activity's content container. Both stay zero until spotlightReady
     * measures them, and the global layout listener overwrites them on every layout pass after
     * that.
     */
    public int mActivityHeight;
    public int mActivityWidth;
    public Activity mActivity;
    public Button mActionBtn;
    public RelativeLayout mButtonBar;
    public ImageView mBulbBtn;
    public View mBottomView;
    /**
     * Mirrors the value given to setCancelable so that onBackPressed can check it.
     */
    public boolean mCancelable = true;
    public ImageView mCloseBtn;
    /**
     * Read by onBackPressed. Nothing in this class changes it from true.
     */
    public boolean mFeatureDiscovery = true;
    /**
     * Shared listener for the bulb, close button and spotlight view. The bulb and close paths call
     * cancel(), which also notifies any cancel listener; a tap on the spotlight view only
     * dismisses.
     */
    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.bulb) {
                goBackToFeatureDiscovery();
            } else if (id == R.id.close_x) {
                GATracker.trackEvent("internal_android_click", "SpotlightDialog", "DoneBtn", 0);
                cancel();
            } else if (id == R.id.spotlight) {
                dismiss();
            }
        }
    };
    public FrameLayout mBottomContainer;
    public View mTopDivider;
    public ImageView mTopImageView;
    public ImageView mMiddleImageView;
    public Drawable mTopImage;
    public Drawable mMiddleImage;
    public ViewGroup mSideImages;
    public ImageView mSideTopImageView;
    public ImageView mSideMiddleImageView;
    /**
     * Read when the delayed animation runnable fires, not when it is posted, so
     * setFlashSpotlight(false) made before the delay ends still stops the flash.
     */
    public boolean mFlashGreenBox = true;
    public TextView mTitleView;
    public View mTitleCheckmark;
    /**
     * We have both a title and textView (message) for where the text will be displayed
     */
    public TextView mTextView;
    public RelativeLayout mTextLayout;
    public SpotlightView mSpotlightView;
    public Button mSkipBtn;
    public ViewGroup mSkipBar;
    public View mWhiteTextContainerView;
    public LinearLayout mMessageContainerView;
    public TextView mTutorialStepTV;
    /**
     * Bound to the main looper, so every posted runnable touches views on the UI thread whatever
     * thread posts it.
     */
    public Handler mHandler;
    /**
     * Delay in milliseconds between onStart and the start of the spotlight flash.
     */
    public static final int ANIMATION_DELAY = 9000;
    /**
     * Re-checks isShowing() because the dialog may have been hidden during the delay. onStop also
     * removes this callback.
     */
    public Runnable mAnimationStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing() && mFlashGreenBox) {
                mSpotlightView.startAnimation();
            }
        }
    };
    public Fragment mFragment;
    /**
     * Set on the first spotlightReady call. Its earlier false value is what triggers the one-time
     * fade-in of the text panel.
     */
    public boolean mSpotlightReady;
    /**
     * Set by firstSpotlightDraw. onStart reads it so that a dialog shown again after the spotlight
     * has already drawn still clears the tutorial mask.
     */
    public boolean mSpotlightDrawn;
    /**
     * Set by addSpotlight. The check posted from the constructor clears the mask only when no
     * spotlight has been added by the time it runs.
     */
    public boolean mHasSpotlights;
    /**
     * Kept in a field so that onStop can unregister the same instance that onStart registered.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Posted by the global layout listener after the content size changes, so the spotlight view
     * can locate its target views again. Skips the work once the dialog is no longer showing.
     */
    public Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isShowing()) {
                return;
            }
            if (mSpotlightView != null) {
                mSpotlightView.refindViews();
            }
        }
    };
    public boolean mInitLayoutDone;
    /**
     * Once true, addSpotlight stops replacing the text anchor. Only initAnchorLayout sets it,
     * which happens only in non-DIALOG layouts whose anchor drawable is present.
     */
    public boolean mIsTextAnchorSet = false;
    public Tutorial.StepImpl mTutorialStep;

    /**
     * Both defaults use NEAR placement with no portrait or landscape preference. In landscape this
     * falls through to the plain left/right placement, and in portrait to the top/bottom
     * placement.
     */
    public LayoutPrefs mPhoneLayoutPrefs = new LayoutPrefs(LayoutPrefs.LayoutType.NEAR);
    public LayoutPrefs mTabletLayoutPrefs = new LayoutPrefs(LayoutPrefs.LayoutType.NEAR);
    public InterceptableRelativeLayout.SizeChangedListener mLayoutListener;
    /**
     * Remembered so that spotlightReady and initDialogTextLayout restore the caller's chosen
     * visibility instead of forcing the text panel visible.
     */
    public int mTextDialogVisibility = View.VISIBLE;

    /**
     * Each shorter constructor delegates to the four-argument one, with no fragment, no tutorial
     * step and click-anywhere dismissal off unless given.
     */
    public SpotlightDialog(Activity activity) {
        this(activity, null, false);
    }

    public SpotlightDialog(Activity activity, Fragment fragment) {
        this(activity, fragment, false);
    }

    public SpotlightDialog(Activity activity, Fragment fragment, boolean clickAnywhereToDismiss) {
        this(activity, fragment, clickAnywhereToDismiss, null);
    }

    public SpotlightDialog(Activity activity, Fragment fragment, Tutorial.StepImpl step) {
        this(activity, fragment, false, step);
    }

    public SpotlightDialog(Activity activity, Fragment fragment,
                           boolean clickAnywhereToDismiss, Tutorial.StepImpl step) {
        // The HelpDialog theme is applied here; onCreate then makes the window fill the screen.
        super(activity, R.style.HelpDialog);
        mActivity = activity;
        mHandler = new Handler(Looper.getMainLooper());
        mFragment = fragment;
        mTutorialStep = step;

        // setContentView must run before bindViews, since every findViewById call there needs the
        // inflated layout.
        setContentView(getLayout());

        bindViews();

        // Rounds the white text box's background with a 4 dp corner radius, converted to pixels.
        ViewUtil.setBackgroundWithRoundedCorners(mWhiteTextContainerView,
                mActivity.getResources().getColor(com.obnevio.album.R.color.white), Utils.convertToPx(4));

        // Re-lays out the text panel when the root view changes size, for example on rotation.
        // Only DIALOG layouts react here; anchor-based layouts are redone through spotlightReady
        // and refresh instead.
        mLayoutListener = new InterceptableRelativeLayout.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Size callbacks can arrive after the window is gone, and initLayout needs the
                // window for display metrics.
                if (getWindow() == null) {
                    return;
                }

                SpotlightDialog.LOGGER.debug("onLayoutChange params w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
                //if our width or height change then perform layout on the text
                if (w != oldw || h != oldh) {
                    LayoutPrefs prefs = (TabletUtil.isTablet() ? mTabletLayoutPrefs : mPhoneLayoutPrefs);
                    if (prefs.getLayoutType() == LayoutPrefs.LayoutType.DIALOG) {
                        // Posting defers initLayout until after the current layout pass, so
                        // changing layout params does not happen inside onSizeChanged.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initLayout();
                            }
                        });
                    }
                }
            }
        };

        ((InterceptableRelativeLayout) findViewById(R.id.root)).setSizeChangedListener(mLayoutListener);

        // Runs once the title view's message queue turns, which is after the caller has had a
        // chance to add spotlights. With no spotlight, nothing will call firstSpotlightDraw, so
        // the mask is cleared here instead.
        mTitleView.post(new Runnable() {
            @Override
            public void run() {
                if (!mHasSpotlights) {
                    updateMask(false);
                }
            }
        });

        // A tutorial step supplies its own title and message. The message is parsed as HTML so it
        // can carry markup.
        if (mTutorialStep != null) {
            setTitle(mTutorialStep.getDescriptionTitle());
            mTextView.setText(Html.fromHtml(mTutorialStep.getDescriptionMsg()));
        }

        if (mBottomView != null) {
            setBottomLayout(mBottomView);
        }

        mBulbBtn.setOnClickListener(mOnClickListener);
        mCloseBtn.setOnClickListener(mOnClickListener);
        // The spotlight view receives the same listener, so taps on it dismiss the dialog through
        // the R.id.spotlight branch.
        mSpotlightView.setOnClickListener(mOnClickListener);
        mSpotlightView.setClickAnyWhereToDismiss(clickAnywhereToDismiss);
        // Gives the spotlight view a back-reference so it can call spotlightReady and
        // firstSpotlightDraw on this dialog.
        mSpotlightView.setSpotlightDialog(this);

        if (mActionBtnText != null) {
            addActionButton(mActionBtnText);
        }

        // The skip button cancels without a tracking event, unlike the close button.
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // Back is only tracked: returning false lets the dialog's normal back handling, and so
        // onBackPressed, still run. Menu is consumed so the key does nothing while the dialog is
        // up.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        GATracker.trackEvent("internal_android_click", "SpotlightDialog", "BackKey", 0);
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Default handler that only logs. setButtonClickHandler registers one instance for dismiss,
     * cancel and the action button, which calls onClick with which = 0. Subclasses override the
     * callbacks they need.
     */
    public static class DialogClickHandler implements DialogInterface.OnDismissListener,
            DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            LOGGER.debug("onClick");
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            LOGGER.debug("onDismiss");
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            LOGGER.debug("onCancel");
        }
    }

    /**
     * Set layout prefs for phones and tablets
     *
     * @param layoutPrefs non-null
     */
    public void setLayoutPrefs(LayoutPrefs layoutPrefs) {
        // Both fields then point at the same object, so a later setter call on the prefs affects
        // phones and tablets alike.
        mPhoneLayoutPrefs = layoutPrefs;
        mTabletLayoutPrefs = layoutPrefs;
    }

    /**
     * This should only be called if the dialog is intended to have different prefs for phones and tablets
     */
    public void setTabletLayoutPrefs(LayoutPrefs tabletLayoutPrefs) {
        mTabletLayoutPrefs = tabletLayoutPrefs;
    }

    /**
     * This should only be called if the dialog is intended to have different prefs for phones and tablets
     */
    public void setPhoneLayoutPrefs(LayoutPrefs layoutPrefs) {
        mPhoneLayoutPrefs = layoutPrefs;
    }

    /**
     * Makes the action button visible with the given text. Without a click handler set through
     * setButtonClickHandler, a tap simply dismisses the dialog.
     */
    public final void addActionButton(String btnText) {
        mActionBtn.setText(btnText);
        mActionBtn.setVisibility(View.VISIBLE);
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionOnClickListener != null) {
                    mActionOnClickListener.onClick(SpotlightDialog.this, 0);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Subclasses may return another layout resource. It must still provide the ids bindViews
     * reads, and the button bar in particular.
     */
    public int getLayout() {
        return R.layout.help_dialog_new;
    }

    public final void bindViews() {
        mAnchorView = findViewById(R.id.anchor);
        mTextLayout = (RelativeLayout) findViewById(R.id.text_layout);
        mTopDivider = findViewById(R.id.top_divider);
        mTitleView = (TextView) findViewById(com.radaee.R.id.title);
        mTitleCheckmark = findViewById(R.id.title_checkmark);
        mTextView = (TextView) findViewById(com.radaee.R.id.text);
        mTopImageView = (ImageView) findViewById(R.id.top_image);
        mMiddleImageView = (ImageView) findViewById(R.id.middle_image);
        mBottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
        mButtonBar = (RelativeLayout) findViewById(R.id.button_bar);
        // The bulb and close buttons are searched inside the button bar, so they must be its
        // descendants, not just anywhere in the layout.
        mBulbBtn = (ImageView) mButtonBar.findViewById(R.id.bulb);
        mCloseBtn = (ImageView) mButtonBar.findViewById(R.id.close_x);
        mSpotlightView = (SpotlightView) findViewById(R.id.spotlight);
        mActionBtn = (Button) findViewById(R.id.action_button);
        mSkipBar = (ViewGroup) findViewById(R.id.skip_bar);
        mSkipBtn = (Button) findViewById(R.id.skip_button);
        mWhiteTextContainerView = findViewById(R.id.white_box);
        mMessageContainerView = (LinearLayout) findViewById(R.id.message_container_view);
        mTutorialStepTV = (TextView) findViewById(R.id.tutorial_step);
        mSideImages = (ViewGroup) findViewById(R.id.side_images);
        // The side image group is optional. When it is absent, both side image fields stay null
        // and initImageLayout hides only the other image views.
        if (mSideImages != null) {
            mSideTopImageView = (ImageView) mSideImages.findViewById(R.id.side_top_image);
            mSideMiddleImageView = (ImageView) mSideImages.findViewById(R.id.side_middle_image);
        }
    }

    /**
     * Forces the message onto one line with a 2000 px width cap and wrap-content params. Those
     * params assume the text view's parent is a LinearLayout.
     */
    public void forceSingleLineForMessageText() {
        if (mTextView != null) {
            mTextView.setSingleLine();
            mTextView.setMaxLines(1);
            mTextView.setMaxWidth(2000);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mTextView.setLayoutParams(params);
        }
    }

    /**
     * Set string message
     * *REQUIRED*
     *
     * @param message string to display
     */
    public void setMessage(CharSequence message) {
        mTextView.setText(message);
    }

    /**
     * Sets the spotlight the text is laid out against
     * *REQUIRED*
     *
     * @param view anchor
     */
    public void setTextAnchor(SpotlightView.Spotlight view) {
        mAnchorSpotlight = view;
        initLayout();
    }

    /**
     * Add message to display
     * *REQUIRED*
     *
     * @param resId string resource to display
     */
    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    /**
     * Set title string
     * *REQUIRED*
     *
     * @param resId string resource to display
     */
    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    /**
     * Set title string
     * *REQUIRED*
     *
     * @param title string to display
     */
    @Override
    public void setTitle(CharSequence title) {
        // A null title hides both the title and the divider above the message, so the text panel
        // does not keep an empty header row.
        mTitleView.setText(title);
        if (title == null) {
            mTitleView.setVisibility(View.GONE);
            mTopDivider.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTopDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If set, show check mark icon next to title
     * *OPTIONAL*
     *
     * @param visible
     */
    public void setTitleCheckmarkVisibile(boolean visible) {
        // The checkmark view is optional in the layout, and the cast to ImageView assumes the
        // layout declares it as one.
        if (mTitleCheckmark != null) {
            mTitleCheckmark.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                ((ImageView) mTitleCheckmark).setImageResource(R.drawable.tutorial_check);
            }
        }
    }

    /**
     * Sets the image on both the stacked view and the side view, then lets initImageLayout show
     * whichever one matches the current orientation.
     */
    public void setTopImage(Drawable img) {
        mTopImage = img;
        if (mTopImageView != null) {
            mTopImageView.setImageDrawable(img);
        }
        if (mSideTopImageView != null) {
            mSideTopImageView.setImageDrawable(img);
        }
        initImageLayout();
    }

    public void setMiddleImage(Drawable img) {
        mMiddleImage = img;
        if (mMiddleImageView != null) {
            mMiddleImageView.setImageDrawable(img);
        }
        if (mSideMiddleImageView != null) {
            mSideMiddleImageView.setImageDrawable(img);
        }
        initImageLayout();
    }

    /**
     * ADD A SPOTLIGHT TO THE TUTORIAL
     *
     * @param spot SpotlightView.Spotlight
     */
    public void addSpotlight(SpotlightView.Spotlight spot) {
        // Until an anchor-relative layout has succeeded, each new spotlight becomes the text
        // anchor. Example: in a DIALOG layout the flag never gets set, so the last spotlight added
        // is the anchor.
        if (!mIsTextAnchorSet) {
            setTextAnchor(spot);
        }
        mSpotlightView.addSpotlight(spot);
        mHasSpotlights = true;
    }

    /**
     * Remove all spotlights from the dialog
     */
    public void removeAllSpotlight() {
        mSpotlightView.removeAllSpotlight();
    }

    /**
     * Calls initLayout which re-draws the SpotlightDialog
     */
    public void refresh() {
        LOGGER.debug("refresh()");
        // The spotlight view refreshes first so that the text layout is computed against its
        // updated spotlight bounds.
        mSpotlightView.refresh();
        initLayout();
    }

    /**
     * Set label on action button
     *
     * @param actionBtnLabel string
     */
    public void setActionBtnLabel(String actionBtnLabel) {
        this.mActionBtnText = actionBtnLabel;
        // mActionBtn is null only before bindViews has run; otherwise the button is shown
        // immediately with the new label.
        if (mActionBtn != null) {
            addActionButton(mActionBtnText);
        }
    }

    /**
     * Set label on action button
     *
     * @param resId String resource
     */
    public void setActionBtnLabel(int resId) {
        setActionBtnLabel(mActivity.getString(resId));
    }

    /**
     * If 'false' spotlight will not flash
     * *OPTIONAL*
     *
     * @param flashSpotlight
     */
    public void setFlashSpotlight(boolean flashSpotlight) {
        this.mFlashGreenBox = flashSpotlight;
    }

    /**
     * Set views to be drawn in the view below the action button instead of text with spotlight indicator
     * *OPTIONAL*
     *
     * @param view to display below buttons
     */
    public void setBottomLayout(View view) {
        // Replaces any earlier bottom view. The view is still remembered when the container is
        // missing from the layout.
        if (mBottomContainer != null) {
            mBottomContainer.removeAllViews();
            mBottomContainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        mBottomView = view;
    }

    /**
     * Set background color of dialog
     * *OPTIONAL*
     *
     * @param color int
     */
    public void setBackgroundColor(int color) {
        mSpotlightView.setBackgroundColor(color);
    }

    /**
     * Sets whether the dialog is cancelable or not.  Default is true.
     * *OPTIONAL*
     *
     * @param cancelable true for cancelable, false for non cancelable
     */
    @Override
    public void setCancelable(boolean cancelable) {
        // Besides updating Dialog's own flag, the value is kept in mCancelable for onBackPressed.
        super.setCancelable(cancelable);
        mCancelable = cancelable;
    }

    /**
     * True, the user can click ANYWHERE to dismiss the screen
     * *OPTIONAL*
     *
     * @param clickAnywhere boolean
     */
    public void setClickAnywhereToDismiss(boolean clickAnywhere) {
        if (mSpotlightView != null) {
            mSpotlightView.setClickAnyWhereToDismiss(clickAnywhere);
        }
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setDrawOutline(boolean drawOutline) {
        mSpotlightView.setDrawOutline(drawOutline);
    }

    public void setTextualDialogVisibility(int visibility) {
        // The visibility is also stored, so later layout passes reapply it instead of resetting
        // the panel to visible.
        mTextLayout.setVisibility(visibility);
        mTextDialogVisibility = visibility;
    }

    public void setLeftCompoundDrawableOnMessageText(@DrawableRes int resId) {
        if (mTextView != null) {
            mTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    public void setGravityOfMessageTextContainer(int gravity) {
        if (mMessageContainerView != null) {
            mMessageContainerView.setGravity(gravity);
        }
    }

    public void setGravityForMessageText(int gravity) {
        if (mTextView != null) {
            mTextView.setGravity(gravity);
        }
    }

    /**
     * Tracks the bulb event and then cancels, so any cancel listener from setButtonClickHandler
     * fires before the dismiss.
     */
    public void goBackToFeatureDiscovery() {
        GATracker.trackEvent("internal_android_click", "SpotlightDialog", "BulbBtn", 0);
        cancel();
    }

    public void setSkipButtonVisibility(boolean visible) {
        mSkipBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * One handler receives the action button click and both the dismiss and the cancel events.
     * This replaces any listeners set earlier through setOnDismissListener or setOnCancelListener.
     */
    public void setButtonClickHandler(DialogClickHandler clickHandler) {
        mActionOnClickListener = clickHandler;
        setOnDismissListener(clickHandler);
        setOnCancelListener(clickHandler);
    }

    public void setTutorialStepText(String text) {
        mTutorialStepTV.setText(text);
    }

    public void setButtonBarVisibility(int visible) {
        mButtonBar.setVisibility(visible);
    }

    /**
     * Called when spotlight view finishes initial layout
     */
    public void spotlightReady() {
        // firstShow is taken before the flag is set, so the 300 ms fade-in from alpha 0 runs only
        // on the first call, while later calls just lay out again.
        final boolean firstShow = !mSpotlightReady;
        mSpotlightReady = true;

        initLayout();
        // The text panel and button bar become visible only now, after the spotlight view has laid
        // out and the anchor bounds exist.
        mTextLayout.setVisibility(mTextDialogVisibility);
        mButtonBar.setVisibility(View.VISIBLE);
        if (firstShow) {
            LOGGER.debug("firstShow -- starting animation");
            mTextLayout.setAlpha(0);
            mTextLayout.animate().alpha(1f).setDuration(300);
        }

        // Measures the activity's content container once. A failed lookup, including a null
        // result, is caught and logged, which leaves both sizes at zero.
        if (mActivityWidth == 0) {
            try {
                View activityContentContainer = findActivityContentContainer(mActivity.getWindow().getDecorView()
                        .getRootView(), 0);
                mActivityWidth = activityContentContainer.getWidth();
                mActivityHeight = activityContentContainer.getHeight();
            } catch (Exception e) {
                LOGGER.error("spotlightReady() - Couldn't get root view height and width", e);
            }
        }
    }

    /**
     * Walks at most three levels down from rootView and returns the ViewGroup with the largest
     * width + height. When a group has more than one child, its child groups are compared
     * directly; a single child is searched one level deeper. Example: a root with one child that
     * holds groups of 1080x150 (sum 1230) and 1080x1700 (sum 2780) gives the second. When no child
     * group qualifies, the group itself is returned.
     */
    public final View findActivityContentContainer(View rootView, int level) {
        // Depth 3 ends the search, so only levels 0 to 2 are examined. A non-ViewGroup yields
        // null, and the caller then keeps its current best.
        if (level == 3) {
            return null;
        }
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        int ret = 0;
        ViewGroup vg = (ViewGroup) rootView;
        View retV = rootView;
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = vg.getChildAt(i);

            View sub = null;
            if (v instanceof ViewGroup && count > 1) {
                sub = v;
            } else {
                sub = findActivityContentContainer(v, level + 1);
            }

            if (sub != null && sub instanceof ViewGroup) {
                int sv = sub.getWidth() + sub.getHeight();
                if (sv > ret) {
                    ret = sv;
                    retV = sub;
                }
            }
        }
        return retV;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the spotlight drew before this start, for example when a stopped dialog is shown
        // again, firstSpotlightDraw will not fire again, so the mask is cleared here.
        if (mSpotlightDrawn) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateMask(false);
                }
            });
        }

        if (mSpotlightView != null) {
            //clear any pending animation runs first
            mHandler.removeCallbacks(mAnimationStartRunnable);
            // The flash begins ANIMATION_DELAY ms after each start, and only while showing with
            // flashing enabled.
            mHandler.postDelayed(mAnimationStartRunnable, ANIMATION_DELAY);
        }
        updateKeyboardListener(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The mask is restored at once rather than posted, so it is back in place as the dialog
        // stops. The listener removal and stopping the animation keep a hidden dialog from
        // reacting to activity layouts or flashing.
        updateMask(true);
        updateKeyboardListener(false);
        if (mSpotlightView != null) {
            mHandler.removeCallbacks(mAnimationStartRunnable);
            mSpotlightView.stopAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is stretched to match the parent in both directions, so the spotlight overlay
        // and the text margins use screen coordinates.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        // Dimming is turned off because the spotlight view draws its own background around the
        // highlighted areas. FLAG_WATCH_OUTSIDE_TOUCH asks the window to be told about touches
        // outside it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams
                .FLAG_WATCH_OUTSIDE_TOUCH);
        initLayout();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super may already have cancelled the dialog. Outside a tutorial, with no step, and when
        // cancelable, this also tracks the bulb event and cancels.
        if (mCancelable && mFeatureDiscovery && mTutorialStep == null && !TutorialManager.INSTANCE.isInTutorial()) {
            goBackToFeatureDiscovery();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here as well as in onStop ends the animation when the window goes away without
        // a stop callback first.
        if (mSpotlightView != null) {
            mSpotlightView.stopAnimation();
        }
    }

    public void initLayout() {
        // Tablet and phone preferences are chosen on each call, so a change made with the setters
        // applies at the next layout.
        LayoutPrefs layoutPrefs = (TabletUtil.isTablet() ? mTabletLayoutPrefs : mPhoneLayoutPrefs);
        if (layoutPrefs.getLayoutType() == LayoutPrefs.LayoutType.DIALOG) {
            initDialogTextLayout();
        } else {
            // Anchor-relative placement needs the anchor's drawable bounds. Without them the text
            // position and the images are left unchanged, and mIsTextAnchorSet stays false.
            if (mAnchorSpotlight == null || mAnchorSpotlight.getDrawable() == null) {
                LOGGER.debug("Cannot init text.  Spotlight anchor has null drawable.");
                return;
            }
            initAnchorLayout();
            initTextLayout();
        }

        initImageLayout();
    }

    public final void initImageLayout() {
        // With no image set, every image view, stacked and side, is hidden and no orientation
        // check is made.
        if (mMiddleImage == null && mTopImage == null) {
            if (mSideImages != null) {
                mSideImages.setVisibility(View.GONE);
            }

            if (mTopImageView != null) {
                mTopImageView.setVisibility(View.GONE);
            }
            if (mMiddleImageView != null) {
                mMiddleImageView.setVisibility(View.GONE);
            }
            return;
        }

        // Orientation comes from the display size, not the configuration. Example: a 1920x1080
        // display counts as landscape, and 1080x1920 as portrait.
        int orientation = SpotlightDialog.this.getWindow().getWindowManager().getDefaultDisplay()
                .getWidth() > SpotlightDialog.this.getWindow().getWindowManager().getDefaultDisplay()
                .getHeight() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        //show images below text if portrait
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mTopImageView != null) {
                mTopImageView.setVisibility(mTopImage == null ? View.GONE : View.VISIBLE);
            }
            if (mMiddleImageView != null) {
                mMiddleImageView.setVisibility(mMiddleImage == null ? View.GONE : View.VISIBLE);
            }

            if (mSideImages != null) {
                mSideImages.setVisibility(View.GONE);
            }
        } else {
            if (mTopImageView != null) {
                mTopImageView.setVisibility(View.GONE);
            }
            if (mMiddleImageView != null) {
                mMiddleImageView.setVisibility(View.GONE);
            }
            // Landscape shows images only in the side group. Without that group in the layout, no
            // image is shown at all.
            if (mSideImages == null) {
                return;
            }
            mSideImages.setVisibility(View.VISIBLE);
            if (mSideTopImageView != null) {
                mSideTopImageView.setVisibility(mTopImage == null ? View.GONE : View.VISIBLE);
            }
            if (mSideMiddleImageView != null) {
                mSideMiddleImageView.setVisibility(mMiddleImage == null ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void initDialogTextLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextLayout.getLayoutParams();
        // Unlike initTextLayout, this path trusts the configuration's orientation and does not
        // compare display dimensions.
        int orientation = getContext().getResources().getConfiguration().orientation;
        LayoutPrefs layoutPrefs = (TabletUtil.isTablet() ? mTabletLayoutPrefs : mPhoneLayoutPrefs);
        LayoutPrefs.PlacementPref dialogPrefer = (Configuration.ORIENTATION_LANDSCAPE == orientation) ?
                layoutPrefs.getLandscapePref() : layoutPrefs.getPortraitPref();
        // A missing preference for the current orientation is treated as CENTER. Every branch
        // makes the panel fill the parent's height and places its content through gravity; only
        // CENTER also adds a center-in-parent rule.
        switch (dialogPrefer == null ? LayoutPrefs.PlacementPref.CENTER : dialogPrefer) {
            case LEFT:
                mTextLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                break;
            case TOP:
                mTextLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                break;
            case RIGHT:
                mTextLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                break;
            case BOTTOM:
                mTextLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                break;
            default:
            case CENTER:
                mTextLayout.setGravity(Gravity.CENTER);
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
        }
        mTextLayout.setLayoutParams(params);
        mTextLayout.setVisibility(mTextDialogVisibility);
        mTextLayout.requestLayout();
    }

    public void initAnchorLayout() {
        mIsTextAnchorSet = true;
    }

    public void initTextLayout() {

        // The text panel is sized and placed by explicit width, height and margins in display
        // pixels, measured from the anchor's bounds. Because the window fills the screen, those
        // margins line up with the bounds.
        Rect bounds = mAnchorSpotlight.getDrawable().getBounds();
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();

        int rootWidth = defaultDisplay.getWidth();
        int rootHeight = defaultDisplay.getHeight();

        int cx = bounds.centerX();
        int cy = bounds.centerY();

        int statusBarHeight = SpotlightView.getStatusBarHeight(mActivity);

        int orientation = getContext().getResources().getConfiguration().orientation;
        // A display wider than it is tall is always treated as landscape, even when the
        // configuration reports portrait.
        if (rootWidth > rootHeight) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        LOGGER.debug("initTextLayout() orientation=" + orientation);

        final int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_padding);
        final int minAreaContentHeight = mActivity.getResources().getDimensionPixelSize(R.dimen
                .tutorial_text_area_min_height);
        // Minimum height needed for text beside the spotlight: twice the top/bottom padding plus
        // the minimum text-area height.
        final int minContentHeight = mActivity.getResources().getDimensionPixelSize(R.dimen
                .tutorial_text_top_bottom_padding) * 2 + minAreaContentHeight;
        // Gap kept between the spotlight's edge and the text panel in NEAR layouts.
        int spotlightAreaWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.tutorial_text_spotlight_padding);

        LayoutPrefs layoutPrefs = (TabletUtil.isTablet() ? mTabletLayoutPrefs : mPhoneLayoutPrefs);
        switch (layoutPrefs.getLayoutType()) {
            case NEAR:
                RelativeLayout.LayoutParams textLayoutParams = null;
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    mTextLayout.setGravity(Gravity.CENTER_VERTICAL);
                    LayoutPrefs.PlacementPref prefer = layoutPrefs.getLandscapePref();
                    // With a RIGHT landscape preference, the code first tries a full-width strip
                    // above or below the spotlight with right-aligned text. Example: height 1080,
                    // bounds.bottom 300, status bar 60, minimum 400: 1080 - 360 = 720 ≥ 400, so
                    // the strip is 780 tall at top margin 300.
                    if (prefer == LayoutPrefs.PlacementPref.RIGHT) {
                        // try to fit the text above or below the spotlight, aligned right
                        int verticalGravity = Gravity.CENTER_VERTICAL;
                        if (isInTopHalf(mAnchorSpotlight)) {
                            if ((rootHeight - (bounds.bottom + statusBarHeight)) >= minContentHeight) {
                                textLayoutParams = new RelativeLayout.LayoutParams(rootWidth, rootHeight - bounds.bottom);
                                textLayoutParams.topMargin = bounds.bottom;
                                textLayoutParams.leftMargin = 0;
                                verticalGravity = Gravity.TOP;
                            }
                        } else if ((bounds.top - statusBarHeight) >= minContentHeight) {
                            textLayoutParams = new RelativeLayout.LayoutParams(rootWidth, bounds.top);
                            textLayoutParams.topMargin = 0;
                            textLayoutParams.leftMargin = 0;
                            verticalGravity = Gravity.BOTTOM;
                        }
                        // When neither strip has room, textLayoutParams stays null and control
                        // falls through to the left/right placement. The break here leaves the
                        // switch with the params already applied.
                        if (textLayoutParams != null) {
                            mTextLayout.setGravity(verticalGravity | Gravity.RIGHT);
                            mTextLayout.setLayoutParams(textLayoutParams);
                            mTextLayout.requestLayout();
                            break;
                        }
                    }

                    // Text goes in the region beside the spotlight, on its far side from the
                    // nearer screen edge. Example: width 1920, bounds.right 500, gap 40: the panel
                    // is 1380 wide at left margin 540, with left gravity so the text sits next to
                    // the spotlight.
                    if (isInLeftHalf(mAnchorSpotlight)) {
                        textLayoutParams = new RelativeLayout.LayoutParams(rootWidth - bounds.right -
                                spotlightAreaWidth, rootHeight);
                        textLayoutParams.topMargin = 0;
                        textLayoutParams.leftMargin = bounds.right + spotlightAreaWidth;
                        mTextLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    } else {
                        // Spotlight in the right half: the panel spans from the left edge up to
                        // the gap before bounds.left, and right gravity pushes the text toward the
                        // spotlight.
                        textLayoutParams = new RelativeLayout.LayoutParams(bounds.left - spotlightAreaWidth ,
                                rootHeight);
                        textLayoutParams.topMargin = 0;
                        textLayoutParams.leftMargin = 0;
                        mTextLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }

                } else {
                    // Portrait puts a full-width panel below or above the spotlight. Example:
                    // height 1920, bounds.bottom 400, gap 40: the panel is 1480 tall at top margin
                    // 440, with top gravity so the text sits just under the spotlight.
                    if (isInTopHalf(mAnchorSpotlight)) {
                        textLayoutParams = new RelativeLayout.LayoutParams(rootWidth, rootHeight - bounds.bottom -
                                spotlightAreaWidth);
                        textLayoutParams.topMargin = bounds.bottom + spotlightAreaWidth;
                        textLayoutParams.leftMargin = 0;
                        mTextLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    } else {

                        // Spotlight in the lower half: the panel runs from the top down to the gap
                        // above bounds.top, and bottom gravity keeps the text next to the
                        // spotlight.
                        textLayoutParams = new RelativeLayout.LayoutParams(rootWidth, bounds.top - spotlightAreaWidth);
                        textLayoutParams.topMargin = 0;
                        textLayoutParams.leftMargin = 0;
                        mTextLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    }
                }

                mTextLayout.setLayoutParams(textLayoutParams);
                mTextLayout.requestLayout();

                break;
            // Unlike NEAR, this mode adds no gap and aligns the text toward the far end of the
            // free region, away from the spotlight.
            case FILL_OPPOSITE_END:
                textLayoutParams = null;
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    mTextLayout.setGravity(Gravity.CENTER_VERTICAL);
                    // In landscape this branch reads the portrait preference. A non-null value
                    // other than LEFT tries the area below the spotlight first, using the same
                    // room test as NEAR.
                    LayoutPrefs.PlacementPref prefer = layoutPrefs.getPortraitPref();
                    if (prefer != null && prefer != LayoutPrefs.PlacementPref.LEFT) {
                        if ((rootHeight - (bounds.bottom + statusBarHeight)) >= minContentHeight) {
                            textLayoutParams = new RelativeLayout.LayoutParams(rootWidth, rootHeight - bounds.bottom);
                            textLayoutParams.topMargin = bounds.bottom;
                            textLayoutParams.leftMargin = 0;
                            mTextLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            mTextLayout.setLayoutParams(textLayoutParams);
                            mTextLayout.requestLayout();
                            break;
                        }
                    }
                    // Spotlight in the left half: the panel covers everything right of
                    // bounds.right, and right gravity sends the text to the opposite screen edge.
                    if (isInLeftHalf(mAnchorSpotlight)) {
                        textLayoutParams = new RelativeLayout.LayoutParams(rootWidth - bounds.right, rootHeight);
                        textLayoutParams.topMargin = 0;
                        textLayoutParams.leftMargin = bounds.right;
                        mTextLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else {
                        textLayoutParams = new RelativeLayout.LayoutParams(bounds.left, rootHeight);
                        textLayoutParams.topMargin = 0;
                        textLayoutParams.leftMargin = 0;
                        mTextLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }

                } else {
                    // A non-null portrait preference other than TOP puts text below the spotlight
                    // when there is room. Otherwise the choice depends on which half the spotlight
                    // is in.
                    LayoutPrefs.PlacementPref prefer = layoutPrefs.getPortraitPref();
                    if (prefer != null && prefer != LayoutPrefs.PlacementPref.TOP) {
                        if ((rootHeight - (bounds.bottom + statusBarHeight)) >= minContentHeight) {
                            textLayoutParams = new RelativeLayout.LayoutParams(rootWidth, rootHeight - bounds.bottom);
                            textLayoutParams.topMargin = bounds.bottom;
                            textLayoutParams.leftMargin = 0;
                            mTextLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            mTextLayout.setLayoutParams(textLayoutParams);
                            mTextLayout.requestLayout();
                            break;
                        }
                    }

                    // Top-half spotlight: the region below it with bottom gravity. Bottom-half
                    // spotlight: the region above it with top gravity. Either way the text goes to
                    // the screen end opposite the spotlight.
                    if (isInTopHalf(mAnchorSpotlight)) {
                        textLayoutParams = new RelativeLayout.LayoutParams(rootWidth, rootHeight - bounds.bottom);
                        textLayoutParams.topMargin = bounds.bottom;
                        textLayoutParams.leftMargin = 0;
                        mTextLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    } else {
                        textLayoutParams = new RelativeLayout.LayoutParams(rootWidth, bounds.top);
                        textLayoutParams.topMargin = 0;
                        textLayoutParams.leftMargin = 0;
                        mTextLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    }
                }

                mTextLayout.setLayoutParams(textLayoutParams);
                mTextLayout.requestLayout();

                break;
        }
        mInitLayoutDone = true;
    }

    /**
     * Compares the anchor's center x with half the display width. Example: width 1080 gives 540,
     * so a center at 300 is in the left half. A null anchor counts as not left, so the right-side
     * branch is used.
     */
    public final boolean isInLeftHalf(SpotlightView.Spotlight anchor) {

        if (anchor == null) {
            return false;
        }

        int rootHalfWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        rootHalfWidth = rootHalfWidth >> 1;
        int centerX = anchor.getDrawable().getBounds().centerX();
        return centerX < rootHalfWidth;
    }

    /**
     * The status bar height is subtracted before halving, while the anchor's center y is used as
     * is. Example: 1920 - 72 = 1848, halved to 924, so a center at 900 is in the top half. A null
     * anchor counts as bottom half.
     */
    public final boolean isInTopHalf(SpotlightView.Spotlight anchor) {

        if (anchor == null) {
            return false;
        }

        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        int rootHeight = defaultDisplay.getHeight() - SpotlightView.getStatusBarHeight(mActivity);
        rootHeight = rootHeight >> 1;
        int centerY = anchor.getDrawable().getBounds().centerY();
        return centerY < rootHeight;
    }

    /**
     * Adds or removes the content-size listener. Any failure, including a missing content
     * container, is caught and logged, so neither onStart nor onStop ever throws from here.
     */
    public final void updateKeyboardListener(boolean addListener) {
        try {
            if (mActivity == null) {
                return;
            }
            if (!addListener) {
                if (mGlobalLayoutListener != null) {
                    ViewUtil.removeOnGlobalLayoutListener(mActivity.getWindow().getDecorView().getRootView()
                            .getViewTreeObserver(), mGlobalLayoutListener);
                }
                return;
            }

            // The listener is registered on the largest content container found under the decor
            // view, and that same container is measured on each callback.
            final View contentView = findActivityContentContainer(mActivity.getWindow().getDecorView().getRootView(),
                    0);

            // Each call with addListener true creates a new listener instance. onStop must run
            // between two starts, or the earlier instance stays registered and is no longer
            // referenced here.
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LOGGER.debug("onGlobalLayout() new");
                    // The measuring is posted to the handler so it runs after the layout pass
                    // instead of inside the observer callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isShowing()) {
                                    return;
                                }

                                int width = contentView.getWidth();
                                int height = contentView.getHeight();

                                LOGGER.debug("onGlobalLayout() actWidth/Height: " + mActivityWidth + "/" +
                                        mActivityHeight + " newW/newH: " + width + "/" + height);
                                if (width != mActivityWidth || height != mActivityHeight) {
                                    LOGGER.debug("onGlobalLayout() size changed");
                                }

                                // The sizes are stored whether or not they changed, and the
                                // spotlight views are looked up again every time.
                                mActivityWidth = width;
                                mActivityHeight = height;

                                if (mSpotlightView != null) {
                                    mHandler.post(mUpdateRunnable);
                                }

                            } catch (Exception e) {
                                LOGGER.debug("onGlobalLayout() - Error updating spotlight dialog", e);
                            }
                        }
                    });
                }
            };

            final ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);
        } catch (Exception e) {
            LOGGER.error("Error updating global layout listener state to: " + addListener, e);
        }
    }

    /**
     * Called by the spotlight view after its first draw. When the dialog is not yet showing,
     * mSpotlightDrawn lets onStart clear the mask later.
     */
    public void firstSpotlightDraw() {
        mSpotlightDrawn = true;
        if (isShowing()) {
            updateMask(false);
        }
    }

    /**
     * True hides nothing of the dialog itself; it sets the tutorial step's mask visible right
     * away. False is posted, so clearing the mask waits for pending UI work. Without a tutorial
     * step, neither path does anything.
     */
    public void updateMask(boolean mask) {
        if (mask) {
            if (mTutorialStep != null) {
                mTutorialStep.setMaskVisibility(mask);
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTutorialStep != null) {
                        mTutorialStep.setMaskVisibility(false);
                    }
                }
            });
        }
    }

    /**
     * Placement settings for the text panel. The layout type picks the algorithm, and the portrait
     * and landscape preferences steer it. DIALOG reads them as gravity; NEAR uses only landscape
     * RIGHT; FILL_OPPOSITE_END consults only the portrait preference.
     */
    public static class LayoutPrefs {
        public enum PlacementPref {LEFT, TOP, RIGHT, BOTTOM, CENTER}

        public enum LayoutType {NEAR, FILL_OPPOSITE_END, DIALOG}

        public LayoutType mLayoutType = LayoutType.NEAR;
        public PlacementPref mPortraitPref;
        public PlacementPref mLandscapePref;

        /**
         * The third argument is stored as the landscape preference.
         */
        public LayoutPrefs(LayoutType layoutType, PlacementPref portraitPref,
                           PlacementPref layoutPref) {
            mLayoutType = layoutType;
            mPortraitPref = portraitPref;
            mLandscapePref = layoutPref;
        }

        /**
         * Leaves both preferences null. DIALOG then centers the panel, and the anchor-based types
         * use their default side choice.
         */
        public LayoutPrefs(LayoutType layoutType) {
            mLayoutType = layoutType;
        }

        /**
         * Presets for common combinations: layout type first, then the portrait and landscape
         * preferences.
         */
        public static LayoutPrefs generateNearTopLeftPrefs() {
            return new LayoutPrefs(LayoutType.NEAR, PlacementPref.TOP, PlacementPref.LEFT);
        }

        public static LayoutPrefs generateNearTopRightPrefs() {
            return new LayoutPrefs(LayoutType.NEAR, PlacementPref.TOP, PlacementPref.RIGHT);
        }

        public static LayoutPrefs generateNearBottomRightPrefs() {
            return new LayoutPrefs(LayoutType.NEAR, PlacementPref.BOTTOM, PlacementPref.RIGHT);
        }

        public static LayoutPrefs generateDialogBottomRightPrefs() {
            return new LayoutPrefs(LayoutType.DIALOG, PlacementPref.BOTTOM, PlacementPref.RIGHT);
        }

        public static LayoutPrefs generateDialogCenterCenterPrefs() {
            return new LayoutPrefs(LayoutType.DIALOG, PlacementPref.CENTER, PlacementPref.CENTER);
        }

        public LayoutType getLayoutType() {
            return mLayoutType;
        }

        public PlacementPref getPortraitPref() {
            return mPortraitPref;
        }

        public void setPortraitPref(PlacementPref p) {
            mPortraitPref = p;
        }

        public PlacementPref getLandscapePref() {
            return mLandscapePref;
        }

        public void setLandscapePref(PlacementPref p) {
            mLandscapePref = p;
        }
    }
}
