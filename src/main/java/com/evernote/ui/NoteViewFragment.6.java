package com.evernote.ui;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.clipper.ClipActivity;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.FileUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.validation.DataLossException;
import com.obnevio.everconnection.R;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class NoteViewFragment extends SingleNoteFragment
    implements EvernoteWebView.ScrollListener {

  public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");

  public View mBottomBannerView;
  public View mCustomNoteContentView;
  public boolean mHasMultipleNotebooks;
  public boolean mIsEditableContentClass;
  public ViewGroup mLayout;
  public boolean mLoadError;
  public ViewGroup mNoteLoadingInfo;
  public ViewGroup mNoteLoadingInnerLayout;
  public ViewGroup mNoteLoadingMsgLayout;
  public View mNoteLoadingReloadButton;
  public List<String> mResList;
  public long mResultModifiedTimeStamp;
  public DraftResource mResultResource;
  public Uri mResultUri;
  public EvernoteWebView mWebView;
  public volatile boolean mWebViewRenderingFinished;
  public boolean mbIsSearch;
  public ContentClass mContentClass = ContentClass.EMPTY;
  public final WebPageLoadState mWebPageLoadState = new WebPageLoadState();
  public final JSCheckBoxBlockInterface mCheckBoxBlockInterface;
  public JSKeywordSearchInfo mKeywordSearchInfo;
  public PassphraseRequest mPassphraseRequest;
  public volatile boolean mHandlingInfoClick;
  public String mCurrentLoadingUri;
  public boolean mbFitToScreen;
  public boolean mbIsFitToScreenPossible;
  public boolean mbNoteLoaded;
  public boolean mbNoteContentLoaded;
  public boolean mNoteTypeOverride;
  public boolean mHasImages;
  public long mTotalImageSize;
  public boolean singleInitFinished;
  public boolean mMarkingUp;
  public final NoteLockManager.INoteLockCallback mNoteLockStatusCallback;
  public AsyncTask<Void, Void, String> mHighlightImagesTask;
  public AsyncTask<Void, Void, String> mHighlightKeywordsTask;
  public AsyncTask<Uri, Void, UriWithFileName> mDownloadResTask;
  public AsyncTask<Uri, Void, Uri> mLoadWebTask;
  public AsyncTask<Void, Void, Void> mLoadNoteTask;

  @Override
  public void onCancelDecryptDialog(EditText et) {
    // Dropping the request means no passphrase is pending once the dialog is cancelled.
    mPassphraseRequest = null;
  }

  /**
   * Holds a content Uri and its file name for a downloaded note resource.
   */
  public class UriWithFileName {
    public long fileLength;
    public String filename;
    public Uri uri;

    private UriWithFileName() {}
  }

  /**
   * Returns true when the url was handled, or false for an empty url or when no activity could
   * handle it.
   */
  public boolean loadUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }

    // parsedUri is parsed before the action parameter is stripped, so the resource download still
    // sees the full Uri. The action is also passed separately.
    Uri parsedUri = Uri.parse(url);
    String action = null;
    try {
      action = parsedUri.getQueryParameter("action");
      if (action != null) {
        // Only the exact "?action=<encoded value>" text is removed; the stripped url is what
        // note-link resolution receives.
        url = url.replace("?action=" + URLEncoder.encode(action, "UTF-8"), "");
      }
    } catch (Exception e) {
      LOGGER.error("Error parsing url for action", e);
    }

    // Resource Uris from the app's own provider are downloaded instead of being opened in another
    // app.
    if ("com.obnevio.everconnection.yinxiangprovider".equals(parsedUri.getAuthority())
        && url.contains("resources")) {
      downloadRes(parsedUri, action);
      return true;
    }

    try {
      if (NoteLinkHelper.isEvernoteNoteLinkingUri(parsedUri)) {
        resolveNote(Uri.parse(url));
      } else {
        handleFragmentAction(
            new Intent(Intent.ACTION_VIEW, parsedUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
      }
      return true;
    } catch (Exception e) {
      LOGGER.error("webview:loadurl", e);
      ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
    }
    return false;
  }

  /**
   * Loads the note content into a web view.
   */
  public void loadWebView() {
    LOGGER.debug("loadWebView()");
    // Reloading identical content would blank the page, so the view is only reported as ready.
    if (mWebPageLoadState.isSameContentLoaded(true)) {
      LOGGER.debug("same content, already loaded");
      setProgressBarVisibility(false);
      onContentViewInstantiated();
      return;
    }

    // A previous load still running must not deliver its Uri after this one.
    if (mLoadWebTask != null) {
      mLoadWebTask.cancel(true);
    }

    mLoadError = false;

    mbNoteContentLoaded = false;
    if (mWebView == null) {
      setupWebView();
    } else {
      mWebView.stopLoading();
      mWebView.clearView();
    }

    // Reset before the new load so stale completion from the cleared page is not counted.
    mWebViewRenderingFinished = false;

    mLoadWebTask = new AsyncTask<Uri, Void, Uri>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();

        LOGGER.info("mLoadWebTask::onPreExecute()");

        mNoteLoadingReloadButton.setVisibility(View.GONE);
        mNoteLoadingInnerLayout.setVisibility(View.GONE);
        mNoteLoadingInfo.setVisibility(View.VISIBLE);
        mCheckBoxBlockInterface.reset();
      }

      @Override
      protected Uri doInBackground(Uri... params) {
        if (isCancelled()) {
          return null;
        }

        final Uri baseUri = params[0];

        if (mbIsSearch) {
          //stop all keyword highlight if any
          if (mHighlightImagesTask != null) {
            mHighlightImagesTask.cancel(true);
            mHighlightImagesTask = null;
          }

          if (mHighlightKeywordsTask != null) {
            mHighlightKeywordsTask.cancel(true);
            mHighlightKeywordsTask = null;
          }
          mKeywordSearchInfo.init(baseUri, mActivity.getIntent().getStringExtra("EXTRA_KEY"));
        }

        // Checked again because keyword search setup above can take time and the task may have
        // been cancelled meanwhile.
        if (isCancelled()) {
          return null;
        }

        // Resources are requested in the HTML only for notes with a non-empty content class.
        final boolean supportResources = !TextUtils.isEmpty(mCurrentHelper.getContentClass(0));

        // Find out if fit to screen is turned on or off by default
        boolean fitToScreen = mbIsFitToScreenPossible && mbFitToScreen;

        int userId = getAccount().info().getUserId();
        return mIsLinked ? EvernoteContract.LinkedNotes.getHtmlUri(userId, getGuid(), null, false, fitToScreen,
            supportResources) : EvernoteContract.Notes.getHtmlUri(userId, getGuid(), null, false, fitToScreen,
            supportResources);
      }

      @Override
      protected void onPostExecute(Uri result) {
        // AsyncTask calls onCancelled rather than onPostExecute for a cancelled task, so the null
        // returned on cancellation never reaches this method.
        if (!isAttachedToActivity()) {
          return;
        }
        if (mCurrentHelper != null && !mCurrentHelper.isClosed()) {
          LOGGER.info("mLoadWebTask::onPostExecute()::mbIsFitToScreenPossible=" + mbIsFitToScreenPossible +
              " title =" + mCurrentHelper.getTitle(0));
          mCurrentLoadingUri = result.toString();
          LOGGER.info("loadWebView()::loading=" + mCurrentLoadingUri);
          mCheckBoxBlockInterface.noteGuid = getGuid();
          mWebView.loadUrl(mCurrentLoadingUri);
        }
      }
    };

    if (mDownloadResTask != null) {
      mDownloadResTask.cancel(true);
      mDownloadResTask = null;
    }

    Uri uri = getBaseNoteContentUri().buildUpon().appendEncodedPath(getGuid()).build();
    LOGGER.info("loadWebView()::Base uri=" + uri);

    mLoadWebTask.execute(uri);
    // Set once the load is started, not when the page finishes rendering.
    mbNoteLoaded = true;
  }

  public void loadNote() {
    setProgressBarVisibility(true);
    mbNoteLoaded = false;
    mbNoteContentLoaded = false;
    refreshToolbar();

    if (mLoadNoteTask != null) {
      mLoadNoteTask.cancel(true);
    }

    if (mWebView != null) {
      // The page is blanked only when different content is about to load, which avoids flicker on
      // a reload of the same note.
      if (!mWebPageLoadState.isSameContentLoaded(false)) {
        mWebView.clearView();
        mWebView.loadUrl("about:blank");
      }
    }
    clearContentViews();

    mLoadNoteTask = new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onCancelled() {
        super.onCancelled();

        // make sure progressbar is not shown infinitely
        setProgressBarVisibility(false);
      }

      @Override
      protected Void doInBackground(Void... params) {
        if (isCancelled()) {
          return null;
        }
        clearNotelockLayoutContainerAnimation();
        try {
          // Only checked while not yet known as business, so once true it is never queried again.
          if (mIsLinked && !mIsBusinessNote) {
            // Updates the status of mIsBusinessNote.
            mIsBusinessNote = getAccount().notebooks().isBusinessNotebook(mLinkedNotebookGuid);
          }
          checkNoteLockState();
          LOGGER.debug("lock: note is lockable: " + mNoteLockState.mIsLockable
              + " (guid:" + getGuid() +
              ", isLinked:" + mIsLinked + ")");
          resetNoteLockStatusRunnable();
        } catch (Throwable e) {
          LOGGER.error("lock:", e);
        }

        stopDownloads();
        // The notebook count is looked up once per fragment instance.
        if (!singleInitFinished) {
          mHasMultipleNotebooks = NoteListFragment.hasMultipleNotebooks(getAccount().info());
          singleInitFinished = true;
        }
        analyzeNoteAttachments(mCurrentHelper.getSource(0), mCurrentHelper.getContentClass(0),
            getGuid(), mLinkedNotebookGuid);

        // Notes whose images exceed 100 MB are not loaded
        if (mHasImages && mTotalImageSize > 104857600L) {
          showDialog(321);
          cancel(true);
        }

        mIsEditableContentClass = mCurrentHelper.getContentClassObject(0)
            .isEditable(true, getAccount().info().isChinaProfile());
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        LOGGER.info("onPostExecute mbIsExited=" + mbIsExited);
        if (!isAttachedToActivity()) {
          LOGGER.debug("onPostExecute() - return because mbIsExited=true");
          return;
        }
        hideNoteLockBanner();

        if (isCancelled()) {
          LOGGER.debug("loadNote task was cancelled.");
          return;
        }
        // Nothing is shown unless the fragment has reached visible state 2 or higher.
        if (mVisibleState < 2) {
          return;
        }
        if (mCurrentHelper == null || mCurrentHelper.isClosed()) {
          return;
        }
        LOGGER.info(" title =" + mCurrentHelper.getTitle(0) + " noteOverride=" + mNoteTypeOverride);
        setViewNormal();
        refreshToolbar();
      }
    };

    if (mDownloadResTask != null) {
      mDownloadResTask.cancel(true);
      mDownloadResTask = null;
    }

    // Read on the calling thread before the task starts, so mResList is set when the load begins.
    mResList = getAccount().notes().getResGuids(getGuid(), mIsLinked);

    mLoadNoteTask.execute();
  }

  public void loadNoteContentView() {
    if (mContentClass.equals(ContentClass.BIZ_CARD)) {
      loadBizCardNoteView();
    } else {
      showWebView();
      loadWebView();
    }
  }

  public final void loadBizCardNoteView() {
    //Setup a custom layout containing a CardscanBizCardView.
    if (mCustomNoteContentView == null) {
      // The card view is built and attached only once, and it takes the web_view id. The note
      // counts as viewed only when that first happens.
      final ScrollView bizCardView = (ScrollView)mLayout.
          findViewById(R.id.bizcard_view_container);
      final CardscanBizCardView cardView = new CardscanBizCardView(mActivity);
      cardView.setContainingFragment(NoteViewFragment.this);
      cardView.setId(R.id.web_view);
      cardView.setViewingMode(true);
      cardView.setLayoutParams(new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      bizCardView.addView(cardView);
      //From the time the custom ContentView is set for this fragment we
      //assume that the user has viewed the note.
      mCustomNoteContentView = cardView;

      updateLastViewed(mLinkedNotebookGuid);
    }

    // The hidden web content is reloaded in the background on every call, including when the view
    // is reused.
    new GenericAsyncTask<Void>(new Runnable() {
      @Override
      public void run() {
        CardscanBizCardView cardView = (CardscanBizCardView)mCustomNoteContentView;
        cardView.loadHiddenWebViewContent();
      }
    }).launch();
  }

  public void makeViewVisible() {
    initializeInlinePremiumView(false);
    mNoteLoadingMsgLayout.setVisibility(View.INVISIBLE);
    mNoteLoadingInfo.setVisibility(View.VISIBLE);
  }

  @Override
  public void invokeClipper(String source) {
    Intent clip = new Intent(mActivity, ClipActivity.class);
    clip.setAction(Intent.ACTION_SEND);
    clip.putExtra(Intent.EXTRA_SUBJECT, mCurrentHelper.getTitle(0));
    clip.putExtra(Intent.EXTRA_TEXT, mCurrentHelper.getSourceLink(0));
    clip.putExtra("NOTE_GUID", mCurrentHelper.getGuid(0));
    clip.putExtra("IS_LINKED", mIsLinked);
    clip.putExtra("REASON", source);
    mActivity.startActivity(clip);
  }

  /**
   * @return true if mBottomBannerView exists and is visible.
   */
  public boolean isBottomBannerVisible() {
    return mBottomBannerView != null && mBottomBannerView.getVisibility() == View.VISIBLE;
  }

  @Override
  public void launchNoteMessageComposer(Viewer recipient) {
    Intent intent = new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
        .setIsNewThread(true)
        .setAttachmentType(MessageAttachmentType.NOTE.getValue())
        .setNoteGuid(getGuid())
        .setNotebookGuid(mCurrentHelper.getNotebookGuid(0))
        .setIsLinked(mIsLinked)
        .setIsBusiness(mIsBusinessNote)
        .setAttachmentTitle(mCurrentHelper.getTitle(0))
        .setForceDisableTabMode(true)
        .setOpenNotesInFullScreen(true)
        .setViewer(recipient)
        .setFragmentId(300)
        .build();
    startActivity(intent);
  }

  public final boolean isFinishedWebClip() {
    // An EMPTY content class still counts as a finished clip when the note has a source.
    return mContentClass.equals(ContentClass.POST_WEB_CLIP)
        || (mContentClass.equals(ContentClass.EMPTY)
        && !TextUtils.isEmpty(mCurrentHelper.getSource(0)));
  }

  public final boolean isCheckboxesChanged() {
   // noteGuid is set when the web page starts loading, so no change is reported before a note page
   // has loaded.
   return !mCheckBoxBlockInterface.checkBoxes.isEmpty() && !TextUtils.isEmpty(mCheckBoxBlockInterface.noteGuid);
  }

  @Override
  public NoteLockManager.INoteLockCallback noteLockStatusCallback() {
    return mNoteLockStatusCallback;
  }

  @Override
  public boolean isBusiness() {
    return mIsBusinessNote;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    LOGGER.debug("onActivityCreated()");
    // Falls back to the activity's intent when none was given to the fragment.
    if (mIntent == null) {
      mIntent = mActivity.getIntent();
    }
    if (savedInstanceState != null) {
      // Extras saved under "bextra" are merged into the intent before handling, so a recreated
      // fragment reopens the same note.
      Bundle bundle = savedInstanceState.getBundle("bextra");

      mIntent.putExtras(bundle);
    }
    handleIntent(mIntent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LOGGER.info("onActivityResult()::requestCode=" + requestCode + " resultCode=" + resultCode);
    // -1 means no error toast is shown.
    int errorCode = -1;

    switch (requestCode) {
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          ArrayList<String> tagNames = data.getStringArrayListExtra("TAGS");
          mNoteHeaderView.onTagsChanged(tagNames, /* groupGuids */null);
        }
        break;

      case 2:
        if (resultCode == Activity.RESULT_OK) {
          handleReminderDatePicked(data);
        }
        break;

      case 3:
        changeNotebook(resultCode, data);
        break;

      case 8:
        if (resultCode == Activity.RESULT_OK && data != null) {
          mNoteHeaderView.refreshSharing();
        }
        break;

      case 100:
        MessageManager.getInstance()
            .showDialog(mActivity, getAccount(), DialogProducer.ShowDialogCallOrigin.NOTE_DONE);
        break;

      case 107:
        // Clears the flag so another info click can be handled.
        mHandlingInfoClick = false;
        break;

      case 102:
        if (data != null && data.getBooleanExtra("create_taskify_result", false)) {
          ToastUtils.showToast(R.string.add_to_task_success, 0);
        } else {
          ToastUtils.showToast(R.string.add_to_task_failed, 0);
        }
        break;

      case 103:
      case 105:
        long modified = -1;
        if (data != null && data.hasExtra("RESOURCE")) {
          String resourceDataJSON = data.getStringExtra("RESOURCE");
          if (resourceDataJSON != null) {
            try {
              JSONObject resourceData = new JSONObject(resourceDataJSON);
              mResultResource = new DraftResource(resourceData);
              if (mResultResource.getUri() == null) {
                throw new IllegalArgumentException(
                    "Invalid parameters: Passed resource JSON is missing the URI.");
              }
              modified = FileUtils.getLastModifiedTimeStamp(mResultResource.getUri());
            } catch (Exception e) {
              LOGGER.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e);
              SystemUtils.reportException(new DataLossException(e));
              errorCode = R.string.operation_failed;
              // This break leaves the switch, so no dialog is posted after a parse failure.
              break; // we are done we have no file to check or save
            }
          }
        } else {
          if (data != null && data.getData() != null) {
            mResultUri = data.getData();
          }
          modified = FileUtils.getLastModifiedTimeStamp(mResultUri);
        }
        // An edit is accepted when the editor reports RESULT_OK or the file changed after
        // mResultModifiedTimeStamp; otherwise the pending result is dropped.
        if (resultCode != Activity.RESULT_OK && modified <= mResultModifiedTimeStamp) {
          // Image was not marked up
          errorCode = R.string.no_file_edited;
          mResultUri = null;
          mResultResource = null;
          break;
        }

        // Posted to the handler so the dialog is shown after this callback returns. A dialog left
        // from an earlier markup is removed first so only one is shown.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if (mMarkingUp) {
              // remove previous dialog
              removeDialog(307);
            }
            showDialog(307);
            mMarkingUp = true;
          }
        });

        break;

      default:
        break;
    }
    //Toast for error message
    if (errorCode != -1) {
      ToastUtils.showToast(errorCode, Toast.LENGTH_SHORT);
    }
    // Always called, whatever the request code or outcome above.
    super.onActivityResult(requestCode, resultCode, data);
  }

}
