/*
 * Hosts note creation in one of three modes picked from the launch intent: no UI for HTML clips,
 * ENEX imports or FORCE_NO_UI, a quick-save dialog for the SWAP_RESOURCE action or QUICK_SEND
 * extra, and the full editor otherwise. onCreate fixes the mode and theme before calling
 * super.onCreate. On a fresh start it adds the main fragment and/or a headless QuickSaveFragment
 * under fixed tags; after recreation it finds them again by those tags. Dialogs, keys, the home
 * icon, sync events and drops are forwarded to mFragment. onResult takes the quick-send dialog's
 * choice, writes notebook and tags back into the intent, then starts the web clipper or a silent
 * upload.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.DragAndDropPermissionsCompat;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.clipper.InitiateClipperThread;
import com.evernote.messages.DialogProducer;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.QuickSaveFragment;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.bean.NoteVersion;
import com.evernote.ui.note.history.VersionDetailFragment;
import com.evernote.ui.phone.NavigationManager;
import com.tencent.tauth.Tencent;
import com.obnevio.audiotranscribe.controller.TranscribeController;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.OcrEngine;
import com.obnevio.supernote.editor.SuperNoteHelperKt;
import com.obnevio.supernote.note.SuperNoteFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class NewNoteActivity extends EvernoteFragmentActivity implements QuickSendFragment.Callback {

    public static final Logger LOGGER = Logger.getLogger("NewNoteActivity");
    public static final String EXTRA_TITLE_HINT = "EXTRA_TITLE_HINT";
    public static final String EXTRA_TEXT_HINT = "EXTRA_TEXT_HINT";
    public static final String IS_FROM_RTE_HISTORY = "IS_FROM_RTE_HISTORY";
    public static final String RTE_HISTORY_CONTENT = "RTE_HISTORY_CONTENT";
    public static final String TITLE_FROM_REAL_TIME = "EXTRA_TITLE_FROM_REAL_TIME";
    public static final String EXTRA_SAVE_GUID_ON_SUCCESS = "EXTRA_SAVE_GUID_ON_SUCCESS";
    public static final String EXTRA_DIALOG_TITLE_ON_SUCCESS = "EXTRA_DIALOG_TITLE_ON_SUCCESS";
    public static final String EXTRA_DIALOG_BODY_ON_SUCCESS = "EXTRA_DIALOG_BODY_ON_SUCCESS";
    public static final String EXTRA_DIALOG_REQUIRES_IMAGE = "EXTRA_DIALOG_REQUIRES_IMAGE";
    /**
     * May stay null, for instance after an HTML clip hands off to the clipper, so each forward
     * checks it first.
     */
    public EvernoteFragment mFragment;
    /**
     * Added without a container view, so it has no UI of its own.
     */
    public QuickSaveFragment mQuickSaveFragment;

    /**
     * These tags are how onCreate finds both fragments again after the activity is recreated.
     */
    public static final String NEW_NOTE_FRAGMENT = "NewNoteFragment";
    public static final String QUICK_SAVE_FRAGMENT = "QUICK_SAVE_FRAGMENT";

    /**
     * Set from "extra_from_import_audio"; together with mInsertFirstAudio it decides whether an
     * empty activity result ends the activity.
     */
    public boolean mIsFromImportAudio;

    public boolean mInsertFirstAudio;

    public boolean mQuickSave;

    /**
     * True when the intent type is text/html, which routes the note through the web clipper.
     */
    public boolean mHtmlClip;

    public boolean mForceNoUi;

    @Override
    @SuppressLint("RtlHardcoded")
    public void addCustomView(Toolbar toolbar, View customView) {
        toolbar.addView(customView);
    }

    public Dialog buildDialog(int id, int group) {
        // Only a NewNoteFragment that says it can build this id gets the call; every other case
        // goes to the base class.
        if (mFragment instanceof NewNoteFragment && ((NewNoteFragment) mFragment).canBuildDialog(id)) {
            return mFragment.buildDialog(id, group);
        } else {
            return super.buildDialog(id, group);
        }
    }

    @Override
    @Deprecated
    public View getHomeCustomView() {
        if (mFragment != null) {
            return mFragment.getHomeCustomView();
        }
        return null;
    }

    /**
     * Nothing is supplied here because onCreate chooses and adds the fragment itself under
     * NEW_NOTE_FRAGMENT.
     */
    @Override
    public EvernoteFragment createFragment() {
        // set an empty fragment
        return null;
    }

    @Override
    public EvernoteFragment getMainFragment() {
        return mFragment;
    }

    @Override
    public String getGAName() {
        return "NewNoteActivity";
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_note_activity_layout;
    }

    public final String getNotebookGuidFromIntent(Intent intent) {
        // Gives null when the intent or the extra is missing; getTagsFromIntent below follows the
        // same rule.
        return (intent != null && intent.hasExtra("NOTEBOOK_GUID")) ?
                intent.getStringExtra("NOTEBOOK_GUID") : null;
    }

    public final ArrayList<String> getTagsFromIntent(Intent intent) {
        return (intent != null && intent.hasExtra("TAG_NAME_LIST")) ?
                intent.getStringArrayListExtra("TAG_NAME_LIST") : null;
    }

    @Override
    public boolean handleDragDrop(View view, DragEvent event) {
        final ClipData clipData = event.getClipData();
        List<Uri> uriList;
        // True only if the clip has items, and it is turned back to false when none of them
        // carries a URI; a drop of two plain-text items gives false.
        boolean retval = clipData != null && clipData.getItemCount() != 0;

        if (retval) {
            uriList = new ArrayList<>();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                if (item != null) {
                    if (item.getUri() != null) {
                        uriList.add(item.getUri());
                    }
                }
            }

            if (uriList.isEmpty()) {
                retval = false;
            } else {
                // Read access to the dropped URIs is requested before the fragment gets them and
                // released as soon as handleIntent returns.
                DragAndDropPermissionsCompat permissions = ActivityCompat.requestDragAndDropPermissions(this, event);
                // Repackaged in the same shape as a multi-item share, with the URIs under
                // EXTRA_STREAM.
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uriList);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (mFragment != null) {
                    mFragment.handleIntent(intent);
                }
                if (permissions != null) {
                    permissions.release();
                }
            }
        }
        return retval;
    }

    @Override
    public boolean handleDragEntered(View view, DragEvent event) {
        // Moves a CE note into editing mode before the base class handles the drag.
        if (mFragment instanceof CeNoteFragment) {
            ((CeNoteFragment) mFragment).startEditing();
        }
        return super.handleDragEntered(view, event);
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if (mFragment != null) {
            mFragment.handleSyncEvent(context, intent);
        }
        return false;  // pass it to the next receiver
    }

    public final void launchWebClipper(Intent intent, QuickSendFragment.NotebookInfo notebookInfo,
                                       List<String> tagNames) {
        // With no intent there is nothing to clip, so the activity cancels and closes.
        if (intent == null) {
            LOGGER.error("intent is null");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // A missing body becomes an empty string, so the clipper always gets text.
        CharSequence body = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (body == null) {
            body = "";
        }

        InitiateClipperThread.Builder thread =
                new InitiateClipperThread.Builder(this, getAccount())
                        .setTitle(intent.getStringExtra(Intent.EXTRA_TITLE))
                        .setTags(tagNames)
                        .setSourceUrl(intent.getStringExtra("SOURCE_URL"))
                        .setSourceApp(intent.getStringExtra("SOURCE_APP"))
                        .setNotebookInfo(notebookInfo);
        // The clip starts from the body and the BASE_URL extra, and the activity finishes with
        // RESULT_OK at once without waiting for it.
        thread.startWithHtml(body, intent.getStringExtra("BASE_URL"));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActionBarHomeIconClicked() {
        if (mFragment != null) {
            mFragment.onHomeIconClicked();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LOGGER.d("onActivityResult - requestCode = " + requestCode
                + "; resultCode = " + resultCode);

        //firstAudioInserted (only from importAudio)
        if (mIsFromImportAudio && !mInsertFirstAudio && data == null) {
            //user doesn't select one audio in importAudio
            finish();
        } else {
            //insert one audio
            mInsertFirstAudio = true;
        }
        // Every result is passed on to all three handlers and the base class, even when the
        // import-audio check above has just called finish.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        GoogleDrive.onActivityResult(this, requestCode, resultCode, data);
        OcrEngine.getInstance().onActivityResult(this, mFragment, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Set first so any dialog shown during creation is tagged as coming from a note.
        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.IN_NOTE;
        Intent intent = getIntent();
        // Replacing a null intent lets every later getIntent() read go without null checks.
        if (intent == null) {
            intent = new Intent();
            setIntent(intent);
        }
        String action = intent.getAction();
        String type = intent.getType();
        mIsFromImportAudio = intent.getBooleanExtra("extra_from_import_audio", false);
        mHtmlClip = "text/html".equals(type);
        boolean isEnex = "application/enex".equals(type);
        // Either the swap-resource action or the QUICK_SEND extra selects the quick-save dialog.
        if ("com.obnevio.everconnection.action.SWAP_RESOURCE".equals(action) ||
                intent.getBooleanExtra("QUICK_SEND", false)) {
            mQuickSave = true;
        }
        mForceNoUi = intent.getBooleanExtra("FORCE_NO_UI", false);
        // HTML or ENEX content forces no-UI mode only outside quick-save; text/html with
        // QUICK_SEND stays a dialog, and onResult later sends it to the clipper.
        if (!mForceNoUi && !mQuickSave && (mHtmlClip || isEnex)) {
            // If this is HTML/ENEX clipping, run without UI
            mForceNoUi = true;
        }
        mNonUIActivity = mForceNoUi;

        // Three modes - UI-free mode (clipper/enex import); UI mode (quicksave dialog)
        // and full UI mode
        if (mNonUIActivity) {
            // The theme has to be set before super.onCreate inflates any views for it to apply.
            setTheme(R.style.TransparentActivity);
        } else if (mQuickSave) {
            setTheme(R.style.Theme_ClipperDialog);
        }

        super.onCreate(icicle);

        // A null icicle means a fresh start; otherwise the fragment manager has restored the
        // fragments and they are only looked up.
        if (icicle == null) {
            if (mForceNoUi) {
                if (mHtmlClip) {
                    // An HTML clip without UI goes straight to the clipper, which finishes the
                    // activity, so no fragment is added.
                    launchWebClipper(intent,
                            QuickSendFragment.NotebookInfo.create(getNotebookGuidFromIntent(intent), getAccount()),
                            getTagsFromIntent(intent));
                } else {
                    // Other no-UI content, such as ENEX imports, gets only the headless quick-save
                    // fragment.
                    mQuickSaveFragment = QuickSaveFragment.newInstance();
                }
            } else if (mQuickSave) {
                String educationTitle = null;
                String educationBody = null;
                SharedPreferences prefs = Preferences.getPreferences(getApplicationContext());
                // The education text is shown once; the flag is written as soon as it is picked
                // up, not after the dialog closes.
                boolean shownEducation = prefs.getBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", false);
                if (!shownEducation) {
                    educationTitle = getString(R.string.create_note_education_title);
                    educationBody = getString(R.string.create_note_education_message);
                    prefs.edit().putBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", true).apply();
                }
                // The dialog starts from the intent's notebook and tags, hides tags for ENEX, and
                // shows neither the checkbox nor the share button.
                QuickSendFragment.Builder builder = new QuickSendFragment.Builder()
                        .setToastWithNotebookName(R.string.saving_note_in_notebook)
                        .setShowEducation(educationTitle, educationBody)
                        .setSelectedNotebook(getNotebookGuidFromIntent(intent))
                        .setTags(getTagsFromIntent(intent))
                        .setShowTags(!isEnex)
                        .setShowCheckbox(null, false)
                        .setShowShareButton(false);
                mFragment = builder.build();
                // In quick-save mode both the dialog and a headless quick-save fragment are added.
                mQuickSaveFragment = QuickSaveFragment.newInstance(true);
            } else {
                // Some content classes open in the non-CE note view instead
                ContentClass contentClass = ContentClass.of(intent);
                // With the common editor on and no force_edit extra, business cards, the two Hello
                // classes and web clips are re-targeted to the non-CE view, and this activity
                // returns before adding anything.
                if (NavigationManager.useCommonEditor() && !intent.hasExtra("force_edit") &&
                        (contentClass == ContentClass.BIZ_CARD ||
                                contentClass.belongsTo(ContentClass.HELLO_ENCOUNTER) ||
                                contentClass.belongsTo(ContentClass.HELLO_PROFILE) ||
                                contentClass == ContentClass.WEB_CLIP)) {
                    // A full-screen subclass is sent to the full-screen variant of that view.
                    if (this instanceof FullScreenNoteActivity) {
                        intent.setClass(this, NavigationManager.NoteView.getFullScreenActivityClassNoCe());
                    } else {
                        intent.setClass(this, NavigationManager.NoteView.getActivityClassNoCe());
                    }
                    startActivity(intent);
                    finish();
                    return;
                }

                // A history entry opens the stored NoteVersion in a detail view instead of the
                // editor.
                if (intent.getBooleanExtra(IS_FROM_RTE_HISTORY, false)) {
                    NoteVersion historyContent = (NoteVersion) intent.getSerializableExtra(RTE_HISTORY_CONTENT);
                    mFragment = VersionDetailFragment.Companion.newFragment(historyContent);
                } else {
                    mFragment = NewNoteFragment.newInstance(getAccount(), contentClass,
                            SuperNoteHelperKt.getSourceByIntent(intent, getAccount()), intent);
                }

                // This check runs last, so when transcription is visible it replaces whichever
                // fragment was chosen above.
                if (TranscribeController.Companion.isAudioTranscribeVisible()) {
                    mFragment = new SuperNoteFragment();
                }
            }

            if (mFragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.new_note_content, mFragment,
                        NEW_NOTE_FRAGMENT).commit();
            }
            if (mQuickSaveFragment != null) {
                getSupportFragmentManager().beginTransaction().add(mQuickSaveFragment,
                        QUICK_SAVE_FRAGMENT).commit();
            }
        } else {
            // Either lookup can return null, for instance when only one of the two fragments was
            // added.
            mFragment = (EvernoteFragment) getSupportFragmentManager().findFragmentByTag(NEW_NOTE_FRAGMENT);
            mQuickSaveFragment = (QuickSaveFragment) getSupportFragmentManager().findFragmentByTag(QUICK_SAVE_FRAGMENT);
        }

        // Fall back to the QuickSaveFragment when no main fragment is present
        if (mFragment == null) {
            // Lets the key, dialog and sync forwards reach the headless fragment in no-UI mode;
            // after an HTML clip both stay null.
            mFragment = mQuickSaveFragment;
        }

        // Only the full editor mode gets the faded background behind its content.
        if (!mQuickSave && !mForceNoUi) {
            View rootView = findViewById(R.id.root);
            rootView.setBackgroundColor(getResources().getColor(R.color.very_faded_black));
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // An exited fragment no longer builds dialogs, so the base class takes over.
        if (mFragment == null || mFragment.mbIsExited) {
            return super.onCreateDialog(id);
        } else {
            return mFragment.onCreateDialog(id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first, and the base class sees it only if the fragment does
        // not consume it.
        if (mFragment != null && mFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true without starting a search means the search request stops here.
        return true;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (mFragment == null || mFragment.mbIsExited) {
            super.onPrepareDialog(id, dialog);
        } else {
            mFragment.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public void onResult(QuickSendFragment.NotebookInfo notebookInfo, ArrayList<String> tagNames,
                         boolean shownTags, boolean checked) {
        // Linked notebooks go under LINKED_NOTEBOOK_GUID and all others under NOTEBOOK_GUID, so
        // later readers of the intent can tell them apart.
        if (notebookInfo != null) {
            if (notebookInfo.isLinked()) {
                getIntent().putExtra("LINKED_NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
            } else {
                getIntent().putExtra("NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
            }
        }
        if (tagNames != null) {
            getIntent().putExtra("TAG_NAME_LIST", tagNames);
        }

        // HTML content chosen through the dialog still goes to the web clipper, which finishes the
        // activity.
        if (mHtmlClip) {
            launchWebClipper(getIntent(), notebookInfo, tagNames);
        } else {
            // This is silent upload, so don't show the generic notification
            getIntent().putExtra("NOTIFY", false);

            // A quick-save fragment is created and added only if none exists; an existing one is
            // asked directly to run the silent upload.
            if (mQuickSaveFragment == null) {
                mQuickSaveFragment = QuickSaveFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(mQuickSaveFragment,
                        QUICK_SAVE_FRAGMENT).commit();
            } else {
                mQuickSaveFragment.handleSilentUpload();
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key resets the CE note's autosave timer.
        if (mFragment instanceof CeNoteFragment) {
            ((CeNoteFragment) mFragment).resetAutoSaveTask();
        }
    }

}
