package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.SnippetHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ActivityUtil;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.note.utils.NoteListFragmentUtils;
import ext.android.content.ContextKt;

public class NoteListFragment extends EvernoteFragment implements
        EntityHelper.HelperRefreshListener,
        ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ProgressAsyncTask.Callback, ViewOptionsHelper.ViewOptionsProvider, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);
    /**
     * Extra click logging is tied to internal builds.
     */
    public static final boolean DEBUG_DND = Global.features().isInternalBuild();

    public Context mContext = Evernote.getEvernoteApplicationContext();

    public boolean mIsNotebookOffline = false;
    /**
     * -1 means the size is not known yet.
     */
    public long mNotebookSizeInBytes = -1;

    // opens notes in a standalone activity when set
    public boolean mPopUp = false;
    @Nullable
    public NotesHelper mEntityHelper;
    public ListConverter mAdapter = null;
    public boolean mIsLinked = false;
    public boolean mbIsTablet = false;
    public boolean mbIsSearch = false;
    public boolean mbIsCreateShortcut = false;

    @Nullable
    public String mNoteStoreUrl;

    public NotesFilter mCurrentFilter;
    public boolean mIsBusinessNotebook;
    public boolean mIsBusinessTags;
    public boolean mIsUserInBusinessContext;
    public NotebookRestrictions mLinkedNotebookRestrictions;
    public boolean mDisablePromptForDefaultNotebook;

    public volatile String mDefaultBusinessNotebook;
    public volatile NotebookRestrictions mDefaultBusinessNotebookPermissions;
    public boolean mReminderCreationInProgress;
    public boolean mRemindersActionMode;
    public boolean mStartReminderForResult;

    public ISkittles mSkittles;
    public boolean mSlideInImmediate;

    /**
     * Restores the sort saved under "NoteListFragment", defaulting to date updated.
     */
    public NotesHelper.Sort mCurrentSortCriteria = NotesHelper.Sort.load("NoteListFragment", NotesHelper.Sort.BY_DATE_UPDATED_91);

    public ViewGroup mEmptyView;

    public ViewGroup mEmptyViewHolder;

    public ImageView mEmptyListImageView;
    public TextView mEmptyListTitle;
    public TextView mEmptyListText, mEmptyListIcon;
    public ViewStub mEmptyViewStub;

    /**
     * Inflates the stub on the first call only and keeps the found views for later calls. The icon
     * text wins over the drawable, and the holder is always made visible at the end.
     */
    public final void fillEmptyView(final String icon, final Drawable imageDraw, final @StringRes int titleId, final String text) {
        if (mEmptyView == null) {
            mEmptyView = (ViewGroup) mEmptyViewStub.inflate();
            mEmptyViewHolder = mEmptyView.findViewById(com.obnevio.everconnection.R.id.empty_view_holder);
            mEmptyListIcon = mEmptyView.findViewById(com.obnevio.everconnection.R.id.empty_list_icon);
            mEmptyListImageView = mEmptyView.findViewById(com.obnevio.everconnection.R.id.empty_list_image_view);
            mEmptyListTitle = mEmptyView.findViewById(com.obnevio.everconnection.R.id.empty_list_title);
            mEmptyListText = mEmptyView.findViewById(com.obnevio.everconnection.R.id.empty_list_text);
            NoteListFragmentUtils.INSTANCE.emptyListTouchEvent(getContext(), this, mEmptyViewHolder);
        }
        mEmptyListTitle.setText(titleId);
        mEmptyListTitle.setTextColor(mActivity.getResources().getColor(com.obnevio.album.R.color.yxcommon_day_note_list_empty_title));

        mEmptyListText.setVisibility(View.VISIBLE);
        // The drawable goes right after the first left double quotation mark. For "Tap “x”" the
        // quote is at index 4, so the position is 5. With no such mark, indexOf gives -1 and the
        // position is 0. text must be non-null.
        SpannableString ss = strAddDrawble(mContext, text.indexOf("\u201c") + 1, text, com.obnevio.everconnection.R.mipmap.ic_create_voice_note);
        mEmptyListText.setText(ss);
        mEmptyListText.setTextColor(mActivity.getResources().getColor(com.obnevio.album.R.color.yxcommon_day_note_list_empty_content));


        int padding = Utils.convertToPx(120.0F);
        mEmptyViewHolder.setPadding(0, 0, 0, padding);

        // Hide both first so at most one of icon or image shows, and neither when both arguments
        // are null.
        mEmptyListIcon.setVisibility(View.GONE);
        mEmptyListImageView.setVisibility(View.GONE);
        if (icon != null) {
            mEmptyListIcon.setVisibility(View.VISIBLE);
            mEmptyListIcon.setText(icon);
        } else if (imageDraw != null) {
            mEmptyListImageView.setImageDrawable(imageDraw);
            // On phones in landscape the drawable is set but stays hidden, leaving room for the
            // text.
            if (mbIsTablet || !ContextKt.isLandscape(mActivity)) {
                mEmptyListImageView.setVisibility(View.VISIBLE);
            }
        }

        mEmptyViewHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Handle a click on the new note icon.
     *
     * @param context  The Activity that starts the new note screen.
     * @param anchorTo This optional view will provide a transition animation if
     *                 present.
     * @param noteType The type of note to be created.
     */
    public void handleNewNoteClick(Activity context, View anchorTo, boolean createShortcut, NoteType noteType) {

        LOGGER.info("handleNewNoteClick() - " + noteType);

        if (noteType == null || context == null) return;

        final Intent intent = new Intent();

        // While this flag is set, the click only starts default business notebook setup and clears
        // the flag, so no note is created until the next click.
        if (mDisablePromptForDefaultNotebook) {
            GATracker.trackEvent("internal_android_click", "NoteListFragment", "addBusinessNoteDefaultNoteSetup", 0);
            mDisablePromptForDefaultNotebook = false;
            setupDefaultBusinessNotebook(true);
            return;
        }

        // Filter 1 is the tag view (see the tag check below). Business tags are excluded, so they
        // still follow the linked notebook path.
        boolean shouldStartInDefaultNotebook =
                mCurrentFilter != null && mCurrentFilter.getFilterBy() == 1 && !mIsBusinessTags;

        if (mIsLinked && !shouldStartInDefaultNotebook) {

            // we will create a new note in the current linked notebook
            boolean success = false;
            String notebookGuid = null;
            boolean isDefaultNotebook = true;

            // A set business default notebook takes priority. If it is not writable the note goes
            // to the personal default notebook, even when the linked notebook itself is writable.
            if (mDefaultBusinessNotebook != null) {
                // we will try to create a note in business default notebook first
                if (LinkedNotebookRestrictionsUtil.isNotebookWritable(mDefaultBusinessNotebookPermissions)) {
                    notebookGuid = mDefaultBusinessNotebook;
                    success = true;
                }
            } else {
                if (LinkedNotebookRestrictionsUtil.isNotebookWritable(mLinkedNotebookRestrictions)) {
                    // A writable linked notebook without a notebook filter puts a null
                    // LINKED_NOTEBOOK_GUID, and EXTRA_IS_DEFAULT_NOTEBOOK stays true.
                    if (isFilterByNotebooks()) {
                        notebookGuid = getFilterNotebookGuid();
                        isDefaultNotebook = false;
                    }
                    success = true;
                }
            }
            if (success) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", notebookGuid);
            } else {
                // The toast explaining the fallback appears only under filter 2; the fallback
                // itself happens for any filter.
                if (mCurrentFilter != null && mCurrentFilter.getFilterBy() == 2) {
                    ToastUtils.showToast(mActivity.getResources().getString(com.obnevio.everconnection.R.string.create_note_in_default_notebook_msg), 1);
                }
                intent.putExtra("NOTEBOOK_GUID", getAccount().info().getDefaultPersonalNotebook());
            }
            intent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", isDefaultNotebook);
        } else if (isFilterByNotebooks()) {

            // we will create a new note in the current regular notebook
            intent.putExtra("NOTEBOOK_GUID", getFilterNotebookGuid());
            intent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", false);
        }

        if (!TextUtils.isEmpty(mNoteStoreUrl)) {
            intent.putExtra("NOTE_STOREURL", mNoteStoreUrl);
        }
        if (mVisibleState != 0) {
            // check if we are in tag view.
            if (mCurrentFilter.getFilterBy() == 1) {
                // get the tag names and add it to the intent as an extra.
                if (mIntent != null) {
                    Bundle b = mIntent.getExtras();
                    if (b != null && b.containsKey("NAME")) {
                        intent.putStringArrayListExtra("TAG_NAME_LIST", tagListFromString(b.getString("NAME")));
                    }
                }
            }
        }

        Intent returnedIntent = SkittlesController.getNewNoteIntent(mActivity, intent, noteType, createShortcut, mIsUserInBusinessContext);

        Global.accountManager().putAccount(returnedIntent, getAccount());

        if (returnedIntent == null) {
            return;
        }

        // The for-result flag is one-shot: cleared after launch with request code 10, so later
        // reminders use the animated launch.
        if (noteType == NoteType.REMINDER && mStartReminderForResult) {
            mReminderCreationInProgress = true;
            startActivityForResult(returnedIntent, 10);
            mStartReminderForResult = false;
        } else {
            ActivityUtil.startActivityWithExpandFromViewAnimation(context, returnedIntent, anchorTo);
        }
    }

    public void handleNoteClick(int position, @Nullable View anchorTo, boolean allowSkitch) {
        if (DEBUG_DND) {
            LOGGER.info("handleNoteClick - position = " + position
                    + "; isActionModeStarted = " + isActionModeStarted()
                    + "; mRemindersActionMode = " + mRemindersActionMode);
        }
        // Negative positions never reach the adapter or helper.
        if (position < 0) {
            LOGGER.warn("handleNoteClick - position is negative; returning now");
            return;
        }
        // In action mode a click changes selection instead of opening. Reminder rows respond only
        // in reminders action mode, note rows only outside it, and a mismatched click is ignored.
        if (isActionModeStarted()) {
            // selection.
            final int groupPosition = mAdapter.getGroupPositionFromCursorPosition(position);
            final boolean isItemReminderGroup = mAdapter.isReminderGroup(groupPosition);

            if (isItemReminderGroup && mRemindersActionMode) {
                int currentItemPosition = mAdapter.getRawPositionFromCursorPosition(position);
                selectReminder(currentItemPosition, position);
                return;
            }

            if (!isItemReminderGroup && !mRemindersActionMode) {
                addMultiSelectPosition(position, anchorTo);
            }
            return;
        }

        setSelectedPosition(position, mEntityHelper.getGuid(position));

        try {
            // In shortcut-creation mode the note is not opened. A pin-shortcut result is returned
            // to the caller and the activity finishes.
            if (mbIsCreateShortcut) {
                Intent shortcutIntent = new Intent();
                shortcutIntent.setAction("com.obnevio.everconnection.action.VIEW_NOTE");
                shortcutIntent.putExtra("GUID", mEntityHelper.getGuid(position));
                shortcutIntent.putExtra("NAME", mEntityHelper.getTitle(position));

                shortcutIntent.putExtra("NOTE_RESTRICTIONS", mEntityHelper.getNoteRestrictionsInt(position));
                if (mIsLinked) {
                    shortcutIntent.putExtra("LINKED_NB", mEntityHelper.getNotebookGuid(position));
                    shortcutIntent.putExtra("LINKED_NB_RESTRICTIONS", mEntityHelper.getNotebookRestrictions(position));
                    shortcutIntent.putExtra("IS_BUSINESS_NB", mIsBusinessNotebook);
                }
                if (!TextUtils.isEmpty(mNoteStoreUrl)) {
                    shortcutIntent.putExtra("NOTE_STOREURL", mNoteStoreUrl);
                }

                Global.accountManager().putAccount(shortcutIntent, getAccount());

                // A 48x48 note thumbnail is used when one exists, otherwise the launcher shortcut
                // drawable.
                Bitmap bitmap = SnippetHelper.getSnippetThumbnail(mActivity, mEntityHelper, position, mIsLinked, 48, 48, getAccount());
                IconCompat iconCompat;
                if (bitmap != null) {
                    iconCompat = IconCompat.createWithBitmap(bitmap);
                } else {
                    iconCompat = IconCompat.createWithResource(mActivity, com.obnevio.everconnection.R.drawable.vd_ic_launcher_shortcut);
                }

                String shortcutName = mEntityHelper.getTitle(position);
                // The title is also the shortcut id, so two notes with the same title produce the
                // same id.
                ShortcutInfoCompat pinShortcutInfo =
                        new ShortcutInfoCompat.Builder(mContext, shortcutName)
                                .setIntent(shortcutIntent)
                                .setIcon(iconCompat)
                                .build();

                Intent result = ShortcutManagerCompat.createShortcutResultIntent(mContext, pinShortcutInfo);

                setResult(Activity.RESULT_OK, result);
                finishActivity();

                GATracker.trackEvent("internal_android_click", "NoteListFragment", "createShortcut", 0);

            } else {
                ContentClass contentClass = mEntityHelper.getContentClassObject(position);

                // An empty content class falls back to the one derived from the note's source app.
                if (contentClass.isEmpty()) {
                    contentClass = ContentClass.ofSourceApp(mEntityHelper.getSourceApp(position));
                }
                // The note goes to its helper app only if one exists or an upsell intent is
                // offered. Skitch also needs allowSkitch, and personal-only classes need a
                // personal note.
                if ((contentClass.hasAppHelper() || contentClass.getUpsellIntent(mActivity) != null) &&
                        (!ContentClass.SKITCH.equals(contentClass) || allowSkitch) &&
                        (!contentClass.onlyAllowsPersonal() || mEntityHelper.isPersonalNote(position))) {
                    String guid = mEntityHelper.getGuid(position);
                    String notebookGuid = mEntityHelper.getNotebookGuid(position);

                    Intent i = new Intent(mActivity.getApplicationContext(), ContentClassAppLaunchActivity.class);
                    i.putExtra("NOTE_GUID", guid);
                    if (mIsLinked) {
                        i.putExtra("LINKEDNB_GUID", notebookGuid);
                    }
                    contentClass.saveIn(i);

                    handleFragmentAction(i);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("note_guid", mEntityHelper.getGuid(position));
                intent.putExtra("NOTE_TYPE", 4);
                intent.putExtra("NAME", mEntityHelper.getTitle(position));
                intent.putExtra("NOTE_RESTRICTIONS", mEntityHelper.getNoteRestrictionsInt(position));

                if (!TextUtils.isEmpty(mNoteStoreUrl)) {
                    intent.putExtra("NOTE_STOREURL", mNoteStoreUrl);
                }

                // Only filter 15 counts here, although isTrash also accepts 14.
                boolean showingTrash = mCurrentFilter != null && mCurrentFilter.getFilterBy() == 15;
                int actionCause = 0;
                if (mCurrentFilter != null) {
                    // Filters 1 and 10 give cause 7. Any other filter gives 5 only when sorted by
                    // date updated, else 0. No filter at all gives 0.
                    switch (mCurrentFilter.getFilterBy()) {
                        case 1:
                        case 10:
                            actionCause = 7;
                            break;
                        default:
                            if (mCurrentSortCriteria == NotesHelper.Sort.BY_DATE_UPDATED_91) {
                                actionCause = 5;
                            }
                            break;
                    }
                }
                intent.putExtra("ACTION_CAUSE", actionCause);

                if (mIsLinked || showingTrash) {
                    // For linked notebooks and deleted notes, pass the notebook
                    // the note belongs to, so the note can be modified wherever it is.

                    intent.putExtra("LINKED_NB", mEntityHelper.getNotebookGuid(position));
                    intent.putExtra("LINKED_NB_RESTRICTIONS", mEntityHelper.getNotebookRestrictions(position));
                    // Notes opened from trash are always flagged as business here, regardless of
                    // mIsBusinessNotebook.
                    if (mIsBusinessNotebook || showingTrash) {
                        intent.putExtra("IS_BUSINESS_NB", true);
                        GATracker.trackEvent("internal_android_show", "/businessNoteView", "", 0);
                    }
                }

                // pass the search key along if we are currently on search view
                if (mbIsSearch) {
                    String searchKeyStr = mIntent.getStringExtra("KEY");
                    intent.putExtra("EXTRA_KEY", searchKeyStr);
                }

                // A copy of the list intent is passed, so later changes to mIntent do not reach
                // the note view.
                intent.putExtra("NOTE_LIST_INFO", new Intent(mIntent));
                intent.putExtra("POSITION", position);

                if (isDeletedNoteListView()) {
                    intent.putExtra("DELETED_NOTE", true);
                }

                addScrollStateExtras(intent);
                contentClass.saveIn(intent);
                intent.putExtra("SOURCE", mEntityHelper.getSource(position));

                if (mPopUp) {
                    intent.setClass(mActivity.getApplicationContext(), NavigationManager.NoteView.getAloneActivityClass());
                } else {
                    intent.setClass(mActivity.getApplicationContext(), NavigationManager.NoteView.getActivityClass());
                }
                // Both paths use request code 2101. An anchor view only adds the expand animation.
                if (anchorTo != null) {
                    handleFragmentAction(this, intent, 2101, ActivityUtil.makeExpandFromViewAnimation(anchorTo));
                } else {
                    handleFragmentAction(intent, 2101);
                }

                // A non-empty filter key is tracked as a search click.
                if (mCurrentFilter != null && !TextUtils.isEmpty(mCurrentFilter.getFilterKey())) {
                    GATracker.trackEvent("internal_android_click", ((EvernoteFragmentActivity) mActivity).getClass().getSimpleName(), "note_search", 0);
                } else {
                    GATracker.trackEvent("internal_android_click", ((EvernoteFragmentActivity) mActivity).getClass().getSimpleName(), "note", 0);
                }
            }

        } catch (Exception e) {
            // Any failure while building or launching is logged and the click does nothing.
            LOGGER.error("handleNoteClick()::" + "error=", e);
        }
    }

    /**
     * Filters 0, 7, 8 and 18 all count as the all-notes list.
     */
    public final boolean isFilterByAllNotes(int filterBy) {
        return filterBy == 8 || filterBy == 18 || filterBy == 7 || filterBy == 0;
    }

    public boolean isTrash(int filterBy) {
        return filterBy == 15 || filterBy == 14;
    }


    /**
     * Same as the three-argument form with force off.
     */
    public final void refresh(int why, long delayMillis) {
        refresh(why, delayMillis, false);
    }

    public final void refreshSkittleVisibility(final int why) {
        if (mSkittles == null) {
            LOGGER.warn("refreshSkittleVisibility - mSkittles is null; aborting");
            return;
        }

        // The button shows only for reason 0 when shouldShowSkittle agrees. Every other reason
        // hides it. Writability is passed only under a notebook filter, else null.
        if (why == 0 && shouldShowSkittle()) {
            LOGGER.debug("refreshSkittleVisibility - setting VISIBLE and sliding in");
            updateSkittles(View.VISIBLE, isFilterByNotebooks() ? isNotebookWritable() : null);
            // Immediate slide-in is one-shot and the flag is cleared after use.
            if (mSlideInImmediate) {
                mSkittles.slideInImmediate();
                mSlideInImmediate = false;
            } else {
                mSkittles.slideIn();
            }

        } else {
            LOGGER.debug("refreshSkittleVisibility - setting GONE and sliding out");
            updateSkittles(View.GONE, null);
            mSkittles.slideOut();
        }
    }

    /**
     * Posts message 5 with arg1 = why and arg2 = 1 when forced, else 0. Without a handler the
     * request is dropped.
     */
    public final void refresh(int why, long delayMillis, boolean force) {

        if (mHandler != null) {
            LOGGER.debug("refresh called -- "
                    + why + " delayMillis = " + delayMillis + " " + SystemUtils.getCurrentStackTraceAsString(5));
            Message m = mHandler.obtainMessage(5);
            m.arg1 = why;
            m.arg2 = force ? 1 : 0;
            mHandler.sendMessageDelayed(m, delayMillis);
        }
    }

    public int getLayoutId() {
        return com.obnevio.everconnection.R.layout.note_list_layout;
    }

    @Override
    public String getFragmentName() {
        return "NoteListFragment";
    }

    @Override
    public String getGAName() {
        return "NoteListFragment";
    }

    @Override
    public boolean canHaveThirdColumnForTablet() {
        return true;
    }

    @Override
    public int getDialogId() {
        return 2100;
    }

    public ImageView mNotebookShareIconView;

    public View mNotebookShareInfoHolder;

    public View mNotebookCoverView;
    public TextView mNotebookInfoTv;
    public TextView mOfflineNotebookText;
    public SwitchCompatFix mOfflineNotebookSwitch;
    public int mNotebookCoverTopMargin;


    @UiThread
    public final void updateNotebookCoverInternal(@Nullable final WorkspaceDataObject notebookDO) {
        {
            /* update info about shared notebook */
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, mNotebookCoverTopMargin, 0, 0);

            mNotebookShareIconView.setVisibility(View.INVISIBLE);
            mNotebookInfoTv.setText("");

            refreshToolbar();

            mNotebookShareInfoHolder.setVisibility(View.GONE);


            // The filter key is read at click time, not when the listener is set.
            mNotebookShareInfoHolder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = getMessageComposerIntent(mCurrentFilter.getFilterKey(), false);
                    startActivity(i);
                }
            });
        }

        {
            /* update info about notebook availability in offline */
            StringBuilder sb = new StringBuilder();

            if (mIsNotebookOffline) {
                sb.append(mActivity.getString(com.obnevio.everconnection.R.string.available_offline_nb_header));
                // The switch changes only when it disagrees with mIsNotebookOffline, and without
                // notifying, so syncing the UI does not re-trigger the offline toggle.
                if (!mOfflineNotebookSwitch.isChecked()) {
                    // update the switch without firing its listener
                    mOfflineNotebookSwitch.setCheckedDontNotify(true);
                }
            } else {
                sb.append(mActivity.getString(com.obnevio.everconnection.R.string.not_available_offline));
                if (mOfflineNotebookSwitch.isChecked()) {
                    // update the switch without firing its listener
                    mOfflineNotebookSwitch.setCheckedDontNotify(false);
                }
            }

            // A negative size (initially -1) means unknown and is left out of the text.
            if (mNotebookSizeInBytes >= 0) {
                sb.append(" ");
                sb.append(MemoryStatus.formatSizeWithMinimum1KB(mNotebookSizeInBytes));
            }

            mOfflineNotebookText.setText(sb);
        }

        // The cover is hidden on tablets and shown on phones.
        mNotebookCoverView.setVisibility(
                TabletUtil.isTablet()
                        ? View.GONE
                        : View.VISIBLE);

        updateNotebookCoverVisibility();
        ActionBarUtil.refreshToolbarShadow(mActivity, this);

    }

    public final void adjustAppBarLayoutAsync() {
    }

    public void createAndroidShortcutsToNotes() {
    }

    @Override
    public void onLocalCheckedResult(boolean showLock) {
    }

    @Override
    public void onServerCheckedResult(boolean showLock) {
    }
}
