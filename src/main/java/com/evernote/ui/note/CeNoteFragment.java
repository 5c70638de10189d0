package com.evernote.ui.note;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.event.UserInfo;
import com.evernote.audio.AudioController;
import com.evernote.client.tracker.GATracker;
import com.evernote.crypto.CeCrypto;
import com.evernote.help.TimeExpiringValue;
import com.evernote.help.TimeExpiryTracker;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.sharing.qzone.QzoneTaskContract;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.animation.CancellableAnimationListener;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.skittles.ScrollSlideout;
import com.evernote.util.Global;
import com.evernote.util.LogUtil;
import com.evernote.util.MimeUtil;
import com.evernote.util.ossupport.OnDragListenerHelper;
import com.evernote.util.ossupport.SupportOnDragListener;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.supernote.note.presenter.IPublishPresenter;
import com.obnevio.supernote.note.presenter.PublishPresenter;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the notes view
 */
public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.ScrollChangedListener,
        QzoneTaskContract.View {

    public static final Logger LOGGER = Logger.getLogger(CeNoteFragment.class);

    public static final boolean DEBUG = false;

    public static final String INTENT_PARAM_FRAGMENT_TO_ACTIVITY_CLICK = "intent_param_pad_land_fragment_to_activity_click";
    public static final String INTENT_PARAM_PAD_LAND_EDIT_CLICK = "intent_param_pad_land_edit_click";

    public NetworkChangedReceiver mNetworkChangedReceiver;
    public ScrollSlideout mScrollSlideout;
    public EditSkittle mEditSkittleSlideLayout;
    public FindInNoteControl mFindInNoteControl;

    public ViewGroup mEditSkittleContainer;

    public View mRedoOverlayButton;
    public View mUndoOverlayButton;

    public View mUndoRedoOverlayGroup;

    public MenuItem mSummaryMenuItem;

    public boolean mNotebookSyncError = false;

    public CeCrypto mCrypto = new CeCrypto();

    public boolean mIsUserEditing = false;
    public boolean mInEditMode = false;
    public boolean mSkipViewMode = false;

    public static final int AUTO_SAVE_INTERVAL = 300000;    // Saves note after 5 minutes
    public static final int REQ_SAVE_AS_TEMPLATE = 928;

    public static final int MSG_WRK_REFRESH_NOTE_HELPER = 0x65;
    public static final int MSG_LOAD_NOTE = 0x66;
    public static final long SERVER_USN_CHECK_REPEAT_INTERVAL_MS = -1;

    public static final String SI_USER_IS_EDITING = "CE_USER_IS_EDITING";
    public static final String SI_IN_EDIT_MODE = "CE_IN_EDIT_MODE";

    public static final String SI_IS_FINDING_IN_NOTE = "SI_IS_FINDING_IN_NOTE";

    public AudioController mAudioController;

    public Context mAppContext;

    public AlertDialog mDeletedDialog;

    public ProgressDialog convertRteProgressDialog;

    /**
     * Once 3000 ms pass, expire() sets the value back to false, so a true reading only holds for
     * three seconds after it is set.
     */
    public TimeExpiringValue<Boolean> mJustResetAutoSave = new TimeExpiringValue<Boolean>(3000) {
        @Override
        public synchronized void expire() {
            setValue(false);
        }
    };

    public boolean mTextTooBig = false;
    public boolean isShowKeyBoard = false;

    public boolean mReloadOnResume = false;
    public boolean mOpenedNoteLink = false;

    public TimeExpiryTracker mOverflowClickedRecently = new TimeExpiryTracker(1000);
    public ViewTreeObserver.OnGlobalLayoutListener mOverflowMenuGlobalLayoutListener;

    public QzoneTaskContract.Presenter qzonePresenter;
    public IPublishPresenter publishPresenter =new PublishPresenter();
    public boolean hasPublished;

    public ViewStub rteToastStub;
    public Runnable homeAnimateRunnable;
    public boolean hideConvertRteView = false;
    public boolean isManualConvertRte = false;
    // 标记是否在转写后跳转过分享
    public boolean hasJumpToShareWhenConvertRte = false;

    public Runnable mAutoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            BetterFragmentActivity activity = mActivity;
            // No save is attempted while a voice recording is running, or once the activity is
            // gone or has exited.
            if (activity == null || ((EvernoteFragmentActivity) activity).isExited() || mbVoiceRecording) {
                return;
            }
            LOGGER.debug("AUTO SAVE RUNNABLE STARTING ");
            // Saving only happens while the home icon shows the CHECK state. mJustSaved is set to
            // true even when save-and-continue is disabled and nothing is saved.
            if (getHomeIconState() == MaterialMenuDrawable.IconState.CHECK) {
                mJustSaved.setValue(true);
                if (isSaveAndContinueEnabled()) {
                    BreadcrumbLogger.logCriticalBreadcrumb("AUTO SAVE IN PROGRESS");
                    LOGGER.debug("AUTO SAVE IN PROGRESS");
                    saveAndContinue(false);
                }
            }
            // These lines are logged on every run that gets past the first check, whether or not a
            // save took place.
            BreadcrumbLogger.logCriticalBreadcrumb("AUTO SAVE DONE");
            LOGGER.debug("AUTO SAVE DONE");
        }
    };

    public CeNoteFragment() {
        mRichTextWatcher = new NewNoteFragment<RichTextComposerCe>.ExtendedRichTextComposerWatcher() {
            @Override
            public boolean onResourceViewGroupClick(Attachment attachment, boolean triggerTouch) {
                // The clicked attachment is recorded before the history check, so it is updated
                // even when the click is ignored.
                mClickedAttachment = attachment;

                if (isHistoryNote()) {
                    // do nothing since we are viewing a stale version of the note
                    return true;
                }

                // Order matters here. Gallery-capable types open in the gallery first. Editable
                // non-image types open in the editor. Everything else, including images the
                // gallery cannot show, goes to the plain viewer.
                if (MimeUtil.canShowInGallery(attachment.mMime)) {
                    viewAttachment(mClickedAttachment, true, triggerTouch);
                } else if (!attachment.isImage() && MimeUtil.canEditMimeType(null, mClickedAttachment.mMime)) {
                    onClickEditAttachment(mClickedAttachment, triggerTouch);
                } else {
                    viewAttachment(mClickedAttachment);
                }
                return true;
            }
        };
    }

    public void animateDoneIconState() {
        if (null != mDoneDrawable) {
            MaterialMenuDrawable.IconState iconState = getHomeIconState();
            mDoneDrawable.animateIconState(iconState);
        }
    }

    public BroadcastReceiver noteToPdfAndTxtReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            if (intent == null) {
                LOGGER.error("unregisterListeners - intent==null");
                return;
            }
            final String action = intent.getAction();
            switch (action) {
                case "com.obnevio.everconnection.action.NOTE_TO_PDF":
                    convertNoteToPDF();
                    break;
                case "com.obnevio.everconnection.action.NOTE_TO_TXT":
                    convertNoteToTxt();
                    break;
                case "com.obnevio.everconnection.action.NOTE_TO_voice":
                    convertVoiceFromEnml();
                    break;
                case "com.obnevio.everconnection.action.START_TRANS_VOICE":
                    startTransFirstVoice();
                    break;
                case "com.obnevio.everconnection.action.NOTE_TO_voice_choosed":
                    final String hash=intent.getStringExtra("chooseHas");
                    startConvertVoiceFromHash(hash);
                    break;
            }
        }
    };

    public class NetworkChangedReceiver extends BroadcastReceiver {

        private NetworkChangedReceiver() {
        }

        @Override
        public void onReceive(Context c, Intent i) {
            if (!isAdded()) {
                return;
            }

            String action = i.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // get status
                ConnectivityManager cm = (ConnectivityManager)
                        mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();

                updateSummaryState();

                if (info != null) {
                    info.isAvailable();
                }
            }
        }
    }

    public final CancellableAnimationListener mUndoRedoAnimationListener =  new CancellableAnimationListener() {
        @Override
        public void onAnimationStarted(Animation animation) {
        }

        @Override
        public void onAnimationEnded(Animation animation) {
            // INVISIBLE keeps the group's space in the layout, so getHeight() below still returns
            // its real height for the slide distance.
            mUndoRedoOverlayGroup.setVisibility(View.INVISIBLE);

            if (null != mEditSkittleContainer) {
                // If there is no skittle container, the group stays INVISIBLE and keeps taking up
                // layout space.
                mEditSkittleContainer.animate()
                        .setDuration(200)
                        .translationY(mUndoRedoOverlayGroup.getHeight())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The translation is reset and the group is set to GONE together.
                                // The container then settles into the freed space at the spot the
                                // slide ended, without jumping.
                                mEditSkittleContainer.setTranslationY(0f);
                                mUndoRedoOverlayGroup.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                        .start();
            }
        }

        @Override
        public void onAnimationCanceled(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public final Runnable fadeOutRunnable =  new Runnable() {
        @Override
        public void run() {
            // Extra posts while the group is already hidden are ignored, so a hidden group never
            // fades again.
            if (mUndoRedoOverlayGroup.getVisibility() != View.VISIBLE) {
                return;
            }

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_slow);
            animation.setAnimationListener(mUndoRedoAnimationListener);
            mUndoRedoOverlayGroup.startAnimation(animation);
        }
    };

    public final Runnable mServerUsnCheck = new Runnable() {

        @Override
        public void run() {
            // only do this if the note is not changed (optimistic locking, i.e. there have been no local changes
            // since the last usn check)
            if (!isNoteChanged()) {

                // Pending repeats of this check are cleared before the update runs. When the note
                // has local changes, nothing happens and any pending repeat is left in place.
                mHandler.removeCallbacks(mServerUsnCheck);

                // check usn
                smartNoteUpdate(false);
            }
        }
    };

    private void registerListeners_2()
    {
        // Every action handled by noteToPdfAndTxtReceiver must be listed here. An action missing
        // from this filter never reaches onReceive.
        final IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.obnevio.everconnection.action.NOTE_TO_PDF");
        ifilter.addAction("com.obnevio.everconnection.action.NOTE_TO_TXT");
        ifilter.addAction("com.obnevio.everconnection.action.NOTE_TO_voice");
        ifilter.addAction("com.obnevio.everconnection.action.NOTE_TO_voice_choosed");

        ifilter.addAction("com.obnevio.everconnection.action.START_TRANS_VOICE");

        // With LocalBroadcastManager, only broadcasts sent inside this app's process reach the
        // receiver.
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(noteToPdfAndTxtReceiver, ifilter);
    }

    private void unregisterListeners_2()
    {
        // Any exception from unregistering is logged and swallowed, so teardown carries on.
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(noteToPdfAndTxtReceiver);
        } catch (Exception ex) {
            LOGGER.error("unregisterListeners - exception thrown: ", ex);
        }
    }

    @Override
    public void addNoteAttachmentSize(String guid, long size)
    {
        super.addNoteAttachmentSize(guid, size);
    }

    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter)
    {
        // The parent's actions are added first and kept. These actions are added on top of them.
        super.addSyncIntentFilter(intentFilter);
        intentFilter.addAction("com.obnevio.everconnection.action.CHUNK_DONE");
        intentFilter.addAction("com.obnevio.everconnection.action.SAVE_NOTE_DONE");
        intentFilter.addAction("com.obnevio.everconnection.action.CONTENT_DONE");
        intentFilter.addAction("com.obnevio.everconnection.action.REMINDER_UPDATED");
        intentFilter.addAction("com.obnevio.everconnection.action.ACTION_RESOURCE_UPDATED");
        intentFilter.addAction("com.obnevio.everconnection.action.SYNC_DONE");

        intentFilter.addAction("com.obnevio.everconnection.action.NOTE_UPLOADED");
    }

    public boolean allowInternalCommands() {
        return Global.features().isDevBuild();
    }

    public final void asyncRefreshNote(String guid) {
        asyncRefreshNote(guid, false);
    }

    @Override
    public Dialog buildDialog(int type, int mode) {
        // 3428: note lock dialog shown while another user is editing
        if (type == 3428) {
            // 如果是RTE笔记，那么不显示新的锁提示dialog
            if (isRteNote()) {
                // Returning null means no dialog is built for this id, and the parent's builder is
                // not consulted either.
                return null;
            } else {
                return buildNoteLockInUseDialog(type);
            }
        }
        return super.buildDialog(type, mode);
    }

    public final Dialog buildNoteLockInUseDialog(int type) {
        LOGGER.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");

        // The dialog is not cancelable, so the user has to pick one of its buttons.
        AlertDialog.Builder ab = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.note_in_use)
                .setMessage(R.string.dlg_show_lock_desc_user)
                .setCancelable(false);

        // For co-space notes and super notes, the only choice is to discard changes and leave edit
        // mode.
        if (!TextUtils.isEmpty(coSpaceId) || this instanceof SuperNoteFragment) {
            ab.setPositiveButton(R.string.scheme_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Throwable is caught so that a failure while discarding is logged and does
                    // not escape the click handler.
                    try {
                        discardChangesAndExitEditMode();
                    } catch (Throwable throwable) {
                        LOGGER.error(throwable, throwable);
                    }
                }
            });
        } else {
            // When called from buildDialog the type is always 3428, so this single-button branch
            // is the one used there. The button edits anyway: it removes the dialog, turns off the
            // lock check and refreshes the read-only state.
            if (type == 3428) {
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GATracker.trackEvent("note", "note_action", "edit_anyway", 0);
                        betterRemoveDialog(type);
                        disableNoteLockCheck();
                        updateReadOnlyInfo();
                    }
                });
            } else {
                // Here "edit now" sits on the negative button and cancel, which discards changes,
                // on the positive one.
                ab.setNegativeButton(R.string.dlg_show_lock_action_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GATracker.trackEvent("note", "note_action", "edit_anyway", 0);
                        betterRemoveDialog(type);
                        disableNoteLockCheck();
                        updateReadOnlyInfo();
                    }
                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            discardChangesAndExitEditMode();
                        } catch (Throwable throwable) {
                            LOGGER.error(throwable, throwable);
                        }
                    }
                });
            }
        }

        return ab.create();
    }

    @Override
    public boolean canConfigurePaddingForView(int childId) {
        // The undo and redo buttons never get configured padding. Every other child defers to the
        // parent.
        return (childId != R.id.undo_btn)
                && (childId != R.id.redo_btn)
                && super.canConfigurePaddingForView(childId);
    }

    public void awarenessChange(List<UserInfo> infoList) {
        // infoList must not be null, since its size is logged before use.
        LOGGER.debug("###### awarenessChange portraits = " + infoList.size());
        mNoteHeaderView.changePortraitData(infoList, getNoteGuid());
    }

    public final void cancelPublish() {
        // Confirm sits on the negative button and cancel on the positive one.
        new ENAlertDialogBuilder(getContext())
                .setMessage(R.string.unpublish_confirm_dialog_title)
                .setNegativeButton(R.string.confirm, (d, w) -> {
                    // If the token lookup throws, the unpublish request is sent with an empty
                    // token.
                    String authToken = "";
                    try {
                        authToken = Global.accountManager().getAccount().info().getAuthToken();
                    } catch (Exception e) {
                        // the token stays empty
                    }
                    publishPresenter.cancelPublishNote(authToken, getGuid(), () -> {
                        // After unpublishing succeeds, the published status is fetched again.
                        // hasPublished and the toolbar then follow the reported status.
                        publishPresenter.checkNoteIsPublished(getGuid(), status -> {
                            hasPublished = status;
                            refreshToolbar();
                            return "";
                        });
                        return "";
                    }, s -> {
                        LogUtil.logDebug(LOGGER, s);
                        return "";
                    });
                }).setPositiveButton(R.string.cancel, (d, w) -> {
                    d.dismiss();
        }).create().show();
    }

    //
    // Listeners
    //
    public final SupportOnDragListener mDragListener = new SupportOnDragListener() {
        @Override
        public boolean onDropEvent(List<OnDragListenerHelper.ClipData> clipData) {
            LOGGER.debug("mDragListener.onDropEvent():: " + clipData);
            // A null list counts as not handled.
            if (clipData == null) {
                return false;
            }
            boolean result = false;
            for (final OnDragListenerHelper.ClipData data : clipData) {
                if (null != data.uri) {
                    LOGGER.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + data.uri);
                    // Without a text label, the current time in milliseconds becomes the
                    // attachment name.
                    String attachmentName = (null != data.text) ? data.text.toString() : System.currentTimeMillis() + "";
                    // result holds the outcome of the last URI handled. An earlier success is
                    // overwritten by a later failure.
                    result = handleDragAndDropUri(data.mimeType, attachmentName, data.uri);
                } else {
                    LOGGER.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.");
                }
            }
            LOGGER.debug("mDragListener.onDropEvent():: returning " + result);
            if (result) {
                GATracker.trackEvent("internal_android", getGaName(), "MultiWindowDragAndDrop", 0);
            }
            return result;
        }
    };

    public final SupportOnDragListener mEditBoxDragListener = new SupportOnDragListener() {
        @Override
        public boolean onDropEvent(List<OnDragListenerHelper.ClipData> clipData) {
            LOGGER.debug("mEditBoxDragListener.onDropEvent():: " + clipData);
            // Drops are only accepted while editing simple rich text.
            if (!mbIsSimpleRichText) {
                LOGGER.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.");
                return false;
            }
            if (clipData == null) {
                return false;
            }
            boolean result = false;
            String text = null;
            List<String> mimeTypes = new ArrayList<>();
            List<Uri> uris = new ArrayList<>();

            for (final OnDragListenerHelper.ClipData data : clipData) {
                // Whitespace-only text counts as no text, so that item falls through to its URI if
                // it has one.
                if (data.text != null && !data.text.toString().trim().isEmpty()) {
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: found text");
                    // If several items carry text, the last one wins.
                    text = data.text.toString();
                } else if (null != data.uri) {
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: found URI.");
                    // mimeTypes and uris are filled together, so index i refers to the same
                    // dropped item in both lists.
                    mimeTypes.add(data.mimeType);
                    uris.add(data.uri);
                }
            }

            // Text takes priority over URIs. Once any item carries text, all dropped URIs are
            // ignored.
            if (text != null) {
                result = ((RichTextComposerCe) mEditTextContent).doPaste(text); // Paste the text.
                LOGGER.debug("mEditBoxDragListener.onDropEvent():: attaching text");
            } else if (!uris.isEmpty()) {
                for (int i = 0; i < uris.size(); i++) {
                    // Every URI is attached under the fixed name "attachment". As above, result
                    // reflects only the last attempt.
                    result = handleDragAndDropUri(mimeTypes.get(i), "attachment", uris.get(i));// Paste the uri as an attachment.
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: attaching uri");
                }
            } else {
                LOGGER.debug("mEditBoxDragListener.onDropEvent():: nothing to attach");
            }

            if (result) {
                GATracker.trackEvent("internal_android", getGaName(), "MultiWindowDragAndDrop", 0);
            }

            LOGGER.debug("mEditBoxDragListener.onDropEvent():: returning " + result);
            return result;
        }
    };
}
