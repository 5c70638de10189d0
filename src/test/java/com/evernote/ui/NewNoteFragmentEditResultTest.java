/*
 * Exercises four editor-fragment paths without attaching the fragment to an activity. The first
 * takes back the file an edit app returns, and the second ends a stop-recording task when the
 * recording cannot be read. The third refuses an oversized attachment without leaving a pending
 * action behind, and the fourth swaps a notebook's local guid for its synced guid when permissions
 * are read. Each test sets by hand the fields its path reads. Only the last test installs the
 * Dagger interceptor and an account, but tearDown removes the interceptor and resets Global after
 * every test.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.audio.record.RecordingController;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncServiceUtils;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.obnevio.everconnection.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor takes back the file an edit app returns (NewNoteFragment.handleOnEditResource) and the file a
 * stopped voice recording leaves (NewNoteFragment.InsertRecordingTask), and the count of its pending attachments,
 * and it reads its notebook's permissions (NewNoteFragment.fetchPermissions).
 */
@RunWith(RobolectricTestRunner.class)
public class NewNoteFragmentEditResultTest {

    /**
     * Kept in a field so that tearDown can remove this exact instance.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        // Only the context is set here, because just one test needs the account graph and installs
        // it itself.
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void onlyAReturnedFileInTheEditFolderIsTaken() throws Exception {
        // A bare fragment that is never attached, so none of its views or lifecycle state exist.
        NativeEditorNoteFragment fragment = new NativeEditorNoteFragment();
        // the copy handed to the edit app lies in the shared files folder (Utils.createNewFile)
        File edited = Utils.createNewFile("card.pdf", true);
        assertEquals(Activity.RESULT_OK, fragment.handleOnEditResource(true, new Intent().setData(Uri.fromFile(edited))));

        // Same file name, but in the cache directory and outside the edit folder.
        File elsewhere = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.pdf");
        elsewhere.createNewFile();
        // It is passed as a plain path with no file scheme and is refused. The method then returns
        // the string resource id no_file_edited instead of an Activity result code.
        assertEquals(R.string.no_file_edited,
                fragment.handleOnEditResource(true, new Intent().setData(Uri.parse(elsewhere.getPath()))));
    }

    @Test
    public void stopOfARecordingThatCannotBeAttachedStillEnds() {
        NativeEditorNoteFragment fragment = new NativeEditorNoteFragment();
        // mContext and mRecordingController are set by hand because the recording tasks read them;
        // the TextView serves only as the view the controller is built with.
        fragment.mContext = RuntimeEnvironment.getApplication();
        fragment.mRecordingController = new RecordingController(new TextView(fragment.mContext), false);
        // A one-element array so the lambda can record that the stop callback ran.
        boolean[] stopEnded = {false};
        NewNoteFragment.StopRecordTask stop = fragment.new StopRecordTask(() -> stopEnded[0] = true);
        // the recording is gone when it is attached, so reading it fails
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "recording.amr");

        // The file was never created, so reading it fails. run() is called directly, so everything
        // happens on the test thread.
        fragment.new InsertRecordingTask(stop, Uri.fromFile(gone), "recording", 10).run();

        // Even after the insert fails, the stop task's completion callback must still have fired.
        assertTrue(stopEnded[0]);
    }

    @Test
    public void aRefusedFileLeavesNoPendingActionBehind() {
        NativeEditorNoteFragment fragment = new NativeEditorNoteFragment();
        // an album photo over the account's limit for one file, which canAttachFile refuses
        assertFalse(fragment.tryAddAttachment(Uri.parse("content://media/external/images/media/7"), 4, "image/jpeg",
                FileUtils.NOTE_RESOURCE_SIZE_EXCEED));
        // The counter must stay at 0, so a refusal leaves no increment without a matching
        // decrement.
        assertEquals(0, fragment.mPendingActionsCount);
    }

    @Test
    public void notebookWhoseGuidTheSyncChangedIsUnlockedAfterPermissionsAreRead() {
        // This test alone needs accounts, so it installs the interceptor and resets Global to
        // rebuild through it.
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        Global.resetComponent();
        AppAccount account = Global.accountManager().createAccount(4711);
        Global.accountManager().addAccountInternal(account, Global.accountManager().createAccountComponent(account));
        // Makes this the active user, which is the account the fragment reads.
        Global.accountManager().setActiveUser(account);
        // the notebook was created offline; the sync gave it the server's guid
        SyncServiceUtils.addGuidUpdate(account, "nb-local", "nb-server", 0);
        NativeEditorNoteFragment fragment = new NativeEditorNoteFragment();
        fragment.mNotebookGuid = "nb-local";
        // Reading permissions must apply that guid update to the fragment's notebook guid.
        fragment.fetchPermissions(false);

        assertEquals("nb-server", fragment.mNotebookGuid);
        // No lock entry may remain under the old guid, or the notebook would stay locked under a
        // guid nothing uses.
        assertFalse(NotebookManager.getInstance().mLockHash.containsKey("nb-local"));
    }
}
