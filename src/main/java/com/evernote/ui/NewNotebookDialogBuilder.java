/*
 * Builds the create-or-rename notebook dialog and passes its result to a
 * CreateRenameNotebookHandler supplied by the caller. Callers set options through the chained
 * setters, then call build. Build inflates the new or edit layout and fills in the workspace or
 * business name. For new notebooks opened from the notebook list it wires the offline switch, and
 * it installs a debounced check that the name is unique. Pressing OK dismisses the dialog, shows
 * progress, and runs the count check, name lookup and submitNotebook on a new thread; UI updates
 * return through runOnUiThread. Name checks from every builder share the one static
 * sWorkerHandler.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.MyLooper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.DialogUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public final class NewNotebookDialogBuilder {

    /**
     * Shared logger for the background and click paths, which log failures instead of rethrowing
     * them.
     */
    public static final Logger LOGGER = com.evernote.android.arch.log.compat.Logger.getLogger("NotebookUtil");

    /**
     * Static, so every dialog built in the process queues its debounced name checks on this one
     * handler. Each dialog removes only its own textChecker runnable.
     */
    public static Handler sWorkerHandler = new Handler(MyLooper.singleton());
    
    public final AppAccount mAccount;
    public final AppAccountInfo mAccountInfo;
    /**
     * Null for a new notebook. When set and mIsNew is false, build prefills its name, and the name
     * check accepts that same name as not a duplicate.
     */
    public NotebookQueryHelper.ItemInfo mItemToRename;
    public NewNotebookDialogCreator mDialogCreator;
    /**
     * Optional. When set and no longer attached, the background and UI callbacks return early
     * without touching the handler or views.
     */
    public EvernoteFragment mFragment;
    public final Activity mActivity;
    /**
     * When non-null, build shows the workspace's backing notebook name instead of the business
     * name, and the value is forwarded to submitNotebook.
     */
    public String mWorkspace;
    public boolean mIsNew;
    /**
     * Starts from the account's business context and can be overridden by setUserContext. It
     * chooses the business-name label and the business flag for the count and name checks, and it
     * forces the linked flag to false.
     */
    public boolean mBusinessContext;
    /**
     * Defaults to true. False skips adding the text watcher, so the OK button is never disabled
     * for a duplicate name.
     */
    public boolean mCheckForNameUniqueness = true;
    /**
     * Stays false unless the offline switch is turned on while the offline feature is available;
     * it is passed to submitNotebook.
     */
    public boolean mMakeOffline = false;

    //Reference to switch and related views because we have to set listener in a later method.
    public SwitchCompatFix mMakeNotebookOfflineSwitch;
    /**
     * These views and the switch above are assigned only when build runs for a new notebook from
     * NOTEBOOK_LIST_FRAGMENT. configureAndShowOfflineNotebookSwitch dereferences all three, so it
     * must not run before that.
     */
    public View mMakeNotebookOfflineView;
    public View mUpgradeRequiredForOfflineView;

    /**
     * Records where the dialog was opened from. Only NOTEBOOK_LIST_FRAGMENT gets the offline
     * switch, and only for new notebooks.
     */
    public enum NewNotebookDialogCreator {
        NOTEBOOK_LIST_FRAGMENT,
        NOTEBOOK_PICKER_ACTIVITY
    }

    /**
     * checkIfMaxNotebooksReached and submitNotebook are called from a background thread.
     * toggleProgress(true) is called from the OK click, and removeNotebookDialog and
     * toggleProgress(false) are called on the UI thread.
     */
    public interface CreateRenameNotebookHandler {
        boolean checkIfMaxNotebooksReached(boolean isPersonal, boolean isBus);
        void removeNotebookDialog(boolean isNew);
        void toggleProgress(boolean show);
        void submitNotebook(NotebookQueryHelper.ItemInfo item, String workspace, String newName, boolean isNew,
                            boolean nameExists, boolean isBus, boolean isLinked, boolean makeNotebookOffline);
    }

    /**
     * Defaults to creating a new notebook, with the business context read from the account;
     * setters may override both before build.
     */
    public NewNotebookDialogBuilder(@NonNull Activity activity, @NonNull AppAccount account, @NonNull NewNotebookDialogCreator dialogCreator) {
        mActivity = activity;
        mAccount = account;
        mAccountInfo = mAccount.info();
        mBusinessContext = mAccount.isBusinessContext();
        mIsNew = true;
        mDialogCreator = dialogCreator;
    }

    /**
     * Builds a PLUS-level upgrade intent through TierCarouselActivity, using the source tag below
     * with a "_plus" suffix, and marks OFFLINE as the highlighted feature.
     */
    public static Intent createOfflineNotebookTierCarouselIntent(Context context, AppAccount account) {
        String source = "rglr_notebook_creation_dialog_DRDNOTE-24611";
        Intent upgradeToPlusIntent = TierCarouselActivity.generateIntent(account,
                context,
                true,
                ServiceLevel.PLUS,
                source + "_plus");
        TierCarouselActivity.addHighlightedFeatureToIntent(upgradeToPlusIntent, "OFFLINE");
        return upgradeToPlusIntent;
    }

    /**
     * Returns the created but not yet shown dialog. Call it after the setters, since fields are
     * read here and again inside the callbacks built here.
     */
    public Dialog build(@NonNull final CreateRenameNotebookHandler handler) {

        final ENAlertDialogBuilder builder = DialogUtil.getENAlertDialogBuilder(mActivity);
        final LayoutInflater factory = mActivity.getLayoutInflater();
        final View view;
        if (mIsNew) {
            view = factory.inflate(R.layout.notebook_new_dialog, null);
        } else {
            view = factory.inflate(R.layout.notebook_edit_dialog, null);
        }

        // A workspace takes precedence over the business label; a personal account with no
        // workspace shows neither label.
        if (mWorkspace != null) {
            final TextView workspaceNameView = (TextView) view.findViewById(R.id.workspace_name_view);
            workspaceNameView.setVisibility(View.VISIBLE);
            // Looks up the backing notebook guid and its name on the io scheduler, then sets the
            // label on the main thread. onErrorComplete turns a failed lookup into completion, so
            // the label stays empty instead of the error reaching subscribe.
            mAccount.workspaceDao().getBackingNotebookGuid(mWorkspace)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String guid) {
                            return mAccount.notebooks().getNotebookName(guid, true);
                        }
                    })
                    .onErrorComplete()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String name) throws Exception {
                            workspaceNameView.setText(name);
                        }
                    });
        } else if (mBusinessContext) {
            final TextView businessNameView = (TextView) view.findViewById(R.id.business_name_view);
            businessNameView.setVisibility(View.VISIBLE);
            businessNameView.setText(mAccountInfo.getBusinessName());
        }

        //Required immediately because we have to set listener on this view.
        if (mIsNew && mDialogCreator == NewNotebookDialogCreator.NOTEBOOK_LIST_FRAGMENT) {
            mMakeNotebookOfflineView = view.findViewById(R.id.make_notebook_offline_view);
            mUpgradeRequiredForOfflineView = view.findViewById(R.id.upgrade_required_view);
            mMakeNotebookOfflineSwitch = (SwitchCompatFix) view.findViewById(R.id.make_notebook_offline_switch);
            mMakeNotebookOfflineView.setVisibility(View.GONE);
            mUpgradeRequiredForOfflineView.setVisibility(View.GONE);

            if (OfflineNotebooksTest.isShowOnCreateDialog()) {
                configureAndShowOfflineNotebookSwitch();
            }

        }
        builder.setView(view);
        builder.setTitle(mIsNew
                ? R.string.new_notebook
                : R.string.rename_notebook);

        final EditText editName = (EditText) view.findViewById(R.id.name);
        final TextView nameError = (TextView) view.findViewById(R.id.name_error);
        // Caps the typed name at 100 characters.
        editName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        // Keyboard errors are swallowed here so that removeNotebookDialog still runs on cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                try {
                    Utils.cancelKeyboardFocus(editName);
                } catch (Exception e) {
                    // ignore
                }
                handler.removeNotebookDialog(mIsNew);
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int whichButton) {
                try {
                    // The name is read before dismissing and trimmed, so "  Work " is checked and
                    // submitted as "Work".
                    final String newName = editName.getText().toString().trim();
                    dlg.dismiss();
                    handler.toggleProgress(true);

                    final boolean isBus = mBusinessContext;
                    // True only outside business context when the item being renamed is linked.
                    final boolean isSync = !mBusinessContext &&
                            mItemToRename != null && mItemToRename.mIsLinked;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Returns without calling any handler method if the fragment has
                                // detached.
                                if (mFragment != null && !mFragment.isAttachedToActivity()) {
                                    return;
                                }

                                final boolean notebookNameExists;
                                // no need to do any checks if we are editing an existing notebook
                                if (mIsNew) {

                                    // The count is checked only for new notebooks. The first
                                    // argument is the personal flag, so a business context passes
                                    // (false, true). When the limit is hit, the dialog is removed
                                    // on the UI thread and nothing is submitted.
                                    if (handler.checkIfMaxNotebooksReached(!isBus, isBus)) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                handler.removeNotebookDialog(true);
                                            }
                                        });
                                        return;
                                    }
                                }

                                if (mIsNew) {
                                    GATracker.trackEvent("notebook", "new_notebook", isBus ? "business" : "personal", 0L);
                                }

                                // Also runs for renames. The result is handed to submitNotebook
                                // rather than stopping the submit here.
                                notebookNameExists = mAccount.notebooks().doesNotebookNameExist(newName, true, isBus);

                                // A failure inside submitNotebook is only logged, so it does not
                                // reach the outer catch that removes the dialog and hides
                                // progress.
                                try {
                                    handler.submitNotebook(mItemToRename, mWorkspace, newName, mIsNew, notebookNameExists, isBus, isSync, mMakeOffline);
                                } catch (Exception ex) {
                                    LOGGER.error("submitNotebook::failed", ex);
                                }
                            } catch (Exception ex) {
                                // An earlier failure, such as the name lookup throwing, removes
                                // the dialog and hides progress on the UI thread, unless the
                                // fragment has detached.
                                LOGGER.error("notebookNameExists()::failed", ex);

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mFragment != null && !mFragment.isAttachedToActivity()) {
                                            return;
                                        }

                                        handler.removeNotebookDialog(mIsNew);
                                        handler.toggleProgress(false);
                                    }
                                });
                            }

                        }
                    }).start();
                } catch (Exception ex) {
                    LOGGER.error("SetPostiveButton()::failed", ex);
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Uses cancel rather than dismiss, so the cancel listener above runs
                // removeNotebookDialog.
                dialog.cancel();
            }
        });
        try {
            Utils.setKeyboardFocus(editName);
        } catch (Exception e) {
            // ignore
        }

        // Created before textChecker, which needs this dialog to toggle its OK button.
        final AlertDialog alertDialog = builder.create();

        // Runs on sWorkerHandler's looper. It checks whether the trimmed name exists, then updates
        // the error label and OK button on the UI thread.
        final Runnable textChecker = new Runnable() {

            @Override
            public void run() {

                if (mFragment != null && !mFragment.isAttachedToActivity()) {
                    return;
                }

                final String name = editName.getText().toString().trim();
                boolean exist = false;
                // A NullPointerException from the lookup leaves exist false, so it counts as no
                // duplicate and OK is enabled.
                try {
                    exist = mAccount.notebooks().doesNotebookNameExist(
                            editName.getText().toString().trim(), true, mBusinessContext);
                } catch (NullPointerException npe) {
                    // ignore in case the doesNotebookNameExists has a problem with bad data from the editName text box
                    LOGGER.error("null pointer exception in createRenameNotebookDialog ignoring", npe);
                }
                final boolean nameExists = exist;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mFragment != null && !mFragment.isAttachedToActivity()) {
                            return;
                        }

                        // Shows the error only if the text still equals the checked name, which
                        // ignores stale results from earlier keystrokes, and the name differs from
                        // the notebook's current name. Example: renaming "Work" and leaving "Work"
                        // keeps OK enabled, while typing an existing "Home" disables it.
                        if (nameExists && name.equals(editName.getText().toString().trim())
                                && (mItemToRename == null || mItemToRename.mNotebookName ==
                                null || !mItemToRename.mNotebookName.equals(name))) {
                            nameError.setVisibility(View.VISIBLE);
                            DialogUtil.enableAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE, false);
                        } else {
                            nameError.setVisibility(View.INVISIBLE);
                            DialogUtil.enableAlertDialogButton(alertDialog, DialogInterface.BUTTON_POSITIVE, true);
                        }
                    }
                });
            }
        };

        // Both change callbacks reset a 600 ms delay, so only the last edit of a burst triggers a
        // lookup. Typing "abc" quickly queues one check 600 ms after the "c".
        if (mCheckForNameUniqueness) {
            editName.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    sWorkerHandler.removeCallbacks(textChecker);
                    sWorkerHandler.postDelayed(textChecker, 600);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    sWorkerHandler.removeCallbacks(textChecker);
                    sWorkerHandler.postDelayed(textChecker, 600);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

            });
        }

        // Set after the watcher is added, so prefilling a rename also schedules an initial check.
        if (mItemToRename != null && !mIsNew) {
            editName.setText(mItemToRename.mNotebookName);
        }

        // Drops any pending check so it does not run against a dismissed dialog.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                sWorkerHandler.removeCallbacks(textChecker);
            }

        });


        return alertDialog;

    }

    /**
     * Shows the switch to make a new notebook available offline.
     */
     public void configureAndShowOfflineNotebookSwitch() {
         mMakeNotebookOfflineView.setVisibility(View.VISIBLE);
         mMakeNotebookOfflineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // Without the offline feature, turning the switch on is undone through
                 // setCheckedDontNotify and the upgrade prompt appears, so mMakeOffline stays
                 // false. With the feature, mMakeOffline follows the switch.
                 if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, mAccount)) {
                     if (isChecked) {
                         mMakeNotebookOfflineSwitch.setCheckedDontNotify(false);
                     }
                     mUpgradeRequiredForOfflineView.setVisibility(View.VISIBLE);
                 } else {
                     mMakeOffline = isChecked;
                 }
             }
         });

         // Tapping the upgrade prompt opens the PLUS upgrade screen from
         // createOfflineNotebookTierCarouselIntent.
         mUpgradeRequiredForOfflineView.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View view) {
                 if (mActivity != null) {
                     mActivity.startActivity(createOfflineNotebookTierCarouselIntent(mActivity, mAccount));
                 }
             }
         });
    }

    /**
     * Each chainable setter only stores a field. Changes made after build still reach callbacks
     * that read the field when they run, such as mIsNew in the OK handler.
     */
    public NewNotebookDialogBuilder setItemToRename(NotebookQueryHelper.ItemInfo item) {
        mItemToRename = item;
        return this;
    }

    public NewNotebookDialogBuilder setFragment(EvernoteFragment evernoteFragment) {
        mFragment = evernoteFragment;
        return this;
    }

    /**
     * Chooses between the new and edit layouts and titles, and decides whether the count check
     * runs.
     */
    public NewNotebookDialogBuilder setIsNew(boolean isNew) {
        mIsNew = isNew;
        return this;
    }

    public NewNotebookDialogBuilder setCheckForNameUniqueness(boolean checkForUniqueness) {
        mCheckForNameUniqueness = checkForUniqueness;
        return this;
    }

    /**
     * Overrides the business context that the constructor read from the account.
     */
    public NewNotebookDialogBuilder setUserContext(boolean isBusiness) {
        mBusinessContext = isBusiness;
        return this;
    }

    public NewNotebookDialogBuilder setWorkspace(String workspace) {
        mWorkspace = workspace;
        return this;
    }
}
