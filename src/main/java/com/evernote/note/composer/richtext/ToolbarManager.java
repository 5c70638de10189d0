/*
 * Manages a note composer's rich-text formatting bar and a lazily built ink pen selector popup. A
 * RichTextBarState (FULL, LANDSCAPE or HIDDEN) is changed by toggles, saved preferences, keyboard
 * visibility, orientation changes and enable requests. Each change goes through
 * onRichTextBarStateChanged, which hides the holder and posts a delayed HolderVisibilitySwitcher;
 * only the newest switcher applies the final visibility and notifies the ToolbarSwitcher. Buttons
 * are looked up once in addRichTextToolbar and kept both in fields and in a name map, which drives
 * the saved scroll position and the recent-format preferences. addRichTextToolbar and
 * setHoldingFragment must run before state or button methods, since those use the bar, buttons,
 * holder and switcher without null checks.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.MenuRes;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.FormattingBar;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ActivityUtil;
import com.evernote.util.ArraysUtil;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for managing and showing the rich text toolbar
 */
public class ToolbarManager implements EvernoteEditText.BackListeningInterface {

    public static final String TAG = "ToolbarManager";

    public static final Logger LOGGER = Logger.getLogger(TAG);

    public static final String FORMAT_BTN_BOLD = "bold";

    public static final String FORMAT_BTN_ITALICS = "italics";

    public static final String FORMAT_BTN_UNDERLINE = "underline";

    public static final String FORMAT_BTN_STRIKETHROUGH = "strikethrough";

    public static final String FORMAT_BTN_SUPERSCRIPT = "superscript";

    public static final String FORMAT_BTN_SUBSCRIPT = "subscript";

    public static final String FORMAT_BTN_HORIZONTAL_RULE = "horizontalrule";

    public static final String FORMAT_BTN_BULLET = "bullet";

    public static final String FORMAT_BTN_NUM_BULLET = "numbullet";

    public static final String FORMAT_BTN_CHECKBOX = "checkbox";

    public static final String FORMAT_BTN_ATTACH = "attach";

    public static final String FORMAT_BTN_HIGHLIGHT = "highlight";

    /**
     * IDs that onFormatButtonClicked resets to not activated after a click, so the indent buttons
     * never stay shown as toggled on.
     */
    public static final Collection<Integer> KEEP_INACTIVE_IDS = Arrays.asList(R.id.indent_left, R.id.indent_right);

    public Context mContext;

    public ToolbarSwitcher mToolbarSwitcher;

    public ToolbarInterface mToolbarInf;

    public FormattingBar mFormattingBar;

    public ViewGroup mToolbarHolder;

    public View[] mTextFormatButtons;

    public View[] mListFormatButtons;

    /**
     * Last value passed to onKeyboardVisibilityChanged; it decides whether the LANDSCAPE state,
     * which cannot share the screen with the keyboard, must be dropped.
     */
    public boolean mKeyboardVisible;

    /**
     * Set by hideKeyboard only when a keyboard was actually showing; the next
     * onRichTextBarStateChanged uses it to wait 300 ms instead of 100 ms, then clears it, so it
     * lasts for one change.
     */
    public boolean mDismissingKeyboard;

    /**
     * Created once by addInkPenSelectorToolbar; later calls return this same window and ignore the
     * layout id they pass.
     */
    public PopupWindow mPopupWindow;

    /**
     * When true, the switcher sets the holder to GONE and reports HIDDEN, while mRichTextBarState
     * keeps the requested state for when the bar is enabled again.
     */
    public boolean mIsDisabled = false;

    /**
     * Helper lock for visibility switching. Necessary because mToolbarHolder.postDelayed() in onRichTextBarStateChanged may run multiple times and end in
     * a wrong state if portrait mode in edit text is active.
     */
    public final Object mVisibilitySwitcherLock = new Object();

    /**
     * The switcher posted last; older posted switchers compare themselves with it and exit, so
     * when changes come quickly only the last one takes effect.
     */
    public HolderVisibilitySwitcher mHolderVisibilitySwitcher;

    public ImageView mBtnAttach = null;

    public View mBtnBold = null;

    public View mBtnItalics = null;

    public View mBtnUnderline = null;

    public View mBtnStrikeThrough = null;

    public View mBtnSuperscript = null;

    public View mBtnSubscript = null;

    public View mBtnHorizontalRule = null;

    public View mBtnBullet = null;

    public View mBtnNumBullet = null;

    public View mBtnCheckbox = null;

    public View mBtnIndentLeft = null;

    public View mBtnIndentRight = null;

    public View mBtnHighlight = null;

    /**
     * Requested bar state, which can differ from what is shown while a switch is pending or the
     * bar is disabled; setHoldingFragment replaces the initial HIDDEN with the saved preference.
     */
    public RichTextBarState mRichTextBarState = RichTextBarState.HIDDEN;

    /**
     * Keys are the FORMAT_BTN_* names; the indent buttons are not in it, so they are never saved
     * as a scroll position or a recent format.
     */
    public Map<String, View> mFormatButtonNameMap = new HashMap<>();

    /**
     * Only keeps the context; the bar, the holder and the switcher are attached later by
     * addRichTextToolbar and setHoldingFragment.
     */
    public ToolbarManager(Context context) {
        Logger.v(TAG + "::create");
        this.mContext = context;
    }

    public void addInkToolbarInf(ToolbarInterface inf) {
        mToolbarInf = inf;
    }

    /**
     * Inflates the popup layout without a parent, sizes it from dimension resources and returns
     * the cached window on every later call.
     */
    public PopupWindow addInkPenSelectorToolbar(int layoutResourceId) {

        if (mPopupWindow == null) {

            final LayoutInflater inflater = SystemService.layoutInflater(mContext);
            final View popupView = inflater.inflate(layoutResourceId, null);

            // Creating the PopupWindow

            mPopupWindow = new PopupWindow(popupView);

            int width = (int) mContext.getResources()
                    .getDimension(R.dimen.ink_selector_toolbar_width);

            int height = (int) mContext.getResources()
                    .getDimension(R.dimen.ink_selector_toolbar_height);

            mPopupWindow.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.menu_ink_palette_bg));
            mPopupWindow.setWidth(width);
            mPopupWindow.setHeight(height);
            // Focusable plus outside-touchable, with a background drawable set, lets a touch
            // outside the popup dismiss it, and the popup is not tied to the soft keyboard.
            mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            popupView.bringToFront();

            mPopupWindow.update();

        }

        return mPopupWindow;
    }

    /**
     * @param anchorView the anchor view that the pop up menu will be displayed relative to
     */
    public void showInkSelectorBar(View anchorView) {
        // Does nothing until addInkPenSelectorToolbar has built the window; the popup drops down
        // right under the anchor with zero offsets.
        try {
            if (mPopupWindow != null) {
                mPopupWindow.showAsDropDown(anchorView, 0, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds every button in the given bar and maps it by name; the indent buttons are kept only in
     * fields.
     */
    public void addRichTextToolbar(FormattingBar formattingBar) {
        mFormattingBar = formattingBar;

        FormattingBarExperiment.Companion.isNewFormattingBar();
        mBtnBold = mFormattingBar.findViewById(R.id.bold);
        mFormatButtonNameMap.put(FORMAT_BTN_BOLD, mBtnBold);
        mBtnItalics = mFormattingBar.findViewById(com.radaee.R.id.italic);
        mFormatButtonNameMap.put(FORMAT_BTN_ITALICS, mBtnItalics);
        mBtnUnderline = mFormattingBar.findViewById(R.id.underline);
        mFormatButtonNameMap.put(FORMAT_BTN_UNDERLINE, mBtnUnderline);
        mBtnStrikeThrough = mFormattingBar.findViewById(R.id.strikethrough);
        mFormatButtonNameMap.put(FORMAT_BTN_STRIKETHROUGH, mBtnStrikeThrough);
        mBtnHighlight = mFormattingBar.findViewById(R.id.highlight);
        mFormatButtonNameMap.put(FORMAT_BTN_HIGHLIGHT, mBtnHighlight);
        mBtnSuperscript = mFormattingBar.findViewById(R.id.superscript);
        mFormatButtonNameMap.put(FORMAT_BTN_SUPERSCRIPT, mBtnSuperscript);
        mBtnSubscript = mFormattingBar.findViewById(R.id.subscript);
        mFormatButtonNameMap.put(FORMAT_BTN_SUBSCRIPT, mBtnSubscript);
        mBtnHorizontalRule = mFormattingBar.findViewById(R.id.horizontal_rule);
        mFormatButtonNameMap.put(FORMAT_BTN_HORIZONTAL_RULE, mBtnHorizontalRule);
        mBtnBullet = mFormattingBar.findViewById(R.id.bullet);
        mFormatButtonNameMap.put(FORMAT_BTN_BULLET, mBtnBullet);
        mBtnNumBullet = mFormattingBar.findViewById(R.id.numbered_bullet);
        mFormatButtonNameMap.put(FORMAT_BTN_NUM_BULLET, mBtnNumBullet);
        mBtnCheckbox = mFormattingBar.findViewById(com.radaee.R.id.checkbox);
        mFormatButtonNameMap.put(FORMAT_BTN_CHECKBOX, mBtnCheckbox);
        mBtnIndentRight = mFormattingBar.findViewById(R.id.indent_right);
        mBtnIndentLeft = mFormattingBar.findViewById(R.id.indent_left);

        // Group order matters: getFirstVisibleFormatButton searches bold, italics, underline and
        // highlight first, then checkbox, bullet and numbered bullet. Strikethrough, superscript,
        // subscript and horizontal rule are in the map but in neither group, so
        // setSpanButtonsState and setLayoutButtonsState leave them alone.
        mTextFormatButtons = new View[]{mBtnBold, mBtnItalics, mBtnUnderline,
                mBtnHighlight
        };
        mListFormatButtons = new View[]{mBtnCheckbox, mBtnBullet, mBtnNumBullet};
    }

    /**
     * One listener goes to every mapped button and to both indent buttons; it needs
     * addRichTextToolbar to have run first, or the indent fields are still null.
     */
    public void addRichTextToolbarOnClickListener(View.OnClickListener clickListener) {
        for (View formatButton : mFormatButtonNameMap.values()) {
            formatButton.setOnClickListener(clickListener);
        }
        mBtnIndentLeft.setOnClickListener(clickListener);
        mBtnIndentRight.setOnClickListener(clickListener);
    }

    /**
     * Delegates to the switcher stored by setHoldingFragment.
     */
    public void configureInkToolBar(boolean useGreenColors) {
        mToolbarSwitcher.configureInkToolBar(useGreenColors);
    }

    public void refreshInkToolbar() {
        mToolbarSwitcher.refreshInkToolBar();
    }

    @MenuRes
    public int getInkMenuResId() {
        return R.menu.note_ink_editor;
    }

    /**
     * The order is needed: the scroll position is saved while the bar is still visible, because
     * sizes on a hidden bar are stale; then the state flips; then the saved position is restored
     * only if the bar is now showing.
     */
    public void toggleShowRichTextToolbar() {

        if (!isRichTextBarHidden()) {
            saveScrollState();
        }
        final RichTextBarState oldState = mRichTextBarState;
        // Hidden becomes the orientation default and any visible state becomes HIDDEN; for example
        // HIDDEN in landscape becomes LANDSCAPE, and FULL becomes HIDDEN.
        mRichTextBarState = isRichTextBarHidden() ? getDefaultRichTextToolbarState()
                                                  : RichTextBarState.HIDDEN;
        if (!isRichTextBarHidden()) {
            restoreScrollState();
        }
        onRichTextBarStateChanged(oldState);
    }

    /**
     * Only records the saved button as the bar's restore target; a missing or unknown name, or a
     * hidden bar, leaves the bar's scroll as it is.
     */
    public final void restoreScrollState() {
        if (isRichTextBarHidden()) {
            return;
        }

        final String lastVisibleButtonName = Pref.RICH_TEXT_TOOLBAR_SCROLL_STATE.getValue();
        View button = mFormatButtonNameMap.get(lastVisibleButtonName);
        if (button != null) {
            mFormattingBar.setRestoreScrollToChild(button);
        }
    }

    /**
     * In the new formatting bar experiment the enabled preference is always stored as true;
     * otherwise it stores whether the bar is visible, which getSavedRichTextToolbarState later
     * reads.
     */
    public void saveRichTextToolbarState() {
        boolean isNewFormattingBar = FormattingBarExperiment.Companion.isNewFormattingBar();
        if(isNewFormattingBar){
            Pref.RICH_TEXT_TOOLBAR_ENABLED.setValueImmediate(true);
        }else{
            Pref.RICH_TEXT_TOOLBAR_ENABLED.setValueImmediate(!isRichTextBarHidden());
        }
    }

    /**
     * Writes the name of the first visible mapped button, but only after the user has scrolled the
     * bar themselves and only while it is visible.
     */
    public void saveScrollState() {
        if (!mFormattingBar.isScrollChangedByUser() || isRichTextBarHidden()) {
            // Computing visible button on a hidden bar might result in wrong results because layout sizes are not up to date
            return;
        }

        final View lastVisibleButton = getFirstVisibleFormatButton();
        if (lastVisibleButton == null) {
            return;
        }

        final String lastVisibleButtonName = getButtonName(lastVisibleButton);
        Pref.RICH_TEXT_TOOLBAR_SCROLL_STATE.setValueImmediate(lastVisibleButtonName);
    }

    /**
     * @return <code>null</code> if there is no button visible
     */
    public final View getFirstVisibleFormatButton() {
        // Fully scrolled to the right gives the last list button, the numbered bullet, whatever
        // the visibility checks would say.
        if (mFormattingBar.isRightFullyScrolled()) {
            // If we reached r.h.s., then we should use the list format buttons
            return mListFormatButtons[mListFormatButtons.length - 1];
        }

        // Check the text format buttons first
        for (View button : mTextFormatButtons) {
            if (mFormattingBar.isChildVisible(button)) {
                return button;
            }
        }

        // Try the list format buttons
        for (View button : mListFormatButtons) {
            if (mFormattingBar.isChildVisible(button)) {
                return button;
            }
        }

        return null;
    }

    /**
     * Reverse lookup by identity over the map; it returns null for buttons not in the map, such as
     * the indent buttons.
     */
    public final String getButtonName(View button) {
        for (Map.Entry<String, View> entry : mFormatButtonNameMap.entrySet()) {
            if (entry.getValue() == button) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Hides the rich text toolbar, if it is currently visible. If already hidden, then nothing
     * happens.
     */
    public void hideRichTextToolbar() {
        // Toggling from any visible state always leads to HIDDEN, so this only ever hides.
        if (!isRichTextBarHidden()) {
            // Hide rich text toolbar
            toggleShowRichTextToolbar();
        }
    }

    /**
     * Shows the rich text toolbar. If it is currently visible, nothing is done.
     */
    public void showRichTextToolbar(boolean enableHighlightBtn) {
        // Toggling from HIDDEN leads to the orientation default state.
        if (isRichTextBarHidden()) {
            // Show rich text toolbar
            toggleShowRichTextToolbar();
        }
        // NOTE: Invoking this method ensures the highlight button will be enabled and disabled
        //       as expected once showing the rich text toolbar when the action mode
        //       is closed.
        if (mBtnHighlight.getVisibility() == View.VISIBLE) {
            // The highlight button's enabled state is updated only when it is visible, even if the
            // bar was already showing.
            mBtnHighlight.setEnabled(enableHighlightBtn);
        }
    }

    /**
     * Returns a runnable that undoes what this call did: it hides the bar only if this call showed
     * it, and is a no-op if the bar was already visible or the switcher forbids showing it in
     * action mode, so callers can always run it.
     */
    public Runnable autoShowRichTextToolbar(boolean enableHighlightBtn) {
        if (isRichTextBarHidden()) {
            if (mToolbarSwitcher.allowRichTextComposerOnActionMode()) {
                showRichTextToolbar(enableHighlightBtn);
                return new Runnable() {
                    @Override
                    public void run() {
                        hideRichTextToolbar();
                    }
                };
            }
            LOGGER.debug("autoShowRichTextToolbar(): not auto showing rich text toolbar");
        }
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Text buttons are enabled and cleared; list buttons are deactivated and disabled, and indents
     * disabled.
     */
    public void enableTableButton() {
        setSpanButtonsState(true);
        setLayoutButtonsState(false, false);
    }

    public boolean isRichTextBarHidden() {
        return mRichTextBarState == RichTextBarState.HIDDEN;
    }

    public void scrollToCheckbox() {
        scrollToChild(FORMAT_BTN_CHECKBOX);
    }

    /**
     * Scrolls now and also sets the restore target, so a later restoreScrollState returns to the
     * same button.
     */
    public final void scrollToChild(String buttonName) {
        View button = mFormatButtonNameMap.get(buttonName);
        if (button != null) {
            mFormattingBar.scrollToChild(button);
            mFormattingBar.setRestoreScrollToChild(button);
        }
    }

    public View getBulletButton() {
        return mBtnBullet;
    }

    public View getNumBulletButton() {
        return mBtnNumBullet;
    }

    public View getCheckboxButton() {
        return mBtnCheckbox;
    }

    public View getIndentLeftButton() {
        return mBtnIndentLeft;
    }

    public View getIndentRightButton() {
        return mBtnIndentRight;
    }

    /**
     * False until addRichTextToolbar has run, or if the bar has no checkbox view.
     */
    public boolean hasCheckboxButton() {
        return mBtnCheckbox != null;
    }

    /**
     * Applies only when all three list buttons are enabled; bullets and numbered bullets also
     * enable the indent buttons, the checkbox does not.
     */
    public void activateBullet() {
        if (isLayoutButtonsEnabled()) {
            mBtnBullet.setActivated(true);
            setIndentButtonsState(true);
        }
    }

    public void activateCheckbox() {
        if (isLayoutButtonsEnabled()) {
            mBtnCheckbox.setActivated(true);
        }
    }

    public void activateNumBullet() {
        if (isLayoutButtonsEnabled()) {
            mBtnNumBullet.setActivated(true);
            setIndentButtonsState(true);
        }
    }

    public final boolean isLayoutButtonsEnabled() {
        return mBtnNumBullet.isEnabled() && mBtnBullet.isEnabled() && mBtnCheckbox.isEnabled();
    }

    /**
     * Null keeps each button's enabled flag, so this only clears activation, and it disables
     * indents through setLayoutButtonsState.
     */
    public void clearAllButtons() {
        setSpanButtonsState(null);
        setLayoutButtonsState(false, null);
    }

    public void disableAllButtons() {
        setSpanButtonsState(false);
        setLayoutButtonsState(false, false);
    }

    public void enableAllButtons() {
        setSpanButtonsState(true);
        setLayoutButtonsState(false, true);
    }

    /**
     * Keeps list activation and enables list buttons only when isNote is false.
     */
    public void refreshRichTextToolbarButtons(boolean isNote) {
        setLayoutButtonsState(null, !isNote);
    }

    /**
     * A null argument leaves that property unchanged. Indent buttons are always disabled at the
     * end, so callers must re-enable them afterwards, as activateBullet and activateNumBullet do.
     */
    public final void setLayoutButtonsState(Boolean activated, Boolean enabled) {
        for (View button : mListFormatButtons) {
            if (activated != null) {
                button.setActivated(activated);
            }
            if (enabled != null) {
                button.setEnabled(enabled);
            }
        }
        setIndentButtonsState(false);
    }

    /**
     * Text buttons are always deactivated; a null argument keeps their enabled flag.
     */
    public final void setSpanButtonsState(Boolean enabled) {
        for (View button : mTextFormatButtons) {
            button.setActivated(false);
            if (enabled != null) {
                button.setEnabled(enabled);
            }
        }
    }

    public void setIndentButtonsState(boolean enabled) {
        mBtnIndentRight.setEnabled(enabled);
        mBtnIndentLeft.setEnabled(enabled);
    }

    /**
     * An existing bar is moved into the new holder, filling it after the holder is emptied; then
     * the state is reloaded from preferences and the enabled flag is taken from the switcher.
     * setEnabled only schedules a visibility switch if that flag actually changes.
     */
    public void setHoldingFragment(final ViewGroup layout, final ToolbarSwitcher inf) {
        mToolbarHolder = layout;
        if (mFormattingBar != null) {
            // The view has been attached already to the old fragment
            mToolbarHolder.removeAllViews();
            mToolbarHolder.addView(
                    mFormattingBar, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mToolbarSwitcher = inf;
        mRichTextBarState = getSavedRichTextToolbarState();
        setEnabled(inf.isRichTextToolbarEnabled());
    }

    public void restoreRichTextToolbar(final boolean tryAbleToEnableHighlight) {
        final RichTextBarState oldRichTextBarState = mRichTextBarState;
        mRichTextBarState = getSavedRichTextToolbarState();
        // LANDSCAPE does not allow the keyboard, so a visible keyboard is dismissed first;
        // hideKeyboard also sets the flag that stretches the switch delay to 300 ms.
        if (!mRichTextBarState.allowKeyBoard && mKeyboardVisible) {
            hideKeyboard();
        }
        onRichTextBarStateChanged(oldRichTextBarState);
        // NOTE: Invoking this method ensures the highlight button will be enabled and disabled
        //       as expected once restoring the rich text toolbar when the action mode
        //       is closed.
        if (mBtnHighlight.getVisibility() == View.VISIBLE) {
            // Done on every restore so the highlight state follows the caller even when the bar
            // state itself did not change.
            mBtnHighlight.setEnabled(tryAbleToEnableHighlight);
        }
        restoreScrollState();
    }

    /**
     * Handles the logic for when the toolbar gets hidden / shown
     */
    public final void onRichTextBarStateChanged(final RichTextBarState oldRichTextBarState) {
        // Shares the lock with HolderVisibilitySwitcher.run, so creating a new switcher and a
        // pending switcher checking whether it is current cannot interleave. The holder is set
        // INVISIBLE only on the main thread, because Android views must be changed on the UI
        // thread.
        synchronized (mVisibilitySwitcherLock) {
            final RichTextBarState newRichTextBarState = mRichTextBarState;
            LOGGER.debug(
                    "onRichTextBarStateChanged " + newRichTextBarState);
            // Always hide the holding view at first.
            if (Utils.isMainThread()) {
                // INVISIBLE makes the parent view keep the position of the rich text bar, unlike GONE.
                mToolbarHolder.setVisibility(View.INVISIBLE);
            }

            // Makes sure the keyboard has had time to hide as it is important for that to happen
            // before we adjust the height of the layout
            long delayMillis = mDismissingKeyboard ? 300L : 100L;
            // Replacing the field makes every earlier posted switcher a no-op; the delay is 300 ms
            // right after hideKeyboard dismissed a visible keyboard and 100 ms otherwise.
            mHolderVisibilitySwitcher = new HolderVisibilitySwitcher(newRichTextBarState, oldRichTextBarState);
            mToolbarHolder.postDelayed(mHolderVisibilitySwitcher, delayMillis);
            mDismissingKeyboard = false;
        }
    }

    /**
     * Landscape orientation gives LANDSCAPE, and anything else FULL.
     */
    public final RichTextBarState getDefaultRichTextToolbarState() {
        return ActivityUtil.isLandscape(mContext) ? RichTextBarState.LANDSCAPE
                                                  : RichTextBarState.FULL;
    }

    /**
     * An enabled preference gives the orientation default, otherwise HIDDEN.
     */
    public final RichTextBarState getSavedRichTextToolbarState() {
        return Pref.RICH_TEXT_TOOLBAR_ENABLED.getValue() ? getDefaultRichTextToolbarState()
                                                         : RichTextBarState.HIDDEN;
    }

    /**
     * Enables or disables the toolbar. A change of the enabled state updates the toolbar visibility.
     */
    public void setEnabled(boolean enabled) {
        // The current state is passed as both old and new because only visibility and the reported
        // state change; nothing happens when the flag is unchanged.
        boolean wasEnabled = !mIsDisabled;
        mIsDisabled = !enabled;
        if (wasEnabled != enabled) {
            onRichTextBarStateChanged(mRichTextBarState);
        }
    }

    public void onOrientationChanged() {
        if (isRichTextBarHidden()) {
            return;
        }

        // Saving first and then resetting the user-scroll flag means saveScrollState in the new
        // orientation does nothing until the user scrolls again.
        saveScrollState();
        mFormattingBar.resetScrollChangedByUser();

        RichTextBarState oldState = mRichTextBarState;
        RichTextBarState defaultState = getDefaultRichTextToolbarState();
        if (defaultState != oldState) {
            // Example: FULL rotated to landscape with the keyboard up becomes HIDDEN, since
            // LANDSCAPE disallows the keyboard; with the keyboard down it becomes LANDSCAPE.
            mRichTextBarState = !defaultState.allowKeyBoard && mKeyboardVisible ? RichTextBarState.HIDDEN
                                                                                : defaultState;
            onRichTextBarStateChanged(oldState);
        }

        // Give the new visibility some time for any extra checks
        mToolbarHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 150 ms later, after the usual 100 ms switch delay, so the bar has its new
                // size; restoreScrollState does nothing if the bar ended up hidden.
                restoreScrollState();
                mToolbarHolder.requestLayout();
            }
        }, 150L);
    }



    /**
     * allowKeyBoard is false only for LANDSCAPE, the one state the keyboard forces out.
     */
    public enum RichTextBarState {
        FULL(true),
        LANDSCAPE(false),
        HIDDEN(true);

        public boolean allowKeyBoard;

        RichTextBarState(boolean allowKeyBoard) {
            this.allowKeyBoard = allowKeyBoard;
        }
    }

    public final void hideKeyboard() {
        // The flag is set only if the keyboard was showing, so the longer delay applies only when
        // a keyboard really goes away.
        mDismissingKeyboard = mKeyboardVisible;
        KeyboardUtil.hideKeyboardWithView(mContext, mFormattingBar);
    }

    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        mKeyboardVisible = keyboardVisible;
        // Hide the rich text toolbar if needed as the keyboard is now visible
        RichTextBarState oldRichTextBarState = mRichTextBarState;
        // Example: in LANDSCAPE the keyboard appears; the default is LANDSCAPE, which disallows
        // the keyboard, so the state becomes HIDDEN. If the device had meanwhile turned to
        // portrait, the default FULL would be used instead.
        if (!oldRichTextBarState.allowKeyBoard && keyboardVisible) {
            // Force hide
            RichTextBarState defaultState = getDefaultRichTextToolbarState();
            mRichTextBarState = !defaultState.allowKeyBoard ? RichTextBarState.HIDDEN
                                                                : defaultState;
            onRichTextBarStateChanged(oldRichTextBarState);
        }
        // Get saved state, use as soon as we are allowed to (keyboard hidden)
        RichTextBarState savedState = getSavedRichTextToolbarState();
        // When the keyboard goes away, a hidden bar comes back in the saved state if the
        // preference says enabled; old state is the value captured before the first step.
        if (!keyboardVisible && isRichTextBarHidden() && savedState != RichTextBarState.HIDDEN) {
            mRichTextBarState = savedState;
            onRichTextBarStateChanged(oldRichTextBarState);
        }
    }

    public void onFormatButtonClicked(View button) {
        // Only clicks that leave the button activated are recorded; deactivating clicks change no
        // preference.
        if (!button.isActivated()) {
            // Nothing more to do
            return;
        }

        boolean isListFormat = ArraysUtil.contains(button, mListFormatButtons);
        if (isListFormat) {
            // Remembers only the most recently activated list format.
            Pref.LAST_LIST_FORMAT.setValue(getButtonName(button));
        } else if (ArraysUtil.contains(button, mTextFormatButtons)) {
            // Save the last 3 formats, so we show them next time instead of the first 3 formats
            List<View> lastTextFormats = getMostRecentTextFormats();

            // The list holds up to three buttons, most recent first; for example saved
            // "bold,italics,underline" plus a highlight click gives "highlight,bold,italics", and
            // an italics click gives "italics,bold,underline".
            if (lastTextFormats.contains(button)) {
                // Move the button to the begin if contained already
                lastTextFormats.remove(button);
            } else if (lastTextFormats.size() == 3) {
                // Remove the last for space
                lastTextFormats.remove(lastTextFormats.size() - 1);
            }
            // Add ourselves as the first
            lastTextFormats.add(0, button);

            // Save these names
            String[] lastTextFormatNames = new String[lastTextFormats.size()];
            for (int i = 0; i < lastTextFormatNames.length; i++) {
                String name = getButtonName(lastTextFormats.get(i));
                lastTextFormatNames[i] = name;
            }
            // Names are joined with commas, the separator getMostRecentTextFormats splits on.
            Pref.LAST3_TEXT_FORMAT.setValue(TextUtils.join(",", lastTextFormatNames));
        }
        if (button instanceof TextView || button instanceof ImageView) {
            // Indent buttons are in neither group, so only this reset applies to them.
            if (KEEP_INACTIVE_IDS.contains(button.getId())) {
                // don't make indent buttons "active"
                button.setActivated(false);
            }
        }
    }

    public final List<View> getMostRecentTextFormats() {
        String lastTextFormatsJoined = Pref.LAST3_TEXT_FORMAT.getValue();
        // An empty or unset preference gives an empty list; the result is a new ArrayList, so
        // onFormatButtonClicked can reorder it in place.
        String[] lastTextFormatsSplit =
                TextUtils.isEmpty(lastTextFormatsJoined) ? new String[]{}
                                                         : lastTextFormatsJoined.split(",");
        ArrayList<View> result = new ArrayList<>();
        for (String name : lastTextFormatsSplit) {
            View button = mFormatButtonNameMap.get(name);
            result.add(button);
        }
        return result;
    }

    /**
     * Back presses from the edit text are ignored here.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Host callbacks: ink toolbar setup, state-change notices, and the two checks used by
     * autoShowRichTextToolbar and setHoldingFragment.
     */
    public interface ToolbarSwitcher {
        void refreshInkToolBar();
        void configureInkToolBar(boolean useGreenColors);

        /**
         * Called when the visibility of the rich text bar changes
         * @param oldState the previous visibility state
         * @param newState the new visibility state
         */
        void onRichTextBarStateChange(RichTextBarState oldState, RichTextBarState newState);

        boolean allowRichTextComposerOnActionMode();


        boolean isRichTextToolbarEnabled();
    }

    /**
     * Menu and home-icon callbacks for the ink editor, stored by addInkToolbarInf.
     */
    public interface ToolbarInterface {
        void prepareOptionsMenu(Menu menu);

        boolean onOptionsItemSelected(MenuItem item);

        void onActionBarHomeIconClicked(View homeView);
    }

    /**
     * No-op version whose menu handler returns false, which reports the item as not handled.
     */
    public static class DefaultToolbarInterface implements ToolbarInterface {

        @Override
        public void prepareOptionsMenu(Menu menu) {
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return false;
        }

        @Override
        public void onActionBarHomeIconClicked(View homeView) {
        }
    }

    /**
     * Captures the states at posting time; run applies them only if this is still the newest
     * switcher.
     */
    public class HolderVisibilitySwitcher implements Runnable {

        public final RichTextBarState newState;

        public final RichTextBarState oldState;

        public HolderVisibilitySwitcher(RichTextBarState newState, RichTextBarState oldState) {
            this.newState = newState;
            this.oldState = oldState;
        }

        @Override
        public void run() {
            synchronized (mVisibilitySwitcherLock) {
                // Check whether or not we are still the current visibility switcher
                if (this != mHolderVisibilitySwitcher) {
                    return;
                }
                LOGGER.debug("Switching visibility " + newState);

                // Visible only for a non-HIDDEN state while enabled, otherwise GONE, which unlike
                // the earlier INVISIBLE gives up the layout space.
                int visibility = this.newState != RichTextBarState.HIDDEN && !mIsDisabled ? View.VISIBLE :
                                 View.GONE;
                // The holder is normally INVISIBLE at this point, so a change is made. When the
                // visibility already matches, it only requests a layout. The switcher is then told
                // the current mRichTextBarState, or HIDDEN while disabled.
                boolean newlyVisible = mToolbarHolder.getVisibility() != visibility;
                if (newlyVisible) {
                    // Change the visibility when needed
                    mToolbarHolder.setVisibility(visibility);
                } else {
                    mToolbarHolder.requestLayout();
                }

                // New state
                mToolbarSwitcher.onRichTextBarStateChange(oldState,
                                                          !mIsDisabled ? mRichTextBarState : RichTextBarState.HIDDEN);
            }
        }
    }

}
