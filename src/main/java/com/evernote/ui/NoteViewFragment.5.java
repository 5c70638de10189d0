package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.audio.AudioController;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.ContentClassUiHandler;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.skittles.ScrollSlideout;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.LogUtil;
import com.evernote.util.MimeUtil;
import com.evernote.util.TabletUtil;
import com.evernote.util.ossupport.AnimationHelper;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;

/**
 * Fragment for displaying a single note.
 *
 * <p>Includes the toolbar, note header, note webview, edit skittle, and their
 * interaction logic.</p>
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

  public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");

  /**
   * Web page load state, restored from the saved instance state.
   */
  public final WebPageLoadState mWebPageLoadState = new WebPageLoadState();

  public Animation mAnimator;

  public AudioController mAudioController;

  public ViewGroup mNoteLoadingInfo, mLayout;

  public LinearLayout mCustomTitleView;

  public ThreadUserInfoView mThreadUserActionBarTitle;

  public ViewGroup mNoteLoadingInnerLayout;
  public ImageView mNoteLoadingErrorIcon;
  public TextView mNoteLoadingText;
  public View mNoteLoadingReloadButton;
  public ViewGroup mNoteLoadingMsgLayout;

  /**
   * Whether this note's content is cached.
   */
  public boolean mIsNoteCached;

  /**
   * The size of this note's ENML contents.
   */
  public int mNoteEnmlSize;

  public long mResultModifiedTimeStamp;

  public Uri mSrcUri, mResultUri;

  public DraftResource mResultResource;

  public EvernoteWebView mWebView;

  public final ContentClassUiHandler contentClassUiHandler;

  public ScrollSlideout mScrollSlideout;

  public long mMessageThreadId;
  public MessageInviteInfo mInviteInfo;

  public boolean mUpsellableMimes;

  /**
   * Flag indicating that the user has dismissed the bottom banner.
   */
  public boolean mBottomBannerDismissed;

  /**
   * The screen display density.
   */
  public float mDensity;

  public ContentClass mContentClass = ContentClass.EMPTY;

  public EditSkittle mEditSkittleSlideLayout;

  public SlideOutLayout mHeaderSlideLayout;

  public FrameLayout mNoteHeaderContainer;

  /**
   * The notebook of a note being moved.
   */
  public String mMoveNotebookGuid;

  /**
   * The guid of a note being moved.
   */
  public String mMoveNoteGuid;

  /**
   * The title of a note being moved.
   */
  public String mMoveTitle;

  /**
   * Is the note currently being displayed in full screen mode?
   */
  public boolean mbIsFullScreen;

  /**
   * Flag to track if the full-screen mode was launched in FULL_SCREEN_ONLY mode
   */
  public boolean mbIsFullScreenOnly;

  /**
   * Whether the note already loaded.
   */
  public boolean mbNoteLoaded;

  @Override
  public ViewGroup
  init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mScrollSlideout = new ScrollSlideout();

    mLayout =
        (ViewGroup) inflater.inflate(R.layout.note_view_layout, container, false);

    Toolbar toolbar = mLayout.findViewById(com.obnevio.album.R.id.toolbar);
    setToolbar(toolbar);

    AudioPlayerUI mAudioPlayer = mLayout.findViewById(R.id.audio_player);
    mAudioController = new AudioController(mAudioPlayer, false);

    mInfoCardContainer = mLayout.findViewById(R.id.info_card_container);

    mNoteLoadingInfo = mLayout.findViewById(R.id.note_loading_info);

    mNoteLoadingInnerLayout =
        mNoteLoadingInfo.findViewById(R.id.note_loading_info_inner);
    mNoteLoadingErrorIcon = mNoteLoadingInfo.findViewById(R.id.note_loading_error_icon);
    mNoteLoadingText = mNoteLoadingInfo.findViewById(R.id.note_loading_text);
    mNoteLoadingReloadButton = mNoteLoadingInfo.findViewById(R.id.note_loading_btn_reload);

    contentClassUiHandler.init(
        (TextView)mLayout.findViewById(R.id.note_content_locked_status)
    );

    DisplayMetrics metrics = Utils.getDisplayMetrics();
    mDensity = metrics.density;

    mNoteHeaderContainer = mLayout.findViewById(R.id.note_header_container);

    mToolbarCustomView = (LinearLayout)inflater.inflate(R.layout.note_ab_custom_view, container, false);
    // Tablets align the toolbar's custom view to the left.
    if (TabletUtil.isTablet()) {
      mToolbarCustomView.setGravity(Gravity.LEFT);
    }

    initCustomTitleView();

    createNoteHeaderView();

    mViewPresenceLayout = buildPresenceLayout(318);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    mViewPresenceLayout.setLayoutParams(lp);
    mToolbarCustomView.addView(mViewPresenceLayout);

    mNoteHeaderContainer.addView(mNoteHeaderView);

    setListeners();

    // Full screen flags are read from the intent unless restored from saved state
    boolean fullScreenOverride = false;
    // A non-null but empty bundle is handled like no saved state: permissions start empty and the
    // full-screen flags come from the intent.
    if ((savedInstanceState != null) && !savedInstanceState.isEmpty()) {
      setGuid(savedInstanceState.getString("GUID"));
      mContentClass = ContentClass.of(savedInstanceState);
      mIsLinked =
          savedInstanceState.getBoolean("NOTE_LINKED");
      mMessageThreadId =
          savedInstanceState.getLong("MESSAGE_THREAD_ID");

      String src = savedInstanceState.getString("SRC_URI");
      String res = savedInstanceState.getString("RESULT_URI");
      mSrcUri = src == null ? null : Uri.parse(src);
      mResultUri = res == null ? null : Uri.parse(res);
      mResultResource = savedInstanceState.getParcelable("RESULT_RES");
      // Stays -1 when no timestamp was saved.
      mResultModifiedTimeStamp =
          savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1);
      mbNoteLoaded = savedInstanceState.getBoolean("SI_NOTE_LOADED");
      mUpsellableMimes =
          savedInstanceState.getBoolean("SI_UPSELLABLE_MIMES", false);
      mBottomBannerDismissed =
          savedInstanceState.getBoolean("SI_BOTTOM_BANNER_DISMISSED");
      mMoveNoteGuid = savedInstanceState.getString("MOVE_NOTE_GUID");
      // The move notebook and title are read only when a moved note guid was saved. The same holds
      // for the conflict date below.
      if (mMoveNoteGuid != null) {
        mMoveNotebookGuid =
            savedInstanceState.getString("MOVE_NOTEBOOK_GUID");
        mMoveTitle = savedInstanceState.getString("MOVE_TITLE");
      }
      mConflictNoteGuid = savedInstanceState.getString("CONFLICT_GUID");
      if (mConflictNoteGuid != null) {
        mConflictNoteDate = savedInstanceState.getLong("CONFLICT_DATE");
      }
      if (savedInstanceState.containsKey("FULL_SCREEN")) {
        mbIsFullScreen =
            savedInstanceState.getBoolean("FULL_SCREEN", false);
        mbIsFullScreenOnly =
            savedInstanceState.getBoolean("SI_FULL_SCREEN_ONLY", false);
      } else {
        fullScreenOverride = true;
      }
      mNoteLockState.init(savedInstanceState);
      mWebPageLoadState.restoreFromSavedInstance(savedInstanceState);
      mInviteInfo =
          savedInstanceState.getParcelable("SI_MESSAGE_INVITE_INFO");
      setPermissions(
          Permissions.fromBundle(savedInstanceState.getBundle("SI_PERMISSIONS"))
      );
    } else {
      setPermissions(new Permissions());
      fullScreenOverride = true;
    }

    Intent intent = mActivity.getIntent();
    LOGGER.debug(LogUtil.prettyPrint(intent));
    // Intent flags apply on a fresh start and whenever saved state lacks "FULL_SCREEN".
    // FULL_SCREEN falls back to FULL_SCREEN_ONLY, so an intent carrying only FULL_SCREEN_ONLY=true
    // also opens full screen.
    if (fullScreenOverride) {
      mbIsFullScreenOnly = intent.getBooleanExtra("FULL_SCREEN_ONLY", false);
      mbIsFullScreen =
          intent.getBooleanExtra("FULL_SCREEN", mbIsFullScreenOnly);
    }

    mEditSkittleSlideLayout = (EditSkittle)inflater
        .inflate(R.layout.skittle_edit, mLayout, false);
    mLayout.addView(mEditSkittleSlideLayout);
    mEditSkittleSlideLayout.setEditClickListener(new Runnable() {
      @Override
      public void run() {
        GATracker.trackEvent("edit skittle", "NoteViewFragment", "edit", 0);
        // On a tablet in landscape inside VoiceMainActivity, the edit tap goes to the fragment
        // action handler with a flag instead of opening the editor here.
        if (mActivity instanceof VoiceMainActivity
            && MainActivityUtil.INSTANCE.isTableLandscape(mActivity)) {
          Intent intent = getCurrentIntent();
          intent.putExtra("intent_param_pad_land_edit_click", true);
          handleFragmentAction(intent);
        } else {
          if (mIsBusinessNote) {
            GATracker.trackEvent("internal_android_show", "/editBusinessNote", "", 0);
          }
          editNote();
        }
      }
    });

    mHeaderSlideLayout =
        (SlideOutLayout)mLayout.findViewById(R.id.header_slideout_layout);
    mHeaderSlideLayout.setSlideOutDirection(SlideOutLayout.SlideOutDirection.UP);
    mHeaderSlideLayout.setImmediateRestState(true, 0, true);
    mHeaderSlideLayout.setSlideListener(new SlideOutLayout.SlideListener() {
      @Override
      public void onSlideStateChanged(boolean inRestState) {
        // Slide callbacks arriving after the fragment has exited are ignored.
        if (mbIsExited) {
          return;
        }
        // Back at rest, the header's scroll follows the web view's so it lines up with the
        // content. If the layout is still offset, it snaps to position 0 without animation.
        if (inRestState) {
          mNoteHeaderContainer.setScrollY(mWebView == null ? 0 :
              mWebView.getScrollY());
          if (mHeaderSlideLayout.getSlideOutPos() != 0) {
            mHeaderSlideLayout.setImmediateRestState(true, 0, true);
          }
        }
      }
    });
    return mLayout;
  }

  public final void initCustomTitleView() {
    // Built only once; later calls keep the existing view.
    if (mCustomTitleView == null) {
      mCustomTitleView = new LinearLayout(mActivity);
      mCustomTitleView.setOrientation(LinearLayout.HORIZONTAL);
      mCustomTitleView.setGravity(Gravity.CENTER_VERTICAL);
      mCustomTitleView.setLayoutParams(
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      mThreadUserActionBarTitle = new ThreadUserInfoView(mActivity);
      mThreadUserActionBarTitle.setMaxLines(1);
      mThreadUserActionBarTitle.setEllipsize(TextUtils.TruncateAt.END);
      // On tablets the title wraps its content. On phones it fills the width, and both ellipsize
      // at the end on one line.
      int width = TabletUtil.isTablet() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
      mThreadUserActionBarTitle.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
      mThreadUserActionBarTitle.setGravity(Gravity.CENTER_VERTICAL);
      mCustomTitleView.addView(mThreadUserActionBarTitle);
    }
  }

  @Override
  public void initDataFromHelper(@NonNull NotesHelper helper) {
    // All helper reads use row 0, the note shown here.
    mNoteRestrictions = helper.getNoteRestrictions(0);
    if (mIsLinked) {
      mLinkedNotebookGuid = helper.getNotebookGuid(0);
      mLinkedNotebookRestrictions =
          LinkedNotebookRestrictionsUtil.getNotebookRestrictions(
              helper.getNotebookRestrictions(0)
          );

      mIsBusinessNote = getAccount()
          .notebooks()
          .isBusinessNotebook(mLinkedNotebookGuid);
    } else {
      // Non-linked notes clear the linked fields so values from a previously shown note don't
      // remain.
      mIsBusinessNote = false;
      mLinkedNotebookGuid = null;
      mLinkedNotebookRestrictions = null;
    }
    // A publicly shared note is always read-only, whatever the note or notebook restrictions say.
    if (isViewPublicSharedNote()) {
      setPermissions(PermissionsHelper.buildReadOnlyPermissions());
    } else {
      setPermissions(PermissionsHelper.getPermissions(mNoteRestrictions,
          mLinkedNotebookRestrictions, mIsLinked));
    }
  }

  // Cancels any running animation and, if requested, hides the loading message layout.
  public void initializeInlinePremiumView(boolean initializeHidden) {
    if (mAnimator != null) {
      AnimationHelper.cancelAnimation(mAnimator);
      mAnimator = null;
    }
    // Views are looked up from mLayout, so init must have run first.
    mNoteLoadingMsgLayout = mLayout.findViewById(R.id.loading_note_msg_layout);
    TextView mLoadingMsgText =
        mLayout.findViewById(R.id.loading_note_msg_layout_txt);
    if (initializeHidden) {
      mNoteLoadingMsgLayout.setVisibility(View.INVISIBLE);
      mLoadingMsgText.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public boolean internalHandleMessage(Message msg) {
    int what = msg.what;
    switch (what) {
      // Messages run in sequence. 107 fetches in the background and then sends 101. 101 builds a
      // new helper and, unless a content-class app takes the note, sends 102, which shows it.
      // Removing queued copies first collapses repeated requests into one run.
      case 107: { // fetch from network if needed
        LOGGER.debug("MSG_FETCH_FROM_NETWORK_IF_NEEDED");
        mHandler.removeMessages(107);
        setProgressBarVisibility(true);

        new Thread() {
          @Override
          public void run() {
            if ((Boolean) fetchSingleOrPublicShare(
                getAccount(), getGuid(), mIntent,
                new Runnable() {
                  @Override
                  public void run() {
                    // The callback can fire after the fragment has left its activity, and in that
                    // case no error is shown.
                    if (!isAttachedToActivity()) {
                      return;
                    }
                    showError(R.string.no_longer_have_access_to_note);
                  }
                }).second) {
              return;
            }

            // A negative USN is treated as the note not being synced yet, so fetch it and start a
            // sync. Fetch failures are only logged, and the refresh below still runs.
            if (getAccount().notes().getCurrentUsn(getGuid()) < 0) {
              try {
                getAccount().getFileHelper().tryToFetchNote(
                    mActivity,
                    getGuid(),
                    mIsLinked ? mLinkedNotebookGuid : null,
                    mIsLinked);
                SyncService.startSync(Evernote.getEvernoteApplicationContext(), null,
                    "note {" + getGuid() + "} not synced, " + this.getClass().getName());
              } catch (Exception e) {
                LOGGER.error("Couldn't fetch note " + getGuid(), e);
              }
            }

            mHandler.sendEmptyMessage(101);
          }
        }.start();
      }
      return true;
      case 102: { // load note
        LOGGER.info("MSG_LOAD_NOTE");
        // With no helper yet the message is still consumed, so the parent never handles 102.
        if (mCurrentHelper == null) {
          LOGGER.debug("mCurrentHelper is null, so do nothing");
          return true;
        }

        // Stop the previous note's animation and audio before the guid switches to the helper's
        // note.
        contentClassUiHandler.clearAnimation();
        mAudioController.stop();
        updateCheckBoxes();

        setGuid(mCurrentHelper.getGuid(0));
        mContentClass = mCurrentHelper.getContentClassObject(0);

        // On phones using the common editor, a finished web clip is handed to NewNoteActivity with
        // an empty content class. This activity then finishes before the title or content is
        // loaded.
        if (NavigationManager.useCommonEditor()
            && !TabletUtil.isTablet()
            && isFinishedWebClip()) {

          Intent newIntent = new Intent(mIntent);
          String contentClassName = "";
          newIntent.putExtra("CONTENT_CLASS", contentClassName);
          newIntent.setClass(mActivity, NewNoteActivity.class);
          startActivity(newIntent);
          finishActivity();
          return true;
        }

        updateNoteTitle(mCurrentHelper.getTitle(0), mCurrentHelper.canUpdateTitle(0));

        // Note and notebook info are refreshed off the UI thread. The view updates are posted back
        // and skipped once the fragment has exited.
        new Thread(new Runnable() {
          @Override
          public void run() {
            refreshNoteAndNotebookInfo(mCurrentHelper.getNotebookGuid(0));
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                if (mbIsExited) {
                  return;
                }

                // With a positive message thread id, the title view also shows the thread's
                // contacts and the back-to-chat tooltip may appear.
                if (mMessageThreadId > 0) {
                  setScreenTitle("");
                  showBackToWorkChatToolTipIfNeeded();
                  mThreadUserActionBarTitle.setMessageContacts(getMessageContacts());
                } else {
                  setScreenTitle("");
                }
                updateNotebookViews();
                refreshTags();
                refreshReminderInfo();

              }
            });
            mNoteHeaderView.refreshSharing();
            if (mCurrentHelper.hasResourceOfMimeType(0,
                MimeUtil.getSearchUpsellMimeTypes())) {
              // The search upsell dialog is shown only when no other dialog is on screen, i.e.
              // mDisplayedDialog is -1.
              if (mDisplayedDialog != -1) {
                LOGGER.debug("internalHandleMessage - skipping call to showSearchUpsellDialog"
                    + " because another dialog is on screen");
              } else {
                UpsellDialogActivity.showSearchUpsellDialog(
                    mActivity,
                    getAccount(),
                    ((EvernoteFragmentActivity)
                        mActivity).mShowDialogCallOrigin);
              }
            }
          }
        }).start();

        mIsNoteCached = mCurrentHelper.isCached(0);
        mNoteEnmlSize = mCurrentHelper.getContentLength(0);
        int stateMask = mCurrentHelper.getStateMask(0);

        // A corrupted note shows dialog 312 and is never loaded.
        if (NoteStateMask.isCorrupted(stateMask)) {
          betterShowDialog(312);
          return true;
        }

        // At most one notice is shown, in this order of priority: conflict, note size, quota, ENML
        // size. Size and quota notices are not shown to space members.
        if (!TextUtils.isEmpty(mConflictNoteGuid)) {
          showNoteConflictBanner();
        } else if (NoteStateMask.isExceededSizeSet(stateMask) && !isSpaceMember()) {
          EvernoteBanner.showNoteSizeExceededBanner(mActivity, this, mInfoCardContainer);
        } else if (NoteStateMask.isExceededQuota(stateMask) && !isSpaceMember()) {
          showQuotaExceededUi(getAccount().info());
        } else if (NoteStateMask.isExceededEnmlSize(stateMask)) {
          showEnmlLengthExceededDialog();

        } else {
          hideInfoCard();
        }


        loadNote();

      }
      return true;
      case 101: { // refresh note helper
        LOGGER.debug("MSG_WRK_REFRESH_NOTE_HELPER");
        mHandler.removeMessages(101);
        setProgressBarVisibility(true);
        new Thread(new Runnable() {

          @Override
          public void run() {
            // Without a guid there is nothing to query, so the refresh stops and 102 is never
            // sent.
            if (TextUtils.isEmpty(getGuid())) {
              LOGGER.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty");
              return;
            }

            final NotesHelper helper = createNotesHelper();
            if (helper == null) {
              return;
            }
            // Cleared first so a failed lookup leaves no conflict from an earlier run. Any
            // Throwable is logged and the refresh continues.
            mConflictNoteGuid = null;
            try {
              mConflictNoteGuid =
                  getAccount().notes().getConflictNoteGuid(getGuid(), mIsLinked);
              if (mConflictNoteGuid != null) {
                mConflictNoteDate =
                    getAccount().notes().getNoteCreationDate(mConflictNoteGuid, mIsLinked);
              }
            } catch (Throwable e) {
              LOGGER.error(e);
            }

            mHandler.post(new Runnable() {
              @Override
              public void run() {
                if (mbIsExited) {
                  return;
                }

                // A copy of mIntent carries the current permissions to the header without changing
                // mIntent itself.
                Intent intent = new Intent(mIntent);
                if (mPermissions != null) {
                  intent.putExtra("PERMISSIONS", Permissions.toBundle(mPermissions));
                }
                mNoteHeaderView.init(helper, intent, null);

                NotesHelper oldHelper = mCurrentHelper;

                // The old helper is cleaned only after the new one is in place, both under the
                // helper lock.
                synchronized (mHelperLock) {

                  mCurrentHelper = helper;
                  contentClassUiHandler.setContentClass(mCurrentHelper.getContentClassObject(0));
                  mActivity.invalidateOptionsMenu();
                  if (oldHelper != null) {
                    oldHelper.clean();
                  }

                  checkClipperButtons();

                  // When a content-class app handles the note, 102 is not sent and the note is not
                  // loaded here.
                  if (handleContentClassAppNote(true, true)) {
                    return;
                  } else {
                    mHandler.sendEmptyMessage(102);
                  }
                }
              }
            });
          }

        }).start();

        return true;
      }
      default:
        break;
    }
    // Unhandled messages fall through to the parent.
    return super.internalHandleMessage(msg);
  }
}
