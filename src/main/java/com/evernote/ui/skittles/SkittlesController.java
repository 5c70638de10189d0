/*
 * Controls the floating new-note buttons attached to a host activity's root layout. When enabled
 * it shows a CreateVoiceNoteView; when disabled it shows a locked layout whose single button only
 * shows a toast. Either view can be slid up, down, out or in with a shared interpolator. Item
 * clicks come back through the SkittlesListener callbacks: they go to an overriding listener,
 * start OCR capture, or build a new-note Intent whose target, action and extras depend on the
 * NoteType. Enabling, disabling or a change to the button-configuration preference removes the
 * view and inflates it again, so inflate must run before sliding or click handling has a view to
 * act on.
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
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.TutorialCards;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.ReminderDialogActivity;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.ui.DirectionOnScrollListener;
import com.evernote.ui.animation.BaseAnimatorListener;
import com.evernote.ui.animation.BezierCurveInterpolator;
import com.evernote.ui.behaviors.FloatingActionButtonBehavior;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.cooperation.CooperationSpaceNotesActivity;
import com.evernote.util.ActivityUtil;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.common.views.CreateVoiceNoteView;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.OcrEngine;
import com.obnevio.utils.NoteUtils;

import java.util.List;

/**
 * Registers itself as the layout's item-click listener and as a shared-preference listener;
 * onDestroy must be called to drop the latter.
 */
public class SkittlesController implements ISkittles, ISkittles.SkittlesListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public static final Logger LOGGER = Logger.getLogger(SkittlesController.class);

    public final static String SI_SKITTLES_SHOW_TIP = "SI_SKITTLES_SHOW_TIP";
    public final static String SI_SKITTLES_COLLAPSED = "SI_SKITTLES_COLLAPSED";

    /**
     * Offset used by slideUp; it is negative because translationY grows downward.
     */
    public static final float SLIDE_TRANSLATION_UP_Y_PX = -100f;
    public static float sBigButtonTopPx, sSmallButtonHeightPx, sActionBarHeightPx;
    public static final float SLIDE_TRANSLATION_Y_PX;
    public static final long SLIDE_DURATION = 300;
    public static TimeInterpolator sSlideInterpolator;
    public static final int MAX_SKITTLES_FIT_IN_SCREEN;
    public static final int MAX_NUM_SKITTLES = 10;

    static {

        // Runs once, when the class is first used, so the application context must already exist;
        // the pixel sizes come from the configuration in effect at that moment.
        final Context context = Evernote.getEvernoteApplicationContext();
        final Resources res = context.getResources();
        final Configuration configuration = res.getConfiguration();

        final float buttonHeight = res.getDimension(R.dimen.material_note_fab_height);
        final float buttonMarginTop = res.getDimension(R.dimen.material_note_fab_margin_bottom);
        final float buttonMarginBottom = res.getDimension(R.dimen.material_shared_margin_bottom);
        // Big button height plus both margins, e.g. 56 + 16 + 16 = 88 px; SLIDE_TRANSLATION_Y_PX
        // below adds 40 to this, giving 128 px.
        sBigButtonTopPx = buttonHeight + buttonMarginTop + buttonMarginBottom;
        final float smallMarginBottom = res.getDimension(R.dimen.material_shared_margin_bottom);
        final float smallMarginTop = res.getDimension(R.dimen.material_shared_margin_top);
        final float skittleHeight = res.getDimension(R.dimen.material_note_skittles_height);
        sSmallButtonHeightPx = skittleHeight + (smallMarginTop + smallMarginBottom);
        sActionBarHeightPx = res.getDimension(R.dimen.standard_toolbar_height);
        // With the calculation shown below this is 10 whatever the screen size.
        MAX_SKITTLES_FIT_IN_SCREEN = calculateMaxSkittlesInRectangle(
                configuration.screenHeightDp, configuration.screenWidthDp);
        // Offset used by slideOut: the big button's full height with its margins, plus 40 px.
        SLIDE_TRANSLATION_Y_PX = sBigButtonTopPx + 40.0f;
        sSlideInterpolator = new BezierCurveInterpolator(0.51f, 0.09f, 0.50f, 0.88f);


    }

    /**
     * Holds the last requested target; slide() uses it to ignore a request for the state already
     * in effect. IN and DOWN both translate to 0, so they differ only as recorded state.
     */
    public enum SlideState {
        IN, OUT, UP, DOWN
    }

    public Activity mActivity;
    public CreateVoiceNoteView mSkittlesLayout;
    public TextView mTooltipLabel;
    public boolean mShowTip;
    public ViewGroup mRootLayout;
    public ISkittles.SkittlesListener mClickListener;

    /**
     * Set on every item click that passes the null-activity check; nothing here resets it.
     */
    public boolean mSkittleItemClicked;
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * False selects the locked layout on the next inflate; change it through setEnabled so the
     * view is rebuilt.
     */
    public boolean mEnabled = true;
    public boolean mIsBusiness;
    /**
     * Filled by inflate from a cooperation-space host activity or by setCoSpaceInfo, and passed on
     * to OCR and to new-note intents.
     */
    public String mCoSpaceId;
    public String mCoSpaceNotebookId;

    /**
     * Assigned only when the locked layout is inflated; the slide methods move it when mEnabled is
     * false.
     */
    public View mMainFloatingActionButton;
    public View mMainFabLabel;
    public boolean mSkittleCollapsed = true;
    /**
     * Starts as IN, so a first slideIn call is ignored by slide().
     */
    public SlideState mSlideState = SlideState.IN;

    public boolean mCustomizeDialogVisible;
    // This is true only if tooltip was shown in the current process.
    public static volatile boolean sTooltipShownInProcessLifetime = false;

    /**
     * Shortcut for a non-business note with no cooperation space.
     */
    public static Intent getNewNoteIntent(Context context, Intent intent, NoteType type, boolean sendTracker) {
        return getNewNoteIntent(context, intent, type, sendTracker, false);
    }

    @Override
    public ISkittles configureClickBehavior(ISkittles.SkittlesListener overridingSkittlesListener) {
        // Once this is set, main-button clicks and non-OCR item clicks go to this listener instead
        // of the default behaviour; returns this for chaining.
        mClickListener = overridingSkittlesListener;
        return this;
    }

    public final boolean allSkittlesCanVerticallyFitInWindow() {
        // Without an activity there is no configuration to measure, so the answer is that they do
        // not fit.
        if (mActivity == null) {
            return false;
        }

        final Configuration config = mActivity.getResources().getConfiguration();
        final int maxSkittlesFitInHeight = calculateMaxSkittlesInRectangle(config.screenHeightDp, 0);

        // Compares the height-only limit with the number of buttons configured for the current
        // cooperation space, e.g. a limit of 10 with 12 configured types gives false.
        return maxSkittlesFitInHeight >= NoteUtils.INSTANCE.getUserConfiguration(mCoSpaceId).size();
    }

    /**
     * Trims the list in place from its end until it holds at most the window limit, e.g. 12 types
     * with a limit of 10 removes the last 2, so the first 10 keep their order.
     */
    public final void adjustForScreenSizeInternal(List<NoteType> onNoteTypes) {
        final int numSkittles = onNoteTypes.size();
        final int maxNumSkittles = getHowManySkittlesFitInWindow();
        if (numSkittles > maxNumSkittles) {
            // drop the last skittles that don't fit
            final int numToRemove = numSkittles - maxNumSkittles;
            for (int i = 0; i < numToRemove; i++) {
                // Guards against a list that runs out while trimming: it logs both counts and
                // stops.
                if (onNoteTypes.isEmpty()) {
                    LOGGER.error("Trying to remove not existing skittle item: numSkittles = " + numSkittles
                            + " maxNumSkittles = " + maxNumSkittles);
                    return;
                }
                onNoteTypes.remove(onNoteTypes.size() - 1);
            }
        }
    }

    // The dimensions are not used; the limit is fixed.
    public static int calculateMaxSkittlesInRectangle(final int height, final int width) {
        return 10;
    }

    public void collapseSkittlesAfterNewNote(NoteType noteType) {
        // Records the collapsed flag only when the children are expanded; nothing is animated
        // here, and mSkittlesLayout must be non-null.
        if (!mSkittlesLayout.childrenAreCollapsed()) {
            mSkittleCollapsed = true;
        }
    }

    public void animateCollapse() {
        if (mSkittlesLayout != null) {
            mSkittlesLayout.animateCollapse();
        }
        // The flag is set even when there is no layout to animate.
        mSkittleCollapsed = true;
    }

    public static int getViewIdForNoteType(NoteType type) {
        // The type's position in the user's configured order maps to the button's view id, e.g. a
        // type found third gives index 2; -1 means the type is not configured. This lookup uses
        // the configuration without a cooperation space id.
        int count = 0;
        for (NoteType noteType : NoteUtils.INSTANCE.getUserConfiguration()) {
            if (noteType == type) {
                return SkittlesLayout.getSkittleViewIdFromIndex(count);
            }
            count++;
        }
        return -1;
    }

    @Override
    public ISkittles inflate(Activity activity, ViewGroup rootLayout) {
        // Kept so that reinflate and removeFromParent can rebuild or remove the view later.
        mActivity = activity;
        mRootLayout = rootLayout;

        // The locked layout returns here. In that mode no cooperation space id is read, no item or
        // preference listener is registered and no behaviour is attached.
        if (inflateLayoutInternal(activity, rootLayout)) {
            return this;
        }

        // Both host types expose a space id; for any other activity, a value set earlier by
        // setCoSpaceInfo is kept.
        if (mActivity instanceof CooperationSpaceNotesActivity) {
            mCoSpaceId = ((CooperationSpaceNotesActivity) mActivity).getCoSpaceId();
        }
        if (mActivity instanceof CooperationSpaceDetailActivity) {
            mCoSpaceId = ((CooperationSpaceDetailActivity) mActivity).getCoSpaceId();
        }

        mSkittlesLayout.setItemClickListener(this);
        rootLayout.addView(mSkittlesLayout);
        mCustomizeDialogVisible = false;
        initFleStuffInternal();
        // Lets a change to the button-configuration preference trigger reinflate; onDestroy
        // removes this listener.
        Preferences.getPreferences(mActivity).registerOnSharedPreferenceChangeListener(this);
        // Runs after addView, so the layout params cast here are the ones held by the coordinator
        // parent.
        if (rootLayout instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) mSkittlesLayout.getLayoutParams();
            p.setBehavior(new FloatingActionButtonBehavior());
        }
        return this;
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
    }

    /**
     * @return true if inflated locked layout
     */
    public final boolean inflateLayoutInternal(Activity activity, ViewGroup rootLayout) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Disabled mode inflates the locked layout straight into rootLayout and wires its single
        // button to the toast listener. Enabled mode only creates the view and leaves attaching it
        // to inflate.
        if (!mEnabled) {
            inflater.inflate(R.layout.skittles_locked, rootLayout);
            // skittle_0 must exist in the locked layout, or the next line throws
            // NullPointerException.
            mMainFloatingActionButton = rootLayout.findViewById(R.id.skittle_0);
            mMainFloatingActionButton.setOnClickListener(new LockedSkittleListener());
            return true;
        } else {
            mSkittlesLayout = inflateVerticalOrHorizontalLayout(inflater, rootLayout);
            return false;
        }


    }


    public static final class LockedSkittleListener implements View.OnClickListener {

        /**
         * Private constructor: only the enclosing controller creates this listener.
         */
        private LockedSkittleListener() {
        }

        @Override
        public void onClick(View v) {
            if (v != null) {
                ToastUtils.showToast(R.string.default_notebook_msg, Toast.LENGTH_LONG);
            }
        }
    }

    public final CreateVoiceNoteView inflateVerticalOrHorizontalLayout(LayoutInflater inflater, ViewGroup rootLayout) {
        // Creates a new view on mActivity, so mActivity must be set first, as inflate does.
        return new CreateVoiceNoteView(mActivity);
    }

    @Override
    public void removeFromParent() {
        if (mRootLayout != null) {
            // The view is found by its id, so this removes whichever layout carries
            // quick_note_config.
            View rootSkittleLayout = mRootLayout.findViewById(R.id.quick_note_config);
            mRootLayout.removeView(rootSkittleLayout);
        }
    }

    public final void initFleStuffInternal() {
        // Shows the tip after inflation only when the current or restored mShowTip flag asks for
        // it.
        if (mShowTip) {
            showTip();
        }
    }


    @Override
    public void onMainButtonClick() {
        if (mClickListener != null) {
            mClickListener.onMainButtonClick();
        } else {
            showCreateNoteDialog(null);
        }
    }

    @Override
    public void onMainButtonLongPress() {
    }

    @Override
    public void setCoSpaceInfo(@NonNull String coSpaceId, @Nullable String coSpaceNotebookId) {
        // Stored for later intents and OCR, and pushed to the current layout if one exists.
        mCoSpaceId = coSpaceId;
        mCoSpaceNotebookId = coSpaceNotebookId;

        if (mSkittlesLayout != null) {
            mSkittlesLayout.setCoSpaceId(mCoSpaceId);
            mSkittlesLayout.setCoSpaceNotebookId(mCoSpaceNotebookId);
        }
    }

    @Override
    public void setIsBusiness(boolean isBusiness) {
        mIsBusiness = isBusiness;

        if (mSkittlesLayout != null) {
            mSkittlesLayout.setIsBusiness(isBusiness);
        }
    }

    @Override
    public void slideUp() {
        // Moves the enabled layout, or the single locked button, 100 px up; if neither view
        // exists, only a warning is logged.
        if ((mEnabled) && (mSkittlesLayout != null)) {
            slide(mSkittlesLayout, mSkittlesLayout, SLIDE_TRANSLATION_UP_Y_PX,
                    SlideState.UP, SLIDE_DURATION);
        } else if ((!mEnabled) && (mMainFloatingActionButton != null)) {
            slide(mMainFloatingActionButton, null, SLIDE_TRANSLATION_UP_Y_PX,
                    SlideState.UP, SLIDE_DURATION);
        } else {
            LOGGER.warn("slideUp - else branch reached; this should not happen");
        }
    }

    @Override
    public void slideDown() {
        if ((mEnabled) && (mSkittlesLayout != null)) {
            // Returns to translation 0 but records DOWN, so a later slideIn (also 0) still runs
            // because the state differs.
            slide(mSkittlesLayout, mSkittlesLayout, 0, SlideState.DOWN, SLIDE_DURATION);
        } else if ((!mEnabled) && (mMainFloatingActionButton != null)) {
            slide(mMainFloatingActionButton, null, 0, SlideState.DOWN, SLIDE_DURATION);
        } else {
            LOGGER.warn("slideDown - else branch reached; this should not happen");
        }
    }

    @Override
    public void slideOut() {
        if ((mEnabled && (mSkittlesLayout != null))) {
            // Pushes the buttons down by SLIDE_TRANSLATION_Y_PX; the scroll listener calls this on
            // touch scroll.
            slide(mSkittlesLayout, mSkittlesLayout, SLIDE_TRANSLATION_Y_PX,
                    SlideState.OUT, SLIDE_DURATION);
        } else if ((!mEnabled) && (mMainFloatingActionButton != null)) {
            slide(mMainFloatingActionButton, null, SLIDE_TRANSLATION_Y_PX,
                    SlideState.OUT, SLIDE_DURATION);
        } else {
            LOGGER.warn("slideOut - else branch reached; this should not happen");
        }
    }

    @Override
    public void slideIn() {
        // Uses the default 300 ms duration.
        slideIn(SLIDE_DURATION);
    }

    @Override
    public void slideInImmediate() {
    }

    /**
     * Lets callers choose the duration; it picks the view the same way the other slide methods do.
     */
    public final void slideIn(long slideDuration) {
        if ((mEnabled && (mSkittlesLayout != null))) {
            slide(mSkittlesLayout, mSkittlesLayout, 0, SlideState.IN, slideDuration);
        } else if ((!mEnabled) && (mMainFloatingActionButton != null)) {
            slide(mMainFloatingActionButton, null, 0, SlideState.IN, slideDuration);
        } else {
            LOGGER.warn("slideIn - else branch reached; this should not happen");
        }
    }

    public final void slide(final View skittlesRootLayout, @Nullable final CreateVoiceNoteView skittlesLayout, final float translationY,
                       final SlideState slideState, final long slideDuration) {
        // Scrolling can request the same state many times; returning here keeps the running
        // animation from restarting each time.
        if (mSlideState == slideState) {
            LOGGER.warn("slide - mSlideState is already equal to slideState = " + slideState);
            return;
        }
        // The state is recorded before animating, so a request made during the animation is
        // compared with its target, not with where the view has reached.
        mSlideState = slideState;

        // Cancelling first makes the new translation start from wherever the running animation
        // left the view.
        skittlesRootLayout.animate().cancel();
        skittlesRootLayout.animate().translationY(translationY).setDuration(slideDuration).setInterpolator(sSlideInterpolator).setListener(new BaseAnimatorListener() {
            @Override
            public void onAnimationCancel(final Animator animation) {
                // A cancel is handled as an end, so the listener is detached on both paths.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Clears the listener from the view's shared ViewPropertyAnimator so it does not
                // fire for animations started later on the same view.
                skittlesRootLayout.animate().setListener(null);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the tip and collapsed flags survive recreation; the slide state is not saved.
        outState.putBoolean(SI_SKITTLES_SHOW_TIP, mShowTip);
        outState.putBoolean(SI_SKITTLES_COLLAPSED, mSkittleCollapsed);
    }

    @Override
    public void onRestoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mShowTip = savedInstanceState.getBoolean(SI_SKITTLES_SHOW_TIP, false);
            // A missing key keeps the current collapsed flag instead of forcing a value.
            mSkittleCollapsed = savedInstanceState.getBoolean(SI_SKITTLES_COLLAPSED, mSkittleCollapsed);
            restoreFromStateBooleans();
        }
    }

    public void restoreFromStateBooleans() {
    }

    @Override
    public AbsListView.OnScrollListener buildScrollListener() {
        // Each call creates a new listener bound to this controller.
        return new SkittlesScrollListener(this);
    }

    public CreateVoiceNoteView getSkittlesLayout() {
        return mSkittlesLayout;
    }

    @Override
    public void setTipVisibility(final boolean visible, final boolean resetTooltipFrequency) {
        // Locked mode has no tip.
        if (!mEnabled) {
            return;
        }

        if (visible) {
            if (resetTooltipFrequency) {
                // Clears the once-per-process mark before showing, so a caller can force the tip
                // even after it has appeared.
                sTooltipShownInProcessLifetime = false;
            }
            showTip();
            sTooltipShownInProcessLifetime = true;
        } else {
            hideTip();
        }
    }

    public final void showTip() {
    }

    public final void hideTip() {
        // Clearing mShowTip stops initFleStuffInternal from showing the tip after the next
        // inflate, and the cleared flag is what gets saved to the Bundle.
        mShowTip = false;
        if (mTooltipLabel != null) {
            mTooltipLabel.setVisibility(View.GONE);
        }
    }

    public final boolean isTipVisible() {
        // False when no label has been created.
        return mTooltipLabel != null && mTooltipLabel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showCreateNoteDialog(Intent intent) {
        // Opens the enabled layout if one exists.
        if (mSkittlesLayout != null) {
            mSkittlesLayout.show();
        }
    }

    public final void launchOcr() {
        // Clears the edit-note target before starting the camera, then passes the current
        // cooperation space ids.
        OcrEngine.getInstance().setOcrEditNote(null);
        OcrEngine.getInstance().setCoSpaceInfo(mCoSpaceId, mCoSpaceNotebookId);
        OcrEngine.getInstance().startCamera(mActivity, false);
        GATracker.trackEvent("new_note", "click_ocr_btn", "skittle");
    }

    @Override
    public void onItemClick(@NonNull final View skittleView, @NonNull final NoteType noteType) {
        LOGGER.debug("onItemClick() called");

        // Clicks that arrive when there is no activity reference are ignored.
        if (mActivity == null) {
            return;
        }

        mSkittleItemClicked = true;
        TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.NEW_NOTE_FROM_PLUS, true);

        if (mClickListener != null) {
            LOGGER.debug("onItemClick() :: call overridden, calling listener");
            // OCR is handled here even when an overriding listener is set, and every other type is
            // delegated. getNewNoteIntent has no OCR case and would return null for it.
            if (noteType != null && NoteType.OCR.equals(noteType)) {
                launchOcr();
            } else {
                mClickListener.onItemClick(skittleView, noteType);
            }
        } else {
            if (noteType != null && NoteType.OCR.equals(noteType)) {
                launchOcr();
            } else {
                // Builds the intent with the business flag and space ids, copies the clicked
                // view's account into it, then starts the editor with an expand animation from the
                // clicked button.
                Intent startIntent = getNewNoteIntent(mActivity, new Intent(), noteType, true, mIsBusiness, mCoSpaceId, mCoSpaceNotebookId);
                Global.accountManager().putAccount(startIntent, ViewUtil.getAccountInView(skittleView));
                ActivityUtil.startActivityWithExpandFromViewAnimation(mActivity, startIntent, skittleView);
            }

            // The tip is dismissed only on this default path.
            mShowTip = false;
        }
    }

    public static Intent getNewNoteIntent(Context context, Intent intent, NoteType type, boolean sendTracker,
                                          String coSpaceId, String coSpaceNotebookId) {
        // Non-business variant that still carries the cooperation space ids.
        return getNewNoteIntent(context, intent, type, sendTracker, false, coSpaceId, coSpaceNotebookId);
    }

    /**
     * Construct an intent that will start the note editor activity to create a note
     *
     * @param context a valid context
     * @param intent  starting intent for this intent
     * @param type    which type of note is being created
     * @return an interface that starts the proper activity for creating a new note
     */
    public static Intent getNewNoteIntent(Context context, Intent intent, NoteType type,
                                           boolean sendTracker, boolean isBusinessNotebook) {
        return getNewNoteIntent(context, intent, type, sendTracker, isBusinessNotebook, null, null);
    }

    public static Intent getNewNoteIntent(Context context, Intent intent, NoteType type, boolean sendTracker, boolean isBusinessNotebook, String coSpaceId, String coSpaceNotebookId) {
        // type must be non-null, because a switch on null throws NullPointerException.
        String trackerCode;

        // Each case sets the target activity, any action or NOTE_TYPE extra, and the tracker
        // label. Types without a case, such as OCR, return null before the intent is changed.
        switch (type) {
            case REMINDER:
                // Reminders open a separate dialog activity instead of the note editor.
                intent.setClass(context, ReminderDialogActivity.class);
                trackerCode = "quick_reminder";
                break;

            case SUPER_NOTE:
                intent.putExtra("SOURCE", ContentClassUtil.SUPER_NOTE_CONTENT_CLASS);
                intent.setAction("com.obnevio.everconnection.action.SUPER_NOTE");
                intent.setClass(context, NewNoteActivity.class);
                trackerCode = "new_note";
                break;
            case TEXT:
                intent.setClass(context, NewNoteActivity.class);
                trackerCode = "new_note";
                break;
            case HANDWRITING:
                intent.setAction("com.obnevio.everconnection.action.NEW_HANDWRITING");
                intent.setClass(context, NewNoteActivity.class);
                trackerCode = "quick_handwriting";
                break;
            case AUDIO:
                intent.putExtra("NOTE_TYPE", 2);
                intent.setClass(context, NewNoteActivity.class);

                trackerCode = "quick_audio";
                break;
            case CAMERA:
                intent.putExtra("NOTE_TYPE", 1);
                intent.setClass(context, NewNoteActivity.class);
                trackerCode = "quick_camera";
                break;

            case ATTACHMENT:
                intent.putExtra("NOTE_TYPE", 7);
                intent.setClass(context, NewNoteActivity.class);

                trackerCode = "quick_attach";
                break;

            default:
                return null;
        }

        // Added for every supported type once the switch has chosen a target.
        intent.putExtra("ACTION_CAUSE", 2);
        // A LINKED_NOTEBOOK_GUID already present in the caller's intent wins over the account's
        // default business notebook.
        if (isBusinessNotebook && !intent.hasExtra("LINKED_NOTEBOOK_GUID")) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", Global.accountManager().getAccount().info().getDefaultBusinessNotebook());
        }

        // A null or empty id adds no extra.
        if (!TextUtil.isEmpty(coSpaceId)) {
            intent.putExtra("EXTRA_CO_SPACE_ID", coSpaceId);
        }

        if (!TextUtil.isEmpty(coSpaceNotebookId)) {
            intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", coSpaceNotebookId);
        }

        // Sends the label chosen in the switch, e.g. quick_camera for CAMERA.
        if (sendTracker) {
            GATracker.trackEvent("new_note", trackerCode, "skittle");
        }
        return intent;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // By default the view is rebuilt whenever the flag changes.
        setEnabled(enabled, true);
    }

    @Override
    public void reinflate(boolean shouldRestoreFromState) {
        // Without a root layout from an earlier inflate, nothing happens. Otherwise the old view
        // is removed by id and inflate runs again with the saved activity, so the current mEnabled
        // picks the layout.
        if (mRootLayout != null) {
            View rootSkittleLayout = mRootLayout.findViewById(R.id.quick_note_config);
            mRootLayout.removeView(rootSkittleLayout);
            this.inflate(mActivity, mRootLayout);
            if (shouldRestoreFromState) {
                restoreFromStateBooleans();
            }
        }
    }

    public final void reinflate() {
        reinflate(true);
    }

    public void setEnabled(boolean enabled, boolean reinflate) {
        // Only a real change rebuilds, e.g. setEnabled(true) while already enabled does nothing.
        if (mEnabled != enabled) {
            mEnabled = enabled;
            if (reinflate) {
                reinflate();
            }
        }
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public void toggleOpenState(boolean collapse) {
    }

    @Override
    public void setVisibility(int visibility) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean isInteractable() {
        return false;
    }

    @IdRes
    @Override
    public int getMainFabViewIdForSpotlight() {
        // Points the spotlight at a fixed resource id when the children are collapsed, otherwise
        // at the first button.
        return mSkittlesLayout != null && mSkittlesLayout.childrenAreCollapsed() ? 2131363049 : R.id.skittle_0;
    }

    @Override
    public void onCollapseChange(boolean mIsLandscape) {
    }

    public void onCustomizeDialogVisibilityChanged(boolean visible) {
    }

    public boolean isCustomizeDialogVisible() {
        return mCustomizeDialogVisible;
    }

    public void hideCustomizeDialog() {
    }

    @Override
    public void onDestroy() {
        // Must be called when the host is destroyed, to drop the preference listener added in
        // inflate.
        Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Rebuilds the buttons when the stored button configuration changes; all other keys are
        // ignored.
        if ("QUICK_NOTE_BUTTON_CONFIGURATION_V3".equals(key)) {
            reinflate();
        }
    }

    /**
     * Maps scroll state to sliding: touch scrolling hides the buttons and idle brings them back,
     * while other states, such as a fling, leave them where they are.
     */
    public class SkittlesScrollListener extends DirectionOnScrollListener {
        public ISkittles mSkittles;

        public SkittlesScrollListener(ISkittles skittles) {
            mSkittles = skittles;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollType) {
            // A local copy, so the null check and the call use the same reference.
            ISkittles skittles = mSkittles;
            if (skittles != null) {
                if (scrollType == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    skittles.slideOut();
                } else if (scrollType == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    skittles.slideIn();
                }
            }
        }
    }

    public final boolean isLandscape() {
        // Requires mActivity; called before inflate, this throws NullPointerException.
        final Resources resources = mActivity.getResources();
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isSkittleCollapsed() {
        return mSkittleCollapsed;
    }

    public static int getHowManySkittlesFitInScreen() {
        // Computed once, when the class is loaded.
        return MAX_SKITTLES_FIT_IN_SCREEN;
    }

    public final int getHowManySkittlesFitInWindow() {
        // Falls back to the class-load value when no activity is attached; with the calculation
        // shown, both paths give 10.
        if (mActivity == null) {
            return MAX_SKITTLES_FIT_IN_SCREEN;
        }
        final Configuration config = mActivity.getResources().getConfiguration();
        return calculateMaxSkittlesInRectangle(config.screenHeightDp, config.screenWidthDp);
    }

}
