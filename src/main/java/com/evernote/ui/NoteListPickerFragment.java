/*
 * Lets the user pick a note from the inherited note list and hands the choice back to the calling
 * activity as a result intent, then finishes that activity. A short tap is routed by the note's
 * content class. One class runs a background task that checks the note's resource URIs can be
 * opened, then returns a launch intent from that class's app helper. Another class builds an
 * intent with the first image URI on a worker thread and posts it back. Every other note is
 * returned by its GUIDs, but only once it has a positive update sequence number. A sync is started
 * when the fragment is first created.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.io.IOException;
import java.util.ArrayList;

public class NoteListPickerFragment extends NoteListFragment
{

    public static final Logger LOGGER = Logger.getLogger(NoteListPickerFragment.class);

    public final static boolean DEBUG = false;

    public static NoteListFragment newInstance()
    {
        return new NoteListPickerFragment();
    }

    /**
     * Adds the not-synced error dialog that returnSelectedNote shows; every other id is built by
     * the parent.
     */
    @Override
    public Dialog buildDialog(int id)
    {
        switch (id)
        {
        case FragmentIDs.FragmentDialogs.NOTE_LIST_PICKER_DLG_NOT_SYNCED:
        {
            return new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.error)
                    .setMessage(R.string.pick_note_error_msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        default:
            return super.buildDialog(id);
        }
    }

    /**
     * The task's parameters are passed to execute by position as note GUID, a linked-notebook flag
     * and the app helper, and doInBackground reads only indexes 0 and 2, so the order in execute
     * must match.
     */
    public final void handleContentClassNoteClick(final ContentClassAppHelper appReleasable, String guid, final String linkedNotebookGuid)
    {
        final AppAccount account = getAccount();
        new EvernoteAsyncTask<Object, Void, ArrayList<Uri>>(mActivity)
        {
            private String mNoteGuid;

            private ContentClassAppHelper mContentClassAppHelper;

            @Override
            public void onCancelled()
            {
                LOGGER.debug("onCancelled()::downloadRes");
                super.onCancelled();
                // If the fragment has exited or the activity is already finishing nothing is done;
                // otherwise a cancelled load closes the picker with no result set, which Android
                // reports as cancelled.
                if (mbIsExited || mActivity.isFinishing()) return;
                mActivity.finish();
            }

            @Override
            public ArrayList<Uri> doInBackground(Object... params)
            {
                ParcelFileDescriptor fd = null;
                mNoteGuid = (String) params[0];
                mContentClassAppHelper = (ContentClassAppHelper) params[2];

                // Queries with false first and asks again with true only when that gives null or
                // an empty list.
                ArrayList<Uri> imageHashUris = account.notes().getResourceHashUris(mNoteGuid, false);
                if (imageHashUris == null || imageHashUris.isEmpty())
                {
                    imageHashUris = account.notes().getResourceHashUris(mNoteGuid, true);
                }
                try
                {
                    if (imageHashUris != null && !imageHashUris.isEmpty())
                    {
                        // Each URI is opened read-only and closed at once to prove the resource
                        // can be read; a null descriptor for any one URI makes the whole result
                        // null.
                        for (Uri uri : imageHashUris)
                        {
                            fd = mActivity.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
                            if (fd == null)
                            {
                                return null;
                            }
                            try
                            {
                                fd.close();
                            }
                            catch (IOException e)
                            {
                                LOGGER.error("failed to close file descriptor", e);
                            }
                        }
                        return imageHashUris;
                    }
                    else
                    {
                        LOGGER.error("launch skitch error::getImageHashUris is null");
                        return null;
                    }
                }
                catch (Exception ex)
                {
                    // Any failure, such as openFileDescriptor throwing for a missing file, is
                    // logged and reported as null.
                    LOGGER.error("Error downloading::" + imageHashUris + ex.toString(), ex);
                    return null;
                }
                finally
                {
                    // Runs on every exit where a descriptor was opened, including an exception
                    // thrown between opening and closing it.
                    if (fd != null)
                    {
                        try
                        {
                            fd.close();
                        }
                        catch (IOException e)
                        {
                            LOGGER.error("failed to close file descriptor", e);
                        }
                    }
                }
            }

            @Override
            public void onPostExecute(ArrayList<Uri> uris)
            {
                LOGGER.debug("onPostExecute()::downloadRes");
                super.onPostExecute(uris);
                if (mbIsExited || mActivity.isFinishing()) return;
                // Null means the resources could not be read: the toast shows the network message
                // instead of the load error when the network is unreachable, and the picker
                // finishes without a result.
                if (uris == null)
                {
                    String message = mActivity.getString(R.string.note_load_error_msg);

                    if (Utils.isNetworkUnreachable(mActivity.getApplicationContext()))
                    {
                        message = mActivity.getString(R.string.network_is_unreachable);
                    }

                    ToastUtils.showToast(message, Toast.LENGTH_LONG);
                    mActivity.finish();
                    return;
                }
                // The helper's launch intent, with the note GUID added, becomes the activity
                // result.
                Intent result = mContentClassAppHelper.getLaunchIntent(mActivity, null, null, null);
                result.putExtra("note_guid", mNoteGuid);
                mActivity.setResult(Activity.RESULT_OK, result);
                mActivity.finish();
            }

        }.execute(guid, linkedNotebookGuid != null, appReleasable);
    }

    @Override
    public void handleNoteClick(final int position, View v, boolean longpressed)
    {
        // Only a real row with a short tap picks a note; a long press or negative position keeps
        // the parent's list behaviour.
        if (position >= 0 && !longpressed)
        {
            final ContentClass contentClass = mEntityHelper.getContentClassObject(position);
            // equals is called on the constant, so a null content class falls through to
            // returnSelectedNote.
            if (ContentClass.SKITCH_PDF.equals(contentClass))
            {
                final ContentClassAppHelper appReleasable = contentClass.getAppHelper();

                if (appReleasable != null)
                {
                    // Shown while the background check runs, until the task finishes the activity.
                    setProgressBarVisibility(true);

                    final String noteGuid = mEntityHelper.getGuid(position);
                    final String linkedNotebookGuid = mEntityHelper.getNotebookGuid(position);
                    handleContentClassNoteClick(appReleasable, noteGuid, linkedNotebookGuid);
                }
                else
                {
                    LOGGER.warn("ContentClassAppHelper is null, contentClass " + contentClass);
                    // Without an app helper the note is treated like a plain list click.
                    super.handleNoteClick(position, v, longpressed);
                }
            }
            else if (ContentClass.SKITCH.equals(contentClass))
            {
                setProgressBarVisibility(true);
                handleSkitchNotesCompat(position);
            }
            else
            {
                returnSelectedNote(position);
            }
        }
        else
        {
            super.handleNoteClick(position, v, longpressed);
        }
    }

    /**
     * Loads and returns the first resource of a Skitch note to the app via a uri, for compatibility reasons.
     * @param position of note in the noteslist.
     */
    public final void handleSkitchNotesCompat(final int position)
    {
        // Row data is read on a new thread, and the result is posted through mHandler so setResult
        // and finish run on that handler's thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final Intent intent = new Intent();
                intent.putExtra("LINKED_NOTEBOOK_GUID",
                        mEntityHelper.getNotebookGuid(position));
                final String guid = mEntityHelper.getGuid(position);
                intent.putExtra("note_guid", guid);
                Uri data = null;
                // Only the first image is used, with "data" appended as a path segment, so a URI
                // ending in /res/7 becomes /res/7/data; with no images the intent carries only the
                // GUIDs and no data or type.
                ArrayList<Uri> images = mEntityHelper.getImageDataUris(position, null);

                if (images != null && images.size() > 0)
                {
                    data = Uri.withAppendedPath(images.get(0), "data");
                    intent.setDataAndType(data, "image/*");
                    // Lets the app receiving the result read the data URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                LOGGER.debug("picker giving guid: " + guid + ", resource uri: " + data);

                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The fragment may have detached while the thread ran, in which case no
                        // result is set.
                        if (!isAttachedToActivity())
                        {
                            return;
                        }

                        mActivity.setResult(Activity.RESULT_OK, intent);
                        mActivity.finish();
                    }
                });
            }
        }).start();
    }

    //start a sync when the fragment is first created
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh creation, so restoring from saved state does not start
        // another sync.
        if (savedInstanceState == null)
        {
            Context appContext = Evernote.getEvernoteApplicationContext();
            SyncService.startSync(appContext, null, "Sync notes for picker intent, " + getClass().getName());
        }
    }

    public final void returnSelectedNote(int position)
    {
        // A USN of zero or less counts as not yet synced: for example USN 0 shows the error dialog
        // and keeps the picker open, while USN 42 returns the note.
        long usn = mEntityHelper.getUSN(position);
        if (usn <= 0)
        {
            betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_PICKER_DLG_NOT_SYNCED);
        }
        else
        {
            String noteGuid = mEntityHelper.getGuid(position),
                    notebookGuid = mEntityHelper.getNotebookGuid(position);
            Intent intent = new Intent();
            // Null or empty GUIDs are left out of the result instead of being sent as empty
            // extras.
            if (!TextUtils.isEmpty(noteGuid))
            {
                intent.putExtra("NOTE_GUID", noteGuid);
            }
            if (!TextUtils.isEmpty(notebookGuid))
            {
                intent.putExtra("NOTEBOOK_GUID", notebookGuid);
            }
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    @Override
    public int getOptionMenuResId()
    {
        return R.menu.picker_notelist_activity;
    }
}
