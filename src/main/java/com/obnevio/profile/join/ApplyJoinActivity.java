/*
 * Screen for opening a shared note from a join link. On creation it checks the network, reads the
 * "scheme" extra and hands it to a presenter. The presenter then calls back through the
 * ApplyJoinContract.View methods to show loading spinners, dialogs and toasts, or to open the
 * note. Almost every dialog's closing Runnable finishes the activity, so each outcome ends the
 * screen. The two loading dialogs are kept in fields so that later callbacks and onDestroy can
 * dismiss them. The presenter is destroyed in onDestroy.
 */
package com.obnevio.profile.join;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.Global;
import com.evernote.util.ServerUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class ApplyJoinActivity extends EvernoteFragmentActivity implements FinishActivityListener, ApplyJoinContract.View {
    /**
     * KEY_SCHEME names the intent extra, while KEY_GUID, KEY_SHARDID, KEY_OWNERID and KEY_CHANNEL
     * are read by ApplyJoinController as query parameter names of the scheme URI.
     */
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_SCHEME = "scheme";
    public static final String KEY_GUID = "guid";
    public static final String KEY_SHARDID = "shardId";
    public static final String KEY_OWNERID = "ownerId";
    public static final String KEY_PRIVILEGE = "privilege";


    /**
     * Created only when the intent carries extras and set back to null in onDestroy, so it can be
     * null; onDestroy and onCancelRequest check for that.
     */
    public ApplyJoinPresenter presenter;

    /**
     * Each field is null until its show method first runs, then holds the most recent dialog so
     * the matching dismiss method and onDestroy can close it.
     */
    public ProgressDialog fetchPrivilegeLoading;
    public ProgressDialog applyPrivilegeLoading;
    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before the intent is read, so an offline start shows a toast and finishes
        // without ever creating a presenter.
        if (Utils.isNetworkUnreachable(this)) {
            ToastUtils.showToast(getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
            finish();
            return;
        }
        initIntent();
    }

    private void initIntent() {
        final Bundle extras = getIntent().getExtras();
        // Without extras no presenter is created and nothing is shown or started.
        if (extras == null) {
            return;
        }
        // May be null when the extra is absent; start accepts a nullable scheme.
        String scheme = extras.getString(KEY_SCHEME);
        presenter = new ApplyJoinPresenter(this);
        presenter.start(scheme);
    }

    /**
     * The first Runnable sends the apply request for the given guid and records the channel as the
     * source of the click; the second simply closes the screen.
     */
    public AlertDialog createApplyShareDialog(Context context, final String guid, final String channel){
return ApplyJoinDialogUtils.createApplyShareDialog(context, this,
                new Runnable() {
                    @Override
                    public void run() {
                        presenter.requestApplyPrivilege(guid);
                        GATracker.trackEvent("SHARING_NOTE", "Click_Apply_From", channel);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }



    @Override
    public void finishActivity() {
        finish();
    }


    @Override
    public void showCode500Toast(){
        // The toast is centred and the screen closes right away, with no dialog to confirm.
        ToastUtils.showToast(R.string.toast_code_500, Toast.LENGTH_LONG, Gravity.CENTER);
        finish();
    }

    @Override
    public void showNetworkErrorDialog(){
                ApplyJoinDialogUtils.createRequestFailDialog(ApplyJoinActivity.this, this,
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }).show();
    }

    @Override
    public void openJoinNote(String guid, final String shardId) {
        // Takes the same path as openNote; the two differ only for the caller.
        launchNewNoteActivity(guid, shardId);
    }

    @Override
    public void openNote(String guid, final String shardId) {
        launchNewNoteActivity(guid, shardId);
    }

    @Override
    public void showApplyDialog(String guid, String channel) {
        createApplyShareDialog(this, guid, channel).show();
    }

    @Override
    public void showApplySuccessDialog() {
        // The apply spinner is dismissed first so it does not stay over the success dialog.
        dismissApplyPrivilegeLoading();
        ApplyJoinDialogUtils.createApplySuccessDialog(this, this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }).show();
    }

    @Override
    public void showLockedDialog(String guid) {
                ApplyJoinDialogUtils.createLockedDialog(this, this,
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }).show();
    }

    @Override
    public void showUnableJoinDialog(){
        ApplyJoinDialogUtils.createUnableJoinDialog(this, this,
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }).show();
    }




    @Override
    public void dismissFetchPrivilegeLoading() {
        if (fetchPrivilegeLoading != null) fetchPrivilegeLoading.dismiss();
    }

    @Override
    public void dismissApplyPrivilegeLoading() {
       if (applyPrivilegeLoading != null) applyPrivilegeLoading.dismiss();
    }

    /**
     * First asks the current account's notes for a view intent for the guid. When that gives null,
     * it builds an explicit VIEW_NOTE intent for the standalone note view, with the guid as an
     * extra and CLEAR_TOP set. In both cases the note store URL derived from shardId is added. The
     * screen then finishes, so going back does not return to it.
     */
    public final void launchNewNoteActivity(String noteGuid,final String shardId) {
        Intent intent = Global.accountManager()
                .getAccount()
                .notes()
                .getViewNoteIntent(noteGuid, true);

        if (intent == null) {
            intent = new Intent("com.obnevio.everconnection.action.VIEW_NOTE");
            intent.setClass(this, NavigationManager.NoteView.getAloneActivityClass());
            intent.putExtra("note_guid", noteGuid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("NOTE_STOREURL", ServerUtils.getNoteStoreUrl(shardId));
        LOGGER.debug("shardId"+shardId);
        startActivity(intent);
        finish();
    }

    @Override
    public void showNoLoginDialog(){
        ApplyJoinDialogUtils.createNoLoginDialog(this, this,
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }).show();
    }

    @Override
    public void showENAccountDialog(){
        ApplyJoinDialogUtils.createENAccountDialog(this, this,
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }).show();
    }


    @Override
    public void showApplyPrivilegeLoading(){
        // Builds a new dialog on every call and replaces whatever the field held.
        applyPrivilegeLoading = ApplyJoinDialogUtils.createApplyJoinLoading(this, this);
        applyPrivilegeLoading.show();
    }

    @Override
    public void showFetchPrivilegeLoading(){
        fetchPrivilegeLoading = ApplyJoinDialogUtils.createFetchPrivilegeLoading(this, this);
        fetchPrivilegeLoading.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes any spinner still open as the activity goes away, then destroys the presenter and
        // clears the field so that later code sees no presenter.
        if (fetchPrivilegeLoading != null) fetchPrivilegeLoading.dismiss();
        if (applyPrivilegeLoading != null) applyPrivilegeLoading.dismiss();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onCancelRequest(){
        // Cancels the request in progress, if a presenter exists, before closing the screen.
        if (presenter != null) {
            presenter.cancel();
        }
        finish();
    }
}
