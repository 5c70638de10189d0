/*
 * Runs sharing from an activity. startProgress shows an indeterminate dialog while content is
 * prepared, and showShareDialog closes it, lists the apps that accept the intent and starts the
 * one tapped, so the two are called in that order. An instance holds the activity, the account and
 * both dialogs, and onDestroy closes whichever is still showing. The static shareNote and the
 * worker-thread methods build a public note link through the session that PermissionsHelper picks
 * for the note. The notebook methods turn a NotebookShareItem and a new privilege into
 * ManageNotebookSharesParameters, which a Maybe sends when it is subscribed.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.edam.notestore.InvitationShareRelationship;
import com.evernote.edam.notestore.ManageNoteSharesResult;
import com.evernote.edam.notestore.ManageNotebookSharesParameters;
import com.evernote.edam.notestore.ManageNotebookSharesResult;
import com.evernote.edam.notestore.MemberShareRelationship;
import com.evernote.edam.notestore.NoteInvitationShareRelationship;
import com.evernote.edam.notestore.NoteMemberShareRelationship;
import com.evernote.edam.notestore.ShareRelationshipPrivilegeLevel;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.ui.notebook.NotebookShareUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Sharing helpers: the app's own share chooser (with a progress dialog while the content is
 * prepared), the public link of a note and the share relationships of notes and notebooks.
 */
public class ShareUtils {
    public static final Logger LOGGER = Logger.getLogger(ShareUtils.class);

    /**
     * Told which app the user picked in the chooser, after it was started.
     */
    public interface OnActivityChosenListener {
        /**
         * Called after startActivity has run, with the copied intent that already names the chosen
         * component.
         */
        void activityChosen(Intent intent);
    }

    /**
     * What is sent when a note is shared by its public link.
     */
    public static class NoteShareInfo {
        /**
         * Filled only by shareNote: name is the note title, link the public URL and snippet the
         * note's stored snippet.
         */
        public String name;
        public String link;
        public String snippet;
    }

    /**
     * One person with access to a notebook: a member who joined (MemberShareRelationship) or a
     * pending invitation (InvitationShareRelationship).
     */
    public static class NotebookShareItem {
        public final String name;
        public final boolean hasJoined;
        /**
         * Holds a MemberShareRelationship when hasJoined and an InvitationShareRelationship
         * otherwise. getPrivilege and updateShareParams cast by hasJoined, so the two must match
         * or the cast throws ClassCastException.
         */
        public final Object shareRelationship;
        public final String photoUrl;

        public NotebookShareItem(String name, boolean hasJoined, Object shareRelationship, String photoUrl) {
            this.name = name;
            this.hasJoined = hasJoined;
            this.shareRelationship = shareRelationship;
            this.photoUrl = photoUrl;
        }

        /**
         * A joined member reports its best privilege, and a pending invitation reports the
         * privilege it was sent with.
         */
        public ShareRelationshipPrivilegeLevel getPrivilege() {
            return hasJoined ? ((MemberShareRelationship) shareRelationship).getBestPrivilege()
                    : ((InvitationShareRelationship) shareRelationship).getPrivilege();
        }

        /**
         * Compares enum constants by identity, so a null argument counts as different from any set
         * privilege.
         */
        public boolean isDifferentSharePrivilege(ShareRelationshipPrivilegeLevel privilege) {
            return getPrivilege() != privilege;
        }
    }

    // Contact types from the most to the least preferred one to show for a person.
    private static final List<ContactType> CONTACT_TYPE_PRIORITY =
            java.util.Arrays.asList(ContactType.EVERNOTE, ContactType.EMAIL, ContactType.SMS, ContactType.LINKEDIN);

    /**
     * Null for instances built by the no-argument constructor or by shareNote, and showShareDialog
     * then returns without showing anything.
     */
    public final Activity mActivity;
    public final AppAccount mAccount;
    /**
     * Set by startProgress and cleared by dismissProgress. showShareDialog and onDestroy both call
     * dismissProgress, so at most one progress dialog is tracked at a time.
     */
    private Dialog mProgressDialog;
    /**
     * The chooser shown last. It is replaced on each showShareDialog call, and onDestroy dismisses
     * it if it is still on screen.
     */
    private Dialog mShareDialog;

    public ShareUtils() {
        this(null, null);
    }

    public ShareUtils(Activity activity, AppAccount account) {
        mActivity = activity;
        mAccount = account;
    }

    // ---- the chooser ----

    /**
     * Shows a progress dialog until showShareDialog; cancelling it calls the listener.
     */
    public void startProgress(@Nullable DialogInterface.OnCancelListener cancelListener) {
        // Closes any earlier progress dialog first, so a second call does not leave the first one
        // showing with nothing tracking it.
        dismissProgress();
        ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage(mActivity.getString(R.string.processing));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        // With a null listener, pressing back only closes the dialog.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        mProgressDialog = dialog;
    }

    public void showShareDialog(Intent intent, boolean excludeThisApp,
                                @Nullable DialogInterface.OnCancelListener cancelListener,
                                @Nullable OnActivityChosenListener chosenListener) {
        // Passes no mime type and no stream uri, so the intent goes out exactly as the caller
        // built it.
        showShareDialog(intent, excludeThisApp, cancelListener, chosenListener, null, null);
    }

    /**
     * Lists the apps that take the intent (without this app when excludeThisApp), and starts the
     * one picked. With a uri, the picked app may read it.
     */
    public void showShareDialog(final Intent intent, boolean excludeThisApp,
                                @Nullable DialogInterface.OnCancelListener cancelListener,
                                @Nullable final OnActivityChosenListener chosenListener,
                                @Nullable String mimeType, @Nullable final Uri uri) {
        // The progress dialog is closed before anything else, even when the activity is gone and
        // no chooser will be shown.
        dismissProgress();
        // A missing or finishing activity cannot host a dialog; in this case the cancel listener
        // is not called either.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Intent.setType also clears any data uri already on the intent, so a mime type passed
        // here replaces both.
        if (mimeType != null) {
            intent.setType(mimeType);
        }
        // EXTRA_STREAM together with the read-grant flag lets the started app read the uri.
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        final PackageManager packageManager = mActivity.getPackageManager();
        final List<ResolveInfo> targets = new ArrayList<>();
        // Flags 0 list every matching activity, including those without the default category.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            // Compares package names, so every activity of this app is dropped, not just the
            // caller's.
            if (excludeThisApp && mActivity.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            targets.add(info);
        }
        // When no app can take the intent, the caller hears about it through the cancel listener
        // with a null dialog, as if the user had cancelled.
        if (targets.isEmpty()) {
            showFailureToast();
            if (cancelListener != null) {
                cancelListener.onCancel(null);
            }
            return;
        }
        // Sorts by the label each app shows, so the order matches what getView displays.
        Collections.sort(targets, new ResolveInfo.DisplayNameComparator(packageManager));

        // The root of simple_list_item_1 is a TextView, which the cast in getView relies on. The
        // text is replaced by the app label because the default would be ResolveInfo.toString.
        ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(mActivity,
                android.R.layout.simple_list_item_1, targets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).loadLabel(packageManager));
                return view;
            }
        };
        mShareDialog = new AlertDialog.Builder(mActivity)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // targets is the same sorted list the adapter shows, so the clicked
                        // position indexes it directly.
                        ResolveInfo target = targets.get(which);
                        // Works on a copy so the caller's intent stays free of a component and can
                        // be reused for another chooser.
                        Intent chosen = new Intent(intent);
                        chosen.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                        if (uri != null) {
                            // Grants the picked package read access to the uri directly, in
                            // addition to the flag the intent carries.
                            mActivity.grantUriPermission(target.activityInfo.packageName, uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // The activity is started before the listener runs, so the listener
                        // receives an intent that has already been sent.
                        mActivity.startActivity(chosen);
                        if (chosenListener != null) {
                            chosenListener.activityChosen(chosen);
                        }
                    }
                })
                .setOnCancelListener(cancelListener)
                .create();
        mShareDialog.show();
    }

    /**
     * Short toast with the generic share failure text; it needs no activity.
     */
    public void showFailureToast() {
        ToastUtils.showToast(R.string.share_failure, Toast.LENGTH_SHORT);
    }

    /**
     * Call this when the activity is destroyed, so that neither dialog outlives its window.
     */
    public void onDestroy() {
        dismissProgress();
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        mShareDialog = null;
    }

    /**
     * Once the field is null, further calls do nothing.
     */
    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    // ---- a note's public link ----

    /**
     * Makes the note public (or takes its existing link). Returns null when that fails.
     */
    @WorkerThread
    @Nullable
    public static NoteShareInfo shareNote(AppAccount account, String noteGuid, String linkedNotebookGuid) {
        // A throwaway instance with no activity is enough here, because startSharingNote uses only
        // the account.
        try {
            String link = new ShareUtils(null, account).startSharingNote(noteGuid, linkedNotebookGuid);
            // An empty or null link is reported as failure, the same way as an exception.
            if (TextUtils.isEmpty(link)) {
                return null;
            }
            NoteShareInfo info = new NoteShareInfo();
            info.link = link;
            // The second argument tells the title lookup whether the note sits in a linked
            // notebook.
            info.name = account.notes().getNoteTitle(noteGuid, linkedNotebookGuid != null);
            info.snippet = account.notes().getSnippet(noteGuid);
            return info;
        } catch (Exception e) {
            // Any failure, including a note with no session allowed to share it, is logged and
            // returned as null.
            LOGGER.error("shareNote(): failed", e);
            return null;
        }
    }

    // The session that may manage the shares of the note.
    private BaseSession getShareSession(String noteGuid) throws Exception {
        // The mShareSession value of the note's permissions selects the session. A null result
        // from getSession means no session may manage the note's shares.
        Permissions permissions = PermissionsHelper.getPermissions(mAccount, noteGuid);
        BaseSession session = PermissionsHelper.getSession(permissions.mShareSession, noteGuid, mAccount);
        if (session == null) {
            throw new IllegalStateException("no session may share note " + noteGuid);
        }
        return session;
    }

    /**
     * Returns the note's public link, making the note public first.
     */
    @WorkerThread
    public String startSharingNote(String noteGuid, String linkedNotebookGuid) throws Exception {
        // Unlike shareNote, this throws on failure instead of returning null, so the caller must
        // handle the exception.
        BaseSession session = getShareSession(noteGuid);
        // The session returns the note's share key. The link is the shard base followed by sh/,
        // the guid, a slash and the key, e.g. guid G and key K give base + "sh/G/K".
        String noteKey = session.shareNote(null, noteGuid);
        return session.getShardBase() + "sh/" + noteGuid + "/" + noteKey;
    }

    @WorkerThread
    public boolean stopSharingNote(String noteGuid, String linkedNotebookGuid) {
        try {
            // The connection comes from the same session that may share the note, and the finally
            // block below closes it whether or not the call throws.
            BaseSession session = getShareSession(noteGuid);
            com.evernote.client.NoteStoreSyncConnection connection = session.getSyncConnection();
            try {
                session.stopSharingNote(connection, noteGuid);
            } finally {
                connection.close();
            }
            // Returns false on any failure instead of throwing, so callers branch on the result.
            return true;
        } catch (Exception e) {
            LOGGER.error("stopSharingNote(): failed", e);
            return false;
        }
    }

    /**
     * The public link known for the note (null properties when it is not known).
     */
    @WorkerThread
    @Nullable
    public NoteSharingProperties getNoteSharingProperties(String noteGuid, boolean online, String linkedNotebookGuid) throws Exception {
        // Only the public URL is looked up; a null or empty URL is reported through notShared().
        String url = SingleNoteShareClient.create(mAccount).getPublicNoteUrlAsString(noteGuid);
        if (TextUtils.isEmpty(url)) {
            return NoteSharingProperties.notShared();
        }
        return new NoteSharingProperties(null, -1, url);
    }

    @WorkerThread
    public Permissions getNotePermissions(AppAccount account, String noteGuid) throws Exception {
        // Uses the account passed in, not mAccount.
        return PermissionsHelper.getPermissions(account, noteGuid);
    }

    // ---- people a note is shared with ----

    public NotesHelper.SingleNoteShareRecipient getShareRecipient(NoteMemberShareRelationship membership) {
        // The membership form needs the activity and the account. The invitation form below builds
        // the recipient from the invitation alone.
        return NotesHelper.SingleNoteShareRecipient.getInstance(mActivity, mAccount, membership);
    }

    public NotesHelper.SingleNoteShareRecipient getShareRecipient(NoteInvitationShareRelationship invitation) {
        return NotesHelper.SingleNoteShareRecipient.getInstance(invitation);
    }

    /**
     * The recipients stored locally for the note.
     */
    @WorkerThread
    public List<NotesHelper.SingleNoteShareRecipient> getListOfRecipientsOfNote(String noteGuid) {
        // Resolved recipients come first, followed by unresolved ones. Each group is ordered as
        // the values of the result's maps.
        GetRecipientsOfNoteResult result = mAccount.notes().getRecipientsOfNote(noteGuid);
        List<NotesHelper.SingleNoteShareRecipient> recipients = new ArrayList<>(result.getRecipientsResolvedByUserId().values());
        recipients.addAll(result.getUnresolvedRecipients().values());
        return recipients;
    }

    /**
     * Of two contact types of the same person, the one to show; the first on a tie.
     */
    public ContactType getPreferredContactType(ContactType first, ContactType second) {
        // Ranks by position in CONTACT_TYPE_PRIORITY. A null type ranks last (MAX_VALUE), and a
        // type missing from the list ranks just above it (MAX_VALUE - 1).
        int firstRank = first == null ? Integer.MAX_VALUE : CONTACT_TYPE_PRIORITY.indexOf(first);
        int secondRank = second == null ? Integer.MAX_VALUE : CONTACT_TYPE_PRIORITY.indexOf(second);
        if (firstRank < 0) {
            firstRank = Integer.MAX_VALUE - 1;
        }
        if (secondRank < 0) {
            secondRank = Integer.MAX_VALUE - 1;
        }
        // Strictly smaller wins, so a tie keeps first. E.g. EMAIL(1) against SMS(2) gives EMAIL;
        // null against LINKEDIN gives LINKEDIN; an unlisted type against null gives the unlisted
        // type.
        return secondRank < firstRank ? second : first;
    }

    /**
     * Sends the change of one recipient's access to a note (null privilege: stop sharing with them).
     * ManageNoteSharesParameters here carries only the note guid, not the memberships and
     * invitations to change, so the change cannot be sent: the result is an error.
     */
    public Maybe<ManageNoteSharesResult> updateSingleNoteSharePrivilege(final String noteGuid,
            final NotesHelper.SingleNoteShareRecipient recipient,
            @Nullable final NoteMemberShareRelationship membership,
            @Nullable final NoteInvitationShareRelationship invitation,
            @Nullable final SharedNotePrivilegeLevel newPrivilege) {
        return Maybe.error(new UnsupportedOperationException(
                "updateSingleNoteSharePrivilege: ManageNoteSharesParameters has no membership/invitation fields"));
    }

    // ---- people a notebook is shared with ----

    @WorkerThread
    public NotebookRestrictions getLinkedNotebookPermissions(String linkedNotebookGuid) {
        // Read from the locally stored notebook data of the account.
        return mAccount.notebooks().getNotebookRestriction(linkedNotebookGuid);
    }

    /**
     * The parameters that give the item the new privilege (null: stop sharing). Pending
     * invitations are sent again with the new privilege.
     */
    public ManageNotebookSharesParameters updateShareParams(NotebookShareItem item,
                                                           @Nullable ShareRelationshipPrivilegeLevel newPrivilege) {
        // Joined members and a null privilege leave the parameters empty, which isUpdateNeeded
        // then reports as nothing to send.
        ManageNotebookSharesParameters params = new ManageNotebookSharesParameters();
        if (!item.hasJoined && newPrivilege != null) {
            InvitationShareRelationship invitation = (InvitationShareRelationship) item.shareRelationship;
            // A new invitation that copies only the display name and the recipient identity from
            // the old one; no other field carries over.
            InvitationShareRelationship updated = new InvitationShareRelationship();
            updated.setDisplayName(invitation.getDisplayName());
            updated.setRecipientUserIdentity(invitation.getRecipientUserIdentity());
            updated.setPrivilege(newPrivilege);
            params.addToInvitationsToCreateOrUpdate(updated);
        }
        return params;
    }

    /**
     * Only invitations to create or update count; a null parameter object counts as nothing to
     * send.
     */
    public static boolean isUpdateNeeded(ManageNotebookSharesParameters params) {
        return params != null && params.getInvitationsToCreateOrUpdateSize() > 0;
    }

    public Maybe<ManageNotebookSharesResult> updateNotebookSharePrivilege(final NotebookShareUtil shareClient,
                                                                         final ManageNotebookSharesParameters params) {
        if (!isUpdateNeeded(params)) {
            // Members and unshares cannot be expressed: ManageNotebookSharesParameters here has only
            // the invitations to create or update.
            return Maybe.error(new UnsupportedOperationException(
                    "updateNotebookSharePrivilege: nothing the parameters can carry"));
        }
        // fromCallable runs the call only on subscription and turns a thrown exception into
        // onError. A null result from manageNotebookShares completes the Maybe without a value.
        return Maybe.fromCallable(new Callable<ManageNotebookSharesResult>() {
            @Override
            public ManageNotebookSharesResult call() throws Exception {
                return shareClient.manageNotebookShares(params);
            }
        });
    }
}
