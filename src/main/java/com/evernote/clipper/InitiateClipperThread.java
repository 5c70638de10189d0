/*
 * Saves a web clip as a note draft on a background thread. Callers fill a Builder, then one of its
 * start methods fixes the notebook and launches an InitiateClipperThread. Its run either opens an
 * edit draft on an existing note (a reclip) or a new-note draft, and saves it. The draft pulls
 * everything through MySaveInterface: title, tags, a placeholder icon resource, a pending-status
 * ENML body, and app-data entries recording the clip type. For local clips, getMetaInfo also
 * writes the HTML into LocalClipInfo's cache file under a fresh uuid and stores that uuid in the
 * note's app data.
 */
package com.evernote.clipper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.Note;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class InitiateClipperThread extends Thread {

  public static final Logger LOGGER = Logger.getLogger("InitiateClipperThread");
  /**
   * Holds every input. MySaveInterface reads the same Builder, and onSaveFinish writes mShare back
   * into it.
   */
  public final Builder mBuilder;

  public InitiateClipperThread(Builder builder) {
    mBuilder = builder;
  }

  public static class Builder {
    /**
     * Weak so a pending save does not keep the Activity alive. get() may return null; the draft
     * constructors receive it as is, and onSaveFinish checks for null before sharing.
     */
    public final WeakReference<Activity> mActivity;
    public final AppAccount mAccount;
    public String mTitle;
    public CharSequence mHtml;
    public String mBaseUrl;
    public List<String> mTags;
    public boolean mShare;
    public String mUrl;
    public String mReclipNoteGuid;
    public QuickSendFragment.NotebookInfo mNotebookInfo;
    public boolean mReclipNoteIsLinked;
    public String mReclipReason;
    /**
     * mLocal and mUrlAndLocal select the clip type in getMetaInfo. mLocal is tested first, so it
     * wins if both are true.
     */
    public boolean mLocal;
    public boolean mUrlAndLocal;
    public boolean isFromClipboard;
    public String mSourceUrl;
    public String mSourceApp;
    public String mAuthor;

    public Builder(Activity activity, AppAccount account) {
      mActivity = new WeakReference<>(activity);
      mAccount = account;
    }

    public Builder setTitle(String title) {
      mTitle = title;
      return this;
    }

    public Builder setTags(List<String> tags) {
      mTags = tags;
      return this;
    }

    public Builder setReclip(String reclipNoteGuid, boolean linked, String reclipReason) {
      mReclipNoteGuid = reclipNoteGuid;
      mReclipNoteIsLinked = linked;
      mReclipReason = reclipReason;
      return this;
    }

    public Builder setSourceUrl(String mSourceUrl) {
      this.mSourceUrl = mSourceUrl;
      return this;
    }

    public Builder setSourceApp(String mSourceApp) {
      this.mSourceApp = mSourceApp;
      return this;
    }

    public Builder setAuthor(String mAuthor) {
      this.mAuthor = mAuthor;
      return this;
    }

    public Builder setShareAfterSave(boolean share) {
      this.mShare = share;
      return this;
    }

    public Builder setNotebookInfo(QuickSendFragment.NotebookInfo notebookInfo) {
      mNotebookInfo = notebookInfo;
      return this;
    }

    public Builder setFromClipboard(boolean fromClipboard) {
      isFromClipboard = fromClipboard;
      return this;
    }

    // Both Url and Html are provided
    public void startWithUrlAndHtmlContent(String url, String html) {
      this.mUrl = url;
      this.mHtml = html;
      // Sets mUrlAndLocal but leaves mLocal as it was, so the FULL_PAGE_AND_LOCAL branch applies
      // only while mLocal is false. The url also serves as the base URL written in front of the
      // local HTML.
      mUrlAndLocal = true;
      start();
    }

    // Only Url is provided
    public void startWithUrl(String url) {
      this.mUrl = url;
      // With mLocal false and no explicit source URL, getMetaInfo records mUrl as the note's
      // source URL.
      this.mLocal = false;
      this.start();
    }

    // Only Html is provided
    public void startWithHtml(String html) {
      startWithHtml(html, null);
    }

    public void startWithHtml(CharSequence html, String baseUrl) {
      this.mHtml = html;
      this.mBaseUrl = baseUrl;
      // Html-only clips get no source URL from mUrl. mBaseUrl is written ahead of the HTML, so a
      // WebView can later resolve relative links against it.
      this.mLocal = true;
      this.start();
    }

    public final void start() {
      if (mNotebookInfo == null) {
        // Falls back to the account's default notebook on the caller's thread, before the worker
        // starts, so run and onSaveFinish find the field set.
        mNotebookInfo = QuickSendFragment.NotebookInfo.createDefaultNotebook(mAccount);
      }
      // Each start call spawns a new thread that shares this Builder.
      new InitiateClipperThread(this).start();
    }

  }

  @Override
  public void run() {
    try {

      MySaveInterface my = new MySaveInterface(mBuilder);

      // A reclip edits the existing note in place. Its notebook guid is looked up through the
      // linked or the personal path, according to mReclipNoteIsLinked.
      if (mBuilder.mReclipNoteGuid != null) {
        String nbGuid = mBuilder.mReclipNoteIsLinked ?
            mBuilder.mAccount.notes().getLinkedNotebookGuidForNote(mBuilder.mReclipNoteGuid) :
            mBuilder.mAccount.notes().getNotebookGuidForNote(mBuilder.mReclipNoteGuid, false);

        if (mBuilder.mReclipReason == null) {
          // Default analytics label when the caller gave no reason; it is also written back into
          // the Builder.
          mBuilder.mReclipReason = "reclip_other";
        }
        GATracker.trackWebClipperEvent(mBuilder.mReclipReason, ClipperUtil.getHostFromUrl(mBuilder.mUrl));

        DraftEditNote draft = new DraftEditNote(mBuilder.mActivity.get(), mBuilder.mReclipNoteGuid, nbGuid, mBuilder.mReclipNoteIsLinked, my, mBuilder.mAccount);
        draft.saveAndExit();

      } else {
        GATracker.trackWebClipperEvent("new_note", "new_webclip", "android_webclipper", ClipperUtil.getHostFromUrl(mBuilder.mUrl), true);

        DraftNewNote draft = new DraftNewNote(
            mBuilder.mActivity.get(),
            mBuilder.mNotebookInfo.getNotebookGuid(),
            mBuilder.mNotebookInfo.isLinked(),
            false,
            my,
            mBuilder.mAccount
        );
        draft.setSource("web.clip");
        draft.saveAndExit();
      }
    } catch (Exception e) {
      // Any exception from the lookup, draft creation or saving ends the thread here with a log
      // line and a failure toast. The inner catch keeps a failing toast from escaping the thread.
      try {
        LOGGER.debug("Create clip draft error: " + e);
        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_SHORT);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Supplies the clip's content and metadata to the draft and receives its save callbacks. Most
   * editor-state hooks are empty, and isContentChanged always reports true.
   */
  public static class MySaveInterface extends DraftSaveInterfaceBaseClass {
    public final Builder mBuilder;
    public final Handler mHandler;

    public MySaveInterface(Builder builder) {
      mBuilder = builder;
      // Bound to the main looper, so callbacks arriving on the save thread can post UI work such
      // as toasts.
      mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void releaseNotelock() {
    }

    @Override
    public void setContentChanged(boolean flag) {
    }

    @Override
    public boolean isContentChanged() {
      return true;
    }

    @Override
    public String getSimpleRichTextContent() throws IOException {
      return null;
    }

    @Override
    public boolean onSaveStart() {
      try {
        LOGGER.debug("ClipActivity:onSaveStart");
      } catch (Exception e) {
        LOGGER.debug("ClipActivity:" + e);
      }
      return true;
    }

    @Override
    public void onSaveFinish(String errorStr, String noteGuid, boolean userCancelled) {

      try {
        LOGGER.debug("onSaveFinish: noteGuid = " +
            noteGuid + ", error = " + (errorStr == null ? "null" : errorStr));

        // An error toast is posted to the main thread, and an empty error string counts as
        // success. The share step below still runs either way.
        if (!TextUtils.isEmpty(errorStr)) {
          mHandler.post(new Runnable() {
                          @Override
                          public void run() {
                            LOGGER.debug("onSaveFinish: error occurred in draft.");
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_SHORT);
                          }
                        }
          );
        }

        if (mBuilder.mReclipNoteGuid == null) {
          LOGGER.debug("onSaveFinish: done");
        } else {
          LOGGER.debug("onSaveFinish: nbname is null");
        }

        Activity activity = mBuilder.mActivity.get();
        // We got a note guid, now share if the user checked the "Share After Save" checkbox
        if (mBuilder.mShare && activity != null) {
          Intent i = new Intent(activity, ShareDialogActivity.class);
          i.putExtra("EXTRA_SHARE_TYPE", 1);
          i.putExtra("GUID", noteGuid);
          if (mBuilder.mNotebookInfo.isLinked()) {
            // For linked notebooks, the share dialog also receives the notebook guid.
            i.putExtra("LINKED_NB", mBuilder.mNotebookInfo.getNotebookGuid());
          }
          activity.startActivity(i);
          // Cleared so that a repeated onSaveFinish on this Builder does not open the share dialog
          // twice.
          mBuilder.mShare = false;  // Don't need to try again if we're here.
        }

      } catch (Exception e) {
        LOGGER.debug("onSaveFinish", e);
      }
    }

    @Override
    public void onMetaInfoChanged(MetaInfo metaInfo) {
    }

    @Override
    public void getMetaInfo(MetaInfo outMetaInfo) {

      outMetaInfo.setTitle(mBuilder.mTitle)
          .setContentClass(ContentClass.WEB_CLIP)
          .setTitleQuality(3);

      LOGGER.debug("getMetaInfo: noteGuid = " +
          outMetaInfo.getGuid() + ", contentClass = " + outMetaInfo.getContentClass());

      if (!TextUtils.isEmpty(mBuilder.mAuthor)) {
        outMetaInfo.setAuthor(mBuilder.mAuthor);
      }
      if (!TextUtils.isEmpty(mBuilder.mSourceApp)) {
        outMetaInfo.setSourceApplication(mBuilder.mSourceApp);
      }

      // Source URL precedence: an explicit mSourceUrl first, else mUrl for non-local clips, else
      // none.
      if (mBuilder.mSourceUrl != null) {
        outMetaInfo.setSourceUrl(mBuilder.mSourceUrl);
      } else if (!mBuilder.mLocal) {
        outMetaInfo.setSourceUrl(mBuilder.mUrl);
      }

      // Clip type precedence: a reclip gives FULL_PAGE, then mLocal gives LOCAL, then mUrlAndLocal
      // gives FULL_PAGE_AND_LOCAL; otherwise the type stays ARTICLE.
      ClipInfo.ClipType clipType = ClipInfo.ClipType.ARTICLE;

      if (mBuilder.mReclipNoteGuid != null) {
        clipType = ClipInfo.ClipType.FULL_PAGE;
      } else if (mBuilder.mLocal) {
        clipType = ClipInfo.ClipType.LOCAL;
        // Each call writes a new file under a fresh uuid, holding mBaseUrl followed by the HTML.
        // The uuid goes into app data as the key to that LocalClipInfo cache file.
        String localClipUuid = UUID.randomUUID().toString();
        LocalClipInfo.writeData(localClipUuid, mBuilder.mBaseUrl, mBuilder.mHtml);
        outMetaInfo.putAppDataMapValue("APP_DATA_ANDROID_CLIP_LOCAL_UUID", localClipUuid);
      } else if (mBuilder.mUrlAndLocal) {
        clipType = ClipInfo.ClipType.FULL_PAGE_AND_LOCAL;
        String localClipUuid = UUID.randomUUID().toString();
        // Here mUrl is written as the base URL in front of the HTML.
        LocalClipInfo.writeData(localClipUuid, mBuilder.mUrl, mBuilder.mHtml);
        outMetaInfo.putAppDataMapValue("APP_DATA_ANDROID_CLIP_LOCAL_UUID", localClipUuid);
      }

      // The flag is stored as the string "true" or "false".
      if (mBuilder.isFromClipboard) {
        outMetaInfo.putAppDataMapValue("comObnevioClipboardWebclip", "true");
      } else {
        outMetaInfo.putAppDataMapValue("comObnevioClipboardWebclip", "false");
      }

      // All these app-data values are strings: the clip type's database value, an attempt count
      // starting at "0", and the device's Android id.
      outMetaInfo.putAppDataMapValue("ANDROID_CLIP_TYPE", clipType.getDbValue());
      outMetaInfo.putAppDataMapValue("ANDROID_CLIP_ATTEMPT", "0");
      outMetaInfo.putAppDataMapValue("ANDROID_CLIP_DEVICE_ID",
          ClipperUtil.getAndroidId(Evernote.getEvernoteApplicationContext().getContentResolver()));
    }

    @Override
    public Draft.ConflictResolution onConflictDetection(Note conflictNote) {
      return Draft.ConflictResolution.NO_RESPONSE;
    }

    @Override
    public List<String> getTags() {
      return mBuilder.mTags;
    }

    @Override
    public List<DraftResource> getResources() {
      // One resource: the cached clipper icon at index 0, the same icon that getSourceENMLUri
      // passes to formatStatusNote.
      return Collections.singletonList
          (ClipperIconCache.makeResource(Evernote.getEvernoteApplicationContext(), 0));
    }

    @Override
    public Uri getSourceENMLUri() throws IOException {
      String content = ClipperUtil.formatStatusNote(ClipperIconCache.getIcon(Evernote.getEvernoteApplicationContext(), 0),
          Evernote.getEvernoteApplicationContext().getString(R.string.clip_pending));
      // Written under a fixed name in the unsaved notes path, so each clip overwrites the previous
      // placeholder file.
      File file = new File(Global.file().getUnsavedNotesPath(), "clipdraft.xml");
      FileUtils.saveToFile(file.getAbsolutePath(), content);
      return Uri.fromFile(file);
    }
  }

}
