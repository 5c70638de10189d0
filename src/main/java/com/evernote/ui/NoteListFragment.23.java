package com.evernote.ui;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.NotebookPreferences;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.messages.SkittleFleHelper;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.util.EmptyObserver;
import com.evernote.util.ShortcutUtils;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.bean.MainRxBean;
import com.obnevio.rxbus.RxBusSubscribe;

import ext.android.content.ContextExtensionsKt;
import io.reactivex.functions.BiFunction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.Pair;

public class NoteListFragment extends EvernoteFragment
    implements    EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener
{
    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public  String                   mNotebookGuid;
    public  int                      mNotebookRowId;
    public  String                   mWorkspaceGuidContainingNotebook;
    public String                  mSelectedGuid;
    public  NotesFilter              mCurrentFilter;
    @Nullable
    public  NotesHelper              mEntityHelper = null;
    public ListConverter mAdapter = null;
    public  int                      mSelectedPosition = 0;
    public   boolean                  mIsLinked = false;
    public  ListView                 mListView;

    public   View                     mActionModeOverlay;

    public NotebookRestrictions mLinkedNotebookRestrictions;

    public  TextView mEmptyListText;
    public TextView mEmptyListTitle;

    public boolean mRemindersActionMode;

    public int mReminderCount = 0;
    public int mHiddenReminderCount = 0;
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<Integer, String>();
    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<Integer, String>();

    public boolean mHideReminders = true;
    public boolean mMixedHideRemindersFlag = false;

    public boolean mToggleReminders = false;

    // whether a skittle tutorial step has already been tracked
    public boolean mSkittleTutorialStepTracked;

    public ISkittles mSkittles;

    public final void showWorkspacePicker() {
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_MOVE_NOTEBOOK", true);
        intent.putExtra("EXTRA_SELECTED_WORKSPACE", mWorkspaceGuidContainingNotebook);
        intent.putExtra("notebookGuid", mNotebookGuid);

        // Restrictions are passed only when the notebook has linked restrictions.
        if(mLinkedNotebookRestrictions != null) {
            intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                    LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue( mLinkedNotebookRestrictions));

        }
        // Account switching is turned off so the notebook moves within the current account.
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);

        handleFragmentAction(intent, 12);
    }

    public void startMultiSelectNoteActionMode(boolean allLinked, boolean allBusiness) {

        // Starting twice would stack a second action mode over the first.
        if(isActionModeStarted()) {
            // the action mode is already started, nothing to do
            LOGGER.warn("startMultiSelectNoteActionMode - action mode is already started; aborting");
            return;
        }

        ViewGroup toolbar = getToolbar();
        // The toolbar is checked before any state changes, so an abort leaves pull-to-refresh
        // enabled.
        if (toolbar == null) {
            LOGGER.warn("startMultiSelectNoteActionMode - getToolbar() returned null; aborting");
            return;
        }
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setEnabled(false);
        }

        startMultiSelectionActionModeShared();

        // The selection is cleared before the mode starts, so its callbacks begin with nothing
        // selected.
        mNoteMultiSelectMap.clear();

        toolbar.startActionMode( new NoteListActionMode(allLinked, allBusiness));

        setActionModeStyle(true, false);

        if(mAdapter != null) {
            mAdapter.setMultiSelectMode(true);
            mAdapter.notifyDataSetChanged();

            getNotesCount();
            if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).hideHomeFragmentHeader();
            }
        }
    }


    /**
     * There is code that is shared with creating action modes for both multi selection and edit actions  that we want to group together here separately.
     */
    public void startMultiSelectionActionModeShared() {
        if(mSkittles != null) {
            mSkittles.slideOut();
        }
    }

    public void startNotebookPickerActivityToDuplicateNotes() {
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        // Co-spaces and manager spaces are offered as destinations, but account switching is not.
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
        handleFragmentAction(intent, 8);
    }

    public boolean allNoteFromSameSpace;
    public boolean existSpaceNote;

    public void startNotebookPickerActivityToMoveNotes() {
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);

        boolean hasMoreThanOneNotebook = false;

        String notebookGuid = null;
        int restrictions = -1;
        // Only the first notebook guid and its restrictions are kept. Iteration stops at the first
        // note from a different notebook, since a preselection is then not made.
        for (int pos : mNoteMultiSelectMap.keySet()) {
            String currNotebookGuid = mEntityHelper.getNotebookGuid(pos);
            if (notebookGuid == null) {
                notebookGuid = currNotebookGuid;
                restrictions = mEntityHelper.getNotebookRestrictions(pos);
            }
            else if (!notebookGuid.equals(currNotebookGuid)) {
                hasMoreThanOneNotebook = true;
                break;
            }
        }

        if (!hasMoreThanOneNotebook && notebookGuid != null) {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
            // A value of -1 means no restrictions were read, so the extra is left out.
            if (restrictions != -1)
                intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", restrictions);
        }

        if( mNoteMultiSelectMap != null ) {
            intent.putExtra("EXTRA_NOTES_MOVE_COUNT", mNoteMultiSelectMap.size());
        }
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true);

        if(mNoteMultiSelectMap != null){
            // check whether the selected notes belong to a co-space
            CoSpaceNoteHelperWrapper.INSTANCE.allNoteGuidsFromSameSpace(new ArrayList<String>(mNoteMultiSelectMap.values())).zipWith(
                CoSpaceNoteHelperWrapper.INSTANCE.guidsContainsInCoSpaceNote(new ArrayList<>(mNoteMultiSelectMap.values())),
                new BiFunction<Pair<Boolean, String>, Boolean, Pair<Boolean, String>>() {
                    @Override public Pair<Boolean, String> apply(final Pair<Boolean, String> booleanStringPair, final Boolean containSpace) throws Exception {
                        existSpaceNote = containSpace == null ? false : containSpace;
                        return booleanStringPair;
                    }
                }).subscribe(new EmptyObserver<Pair<Boolean, String>>() {
                @Override public void onNext(final Pair<Boolean, String> pair) {
                    if(pair == null||pair.getFirst()==null){
                        allNoteFromSameSpace = false;
                    }else {
                        allNoteFromSameSpace = pair.getFirst();
                        if(allNoteFromSameSpace){
                            //在用户选择笔记的共享空间
                            intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID",pair.getSecond());
                        }
                    }
                    if(allNoteFromSameSpace){
                        intent.putExtra("EXTRA_SPACE_DISABLE", !allNoteFromSameSpace);
                        intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE",  true);
                    }else{
                        boolean disable = false;
                        // When the notes do not share a space, spaces are disabled for more than
                        // one note, or for one note that is linked. If the linked check throws,
                        // disable stays false.
                        if (mNoteMultiSelectMap != null&&mNoteMultiSelectMap.size()!=0){
                            if (mNoteMultiSelectMap.size()>1)
                                disable = true;
                            else {
                                for (String guid: mNoteMultiSelectMap.values()) {
                                    try {
                                        disable = getAccount().notes().isLinkedNote(guid);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        intent.putExtra("EXTRA_SPACE_DISABLE", disable);
                    }
                    // Switching account is offered only when none of the selected notes is a
                    // co-space note.
                    intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", !existSpaceNote);
                }
                @Override public void onComplete() {
                    // The picker opens on completion, so every extra set in onNext is already on
                    // the intent.
                    handleFragmentAction(intent, 6);
                }
            });
        }else{
            allNoteFromSameSpace = false;
            handleFragmentAction(intent, 6);
        }
    }

    public void startReminderActionMode() {
        // Reminders cannot be selected in trash, and a second action mode is never stacked.
        if ((mCurrentFilter != null && (isTrash(mCurrentFilter.getFilterBy()))) || (isActionModeStarted())) {
            return;
        }

        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setEnabled(false);
        }

        startMultiSelectionActionModeShared();

        ActionMode.Callback callbacks = new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == com.obnevio.everconnection.R.id.clear_reminder) {
                    bulkClearReminders(mSelectedReminderMap);
                    endRemindersActionMode();
                    return true;
                } else if (itemId == com.obnevio.everconnection.R.id.set_date) {
                    launchReminderDatePicker();
                    return true;
                } else {
                    return false;
                }

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActivity.setActionMode(mode);

                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(com.obnevio.everconnection.R.menu.reminder_action, menu);
                // The title starts at one, because entering this mode selects a reminder.
                mode.setTitle(mActivity.getString(com.obnevio.everconnection.R.string.selected_n, 1));
                tintMenuItemIconToPrimaryColor(menu, com.obnevio.everconnection.R.id.set_date,
                        com.obnevio.everconnection.R.id.clear_reminder);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                endRemindersActionMode();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu inflated in onCreateActionMode is never rebuilt.
                return false;
            }
        };

        // The reminder selection is cleared before the mode starts.
        mSelectedReminderMap.clear();

        getToolbar().startActionMode(callbacks);

        setActionModeStyle(true, true);
    }

    public void startTagEditActivity() {
        Intent i = TagEditActivity.generateIntentForMultiNoteTagEditing(mActivity, mEntityHelper, mNoteMultiSelectMap.keySet(), mIsLinked);
        handleFragmentAction(i, 1);
    }


    /*
     * Returns the string with the given drawable shown as an image span at position start.
     */
    public final SpannableString strAddDrawble(Context context, int start, String str,
                                          int drawableId) {
        // The image replaces the single character at start, so start must lie within str. The icon
        // is drawn as a 22dp square.
        SpannableString spannableString = new SpannableString(str);
        Drawable icon = context.getResources().getDrawable(drawableId);
        int size = mActivity.getResources().getDimensionPixelSize(com.obnevio.everconnection.R.dimen.ui_22_dp);
        icon.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(icon);
        spannableString.setSpan(span, start, start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public final void styleEmptyViewForUpgrade() {
        // Nothing is styled unless both empty-state views exist.
        if (mEmptyListTitle != null && mEmptyListText != null) {
            mEmptyListText.setAllCaps(true);
        }
    }

    public final void styleEmptyViewNoNotes() {
        if (mEmptyListTitle != null && mEmptyListText != null) {
            mEmptyListTitle.setTextColor(mActivity.getResources().getColor(com.obnevio.everconnection.R.color.empty_state_color));
            mEmptyListText.setTextColor(mActivity.getResources().getColor(com.obnevio.everconnection.R.color.empty_state_color));
            mEmptyListText.setAllCaps(false);
        }
    }

    /**
     * Keep stops code shrinking from removing or renaming this method, which has no direct caller
     * here.
     */
    @RxBusSubscribe
    @Keep
    public void switchAccount(MainRxBean bean) {
        // Only in VoiceMainActivity does this event scroll the list back to the top.
        if (bean.getCode() == 2) {
            if(mActivity instanceof VoiceMainActivity) {
                mListView.setSelection(0);
            }
        }
    }

    public final ArrayList<String> tagListFromString(String label) {
        // Blank items are dropped, so "a, ,b," gives [a, b] and an empty label gives an empty
        // list.
        List<String> tagNames = Arrays.asList(label.split(","));
        ArrayList<String> result = new ArrayList<String>();
        for (String tagName : tagNames) {
            tagName = tagName.trim();
            if(!tagName.isEmpty()) {
                result.add(tagName);
            }
        }
        return result;
    }

    public final void tintMenuItemIcon(@NonNull MenuItem item, @ColorInt int tintColor) {
        // The icon is wrapped so the tint also applies on older platform versions. The item must
        // have an icon.
        Drawable wrapped = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTint(wrapped, tintColor);
        item.setIcon(wrapped);
    }

    public final void tintMenuItemIconToPrimaryColor(Menu menu, int... ids) {
        int color = ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.iconsPrimary);
        for (int id : ids) {
            // Ids with no item in this menu are skipped.
            MenuItem item = menu.findItem(id);
            if (item != null) {
                tintMenuItemIcon(item, color);
            }
        }
    }

    public boolean toggleEntityHelperReminders() {
        boolean changeMade = false;
        boolean expand = !mHideReminders;

        // The in-place toggle happens only after toggleReminders set the flag. If the helper is
        // null or the toggle fails, false is returned and nothing is rebuilt here.
        if (mEntityHelper != null && mToggleReminders) {
            LOGGER.debug("only toggling reminders, not re-making entity helpers");
            if (expand) {
                if (mEntityHelper.disableRemindersHelpers()) {
                    GATracker.trackEvent("reminder", "reminder_organization", "collapse_header", 0L);
                    changeMade = true;
                }
            } else {
                if (mEntityHelper.enableRemindersHelpers()) {
                    changeMade = true;
                }
            }

            if (changeMade) {
                mEntityHelper.createGroups();
                // Hidden reminders count toward the header. For example, 2 shown and 3 hidden
                // gives a header, and 5 is reported on expand.
                int reminders = mReminderCount + mHiddenReminderCount;

                if (reminders > 0) {
                    mEntityHelper.addReminderHeaderGroup();
                }

                if (!expand) {
                    GATracker.trackEvent("reminder", "reminder_organization", "expand_header", reminders);
                }
            } else {
                LOGGER.debug("unable to toggle reminders, re-making entity helper...");
            }
        }

        // After any toggle the stored state is reset to hidden.
        mHideReminders = true;

        // Save the setting per notebook if we're not in the All Notes or All Linked Notes
        if (mNotebookRowId > -1) {
            NotebookPreferences.getInstance().setRemindersHidden(mNotebookRowId, mHideReminders);
        } else {
            mMixedHideRemindersFlag = true;
            Preferences.getPreferences(mActivity).edit().putBoolean("NoteListFragmentHIDE_REMINDERS", mHideReminders).apply();
        }

        return changeMade;
    }

    public void toggleReminders() {
        // The flag is set before the message is posted, so the handler's refresh attempts the
        // in-place toggle.
        mToggleReminders = true;
        mHandler.sendEmptyMessage(8);
    }

    public final void trackAllNotesPageView(final boolean isBusiness) {
        if (isBusiness) {
            GATracker.trackPageView("/allBusinessNotes");
        } else {
            GATracker.trackPageView("/allNotes");
        }
    }

    public void trackMultiSelectAction(String action) {
        GATracker.trackEvent("internal_android_multiselect_action", action, null);
    }

    public final void trackSkittleFleEvent(final SkittleFleHelper.GaEvent event, final boolean force) {
        // An event is tracked once until the flag is reset, unless force is set.
        if (!mSkittleTutorialStepTracked || force) {
            SkittleFleHelper.trackEvent(event);
            mSkittleTutorialStepTracked = true;
        }
    }

    /**
     * Tracks the started or cancelled/skipped event for the given step, then resets the skittle GA tracking flag.
     * @param step current cancelled Tutorial Step
     * @param tutorialStarted was the tutorial started before getting to this step
     */
    public final void trackSkittleFleEventCancel(final Tutorial.StepRef step, final boolean tutorialStarted) {
        // Events are forced so each cancel or start is sent even when an earlier step was tracked.
        // Other steps send nothing but still reset the flag.
        switch (step) {
            case SKITTLE_CLICK_TEXT_NOTE:
                trackSkittleFleEvent(
                        tutorialStarted ? SkittleFleHelper.GaEvent.TUTORIAL_1_STARTED : SkittleFleHelper.GaEvent.TUTORIAL_1_CANCELED,
                        true
                );
                break;
            case SKITTLE_CLICK_CAMERA:
                trackSkittleFleEvent(
                        tutorialStarted ? SkittleFleHelper.GaEvent.TUTORIAL_2_STARTED : SkittleFleHelper.GaEvent.TUTORIAL_2_SKIPPED,
                        true
                );
                break;

            case SKITTLE_CLICK_REMINDER:
            case SKITTLE_CLICK_HANDWRITING:
                trackSkittleFleEvent(
                        tutorialStarted ? SkittleFleHelper.GaEvent.TUTORIAL_3_STARTED : SkittleFleHelper.GaEvent.TUTORIAL_3_SKIPPED,
                        true
                );
                break;
        }

        // Resetting lets the next tutorial step be tracked.
        resetSkittleFleEventTracked();
    }

    /**
     * updates position of the reminder action mode overlay based on list scroll and
     * animates overlay visibility. Call with 'false' to skip animation.
     *
     * @param animate whether to fade the overlay in
     */
    public void updateActionModeOverlayPosition(boolean animate) {

        if (!isActionModeStarted()) {
            return;
        }

        if (mActionModeOverlay == null) {
            return;
        }

        // i walks the adapter positions of the visible rows, because the header views are
        // subtracted. For example, with firstVisible=5, one header and 4 children, i runs from 4
        // to 7, and each one maps back to child index i-4, which gives 0 to 3.
        int i = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
        int largestVisibleRemindersSectionIdx = -1;

        while (i < mListView.getChildCount() + (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount())) {

            // still possible to get negative position w/o additional check...
            if (i >= 0) {
                int groupPosition = mAdapter.getGroupPosition(i);
                if (mAdapter.isReminderGroup(groupPosition) || mAdapter.isReminderHeader(groupPosition)) {
                    // The result is a child index within the ListView, not an adapter position, so
                    // it can be passed to getChildAt. It ends up as the last visible reminder row.
                    largestVisibleRemindersSectionIdx = i - mListView.getFirstVisiblePosition() + mListView.getHeaderViewsCount();
                }
            }

            i++;
        }
        // If no reminder row is visible, this is 0, so the first visible child is treated as the
        // first row after the reminders.
        int viewAfterRemindersIdx = largestVisibleRemindersSectionIdx + 1;

        // check if we even have a view after reminders
        if (viewAfterRemindersIdx < mListView.getChildCount()) {
            View viewAfterReminders = mListView.getChildAt(viewAfterRemindersIdx);

            // In reminder action mode the full-size overlay is pushed down to start below the
            // reminders, which covers the notes. Math.max keeps it from moving above the list top
            // when that row is partly scrolled off.
            if (mRemindersActionMode) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                mActionModeOverlay.setLayoutParams(layoutParams);
                mActionModeOverlay.setTranslationY(Math.max(0, viewAfterReminders.getY()));
            } else {
                // Otherwise the overlay is sized to the height above the first non-reminder row.
                // That covers only the reminders, and taps on them are blocked while it shows.
                if (viewAfterReminders != null && viewAfterReminders.getY() >= 0) {// overlay covers the reminders above the first note
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            (int) viewAfterReminders.getY());
                    mActionModeOverlay.setLayoutParams(layoutParams);
                    mActionModeOverlay.setTranslationY(0);
                    mActionModeOverlay.setVisibility(View.VISIBLE);
                    blockReminderItemsSelection(true);
                } else {
                    // no reminders visible above the notes: hide the overlay
                    mActionModeOverlay.setVisibility(View.GONE);
                    blockReminderItemsSelection(false);
                    // The early return keeps a hidden overlay from being faded in by the animation
                    // below.
                    return;
                }
            }
        } else if (mRemindersActionMode) {
            // no reminders below: slide space overlay below list, fading it out isn't necessary
            mActionModeOverlay.setTranslationY(mListView.getHeight());
        }

        if (animate) {
            try {
                AlphaAnimation scaleAnim = new AlphaAnimation(0.0f, 1.0f);
                scaleAnim.setDuration(200);
                mActionModeOverlay.startAnimation(scaleAnim);
            } catch (Exception e) {
                LOGGER.error("updateActionModeOverlayPosition - exception thrown in animation block");
            }
        }
    }

    /**
     * Updates the list for the selected notes or reminders, or for the single selected note,
     * ending multi-select mode if the update fails.
     */
    public void updateNoteList() {
        try {
            // Multi-selected notes take precedence over selected reminders. With neither, only the
            // single selected note is updated.
            if (mNoteMultiSelectMap.size() > 0) {
                // This iterates over a copy because noteListUpdated may change the selection map.
                // The containsKey check skips positions removed earlier in the same loop.
                for (Map.Entry<Integer, String> entry : new HashMap<>(mNoteMultiSelectMap).entrySet()) {
                    if (!mNoteMultiSelectMap.containsKey(entry.getKey())) {
                        LOGGER.warn("updateNoteList - skipping because updated contains position = " + entry.getKey());
                    }
                    else {
                        noteListUpdated(mEntityHelper, entry.getKey(), entry.getValue());
                    }
                }
            } else if (mSelectedReminderMap.size() > 0) {
                for (Map.Entry<Integer, String> entry : new HashMap<>(mSelectedReminderMap).entrySet()) {
                    if (!mSelectedReminderMap.containsKey(entry.getKey())) {
                        LOGGER.warn("updateNoteList - skipping because updated contains position = " + entry.getKey());
                    }
                    else {
                        noteListUpdated(mEntityHelper, entry.getKey(), entry.getValue());
                    }
                }
            } else {
                noteListUpdated(mEntityHelper, mSelectedPosition, mSelectedGuid);
            }
        }
        catch (Exception exception) {
            LOGGER.error("updateNoteList - exception thrown updating while in multiselect mode: ", exception);
            // Any failure ends multi-select mode, so the list is not left holding a stale
            // selection.
            endMultiSelectNoteActionMode();
        }
    }

}
