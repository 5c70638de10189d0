package com.evernote.ui;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.ui.cooperation.SpaceErrorToastUtils;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import com.obnevio.home.bean.HomeRxBusBean;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.notebook.constant.NotebookConstant;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBus;
import ext.android.content.ContextKt;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Note list screen that also listens for entity refresh, shortcut, tutorial, view option, progress
 * and freshman check callbacks, and handles results of the pickers it starts.
 */
public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener,
        ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder,
        Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport,
        ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback,
        ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);
    public volatile String mDefaultBusinessNotebook;
    public volatile NotebookRestrictions mDefaultBusinessNotebookPermissions;
    public boolean mDisablePromptForDefaultNotebook;
    @Nullable
    public NotesHelper mEntityHelper;
    public FragmentOrientationListener mFragmentOrientationListener;
    public RelativeLayout mNotebookCoverHolder;
    public String mNotebookGuid;
    public boolean mReminderCreationInProgress;
    public String mReminderNBGuid;
    public String mReminderNoteGuid;
    public Intent mScrollStateResult;
    public ISkittles mSkittles;
    public ListConverter mAdapter = null;
    public boolean mIsLinked = false;
    public int mLastLongPressPosition = -1;
    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<>();
    public int mCachedWidth = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch handles one request code and then falls through to super.onActivityResult
        // below, even when a branch stops early.
        switch (requestCode) {
            case 6:
                LOGGER.debug("onActivityResult - REQUEST_CODE_CHOOSE_NOTEBOOK branch with resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A space move takes priority over a notebook move. A missing EXTRA_DID_CHANGE
                    // counts as changed, so the notes are moved unless the picker says the same
                    // notebook was chosen.
                    if (data.getBooleanExtra("EXTRA_MOVE_TO_SPACE", false)) {
                        moveNotesToSpace(data);
                    } else if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                        moveNotesAfterPickingNotebook(data);
                    } else {
                        LOGGER.debug("onActivityResult - result OK, but user picked same notebook)");
                    }
                    // The selection ends on any OK result, including when the same notebook was
                    // picked.
                    endMultiSelectNoteActionMode();
                } else {
                    LOGGER.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)");
                }
                break;
            case 7:
                // default business notebook picked
                if (resultCode == Activity.RESULT_OK) {
                    String notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                    // -1 marks a missing permissions extra; 0 is a valid value and is stored.
                    int permissions = data.getIntExtra("EXTRA_NB_PERMISSIONS", -1);
                    if (!TextUtils.isEmpty(notebookGuid) && permissions > -1) {
                        mDefaultBusinessNotebook = notebookGuid;
                        mDefaultBusinessNotebookPermissions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(permissions);
                    }
                    // An OK result re-enables the default notebook prompt even if the extras were
                    // unusable. Cancelling disables it.
                    mDisablePromptForDefaultNotebook = false;
                } else {
                    mDisablePromptForDefaultNotebook = true;
                }
                break;
            case 8:
                LOGGER.debug("onActivityResult - REQUEST_CODE_DUPLICATE_NOTE branch with resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    duplicateNotesAfterPickingNotebook(data);
                    endMultiSelectNoteActionMode();
                } else {
                    LOGGER.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)");
                }
                break;
            case 12:
                LOGGER.debug("onActivityResult - REQUEST_CODE_CHOOSE_WORKSPACE branch with resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                        // The linked notebook limit applies only when no workspace guid is
                        // returned and the notebook is linked, which is assumed when the extra is
                        // missing.
                        if (TextUtil.isEmpty(data.getStringExtra("EXTRA_WORK_SPACE_GUID"))) {
                            if (data.getBooleanExtra("EXTRA_IS_LINKED_NB", true)) {
                                // For example, 10 linked notebooks outside spaces with a maximum
                                // of 10 shows the dialog and skips the move.
                                if (getAccount().notebooks().getTotalOutOfSpacesLinkedNotebookCount() >=
                                        getAccount().info().getUserLinkedNotebookMax()) {
                                    LOGGER.debug("onActivityResult - result OK, exceeds number of allowed linked notebooks)");
                                    betterShowDialog(2136);
                                    // This leaves the whole switch, so no move happens, but super
                                    // is still called.
                                    break;
                                }
                            }
                        }
                        moveNotebookToNewWorkSpace(data);
                    } else {
                        LOGGER.debug("onActivityResult - result OK, but user picked same space)");
                    }
                } else {
                    LOGGER.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)");
                }
                break;
            case 11:
                LOGGER.debug("onActivityResult - REQUEST_CODE_BEGIN_SHARE branch with resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    endMultiSelectNoteActionMode();
                }
                break;
            case 1:
                LOGGER.debug("onActivityResult - REQUEST_CODE_ADD_TAG branch with resultCode " + resultCode);
                // Result code 1001 keeps the multi-select mode open; any other result, including a
                // cancel, ends it.
                if (resultCode != 1001) {
                    endMultiSelectNoteActionMode();
                }
                break;
            case 10:
                // Cleared whatever the result, so a new reminder can be started.
                mReminderCreationInProgress = false;
                Tutorial.StepImpl tutStep = mLoadedTutorialSteps.get(Tutorial.StepRef.SKITTLE_CLICK_REMINDER);
                // An open tutorial step is completed instead of showing the confirmation dialog.
                // The dialog appears only when there is no step and the result is OK.
                if (tutStep != null) {
                    tutStep.markComplete();
                } else if (resultCode == Activity.RESULT_OK) {
                    betterShowDialog(2130);
                }
                break;
            case 9:
                if (data != null && data.hasExtra("SELECT_INDEX_EXTRA")) {
                    // The index follows the order of the sort options, 0 to 4. Other values leave
                    // the sort unchanged, and the result code is not checked.
                    switch (data.getIntExtra("SELECT_INDEX_EXTRA", 0)) {
                        case 0:
                            changeSortCriteria(NotesHelper.Sort.BY_DATE_UPDATED_91);
                            break;
                        case 1:
                            changeSortCriteria(NotesHelper.Sort.BY_DATE_CREATED_91);
                            break;
                        case 2:
                            changeSortCriteria(NotesHelper.Sort.BY_TITLE_AZ);
                            break;
                        case 3:
                            changeSortCriteria(NotesHelper.Sort.BY_NOTEBOOK_AZ);
                            break;
                        case 4:
                            changeSortCriteria(NotesHelper.Sort.BY_NOTE_SIZE);
                            break;
                    }

                }
                break;
            case 13:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    //协作空间
                    if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                        String coSpaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                        String coSpaceName = data.getStringExtra("EXTRA_CO_SPACE_NAME");

                        LOGGER.info("coop_space: 将guid为(" + getNotebookItemInfo().mNotebookGuid + ")的笔记移入到id : (" + coSpaceId + ") 名称 : ("
                                + coSpaceName + ")的空间");
                        //向协作空间移动空间外笔记本
                        CoSpaceNoteRequest.Companion.getInstance().moveInNoteBook(coSpaceId,
                                getNotebookItemInfo().mNotebookName, getNotebookItemInfo().mNotebookGuid, new IRetrofitCallback() {

                                    @Override
                                    public void success() {
                                        LOGGER.info("coop_space: 空间外笔记本移入空间成功");

                                        GATracker.trackEvent("SPACE", "Move_Notebook", "move_in_success");
                                        ToastUtils.showToast(R.string.move_notebook_successfully);
                                        if (mActivity != null) {
                                            // Inside VoiceMainActivity this clears the last
                                            // selected notebook and posts an all-notes intent on
                                            // RxBus instead of finishing the host activity.
                                            if (mActivity instanceof VoiceMainActivity) {
                                                NotebookConstant.INSTANCE.setLatestSelectNotebookGuid("");

                                                HomeRxBusBean homeRxBusBean = new HomeRxBusBean();
                                                homeRxBusBean.setIntent(NavigationManager.getLaunchAllNotesIntent(getContext()));
                                                RxBus.getInstance().post(homeRxBusBean);
                                            } else {
                                                finishActivity();
                                            }
                                        }
                                        // The sync runs whether or not an activity is still
                                        // attached.
                                        SyncService.startSync(getContext(), null, "update notebooks");

                                    }

                                    @Override
                                    public void failed(@NotNull ExceptionHandler.ResponseThrowable throwable) {
                                        LOGGER.info("coop_space: 空间外笔记本移入空间失败 " + throwable.getMessage());

                                        // The generic failure toast is shown only when errorToast
                                        // returns false for this code.
                                        if (!SpaceErrorToastUtils.errorToast(throwable.getCode())) {
                                            ToastUtils.showToast(R.string.failed_to_move_notebook);
                                        }
                                    }

                                });
                    } else {
                        LOGGER.debug("onActivityResult - result OK, but user picked same space)");
                    }
                } else {
                    LOGGER.debug("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)");
                }
                break;
            case 2:
                if (data.getBooleanExtra("create_taskify_result", false)) {
                    ToastUtils.showToast(R.string.add_to_task_success, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToast(R.string.add_to_task_failed, Toast.LENGTH_SHORT);
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    long reminderDate = data.getLongExtra("EXTRA_RESULT_DATE", 0L);
                    // A bulk reminder selection wins over the single note guid. A missing date
                    // extra becomes 0.
                    if(!mSelectedReminderMap.isEmpty()) {
                        bulkModifyReminderDate(mSelectedReminderMap, reminderDate);
                        endRemindersActionMode();
                    } else if (mReminderNoteGuid != null) {
                        modifyReminderDate(reminderDate, mReminderNoteGuid, mReminderNBGuid);
                    }
                }
                break;
            case 2101:
                // keep the result so the scroll position can be restored
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("SCROLL_POSITION")) {
                    mScrollStateResult = data;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Hide the tablet note pane in portrait while an action mode is running
        if (ContextKt.isPortrait(mActivity) && TabletUtil.isTablet() && isActionModeStarted()) {
            hideNoteViewTabletPaneIfOpen();
        }

        // Skittles are not told about configuration changes in the deleted notes list.
        if (mSkittles != null && !isDeletedNoteListView()) {
            mSkittles.onConfigurationChanged(newConfig);
        }

        if (mNotebookCoverHolder != null && mActivity != null) {
            updateNotebookCoverVisibility();
        }

        // orientation has changed, notify the listener with the width to use
        if(mFragmentOrientationListener != null) {
            int screenWidth = getScreenWidth();
            // A positive cached width replaces the measured width. The initial -1 means no cached
            // width, so getScreenWidth() is used.
            if (mCachedWidth > 0) {
                screenWidth = mCachedWidth;
            }

            mFragmentOrientationListener.configurationChanged(newConfig, screenWidth);
        }

        // Adjust message to the new orientation
        resolveEmptyState();
    }

    @Override
    public void onContainerChanged(boolean isRightPaneShown) {

        // The notebook cover is shown only while the right pane is shown. The app bar is adjusted
        // afterwards because its layout depends on the cover.
        if (mNotebookCoverHolder != null) {
            if (!isRightPaneShown) {
                mNotebookCoverHolder.setVisibility(View.GONE);
            } else {
                mNotebookCoverHolder.setVisibility(View.VISIBLE);
            }
            adjustAppBarLayoutAsync();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position;
        // Any failure here, such as menu info that is not an AdapterContextMenuInfo, consumes the
        // event without acting on it.
        try {
            position = getAdapterItemPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            if (position != -1) {
                mLastLongPressPosition = mAdapter.getCursorPosition(position);
            }
        } catch (Exception e) {
            return true;
        }

        // A negative value means no note position has been resolved, so the item is consumed and
        // nothing happens.
        if (mLastLongPressPosition < 0) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.clear_reminder:
                GATracker.trackEvent("reminder", "reminder_action", "clear_reminder", 0L);
                // The notebook guid is passed only for linked notebook lists; otherwise it is
                // null.
                removeReminder(mEntityHelper.getGuid(mLastLongPressPosition),
                        mIsLinked ? mEntityHelper.getNotebookGuid(mLastLongPressPosition) : null);
                return true;
            case R.id.goto_source:
                GATracker.trackEvent("internal_android_context", "NoteListFragment", "goToSource", 0L);
                try {
                    String sourceLink = mEntityHelper.getSourceLink(mLastLongPressPosition);

                    if (!sourceLink.startsWith("http")) {
                        sourceLink = "http://" + sourceLink;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sourceLink));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    LOGGER.error("Got to source error:=" + e, e);
                }
                return true;
            case R.id.create_task:
                GATracker.trackEvent("internal_android_context", "NoteListFragment", "createTask", 0L);
                try {
                    String notebookGuid = null;
                    if (mIsLinked) {
                        notebookGuid = mEntityHelper.getNotebookGuid(mLastLongPressPosition);
                    }
                    // Request code 2 routes the result to the taskify branch of onActivityResult,
                    // which shows the success or failure toast.
                    handleFragmentAction(Utils.getTaskifyIntent(getAccount(), mEntityHelper, mLastLongPressPosition, notebookGuid), 2);
                } catch (Exception e) {
                    ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
                }
                return true;
        }

        // Other menu ids go to the superclass.
        return super.onContextItemSelected(item);
    }

}
