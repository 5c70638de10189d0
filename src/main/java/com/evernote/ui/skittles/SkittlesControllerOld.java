/*
 * Controls the floating new-note button and its fan of per-type note buttons on a host activity's
 * root layout. inflate builds either a locked single button or the full button layout, filled from
 * the user's note-type configuration after trimming it to the fitting count. User taps come back
 * through SkittlesListener callbacks, which either go to a listener set with
 * configureClickBehavior or start new-note intents built by getNewNoteIntent. Scroll callbacks
 * slide the layout in and out, and a preference change or configuration change rebuilds it. The
 * collapsed and tooltip flags survive through onSaveInstanceState and onRestoreSavedInstanceState.
 */
package com.evernote.ui.skittles;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.TutorialCards;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.ReminderDialogActivity;
import com.evernote.ui.DirectionOnScrollListener;
import com.evernote.ui.animation.BaseAnimatorListener;
import com.evernote.ui.animation.BezierCurveInterpolator;
import com.evernote.ui.behaviors.FloatingActionButtonBehavior;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.cooperation.CooperationSpaceNotesActivity;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.ActivityUtil;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import com.obnevio.middleTab.MiddleTabDialog;
import com.obnevio.ocr.OcrEngine;
import com.obnevio.utils.NoteUtils;

import java.util.List;

/**
 * Acts as the item listener for its own SkittlesLayout, as a preference listener that rebuilds on
 * configuration changes, and as the dismiss listener of the middle-tab dialog.
 */
public class SkittlesControllerOld implements ISkittles, ISkittles.SkittlesListener,
        SharedPreferences.OnSharedPreferenceChangeListener, MiddleTabDialog.OnDismissListener {

    public static final Logger LOGGER = Logger.getLogger(SkittlesController.class);

    public static final int MAX_NUM_SKITTLES = 6;

    /**
     * Bound to the main looper, so delayed collapses posted here run on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Mirrors whether the button fan is closed, and is saved into and restored from the instance
     * state bundle.
     */
    public boolean mSkittleCollapsed = true;

    /**
     * Set when an item is tapped and cleared when the fan opens, so onCollapseChange can tell a
     * collapse caused by a tap from a plain close.
     */
    public boolean mSkittleItemClicked;

    /**
     * Tooltip request for this instance, kept even when the tooltip cannot be shown yet so
     * restoreFromStateBooleans can retry.
     */
    public boolean mShowTip;
    public TextView mTooltipLabel;
    public View mMainFabLabel;

    /**
     * Inflated lazily from a ViewStub on the first long press, and reset to null on every inflate.
     */
    public View mCustomizeDialog;
    public View mCustomizeDialogBg;
    public boolean mCustomizeDialogVisible;

    /**
     * Target states for slide; slide ignores a request whose state equals the current one.
     */
    public enum SlideState { IN, OUT, UP, DOWN }

    public ViewGroup mRootLayout;
    public Activity mActivity;
    public boolean mEnabled = true;
    public boolean mIsBusiness;

    /**
     * Set from the host activity in inflate or through setCoSpaceInfo, and passed to new-note
     * intents, the create-note dialog and OCR.
     */
    @Nullable
    public String mCoSpaceId;
    @Nullable
    public String mCoSpaceNotebookId;

    /**
     * Created only after the main button has been laid out, so it is null until that posted
     * runnable runs.
     */
    public MiddleTabDialog mMiddleTabDialog;

    public static final String SI_SKITTLES_SHOW_TIP = "SI_SKITTLES_SHOW_TIP";
    public static final String SI_SKITTLES_COLLAPSED = "SI_SKITTLES_COLLAPSED";

    /**
     * Negative translation moves the layout upward.
     */
    public static final float SLIDE_TRANSLATION_UP_Y_PX = -100f;

    /**
     * Pixel sizes computed once per process in the static block from dimension resources.
     */
    public static float sBigButtonTopPx;
    public static float sSmallButtonHeightPx;
    public static float sActionBarHeightPx;
    public SkittlesLayout mSkittlesLayout;
    public View mMainFloatingActionButton;
    public ISkittles.SkittlesListener mClickListener;
    /**
     * Static and volatile, so one tooltip display counts for every controller in the process; only
     * setTipVisibility with forceShow clears it.
     */
    public static volatile boolean sTooltipShownInProcessLifetime = false;

    /**
     * Evaluated once at class load through calculateMaxSkittlesInRectangle, which returns 8
     * whatever the screen size.
     */
    public static final int MAX_SKITTLES_FIT_IN_SCREEN;

    /**
     * Starts as IN, so a first slideIn or slideInImmediate is ignored and a first slideOut
     * animates.
     */
    public SlideState mSlideState = SlideState.IN;
    public static final long SLIDE_DURATION = 300;

    /**
     * Positive, so slideOut moves the layout down past the main button's full height plus 40 px.
     */
    public static final float SLIDE_TRANSLATION_Y_PX;

    public static TimeInterpolator sSlideInterpolator;

    static {

        // Runs at class load and reads resources from the application context, so that context
        // must already exist when this class is first used.
        Resources resources = Evernote.getEvernoteApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();

        //Height of button + margin bottom
        float mainButtonMarginBottom = resources.getDimension(R.dimen.material_note_fab_margin_bottom);
        // The main button's footprint is its height plus its bottom margin; the shared bottom
        // margin above it is added next to give sBigButtonTopPx.
        float mainButtonHeight = resources.getDimension(R.dimen.material_note_fab_height);
        float mainButtonTotalHeightPx = mainButtonMarginBottom + mainButtonHeight;

        //Top of the main button, including the shared bottom margin above it
        sBigButtonTopPx = mainButtonTotalHeightPx + resources.getDimension(R.dimen.material_shared_margin_bottom);

        //Spacing among smallbuttons (margin buttom + margin top) + height
        float smallButtonMarginBottom = resources.getDimension(R.dimen.material_shared_margin_bottom);
        float smallButtonMarginTop = resources.getDimension(R.dimen.material_shared_margin_top);
        float smallButtonHeight = resources.getDimension(R.dimen.material_note_skittles_height);
        sSmallButtonHeightPx = smallButtonMarginBottom + smallButtonMarginTop + smallButtonHeight;

        sActionBarHeightPx = resources.getDimension(R.dimen.standard_toolbar_height);

        // Both arguments are ignored by the callee, so this constant is always 8.
        MAX_SKITTLES_FIT_IN_SCREEN = calculateMaxSkittlesInRectangle(configuration.screenHeightDp,
                configuration.screenWidthDp);

        // Example: with a 16 px bottom margin, a 56 px button and an 8 px shared margin,
        // sBigButtonTopPx is 80 and the slide-out offset is 120 px.
        SLIDE_TRANSLATION_Y_PX = sBigButtonTopPx + 40;

        // Shared by slide and the tooltip fade-in.
        sSlideInterpolator = new BezierCurveInterpolator(0.51f, 0.09f, 0.5f, 0.88f);
    }

    /**
     * Returns early when the locked layout was inflated, leaving the full-layout setup, preference
     * listener and behavior untouched in that mode.
     */
    @Override
    public ISkittles inflate(Activity activity, ViewGroup rootLayout) {
        mActivity = activity;
        mRootLayout = rootLayout;

        // A true result means the locked layout was attached directly to rootLayout.
        if(inflateLayoutInternal(activity, rootLayout)) {
            return this;
        }

        // A host activity of either co-space type supplies the co-space id, which then selects the
        // per-space button configuration loaded below.
        if (mActivity instanceof CooperationSpaceNotesActivity) {
            mCoSpaceId = ((CooperationSpaceNotesActivity) mActivity).getCoSpaceId();
        }

        if (mActivity instanceof CooperationSpaceDetailActivity) {
            mCoSpaceId = ((CooperationSpaceDetailActivity) mActivity).getCoSpaceId();
        }

        // The list is trimmed in place before the layout sees it, so at most
        // getHowManySkittlesFitInWindow items are configured.
        List<NoteType> notes = NoteUtils.INSTANCE.getUserConfiguration(mCoSpaceId);
        adjustForScreenSizeInternal(notes);

        mSkittlesLayout.configureItems(notes);
        mSkittlesLayout.setItemClickListener(this);

        // Inflated without attaching, so the view is added here only after its items and listener
        // are set.
        rootLayout.addView(mSkittlesLayout);

        // A new layout holds a new ViewStub, so the old dialog reference is dropped and inflated
        // again on the next long press.
        mCustomizeDialog = null;
        mCustomizeDialogVisible = false;

        initFleStuffInternal();

        Preferences.getPreferences(mActivity).registerOnSharedPreferenceChangeListener(this);

        // if rootLayout is a Coordinated layout
        if (rootLayout instanceof CoordinatorLayout) {
            // The cast holds because the layout was added to a CoordinatorLayout just above, which
            // assigns its own LayoutParams type.
            CoordinatorLayout.LayoutParams params = ((CoordinatorLayout.LayoutParams)mSkittlesLayout.getLayoutParams());
            params.setBehavior(new FloatingActionButtonBehavior());
        }

        return this;
    }

    /**
     * Returns true when the locked single-button layout was inflated and attached, false after the
     * full layout has been inflated but not yet attached.
     */
    public final boolean inflateLayoutInternal(final Activity activity, ViewGroup rootLayout) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // Disabled mode attaches the locked layout straight into rootLayout and gives its button a
        // listener that only shows a toast.
        if (!mEnabled) {
            inflater.inflate(R.layout.skittles_locked, rootLayout);
            mMainFloatingActionButton = rootLayout.findViewById(R.id.skittle_0);
            mMainFloatingActionButton.setOnClickListener(new LockedSkittleListener());
            return true;
        } else {
            mSkittlesLayout = inflateVerticalOrHorizontalLayout(inflater, rootLayout);
        }

        // The main button row has id skittle_0; its icon is the view that slides when disabled and
        // its label is hidden while the tooltip shows.
        final LinearLayout mainButtonLayout = mSkittlesLayout.findViewById(R.id.skittle_0);
        mMainFloatingActionButton = mainButtonLayout.findViewById(R.id.msl_icon);
        mMainFabLabel = mSkittlesLayout.findViewById(R.id.skittle_0).findViewById(R.id.msl_label);
        mTooltipLabel = mSkittlesLayout.findViewById(R.id.tooltip_label);

        // Tapping the dimmed background closes the customize dialog.
        mCustomizeDialogBg = mSkittlesLayout.findViewById(R.id.customize_dialog_background);
        mCustomizeDialogBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCustomizeDialog();
            }
        });

        // Posted so the measured height is read after the row is laid out; the dialog is sized
        // from that height plus the row's bottom margin and reports dismissal back through
        // onDismiss.
        mainButtonLayout.post(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the row sits in a RelativeLayout parent in this layout
                // resource.
                int bottomMargin = ((RelativeLayout.LayoutParams) mainButtonLayout.getLayoutParams()).bottomMargin;
                mMiddleTabDialog = new MiddleTabDialog(mainButtonLayout.getMeasuredHeight() + bottomMargin);
                mMiddleTabDialog.setOnDismissListener(SkittlesControllerOld.this);
            }
        });

        // On devices matching this feature check, the optional spacer is widened to a dedicated
        // padding dimension; its absence is tolerated.
        if (Global.features().isSamsungTablet()) {
            View spacer = mSkittlesLayout.findViewById(R.id.samsung_spacer);
            if (spacer != null) {
                spacer.getLayoutParams().width =
                        activity.getResources().getDimensionPixelSize(R.dimen.skittles_parent_padding_samsung);
                spacer.requestLayout();
            }
        }

        return false;
    }

    /**
     * Always the vertical layout, inflated unattached so the caller can configure it before adding
     * it.
     */
    public final SkittlesLayout inflateVerticalOrHorizontalLayout(LayoutInflater inflater, ViewGroup rootLayout) {
        // Vertical
        return (SkittlesLayout) inflater.inflate(R.layout.redesign_material_skittles_vert_base, rootLayout, false);}

    /**
     * A ViewStub can be inflated only once, so the null check keeps later calls from inflating
     * again; OK and Cancel share one listener.
     */
    public final void initCustomizeDialog() {
        if (mCustomizeDialog == null) {
            mCustomizeDialog = ((ViewStub) mRootLayout.findViewById(R.id.customize_dialog_view_stub)).inflate();
            mCustomizeDialog.findViewById(R.id.customize_ok).setOnClickListener(mCustomizeClickListener);
            mCustomizeDialog.findViewById(R.id.customize_cancel).setOnClickListener(mCustomizeClickListener);
        }
    }

    /**
     * Shows the tooltip during inflation when a restored or earlier request asked for it.
     */
    public final void initFleStuffInternal() {
        if(mShowTip) {
            showTip();
        }
    }

    /**
     * Dismissing the middle-tab dialog is treated like a collapse of the fan.
     */
    @Override
    public void onDismiss() {
        onCollapseChange(true);
    }

    /**
     * Disabled mode has no tooltip view, so it returns without touching any flags.
     */
    @Override
    public void setTipVisibility(boolean show, boolean forceShow) {
        if (!mEnabled) {
            return;
        }

        // With forceShow the process-wide flag is cleared first, so showTip does not bail out;
        // afterwards the flag is set true even if the fan was open and nothing appeared.
        if (show) {
            if (forceShow) {
                sTooltipShownInProcessLifetime = false;
            }
            showTip();
            sTooltipShownInProcessLifetime = true;
        } else {
            hideTip();
        }
    }

    /**
     * Overrides whatever inflate took from the host activity; callers set this before the next tap
     * for it to reach the created intent.
     */
    @Override
    public void setCoSpaceInfo(@NonNull String coSpaceId, @Nullable String coSpaceNotebookId) {
        mCoSpaceId = coSpaceId;
        mCoSpaceNotebookId = coSpaceNotebookId;
    }

    public boolean isCustomizeDialogVisible() {
        return mCustomizeDialogVisible;
    }

    /**
     * False when no full layout exists, for example in disabled mode before any enabled inflate.
     */
    @Override
    public boolean isOpen() {
        return mSkittlesLayout != null && !mSkittlesLayout.childrenAreCollapsed();
    }

    public boolean isSkittleCollapsed() {
        return mSkittleCollapsed;
    }

    public final boolean isLandscape() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public SkittlesLayout getSkittlesLayout() {
        return mSkittlesLayout;
    }

    /**
     * Compares the fitting limit against the full unfiltered configuration; with the limit fixed
     * at 8, a 9-item configuration returns false, and a null activity also returns false.
     */
    public final boolean allSkittlesCanVerticallyFitInWindow() {
        if(mActivity == null) {
            return false;
        }

        Configuration config = mActivity.getResources().getConfiguration();
        int maxSkittlesInRectangle = calculateMaxSkittlesInRectangle(config.screenHeightDp, 0);
        return maxSkittlesInRectangle >= NoteUtils.INSTANCE.getUserConfiguration(mCoSpaceId).size();
    }

    // The screen size is not taken into account; the limit is fixed.
    public static int calculateMaxSkittlesInRectangle(int heightDp, int widthDp) {
        return 8;
    }

    /**
     * Falls back to the static constant when no activity is attached; both paths yield 8.
     */
    public final int getHowManySkittlesFitInWindow() {
        int maxSkittles = MAX_SKITTLES_FIT_IN_SCREEN;

        if(mActivity == null) {
            return maxSkittles;
        }

        Configuration config = mActivity.getResources().getConfiguration();
        return calculateMaxSkittlesInRectangle(config.screenHeightDp, config.screenWidthDp);
    }

    /**
     * Removes entries from the end, so the earliest configured note types are kept.
     */
    public final void adjustForScreenSizeInternal(List<NoteType> notes) {
        int numSkittles = notes.size();
        int maxSkittles = getHowManySkittlesFitInWindow();
        boolean needsReduction = numSkittles > maxSkittles;
        if(needsReduction) {
            // Example: 10 configured types with a limit of 8 gives diff 2, removing the last two
            // entries.
            int diff = numSkittles - maxSkittles;

            for(int i = 0; i < diff; i++) {
                if(notes.size() == 0) {
                    LOGGER.error("Trying to remove not existing skittle item: " +
                            "numSkittles = " + numSkittles +
                            " maxNumSkittles = " + maxSkittles);
                    break;
                }

                // The list must be mutable; removal works on the caller's list, which is then
                // passed to configureItems.
                notes.remove(notes.size() - 1);
            }
        }
    }

    /**
     * Searches the default configuration without a co-space id and maps the position to a view id;
     * returns -1 when the type is not configured.
     */
    public static int getViewIdForNoteType(NoteType type) {

        List<NoteType> notes = NoteUtils.INSTANCE.getUserConfiguration();
        int index = 0;

        for(NoteType noteType : notes) {
            if(noteType == type) {
                return SkittlesLayout.getSkittleViewIdFromIndex(index);
            }
            index++;

        }

        // Callers must handle -1 as no matching button.
        return -1;
    }

    public final void reinflate() {
        reinflate(true);
    }

    /**
     * Rebuilds the whole button layout in place, optionally reapplying the saved collapsed and
     * tooltip flags; does nothing before the first inflate.
     */
    @Override
    public void reinflate(boolean restoreSkittleState) {
        if(mRootLayout != null) {
            // The old layout is removed first so the new one is not stacked on top of it.
            mRootLayout.removeView(mRootLayout.findViewById(R.id.quick_note_config));
            inflate(mActivity, mRootLayout);
            if (restoreSkittleState) {
                // Reopens the fan and reshows the tooltip when the flags ask for it, as the fresh
                // layout starts closed.
                restoreFromStateBooleans();
            }
        }
    }

    @Override
    public void removeFromParent() {
        View view;
        if (mRootLayout != null && (view = mRootLayout.findViewById(R.id.quick_note_config)) != null) {
            mRootLayout.removeView(view);
        }
    }

    /**
     * Needs a non-null mSkittlesLayout whenever the fan should be open or a tooltip is requested,
     * as neither path checks for null.
     */
    public void restoreFromStateBooleans() {
        if(mShowTip) {
            showTip();
        }

        if(!mSkittleCollapsed)
            mSkittlesLayout.open();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SI_SKITTLES_SHOW_TIP, mShowTip);
        outState.putBoolean(SI_SKITTLES_COLLAPSED, mSkittleCollapsed);
    }

    /**
     * The tooltip flag defaults to false, while the collapsed flag keeps its current value when
     * the key is absent.
     */
    @Override
    public void onRestoreSavedInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            mShowTip = savedInstanceState.getBoolean(SI_SKITTLES_SHOW_TIP, false);
            // Applies the restored flags to the current layout at once, so inflate must have run
            // before this call.
            mSkittleCollapsed = savedInstanceState.getBoolean(SI_SKITTLES_COLLAPSED, mSkittleCollapsed);
            restoreFromStateBooleans();
        }
    }


    /**
     * Shows the middle-tab dialog only from an AppCompatActivity and once the dialog exists;
     * otherwise it does nothing.
     */
    @Override
    public void showCreateNoteDialog(Intent intent) {
        // The dialog receives the business flag, co-space ids and any tag names carried by the
        // given intent, with a null list when no intent is given.
        if ((mActivity instanceof AppCompatActivity) && mMiddleTabDialog != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_business", mIsBusiness);
            bundle.putString("co_space_id", mCoSpaceId);
            bundle.putString("co_space_notebook_id", mCoSpaceNotebookId);
            if (intent != null) {
                bundle.putStringArrayList("TAG_NAME_LIST", intent.getStringArrayListExtra("TAG_NAME_LIST"));
            } else {
                bundle.putStringArrayList("TAG_NAME_LIST", null);
            }
            mMiddleTabDialog.setArguments(bundle);
            mMiddleTabDialog.show(((AppCompatActivity) mActivity).getSupportFragmentManager(),
                    MiddleTabDialog.Companion.getTAG());
        }
    }

    /**
     * Picks the spotlight target: the main icon drawable while the fan is collapsed, the whole
     * main row when it is open or no full layout exists.
     */
    @Override
    @IdRes
    public int getMainFabViewIdForSpotlight() {
        return mSkittlesLayout != null && mSkittlesLayout.childrenAreCollapsed() ? R.id.main_fab_vector_drawable : R.id.skittle_0;
    }

    @Override
    public AbsListView.OnScrollListener buildScrollListener() {
        return new SkittlesScrollListener(this);
    }

    /**
     * Uses the 300 ms slide; slideInImmediate passes 0 to jump straight to the resting position.
     */
    @Override
    public void slideIn() {
        slideIn(SLIDE_DURATION);
    }

    @Override
    public void slideInImmediate() {
        slideIn(0);
    }

    /**
     * Enabled mode moves the full layout and blocks its touches during the move; disabled mode
     * moves only the locked main button.
     */
    public final void slideIn(long duration) {
        if(mEnabled && mSkittlesLayout != null) {
            slide(mSkittlesLayout, mSkittlesLayout, 0, SlideState.IN, duration);
        } else if(!mEnabled && mMainFloatingActionButton != null) {
            slide(mMainFloatingActionButton, null, 0, SlideState.IN, duration);
        } else {
            LOGGER.warn("slideIn - else branch reached; this should not happen");
        }
    }

    @Override
    public void slideOut() {
        if(mEnabled && mSkittlesLayout != null) {
            slide(mSkittlesLayout, mSkittlesLayout, SLIDE_TRANSLATION_Y_PX, SlideState.OUT, SLIDE_DURATION);
        } else if(!mEnabled && mMainFloatingActionButton != null) {
            slide(mMainFloatingActionButton, null, SLIDE_TRANSLATION_Y_PX, SlideState.OUT, SLIDE_DURATION);
        } else {
            LOGGER.warn("slideOut - else branch reached; this should not happen");
        }
    }

    @Override
    public void slideUp() {
        if(mEnabled && mSkittlesLayout != null) {
            slide(mSkittlesLayout, mSkittlesLayout, SLIDE_TRANSLATION_UP_Y_PX, SlideState.UP, SLIDE_DURATION);
        } else if(!mEnabled && mMainFloatingActionButton != null) {
            slide(mMainFloatingActionButton, null, SLIDE_TRANSLATION_UP_Y_PX, SlideState.UP, SLIDE_DURATION);
        } else {
            LOGGER.warn("slideUp - else branch reached; this should not happen");
        }
    }

    @Override
    public void slideDown() {
        if(mEnabled && mSkittlesLayout != null) {
            slide(mSkittlesLayout, mSkittlesLayout, 0, SlideState.DOWN, SLIDE_DURATION);
        } else if(!mEnabled && mMainFloatingActionButton != null) {
            slide(mMainFloatingActionButton, null, 0, SlideState.DOWN, SLIDE_DURATION);
        } else {
            LOGGER.warn("slideDown - else branch reached; this should not happen");
        }
    }

    /**
     * Records the new state before animating, so a repeat request for the same state is dropped
     * even while the first is still running.
     */
    public final void slide(final View rootLayout, @Nullable final SkittlesLayout skittlesLayout, final float translationY, SlideState state, long duration) {
        // Note that IN and DOWN both target translation 0 yet count as different states, so
        // switching between them runs a new animation.
        if(mSlideState == state) {
            LOGGER.warn("slide - mSlideState is already equal to slideState = " + state);
            return;
        }

        mSlideState = state;

        // Stops any slide still running so the new one starts from the current translation.
        rootLayout.animate().cancel();

        if(skittlesLayout != null) {
            // Touches on the buttons are blocked while moving and re-enabled when the animation
            // ends or is cancelled.
            skittlesLayout.setTouchDisabled(true);
        }

        // Example: slideOut from IN animates translationY from 0 to SLIDE_TRANSLATION_Y_PX over
        // 300 ms with the shared curve.
        rootLayout.animate()
                .translationY(translationY)
                .setDuration(duration)
                .setInterpolator(sSlideInterpolator)
                .setListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A view's property animator is reused across animate() calls, so the
                        // listener is cleared to keep it from firing on later animations of this
                        // view.
                        rootLayout.animate().setListener(null);

                        if(skittlesLayout != null) {
                            skittlesLayout.setTouchDisabled(false);
                        }
                    }
                });
    }

    /**
     * Rebuilds right away when the enabled state actually changes.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setEnabled(enabled, true);
    }

    /**
     * With reinflateNow false the new mode takes effect only on the next reinflate.
     */
    public void setEnabled(boolean enabled, boolean reinflateNow) {
        if (mEnabled != enabled) {
            mEnabled = enabled;
            if (reinflateNow) {
                reinflate();
            }
        }
    }

    /**
     * Requires the full layout, visible, and enabled mode.
     */
    @Override
    public boolean isInteractable() {
        return mSkittlesLayout != null && mSkittlesLayout.getVisibility() == View.VISIBLE && mEnabled;
    }

    // Click listeners
    public static final class LockedSkittleListener implements View.OnClickListener {
        /**
         * Private constructor; instances come from inflateLayoutInternal in disabled mode.
         */
        private LockedSkittleListener() {}

        @Override
        public void onClick(View v) {
            if (v != null) {
                ToastUtils.showToast(R.string.default_notebook_msg, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Only the OK button opens the quick-note configuration screen; both OK and Cancel close the
     * dialog.
     */
    public View.OnClickListener mCustomizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null || mActivity == null) {
                return;
            }

            int id = v.getId();
            if (id == R.id.customize_ok) {
                mActivity.startActivity(new Intent(mActivity, NavigationManager.QuickNoteConfig.getActivityClass()));
            }

            hideCustomizeDialog();
        }
    };

    // SkittlesListener

    @Override
    public void onItemClick(@NonNull View view, @NonNull NoteType note) {
        // OCR is always handled here even when a listener overrides clicks; every path ends by
        // collapsing the fan.
        LOGGER.debug("onItemClick() called");

        // Without an activity nothing can be launched, so the tap is ignored and the fan stays as
        // it is.
        if (mActivity == null) {
            return;
        }

        // Set before the collapse below so onCollapseChange skips the close event for this tap.
        mSkittleItemClicked = true;
        TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.NEW_NOTE_FROM_PLUS, true);
        if (mClickListener != null) {
            LOGGER.debug("onItemClick() :: call overridden, calling listener");
            // OCR starts the camera instead of building a new-note intent.
            if (note != null && NoteType.OCR.equals(note)) {
                launchOcr();
            } else {
                mClickListener.onItemClick(view, note);
            }
        } else {
            if (note != null && NoteType.OCR.equals(note)) {
                launchOcr();
            } else {
                // Builds the intent for the tapped type and tags it with the account of the tapped
                // view before launching with an expand animation from that view.
                Intent intent = getNewNoteIntent(mActivity, new Intent(), note, true, mIsBusiness, mCoSpaceId, mCoSpaceNotebookId);
                Global.accountManager().putAccount(intent, ViewUtil.getAccountInView(view));
                ActivityUtil.startActivityWithExpandFromViewAnimation(mActivity, intent, view);

            }
            mShowTip = false;//dont show the tip again for the current instance as they have clicked an item already.
        }
        // Collapses only if the fan is still open.
        collapseSkittlesAfterNewNote(note);
    }

    /**
     * Runs on every open or close of the fan: hides the tooltip on open, closes the customize
     * dialog, records the event, forwards to the listener, then stores the state.
     */
    @Override
    public void onCollapseChange(boolean collapsed) {
        //Hide the tool tip if exists
        if (isTipVisible() && !collapsed) {
            hideTip();
        }

        if (mCustomizeDialogVisible) {
            hideCustomizeDialog();
        }

        // Opening or closing the fan counts as using the plus-button feature for the tutorial
        // cards.
        TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.NEW_NOTE_FROM_PLUS, true);

        // Opening clears mSkittleItemClicked; a close is tracked only if no item was tapped since
        // the last open.
        if (!collapsed) {
            GATracker.trackEvent("home", "quick_action", "open_quick_note", 0L);
            mSkittleItemClicked = false;
        } else if (!mSkittleItemClicked) {
            GATracker.trackEvent("home", "quick_action", "close_quick_note", 0L);
        }

        // The override listener is told before mSkittleCollapsed changes.
        if (mClickListener != null) {
            mClickListener.onCollapseChange(collapsed);
        }
        mSkittleCollapsed = collapsed;

        // After a close the main button shows its plus icon again.
        if (collapsed && mSkittlesLayout != null) {
            mSkittlesLayout.showPlusIcon(true);
        }
    }

    /**
     * A listener set through configureClickBehavior replaces the default create-note dialog.
     */
    @Override
    public void onMainButtonClick() {
        if (mClickListener != null) {
            mClickListener.onMainButtonClick();
        } else {
            showCreateNoteDialog(null);
        }
    }

    /**
     * Long press opens the customize dialog unless it is already showing.
     */
    @Override
    public void onMainButtonLongPress() {
        if(!mCustomizeDialogVisible) {
            showCustomizeDialog();
        }
    }

    /**
     * Returns this so the call can be chained after inflate.
     */
    @Override
    public ISkittles configureClickBehavior(ISkittles.SkittlesListener skittleListener) {
        mClickListener = skittleListener;
        return this;
    }

    /**
     * Inflates the dialog on first use, then fades it and its background in over 300 ms.
     */
    public final void showCustomizeDialog() {
        initCustomizeDialog();

        //Sanity check
        if(mCustomizeDialog == null) {
            return;
        }

        // The flag is set before the animation so the back key and long press see the dialog as
        // open at once.
        mCustomizeDialogVisible = true;
        mCustomizeDialog.setVisibility(View.VISIBLE);
        mCustomizeDialog.animate()
            .setDuration(300)
            .setInterpolator(new BezierCurveInterpolator(0, .5f, .5f,1))
            .alpha(1);

        onCustomizeDialogVisibilityChanged(true);
    }

    /**
     * Hides without animation and resets alpha to 0, so the next show fades in from fully
     * transparent.
     */
    public void hideCustomizeDialog() {
        if(mCustomizeDialog == null) {
            return;
        }

        mCustomizeDialogVisible = false;
        mCustomizeDialog.setAlpha(0);
        mCustomizeDialog.setVisibility(View.GONE);

        onCustomizeDialogVisibilityChanged(false);
    }

    /**
     * The background follows the dialog's visibility, animated on show and instant on hide.
     */
    public void onCustomizeDialogVisibilityChanged(boolean visible) {

        if (mCustomizeDialog == null) {
            return;
        }

        if (visible) {
            mCustomizeDialogBg.setVisibility(View.VISIBLE);
            mCustomizeDialogBg.animate()
                    .setDuration(300)
                    .setInterpolator(new BezierCurveInterpolator(0, .5f, .5f, 1))
                    .alpha(1);
        } else {
            mCustomizeDialogBg.setAlpha(0);
            mCustomizeDialogBg.setVisibility(View.GONE);
        }
    }

    /**
     * Animates only when the requested state differs from the current one, so repeated calls are
     * harmless.
     */
    @Override
    public void toggleOpenState(boolean open) {
        if(mSkittlesLayout == null) {
            return;
        }

        if(open && mSkittlesLayout.childrenAreCollapsed()) {
            mSkittlesLayout.animateOpen();
        } else if(!open && !mSkittlesLayout.childrenAreCollapsed()) {
            mSkittlesLayout.animateCollapse();
        }
    }

    /**
     * The layout is rebuilt for the new configuration, and its visibility and enabled state are
     * carried over because a fresh layout would lose them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mSkittlesLayout == null) {
            return;
        }
        // Read before reinflate, which replaces mSkittlesLayout.
        int visibility = mSkittlesLayout.getVisibility();
        boolean enabled = mSkittlesLayout.isEnabled();
        reinflate();
        mSkittlesLayout.setVisibility(visibility);
        mSkittlesLayout.setEnabled(enabled);
    }

    /**
     * Back first closes the customize dialog, then an open fan; it is consumed only in those
     * cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mCustomizeDialogVisible) {
                hideCustomizeDialog();
                return true;
            } else if(mSkittlesLayout != null && !mSkittlesLayout.childrenAreCollapsed()) {
                mSkittlesLayout.animateCollapse();
                return true;
            }
        }

        return false;
    }

    /**
     * The collapsed flag is set even when no layout exists.
     */
    public void animateCollapse() {
        if(mSkittlesLayout != null) {
            mSkittlesLayout.animateCollapse();
        }

        mSkittleCollapsed = true;
    }

    /**
     * Needs a non-null layout; the flag is set true at once even though a non-reminder collapse
     * happens later.
     */
    public void collapseSkittlesAfterNewNote(NoteType note) {
        if(!mSkittlesLayout.childrenAreCollapsed()){
            // Reminders collapse right away with animation; other types collapse without animation
            // after 500 ms on the main handler, leaving the tapped view in place while its launch
            // animation starts.
            if (note == NoteType.REMINDER) {
                mSkittlesLayout.animateCollapse();
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSkittlesLayout.collapse();
                    }
                }, 500);
            }

            mSkittleCollapsed = true;
        }
    }

    @Override
    public void setVisibility(int newVisibility) {
        if (mSkittlesLayout != null) {
            mSkittlesLayout.setVisibility(newVisibility);
        }
    }

    /**
     * Pairs with the registration made in inflate so the preference store stops calling back into
     * this controller.
     */
    @Override
    public void onDestroy() {
        Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Only a change to the quick-note button configuration rebuilds the layout; other keys are
     * ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if("QUICK_NOTE_BUTTON_CONFIGURATION_V3".equals(key)) {
            reinflate();
        }
    }

    /**
     * Shows the tooltip at most once per process; while the fan is open it only records the
     * request in mShowTip.
     */
    public final void showTip() {
        if(sTooltipShownInProcessLifetime) {
            LOGGER.debug("tool tip shown already");
            return;
        }

        // Recorded even when the fan is open, so a later restore can show it.
        mShowTip = true;

        // Dereferences mSkittlesLayout without a check, so it must be called after a full inflate.
        if (!mSkittlesLayout.childrenAreCollapsed()) {
            return;
        }

        // Fades in from transparent over 150 ms and marks the tooltip as shown for the process.
        if(mTooltipLabel != null && mTooltipLabel.getVisibility() != View.VISIBLE) {
            mTooltipLabel.setVisibility(View.VISIBLE);
            mTooltipLabel.setAlpha(0f);
            mTooltipLabel.animate()
                    .alpha(1)
                    .setDuration(150)
                    .setInterpolator(sSlideInterpolator);

            sTooltipShownInProcessLifetime = true;
        }

        // The main button label is hidden so it does not overlap the tooltip; hideTip does not
        // bring it back.
        if(mMainFabLabel != null) {
            mMainFabLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the request and hides the view immediately; the process-wide shown flag stays set.
     */
    public final void hideTip() {
        mShowTip = false;

        if (mTooltipLabel != null) {
            mTooltipLabel.setVisibility(View.GONE);
        }
    }

    public final boolean isTipVisible() {
        return mTooltipLabel != null && mTooltipLabel.getVisibility() == View.VISIBLE;
    }

    /**
     * Resets the OCR engine's edit note, passes the co-space ids, starts the camera from this
     * activity, then records the event.
     */
    public final void launchOcr() {
        OcrEngine.getInstance().setOcrEditNote(null);
        OcrEngine.getInstance().setCoSpaceInfo(mCoSpaceId, mCoSpaceNotebookId);
        OcrEngine.getInstance().startCamera(mActivity, false);

        GATracker.trackEvent("new_note", "click_ocr_btn", "skittle");
    }

    /**
     * Read when building intents and the create-note dialog arguments.
     */
    @Override
    public void setIsBusiness(boolean isBusiness) {
        mIsBusiness = isBusiness;
    }

    /**
     * Convenience overload: not business, no co-space ids.
     */
    public static Intent getNewNoteIntent(final Context context, final Intent intent, final NoteType note, final boolean track) {
        return getNewNoteIntent(context, intent, note, track, false);
    }

    /**
     * Convenience overload: co-space ids given, not business.
     */
    public static Intent getNewNoteIntent(final Context context, final Intent intent, final NoteType note, final boolean track, final String coSpaceId, final String coSpaceNotebookId) {
        return getNewNoteIntent(context, intent, note, track, false, coSpaceId, coSpaceNotebookId);
    }

    /**
     * Convenience overload: business flag given, no co-space ids.
     */
    public static Intent getNewNoteIntent(final Context context, final Intent intent, final NoteType note, final boolean track, boolean isBusiness) {
        return getNewNoteIntent(context, intent, note, track, isBusiness, null, null);
    }

    /**
     * Fills the given intent for the note type and returns it; types without a case, such as OCR,
     * return null with no extras added and nothing tracked.
     */
    public static Intent getNewNoteIntent(final Context context, final Intent intent, final NoteType note, final boolean track, boolean isBusiness, final String coSpaceId, final String coSpaceNotebookId) {
        String label;

        // note must be non-null, as a switch on a null enum throws NullPointerException.
        switch (note) {
            case ATTACHMENT: {
                intent.putExtra("NOTE_TYPE", 7);
                intent.setClass(context, NewNoteActivity.class);
                label = "quick_attach";
                break;
            }

            case AUDIO: {
                intent.putExtra("NOTE_TYPE", 2);
                intent.setClass(context, NewNoteActivity.class);
                label = "quick_audio";
                break;
            }

            case CAMERA: {
                intent.putExtra("NOTE_TYPE", 1);
                intent.setClass(context, NewNoteActivity.class);
                label = "quick_camera";
                break;
            }

            case REMINDER: {
                intent.setClass(context, ReminderDialogActivity.class);
                label = "quick_reminder";
                break;
            }

            case TEXT: {
                intent.setClass(context, NewNoteActivity.class);
                label = "new_note";
                break;
            }

            case HANDWRITING: {
                intent.setAction("com.obnevio.everconnection.action.NEW_HANDWRITING");
                intent.setClass(context, NewNoteActivity.class);
                label = "quick_handwriting";
                break;
            }

            // Returning here skips the cause extra, business notebook, co-space extras and
            // tracking.
            default:
                return null;
        }

        // Added to every intent built through a matched case.
        intent.putExtra("ACTION_CAUSE", 2);

        // For business accounts the default business notebook is filled in only when the caller
        // has not already set a linked notebook.
        if (isBusiness) {
            if(!intent.hasExtra("LINKED_NOTEBOOK_GUID")) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", Global.accountManager()
                        .getAccount().info().getDefaultBusinessNotebook());
            }
        }

        // Null or empty co-space ids are left out of the intent.
        if (!TextUtil.isEmpty(coSpaceId)) {
            intent.putExtra("EXTRA_CO_SPACE_ID", coSpaceId);
        }

        if (!TextUtil.isEmpty(coSpaceNotebookId)) {
            intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", coSpaceNotebookId);
        }

        // The event label comes from the matched case, for example quick_camera for CAMERA.
        if(track) {
            GATracker.trackEvent("new_note", label, "skittle");
        }

        return intent;
    }

    /**
     * Slides the controlled buttons out while a list scrolls down and back in while it scrolls up;
     * any other direction value is ignored.
     */
    public class SkittlesScrollListener extends DirectionOnScrollListener {

        public ISkittles mSkittles;

        public SkittlesScrollListener(ISkittles skittles) {
            mSkittles = skittles;
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollDirection) {
            // A null controller turns every scroll into a no-op.
            if(mSkittles != null) {
                // 1: scrolling down, 0: scrolling up
                if (scrollDirection == 1) {
                    mSkittles.slideOut();
                } else if (scrollDirection == 0) {
                    mSkittles.slideIn();
                }
            }
        }
    }
}
