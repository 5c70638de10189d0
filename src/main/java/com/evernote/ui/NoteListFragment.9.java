package com.evernote.ui;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.NoteType;
import com.evernote.util.Global;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import java.util.HashMap;
import java.util.List;

public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {
    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);
    public NotesFilter mCurrentFilter;
    public volatile String mDefaultBusinessNotebook;
    public boolean mDisplayedReminderBanner;
    @Nullable
    public NotesHelper mEntityHelper;
    public String mInfoScreen;
    public boolean mIsBusinessNotebook;
    public boolean mIsBusinessNotebookPublished;
    public boolean mIsBusinessStack;
    public boolean mIsBusinessTags;
    public boolean mIsUserInBusinessContext;
    public String mLinkedNotebookGuid;
    public NotebookRestrictions mLinkedNotebookRestrictions;
    public int mNotebookCoverTopMargin;
    public int mNotebookRowId;
    public String mNotebookTitle;
    public String mReminderNBGuid;
    public String mReminderNoteGuid;
    public String mSearchUserVisibleString;
    public boolean mIntentHandled = false;
    public HashMap<String, Boolean> mReminderIntermediateStateMap = new HashMap<>();
    public boolean mShouldRefreshPermissions = true;
    public boolean mIsLinked = false;
    public boolean mbInited = false;
    public boolean mbIsSearch = false;
    public boolean mbIsInternalSearch = false;
    public boolean mbIsCreateShortcut = false;
    public NotesHelper.Sort mCurrentSortCriteria = NotesHelper.Sort.load("NoteListFragment", NotesHelper.Sort.BY_DATE_UPDATED_91);
    public boolean mToggleReminders = false;

    public final boolean handleIntentInternal(Intent mIntent) {
        if (mIntent != null && this.mbInited && this.mActivity != null) {
            String title = this.mActivity.getString(R.string.all_notes);
            Bundle extras = mIntent.getExtras();
            NotebookRestrictions notebookRestrictions = null;
            this.mInfoScreen = null;
            this.mIsUserInBusinessContext = getAccount().isBusinessContext();
            NotesFilter notesFilter = new NotesFilter(getAccount());
            notesFilter.setFilterByAll(this.mIsUserInBusinessContext);
            String action = mIntent.getAction();
            this.mbIsSearch = false;
            if ("android.intent.action.CREATE_SHORTCUT".equals(action)) {
                this.mbIsCreateShortcut = true;
                title = this.mActivity.getString(R.string.create_shortcut);
            } else if ("com.obnevio.everconnection.action.SEARCH_NOTES".equals(action)) {
                this.mbIsSearch = true;
                String stringExtra = mIntent.getStringExtra("query");
                String searchQuery = TextUtils.isEmpty(stringExtra) ? "*" : stringExtra + "*";
                this.mSearchUserVisibleString = stringExtra;
                title = this.mActivity.getString(R.string.notes_search, stringExtra);
                notesFilter.setFilter(3, searchQuery, null);
            }
            if ("android.intent.action.SEARCH".equals(action)) {
                this.mbIsSearch = true;
                String queryExtra = mIntent.getStringExtra("query");
                String searchQuery = mIntent.getStringExtra("query") + "*";
                this.mSearchUserVisibleString = queryExtra;
                title = this.mActivity.getString(R.string.notes_search, queryExtra);
                notesFilter.setFilter(3, searchQuery, null);
            } else if ("com.obnevio.everconnection.intent.action.VIEW".equals(action)) {
                this.mbIsSearch = true;
                String dataString = mIntent.getDataString();
                if (dataString.endsWith("*")) {
                    // Show the query without its trailing wildcard
                    this.mSearchUserVisibleString = dataString.substring(0, dataString.length() - 1);
                }
                title = this.mActivity.getString(R.string.notes_search, this.mSearchUserVisibleString);
                notesFilter.setFilter(3, dataString, null);
            }
            String linkedNotebookGuid;
            boolean isLinked;
            boolean isBusinessNotebook;
            if (extras != null) {
                String key = extras.getString("KEY");
                String name = extras.getString("NAME");
                linkedNotebookGuid = extras.getString("LINKED_NB");
                isLinked = !TextUtils.isEmpty(linkedNotebookGuid);
                int restrictionsValue = extras.getInt("LINKED_NB_RESTRICTIONS", -1);
                if (restrictionsValue != -1) {
                    notebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(restrictionsValue);
                }
                isBusinessNotebook = extras.getBoolean("IS_BUSINESS_NB", false);
                this.mIsBusinessTags = extras.getBoolean("IS_BUSINESS_TAG", false);
                this.mIsBusinessNotebookPublished = extras.getBoolean("IS_BUSINESS_NB_PUBLISHED", false);
                List<ContentClass> listFromBundle = ContentClass.listFromBundle(extras);
                notesFilter.setContentClass(listFromBundle);
                notesFilter.setLocationWhereClause(extras.getString("LOCATION_FILTER"));
                if (extras.containsKey("LOCATION_FILTER")) {
                    if (!TextUtils.isEmpty(name)) {
                        title = this.mActivity.getString(R.string.notes_at, name);
                    } else {
                        title = this.mActivity.getString(R.string.notes_with_places);
                    }
                }
                if (extras.containsKey("TAG_LIST")) {
                    if (extras.containsKey("FILTER_BY") && extras.getInt("FILTER_BY") == 10) {
                        isLinked = true;
                    }
                    String tagList = extras.getString("TAG_LIST");
                    if (!TextUtils.isEmpty(tagList) && !tagList.contains(",") && key == null) {
                        key = tagList;
                    } else {
                        notesFilter.setOtherWhereClause(getAccount().notes().getMultiTagWhereClause(tagList, isLinked));
                    }
                    title = null;
                } else {
                    // The extra's name becomes the title; the title so far is kept as a fallback
                    String extraName = name;
                    name = title;
                    title = extraName;
                }
                if (!Evernote.isPublicBuild()) {
                    LOGGER.info("handleIntent()::action=" + mIntent.getAction() + "key=" + key + " name=" + title + " isLinked=" + isLinked + " linked NB guid=" + linkedNotebookGuid + "::mContentClass=" + listFromBundle);
                }
                boolean hasKey = !TextUtils.isEmpty(key);
                if (hasKey && !mIntent.hasExtra("EXTRA_ACCOUNT_ID") && extras.getInt("FILTER_BY", -1) == 2) {
                    if (isBusinessNotebook && !this.mIsUserInBusinessContext) {
                        this.mIsUserInBusinessContext = true;
                    } else if (!isBusinessNotebook && this.mIsUserInBusinessContext) {
                        this.mIsUserInBusinessContext = false;
                    }
                    notesFilter.setFilterByAll(this.mIsUserInBusinessContext);
                }
                if (hasKey || !TextUtils.isEmpty(title) || extras.containsKey("FILTER_BY")) {
                    int filterBy = extras.getInt("FILTER_BY");
                    int filterType;
                    if (isFilterByAllNotes(filterBy)) {
                        if (this.mIsUserInBusinessContext) {
                            filterType = 7;
                            isLinked = true;
                        } else {
                            filterType = 0;
                        }
                    } else {
                        filterType = filterBy;
                    }
                    if (filterBy == 18 && this.mIsUserInBusinessContext) {
                        notesFilter.setOtherWhereClause(getAccount().notes().getUserLinkedNotesClause(getAccount().getUserId()));
                        name = this.mActivity.getString(R.string.my_notes);
                    } else if (filterType != 1) {
                        if (filterType == 10) {
                            if (!TextUtils.isEmpty(title)) {
                                name = title;
                            }
                            isLinked = true;
                        } else if (filterType == 2) {
                            refreshToolbar();
                            if (!TabletUtil.isTablet()) {
                                this.mNotebookCoverTopMargin = (int) this.mActivity.getResources().getDimension(R.dimen.notebook_cover_top_margin_phone);
                            } else {
                                this.mNotebookCoverTopMargin = (int) this.mActivity.getResources().getDimension(R.dimen.notebook_cover_top_margin_tablet);
                            }
                            name = "";
                        } else if (filterType == 3) {
                            this.mbIsSearch = true;
                            this.mbIsInternalSearch = true;
                            this.mSearchUserVisibleString = title;
                            name = this.mActivity.getString(R.string.notes_search, title);
                        } else if (filterType == 9) {
                            this.mbIsSearch = true;
                            this.mbIsInternalSearch = true;
                            this.mSearchUserVisibleString = title;
                            name = this.mActivity.getString(R.string.notes_search, title);
                            isLinked = true;
                        } else if (filterType == 5) {
                            this.mIsBusinessStack = extras.getBoolean("IS_BUSINESS_STACK");
                            isLinked |= this.mIsBusinessStack;
                            name = title;
                        } else if (filterType == 6) {
                            name = this.mActivity.getString(R.string.all_linked_notes);
                            isLinked = true;
                        } else if (filterType == 7) {
                            name = this.mActivity.getString(R.string.all_notes);
                            isBusinessNotebook = true;
                            isLinked = true;
                        } else if (filterType == 12) {
                            notesFilter.setSubKey(extras.getString("RELATED_EMPHASIZE"));
                        } else if (!isTrash(filterType)) {
                            if (!TextUtils.isEmpty(title)) {
                                if (!isFilterByAllNotes(filterType)) {
                                    name = title;
                                } else {
                                    name = this.mActivity.getString(R.string.all_notes);
                                }
                            }
                        } else {
                            boolean businessContext = Global.accountManager().getAccount().isBusinessContext();
                            name = this.mActivity.getString(businessContext ? R.string.business_trash : R.string.trash);
                            if (filterType == 15) {
                                isBusinessNotebook = true;
                                isLinked = true;
                            }
                        }
                    } else if (!TextUtils.isEmpty(title)) {
                        name = title;
                    }
                    if (notesFilter.hasContentClass(ContentClass.SAMSUNG_SNOTE)) {
                        title = this.mActivity.getString(R.string.s_notes);
                    } else if (notesFilter.hasContentClass(ContentClass.QMEMO)) {
                        title = this.mActivity.getString(R.string.qmemo_final);
                    } else {
                        title = name;
                    }
                    if (TextUtils.isEmpty(extras.getString("LINKED_NB"))) {
                        notesFilter.setFilter(filterType, key, isLinked);
                    } else {
                        notesFilter.setFilter(filterType, key, extras.getString("LINKED_NB"));
                    }
                } else if (extras.containsKey("INFO_SCREEN")) {
                    this.mInfoScreen = extras.getString("INFO_SCREEN");
                    notesFilter.setFilter(4, "none", null);
                    title = null;
                } else if (TextUtils.isEmpty(title) && notesFilter.hasContentClass(ContentClass.SKITCH)) {
                    if (extras.getBoolean("IS_PICKER_MODE", false)) {
                        title = this.mActivity.getString(R.string.skitch_select_title);
                    } else {
                        title = this.mActivity.getString(R.string.skitches);
                    }
                } else if (!TextUtils.isEmpty(title)) {
                    if (isFilterByAllNotes(extras.getInt("FILTER_BY"))) {
                        title = this.mActivity.getString(R.string.all_notes);
                    }
                } else {
                    title = name;
                }
                if (extras.getLong("ExtraThreadId", -1L) > 0L) {
                    showReturnToWorkChatToolTipIfNeeded();
                }
                if (extras.getBoolean("fd_share_notebook", false)) {
                    showShareNotebookHelp();
                }
            } else {
                isBusinessNotebook = false;
                linkedNotebookGuid = null;
                notebookRestrictions = null;
                isLinked = false;
            }
            this.mIsLinked = isLinked || isBusinessNotebook || this.mIsUserInBusinessContext;
            setBundle(extras);
            setLinked(this.mIsLinked);
            if (this.mCurrentFilter == null || !this.mCurrentFilter.equals(notesFilter)) {
                this.mIntent = mIntent;
                this.mCurrentFilter = notesFilter;
                this.mIsBusinessNotebook = isBusinessNotebook;
                this.mLinkedNotebookRestrictions = notebookRestrictions;
                this.mLinkedNotebookGuid = linkedNotebookGuid;
                this.mNotebookTitle = null;
                this.mCurrentSortCriteria = NotesHelper.Sort.load("NoteListFragment", NotesHelper.Sort.BY_DATE_UPDATED_91);
                if (this.mIsLinked && this.mCurrentSortCriteria == NotesHelper.Sort.BY_NOTE_SIZE) {
                    LOGGER.warn("handleIntentInternal - mIsLinked is true and sorting by size; defauling to sorting by recently updated");
                    this.mCurrentSortCriteria = NotesHelper.Sort.BY_DATE_UPDATED_91;
                }
                if (isFilterByNotebooks() && this.mCurrentSortCriteria == NotesHelper.Sort.BY_NOTEBOOK_AZ) {
                    LOGGER.warn("handleIntentInternal - isFilterByNotebooks() true and sorting by Notebook; defauling to sorting by recently updated");
                    this.mCurrentSortCriteria = NotesHelper.Sort.BY_DATE_UPDATED_91;
                }
                this.mNotebookRowId = -1;
                this.mShouldRefreshPermissions = true;
                if (this.mIsLinked && this.mLinkedNotebookRestrictions == null) {
                    this.mLinkedNotebookRestrictions = LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions();
                }
                getBaseNoteUri();
                this.mDisplayedReminderBanner = false;
                this.mToggleReminders = false;
                updateScreenTitle(title, this.mIsUserInBusinessContext);
                showShortcutInfoBar();
                if (shouldDefaultNotebookBeBusiness()) {
                    this.mDefaultBusinessNotebook = getAccount().info().getDefaultBusinessNotebook();
                    if (TextUtils.isEmpty(this.mDefaultBusinessNotebook)) {
                        setupDefaultBusinessNotebook(false);
                    }
                } else {
                    this.mDefaultBusinessNotebook = null;
                }
                checkIsEditable();
                this.mIntentHandled = true;
                return true;
            }
            return false;
        }
        if (mIntent != null) {
            this.mIntent = mIntent;
        }
        return false;
    }

    @Override
    public void handleNewNoteClick() {
        handleNewNoteClick(this.mActivity, null, false, NoteType.TEXT);
    }

    @Override
    public void handleNoteClick(int position, @Nullable View view) {
        handleNoteClick(position, view, false);
    }

    @Override
    public void handleReminderCompletedClick(View view, int position) {
        GATracker.trackEvent("reminder", "reminder_action", "mark_done", 0L);
        LOGGER.debug("handleReminderCompletedClick()::position=" + position);
        long taskCompleteDate = this.mEntityHelper.getTaskCompleteDate(position);
        final String guid = this.mEntityHelper.getGuid(position);
        final String notebookGuid = this.mIsLinked ? this.mEntityHelper.getNotebookGuid(position) : null;
        if (!TextUtils.isEmpty(guid)) {
            boolean isChecked = ((CheckBox) view).isChecked();
            Boolean bool = this.mReminderIntermediateStateMap.get(guid);
            // The check box disagrees with the pending state, so follow the check box
            if (bool != null && isChecked != bool.booleanValue()) {
                if (!isChecked) {
                    taskCompleteDate = 1L;
                } else {
                    taskCompleteDate = 0L;
                }
            }
            this.mReminderIntermediateStateMap.put(guid, Boolean.valueOf(isChecked));
        }
        try {
            setProgressBarVisibility(true);
            final long nTaskCompleteDate = taskCompleteDate;
            ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(Evernote.getEvernoteApplicationContext(), getAccount(), guid, notebookGuid, new IAsyncTaskResult() {

                @Override
                public void result(Exception exc, Object obj) {
                    try {
                        if (!NoteListFragment.this.isAttachedToActivity()) {
                            return;
                        }
                        NoteListFragment.this.setProgressBarVisibility(false);
                        if (exc == null) {
                            NoteListFragment.LOGGER.debug("reminder complete/uncomplete nTaskCompleteDate = " + nTaskCompleteDate);
                            if (nTaskCompleteDate == 0L) {
                                ToastUtils.showToast(R.string.reminder_done, 1);
                            } else {
                                ToastUtils.showToast(R.string.reminder_undone, 1);
                            }
                            ReminderUtil.startReminderService(Evernote.getEvernoteApplicationContext());
                            return;
                        }
                        ToastUtils.showToast(R.string.operation_failed, 1);
                        NoteListFragment.LOGGER.error("reminder: could not be marked complete/uncomplete nTaskCompleteDate = " + nTaskCompleteDate, exc);
                    } catch (Exception e) {
                        NoteListFragment.LOGGER.debug("reminder complete/uncomplete error nTaskCompleteDate = " + nTaskCompleteDate, e);
                        NoteListFragment.this.setProgressBarVisibility(false);
                        ToastUtils.showToast(R.string.operation_failed, 1);
                    }
                }

                @Override
                public void cancelled() {
                    try {
                        NoteListFragment.LOGGER.error("reminder: could not be marked complete/uncomplete due to cancel");
                        NoteListFragment.this.mReminderIntermediateStateMap.remove(guid);
                        if (!NoteListFragment.this.isAttachedToActivity()) {
                            return;
                        }
                        NoteListFragment.this.setProgressBarVisibility(false);
                        ToastUtils.showToast(R.string.operation_failed, 1);
                    } catch (Exception e) {
                        NoteListFragment.LOGGER.debug("reminder cancel error", e);
                        NoteListFragment.this.setProgressBarVisibility(false);
                        ToastUtils.showToast(R.string.operation_failed, 1);
                    }
                }
            });
            if (taskCompleteDate == 0L) {
                reminderAsyncTask.completeReminder(true, true);
                GATracker.trackEvent("internal_android_click", "NoteListFragment", "done_reminder", 0L);
            } else {
                reminderAsyncTask.undoReminderDone(true, true);
                GATracker.trackEvent("internal_android_click", "NoteListFragment", "undone_reminder", 0L);
            }
        } catch (Exception e) {
            setProgressBarVisibility(false);
            ToastUtils.showToast(R.string.operation_failed, 1);
            LOGGER.error("reminder could not be marked complete:", e);
        }
    }

    @Override
    public void handleReminderDateChange(View view, int position) {
        LOGGER.debug("handleReminderDateChange()::position=" + position);
        Intent intent = new Intent(this.mActivity, DateTimePickerActivity.class);
        long taskDueDate = this.mEntityHelper.getTaskDueDate(position);
        intent.putExtra("EXTRA_DATE", taskDueDate);
        this.mReminderNoteGuid = this.mEntityHelper.getGuid(position);
        this.mReminderNBGuid = null;
        if (this.mIsLinked) {
            this.mReminderNBGuid = this.mEntityHelper.getNotebookGuid(position);
        }
        GATracker.trackEvent("reminder", "reminder_action", taskDueDate == 0L ? "set_date" : "change_date", 0L);
        handleFragmentAction(intent, 4);
    }
}
