package com.evernote.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.sharing.FileSharing;
import com.evernote.android.state.State;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManager;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.location.Address;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.ActivityUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.StringUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.VoiceMainActivity;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher,
        ViewTreeObserver.OnGlobalLayoutListener {
  public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

  public TextComposer mEditTextContent;

  public Context mContext = Evernote.getEvernoteApplicationContext();

  public long mCurrentAttachmentSize;
  public long mCurrentImageAttachmentSize;

  public MaterialMenuDrawable mDoneDrawable = null;

  public Uri mResultUri = null;
  public Uri mSourceUri = null;
  public long mResultModifiedTimeStamp;
  public boolean mNewNote;
  public String mSalesforceUrl;

  public int mUSN;
  public String mNotebookGuid = null;
  public NotebookRestrictions mNotebookRestrictions = null;
  @State
  public boolean mIsSingle;

  public Draft mDraftNote = null;

  public boolean mIsFromImportAudio;

  @NonNull
  public Address mAddress = Address.EMPTY;
  public int mLastSIResult = 0;

  public boolean mbGenerateAutoTitle = false;

  public int mAddressRetryCounter = 0;
  public boolean mbNeedBetterLocation = true;

  public volatile Location mCurrentLocation;
  public Location mBestLocation;
  public volatile Address mBestAddress;    //address for mBestLocation

  public LocationManager mLocationManager = null;
  public boolean mbIsLocListenerSet = false;

  public boolean mClickHomeIcon = false;

  /** guards access to mDraftNote **/
  public final Object mDraftLock = new Object();

  /**
   * Discards the draft, leaves edit mode, then either releases the note lock
   * or starts a sync with the server.
   */
  public void discardUnsavedNoteAndLeaveEditMode() {
    LOGGER.debug("discardUnsavedNoteAndExit()");

    // The draft is discarded on a separate thread, so the discard may still be running during the
    // edit-mode exit and sync below.
    exitDrafts(true);

    exitEditMode();

    // RESULT_OK is set when the note changed or the last single-note result was OK. Otherwise a
    // result is set only when mSalesforceUrl is present.
    if (isNoteChanged() || mLastSIResult == Activity.RESULT_OK) {
      setActivityResult(Activity.RESULT_OK);
    } else {
      // Pass the single note result back to the activated activity
      if (mSalesforceUrl != null) {
        Intent intent = new Intent();
        intent.putExtra("SFActionCompleteUrl", mSalesforceUrl);
        intent.putExtra("USN", mUSN);
        intent.putExtra("EDITED", isNoteChanged());
        ((EvernoteFragmentActivity) mActivity).setResult(Activity.RESULT_OK, intent);
      }
    }

    // The server note is updated only for a lockable note whose lock is acquired and still held.
    // In every other case a sync is started instead. Update failures are logged and swallowed.
    if (mNoteLockState.mIsLockable && lockHasBeenAcquired() &&
        getAccount().getNoteLockManager().isNoteLocked(getGuid())) {
      LOGGER.debug("discardUnsavedNoteAndExit(): calling updateServerNote()");
      try {
        getAccount().getNoteLockManager()
            .updateServerNote(getGuid(), mIsLinked, mIsBusinessNote, true, mNotebookGuid, mNotebookRestrictions);
      } catch (Throwable t) {
        LOGGER.error(t, t);
      }
    } else {
      LOGGER.debug("discardUnsavedNoteAndExit(): calling startSync()");
      SyncService.startSync(
          Evernote.getEvernoteApplicationContext(),
          new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
          "on note discarded," + getClass().getName());
    }
  }

  public void downloadRes(Uri serverResourceUri, boolean bIsEdit, Attachment attachment, boolean doNotDoGroupClick) {
    downloadRes(serverResourceUri, bIsEdit, attachment, doNotDoGroupClick, 0);
  }

  /** True if the draft has holders with pending edits. **/
  public boolean draftIsHeldForPendingEdits() {
    // The field is read once, so the null check and the holder count use the same draft.
    Draft draft = mDraftNote;
    return draft != null && draft.getNumberOfHolders() > 0;
  }

  public void editAttachment(Attachment attachment) {
    try {
      GATracker.trackEvent("internal_android_click", "NewNoteFragment", "editAttachment", 0L);

      // mSourceUri keeps the original attachment, while the edit happens on a fresh copy at
      // mResultUri.
      mSourceUri = attachment.getUri();
      mResultUri = Utils.createNewFile(attachment.mFileName, attachment.mMime, true);
      copyAttachmentWithDraftLock(attachment.getUri(), new File(mResultUri.getPath()));

      Intent intent = new Intent(Intent.ACTION_EDIT);
      // The timestamp is taken after the copy, so a later change in it shows whether the editor
      // wrote the file.
      mResultModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultUri);
      getFileSharing()
          .shareInIntentCompat(intent, getAccount().getUserId(), mResultUri, FileSharing.Mode.WRITE,
              attachment.mMime);
      intent.putExtra("is_evernote_premium", Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));

      if (ActivityUtil.queryAccessibleIntentActivities(intent).size() > 0) {
        startActivityForResult(intent, 114);
      } else {
        GATracker.trackEvent("internal_android_show", "NewNoteFragment", "NoEditAttachmentFound", 0L);
        ToastUtils.showToast(R.string.no_app_found, Toast.LENGTH_LONG);
      }
    } catch (Exception e) {
      GATracker.trackEvent("internal_android_show", "NewNoteFragment", "NoEditAttachmentFound", 0L);
      ToastUtils.showToast(R.string.no_app_found, Toast.LENGTH_LONG);
    }
  }

  @WorkerThread
  public boolean editorHasChanges() {
    // This method blocks for up to 20 seconds waiting on the callback, so it must run off the UI
    // thread.
    Utils.assertNotUIThread();
    if (verifyDirtyStateImmediate()) {
      return true;
    }
    long t0 = System.currentTimeMillis();
    final CountDownLatch latch = new CountDownLatch(1);
    // Starts as true so that a timeout or interrupt before the callback reports the editor as
    // dirty.
    final AtomicBoolean editorHasChanges = new AtomicBoolean(true);
    verifyDirtyState(new com.evernote.util.function.Consumer<Boolean>() {
      @Override
      public void accept(Boolean aBoolean) {
        editorHasChanges.set(aBoolean);
        latch.countDown();
      }
    });
    try {
      // A timeout only logs, so the result stays at its initial true. A stalled check counts as
      // changed, never as clean.
      if (!latch.await(20, TimeUnit.SECONDS)) {
        LOGGER.error("LATCH TIMED OUT!!");
      }
    } catch (InterruptedException e) {
      LOGGER.error("latch interrputed somehow", e);
    }

    LOGGER.debug("editorHasChanges? " + editorHasChanges.get() + " took " + (System.currentTimeMillis() - t0) + "ms");
    return editorHasChanges.get();

  }

  /**
   * Registers the location listener with the GPS provider, then the NETWORK provider
   */
  public final void enableLocationReceiver() {

    // mbIsLocListenerSet keeps the listener from being registered twice. It also stays false when
    // the location preference is off.
    if (mLocationManager != null && mbNeedBetterLocation && !mbIsLocListenerSet) {
      if (Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue()) {
        try {
          // A minimum time of 0 and a minimum distance of 0 ask for every update the provider
          // produces.
          mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0F, mLocationListener);
          mbIsLocListenerSet = true;
        } catch (SecurityException se) {
          LOGGER.error("enableLocationReceiver() GPS Provider Security Exception::error" + se.toString(), se);
        } catch (Exception ex) {
          LOGGER.error("enableLocationReceiver() GPS Provider::error" + ex.toString(), ex);
        }

        try {
          mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
          mbIsLocListenerSet = true;
        } catch (SecurityException se) {
          LOGGER.error("enableLocationReceiver() Network Provider Security Exception::error" + se.toString(), se);
        } catch (Exception ex) {
          // An IllegalArgumentException whose trimmed message is exactly "provider doesn't exist:
          // network" is not logged. Every other failure from the network provider is logged.
          if (!(ex instanceof IllegalArgumentException)
              || !("provider doesn't exist: network".equals((ex.getMessage()).trim()))) {
            LOGGER.error("enableLocationReceiver() Network Provider::error" + ex.toString(), ex);
          }
        }
      }
      // If neither provider registered, the manager and location are cleared. The null manager
      // then makes every later call skip registration.
      if (!mbIsLocListenerSet) {
        LOGGER.debug("enableLocationReceiver()::error in setting location");
        mLocationManager = null;
        mCurrentLocation = null;
      }
    }
  }

  public boolean ensureNotesHelper() {

    // The helper is rebuilt when it is missing, empty, or its first row's guid differs from the
    // current guid. False means creation returned null.
    if (mCurrentHelper == null || mCurrentHelper.isEmpty() || !com.evernote.util.Objects.equals(getGuid(), mCurrentHelper.getGuid(0))) {
      mCurrentHelper = createNotesHelper();
      return (mCurrentHelper != null);
    }
    return true;
  }

  public void exitDrafts(final boolean discard) {
    // the draft work runs off the main thread
    LOGGER.debug("exitDrafts():: discard: " + discard + " " + SystemUtils.getCurrentStackTraceAsString(5));
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The draft is finished while holding mDraftLock, so other holders of the lock never see
        // it half-discarded. A null draft is a no-op.
        synchronized (mDraftLock) {
          Draft draft = mDraftNote;
          if (draft == null) {
            return;
          }
          try {
            if (discard) {
              draft.discard();
            } else {
              draft.done();
            }
          } catch (Exception e) {

            LOGGER.error("exitDrafts::draft done error" + e.toString(), e);
          }
        }
      }
    }).start();
  }

  public void exitEditMode() {
    LOGGER.debug("exitEditMode(): " + SystemUtils.getCurrentStackTraceAsString(5));
    mModificationManager.reset();
  }

  public boolean fetchNoteFromServerIfSingleOrPublicShare(@NonNull final AppAccount account) {
    Pair<Boolean, Boolean> pair = fetchSingleOrPublicShare(account, getNoteGuid(), getManipulateIntent(), () -> {
      if (!isAttachedToActivity()) {
        return;
      }
      hideProgressDialog();
      betterShowDialog(3381);
    });

    mIsSingle = pair.first;
    // The return value is the inverse of the pair's second flag. The first flag becomes mIsSingle.
    return !pair.second;
  }

  //called on background thread
  @WorkerThread
  public Permissions fetchPermissions(boolean isEdit, boolean isLinked, String noteGuid, String mLinkedNotebookGuid) {
    StringBuilder sb = new StringBuilder();
    sb.append("ttttttttt fetchPermissions(): isEdit:")
        .append(isEdit)
        .append(" isLinked:")
        .append(isLinked)
        .append(" noteGuid:")
        .append(noteGuid)
        .append(" linkedNotebookGuid:")
        .append(mLinkedNotebookGuid);

    Permissions permissions = null;
    try {
      if (isLinked) {
        // With no linked notebook guid given, the guid is looked up from the note.
        String linkedGuid = mLinkedNotebookGuid != null ? mLinkedNotebookGuid : getAccount().notes().getNotebookGuidForNote(getGuid(), mIsLinked);
        mNotebookRestrictions = PermissionsHelper.getNotebookRestrictions(((EvernoteFragmentActivity) mActivity).getAccount(), linkedGuid).blockingGet();
      } else {
        mNotebookRestrictions = null;
      }
      if (isViewPublicSharedNote()) {
        sb.append(", isViewPublicSharedNote()");

        // A public shared note is read-only even when isEdit is true.
        return permissions = PermissionsHelper.buildReadOnlyPermissions();
      }

      if (isEdit) {// existing note
        sb.append(", isEdit");

        return permissions = PermissionsHelper.getPermissions(((EvernoteFragmentActivity) mActivity).getAccount(), noteGuid);
      } else {
        sb.append(", else with NotebookRestrictions:")
            .append(mNotebookRestrictions != null ? mNotebookRestrictions.toString() : null);

        return permissions = PermissionsHelper.getPermissions(null, mNotebookRestrictions, isLinked);
      }
    } catch (Exception e) {
      LOGGER.error("failed to fetch permissions", e);
      // Any failure falls back to read-only permissions, so an error never grants editing.
      // mNotebookRestrictions may already have been replaced by this point.
      return PermissionsHelper.buildReadOnlyPermissions();
    } finally {
      // The finally block runs after the return expression has assigned permissions. On the
      // exception path it logs null.
      sb.append(", ").append(permissions != null ? permissions.toString() : null);
      LOGGER.debug(sb.toString());
    }
  }

  public String findUniqueAttachmentFilename(String filename) {
    String sExt;
    String ext = StringUtils.pathExtensionForFilename(filename);
    if (ext == null) {
      sExt = "";
    } else {
      sExt = "." + ext;
    }
    // For "report.pdf" the base is "report" and the candidates are "report 1.pdf", "report 2.pdf"
    // and so on. For "notes" they are "notes 1", "notes 2". The unchanged name is never returned.
    String baseName = filename.substring(0, filename.length() - sExt.length());
    // The loop has no upper bound and ends at the first generated name that has no attachment.
    for (int i = 1; ; i++) {
      String generatedName = baseName + " " + i + sExt;
      if (mEditTextContent.findAttachment(generatedName) == null) {
        return generatedName;
      }
    }
  }

  /**
   * Finishes the hosting activity, or dismisses the note fragment when hosted in VoiceMainActivity.
   */
  @Override
  public void finishActivity() {

    if (launchedFromExternal()) {
      // Check the account in use and restore the originally active account
      AppAccountManager accountManager = Global.accountManager();
      AppAccount activeAccount = accountManager.getAccount();
      AppAccount myAccount = getAccount();
      // The fragment's account is made active again before the main screen is started with
      // FRAGMENT_ID 2100.
      if (!activeAccount.equals(myAccount)) {
        accountManager.setActiveUser(myAccount);
      }
      Intent intent = new Intent(mActivity, NavigationManager.Main.getActivityClass()).putExtra("FRAGMENT_ID", 2100);
      ((EvernoteFragmentActivity) mActivity).startActivity(intent);
    }
    if (mActivity instanceof VoiceMainActivity) {

      // mClickHomeIcon is one-shot. When set, it is cleared and the note fragment is left in
      // place, though the external-launch step above has already run.
      if (mClickHomeIcon) {
        mClickHomeIcon = false;
        return;
      }
      ((VoiceMainActivity)mActivity).dismissNoteFragment();
    } else {
      ((EvernoteFragmentActivity) mActivity).finish();
      ((EvernoteFragmentActivity) mActivity).overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }
  }

  public void focusContentFromTitle() {
    mEditTextContent.requestFocus();
  }

  /**
   * Reverse geocodes mBestLocation and stores the result as the note's address, retrying on failure
   */
  public synchronized void getAddress() {

    if (!Pref.ENABLE_AUTO_TITLE_LOCATION.getValue()) {
      LOGGER.debug("getAddress(): aborting since autotitle is not enabled");
      return;
    }

    try {
      // Once a best address exists, no further reverse geocoding is done.
      if (mBestAddress != null) {
        LOGGER.debug("getAddress-we already have best address");
        return;
      }
      LOGGER.debug("getAddress-running");

      // The counter is bumped before each attempt, so a retry is scheduled only after the first or
      // second failed attempt.
      mAddressRetryCounter++;
      // Any exception here, including one from a missing mBestLocation, goes to the retry path
      // below.
      final Address address = Address.fromLocation(mContext, mBestLocation.getLatitude(), mBestLocation.getLongitude());

      LOGGER.debug("Reverse geocoding requested");
      if (address.isSet()) {
        LOGGER.debug("Geocoder succeeded");
        // The fields are set on the handler's thread, and only while still attached. Setting
        // mBestAddress makes later calls return early.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if (!isAttachedToActivity()) {
              return;
            }
            try {
              mBestAddress = address;
              mAddress = address;
              if (mbGenerateAutoTitle) {
                mHandler.sendEmptyMessage(207);
              }
            } catch (Exception e) {
              LOGGER.error("Exception getting address", e);
            }
          }
        });
      } else {
        LOGGER.debug("Geocoder failed. addresses either null or empty");
      }
    } catch (Exception e) {

      LOGGER.error("error in getting address::", e);
      LOGGER.debug("Geocoder retry count:" + mAddressRetryCounter);

      //decide if we need to call this retry function again or not
      if (!Utils.isNetworkUnreachable(mContext)
          && (mAddressRetryCounter < 3)
          && isAttachedToActivity()) {
        // A retry needs network reachability and attachment, and it is delayed by 1 second.
        mHandler.sendEmptyMessageDelayed(207, 1000);
      }
    }
  }

  @NonNull
  public final Intent getAttachFileIntent() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    // An audio import accepts a single local audio file. Otherwise several files of any type may
    // be picked.
    if (mIsFromImportAudio) {
      intent.setType("audio/*");
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
      intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    } else {
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      intent.setType("*/*");
    }
    return intent;
  }

  public long getCurrentAttachmentSize() {
    return mCurrentAttachmentSize;
  }

  public long getCurrentImageAttachmentSize() {
    return mCurrentImageAttachmentSize;
  }

  @Override
  @Deprecated
  public View getCustomView() {
    return mToolbarCustomView;
  }

  public MaterialMenuDrawable getDownDrawable() {
    return mDoneDrawable;
  }

  public View getEditTextContentView() {
    return mEditTextContent;
  }

  public final void getFetchValidSharedCount() {
    if (mNoteHeaderView == null) {
      return;
    }
    mNoteHeaderView.setFetchValidSharedCallBack((sharedCount) -> {
      LOGGER.debug("##### setFetchValidSharedCallBack sharedCount ==== " + sharedCount);
      // The guide check waits 1 second after the shared count arrives.
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (shouldShowRteGuide()) {
            showRtePrompt();
          }
        }
      }, 1000L);
    });
  }

  public FileSharing getFileSharing() {
    Components components = Components.INSTANCE;

    Object ctx = this;
    Class<AppComponent> component = AppComponent.class;
    return components.find(ctx, component).fileSharing();
  }

  @Override
  public String getGAName() {
    if (mActivity == null) {
      return "NewNoteFragment";
    }
    return ((EvernoteFragmentActivity) mActivity).getGAName();
  }

  @Override
  public String getGuid() {
    // Possible that draft has guid already:
    Draft draft = mDraftNote;
    // For an existing note, the draft's guid wins when the draft has meta info. A new note always
    // uses the base guid.
    if (!mNewNote && draft != null) {
      MetaInfo metaInfo = draft.getMetaInfo();
      if (metaInfo != null) {
        return metaInfo.getGuid();
      }
    }

    return super.getGuid();
  }

  public MaterialMenuDrawable.IconState getHomeIconState() {

    // The check icon shows only while editing a note that is not yet saved.
    return isUserEditing() && !mModificationManager.isNoteSaved() ? MaterialMenuDrawable.IconState.CHECK
        : MaterialMenuDrawable.IconState.ARROW;
  }
}
