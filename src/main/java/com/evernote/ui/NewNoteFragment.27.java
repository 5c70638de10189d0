package com.evernote.ui;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.state.State;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.type.Resource;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.help.Tutorial;
import com.evernote.note.Note;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.MimeUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.function.Consumer;
import com.evernote.util.function.Optional;
import com.evernote.validation.ValidationResult;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.everconnection.R;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Triple;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>
        extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback,
                   Tutorial.TutorialHandler,
                   ToolbarManager.ToolbarSwitcher,
                   ViewTreeObserver.OnGlobalLayoutListener {

  public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");
  /**
   * The application context, so it outlives the fragment's activity.
   */
  public Context mContext = Evernote.getEvernoteApplicationContext();

  public ExtendedRichTextComposerWatcher mRichTextWatcher;
  public TextComposer mEditTextContent;
  public Attachment mClickedAttachment;

  /**
   * guid of the notebook the note belongs to
   */
  public String mNotebookGuid = null;

  /**
   * the temporary local draft note, null until it has been loaded
   */
  public Draft mDraftNote = null;

  public final Object mLock = new Object();

  /**
   * the loaded note
   */
  public Note mNote;


  /**
   * set when the fragment exits to a safe activity, to defer the next save
   */
  public boolean mDeferNextSave = false;

  /**
   * true if the note contains an ink resource
   */
  public boolean mWinInkNote = false;

  /**
   * interim changes have been saved to local draft note
   */
  public boolean mbIntermediateChangesSaved = false;

  /**
   * task that loads a resource before it is opened
   */
  public EvernoteAsyncTask<Uri, Void, Uri> mDownloadResTask = null;

  /**
   * state consistency on the temporary draft note
   */
  public final Object mDraftLock = new Object();

  /**
   * custom interface for managing local draft note for the TextComposer
   */
  public final DraftSaveInterface mDraftInterface = newSaveDraftInterface();

  @State
  public boolean mIsSingle;

  /**
   * exit action held back while a voice recording is running
   */
  public Runnable mRecordingDeferredAction;

  public int mUSN;

  /**
   * volatile because the recording flag is read outside the thread that sets it.
   */
  public volatile boolean mbVoiceRecording;

  /**
   * aborts a queued save if no draft gets loaded in time
   */
  public Runnable mSaveAbortRunnable = null;

  /**
   * Returns the current state of validation for this note.
   */
  public ValidationResult validateNote() {
    LOGGER.debug("validateNote() ");
    final ArrayList<String> results = new ArrayList<>();
    ValidationResult.ResultType type = ValidationResult.ResultType.VALID;
    if (!isNewNote() && !isNoteChanged()) { // Only check if the note has changed if it's an existing note
      String str = "note has not changed";
      LOGGER.debug("validateNote(): " + str);
      results.add(mContext.getString(R.string.note_not_changed));
      type = ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED;
    }

    // Checked last, so an empty note reports ERROR_EMPTY_NOTE even when the not-changed message
    // was also added.
    if (isNewNoteEmpty()) {
      results.add(mContext.getString(R.string.note_is_empty));
      type = ValidationResult.ResultType.ERROR_EMPTY_NOTE;
    }
    final ValidationResult result = new ValidationResult(type, results);
    LOGGER.debug("validation result: " + result);
    return result;
  }

  /**
   * runs the exit action, or holds it back and asks the user first while a voice recording is running
   *
   * @param activityType
   * @param exitAction
   */
  public final void verifiedFragmentExit(int activityType, Runnable exitAction) {
    // Only the latest exit action is kept while recording; a second exit replaces the first.
    // mDeferNextSave is set only when the exit runs at once.
    if (mbVoiceRecording && !isSafeAudioRecordingActivity(activityType)) {
      mRecordingDeferredAction = exitAction;
      betterShowDialog(3388);
    } else {
      mDeferNextSave = isSafeActivity(activityType);
      exitAction.run();
    }
  }

  public void viewAttachment(final Attachment attachment) {
    viewAttachment(attachment, true);
  }

  /**
   * calls RichTextComposer.setRichText(..) using the note content and resource map,
   * then setRichTextFromNoteDone(). A note with an ink resource gets its content locked.
   *
   * @param resMap
   */
  public String setRichTextFromNote(final Map<String, Attachment> resMap,
                                    boolean isRteNote) throws IOException {
    for (final Attachment attachment : resMap.values()) {
      // Any ink attachment locks the note content before setRichText runs, so the composer already
      // sees the locked permission. The first match is enough.
      if (TextUtils.equals(attachment.mMime, "application/vnd.evernote.ink")) {
        mPermissions.mNoUpdateContent = true;
        NewNoteFragment.this.mWinInkNote = true;
        break;
      }
    }
    String content = mNote.getEnml();
    LOGGER.debug("setRichTextFromNote(): " + "setRichText " + resMap);
    mEditTextContent.setRichText(content, resMap, mNote.metaInfo(),
            NewNoteFragment.this);
    setRichTextFromNoteDone();

    return content;
  }

  public boolean verifyDirtyStateImmediate() {
    return !mModificationManager.isNoteSaved();
  }

  public Optional<Boolean> verifyDirtyState(Consumer<Boolean> callback) {
    return verifyDirtyState(callback, verifyDirtyStateImmediate());
  }

  /**
   * builds the attachments for the given draft resources.
   *
   * @param resources
   * @param isFromLocalDraft
   * @return a map of {attachment hash, Attachment}.
   */
  public Map<String, Attachment> buildAttachmentMap(final List<DraftResource> resources,
                                                    final boolean isFromLocalDraft) throws IOException {
    final Map<String, Attachment> resMap = new HashMap<>();
    // A null list gives an empty map, not null.
    if (null == resources) {
      return resMap;
    }
    for (final DraftResource resource : resources) {
      LOGGER.info("buildAttachmentMap()::uri=" + resource.getUri());
      final Attachment attachment = new Attachment(mContext, 0,
              null, resource, isFromLocalDraft);
      final String mapKey = attachment.hashString();
      // Attachments are keyed by hash, so a later resource with the same hash replaces the earlier
      // one; this is only logged.
      if (resMap.put(mapKey, attachment) != null) {
        LOGGER.warn("Duplicate attachment " + resource.getUri());
      }
    }
    return resMap;
  }

  /**
   * return true if saving with this meta information moves the note to another notebook space.
   *
   * @param metaInfo the notebook information the note is about to be saved with.
   * @return
   */
  public boolean willChangeNotebookSpace(MetaInfo metaInfo) {

    // The order matters: a linked/personal mismatch or another account is always a move. After
    // that, a personal note never counts as a move, whatever its notebook guid.
    if (metaInfo.getLinked() != mIsLinked) {
      return true;
    }

    if (!getAccount().equals(metaInfo.getAccount())) {
      return true;
    }

    if (mIsLinked) {
      if (!TextUtils.equals(metaInfo.getNotebookGuid(), mNotebookGuid)) {
        final NotebookUtil.LinkedNotebookInfo info1 = getAccount().notebooks().getNotebookInfo(metaInfo.getNotebookGuid());
        final NotebookUtil.LinkedNotebookInfo info2 = getAccount().notebooks().getNotebookInfo(mNotebookGuid);
        boolean sameSpace = false;

        // Two linked notebooks share a space only if both infos are found and both carry the same
        // non-zero business id. An unknown notebook or a zero id counts as a move.
        if (info1 != null && info2 != null) {

          if (info1.mBusinessId != 0 && info2.mBusinessId != 0 && info1.mBusinessId == info2.mBusinessId) {
            sameSpace = true;
          }
        }

        return !sameSpace;
      }
    }
    return false;
  }


  /**
   * opens the resource at the given uri in the background, then edits it, views it
   * or shows the actions for it on the main thread.
   */
  public void downloadRes(
          final Uri uri,
          final boolean isEdit,
          final Attachment clickedAttachment,
          final boolean doNotDoGroupClick,
          final int attchmentMsg) {
    mDownloadResTask = new EvernoteAsyncTask<Uri, Void, Uri>(mActivity) {

      @Override
      public void onPreExecute() {
        // RTE notes skip the base pre-execute step.
        if (!isRteNote()) {
          super.onPreExecute();
        }
      }

      @Override
      public void onPostExecute(Uri uri) {
        LOGGER.debug("onPostExecute()::downloadRes");
        super.onPostExecute(uri);
        // The attach check runs under mLock; after a detach nothing more is shown or posted.
        synchronized (NewNoteFragment.this.mLock) {
          if (!isAttachedToActivity()) {
            return;
          }
        }
        if (null == uri) {
          showNoteCannotOpenError();
          return;
        }

        // A positive message code hands the attachment to the handler and skips every other
        // branch, edit mode included.
        if (attchmentMsg > 0) {
          Message.obtain(mHandler, attchmentMsg, clickedAttachment).sendToTarget();
          return;
        } else {
          if (isEdit && (null != clickedAttachment)) {
            // Edit mode
            editAttachment(clickedAttachment);
            return;
          }
          try {
            // The attachment's own mime wins. Evernote uris fall back to the resolver type, and
            // any other uri keeps an empty mime.
            String mime = "";
            if (clickedAttachment != null &&
                    !TextUtils.isEmpty(clickedAttachment.mMime)) {
              mime = clickedAttachment.mMime;
            } else if (Utils.isEvernoteUri(uri)) {
              mime = MimeUtil.updateMime(
                      NewNoteFragment.this.mContext.getContentResolver().getType(uri));
            }

            // Any mime that contains "pdf" goes to the PDF action, before the vCard, group-click
            // and ink checks.
            if (mime != null && mime.contains("pdf")) {
              defaultActionToOpenPDF(clickedAttachment);
              return;
            }

            if (MimeUtil.isVcard(mime)) {
              // a vCard is viewed from a copy in a new file
              final Uri dstUri = Utils.createNewFile(null, mime, true);
              copyAttachmentWithDraftLock(uri, new File(dstUri.getPath()));
              uri = dstUri;
            }

            // Unless the caller suppresses it, an attachment click opens the action dialog instead
            // of viewing the file.
            if (!doNotDoGroupClick && (null != clickedAttachment)) {
              mClickedAttachment = clickedAttachment;
              mRichTextWatcher.onResourceViewGroupClick(clickedAttachment);
              betterShowDialog(3385);
              return;
            }
            try {
              // RTE attachments may lack an ink signature until the stored resource is reloaded. A
              // failed reload is logged and viewing goes on.
              if (isRteNote() && clickedAttachment != null && clickedAttachment.mInkSignature == null) {
                Resource resource = DraftEditHelper.getResource(getAccount(), clickedAttachment.mGuid, mIsLinked);
                if (resource != null && resource.mInkSignature != null) {
                  clickedAttachment.mInkSignature = resource.mInkSignature;
                }
              }
            } catch (Exception e) {
              LOGGER.info("Failed to reload note resource", e);
            }

            // Attachments with an ink signature are never opened from here.
            if (clickedAttachment != null && clickedAttachment.mInkSignature != null)
              return;

            if (clickedAttachment != null && MimeUtil.isImage(clickedAttachment.mMime)) {
              viewAttachment(clickedAttachment, true);
            } else {
              viewAttachment(uri, mime);
            }
          } catch (Exception ex) {
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
            LOGGER.info("Failed to open note resource", ex);
          }
        }
      }

      // Runs on a pool thread. The descriptor is opened only to prove the uri can be read and is
      // always closed in the finally block; the caller gets the uri back, never the descriptor.
      @Override
      public Uri doInBackground(Uri... params) {
        ParcelFileDescriptor pFd = null;
        Uri uri = null;
        try {
          uri = params[0];
          pFd = NewNoteFragment.this.mContext.getContentResolver().openFileDescriptor(uri, "r");
          if (pFd == null) {
            return null;
          }
          return uri;
        } catch (Exception ex) {
          LOGGER.error("Error downloading::" + uri + ex.toString() +
                  ". Let's try to retrieve the file path this time", ex);
          // A null clickedAttachment or resource hash throws inside this try, which ends the retry
          // with a null result.
          try {
            // retry with the resource data uri built from the attachment hash
            String hash = EDAMResourceAdapter.bytesToHex(clickedAttachment.mResourceHash);
            uri = EvernoteContract.ResourceDataUris.data(getAccount().getUserId(), mIsLinked, getGuid(), hash);
            pFd = NewNoteFragment.this.mContext.getContentResolver().openFileDescriptor(uri, "r");
          } catch (Exception exx) {
            LOGGER.error("Error downloading on second try::" + uri + ex.toString(), ex);
            return null;
          }
          try {
            clickedAttachment.setUri(uri);
          } catch (Exception exx) {
            LOGGER.error("Error downloading on second try::" + uri + ex.toString(), ex);
          }
        } finally {
          if (null != pFd) {
            try {
              pFd.close();
            } catch (IOException e) {
              LOGGER.error("Error closing file", e);
              SystemUtils.reportException(e);
            }
          }
        }
        // Reached only after the first open failed: a non-null descriptor here means the retry
        // with the hash-based uri worked, so that uri is returned even if setUri failed.
        return pFd != null ? uri : null;
      }
    };
    // The parallel pool lets this load run alongside other tasks. Each call replaces
    // mDownloadResTask.
    mDownloadResTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
  }


  /**
   * Saves the local draft. Without a loaded draft the save is queued until the draft is loaded,
   * and the callback is told of an aborted save if that takes too long.
   *
   * @param done
   * @param sync
   * @param saveDraftCallback callback for the outcome of the save
   * @param forcedSave
   */
  public void saveDrafts(final boolean done, final boolean sync,
                         final Draft.SaveCallback saveDraftCallback, final boolean forcedSave) {

    LOGGER.debug("saveDrafts(): starting on thread#" + Thread.currentThread().getId() +
            " done:" + done + " sync:" + sync);

    try {
      // A forced save with no loaded draft builds a draft on the spot and saves it directly. If
      // that throws, the error is dropped and the save is queued below like any other.
      if (mDraftNote == null && forcedSave) {
        Draft draftNote = new DraftEditNote(mContext, getGuid(),
                mNotebookGuid, mIsLinked, 0,
                mDraftInterface, getAccount(), mUSN,
                isDeletedNote(), coSpaceId, isSuperNote());
        draftNote.save(false, false, null, true);
        return;
      }
    } catch (Exception ignore) {

    }

    // mDraftLock keeps the null check on mDraftNote and the queued save in step with the code that
    // loads the draft.
    synchronized (mDraftLock) {
      if (mDraftNote == null) {
        LOGGER.debug("saveDrafts(): draft is null");
        // The queued action calls the three-argument overload, not this method with forcedSave,
        // and it cancels the abort timer once it runs.
        addPostDraftLoadAction(new Runnable() {
          @Override
          public void run() {
            saveDrafts(done, sync, saveDraftCallback);
            mHandler.removeCallbacks(mSaveAbortRunnable);
          }
        });
        // Only one abort timer is posted however many saves are queued. After 5000 ms it tells the
        // first queued save's callback that the save was aborted.
        if (mSaveAbortRunnable == null) {
          mSaveAbortRunnable = new Runnable() {
            @Override
            public void run() {
              Draft.callSaveAbortedIf(saveDraftCallback, null);
            }
          };
          mHandler.postDelayed(mSaveAbortRunnable, 5000L);
        }

        return;
      }

      try {
        // Only non-forced saves stop keyboard input before saving.
        if (!forcedSave) {
          mEditTextContent.stopInputFromKeyboard();
        }


        if (forcedSave) {
          mDraftNote.save(false, false, null, true);
        } else if (done) {
          // Moving a note to another notebook space with the native composer uses the blocking
          // save, which waits at most 10000 ms.
          if (willChangeNotebookSpace(mDraftNote.getMetaInfo()) && (mEditTextContent instanceof RichTextComposerNative)) {
            mDraftNote.saveAndExitSynchronousSafe(mContext, sync, 10000L);
          } else {
            LOGGER.debug("saveDrafts(): saving with done:true and sync:" + sync);
            mDraftNote.save(true, true, saveDraftCallback);
          }
          // A done save adopts the draft's guid, so a new note takes the guid it was saved under.
          setGuid(mDraftNote.getMetaInfo().getGuid());
        } else {
          LOGGER.debug("saveDrafts(): saving with done:false and sync:" + sync);
          mDraftNote.save(false, sync, saveDraftCallback);
          mbIntermediateChangesSaved = true;
        }
      } catch (Exception ex) {
        LOGGER.error("saveDrafts()::error" + ex.toString(), ex);
      }
    }
  }

  public void setNotebookName(final String fNotebookGuid, final AppAccount account) {

    CoSpaceNoteHelperWrapper.INSTANCE
            .getSpaceInfoIfNotebookInfoIsEmptyByNoteGuid(getNoteGuid())
            .subscribe(new Observer<Triple<String, String, Integer>>() {
              @Override
              public void onSubscribe(Disposable d) {

              }

              @Override
              public void onNext(Triple<String, String, Integer> t) {
                LOGGER.info("coop_space : check that note belonging to a notebook or note --- onNext :  " +
                        t.getFirst() + " " + t.getSecond());
                coSpaceNotebookId = t.getFirst();
                final String mNotebookName1 = t.getSecond();
                int spaceId = t.getThird();
                LOGGER.debug("mNotebookName1" + mNotebookName1);
                // An empty second value means a regular notebook; a non-empty one is the co-space
                // name, used as the notebook name.
                if (TextUtils.isEmpty(mNotebookName1)) {// regular notebook
                  // Single-note and public shares only refresh sharing and leave the notebook name
                  // untouched.
                  if (mIsSingle ||
                          mNoteHeaderView.isNoteFromSingleNoteShare() ||
                          mNoteHeaderView.isNotePublicShared()) {
                    mNoteHeaderView.refreshSharing();
                    LOGGER.error("This note is from single note sharing, so setNotebookName() shouldn't be called.");
                    return;
                  }
                  String guid = fNotebookGuid;
                  String name = null;
                  try {
                    // The literal "DEFAULT_GUID" maps to the default notebook label without a
                    // lookup.
                    if ("DEFAULT_GUID".equals(guid)) {
                      name = mContext.getString(R.string.default_notebook);
                    } else {
                      if (mIsLinked) {
                        name = account.notebooks().getNotebookName(guid, true);
                      } else {
                        name = account.notebooks().getNotebookName(guid, false);
                        // An unnamed personal notebook, outside a valid public note url, falls
                        // back to the account's default personal notebook and takes its guid.
                        if (name == null && (!PublicNoteUrl.isValid(mIntent.getData()))) {
                          guid = account.info().getDefaultPersonalNotebook();
                          name = account.notebooks().getNotebookName(guid, false);
                          setNotebookGuid(guid);
                        }
                      }
                    }

                    // A null name is reported and then ends the update at the empty check below.
                    if (name == null) {
                      LOGGER.error("setNotebookName:notebook name is null guid = " + guid + " isLinked = " + mIsLinked);
                      handleNullNotebookName();
                    }
                  } catch (Exception ex) {
                    LOGGER.debug("setNotebookName()::" + ex.toString());
                    return;
                  }

                  if (TextUtils.isEmpty(name)) {
                    return;
                  }                    // check premium or joined, then we set title premium and joined icon
                  final String workspaceName = getWorkspaceName(account);
                  boolean isBusinessNotebook = account.notebooks().isBusinessNotebook(guid);
                  if (mIsLinked) {
                    if (isBusinessNotebook) {
                      GATracker.trackPageView("/editBusinessNote");
                    } else {
                      GATracker.trackPageView("/editJoinedNote");
                    }
                  } else {
                    GATracker.trackPageView("/editNote");
                  }

                  // The name is stored even when detached; only the views wait for an attached
                  // activity.
                  mNotebookName = name;

                  if (isAttachedToActivity()) {
                    mWorkspaceName = workspaceName;
                    mIsBusinessNote = isBusinessNotebook;
                    handleTitleStatusUpdate();
                    mNotebookNameTextView.setText(mNotebookName);
                    mNoteHeaderView.updateNotebookInfo(account, mNotebookGuid, mNotebookName, mWorkspaceName, mIsLinked, spaceId);
                    mNoteHeaderView.refreshSharing();
                  }
                } else {
                  //cospace
                  mNotebookName = mNotebookName1;
                  LOGGER.debug("mNotebookName" + mNotebookName);
                  if (isAttachedToActivity()) {
                    handleTitleStatusUpdate();
                    mNotebookNameTextView.setText(mNotebookName);
                    mNoteHeaderView.updateNotebookInfo(account, mNotebookGuid, mNotebookName, mWorkspaceName, mIsLinked, spaceId);
                    mNoteHeaderView.refreshSharing();
                  }
                }

              }

              // Lookup errors are dropped, so the name shown stays as it was.
              @Override
              public void onError(Throwable e) {

              }

              @Override
              public void onComplete() {

              }
            });
  }

  public void showError(String message) {
    showError(message, false);
  }
}
