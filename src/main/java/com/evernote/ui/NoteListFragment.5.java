package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.rx.Transformers;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.EvernoteService;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SimpleSpotlightDialog;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.util.AndroidShortcuts;
import com.evernote.util.DialogUtil;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;

/**
 * The fragment for displaying a list of notes by filter.
 */
public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener,
        ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler,
        NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback,
        ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    /**
     * A single logger shared by every instance of the fragment.
     */
    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public NotesFilter mCurrentFilter;

    public String mNotebookGuid;

    public String mNotebookTitle;

    public boolean mIsLinked = false;

    public boolean mStartReminderForResult;

    public ViewOptionsHelper.Adapter mViewOptionsAdapter;

    /**
     * The view options being edited. The view options dialog saves it to prefs on OK and restores
     * it from prefs on cancel.
     */
    public int mCurrentViewOptions;

    public ISkittles mSkittles;

    /**
     * Null until a notes helper has been set. The bulk reminder methods read it only when
     * mIsLinked is true.
     */
    @Nullable
    public NotesHelper mEntityHelper;

    @Inject
    public OfflineNotebookFreeTrialExperiment offlineNotebookFreeTrialExperiment;

    @Inject
    public OfflineNotebookHeadlineExperiment offlineNotebookHeadlineExperiment;

    /**
     * Builds the dialog for a given id. Ids not handled here go to the superclass. Some cases
     * return null: the shortcut dialog when building it fails, and the reminder spotlight when
     * there are no skittles.
     */
    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 2131: {
                return getAccount().notebooks().buildOfflineNbUpsellDialog(
                        mActivity,
                        "rglr_offline_notebook_view_toggle",
                        offlineNotebookFreeTrialExperiment,
                        offlineNotebookHeadlineExperiment);
            }
            case 2105: {
                try {
                    ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                    final View dialogView = mActivity.getLayoutInflater().inflate(R.layout.note_list_shortcut_dialog, null);
                    builder.setView(dialogView);
                    builder.setTitle(R.string.shortcut_title);

                    final EditText editText = (EditText) dialogView.findViewById(R.id.shortcut_title);

                    // Set edit text with title, first with screen title, then with notebook title
                    if (!TextUtils.isEmpty(mScreenTitle)) {
                        editText.setText(mScreenTitle);
                    } else if (!TextUtils.isEmpty(mNotebookTitle)) {
                        editText.setText(mNotebookTitle);
                    } else {
                        LOGGER.warn("onPrepareDialog - no not-empty texts found to set EditText to");
                        editText.setText("");
                    }

                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            final Context context = Evernote.getEvernoteApplicationContext();
                            // The intent is built on the io scheduler and handled on the main
                            // thread. The save button dismisses the dialog straight away, so this
                            // callback runs after the dialog is gone, and it still reads the
                            // EditText it captured.
                            Single
                                    .fromCallable(new Callable<Intent>() {
                                        @Override
                                        public Intent call() throws Exception {
                                            final Intent noteListIntent = new Intent("com.obnevio.everconnection.action.VIEW_NOTELIST");
                                            // mIntent may be null. In that case, or when it has no
                                            // extras, the shortcut intent is built from
                                            // mNotebookGuid and mNotebookTitle instead of copying
                                            // the screen's extras.
                                            Bundle noteListExtra = mIntent != null ? mIntent.getExtras() : null;

                                            if (noteListExtra != null) {
                                                noteListIntent.putExtras(noteListExtra);

                                                // A copied KEY is replaced with the value
                                                // getUpdatedGuid returns for it, so the shortcut
                                                // stores that value rather than the one in the
                                                // extras.
                                                if (noteListIntent.hasExtra("KEY")) {
                                                    String shortcutGuid = EvernoteService.getUpdatedGuid(
                                                            getAccount(),
                                                            noteListIntent.getStringExtra("KEY"),
                                                            0);
                                                    noteListIntent.putExtra("KEY", shortcutGuid);
                                                }
                                            } else {
                                                // Make the intent a bare one, just go straight to that notebook's notes
                                                noteListIntent.putExtra("KEY", mNotebookGuid);
                                                noteListIntent.putExtra("NAME", mNotebookTitle);
                                                // EXTRA_ACCOUNT_ID is added only when an account is
                                                // present. Without an account, the intent carries
                                                // just KEY, NAME and FILTER_BY.
                                                if (getAccount() != null) {
                                                    noteListIntent.putExtra("EXTRA_ACCOUNT_ID",
                                                            getAccount()
                                                                    .getUserId());
                                                }
                                                noteListIntent.putExtra("FILTER_BY", 2);
                                            }

                                            // CLEAR_TOP makes Android drop any activities above an
                                            // existing instance of the target activity when the
                                            // shortcut is launched, rather than stacking a new
                                            // copy on top.
                                            noteListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            noteListIntent.putExtra("FRAGMENT_ID", 2100);
                                            return noteListIntent;
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(Transformers.<Intent>bindSingleWhileVisible(NoteListFragment.this))
                                    .subscribe(new BiConsumer<Intent, Throwable>() {
                                        @Override
                                        public void accept(final Intent noteListIntent, final Throwable error) throws Exception {
                                            // The BiConsumer gets either an intent or an error. On
                                            // error no shortcut is added and only a toast is
                                            // shown.
                                            if (error != null) {
                                                // Something went wrong with the intent creation
                                                ToastUtils.showToast(R.string.something_went_wrong);
                                                return;
                                            }

                                            // A title that is empty or only whitespace, such as "
                                            // ", becomes the default shortcut title.
                                            String shortcutTitle = editText.getText().toString().trim();
                                            if (TextUtils.isEmpty(shortcutTitle)) {
                                                shortcutTitle = context.getString(R.string.shortcut_title_default);
                                            }

                                            noteListIntent.putExtra("shortcut_start_to_note_list", true);
                                            AndroidShortcuts.addHomeScreenShortcut(getAccount(), shortcutTitle, noteListIntent);

                                            // The field is copied to a local so the null check and
                                            // getFilterBy() read the same filter. The event is
                                            // only tracked when getFilterBy() returns 1.
                                            NotesFilter currentFilter = mCurrentFilter;
                                            if (currentFilter != null && currentFilter.getFilterBy() == 1) {
                                                GATracker.trackDataWarehouseEvent("tag-edited", "tag_menu", "app_shortcut");
                                            }
                                        }
                                    });
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    return builder.create();
                } catch (Exception e) {
                    LOGGER.error("Couldn't show Note List Create Shortcut Dialog", e);
                    return null;
                }
            }
            // mCurrentFilter must be non-null here, since its filter key is read directly. The
            // same applies to the delete dialog below.
            case 2121:
                return NoteListDialogHelper.createRenameTagDialog(
                        mActivity,
                        this,
                        mCurrentFilter.getFilterKey(),
                        mScreenTitle);
            case 2122:
                return NoteListDialogHelper.createDeleteTagDialog(
                        mActivity,
                        this,
                        mCurrentFilter.getFilterKey());
            case 2123:
                return buildErrorDialog(
                        mActivity.getString(R.string.error),
                        mActivity.getString(R.string.error_delete_tag_no_network),
                        mActivity.getString(R.string.ok), true);
            case 2113:
                return getAccount().notebooks().createDeleteDialog(mNotebookGuid, mNotebookTitle, this, mActivity);
            case 2115: {
                final Activity activity = mActivity;
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SharedPreferences prefs = Preferences.getPreferences(activity);
                            // Reading with -1 as the fallback means that when nothing has been
                            // saved yet, the current options differ from it and get written. A -1
                            // in mCurrentViewOptions would therefore not be saved.
                            int savedOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", -1);

                            // Prefs are written and listeners notified only when the chosen
                            // options differ from the stored ones. Pressing OK without a change
                            // does nothing.
                            if (savedOptions != mCurrentViewOptions) {
                                // Write our updated View Options into prefs
                                prefs.edit().putInt("NoteListFragmentVIEW_OPTIONS", mCurrentViewOptions)
                                        .apply();

                                getParentFragment();
                                notifyViewOptionsChanged();
                            }
                        }
                    }
                };

                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // The user doesn't want to save the current View Options settings
                            // so set the mCurrentViewOptions back to what it saved in the prefs
                            SharedPreferences prefs = Preferences.getPreferences(activity);

                            // Cancel rolls mCurrentViewOptions back to the stored value, or to 6
                            // when nothing has been stored.
                            mCurrentViewOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6);
                        }
                    }
                };

                // The view options dialog needs an adapter, so one is created on first use when
                // none exists yet.
                if (mViewOptionsAdapter == null) {
                    LOGGER.debug("buildDialog - mViewOptionsAdapter is null; calling initViewOptionsAdapter");
                    initViewOptionsAdapter();
                }

                return ViewOptionsHelper.createViewOptionsDialog(mActivity, false, mIsLinked,
                        mViewOptionsAdapter, okListener, cancelListener);
            }
            case 2126: {
                return DialogUtil.createBackToWorkChatToolTipDialog(mActivity, R.string.back_to_work_chat_from_notebook_tooltip_title);
            }
            case 2111: {
                SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
                dialog.setTitle(R.string.skittles_fle_new_note_title_phone_tap);
                dialog.setMessage(R.string.skittles_fle_new_note_body_phone_tap);

                // Without a skittles view, the spotlight falls back to R.id.skittle_0 as the
                // highlighted view.
                int mainBtnId = R.id.skittle_0;
                if (mSkittles != null) {
                    mainBtnId = mSkittles.getMainFabViewIdForSpotlight();
                }

                SpotlightView.Spotlight spotlight1 = new RectSpotlightView.RectSpotlight(mActivity, mainBtnId);
                spotlight1.setClickable(true);

                dialog.setClickAnywhereToDismiss(true);
                dialog.addSpotlight(spotlight1);
                dialog.setCancelable(false);

                return dialog;
            }
            case 2119: {
                SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
                dialog.setTitle(R.string.skittles_new_text_note_title);
                dialog.setMessage(R.string.skittles_new_text_note_body);

                int mainBtnId = R.id.skittle_0;
                if (mSkittles != null) {
                    mainBtnId = mSkittles.getMainFabViewIdForSpotlight();
                }

                SpotlightView.Spotlight spotlight1 = new RectSpotlightView.RectSpotlight(mActivity, mainBtnId);
                spotlight1.setClickable(true);

                dialog.setClickAnywhereToDismiss(true);
                dialog.addSpotlight(spotlight1);
                dialog.setCancelable(false);

                return dialog;
            }
            case 2120: {
                SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
                dialog.setTitle(R.string.skittles_new_camera_note_title);
                dialog.setMessage(R.string.skittles_new_camera_note_body);

                // The camera spotlight takes its view id from SkittlesController for
                // NoteType.CAMERA, whether or not mSkittles is set.
                int viewId = SkittlesController.getViewIdForNoteType(NoteType.CAMERA);

                SpotlightView.Spotlight spotlight1 = new RectSpotlightView.RectSpotlight(mActivity, viewId);
                spotlight1.setClickable(true);

                dialog.setClickAnywhereToDismiss(true);
                dialog.addSpotlight(spotlight1);
                dialog.setCancelable(false);
                return dialog;
            }
            case 2128: {
                SpotlightDialog dialog = new SimpleSpotlightDialog(mActivity, this, false);
                dialog.setMessage(R.string.skittles_new_text_note_body_checklist_flow);

                int mainBtnId = R.id.skittle_0;
                if (mSkittles != null) {
                    mainBtnId = mSkittles.getMainFabViewIdForSpotlight();
                }

                SpotlightView.Spotlight spotlight1 = new RectSpotlightView.RectSpotlight(mActivity, mainBtnId);
                spotlight1.setClickable(true);

                // Unlike the other spotlights, this one cannot be dismissed by tapping anywhere or
                // by cancelling. The only way out is the dialog button, which marks the tutorial
                // step complete.
                dialog.setClickAnywhereToDismiss(false);
                dialog.addSpotlight(spotlight1);
                dialog.setCancelable(false);

                dialog.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Tutorial.StepImpl highlightSkittle =
                                mLoadedTutorialSteps.get(Tutorial.StepRef.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE);
                        // The step may not be in mLoadedTutorialSteps, and then nothing is marked
                        // complete.
                        if (highlightSkittle != null) {
                            highlightSkittle.markComplete();
                        }
                    }
                });
                return dialog;
            }
            case 2129: {
                // Returns null when there are no skittles, so this dialog is only shown while
                // mSkittles is set.
                if (mSkittles == null) {
                    // No skittles to highlight, so don't show this dialog
                    return null;
                }

                SpotlightDialog dialog = new SimpleSpotlightDialog(mActivity, this, false);
                dialog.setMessage(R.string.skittles_reminder_body_tutorial);

                int viewId = SkittlesController.getViewIdForNoteType(NoteType.REMINDER);

                SpotlightView.Spotlight spotlight1 = new RectSpotlightView.RectSpotlight(mActivity, viewId);
                spotlight1.setClickable(true);

                dialog.setClickAnywhereToDismiss(false);
                dialog.addSpotlight(spotlight1);
                dialog.setCancelable(false);

                dialog.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Tutorial.StepImpl highlightSkittle =
                                mLoadedTutorialSteps.get(Tutorial.StepRef.REMINDER_STEP_1_HIGHLIGHT_SKITTLE);
                        if (highlightSkittle != null) {
                            highlightSkittle.markComplete();
                        }

                        // Remember that the reminder should be started for a result
                        mStartReminderForResult = true;
                    }
                });

                return dialog;
            }
            case 2130: {
                SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
                dialog.setLayoutPrefs(SpotlightDialog.LayoutPrefs.generateDialogCenterCenterPrefs());

                dialog.setTitle(R.string.reminder_tutorial_complete_title);
                dialog.setMessage(R.string.reminder_tutorial_complete_body);
                dialog.setActionBtnLabel(R.string.reminder_tutorial_complete_ok);

                dialog.setCancelable(false);

                dialog.setTitleCheckmarkVisibile(true);

                Drawable middleDrawable = mActivity.getResources().getDrawable(R.drawable.desktop_sync);
                dialog.setMiddleImage(middleDrawable);

                dialog.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The dialog removes itself through the activity, using the same id it was
                        // built for.
                        mActivity.betterRemoveDialog(2130);
                    }
                });

                return dialog;
            }
            default:
                return super.buildDialog(id);
        }
    }

    /**
     * Removes the reminder from every note in the map, whose values are note guids. For linked
     * notebooks, each note's notebook guid is looked up with its key, so mEntityHelper must be set
     * when mIsLinked is true. Otherwise null is passed as the notebook guid. An empty map does
     * nothing.
     */
    public void bulkClearReminders(Map<Integer, String> mSelectedNoteGuids) {
        for (Map.Entry<Integer, String> entry : mSelectedNoteGuids.entrySet()) {
            String notebookGuid = mIsLinked ? mEntityHelper.getNotebookGuid(entry.getKey()) : null;
            removeReminder(entry.getValue(), notebookGuid);
        }
    }

    /**
     * Applies the same reminderDate to every note in the map. The notebook guid is looked up only
     * for linked notebooks, as in bulkClearReminders. An empty map does nothing.
     */
    public final void bulkModifyReminderDate(Map<Integer, String> mSelectedNoteGuids, long reminderDate) {
        for (Map.Entry<Integer, String> entry : mSelectedNoteGuids.entrySet()) {
            String notebookGuid = mIsLinked ? mEntityHelper.getNotebookGuid(entry.getKey()) : null;
            modifyReminderDate(reminderDate, entry.getValue(), notebookGuid);
        }
    }
}
