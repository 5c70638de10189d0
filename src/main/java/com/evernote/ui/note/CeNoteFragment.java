/*
 * Runs the note screen on top of NewNoteFragment, using a RichTextComposerCe editor that switches
 * between a read view and edit mode; two flags track the mode, mInEditMode and mIsUserEditing.
 * Actions come in from the toolbar, the right-drawer menu (request 118), local broadcasts, RxBus
 * events and drag-and-drop. Many of them go through saveAndSync, which shows a progress dialog and
 * arms a MyBgSyncSaveCallbackExtended that runs a follow-up Runnable once the save or sync ends.
 * The mHandler queue holds the delayed work: auto-save, server USN checks, the undo/redo fade-out
 * and the two-step reload messages 101 and 102. FindInNoteControl owns the in-note search view and
 * keeps its state in the fragment's saved bundle.
 */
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
import android.widget.Toast;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import com.evernote.Evernote;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.NoteLinkAsyncTask;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.database.type.Resource;
import com.evernote.enml.ENMLInfo;
import com.evernote.note.Note;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.ui.ExportAudioChooseVoiceDialog;
import com.evernote.ui.helper.EnmlParseBean;
import com.evernote.ui.helper.EnmlParserHelper;
import com.evernote.ui.helper.GetEnmlFromNoteGuid;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.audiotranscribe.tracker.TranscribeTracker;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;
import com.obnevio.mine.util.SystemShareUtils;
import com.obnevio.utils.CreateNoteCallback;
import com.obnevio.utils.PDFCreateNoteUtils;
import com.obnevio.utils.PDFPrint;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import org.json.JSONObject;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.DrawableCompat;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.asynctask.DuplicateNoteAsyncTask;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.ExportResourcesAdapter;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.NotebookManager;
import com.evernote.util.SystemUtils;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceHelperWrapper;
import com.obnevio.summary.FetchNoteShardIdCallback;
import com.obnevio.summary.SummaryCallback;
import com.obnevio.summary.SummaryManager;
import ext.android.content.ContextExtensionsKt;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import android.app.Activity;
import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;
import com.evernote.android.account.AccountType;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.note.NoteDraft;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.note.history.UpgradePayWallDialog;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.EmptyObserver;
import com.evernote.validation.ValidationResult;
import com.obnevio.c2t.C2tController;
import com.obnevio.c2t.C2tUtil;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import io.reactivex.Maybe;
import java.util.concurrent.Callable;
import kotlin.Pair;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.ce.template.TemplateFeature;
import com.evernote.client.AppAccountComponent;
import com.evernote.clipper.ClipInfo;
import com.evernote.clipper.ClipperUtil;
import com.evernote.clipper.InitiateClipperThread;
import com.evernote.clipper.WebClipInfo;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.ui.helper.Permissions;
import com.evernote.util.TabletUtil;
import android.content.res.Configuration;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import androidx.annotation.UiThread;
import com.evernote.android.ce.event.ActivateAppCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivityKt;
import com.evernote.android.ce.javascript.templategallery.TemplateType;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult;
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult;
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;
import com.obnevio.rxbus.RxBus;
import com.obnevio.utils.AccountUtils;
import android.util.Patterns;
import androidx.annotation.Keep;
import com.evernote.Pref;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.edam.note.locking.NoteLockResult;
import com.evernote.note.composer.draft.Draft;
import com.evernote.ui.note.bean.NoteVersion;
import com.evernote.util.FeatureUtil;
import com.evernote.util.function.Optional;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.share.utils.ShareUtils;
import com.obnevio.websocket.bean.WebSocketCoSpaceBean;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.sharing.qzone.QzonePresenter;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.util.DialogUtil;
import com.obnevio.cospace.bean.CoSpaceFinishRxBean;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;
import com.obnevio.note.composer.richtext.ce.event.ConvertStatus;
import com.obnevio.profile.join.ApplyJoinDialogUtils;
import com.evernote.config.ConfigurationManager;
import com.evernote.exceptions.ResultNotReadyException;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.util.ActivityUtil;
import com.evernote.util.ThreadUtil;
import com.obnevio.utils.SharedPrefUtils;
import java.util.Collections;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.evernote.annotation.SupportLibHack;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.richtext.FindInNoteProvider;

/**
 * Fragment that shows the notes view
 */
public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.ScrollChangedListener,
        QzoneTaskContract.View {

    public static final Logger LOGGER = Logger.getLogger(CeNoteFragment.class);

    public static final boolean DEBUG = false;

    /**
     * Intent extra keys for the pad-landscape hand-off. init() and onCreateView use the same
     * strings as literals rather than these constants, so renaming one of them means changing
     * those literals as well.
     */
    public static final String INTENT_PARAM_FRAGMENT_TO_ACTIVITY_CLICK = "intent_param_pad_land_fragment_to_activity_click";
    public static final String INTENT_PARAM_PAD_LAND_EDIT_CLICK = "intent_param_pad_land_edit_click";

    /**
     * Created and registered on the activity in onCreate through registerNetworkChangedReceiver,
     * and unregistered in onDestroy. It stays null until registration, and
     * unregisterNetworkChangedReceiver checks for that before it unregisters.
     */
    public NetworkChangedReceiver mNetworkChangedReceiver;
    /**
     * Created in init(). onScrollChanged feeds it the new and old vertical scroll positions and
     * resets it each time the edit skittle changes its slide state.
     */
    public ScrollSlideout mScrollSlideout;
    /**
     * Edit button panel inflated from skittle_edit in init(). updateEditSkittleAppearance decides
     * whether it shows the edit look, a read-only reason or a lock click target, and whether it is
     * slid out.
     */
    public EditSkittle mEditSkittleSlideLayout;
    /**
     * Built in onCreateView from the saved bundle. It is null before that, which is why the menu,
     * key and toolbar paths all check it before use.
     */
    public FindInNoteControl mFindInNoteControl;

    /**
     * Parent of the edit skittle. The undo/redo fade-out listener slides it down by the overlay's
     * height before the overlay collapses.
     */
    public ViewGroup mEditSkittleContainer;

    /**
     * Floating undo/redo buttons inside mUndoRedoOverlayGroup, used when undo/redo do not fit in
     * the action bar. prepareOptionMenuItem and undoRedoFadeIn copy the enabled state of the
     * matching toolbar items onto them.
     */
    public View mRedoOverlayButton;
    public View mUndoOverlayButton;

    /**
     * Overlay container for the undo/redo buttons. It moves between VISIBLE, INVISIBLE and GONE
     * through undoRedoFadeIn, fadeOutRunnable and mUndoRedoAnimationListener.
     */
    public View mUndoRedoOverlayGroup;

    /**
     * Menu item whose state updateSummaryState and syncSummaryState maintain. While it is null,
     * updateSummaryState returns without doing anything.
     */
    public MenuItem mSummaryMenuItem;

    /**
     * Set by handleNullNotebookName. Once true, isReadOnly reports the note as read-only and
     * getNotEditableMessage returns the notebook_not_synced_error reason.
     */
    public boolean mNotebookSyncError = false;

    /**
     * Carries the decryption password and the identification of the encrypted block between
     * decryptText, decryptContent and showDecryptedText, which passes the decrypted text through
     * it to build the editor command.
     */
    public CeCrypto mCrypto = new CeCrypto();

    /**
     * mIsUserEditing marks an active draft session. startEditing sets it through setIsUserEditing;
     * exitEditMode and the save-to-view paths clear it. mInEditMode marks the editor's edit
     * presentation, and setIsNewNote forces it true for new notes. Both are saved and restored
     * with the instance state. mSkipViewMode is set when handleCustomSave finds nothing pending,
     * and shouldFinishActivityOnEditFinished overwrites it from the launching intent.
     */
    public boolean mIsUserEditing = false;
    public boolean mInEditMode = false;
    public boolean mSkipViewMode = false;

    /**
     * resetAutoSaveTask posts mAutoSaveRunnable with the literal 300000, which equals this
     * constant, so changing the interval means changing both.
     */
    public static final int AUTO_SAVE_INTERVAL = 300000;    // Saves note after 5 minutes
    /**
     * onActivityResult handles this request code by passing the form dialog response straight to
     * the editor as a CE event.
     */
    public static final int REQ_SAVE_AS_TEMPLATE = 928;

    /**
     * 0x65 and 0x66 are 101 and 102, the what values internalHandleMessage switches on. 101
     * rebuilds the NotesHelper off the main thread and then sends 102, which reloads the note into
     * the editor.
     */
    public static final int MSG_WRK_REFRESH_NOTE_HELPER = 0x65;
    public static final int MSG_LOAD_NOTE = 0x66;
    public static final long SERVER_USN_CHECK_REPEAT_INTERVAL_MS = -1;

    /**
     * Instance-state keys. onSaveInstanceState writes them and onCreateView reads them before
     * super.onCreateView. Both places use the string literals, which must stay equal to these
     * values.
     */
    public static final String SI_USER_IS_EDITING = "CE_USER_IS_EDITING";
    public static final String SI_IN_EDIT_MODE = "CE_IN_EDIT_MODE";

    public static final String SI_IS_FINDING_IN_NOTE = "SI_IS_FINDING_IN_NOTE";

    /**
     * Created in onCreateView around the audio_player view. viewAttachment plays audio attachments
     * through it instead of resolving an intent, and onDestroy stops playback.
     */
    public AudioController mAudioController;

    /**
     * Application context captured in onCreate. It stays usable after the activity reference is
     * gone.
     */
    public Context mAppContext;

    /**
     * Built lazily once by showDeletedDialog and then reused. If several space-removal events
     * arrive, only one no-access dialog is ever on screen.
     */
    public AlertDialog mDeletedDialog;

    /**
     * Created once by showConvertRteProgressDialog and reused for later conversions.
     * hideConvertRteProgressDialog only dismisses it and never clears the field.
     */
    public ProgressDialog convertRteProgressDialog;

    /**
     * Debounce flag for resetAutoSaveTask. It becomes true right after an auto-save is scheduled,
     * so a stream of setNoteChanged calls does not keep pushing the save deadline back. expire()
     * sets it back to false, and clearAutoSaveTask also clears it so the next reset schedules at
     * once.
     */
    public TimeExpiringValue<Boolean> mJustResetAutoSave = new TimeExpiringValue<Boolean>(3000) {
        @Override
        public synchronized void expire() {
            setValue(false);
        }
    };

    /**
     * Set by setTextTooBig. isReadOnly and getNotEditableMessage then treat the note as read-only
     * with the text_size_over_limit message.
     */
    public boolean mTextTooBig = false;
    /**
     * Read from the launching intent's pad-landscape click extra in onCreateView. initKeyBoard
     * only makes the editor editable and focuses it when this is true.
     */
    public boolean isShowKeyBoard = false;
    /**
     * Deferred-reload flag. A sync event sets it when it arrives while the fragment is not
     * resumed, and so does a save of this note while a note link is open; launchTemplates sets it
     * before opening the gallery. onResume consumes it through asyncRefreshNote, and request 120
     * consumes it by rebuilding the draft.
     */
    public boolean mReloadOnResume = false;
    /**
     * Set when a note link is opened from this note. While it is true, handleSyncEvent treats a
     * save of this note, matched by new or old guid, as a reason to reload later.
     */
    public boolean mOpenedNoteLink = false;
    /**
     * onOverflowButtonClick ignores taps until this tracker has expired and then refreshes it, so
     * a quick double tap on the overflow button opens the right drawer only once.
     */
    public TimeExpiryTracker mOverflowClickedRecently = new TimeExpiryTracker(1000);
    /**
     * Non-null while captureOverflowButton waits for the overflow button to appear. It is set back
     * to null after a click listener is attached, which lets a later call install a new one.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mOverflowMenuGlobalLayoutListener;

    /**
     * Created lazily by shareToQQZone. onCreateDialog case 3440 asks it for the share dialog, so
     * that dialog can only be built after sharing has started.
     */
    public QzoneTaskContract.Presenter qzonePresenter;
    /**
     * hasPublished caches the presenter's last publish check for this note. onResume and
     * cancelPublish refresh it. It picks the send icon in getPublishMenuIcon and decides whether
     * judgePublishOperation cancels or starts a publish.
     */
    public IPublishPresenter publishPresenter =new PublishPresenter();
    public boolean hasPublished;

    /**
     * Found in onCreateView. initRteToast inflates it and fades the inflated notice out.
     */
    public ViewStub rteToastStub;
    /**
     * Created lazily by getHomeDrawableNoRecording and then reused, so removeCallbacks can cancel
     * the pending animation before a new one is posted.
     */
    public Runnable homeAnimateRunnable;
    public boolean hideConvertRteView = false;
    /**
     * True when conversion starts from startConvertNoteToRte(), false when it starts from the
     * share prompt's 'now' button. rteConvertFinished uses it to choose the tracking label and to
     * decide whether sharing resumes or a failure dialog is shown.
     */
    public boolean isManualConvertRte = false;
    // 标记是否在转写后跳转过分享
    public boolean hasJumpToShareWhenConvertRte = false;

    /**
     * Posted by resetAutoSaveTask. It returns early when there is no activity, when the activity
     * has exited, or while voice is recording. It only saves when the home icon would show CHECK,
     * which is how getHomeIconState signals pending work.
     */
    public Runnable mAutoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            BetterFragmentActivity activity = mActivity;
            if (activity == null || ((EvernoteFragmentActivity) activity).isExited() || mbVoiceRecording) {
                return;
            }
            LOGGER.debug("AUTO SAVE RUNNABLE STARTING ");
            // mJustSaved is set here even when isSaveAndContinueEnabled turns out false.
            // getHomeIconState reads it, and setNoteChanged uses it to choose saving at once over
            // rescheduling.
            if (getHomeIconState() == MaterialMenuDrawable.IconState.CHECK) {
                mJustSaved.setValue(true);
                if (isSaveAndContinueEnabled()) {
                    BreadcrumbLogger.logCriticalBreadcrumb("AUTO SAVE IN PROGRESS");
                    LOGGER.debug("AUTO SAVE IN PROGRESS");
                    saveAndContinue(false);
                }
            }
            BreadcrumbLogger.logCriticalBreadcrumb("AUTO SAVE DONE");
            LOGGER.debug("AUTO SAVE DONE");
        }
    };

    /**
     * Installs a rich text watcher whose attachment click picks one of three paths by MIME type.
     * Types the gallery can show open in the viewer, editable non-image types open in the edit
     * flow, and everything else goes through the plain viewAttachment. History notes swallow the
     * click.
     */
    public CeNoteFragment() {
        mRichTextWatcher = new NewNoteFragment<RichTextComposerCe>.ExtendedRichTextComposerWatcher() {
            @Override
            public boolean onResourceViewGroupClick(Attachment attachment, boolean triggerTouch) {
                // The clicked attachment is recorded before the history check, so
                // mClickedAttachment is updated even when the click is then ignored.
                mClickedAttachment = attachment;

                if (isHistoryNote()) {
                    // do nothing since we are viewing a stale version of the note
                    return true;
                }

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

    /**
     * Animates the home drawable to whatever getHomeIconState computes now. It does nothing until
     * getHomeDrawableNoRecording has created mDoneDrawable.
     */
    public void animateDoneIconState() {
        if (null != mDoneDrawable) {
            MaterialMenuDrawable.IconState iconState = getHomeIconState();
            mDoneDrawable.animateIconState(iconState);
        }
    }

    /**
     * Local broadcast receiver that onCreate registers through registerListeners_2. Each action
     * maps to one export method. The action for a chosen voice carries the resource hash in its
     * chooseHas extra, which is shared through startConvertVoiceFromHash.
     */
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

    /**
     * Registered for CONNECTIVITY_ACTION. On each change it re-evaluates the summary menu item,
     * which updateSummaryState disables while the network is unreachable.
     */
    public class NetworkChangedReceiver extends BroadcastReceiver {

        private NetworkChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can still arrive after the fragment is detached. Returning keeps the
            // mActivity lookups below from running then.
            if (!isAdded()) {
                return;
            }

            String action = intent.getAction();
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

    /**
     * Ends the undo/redo fade in two steps. After the fade the overlay becomes INVISIBLE, so it
     * still takes up its height while the skittle container slides down by that height. Only then
     * does the overlay become GONE and the container's translation reset to zero, so the container
     * moves smoothly instead of jumping when the overlay's space goes away.
     */
    public final CancellableAnimationListener mUndoRedoAnimationListener =  new CancellableAnimationListener() {
        @Override
        public void onAnimationStarted(Animation animation) {
        }

        @Override
        public void onAnimationEnded(Animation animation) {
            mUndoRedoOverlayGroup.setVisibility(View.INVISIBLE);

            if (null != mEditSkittleContainer) {
                mEditSkittleContainer.animate()
                        .setDuration(200)
                        .translationY(mUndoRedoOverlayGroup.getHeight())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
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

    /**
     * Posted by undoRedoResetFadeOut after the COMMON_EDITOR_UNDO_REDO_TIMEOUT preference delay.
     * It fades the overlay with fade_out_slow only if the overlay is still visible, which makes an
     * extra or late post harmless.
     */
    public final Runnable fadeOutRunnable =  new Runnable() {
        @Override
        public void run() {
            if (mUndoRedoOverlayGroup.getVisibility() != View.VISIBLE) {
                return;
            }

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_slow);
            animation.setAnimationListener(mUndoRedoAnimationListener);
            mUndoRedoOverlayGroup.startAnimation(animation);
        }
    };

    /**
     * Scheduled by rescheduleServerUsnCheck for notes that are neither RTE nor linked; onResume
     * schedules it and onPause cancels it. It only compares with the server when there are no
     * local changes.
     */
    public final Runnable mServerUsnCheck = new Runnable() {

        @Override
        public void run() {
            // only do this if the note is not changed (optimistic locking, i.e. there have been no local changes
            // since the last usn check)
            if (!isNoteChanged()) {

                // Drops any other queued run of this check, so a single smartNoteUpdate comes out
                // of each schedule.
                mHandler.removeCallbacks(mServerUsnCheck);

                // check usn
                smartNoteUpdate(false);
            }
        }
    };

    /**
     * Registers noteToPdfAndTxtReceiver with the local broadcast manager for the same five actions
     * its switch handles. onDestroy undoes this through unregisterListeners_2.
     */
    private void registerListeners_2()
    {
        final IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.obnevio.everconnection.action.NOTE_TO_PDF");
        ifilter.addAction("com.obnevio.everconnection.action.NOTE_TO_TXT");
        ifilter.addAction("com.obnevio.everconnection.action.NOTE_TO_voice");
        ifilter.addAction("com.obnevio.everconnection.action.NOTE_TO_voice_choosed");

        ifilter.addAction("com.obnevio.everconnection.action.START_TRANS_VOICE");

        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(noteToPdfAndTxtReceiver, ifilter);
    }

    /**
     * A failure while unregistering is logged rather than thrown, so onDestroy goes on with the
     * rest of its cleanup.
     */
    private void unregisterListeners_2()
    {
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

    /**
     * Adds the sync actions that handleSyncEvent reacts to on top of the base filter.
     * handleSyncEvent also matches NOTE_UPDATED_INTERNAL, which this method does not add.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter)
    {
        super.addSyncIntentFilter(intentFilter);
        intentFilter.addAction("com.obnevio.everconnection.action.CHUNK_DONE");
        intentFilter.addAction("com.obnevio.everconnection.action.SAVE_NOTE_DONE");
        intentFilter.addAction("com.obnevio.everconnection.action.CONTENT_DONE");
        intentFilter.addAction("com.obnevio.everconnection.action.REMINDER_UPDATED");
        intentFilter.addAction("com.obnevio.everconnection.action.ACTION_RESOURCE_UPDATED");
        intentFilter.addAction("com.obnevio.everconnection.action.SYNC_DONE");

        intentFilter.addAction("com.obnevio.everconnection.action.NOTE_UPLOADED");
    }

    /**
     * Limits the ce_command developer dialog in runCeCommand to dev builds. Otherwise that menu id
     * returns false from handleMenuItem.
     */
    public boolean allowInternalCommands() {
        return Global.features().isDevBuild();
    }

    /**
     * Non-forced refresh. The string is only logged as the reason, and the worker thread skips the
     * refresh unless a newer version has been downloaded and the editor has no unsaved changes.
     */
    public final void asyncRefreshNote(String guid) {
        asyncRefreshNote(guid, false);
    }

    /**
     * Handles only type 3428 here. RTE notes get null, so no lock dialog appears; other notes get
     * the in-use dialog. Every other type goes to the base class.
     */
    @Override
    public Dialog buildDialog(int type, int mode) {
        // 3428: note lock dialog shown while another user is editing
        if (type == 3428) {
            // 如果是RTE笔记，那么不显示新的锁提示dialog
            if (isRteNote()) {
                return null;
            } else {
                return buildNoteLockInUseDialog(type);
            }
        }
        return super.buildDialog(type, mode);
    }

    /**
     * Builds a non-cancelable lock dialog in one of three button layouts. Space notes (non-empty
     * coSpaceId) and SuperNoteFragment get a single button that discards changes and leaves edit
     * mode. Otherwise type 3428 gets a single OK that edits anyway. Any other type, such as 3378
     * from the no-argument overload, gets both an edit-now button and a cancel that discards
     * changes.
     */
    public final Dialog buildNoteLockInUseDialog(int type) {
        LOGGER.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");

        AlertDialog.Builder ab = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.note_in_use)
                .setMessage(R.string.dlg_show_lock_desc_user)
                .setCancelable(false);

        if (!TextUtils.isEmpty(coSpaceId) || this instanceof SuperNoteFragment) {
            ab.setPositiveButton(R.string.scheme_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // discardChangesAndExitEditMode can throw IOException from the reload. The
                        // error is logged so the click handler does not crash.
                        discardChangesAndExitEditMode();
                    } catch (Throwable throwable) {
                        LOGGER.error(throwable, throwable);
                    }
                }
            });
        } else {
            if (type == 3428) {
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GATracker.trackEvent("note", "note_action", "edit_anyway", 0);
                        // Edit anyway: the dialog is removed, disableNoteLockCheck runs so the
                        // lock check stops, and updateReadOnlyInfo recomputes editability now that
                        // the lock no longer blocks it.
                        betterRemoveDialog(type);
                        disableNoteLockCheck();
                        updateReadOnlyInfo();
                    }
                });
            } else {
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

    /**
     * The overlay undo/redo buttons are left out of padding configuration; any other child follows
     * the base rule. This keeps the floating buttons out of the padding applied to the other
     * children.
     */
    @Override
    public boolean canConfigurePaddingForView(int childId) {
        return (childId != R.id.undo_btn)
                && (childId != R.id.redo_btn)
                && super.canConfigurePaddingForView(childId);
    }

    /**
     * Sends the list of users on this note to the header's portrait row. The list must not be
     * null, because its size is logged first.
     */
    public void awarenessChange(List<UserInfo> infoList) {
        LOGGER.debug("###### awarenessChange portraits = " + infoList.size());
        mNoteHeaderView.changePortraitData(infoList, getNoteGuid());
    }

    /**
     * Asks for confirmation, then cancels the publish with the current auth token. On success it
     * re-queries the publish state, so hasPublished and the toolbar icon follow the server's
     * answer rather than assuming the cancel took effect.
     */
    public final void cancelPublish() {
        new ENAlertDialogBuilder(getContext())
                .setMessage(R.string.unpublish_confirm_dialog_title)
                .setNegativeButton(R.string.confirm, (d, w) -> {
                    // If the account lookup throws, the empty token is passed on anyway; the
                    // presenter's error lambda below only logs whatever message comes back.
                    String authToken = "";
                    try {
                        authToken = Global.accountManager().getAccount().info().getAuthToken();
                    } catch (Exception e) {
                        // the token stays empty
                    }
                    publishPresenter.cancelPublishNote(authToken, getGuid(), () -> {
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
        // Handles drops onto the scroll view. Every ClipData item with a URI is attached, named
        // after its text or, if it has none, the current time in milliseconds. Items without a URI
        // are skipped, and a successful drop is tracked.
        @Override
        public boolean onDropEvent(List<OnDragListenerHelper.ClipData> clipData) {
            LOGGER.debug("mDragListener.onDropEvent():: " + clipData);
            if (clipData == null) {
                return false;
            }
            boolean result = false;
            for (final OnDragListenerHelper.ClipData data : clipData) {
                if (null != data.uri) {
                    LOGGER.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + data.uri);
                    String attachmentName = (null != data.text) ? data.text.toString() : System.currentTimeMillis() + "";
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

    /**
     * Handles drops onto the editor itself, and only while the body is simple rich text. Non-blank
     * text wins over URIs: the last non-blank text item is pasted and every URI is ignored. With
     * no text, each URI is attached under the label 'attachment'.
     */
    public final SupportOnDragListener mEditBoxDragListener = new SupportOnDragListener() {
        @Override
        public boolean onDropEvent(List<OnDragListenerHelper.ClipData> clipData) {
            LOGGER.debug("mEditBoxDragListener.onDropEvent():: " + clipData);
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

            // An item with blank text and a URI counts as a URI. An item with non-blank text is
            // never collected as a URI, even if it has one.
            for (final OnDragListenerHelper.ClipData data : clipData) {
                if (data.text != null && !data.text.toString().trim().isEmpty()) {
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: found text");
                    text = data.text.toString();
                } else if (null != data.uri) {
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: found URI.");
                    mimeTypes.add(data.mimeType);
                    uris.add(data.uri);
                }
            }

            if (text != null) {
                result = ((RichTextComposerCe) mEditTextContent).doPaste(text); // Paste the text.
                LOGGER.debug("mEditBoxDragListener.onDropEvent():: attaching text");
            } else if (!uris.isEmpty()) {
                for (int i = 0; i < uris.size(); i++) {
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

   /**
    * Waits on layout passes until the toolbar overflow button exists, found by its content
    * description, then sends its click and long click to onOverflowButtonClick, so the right
    * drawer opens instead of the default popup. Menu item views with the same description are
    * dropped first. The listener removes itself only after a successful attach; every early return
    * leaves it installed for the next layout.
    */
   public final void captureOverflowButton() {
        if (mOverflowMenuGlobalLayoutListener == null) {
            final String overflowDescription = mActivity.getString(com.radaee.R.string.abc_action_menu_overflow_description);
            final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            final ViewTreeObserver observer = decorView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(
                    mOverflowMenuGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    final ArrayList<View> views = new ArrayList<>();
                    decorView.findViewsWithText(views, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                    // A detached fragment cannot safely touch mActivity. Returning here keeps the
                    // listener waiting for a later pass.
                    if(!isAttachedToActivity()) {
                        return;
                    }

                    Iterator<View> viewIterator = views.iterator();
                    while(viewIterator.hasNext()){
                        View current = (View) viewIterator.next();
                        if(current instanceof ActionMenuItemView) {
                            viewIterator.remove();
                        }
                    }

                    if (views.isEmpty()) {
                        LOGGER.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty");
                        return;
                    }

                    int which = 0;
                    // with two overflow buttons, the second one is used
                    if ((mActivity instanceof TabletMainActivity || mActivity instanceof VoiceMainActivity)) {
                        // In these two activities, one match uses index 0 and two matches use
                        // index 1. Three or more abandon this pass without removing the listener.
                        switch (views.size()) {
                            case 1:
                                which = 0;
                                break;
                            case 2:
                                which = 1;
                                break;
                            default:
                                return;
                        }
                    }
                    final View view = views.get(which);
                    // In VoiceMainActivity tablet landscape a single match is skipped, so only a
                    // second overflow button gets the listener there.
                    if(MainActivityUtil.INSTANCE.isTableLandscape(mActivity) && (mActivity instanceof VoiceMainActivity)) {
                        if (views.size() == 1) {
                            return;
                        }
                    }

                    // A button whose parent is a Toolbar is left alone, and the listener stays
                    // installed for later layouts.
                    if(view.getParent() != null && view.getParent() instanceof Toolbar) {
                        return;
                    }

                    // Only buttons created under a themed context are taken over. Other matches
                    // keep the listener waiting, and the removal below runs only after an attach.
                    if(view.getContext() instanceof ContextThemeWrapper
                            || view.getContext() instanceof android.view.ContextThemeWrapper) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOverflowButtonClick();
                            }
                        });

                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                onOverflowButtonClick();
                                return true;
                            }
                        });

                        // only do this the first time the menu appears
                        ViewUtil.removeOnGlobalLayoutListener(decorView.getViewTreeObserver(), mOverflowMenuGlobalLayoutListener);
                        mOverflowMenuGlobalLayoutListener = null;
                    }
                }
            });
        }
    }

    /**
     * Shorthand with an empty tag. The first string is the reason passed on to the JavaScript
     * bridge setup.
     */
    public void ceReSetup(String guid, boolean flag, boolean isCe) {
        ceReSetup(guid, flag, isCe, "");
    }

    /**
     * Makes a blocking call through the sync client to read how many bytes the account has
     * uploaded, and stores that in the account info. Any failure is logged and the stored size is
     * left as it was.
     */
    public final void changeUploadedSize() {
        try {
            final EvernoteSession session = EvernoteService.getSession(getContext(), getAccount().info());
            long uploaded = session.getSyncConnection().getClient().getSyncState(session.getAuthenticationToken())
                    .getUploaded();
            LOGGER.debug("###### changeUploadedSize uploaded：$uploaded");
            getAccount().info().setUploadedSize(uploaded);
        } catch (Exception e) {
            LOGGER.error("###### changeUploadedSize error: " + e.getMessage());
        }
    }

    /**
     * Always returns false, so loading never waits for a lock decision. Non-RTE notes only restart
     * the lock status runnable before loading continues.
     */
    @Override
    public boolean checkNoteLockBeforeLoad(Intent intent) {
        if (!isRteNote()) {
            resetNoteLockStatusRunnable();
        }
        return false;
    }

    /**
     * Cancels a pending auto-save and clears the debounce flag, so the next resetAutoSaveTask
     * schedules a fresh save at once instead of returning early.
     */
    public final void clearAutoSaveTask() {
        mHandler.removeCallbacks(mAutoSaveRunnable);
        mJustResetAutoSave.setValue(false);
    }

    /**
     * True when the note has no resources at all, or at least one image and no ink resource. False
     * with no note loaded, or if reading the resources throws. Example: a PNG plus an ink drawing
     * gives false; a PNG plus a PDF gives true.
     */
    public final boolean containsImageAndNoInk() {
        if (mNote == null){
            return false;
        }
        try {
            List<DraftResource> resources = ((Note) mNote).allResources();
            if (resources == null || resources.size() == 0){
                return true;
            }else {
                boolean isContainInk = false;
                boolean isContainImage = false;
                for (Resource resource: resources){
                    if (TextUtils.equals(resource.mMime,"application/vnd.evernote.ink")){
                        isContainInk = true;
                    }else if (MimeUtil.isImage(resource.mMime)){
                        isContainImage = true;
                    }
                }
                if (!isContainInk && isContainImage){
                    return true;
                }
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs the base share flow at most once per conversion prompt. showConvertRteConfirmDialog
     * resets the flag, and both the prompt's 'not now' button and rteConvertFinished call here, so
     * a later failure callback cannot open a second share screen.
     */
    public final void continueShareProgress() {
        if (!hasJumpToShareWhenConvertRte){
            hasJumpToShareWhenConvertRte = true;
            super.onNoteShareClicked();
        }
    }

    /**
     * Prints the editor's WebView into a PDF named after the note title in the app's files
     * directory, then hands the file to the system share sheet. Success and failure both dismiss
     * the progress dialog; failure only logs.
     */
    public final void convertNoteToPDF() {
        TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote","share","click_pdf",getNoteGuid());
        final ProgressDialog progressDlg;
        progressDlg = new ProgressDialog(mActivity);
        progressDlg.setMessage(getResources().getString(com.obnevio.everconnection.R.string.note_to_pdf_conversion));
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(true);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.show();

        String noteTitle;
        // A null title uses the untitled_note string. Slashes become underscores so the name
        // cannot form a sub-path; for example 'a/b' is written as a_b.pdf.
        if (mNote.metaInfo().getTitle() == null) {
            noteTitle = getContext().getString(com.obnevio.everconnection.R.string.untitled_note);
        } else {
            noteTitle = mNote.metaInfo().getTitle();
        }
        final File file = new File(getContext().getFilesDir(),noteTitle.replace('/', '_') + ".pdf");
        PDFPrint pdfUtils = new PDFPrint();
        pdfUtils.printPDFFile(getContext(), ((RichTextComposerCe) mEditTextContent).mWebView, file, new PDFPrint.PDFSaveCallBack() {
            @Override
            public void failure() {
                LOGGER.debug("保存PDF失败");
                progressDlg.dismiss();
            }

            @Override
            public void success() {
                try {
                    LOGGER.debug("保存PDF成功");
                    progressDlg.dismiss();
                    SystemShareUtils.shareFile(mActivity, file, getNoteTitle() == null ?
                            getResources().getString(com.obnevio.everconnection.R.string.untitled_note)
                            : getNoteTitle().mNoteTitle,getGuid());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On the io scheduler, pulls the plain text out of the editor's complete ENML, writes it to a
     * .txt file named after the title, and shares it on the main thread. Empty text raises the
     * 'content is empty' error, which the error consumer matches by message to show
     * toast_no_content. Any other failure only dismisses the progress dialog.
     */
    public final void convertNoteToTxt() {
        TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote","share","click_txt",getNoteGuid());
        final ProgressDialog progressDlg ;
        progressDlg = new ProgressDialog(mActivity);
        progressDlg.setMessage(getResources().getString(com.obnevio.everconnection.R.string.note_to_pdf_conversion));
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(true);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.show();

        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<File> emitter) throws Exception {
                if (mEditTextContent != null) {
                    FileOutputStream outputStream = null;
                    File file = null;
                    try {
                        Uri enmlUri = ((RichTextComposerCe) mEditTextContent).getCompleteENML(false).enmlUri;
                        String content;
                        // Without an ENML URI no file is written, so the finally block reports the
                        // 'file is null' error.
                        if (enmlUri != null && !TextUtil.isEmpty(enmlUri.getPath())) {
                            final File infile = new File(enmlUri.getPath());
                            content = new ENMLInfo().getTextOnly(new FileReader(infile)).toString();
                            if (TextUtils.isEmpty(content.trim())) {
                                emitter.onError(new Exception("content is empty"));
                                emitter.onComplete();
                                // Returning here still runs the finally block below. By then
                                // onError has disposed the emitter, so the 'file is null' error is
                                // skipped and the subscriber sees only the content-empty message.
                                return;
                            }
                            String noteTitle = getNoteTitle().mNoteTitle == null ? "" : getNoteTitle().mNoteTitle;
                            file = new File(Evernote.getEvernoteApplicationContext().getFilesDir(), noteTitle.replace('/', '_') + ".txt");
                            outputStream = new FileOutputStream(file);
                            outputStream.write(content.getBytes());
                            outputStream.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LOGGER.error("convertNoteToTxt - exception thrown: ", e);
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs on every path through the try, including the early return above, so
                        // when the editor exists the subscriber always gets exactly one outcome.
                        if (file != null) {
                            emitter.onNext(file);
                        } else if (!emitter.isDisposed()) {
                            emitter.onError(new Exception("file is null"));
                        }
                        emitter.onComplete();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        progressDlg.dismiss();
                        // The file is checked again on the main thread before sharing, so a file
                        // that vanished in the meantime is not shared.
                        if (file != null && file.isFile() && file.exists()) {
                            SystemShareUtils.shareFile(mActivity, file, getNoteTitle().mNoteTitle == null ? ""
                                    : getNoteTitle().mNoteTitle, getGuid());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        progressDlg.dismiss();
                        LOGGER.error("convertNoteToTxt - exception thrown: " + throwable.getMessage());
                        if ("content is empty".equalsIgnoreCase(throwable.getMessage())) {
                            ToastUtils.showToast(com.obnevio.everconnection.R.string.toast_no_content);
                        }
                    }
                });
    }

    /**
     * Reads the note's saved ENML and parses its entries. None shows toast_no_voice. Exactly one
     * is shared directly once downloaded, and otherwise asks for a download first. Several open
     * ExportAudioChooseVoiceDialog so the user can pick one.
     */
    public final void convertVoiceFromEnml() {
        String enml = GetEnmlFromNoteGuid.INSTANCE.getEnml(getAccount().getFileHelper(),getGuid(),isLinked());
        Logger.e("get enml result ="+enml);
        List<EnmlParseBean> list = EnmlParserHelper.INSTANCE.getEnmlParseBean(enml,getAccount());
        if (list.size() == 0) {
            ToastUtils.showToast(com.obnevio.everconnection.R.string.toast_no_voice);
        } else if (list.size() == 1) {
            if (list.get(0).isDownLoadEd) {
                startConvertVoiceFromHash(list.get(0).hash);
            } else {
                ToastUtils.showToast(com.obnevio.everconnection.R.string.download_audio_file_first);
            }
        } else {
            ExportAudioChooseVoiceDialog.Companion.showImportSuccessDialog(mActivity,list);
        }
    }

    /**
     * Saves the given file as a new note in the current notebook. Because gotoPDFNote shows a
     * dialog, the success callback switches to the UI thread first. A failure is only logged.
     */
    public final void createNote(String title,File file) throws Exception{
        PDFCreateNoteUtils pdfCreateNoteUtils = new PDFCreateNoteUtils();
        pdfCreateNoteUtils.saveToNote(
                title,
                "",
                getNotebookGuid(),
                file,
                new CreateNoteCallback() {
                    @Override
                    public void success(String guid) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gotoPDFNote(guid);
                            }
                        });
                    }

                    @Override
                    public void failed(String error) {
                        Logger.e("save pdf to note failed = "+error);
                    }
                }
        );
    }

    /**
     * Records the password in mCrypto before the base class runs the decryption.
     */
    @Override
    public void decryptContent(final String password) {
        mCrypto.setPassword(password);
        super.decryptContent(password);
    }

    /**
     * Remembers which encrypted block was tapped in mCrypto and stores the request, including the
     * note guid to check against and the hint, then opens dialog 3410.
     */
    public void decryptText(JSONObject cryptedTextBlockIdentification, String cryptedText, String noteGuidForChecking, String hint) {
        mCrypto.setCryptedBlockIdentification(cryptedTextBlockIdentification);
        mDecryptionRequest = new DecryptionRequest(cryptedText, noteGuidForChecking, hint);
        showDialog(3410);
    }

    /**
     * Drops the drafts and reloads the stored note. exitEditMode runs in the finally block, so the
     * editor leaves edit mode even when the reload throws; the IOException still reaches the
     * caller.
     */
    @Override
    public void discardChangesAndExitEditMode() throws IOException {
        LOGGER.warn("discardChangesAndExitEditMode(): setRichTextFromNote");
        try {
            exitDrafts(true);
            reloadCurrentExistingNote();
        } finally {
            exitEditMode();
        }
    }

    /**
     * Copies a web link for the note to the clipboard. Owned notes build it from the account's
     * user id and web prefix. Linked notes first fetch the linked notebook info asynchronously and
     * use its owner id and API prefix. A missing info object or an owner id of 0 only shows the
     * failure toast.
     */
    public void doCopyLink() {
        try {
            GATracker.trackEvent("internal_android_context", getGaName(), "copy_note_link", 0L);
            final String nGuid = mCurrentHelper.getGuid(0);
            final int uid = getAccount().getUserId();
            final String prefix = getAccount().info().getWebPrefixUrl();
            if (mIsLinked) {
                final String linkedNBGuid = mCurrentHelper.getNotebookGuid(0);
                new NoteLinkAsyncTask(getAccount(), linkedNBGuid, new IAsyncTaskResult<LinkedNotebookLinkInfo>() {
                    @Override
                    public void result(Exception e, final LinkedNotebookLinkInfo liInfo) {
                        // The async result can arrive after the screen is gone; nothing is shown
                        // then.
                        if(!isAttachedToActivity()) {
                            return;
                        }

                        try {
                            if (e != null) {
                                LOGGER.error("result", e);
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                            } else if (liInfo == null) {
                                LOGGER.error("notebook info is null noteguid= " + nGuid + " linkedNBGuid=" + linkedNBGuid);
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                            } else if (liInfo.ownerUserId == 0) {
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                                LOGGER.error("could not get owner userid noteguid= " + nGuid + " linkedNBGuid=" + linkedNBGuid);
                            } else {
                                com.evernote.publicinterface.Utils.setClipBoard(NoteLinkHelper.createEvernoteWebNoteLink(nGuid, "" + liInfo.ownerUserId, liInfo.linkedNotebook.getWebApiUrlPrefix()), true);
                            }
                        }
                        catch (Exception ex) {
                            LOGGER.error("result", e);
                            ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void cancelled() {
                    }
                }).getLinkedNotebookInfo();
            } else {
                com.evernote.publicinterface.Utils.setClipBoard(NoteLinkHelper.createEvernoteWebNoteLink(nGuid, uid + "", prefix), true);
            }

        } catch (Exception e) {
            ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens a note link through URIBrokerActivity with request 120. It clears the deferred reload
     * and sets mOpenedNoteLink, so handleSyncEvent decides whether a save during the trip needs a
     * reload; onActivityResult case 120 then performs it.
     */
    public void doOpenEvernoteLink(Uri uri) {
        mOpenedNoteLink = true;
        mReloadOnResume = false;
        mSuppressSaveToast = true;
        startActivityForResult(new Intent(Intent.ACTION_VIEW, uri, mContext, URIBrokerActivity.class), 120);
    }

    /**
     * Copies the saved note, resolved to its current guid through NotebookManager, into the chosen
     * target on the thread pool. An error gives create_error and a null result stays silent. A
     * null target title shows done; otherwise the toast calls the target a space when either space
     * id is non-empty, else a notebook. Callers here pass the target notebook guid as newTitle.
     */
    public void duplicateSavedNote(final String newTitle, final boolean isLinked, final String targetNotebookTitle, final String targetCoSpaceId, final String targetCoSpaceNotebookId) {
        DuplicateNoteAsyncTask duplicateNoteAsyncTask = new DuplicateNoteAsyncTask(
                this,
                NotebookManager.getInstance().getUpdatedGuid(getAccount(), getGuid()),
                mNotebookGuid,
                mIsLinked,
                newTitle,
                isLinked,
                targetCoSpaceId,
                targetCoSpaceNotebookId,
                new IAsyncTaskResult() {
                    @Override
                    public void cancelled() {
                        LOGGER.debug("cancelled - called");
                    }

                    @Override
                    public void result(Exception what, Object whatnot) {
                        if (!isAttachedToActivity()) {
                            return;
                        }

                        if (what != null) {
                            ToastUtils.showToast(R.string.create_error, Toast.LENGTH_SHORT);
                            return;
                        }

                        if (whatnot == null) {
                            return;
                        }

                        if (targetNotebookTitle == null) {
                            ToastUtils.showToast(R.string.done, Toast.LENGTH_SHORT);
                            return;
                        }

                        boolean isToBusinessSpace = !TextUtils.isEmpty(targetCoSpaceId) || !TextUtils.isEmpty(targetCoSpaceNotebookId);
                        if (isToBusinessSpace) {
                            GATracker.trackEvent("SPACE", "copy_note", "copy_note_success");

                        }
                        ToastUtils.showToast(getString(R.string.note_duplicated, targetNotebookTitle,
                                getString(isToBusinessSpace ? R.string.spaces : R.string.notebook)), Toast.LENGTH_SHORT);
                    }
                });
        duplicateNoteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * After the base exit, hides the keyboard only if the editor has focus and the keyboard is
     * showing, and clears the selection. The editor stays editable only when it is not Uno and the
     * note is not read-only. Uno editors are asked to stop editing; others just lose focus. The
     * toolbar is refreshed last.
     */
    @Override
    public void exitEditMode() {
        super.exitEditMode();
        LOGGER.debug("exitEditMode()");
        mInEditMode = false;
        if (mEditTextContent != null) {
            if (mEditTextContent.hasFocus() && mActivity != null && mActivity.isSoftKeyboardVisible()) {
                LOGGER.debug("exitEditMode(): hide Keyboard");
                KeyboardUtil.hideKeyboardWithView(mActivity, mEditTextContent);
            }
            mEditTextContent.setSelection(null);
            // The editor can stay editable in view mode; the next focus or tap decides whether
            // editing starts again.
            mEditTextContent.setEditable(!mEditTextContent.isUno() && !isReadOnly());
            if (mEditTextContent.isUno()) {
                mEditTextContent.requestEditable(false);
            } else {
                mEditTextContent.requestBlur();
            }
            mEditTextContent.setShowKeyboardOnResume(false);
        }

        setIsUserEditing(false);
        refreshToolbar();
    }

    /**
     * Works out on the io scheduler whether the saved note has any text, and feeds that into
     * handleTemplateMenu. A missing guid or a USN of 0 or less raises an error, which is treated
     * the same as having no text.
     */
    public void fetchTextInNote(@NonNull final MenuItem item) {
        Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            String guid = getGuid();
            if (TextUtils.isEmpty(guid)) {
                emitter.onError(new Throwable());
                return;
            }

            long usn = Global.accountManager().getAccount().notes().getCurrentUsn(guid);
            if (usn <= 0) {
                emitter.onError(new Throwable());
                return;
            }
            InputStreamReader read = new InputStreamReader(getAccount().getFileHelper().readNoteEnml(guid, mIsLinked));
            String text = new ENMLInfo().getTextOnly(read).toString();
            emitter.onSuccess(!TextUtils.isEmpty(text));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasTextInNote -> {
                    handleTemplateMenu(item, hasTextInNote);
                }, throwable -> {
                    LOGGER.error(throwable);
                    handleTemplateMenu(item, false);
                });
    }

    @Override
    public void focusContentFromTitle() {
        mEditTextContent.requestRTCFocusFromTitle();
    }

    /**
     * Needs the network. It first resolves the note's shard id, then looks up the share key when
     * the notebook has linked info, and asks SummaryManager for a summary. On success the summary
     * is inserted into the editor; every failure shows the same toast.
     */
    public final void generateSummary() {
        if (Utils.isNetworkUnreachable(mActivity)) {
            ToastUtils.showToast(R.string.toast_generate_summary_failed);
            return;
        }
        getNoteShardId(new FetchNoteShardIdCallback() {
            @Override
            public void onFetch(@NotNull String shardId) {
                // A null shard id becomes an empty string before the request.
                if (shardId == null) {
                    shardId = "";
                }
                NotebookUtil.LinkedNotebookInfo linkedNotebookInfo = getAccount().notebooks().getNotebookInfo(getNotebookGuid());
                String openNotebookShareKey = linkedNotebookInfo != null ? linkedNotebookInfo.mShareKey : null;
                SummaryManager.INSTANCE.generateSummary(getGuid(), shardId, openNotebookShareKey, new SummaryCallback() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showToast(R.string.toast_generate_summary_failed);
                    }

                    @Override
                    public void onSuccess(@NotNull String summary) {
                        mEditTextContent.createSummary(summary);
                    }
                });
            }

            @Override
            public void onFailure() {
                ToastUtils.showToast(R.string.toast_generate_summary_failed);
            }
        });
    }


    /**
     * With no note loaded, EMPTY is returned, which keeps read-only checks from touching a null
     * note.
     */
    @Override
    public ContentClass getContentClass() {
        if (mNote == null) {
            return ContentClass.EMPTY;
        } else {
            return mNote.getContentClass();
        }
    }

    /**
     * Once the editor reports the note loaded, its own size count is used; before that the base
     * class figure is. The image-size override below follows the same rule.
     */
    @Override
    public long getCurrentAttachmentSize() {
        long size;
        if (mEditTextContent != null && mEditTextContent.isNoteLoaded()) {
            size = mEditTextContent.getCurrentAttachmentSize();
            LOGGER.debug("USE*** richtextcomposer attachment size " + size);

        } else {
            size = super.getCurrentAttachmentSize();
            LOGGER.debug("USE*** newnotefragment attachment size " + size);
        }
        return size;

    }

    @Override
    public long getCurrentImageAttachmentSize() {
        long size;

        if (mEditTextContent != null && mEditTextContent.isNoteLoaded()) {
            size = mEditTextContent.getCurrentImageAttachmentSize();
        } else {
            size = super.getCurrentImageAttachmentSize();
        }
        return size;
    }

    /**
     * Read-only connections get no menu at all, shown by the 0 id; every other note uses
     * note_editor_ce.
     */
    @Override
    public int getDefaultMenuResId() {
        if (isConnectionReadOnly()) {
            return 0;
        }
        return R.menu.note_editor_ce;
    }

    @Override
    public String getEnml() throws IOException {
        return mNote.getEnml();
    }

    /**
     * Builds a fresh one-entry map holding the note id for each tracking call. The anonymous
     * HashMap subclass keeps a reference to this fragment.
     */
    public Map<GoogleAnalyticsDimension,String> getGaTrackerNoteMap() {
        return new HashMap<GoogleAnalyticsDimension, String>() {{
            this.put(GoogleAnalyticsDimension.NOTE_ID, CeNoteFragment.this.getGuid());
        }};
    }

    /**
     * The first call creates the drawable and sets its state without animation. Later calls cancel
     * any pending animation and post a new one 200 ms later, so a burst of calls animates once to
     * the final state.
     */
    @Override
    public Drawable getHomeDrawableNoRecording() {
        if (mDoneDrawable == null) {
            mDoneDrawable = new MaterialMenuDrawable(mContext, ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.checkboxCheck), MaterialMenuDrawable.Stroke.THIN);
            setDoneIconState();
        } else {
            if (homeAnimateRunnable == null) {
                homeAnimateRunnable = () -> animateDoneIconState();
            }

            mHandler.removeCallbacks(homeAnimateRunnable);
            mHandler.postDelayed(homeAnimateRunnable, 200);
        }
        return mDoneDrawable;
    }

    /**
     * CHECK when the keyboard is open or the user is editing. Also CHECK when the note has
     * unsaved, non-empty content that was not just saved. Otherwise, or whenever the ink menu is
     * active, the title decides: CHECK only if edit mode is off and the title has focus, else
     * ARROW. Example: keyboard hidden, not editing, unsaved changes and mJustSaved false gives
     * CHECK.
     */
    @Override
    public MaterialMenuDrawable.IconState getHomeIconState() {
        boolean showDoneIcon = mActivity.isSoftKeyboardVisible() || isUserEditing();
        boolean justClosedKeyboard = (!mModificationManager.isNoteSaved() && !isNewNoteEmpty()) && !mJustSaved.get();
        if ((!showDoneIcon && !justClosedKeyboard) || mActionBarMenuId == mToolbarManager.getInkMenuResId()) {
            return !isInEditMode() && mEditTextTitle != null && mEditTextTitle.hasFocus() ? MaterialMenuDrawable.IconState.CHECK : MaterialMenuDrawable.IconState.ARROW;
        } else {
            return MaterialMenuDrawable.IconState.CHECK;
        }
    }

    /**
     * Returns the first read-only reason in a fixed order: content class or ink note, missing
     * update permission, lock by another user, deleted, history, text too big, notebook sync
     * error, read-only space member, read-only connection. Only meant for notes that cannot be
     * edited. Otherwise it reports an IllegalStateException through throwExceptionIfInternalBuild
     * and returns unknown_error.
     */
    @StringRes
    public final int getNotEditableMessage() {
        ContentClass contentClass = getContentClass();
        final boolean isChinaProfile = getAccount().info().isChinaProfile();
        if (!(contentClass.isEditable(false, isChinaProfile) && !mWinInkNote)) {
            return contentClass.getReadOnlyMessageId();
        } else if (mPermissions.mNoUpdateContent) {
            return R.string.note_readonly_ask_permission;
        } else if (isLockedByAnotherUser()) {
            return R.string.note_readonly_another_user;
        } else if (isDeletedNote()) {
            return R.string.note_editor_cannot_modify_deleted_file;
        } else if (isHistoryNote()) {
            return R.string.note_editor_cannot_modify_deleted_file;
        } else if (mTextTooBig) {
            return R.string.note_editor_text_size_over_limit;
        } else if (mNotebookSyncError) {
            return R.string.notebook_not_synced_error;
        } else if (getCoSpaceRole() == RoleEnum.MEMBER_READ.getRole()) {
            return R.string.co_space_note_readonly_ask_permission;
        } else if (isConnectionReadOnly()) {
            return R.string.co_space_note_readonly_ask_permission;
        } else {
            SystemUtils.throwExceptionIfInternalBuild(new IllegalStateException("The note can be edited"));
            return R.string.unknown_error;
        }
    }

    /**
     * Space notes resolve the shard id through their space id. Other notes read it from the
     * header's attachment lookup on the io scheduler, with the result delivered on the main
     * thread. A missing note or header fails at once.
     */
    public final void getNoteShardId(@NotNull FetchNoteShardIdCallback cb) {
        if (mNote == null || mNoteHeaderView == null) {
            cb.onFailure();
            return;
        }
        if (mNoteHeaderView.mIsSpaceNote) {
            //业务笔记
            CoSpaceHelperWrapper.INSTANCE.getShardIdBySpaceId(coSpaceId)
                    .subscribe(cb::onFetch, throwable -> {
                        cb.onFailure();
                        LOGGER.error(throwable);
                    });
        } else {
            //普通笔记
            Single.create((SingleOnSubscribe<String>) emitter ->
                    emitter.onSuccess(mNoteHeaderView
                            .getAttachments(Global.accountManager().getAccount(), getGuid(), getTitle())
                            .getShardId())
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(cb::onFetch, throwable -> {
                        cb.onFailure();
                        LOGGER.error(throwable);
                    });
        }
    }

    @Override
    public String getNotebookGuid() {
        return super.getNotebookGuid();
    }


    /**
     * A published note shows the published icon as it is. Otherwise the send icon is tinted gray
     * for deleted notes and green for all others.
     */
    public Drawable getPublishMenuIcon() {
        if (hasPublished) {
            return getResources().getDrawable(R.drawable.redesign_vd_note_send_published, null);
        } else {
            Drawable drawable = DrawableCompat.wrap(mContext.getResources().getDrawable(R.drawable.redesign_vd_note_send, null));
            // tint default
            DrawableCompat.setTint(drawable, isDeletedNote() ? mContext.getResources().getColor(R.color.icon_color_gray) : mContext.getResources().getColor(R.color.icon_color_green));
            return drawable;
        }
    }

    /**
     * Adds the editor's inline resources that are missing from the base list, matched by resource
     * hash, so attachments not yet in the saved note can still be exported. Each one also gets a
     * ResourceItem with its URI and length. The cast requires every unmatched inline resource to
     * be an AttachmentCe.
     */
    @Override
    public void getResourcesForExport(
            @NonNull ArrayList<Attachment> attachments,
            @NonNull ArrayList<ExportResourcesAdapter.ResourceItem> resources) {
        super.getResourcesForExport(attachments, resources);
        final List<DraftResource> composerResources = mEditTextContent.getInlineResources();
        if (composerResources == null) {
            return;
        }
        for (DraftResource resource : composerResources) {
            boolean found = false;
            for (Attachment newlyAddedAttachment : attachments) {
                // Arrays.equals compares hash contents. Both hashes null also counts as a match.
                if (Arrays.equals(newlyAddedAttachment.mResourceHash, resource.mResourceHash)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                LOGGER.debug("adding unsaved attachment to list: " + resource.getUri() + " of size " + resource.mLength);
                attachments.add((AttachmentCe) resource);
                ExportResourcesAdapter.ResourceItem item = new ExportResourcesAdapter.ResourceItem(resource.getUri().toString(),
                        (int) resource.mLength, false);
                resources.add(item);
            }
        }
    }

    /**
     * Reads the title from the note metadata, so mNote must already be loaded.
     */
    @Override
    public String getTitle() {
        return mNote.metaInfo().getTitle();
    }

    /**
     * Turns each toolbar item into a parcelable state for the right drawer, with per-item
     * overrides. Undo/redo follow isUndoRedoSupported. The PDF, export and history items are
     * disabled for deleted super notes. Context, stats and work chat are always hidden. The
     * reminder item is disabled for read-only space members.
     */
    @NonNull
    public ArrayList<RightDrawerCeMenuActivity.MenuItemState> getToolbarMenuStates() {
        List<MenuItem> menuItems = ActionBarUtil.getMenuItemList(mToolbarMenu);
        ArrayList<RightDrawerCeMenuActivity.MenuItemState> ret = new ArrayList<>(menuItems.size());
        for (MenuItem menuItem : menuItems) {
            RightDrawerCeMenuActivity.MenuItemState menuState = new RightDrawerCeMenuActivity.MenuItemState(menuItem);
            switch (menuItem.getItemId()) {
                case R.id.undo_btn:
                case R.id.redo_btn:
                    menuState.visible = isUndoRedoSupported();
                    break;
                case R.id.convert_note_to_pdf:
                case R.id.export_res:
                case R.id.goto_note_version_list:
                    if (isSuperNote()) {
                        boolean enable = menuItem.isEnabled();
                        if (isDeletedNote()) {
                            enable = false;
                        }
                        menuState.enabled = enable;
                        break;
                    }
                    menuState.enabled = menuItem.isEnabled();
                    break;
                case R.id.fit_to_screen:
                    menuState.labelOverride = menuItem.getTitle().toString();
                    break;
                case R.id.create_summary:
                    menuState.labelOverride = menuItem.getTitle().toString();
                    menuState.enabled = menuItem.isEnabled();
                    menuState.visible = menuItem.isVisible();
                    break;
                // create_template has no break, so it falls through and also copies the enabled
                // and visible state, like the shortcut items.
                case R.id.create_template:
                    menuState.labelOverride = menuItem.getTitle().toString();
                case R.id.create_shortcut:
                case R.id.remove_shortcut:
                    menuState.labelOverride = menuItem.getTitle().toString();
                    menuState.enabled = menuItem.isEnabled();
                    menuState.visible = menuItem.isVisible();
                    break;
                case R.id.context:
                case R.id.note_stats:
                case R.id.note_view_work_chat:
                    menuState.visible = false;
                    break;
                case R.id.add_reminder:
                    if (getActivity() != null) {
                        // A missing CO_SPACE_ROLE extra defaults to OWNER, which leaves the
                        // reminder enabled.
                        menuState.enabled = getActivity().getIntent().
                                getIntExtra("CO_SPACE_ROLE", RoleEnum.OWNER.getRole())
                                != RoleEnum.MEMBER_READ.getRole();
                    }
                    break;
            }
            ret.add(menuState);
        }
        return ret;

    }

    @Override
    public String getYDoc(boolean fullSaving) throws IOException {
        return mNote.getYDoc(fullSaving);
    }

    /**
     * Offers to open the newly created note. If the note view intent cannot be built, an explicit
     * VIEW_NOTE intent carrying the guid is used instead; the current activity then finishes.
     */
    public final void gotoPDFNote(String guid) {
        LOGGER.debug("lxm guid = " + guid);
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.note_to_pdf_success))
                .setMessage(getResources().getString(R.string.go_to_pdf_note))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = Global.accountManager().getAccount().notes().getViewNoteIntent(guid, true);
                        // Fallback intent with CLEAR_TOP, so an existing note view activity on the
                        // stack is reused rather than stacked.
                        if (intent == null) {
                            intent = new Intent("com.obnevio.everconnection.action.VIEW_NOTE");
                            intent.setClass(getContext(), NavigationManager.NoteView.getActivityClass());
                            intent.putExtra("note_guid", guid);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        startActivity(intent);
                        finishActivity();
                    }
                }).create().show();
    }

    /**
     * Only tries to take the lock in edit mode; viewing a note never holds a lock.
     */
    @Override
    public void handleNoLockOnResume() {
        if (isInEditMode()) {
            LOGGER.debug("lock:onResume() in edit mode, lets try to lock");
            tryToAcquireLock(false);
        } else {
            LOGGER.debug("lock:onResume() no need to lock (yet)");
        }
    }

    /**
     * For text/uri-list drops, the real MIME type is asked from the content resolver, which may
     * return null. The attachment is added only if prepareToAttachFileIfPossible accepts the URI;
     * the result reports that single attach.
     */
    public boolean handleDragAndDropUri(String mime, String label, Uri uri) {
        String actualMime = mime;
        boolean result = false;
        LOGGER.debug("handleDragAndDropUri():: attempting to attach " + uri);
        // For "text/uri-list" drops, resolve the mime type through the content resolver
        if ("text/uri-list".equals(mime)) {
            actualMime = mActivity.getContentResolver().getType(uri);
        }
        if (prepareToAttachFileIfPossible(uri, actualMime)) {
            addAttachment(uri, 0, label, actualMime, -1L);
            result = true;
            LOGGER.debug("mDragListener.onDropEvent():: attach success.");
        }
        return result;
    }

    /**
     * When there is pending work (home icon CHECK), it saves, hides the keyboard, clears the title
     * focus and returns the editor to view mode, then returns true. Otherwise it returns false and
     * sets mSkipViewMode, leaving the caller's default handling to run.
     */
    @Override
    public boolean handleCustomSave() {
        LOGGER.debug("handleCustomSave()");
        if (getHomeIconState() == MaterialMenuDrawable.IconState.CHECK) {
            mJustSaved.setValue(true);
            LOGGER.debug("handleCustomSave(): hideKeyboard");
            KeyboardUtil.hideKeyboardWithContentView(mActivity);
            if (mEditTextTitle.hasFocus()) {
                mEditTextTitle.clearFocus();
            }
            handleSave();
            if (isUserEditing()) {
                LOGGER.debug("handleCustomSave(): Setting note back to view mode");
                if (mEditTextContent.isUno()) {
                    mEditTextContent.requestEditable(false);
                } else {
                    mEditTextContent.requestBlur();
                }
                mInEditMode = false;
                setIsUserEditing(false);
            }
            return true;
        } else {
            mSkipViewMode = true;
            return false;
        }
    }

    /**
     * Completes empty when the upload concerns another note. For this note, on the io scheduler,
     * it adopts the uploaded guid, swaps in a fresh NotesHelper under mHelperLock and cleans the
     * old one, rebuilds the draft and NoteDraft, and emits whether the guid changed.
     */
    @CheckResult
    @NonNull
    public final Maybe<Boolean> handleCurrentNoteUploaded(@Nullable String oldGuid, @Nullable String uploadedNoteGuid) {
        final boolean isCurrentOpenedNote = TextUtils.equals(oldGuid, getGuid());

        if (!isCurrentOpenedNote) {
            return Maybe.empty();
        }

        // The data updates run on the io scheduler
        return Maybe.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String editorGuid = getGuid();

                LOGGER.debug("onBgSyncFinished(): note has been uploaded. mNewNote = false. "
                        + "uploadedGuid = " + uploadedNoteGuid + ", oldGuid = " + oldGuid + ", editorGuid = " + editorGuid);

                // The guid is checked again because it can change between subscribing and this
                // callable running. A null return from fromCallable completes the Maybe empty.
                if (TextUtils.equals(oldGuid, getGuid())) {
                    setIsNewNote(false);
                    setGuid(uploadedNoteGuid);
                    NotesHelper oldHelper = mCurrentHelper;
                    NotesHelper helper = NotesHelper.create(getAccount(), EvernoteContract.getBaseNoteUri(isDeletedNote(), mIsLinked), uploadedNoteGuid);
                    synchronized (mHelperLock) {
                        mCurrentHelper = helper;
                    }
                    if (oldHelper != null) {
                        oldHelper.clean();
                    }
                    // The draft is dropped so createDraftObject builds one for the uploaded note's
                    // guid rather than keeping the old one.
                    setDraft(null);
                    mDraftNote = null;
                    try {
                        createDraftObject(false);
                    } catch (Exception e) {
                        LOGGER.error("saveAndSync::Create draft object", e);
                    }
                    if (mDraftNote != null) {
                        mNote = new NoteDraft(mContext, mDraftNote);
                    }
                } else {
                    return null;
                }
                return !TextUtils.equals(uploadedNoteGuid, oldGuid);
            }
        })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Dispatches toolbar and right-drawer item ids. Undo/redo and format also run the base handler
     * after their own work, and unknown ids go to the base class. Cases that break instead of
     * returning fall through to the final return true.
     */
    @Override
    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.discard:
                // Discard asks for confirmation (dialog 3384) only when the editor reports unsaved
                // changes and the fragment is still attached.
                verifyDirtyState(new com.evernote.util.function.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean dirty) {
                        if (!dirty) {
                            // Nothing to discard
                            return;
                        }
                        if (isAttachedToActivity()) {
                            showDialog(3384);
                        }
                    }
                });
                return true;
            case R.id.simplify_formatting:
                mEditTextContent.doSimplifyFormattingAction();
                return true;
            case R.id.convert_note_to_pdf:
                convertNoteToPDF();
                return true;
            case R.id.search_in_note:
                if (mFindInNoteControl != null) {
                    mFindInNoteControl.startFindInNote(item);
                }
                return true;

            case R.id.undo_btn:
            case R.id.redo_btn:
                undoRedoFadeIn();
                return super.handleMenuItem(item);
            case R.id.format_btn:
                if (mEditTextContent != null) {
                    // Formatting needs a keyboard. With neither a soft nor a hardware keyboard,
                    // the editor is focused and the keyboard opened before the base handler runs.
                    if (mActivity != null && !mActivity.isSoftKeyboardVisible()
                            && !mEditTextContent.hasHardwareKeyboard()) {
                        mEditTextContent.requestRTCFocus();
                        mEditTextContent.showKeyboard();
                    }
                }
                return super.handleMenuItem(item);
            case R.id.full_screen_off:
                if (mActivity instanceof TabletMainActivity) {
                    //Hide keyboard and reset editor title
                    KeyboardUtil.hideKeyboardWithContentView(mActivity);
                    if (mEditTextTitle.hasFocus()) {
                        mEditTextTitle.clearFocus();
                    }

                    //Set editor back to view mode
                    if (isUserEditing()) {
                        LOGGER.debug("handleMenuItem(): Full screen off, Setting note back to view mode");
                        if (mEditTextContent.isUno()) {
                            mEditTextContent.requestEditable(false);
                        } else {
                            mEditTextContent.requestBlur();
                        }
                        mInEditMode = false;
                        // The third argument skips view-mode changes, since
                        // setFullScreenMode(false) is called right below and would otherwise be
                        // redone.
                        setIsUserEditing(false, false, true);
                    }

                    if (mEditTextContent != null) {
                        mEditTextContent.setSelection(null);
                        mEditTextContent.setShowKeyboardOnResume(false);
                    }

                    ((TabletMainActivity) mActivity).setFullScreenMode(false);
                }
                return true;
            case R.id.fit_to_screen:
                if (mEditTextContent.hasZoomed()) {
                    mEditTextContent.resetZoom();
                } else {
                    mEditTextContent.fitZoom();
                }
                return true;
            case R.id.create_template:
                // BASIC and PLUS accounts get the upgrade dialog; others create the template
                // directly. The convert_to_template event is tracked either way.
                if (getAccount().getAccountType() == AccountType.BASIC || getAccount().getAccountType() == AccountType.PLUS) {
                    GATracker.trackEvent("templates", "show_upsell_message", "create_custom_template");

                    showTemplateUpgradeDialog();
                } else {
                    mEditTextContent.createTemplate();
                }
                GATracker.trackEvent("templates", "convert_to_template", "option", 0L);
                return true;
            case R.id.crash_web_view:
                mEditTextContent.crash();
                return true;
            case R.id.copy_note_link:
                onNoteLinkClicked();
                return true;
            case R.id.fix_rte_note:
                remoteRteNoteYDocAndSetupCe();
                return true;
            case R.id.goto_note_version_list:
                Logger logger = LOGGER;
                boolean userPremiumOrBetter = getAccount().info().isUserPremiumOrBetter();
                logger.info("###### goto_note_version_list ==" + userPremiumOrBetter);
                if (userPremiumOrBetter) {
                    Observable.create(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Boolean> e) {
                            e.onNext(true);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new EmptyObserver<Boolean>() {
                                @Override
                                public void onNext(Boolean aBoolean) {
                                    HistoryListActivity.Companion.startActivity(getActivity(), getNoteGuid());
                                }
                            });
                } else {
                    new UpgradePayWallDialog(getContext(), getNoteGuid(), getAccount()).show();
                }
                GATracker.trackEvent("RTE", "click_noteversion", "from_more", "note_id=" + getNoteGuid() +
                        ",user_id=" + getAccount().getUserId());
                return true;
            case R.id.clip_again:
                final int cancelGaId = mModificationManager.hasNoteChanged() ? R.string.clip_again_cancel : -424242;
                betterShowDialog(3419, cancelGaId);
                return true;
            case R.id.export_note_to_et: {
                C2tUtil.trackEvent(
                                mNoteHeaderView.mIsSpaceNote ? "space_note_menu" : "note_menu", "click_export_note");
                C2tController.INSTANCE.handleC2tExportRequest(getActivity(),
                        mNoteHeaderView.mIsSpaceNote ? 2 : 1,
                        getGuid());
                return true;
            }
            case R.id.create_summary:
                trackSummary();
                handleSummaryClickEvent();
                return true;
            // This id saves and syncs before handleDeleteNote. An empty note just finishes the
            // activity, other real aborts report their error, and an unchanged note, a finished
            // save or a skipped save all continue to handleDeleteNote.
            case 2131362608:
                saveAndSync(false, null, new MyBgSyncSaveCallbackExtended() {
                    @Override
                    public void onSaveAborted(ValidationResult validationResult) {
                        if (validationResult != null
                                && validationResult.resultType != ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED) {
                            if (validationResult.resultType == ValidationResult.ResultType.ERROR_EMPTY_NOTE) {
                                CeNoteFragment.this.finishActivity();
                            } else {
                                super.onSaveAborted(validationResult);
                            }
                            return;
                        }
                        CeNoteFragment.this.handleDeleteNote();
                    }

                    @Override
                    public void onSaveFinish() {
                        CeNoteFragment.this.handleDeleteNote();
                    }

                    @Override
                    public void onSaveSkipped() {
                        CeNoteFragment.this.handleDeleteNote();
                    }
                }, R.string.processing);
                return true;
            case R.id.duplicate: {
                final String gaEvent = "duplicateNote";
                GATracker.trackEvent("internal_android_context", getGaName(), gaEvent, 0L);
                final Intent intent = new Intent();
                intent.setClass(mActivity, NotebookPickerActivity.class);

                // A linked note keeps its notebook preselected only when that notebook is writable
                boolean canSelectNotebook = true;
                // Restrictions come from the cached mLinkedNotebookRestrictions, or else are
                // decoded from the helper's restriction bits. No restrictions means the notebook
                // is not preselected.
                if (mIsLinked) {
                    int notebookRestrictions = mCurrentHelper.getNotebookRestrictions(0);
                    NotebookRestrictions restrictions = mLinkedNotebookRestrictions;
                    if (restrictions == null) {
                        restrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(notebookRestrictions);
                    }
                    canSelectNotebook = restrictions != null
                            && LinkedNotebookRestrictionsUtil.isNotebookWritable(restrictions);
                }

                if (canSelectNotebook) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookGuid);
                    intent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true);
                }
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);

                intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
                // The picker opens only after the space role lookup emits, so the extras describe
                // the note's space. MANAGER_CONTENT sees spaces only, managers and content
                // managers are limited to the current space, and a null pair opens the picker with
                // the base extras.
                CoSpaceNoteHelperWrapper.INSTANCE.getRoleAndSpaceIdByNoteId(getNoteGuid())
                        .subscribe(new EmptyObserver<Pair<Integer, String>>() {
                            @Override
                            public void onNext(Pair<Integer, String> pair) {
                                if (pair != null) {
                                    int value = (pair).getFirst();
                                    RoleEnum role = RoleEnum.valueOf(value);
                                    String spaceId = (pair).getSecond();
                                    intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", spaceId);
                                    if (role == RoleEnum.MANAGER_CONTENT) {
                                        intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", true);
                                    }
                                    if (role == RoleEnum.ROLE_NONE || role == RoleEnum.OWNER || role == RoleEnum.MANAGER || role == RoleEnum.MANAGER_CONTENT) {
                                        intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                                        if (role == RoleEnum.MANAGER || role == RoleEnum.MANAGER_CONTENT) {
                                            intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                                            // 限定只显示当前笔记所属的空间
                                            intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true);
                                        }
                                    }
                                    intent.putExtra("EXTRA_SPACE_DISABLE", false);
                                    // Request code 4 returns to onActivityResult, which duplicates
                                    // the note into the chosen target.
                                    handleFragmentAction(intent, 4);
                                } else {
                                    handleFragmentAction(intent, 4);
                                }
                            }
                        });
                break;
            }
            case R.id.ce_command:
                // Returns false outside dev builds, so the item is not consumed.
                return runCeCommand();
            case R.id.full_screen:
                if (mActivity instanceof TabletMainActivity) {
                    ((TabletMainActivity) mActivity).setFullScreenMode(true);
                }
                break;
            case R.id.note_view_send:
                judgePublishOperation();
                return true;
            case R.id.slideshow:
                startGalleryActivity(null, 0);
                break;
            case R.id.note_stats:
                // Counts are refreshed first; dialog 3438 opens only after the editor reports
                // back, so it formats current numbers.
                mEditTextContent.updateCount(new Runnable() {
                    @Override
                    public void run() {
                        betterShowDialog(3438);
                    }
                });
                break;
            default:
                return super.handleMenuItem(item);
        }
        return true;
    }

    /**
     * Runs saveIntermediate with no callback, so nothing follows the save. The history restore
     * path calls it once the editor has applied a version.
     */
    public void handleImmediateSave() {
        LOGGER.debug("handleImmediateSave()");
        saveIntermediate(false, true, null);
    }

    /**
     * Saves the draft, then reloads the saved note into the editor, leaves edit mode, and releases
     * the lock if it is still held. An empty or unchanged note skips the reload and exits at once.
     * Other validation failures stop without a message, while a null result gets the default
     * not-saved toast.
     */
    @Override
    public void handleNoteLockTimeout() {
        // Flush the note and exit edit mode.
        LOGGER.debug("lock:handleNoteLockTimeout()");
        saveIntermediate(true, false, new MyBgSyncSaveCallbackExtended() {

            @Override
            public void onSaveAborted(ValidationResult validationResult) {
                LOGGER.debug("lock:handleNoteLockTimeout::onSaveAborted");
                if (validationResult != null) {
                    if (validationResult.resultType == ValidationResult.ResultType.ERROR_EMPTY_NOTE
                            || validationResult.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED) {
                        exitEditMode();
                        stopNoteLockCheckIfNecessary();
                    }
                    return;
                }
                super.onSaveAborted(validationResult);
            }

            @Override
            public void onSaveFinish() {
                // The editor work is posted to mHandler rather than run inside the save callback.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            LOGGER.debug("lock:handleNoteLockTimeout(): setRichTextFromNote");
                            setRichTextFromNote(buildAttachmentMap(mNote != null ? mNote.allResources() : null));
                        } catch (IOException e) {
                            LOGGER.error("lock:failed to exit edit mode", e);
                        }

                        exitEditMode();
                        stopNoteLockCheckIfNecessary();
                    }


                });
            }

            // Stops polling, stops managing and releases the lock, in that order, and only when
            // the lock manager still holds a lock for this note.
            public void stopNoteLockCheckIfNecessary() {
                if (getAccount().getNoteLockManager().isNoteLocked(getGuid())) {
                    LOGGER.debug("lock:note lock time out -- releasing the lock");
                    stopNoteLockCheck();
                    getAccount().getNoteLockManager().unmanageNoteLock(getGuid());
                    getAccount().getNoteLockManager().releaseLock(getGuid(),
                            mIsLinked,
                            mIsBusinessNote,
                            null);
                }
            }

        });
    }

    /**
     * When the notebook changed, the base handling waits for a draft, because startEditing runs
     * its callback only after the draft exists.
     */
    @Override
    public void handleNoteInfoResult(final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("NB_CHANGED", false)) {
            startEditing(new Runnable() {
                @Override
                public void run() {
                    CeNoteFragment.super.handleNoteInfoResult(resultCode, data);
                }
            }, false);
        } else {
            super.handleNoteInfoResult(resultCode, data);
        }
    }

    /**
     * The check and the dialog request run on a new thread. Local changes show 3428, no changes
     * show 3378.
     */
    @Override
    public void handleAlreadyLocked() {
        new Thread() {

            @Override
            public void run() {
                if (editorHasChanges()) {
                    LOGGER.debug("handleAlreadyLocked(): showing already locked dialog");
                    betterShowDialog(3428);
                } else {
                    LOGGER.debug("handleAlreadyLocked(): showing new user editing dialog");
                    betterShowDialog(3378);
                }
            }

        }.start();
    }

    /**
     * Marks the notebook as not synced, which isReadOnly and getNotEditableMessage turn into
     * read-only.
     */
    @Override
    public void handleNullNotebookName() {
        mNotebookSyncError = true;
    }

    /**
     * Shows the personal save-as-template item only when every condition holds. The feature must
     * allow saving for this account, the note must not come from a single-note share and must not
     * be linked, and there must be no unsaved changes. The editor must allow it, isYXEnv must be
     * true, and so must targetToShow. A failing single-share lookup counts as not shared.
     */
    public final void handlePersonalTemplate(MenuItem item, TemplateFeature feature, boolean targetToShow) {

        boolean isFromJJQ = false;
        try {
            isFromJJQ = getAccount().notes().isNoteFromSingleNoteShare(getNoteGuid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (feature != null
                && feature.isSaveAllowed(getSharedTemplateData().isSharedTemplate(), getAccount())
                && !isFromJJQ
                && !isLinked()
                && !verifyDirtyStateImmediate()
                && mEditTextContent.isCreateTemplateEnabled()
                && feature.isYXEnv()
                && targetToShow) {
            item.setVisible(true);
            item.setTitle(R.string.save_as_template);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * Returns true after the refresh, marking the read-only case as handled here.
     */
    @Override
    public boolean handleReadOnlyNote() {
        updateReadOnlyInfo();
        return true;
    }

    /**
     * Inserting a summary needs an editable editor. Outside edit mode the editor is made editable
     * first, and generation starts only once that has finished.
     */
    public final void handleSummaryClickEvent() {
        if (isInEditMode()) {
            generateSummary();
        } else {
            mEditTextContent.setEditable(true, new RichTextComposerCe.EditableSetCallback() {
                @Override
                public void setFinished() {
                    generateSummary();
                }
            });
        }
    }

    /**
     * Filters sync broadcasts for this note before the base class handles them. A chunk done for
     * this note's linked notebook (both null counts as a match) refreshes now if resumed,
     * otherwise on resume. A save of this note can schedule a reload. An upload swaps guids.
     * Reminder, internal and content updates refresh the note, the last only when the USN changed.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        LOGGER.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.getAction());
        if (!isAttachedToActivity() || mbIsExited) {
            return false;
        }

        if (mCurrentHelper == null) {
            return false;
        }


        final String action = intent.getAction();

        /* Chunk is done. We can update the title  */
        if ("com.obnevio.everconnection.action.CHUNK_DONE".equals(action) && !mNewNote) {
            /* Check if this chunk update contains this notebook */
            String thisLinkedNotebookGUID = mLinkedNotebookGuid;
            Bundle b = intent.getExtras();
            String linkedNotebookGUID = b.getString("linked_notebook_guid");
            LOGGER.debug("handleSyncEvent(): Chunk Done: " +  thisLinkedNotebookGUID + " / " + linkedNotebookGUID);
            // Non-linked notes have a null linked notebook guid, so a chunk with no linked guid
            // belongs to them.
            if ((thisLinkedNotebookGUID == null && linkedNotebookGUID == null) ||
                    (thisLinkedNotebookGUID != null && thisLinkedNotebookGUID.equals(linkedNotebookGUID))) {
                if (isResumed()) {
                    asyncRefreshNote("Action Chunk Done containing this notebook, so update", true);
                } else {
                    mReloadOnResume = true;
                }
                LOGGER.debug("handleSyncEvent(): Action Chunk Done containing this notebook, so update");
            } else {
                LOGGER.debug("handleSyncEvent(): Action Chunk Done NOT containing this notebook, so don't update");
            }
        }

        String guid = intent.getStringExtra("guid");
        if ("com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
            int noteType = intent.getIntExtra("note_type", 0);
            // Saves with note_type 3 return false here and skip the base handler.
            if (3 == noteType) {
                return false;
            }

            if (getGuid() == null) {
                return false;
            }

            // The note may have been saved under a new guid, so the old_guid extra is checked too.
            if (mOpenedNoteLink && (TextUtils.equals(guid, getGuid())
                    || getGuid().equals(intent.getStringExtra("old_guid")))) {
                LOGGER.debug("Note " + getGuid() + " was saved after opening a noteLink");
                mReloadOnResume = true;
            }

            // A save made while the activity was stopped, for example from elsewhere in the app,
            // is applied on resume instead of now.
            if (!mActivity.isActivityStarted() && TextUtils.equals(guid, getGuid())) {
                LOGGER.debug("Note " + getGuid() + " was saved outside (e.g.in widget), while activity was in pause");
                mReloadOnResume = true;
            }
        } else if ("com.obnevio.everconnection.action.NOTE_UPLOADED".equals(action)) {
            final String newGuid = intent.getStringExtra("guid");
            final String oldGuid = intent.getStringExtra("old_guid");
            final String notebookGuid = intent.getStringExtra("notebook_guid");
            // The Consumer only runs for this note, since handleCurrentNoteUploaded completes
            // empty for other notes or when the guid moved. It then stores the new notebook guid
            // and starts transcribing the first audio.
            handleCurrentNoteUploaded(oldGuid, newGuid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override public void accept(Object o) throws Exception {
                            if (isNewNote()) {
                                onNewNoteUploaded();
                            }
                            mNotebookGuid = notebookGuid;
                            transcriptionFirstAudio();
                        }
                    });
        } else if (TextUtils.equals(guid, getGuid())) {
            switch (action) {
                case "com.obnevio.everconnection.action.REMINDER_UPDATED":
                    asyncRefreshNote(action);
                    break;
                case "com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL":
                    if (TextUtils.equals(guid, getGuid())) {
                        asyncRefreshNote(action);
                    }
                    break;
                case "com.obnevio.everconnection.action.CONTENT_DONE":
                    if (TextUtils.equals(guid, getGuid())) {
                        int income = intent.getIntExtra("usn", 0);
                        int current = mCurrentHelper.getUSN(0);
                        // A missing usn extra reads as 0. The note is only refreshed when the
                        // incoming USN differs from the helper's.
                        if (income != current) {
                            asyncRefreshNote(action);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.handleSyncEvent(context, intent);
    }

    /**
     * Business notes use the team title and require an editable note in place of the personal
     * checks. feature must not be null here, because isYXEnv is called on it.
     */
    public final void handleTeamTemplate(MenuItem item, TemplateFeature feature, boolean targetToShow) {
        if (canBeEdited() && !verifyDirtyStateImmediate() && mEditTextContent.isCreateTemplateEnabled() && feature.isYXEnv() && targetToShow) {
            item.setVisible(true);
            item.setTitle(R.string.save_as_template_team);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * supportssInkNote receives fetchTextInNote's has-text result. With no text, targetToShow
     * needs images and no ink, or no resources at all. With text it only needs no ink resource.
     * Business notes then apply the team rule and the others the personal rule. Example: a note
     * with text and an ink drawing hides the item.
     */
    public final void handleTemplateMenu(MenuItem menu, boolean supportssInkNote) {

        if (getAccount().isValid() && getContext() != null) {
            final TemplateFeature templateFeature = Components.INSTANCE.find(getContext(), AppAccountComponent.class).templateFeature();
            boolean targetToShow = false;

                if (!supportssInkNote) {
                    targetToShow = containsImageAndNoInk();
                } else {
                    if (!isWinInkNote())
                        targetToShow = true;
                }

            if (mIsBusinessNote) {
                handleTeamTemplate(menu, templateFeature, targetToShow);
            } else {
                handlePersonalTemplate(menu, templateFeature, targetToShow);
            }
        }
    }

    @Override
    public boolean hasEditorImplLoadedNote() {
        return mEditTextContent.isNoteLoaded();
    }

    public void hideConvertRteProgressDialog() {
        if (convertRteProgressDialog != null) {
            convertRteProgressDialog.dismiss();
        }
    }

    /**
     * Adds the edit skittle to its container, falling back to the root layout if that throws,
     * creates the slide-out tracker and wires the edit action. In VoiceMainActivity tablet
     * landscape, editing is handed to the activity through intent extras instead of making this
     * editor editable.
     */
    @Override
    public ViewGroup init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = super.init(inflater, container, savedInstanceState);

        mEditSkittleSlideLayout = (EditSkittle) inflater.inflate(R.layout.skittle_edit, layout, false);
        mEditSkittleContainer = (ViewGroup) layout.findViewById(R.id.skittle_container);
        // A failure here is reported, and the skittle is added to the root layout instead, so it
        // still exists for later calls.
        try {
            mEditSkittleContainer.addView(mEditSkittleSlideLayout);
        } catch (Exception e) {
            SystemUtils.reportException(e);
            // Fall back to the root layout when the skittle container can't take the view.
            layout.addView(mEditSkittleSlideLayout);
        }
        mScrollSlideout = new ScrollSlideout();


        mEditSkittleSlideLayout.setEditClickListener(new Runnable() {
            @Override
            public void run() {
                GATracker.trackEvent("edit skittle", "CeNoteFragment", "edit", 0);
                if (mActivity instanceof VoiceMainActivity && MainActivityUtil.INSTANCE.isTableLandscape(mActivity)) {
                    Intent intent = getCurrentIntent();
                    intent.putExtra("intent_param_pad_land_edit_click", true);
                    intent.putExtra("intent_param_pad_land_fragment_to_activity_click", true);
                    handleFragmentAction(intent);
                } else {
                    setEditableByClickEdit();

                }
            }
        });

        // The editor asks this listener whether to hand editing off. In tablet landscape the
        // intent is forwarded, and the return value reports whether that happened.
        mEditTextContent.setiCeNoteRichTextListener(new ICeNoteRichTextListener() {
            @Override
            public boolean isTableLand() {
                boolean isTablet = false;
                if (mActivity instanceof VoiceMainActivity && MainActivityUtil.INSTANCE.isTableLandscape(mActivity)) {
                    isTablet = true;
                }

                if (isTablet) {
                    Intent intent = getCurrentIntent();
                    intent.putExtra("intent_param_pad_land_edit_click", true);
                    handleFragmentAction(intent);
                }
                return isTablet;
            }
        });
        return layout;
    }

    /**
     * Only for a NewNoteActivity opened from the pad-landscape edit click: after 100 ms the editor
     * is made editable and then force-focused, in that order.
     */
    public final void initKeyBoard() {
        if (getActivity() instanceof NewNoteActivity && MainActivityUtil.INSTANCE.isTableLandscape(mActivity) && isShowKeyBoard) {
            mEditTextContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditTextContent.setEditable(true, new RichTextComposerCe.EditableSetCallback() {
                        @Override
                        public void setFinished() {
                            mEditTextContent.requestForcedRTCFocus();
                        }
                    });
                }
            }, 100);

        }
    }

    /**
     * Inflates the RTE notice and fades it from opaque to transparent over 500 ms after a 2000 ms
     * delay. The view stays in the layout at alpha 0.
     */
    @Override
    public void initRteToast() {

        if (rteToastStub != null) {
            final View rteToast = rteToastStub.inflate();
            final ObjectAnimator animator =
                    ObjectAnimator.ofFloat(rteToast, View.ALPHA, 1.0f, 0.0f);
            animator.setStartDelay(2000);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animator.start();
        }
    }

    /**
     * Runs the note init task. In the background it refreshes the guid and creates the draft if
     * none exists, then runs the callback on success.
     */
    public void initializeDraft(final Runnable onSuccessCallback) {
        startNoteInitTask(new NoteInitTask() {
            @Override
            public void onSuccess() {
                if (onSuccessCallback != null) {
                    onSuccessCallback.run();
                }
            }

            @Override
            public Boolean doInBackground() throws Exception {
                updateGuid();

                // Checked under mDraftLock, so callers racing here create at most one draft
                // object.
                synchronized (mDraftLock) {
                    if (mDraftNote == null) {
                        createDraftObject(false);
                    }
                }
                return true;
            }
        });
    }


    /**
     * Two-step reload. 101 shows progress and, on a new thread, builds a NotesHelper and looks up
     * a conflict copy, then on the main thread re-initialises the header, reminder and helper and
     * sends 102. 102 reloads the editor and hides progress. 101 returns without the base handler;
     * 102 falls through to it.
     */
    @Override
    public boolean internalHandleMessage(Message msg) {

        switch (msg.what) {
            case 101:
                LOGGER.debug("MSG_WRK_REFRESH_NOTE_HELPER");
                // Removing queued 101 messages collapses a burst of refresh requests into one.
                mHandler.removeMessages(101);

                setProgressBarVisibility(true);

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(getGuid())) {
                            LOGGER.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty");
                            return;
                        }

                        final NotesHelper notesHelper = createNotesHelper();
                        if (notesHelper == null) {
                            return;
                        }

                        mConflictNoteGuid = null;
                        try {
                            mConflictNoteGuid = getAccount().notes().getConflictNoteGuid(getGuid(), mIsLinked);
                        } catch (Throwable t) {
                            LOGGER.error(t);
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have exited while the worker ran; nothing is
                                // touched then.
                                if (mbIsExited) return;

                                Intent intent = getCurrentIntent();
                                // A copy of the current intent carries permissions and workspace
                                // name into the header, leaving the activity's own intent
                                // unchanged.
                                Intent copy = (intent != null) ? new Intent(intent) : new Intent();
                                if (mPermissions != null) {
                                    copy.putExtra("PERMISSIONS", Permissions.toBundle(mPermissions));
                                }

                                copy.putExtra("WORKSPACE_NAME", mWorkspaceName);
                                mNoteHeaderView.init(notesHelper, copy, null);
                                mReminder = notesHelper.getReminder(0);
                                refreshReminderInfo();
                                final NotesHelper oldHelper = mCurrentHelper;
                                // The swap, menu invalidation, cleanup of the old helper and the
                                // 102 send all happen under mHelperLock, so the old helper is
                                // cleaned only after it has been replaced.
                                synchronized (mHelperLock) {
                                    mCurrentHelper = notesHelper;
                                    mActivity.invalidateOptionsMenu();
                                    if (oldHelper != null) {
                                        oldHelper.clean();
                                    }
                                    mHandler.sendEmptyMessage(102);
                                }
                            }
                        });
                    }
                })).start();
                return true;
            case 102:
                LOGGER.debug("MSG_LOAD_NOTE");
                mHandler.removeMessages(102);

                try {
                    if (mIsUserEditing) {
                        // We loaded a new note while modifying a note: start over with a fresh draft.
                        setDraft(null);
                        initializeDraft(null);
                    } else {
                        discardChangesAndExitEditMode();
                    }
                } catch (IOException e) {
                    LOGGER.error("error: ",e);
                }

                setProgressBarVisibility(false);
                break;
            default:
                break;
        }
        return super.internalHandleMessage(msg);
    }



    /**
     * Re-clips the note's source page. On phones it first relaunches the activity intent as a web
     * clip in the non-CE note view, and after starting the clipper thread it discards the unsaved
     * note and exits. Tablets stay on this screen.
     */
    @Override
    public void invokeClipper(String type) {

        WebClipInfo webClipInfo = new WebClipInfo(getAccount(),
                mCurrentHelper.getTitle(0), mCurrentHelper.getGuid(0),
                mIsLinked ? mCurrentHelper.getNotebookGuid(0) : null, ClipInfo.ClipType.FULL_PAGE, mCurrentHelper.getSourceLink(0));
        ClipperUtil.updateContentClass(getAccount(), webClipInfo, ContentClassUtil.WEB_CLIP_CONTENT_CLASS);
        if (!TabletUtil.isTablet()) {
            Intent intent = mActivity.getIntent();
            ContentClass.WEB_CLIP.saveIn(intent);
            intent.setClass(mActivity, NavigationManager.NoteView.getActivityClassNoCe());
            startActivity(intent);
        }
        new InitiateClipperThread.Builder(mActivity, getAccount())
                .setTitle(mCurrentHelper.getTitle(0))
                .setReclip(mCurrentHelper.getGuid(0),  isLinked(), type)
                .startWithUrl(mCurrentHelper.getSourceLink(0));
        if (!TabletUtil.isTablet()) {
            discardUnsavedNoteAndExit();
        }

    }

    /**
     * Check that the ui and activity are in a safe state for creating UI elements.
     *
     * @return true if the current ui and activity state should be considered alive and save for creating UI elements.
     */
    @Override
    public boolean isAlive() {
        return isAttachedToActivity();
    }

    /**
     * Export is allowed only when the stored note is not dirty and nothing is waiting to be saved.
     */
    public final boolean isExportNoteToEtEnable() {

        boolean isDirty = Global.accountManager().getAccount().notes().isNoteDirty(getGuid(), false);
        return !isDirty && !isSaveAndContinueEnabled();

    }

    /**
     * Hidden when the entry point is off or the note is deleted. Space notes need the owner role;
     * other notes must be personal, and a failed lookup counts as not personal.
     */
    public final boolean isExportNoteToEtVisible() {
        boolean enable = C2tUtil.c2teEntranceEnable();
        if (!enable) {
            return false;
        }
        if (isDeletedNote()) {
            return false;
        }

        if (mNoteHeaderView.mIsSpaceNote) {
            return getCoSpaceRole() == RoleEnum.OWNER.getRole();
        } else {
            boolean isPersonal = false;
            try {
                isPersonal = Global.accountManager().getAccount().notes().isPersonalNote(getGuid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isPersonal;
        }

    }

    /**
     * The search key, or Ctrl+F with a non-null event.
     */
    public boolean isFindInNoteKeyShortcut(int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_SEARCH ||
                (keyCode == KeyEvent.KEYCODE_F && keyEvent != null && keyEvent.isCtrlPressed());
    }

    @Override
    public boolean isInEditMode() {
        return mInEditMode;
    }

    /**
     * After the base check, blocks the calling thread until mRichTextSuccessCountDownLatch is
     * released.
     */
    @Override
    public void isNoteReadyForAttachment() throws InterruptedException {
        super.isNoteReadyForAttachment();
        LOGGER.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown");
        mRichTextSuccessCountDownLatch.await();
        LOGGER.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!");
    }


    /**
     * True if any read-only condition holds. Lock by another user is not part of it;
     * isSaveAndContinueEnabled and updateEditSkittleAppearance test that separately.
     */
    @Override
    public boolean isReadOnly() {
        return !getContentClass().isEditable(false, getAccount().info().isChinaProfile()) ||
                mPermissions.mNoUpdateContent || mTextTooBig || mNotebookSyncError || isDeletedNote() || isConnectionReadOnly() || getCoSpaceRole() == RoleEnum.MEMBER_READ.getRole()
                || isHistoryNote();
    }


    /**
     * Needs an editable note in edit mode, with the note loaded and the attachment menu closed.
     * Keyboard visibility is only logged, not used.
     */
    @Override
    public boolean isRichTextToolbarEnabled() {
        if (!canBeEdited()) {
            return false;
        }

        boolean inEditMode = isInEditMode();
        boolean softKeyboardVisible = mActivity.isSoftKeyboardVisible();
        boolean isNoteLoading = !mEditTextContent.isNoteLoaded();

        LOGGER.debug("isRichTextToolbarEnabled(): " + inEditMode + " / " + softKeyboardVisible + " / " + isNoteLoading);
        boolean isRichTextToolbarEnabled = inEditMode &&
                !isNoteLoading && !mAttachmentMenuOpen;

        return isRichTextToolbarEnabled;
    }

    /**
     * Requests 118 (right drawer), 5 and 4 (notebook picker for duplicate) count as safe, as does
     * anything the base class accepts.
     */
    @Override
    public boolean isSafeActivity(int requestCode) {
        if (requestCode == 118 || requestCode == 5
                || requestCode == 4 || super.isSafeActivity(requestCode)) {
            return true;
        }
        return false;
    }

    /**
     * Needs the modification manager's own flag, and a note that is not locked by another user,
     * not read-only and not an empty new note.
     */
    public boolean isSaveAndContinueEnabled() {
        boolean isSaveAndContinueEnabled = mModificationManager.isSaveAndContinueEnabled() && !isLockedByAnotherUser() && !isReadOnly() && !isNewNoteEmpty();
        LOGGER.debug("isSaveAndContinueEnabled(): " + isSaveAndContinueEnabled);
        return isSaveAndContinueEnabled;
    }

    /**
     * Read-only notes never offer undo or redo, whatever the base class says.
     */
    @Override
    public boolean isUndoRedoSupported() {
        return !isReadOnly() && super.isUndoRedoSupported();
    }

    @Override
    public boolean isUserEditing() {
        return mIsUserEditing;
    }


	/**
	 * Reports a content change if the base check finds one, or failing that the editor's dirty
	 * check. blockingGet waits for the editor's answer on the calling thread.
	 */
	@Override
	public DraftSaveInterface newSaveDraftInterface() {
		return new DefaultDraftInterface() {
			@Override
			public boolean isContentChanged() {
				if (super.isContentChanged()) {
					return true;
				}

				LOGGER.debug("DraftInterface: isContentChanged : mEditTextContent.verifyDirtyState() = true");
				return (Boolean) ((RichTextComposerCe) mEditTextContent).verifyDirtyState().blockingGet();
			}
		};
	}

	/**
	 * Editor focus is restored for every result except a drawer result with no data or with
	 * full_screen_off picked, which leaves the editor in view mode instead. Each request code then
	 * gets its own branch, and unknown codes go to the base class.
	 */
	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != 118 || (data != null && data.getIntExtra("item_id", 0) != R.id.full_screen_off)) {
            if (mEditTextContent != null) {
				mEditTextContent.restoreEditorFocusIfNecessary();
			}
        }

		switch (requestCode) {
            case 118: {
                // item picked in the note menu activity
                if (data != null) {
                    // Replays the item picked in the drawer as if it had been chosen from the
                    // toolbar menu.
                    onOptionsItemSelectedById(data.getIntExtra("item_id", 0));
                }
                break;
            }

			case 4: {
				// notebook chosen for a copy of the note
				if (resultCode == Activity.RESULT_OK && data != null) {
					final String targetNotebookGuid = data.getStringExtra("EXTRA_NB_GUID");
					final boolean isTargetLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
					String notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
					// A space chosen as target comes back without a notebook title, so the space
					// name is used for the toast.
					final String targetNotebookTitle = TextUtils.isEmpty(notebookTitle)
							? data.getStringExtra("EXTRA_CO_SPACE_NAME") : notebookTitle;
					final String targetCoSpaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
					final String targetCoSpaceNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
					// With no draft, the stored note is duplicated directly. Otherwise it is saved
					// and synced first, and an unchanged note counts as saved.
					if (mDraftNote == null) {
						duplicateSavedNote(targetNotebookGuid, isTargetLinked, targetNotebookTitle, targetCoSpaceId,
								targetCoSpaceNotebookId);
					} else {
						final Runnable onSuccess = new Runnable() {
							@Override
							public void run() {
								// Posted to mHandler so the duplication starts after the save
								// callback has returned.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										duplicateSavedNote(targetNotebookGuid, isTargetLinked, targetNotebookTitle,
												targetCoSpaceId, targetCoSpaceNotebookId);
									}
								});
							}
						};
						saveAndSync(false, onSuccess, new MyBgSyncSaveCallbackExtended() {
							@Override
							public void onSaveAborted(ValidationResult result) {
								if (result != null && result.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED) {
									dismissDialog();
									onSuccess.run();
								} else {
									super.onSaveAborted(result);
								}
							}
						}, R.string.saving_note);
					}
				}
				break;
			}

			case 928: {
				// The form dialog response is passed to the editor whatever the resultCode.
				FormDialogResponse response = FormDialogRequestActivityKt.getFormDialogResponse(data);
				this.mEditTextContent.onCeEvent(response);
				break;
			}

			case 1002: {
				if (resultCode == Activity.RESULT_OK && data != null) {
					ActivateAppCeEvent event = TemplateGalleryActivity.getActivateAppCeEventFromResult(data);
					this.mEditTextContent.onCeEvent(event);
				}
				break;
			}
			// A note template opens the resulting note, as a super note when flagged, and finishes
			// this activity. A space template opens the space detail and finishes.
			case 1003:
				if (resultCode == Activity.RESULT_OK && data != null) {
					TemplateApplyResult result = TemplateGalleryActivity.getTemplateApplyResultFromResult(data);
					if (result != null) {

						if (result instanceof TemplateNoteApplyResult) {
							TemplateNoteApplyResult templateNoteResult = (TemplateNoteApplyResult) result;
							Intent intent = new Intent(getContext(),
									NavigationManager.NoteView.getActivityClass());
							intent.putExtra("note_guid", templateNoteResult.getNoteGuid());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							if (templateNoteResult.isSuperNote()) {
								intent.putExtra("SOURCE", ContentClassUtil.SUPER_NOTE_CONTENT_CLASS);
							}
							startActivity(intent);
							if (getActivity() != null) {
								getActivity().finish();
							}

						} else if (result instanceof TemplateSpaceApplyResult) {
							TemplateSpaceApplyResult templateSpaceResult = (TemplateSpaceApplyResult) result;
							CooperationSpaceDetailActivity.start(
									getContext(),
									templateSpaceResult.getSpaceGuid(),
									templateSpaceResult.getSpaceName());
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					}
				}

				break;
			case 120:
				// Only rebuilds the draft if a save of this note arrived while the link was open,
				// as handleSyncEvent flagged.
				if (mReloadOnResume)
				{
					LOGGER.debug("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK");
					setDraft(null);
					initExistingNote();
					mReloadOnResume = false;
				}
				break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
			   break;
        }
    }

	@Override
	public void onCancelDecryptDialog(EditText decryptTextEditor) {

		// outside edit mode the keyboard is hidden when the decrypt dialog is cancelled
		if (!isInEditMode()) {
			LOGGER.debug("onCancelDecryptDialog(): hide Keyboard");
			KeyboardUtil.hideKeyboardWithView(mActivity, decryptTextEditor);
		}

		super.onCancelDecryptDialog(decryptTextEditor);
	}

	/**
	 * captureOverflowButton only installs a listener when none is pending, so calling it after
	 * each configuration change is cheap.
	 */
	@Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
		captureOverflowButton();
	}


    /**
     * Registers this fragment with RxBus, which delivers onWebSocketCoSpace, plus the local export
     * receiver and the connectivity receiver. onDestroy undoes all three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mAppContext = Evernote.getEvernoteApplicationContext();

        RxBus.getInstance().register(this);

        registerListeners_2();
        registerNetworkChangedReceiver();
		PayWallDiscountManager.INSTANCE.pullDataActively();
    }

    /**
     * Builds only the ids the base class returns null for: 3438 note stats, 3439 render error that
     * exits, 3440 from qzonePresenter, and 3441 content still loading. 3438 and 3439 return
     * directly; the others leave the switch with their dialog.
     */
    @Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (dialog == null) {
			switch (id) {
				// note statistics
				case 3438: {
					String stats =mEditTextContent.getFormattedNoteStats();
					ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
					return  builder.setTitle(R.string.note_stats)
						   .setMessage(Html.fromHtml(stats))
						   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int which) {
								   dialog.dismiss();
							   }
						   })
						   .setOnCancelListener(new DialogInterface.OnCancelListener() {
							   public void onCancel(DialogInterface dialog) {
								   dialog.dismiss();
							   }
						   }).create();
				}
				// content rendering error
				case 3439: {
					ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
					return  builder.setTitle(R.string.error)
						   .setMessage(R.string.render_error)
						   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									discardUnsavedNoteAndExit();
							   }
						   }).create();
				}
				// Qzone share
				case 3440:
					dialog = qzonePresenter.createShareDialog();
					break;

				// content still loading
				case 3441:
					// Yes and Back both resume loading through switchContentLoadingState; No
					// discards the note and exits. setCancelable(false) stops Back from
					// cancelling, so it reaches the key listener instead.
					ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
					builder.setTitle(R.string.note_still_loading_dlg_title)
					 	   .setMessage(R.string.note_still_loading_dlg_message)
						   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LOGGER.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ");
								dialog.dismiss();
								((RichTextComposerCe)mEditTextContent).switchContentLoadingState(RichTextComposerCe.ContentLoadingState.CONTINUE_AFTER_INTEMEDIATE_DIALOG);
								}
						   })
						   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LOGGER.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ");
								dialog.dismiss();
								discardUnsavedNoteAndExit();
                       			}
						   })
						   .setCancelable(false)
						   .setOnKeyListener(new DialogInterface.OnKeyListener()
									{
										@Override
										public boolean onKey(final DialogInterface dialog, final int keyCode,
																final KeyEvent event)
									{
										if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
										{
											LOGGER.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ");
											dialog.dismiss();
											((RichTextComposerCe)mEditTextContent).switchContentLoadingState(RichTextComposerCe.ContentLoadingState.CONTINUE_AFTER_INTEMEDIATE_DIALOG);
											return true;
										}
										return false;
									}
									});
					dialog = builder.create();
					break;

			}
		}

		return dialog;
	}

    /**
     * Re-attaches find-in-note to the new menu and, if a search was active, expands it again.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if (mFindInNoteControl != null) {
			mFindInNoteControl.attachToMenu(menu);

			// If a findInNote is pending, continue the finder operation
			if (mFindingInNote) {
				mFindInNoteControl.startFindInNote();
			}
		}
	}

    /**
     * Saved flags are restored before super.onCreateView. setIsUserEditing skips the skittle
     * update here, and mFindInNoteControl is created only after the base views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			setIsUserEditing(savedInstanceState.getBoolean("CE_USER_IS_EDITING", false), true, false);
			mInEditMode = savedInstanceState.getBoolean("CE_IN_EDIT_MODE", false);
			mFindingInNote = savedInstanceState.getBoolean("SI_IS_FINDING_IN_NOTE", false);
		}

        View view = super.onCreateView(inflater, container, savedInstanceState);

		mFindInNoteControl = new FindInNoteControl(savedInstanceState);

		// The overlay buttons keep themselves visible and restart the fade timer, then dispatch
		// the toolbar action with the same id.
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				undoRedoResetFadeOut(true, true);
				CeNoteFragment.this.onOptionsItemSelectedById(v.getId());
			}
		};

		// While a finger or pointer is on the buttons the fade is cancelled and not rescheduled;
		// lifting or leaving schedules it again. Returning false lets the click still fire.
		View.OnTouchListener otl = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_HOVER_ENTER:
						undoRedoResetFadeOut(true, false);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_HOVER_EXIT:
						undoRedoResetFadeOut(false, true);
						break;
				}
				return false;
			}
		};
		if(getActivity().getIntent()!= null){
			isShowKeyBoard = getActivity().getIntent().getBooleanExtra("intent_param_pad_land_fragment_to_activity_click",false);
		}
		AudioPlayerUI playerUI = (AudioPlayerUI) view.findViewById(R.id.audio_player);
		mAudioController = new AudioController(playerUI,true);
		mUndoRedoOverlayGroup = view.findViewById(R.id.undo_redo_container);

		mUndoOverlayButton = mUndoRedoOverlayGroup.findViewById(R.id.undo_btn);
		mUndoOverlayButton.setOnClickListener(ocl);
		mUndoOverlayButton.setOnTouchListener(otl);

		mRedoOverlayButton = mUndoRedoOverlayGroup.findViewById(R.id.redo_btn);
		mRedoOverlayButton.setOnClickListener(ocl);
		mRedoOverlayButton.setOnTouchListener(otl);

		rteToastStub = (ViewStub) view.findViewById(R.id.rte_toast);

		mEditTextTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				updateEditSkittleAppearance();
			}
		});
		setKeyboardShortcutListeners();
		showCoSpaceFailedToast();

        return view;
    }



	/**
	 * Cancels summary requests and unregisters both receivers before the base teardown. RxBus
	 * unregistering and stopping audio come after it.
	 */
	@Override
	public void onDestroy() {
		SummaryManager.INSTANCE.onCancelRequest();
        unregisterNetworkChangedReceiver();
        unregisterListeners_2();
        super.onDestroy();
        RxBus.getInstance().unregister(this);
		if (mAudioController != null) {
			mAudioController.stop();
		}

	}

	/**
	 * Back closes find-in-note first, Menu opens the right drawer, and the find shortcut toggles
	 * search. After that the editor gets the key, and only then the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If we are finding in note, exit the finder first
			if (mFindingInNote && mFindInNoteControl != null) {
				mFindInNoteControl.collapse();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			onOverflowButtonClick();
			return true;
		}

		if (isFindInNoteKeyShortcut(keyCode, event)) {
			toggleFindInNote();
			return true;
		}

		if (mEditTextContent != null && mEditTextContent.onKeyDown(keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    @Override
    public int mainLayoutId() {
		return TabletUtil.isTablet() ? R.layout.ce_new_note_layout_tablet : R.layout.ce_new_note_layout;
    }

    /**
     * Once a new note exists on the server, the menus are rebuilt and an open right drawer gets
     * fresh item states.
     */
    @UiThread
	public final void onNewNoteUploaded() {
		if (isNewNote()) {
			setIsNewNote(false);
			mActivity.invalidateOptionsMenu();
			refreshInternalToolbar();

			Activity a = Global.visibility().getActivityOnScreen();
			if (a instanceof RightDrawerCeMenuActivity) {
				((RightDrawerCeMenuActivity) a).updateStates(getToolbarMenuStates());
			}
		}
    }

    @Override
	public void minusNoteAttachmentSize(String noteGuid, long plusSize) {
		super.minusNoteAttachmentSize(noteGuid, plusSize);
    }

	/**
	 * Shares at once when the note is saved, exists on the server and is clean. Otherwise it saves
	 * and syncs first and shares from the success runnable. interceptNoteShare, false in this
	 * class, can send either path to the RTE conversion prompt instead.
	 */
	@Override
	public void onNoteShareClicked() {
		GATracker.trackEvent("note_share", "click_note_share", "");
		if (hasPendingActions()) {
			LOGGER.debug("onNoteShareClicked(): Pending actions exist, ignoring tap");
		} else {
			if (mModificationManager.isNoteSaved() && isExistsOnServer() && !isDirty()) {
				if (interceptNoteShare()) {
					showConvertRteConfirmDialog();
				} else {
					super.onNoteShareClicked();
				}
			} else {
                final Runnable l = new Runnable() {
					@Override
					public void run() {
						if (interceptNoteShare()) {
							showConvertRteConfirmDialog();
						} else {
							CeNoteFragment.super.onNoteShareClicked();
						}
					}

				};

				// The abort cases still lead to sharing where possible. A sync abort shares anyway
				// if the note already exists on the server, an empty note shows a toast, and an
				// unchanged note shares at once.
				saveAndSync(true, l, new MyBgSyncSaveCallbackExtended() {
					@Override
					public void onBgSyncAborted() {
						LOGGER.debug("onNoteShareClicked::onBgSyncAborted");
						if (isExistsOnServer()) {
							finishProcess();
						} else {
							super.onBgSyncAborted();
							ToastUtils.showToast(R.string.note_not_synced_try_again);
						}
					}

					@Override
					public void onSaveAborted(ValidationResult result) {
						LOGGER.debug("onNoteShareClicked::onSaveAborted");
						if (result != null) {
							if (result.resultType == ValidationResult.ResultType.ERROR_EMPTY_NOTE) {
								dismissDialog();
								ToastUtils.showToast(R.string.note_is_empty_share);
							} else if (result.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED) {
								l.run();
							}
							return;
						}
						super.onSaveAborted(result);
					}
				}, R.string.saving_note);
            }
        }
    }



	/**
	 * A link needs a server copy, so a note that is not on the server yet is saved and synced
	 * first.
	 */
	public void onNoteLinkClicked() {
		if (!isExistsOnServer()) {
			saveAndSync(true, new Runnable() {
				@Override
				public void run() {
					doCopyLink();
				}
			});
		} else {
			doCopyLink();
		}
	}

	/**
	 * Checks whether the note has an ink resource.
	 */
	public final boolean isWinInkNote() {
		if(null == mNote) {
			return false;
		} else {
			try {
				List<DraftResource> resource = mNote.allResources();
				if(resource == null || resource.size() == 0) {
					return false;
				}
				for(DraftResource dr : resource) {
					if(TextUtils.equals(dr.mMime, "application/vnd.evernote.ink")) {
						return true;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Toggles publishing: a published note asks to cancel, otherwise the preview opens.
	 */
	public final void judgePublishOperation() {

		if (hasPublished) {
			cancelPublish();
		} else {
			startPreviewPublish();
		}
	}



	/**
	 * Opens the help page in a browser. China-profile accounts add application, version and
	 * username query parameters.
	 */
	public void launchRteCustomerSupport() {
		String username = getAccount().info().getUsername();
		Uri url = Uri.parse("https://help.example/hc/articles/rte");

		if(getAccount().info().isChinaProfile()){
			url = url.buildUpon().appendQueryParameter("application", "YXBJAndroidNew").appendQueryParameter("application_version",
					ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getProperty(ReleaseProperties.Property.REVISION))
					.appendQueryParameter("requestor_username", username).build();
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		mActivity.startActivity(intent);
	}

	/**
	 * Sets mReloadOnResume so the note is refreshed after the gallery returns. Business and EN
	 * account types get the UNO template gallery; every other type gets the super note gallery
	 * with space ids.
	 */
	public void launchTemplates() {
		mReloadOnResume = true;
		AccountUtils.AccountType accountType = AccountUtils.INSTANCE.getAccountType();
		if (accountType == AccountUtils.AccountType.BUSINESS_BUSINESS
				|| accountType == AccountUtils.AccountType.BUSINESS_PERSIONAL
				|| accountType == AccountUtils.AccountType.EN) {
			TemplateGalleryActivity.launchTemplates(this, getNoteGuid(),
					getNotebookGuid(), isNewNote(), TemplateType.UNO, isLinked());
		} else {
			TemplateGalleryActivity.launchSupernoteTemplates(this, getNoteGuid(), getNotebookGuid(),
					getCoSpaceId(), getCoSpaceNotebookId(), mNewNote, true, isLinked());
		}
	}

    /**
     * Finds the toolbar item with this id and routes it like a tap. Ids with no item in the menu
     * are ignored.
     */
    public void onOptionsItemSelectedById(int menuItemId) {
        final List<MenuItem> menuItemList = ActionBarUtil.getMenuItemList(mToolbarMenu);
        for (MenuItem item : menuItemList) {
            if (item.getItemId() == menuItemId) {
                onOptionsItemSelected(item);
                return;
            }
        }
    }

    /**
     * Does nothing while the ink editor is open. Otherwise opens the right drawer with the current
     * item states under request 118; its result replays the chosen item.
     */
    public void onOverflowButtonClick() {
        if (mEditTextContent.isIsInkEditorOpen() || !mOverflowClickedRecently.hasExpired()) {
            return;
        } else {
            mOverflowClickedRecently.refreshTimer();
        }

        final Intent rightDrawerIntent = new Intent(mContext, NavigationManager
                .CeRightDrawer.getActivityClass());
        rightDrawerIntent.putParcelableArrayListExtra("item_states",
                getToolbarMenuStates());

        if (isAttachedToActivity()) {
            startActivityForResult(rightDrawerIntent, 118);
        } else {
            LOGGER.warn("onOverflowButtonClick - isAttachedToActivity returned false; skipping call to " +
                    "startActivityForResult");
        }
    }

    /**
     * Stops pending USN checks and auto-save before pausing, so neither runs while the screen is
     * not visible.
     */
    @Override
    public void onPause() {
        stopServerUsnCheck();

        clearAutoSaveTask();

        super.onPause();

    }

    /**
     * Read-only connections skip menu preparation completely, including find-in-note attachment.
     */
    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        if (isConnectionReadOnly()) {
            return;
        }

        super.onPrepareOptionsMenuInternal(menu);
        updateEditSkittleAppearance();

        if (mFindInNoteControl != null) {
            mFindInNoteControl.attachToMenu(menu);
        }
    }

    /**
     * Override so we can set focus correctly on permissions change
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mEditTextContent != null) {
            mEditTextContent.restoreEditorFocusIfNecessary();
        }
    }

    /**
     * Re-installs overflow capture, restarts the lock status check, schedules a USN check, applies
     * a deferred refresh, and re-queries the publish state for the send icon.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isRteNote()) {
            trackRteEventWithCustomDimensions("note_view");
        }

        captureOverflowButton();

        resetNoteLockStatusRunnable();

        // Trigger to check USN in next 2 seconds.
        rescheduleServerUsnCheck(2000);

        if (mReloadOnResume) {
            LOGGER.debug("onResume(): mReloadOnResume = true");
            mReloadOnResume = false;
            asyncRefreshNote("onResume(): postponed note refresh");
        }

        // The publish check answers asynchronously; the toolbar is refreshed once the answer
        // arrives.
        publishPresenter.checkNoteIsPublished(getGuid(), aBoolean -> {
            hasPublished = aBoolean;
            refreshToolbar();
            return null;
        });
    }

    /**
     * Keys match those read back in onCreateView; the find control adds its own term and counts.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CE_USER_IS_EDITING", mIsUserEditing);
        outState.putBoolean("CE_IN_EDIT_MODE", mInEditMode);
        outState.putBoolean("SI_IS_FINDING_IN_NOTE", mFindingInNote);

        if (mFindInNoteControl != null) {
            mFindInNoteControl.onSaveInstanceState(outState);
        }
    }

    /**
     * Only acts when the tracker reports a direction, the keyboard is hidden and the note is
     * editable. The skittle slides out while editing, for new notes, or when the tracker says so,
     * and the tracker resets after each change. Find-in-note affects the value passed to slideOut
     * but not the change test.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        Optional<Boolean> callOptionalState = mScrollSlideout.slideOut(y, oldy);
        if (callOptionalState.isPresent()
                && (mActivity == null ||
                !mActivity.isSoftKeyboardVisible())
                && canBeEdited()) {
            boolean shouldSlideout = isUserEditing() || mNewNote || callOptionalState.get();
            if (shouldSlideout != mEditSkittleSlideLayout.isSlideOut()) {
                mEditSkittleSlideLayout.slideOut(isUserEditing() || mNewNote || callOptionalState.get() || mFindingInNote);
                mScrollSlideout.reset();
            }
        }
    }

    /**
     * Reacts when this note's space removes the member, is deleted or stops sharing. A clean note
     * that is not being edited shows the no-access dialog at once. Otherwise the draft is saved,
     * the note copied using the default notebook value, and the dialog shown once the copy
     * succeeds.
     */
    @Keep
    @RxBusSubscribe
    public void onWebSocketCoSpace(WebSocketCoSpaceBean coSpaceBean) {
        if (TextUtils.isEmpty(coSpaceId)) {
            return;
        }
        if (!coSpaceBean.getSpaceId().equals(coSpaceId)) {
            return;
        }

        if (coSpaceBean.getType() == WebSocketCoSpaceBean.Companion.getREMOVE_MEMBER() ||
                coSpaceBean.getType() == WebSocketCoSpaceBean.Companion.getDELETE_SPACE() ||
                coSpaceBean.getType() == WebSocketCoSpaceBean.Companion.getSTOP_SHARE_SPACE()) {

            if (!isDirty() && !isInEditMode() && !isUserEditing()) {
                showDeletedDialog();
                return;
            }

            // The copy starts only after the save finishes, so it includes the latest edits.
            saveIntermediate(false, true, new Draft.SaveCallback() {
                @Override
                public void onSaveFinish() {
                    new DuplicateNoteAsyncTask(CeNoteFragment.this,
                            NotebookManager.getInstance().getUpdatedGuid(getAccount(), getGuid()),
                            mNotebookGuid, mIsLinked, getAccount().info().getDefaultNotebook(), false, "",
                            "",
                            new IAsyncTaskResult() {

                                @Override
                                public void result(Exception exception, Object result) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    if (exception != null) {
                                        ToastUtils.showToast(R.string.create_error, Toast.LENGTH_SHORT);
                                    } else if (result != null) {
                                        showDeletedDialog();
                                    }
                                }

                                @Override
                                public void cancelled() {
                                    LOGGER.debug("cancelled - called");
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    /**
     * Item visibility rules for this editor. Many items are hidden outright, and ids not listed
     * defer to the base class.
     */
    @Override
    public void prepareOptionMenuItem(Menu menu, MenuItem item) {
        if (isConnectionReadOnly()) {
            return;
        }

        String sourceUrl = null;
        if (mCurrentHelper != null) {
            sourceUrl = mCurrentHelper.getSourceLink(0);
        }
        boolean sourceUrlLinked = false;
        if (sourceUrl != null) {
            sourceUrlLinked = Patterns.WEB_URL.matcher(sourceUrl).matches();
        }

        final boolean currentUserIsSpaceOwnerOrManagerIfCoSpaceNote = isSpaceOwnerOrManagerIfCoSpaceNote();

        int itemId = item.getItemId();
        switch (itemId) {

            case R.id.hdr_btn_settings:
                item.setVisible(false);
                break;
            case R.id.note_view_share:
                // Sharing needs the owner role. The launching intent's role defaults to OWNER, and
                // for space notes the role looked up by note and user id can disable it again.
                if (ShareUtils.getInstance().isCanBeShareForYX()) {
                    item.setVisible(!isDeletedNote());
                    if (!isDeletedNote()) {
                        super.prepareOptionMenuItem(menu, item);
                    }
                } else {
                    item.setVisible(false);
                }

                if (getActivity() != null) {
                    Intent intent = getActivity().getIntent();
                    item.setEnabled(intent.getIntExtra("CO_SPACE_ROLE", RoleEnum.OWNER.getRole()) == RoleEnum.OWNER.getRole());
                }
                // Both space lookups block the calling thread until they emit.
                boolean isCSNote = new CoSpaceNoteHelper().guidContainsInCoSpaceNote(getNoteGuid()).blockingSingle(false);
                if (isCSNote) {
                    Pair<Integer, String> roleInfoInSpaceByNoteId = new CoSpaceNoteHelper().getRoleInfoInSpaceByNoteId(getNoteGuid(), String.valueOf(getAccount().getUserId())).blockingSingle();
                    if (roleInfoInSpaceByNoteId != null && roleInfoInSpaceByNoteId.component1() != null && roleInfoInSpaceByNoteId.component1() != RoleEnum.OWNER.getRole()) {
                        item.setEnabled(false);
                    }
                }
                break;
            case R.id.convert_note_to_pdf:
            case R.id.create_android_shortcut:
            case R.id.create_shortcut:
            case R.id.create_summary:
            case R.id.export_note_to_et:
            case R.id.goto_source:
            case R.id.simplify_formatting:
            case R.id.create_template:
            case R.id.fix_rte_note:
            case R.id.restore_note:
            case R.id.slideshow:
            case R.id.note_view_send:
            case R.id.goto_note_version_list:
            case R.id.share:
            case R.id.export_res:
            case R.id.fit_to_screen:

            case R.id.note_view_work_chat:
            case R.id.btn_save_n_continue:

            case R.id.clip_again:
            case R.id.ce_command:
            case R.id.duplicate:
            case R.id.note_permissions:
            case R.id.remove_shortcut:

                item.setVisible(false);
                break;
            case R.id.crash_web_view:
                item.setVisible(Pref.Test.SHOW_CE_CRASH_BUTTON.getValue());
                break;
            case R.id.copy_note_link:
                item.setVisible(!isDeletedNote() && currentUserIsSpaceOwnerOrManagerIfCoSpaceNote);
                break;
            case R.id.expunge_note:
                if (isDeletedNote()) {
                    if (mIsLinked) {
                        // Expunge is shown for deleted notes unless the applicable restrictions
                        // forbid it; no restrictions allows it.
                        item.setVisible(mLinkedNotebookRestrictions == null || !mLinkedNotebookRestrictions.isNoExpungeNotes());
                    } else {
                        item.setVisible(mNotebookRestrictions == null || !mNotebookRestrictions.isNoExpungeNotes());
                    }
                } else {
                    item.setVisible(false);
                }
                break;
            // The overlay undo/redo buttons follow the enabled state of their menu items.
            case R.id.redo_btn:
            case R.id.undo_btn:
                super.prepareOptionMenuItem(menu, item);

                if (item.getItemId() == R.id.undo_btn) {
                    if (mUndoOverlayButton != null) {
                        mUndoOverlayButton.setEnabled(item.isEnabled());
                    }
                } else {
                    if (mRedoOverlayButton != null) {
                        mRedoOverlayButton.setEnabled(item.isEnabled());
                    }
                }
                // Menu undo/redo stay visible only when undoRedoInActionBar reports room;
                // otherwise the overlay buttons serve instead.
                item.setVisible(item.isVisible() && undoRedoInActionBar());
                break;
            case R.id.search_in_note:
                item.setVisible(Global.features().isFeatureAvailable(FeatureUtil.FeatureList
                        .IN_NOTE_SEARCH, getAccount()) && !isDeletedNote());
                break;
            case R.id.full_screen:
                item.setVisible(mActivity instanceof TabletMainActivity
                        && !((TabletMainActivity) mActivity).isFullScreenMode());
                item.setVisible(mActivity instanceof VoiceMainActivity
                        && !MainActivityUtil.INSTANCE.isTableLandscape(mActivity));
                break;
            case R.id.full_screen_off:
                item.setVisible(mActivity instanceof TabletMainActivity
                        && ((TabletMainActivity) mActivity).isFullScreenMode());
                item.setVisible(mActivity instanceof VoiceMainActivity
                        && MainActivityUtil.INSTANCE.isTableLandscape(mActivity));
                break;
            // Discard is enabled only when there is something that could be saved.
            case R.id.discard:
                item.setEnabled(isSaveAndContinueEnabled());
                item.setVisible(!isDeletedNote());
                break;
            // For this id, new notes always enable the item; existing notes follow the base rule.
            case 2131362608:
                item.setVisible(!isDeletedNote() && currentUserIsSpaceOwnerOrManagerIfCoSpaceNote);
                if (!isDeletedNote()) {
                    if (mNewNote) {
                        item.setEnabled(true);
                    } else {
                        super.prepareOptionMenuItem(menu, item);
                    }
                }
                break;
            default:
                super.prepareOptionMenuItem(menu, item);
        }
    }

    /**
     * Override method from base class to also clear the editor's attachment edit reference.
     */
    @Override
    public boolean prepareToAttachFileIfPossible(@Nullable Uri uri, @Nullable String originalFileName) {
        mEditTextContent.resetAttachmentEditRef();
        return super.prepareToAttachFileIfPossible(uri, originalFileName);
    }

    /**
     * Restores the note from a history version snapshot, then saves it.
     */
    public void recoveryNoteWithSnapShot(String content, ArrayList<DraftResource> resGuidArray, JSONObject resDetailMap, NoteVersion noteVersionSnapShort) {
        // The callback passed to restoreVersion refreshes the uploaded size and records the
        // snapshot version on the server. Completion on the main thread then saves the note at
        // once, and errors are logged.
        try {
            ((RichTextComposerCe) mEditTextContent).restoreVersion(resDetailMap, param -> {
                LOGGER.debug("###### recoveryNoteWithSnapShot");

                changeUploadedSize();
                //修改上传的大小
                saveHistoryNoteWithSnapShot(noteVersionSnapShort.getSnapshot(), noteVersionSnapShort);
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> {
                        LOGGER.debug("###### recoveryNoteWithSnapShot error = " + throwable.getMessage());
                    })
                    .subscribe(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {

                            LOGGER.debug("###### recoveryNoteWithSnapShot success");
                            handleImmediateSave();

                        }
                    }, throwable -> LOGGER.error("###### recoveryNoteWithSnapShot failed", throwable));
        } catch (Exception e) {

        }

    }


    @Override
    public void refreshFormattingBar() {
        updateEditSkittleAppearance();
    }

    /**
     * While the find action view is active, the toolbar is left as it is.
     */
    @Override
    public void refreshInternalToolbar() {
        if (mFindingInNote && mFindInNoteControl != null && mFindInNoteControl.mSearchMenuItem != null) {
            return;
        }

        super.refreshInternalToolbar();
    }

    /**
     * Reloads the reminder from the current helper, if any, and rebuilds the menu. Both load
     * outcomes call it.
     */
    public final void refreshMiscViews() {
        if (mCurrentHelper != null) {
            mReminder = mCurrentHelper.getReminder(0);
            refreshReminderInfo();
        }
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Refreshing always goes to the server path.
     */
    @Override
    public void refreshNote() {
        refreshNoteFromServer();
    }

    /**
     * Shows progress 3408, suspends the lock status runnable, and asks the lock manager to update
     * the local copy. The result goes through the normal lock callback, then dialog 3379 and the
     * progress are removed. A synchronous failure hides progress and shows a toast.
     */
    @Override
    public void refreshNoteFromServer() {
        try {
            GATracker.trackEvent("note", "note_action", "refresh", 0);

            showProgressDialog(3408);
            mHandler.removeCallbacks(mNoteLockStatusRunnable);
            getAccount().getNoteLockManager().updateLocalNote(getGuid(), mIsLinked, mLinkedNotebookGuid,
                    mLinkedNotebookRestrictions, mIsBusinessNote, new NoteLockManager.INoteLockCallback() {

                        @Override
                        public void result(NoteLockResult noteLockResult) {
                            mNoteLockStatusCallback.result(noteLockResult);
                            betterRemoveDialog(3379);
                            hideProgressDialog();
                            schedulePeriodicUsnCheckIfNeeded();
                        }
                    });
        } catch (Throwable e) {
            hideProgressDialog();
            mHandler.removeCallbacks(mNoteLockStatusRunnable);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            LOGGER.error("refreshNoteFromServer() exception:", e);
        }
    }

    /**
     * Method to set the enabled state and visibility of the Share option in the menu
     *
     * @param menuItem          - The ShareNoteMenuItem
     * @param isSharedPublicly  - boolean to indicate if note is shared publicly
     */
    @Override
    public void refreshShareOptionMenu(MenuItem menuItem, boolean isSharedPublicly) {
        boolean canShare = true;
        if (mPermissions != null && (mPermissions.mNoShare || (isSharedPublicly && mPermissions.mNoSharePublicly))) {
            canShare = false;
        }
        menuItem.setEnabled(canShare);
        // In edit mode the share item is hidden. Otherwise visibility only changes for public
        // shares, following the account's note sharing setting.
        if (isInEditMode()) {
            menuItem.setVisible(false);
        } else if (isSharedPublicly) {
            menuItem.setVisible(getAccount().info().isNoteSharingEnabled());
        }
    }

    @Override
    public void refreshToolbar() {
        if (mEditTextContent != null && mFindingInNote) {
            // While finding in note, keep the current toolbar.
            return;
        }

        super.refreshToolbar();

        // Applied after the base refresh, which sets the regular title first.
        if (isDeletedNote()) {
            if (mToolbar != null) {
                mToolbar.setTitle(R.string.trash);
            }
        }
    }

    /**
     * Registered on the activity rather than the local broadcast manager, since
     * CONNECTIVITY_ACTION is a system broadcast.
     */
    public final void registerNetworkChangedReceiver() {
        mNetworkChangedReceiver = new NetworkChangedReceiver();
        IntentFilter networkChangedFilter = new IntentFilter();
        networkChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(mNetworkChangedReceiver, networkChangedFilter);
    }



    /**
     * RTE删除缓存，且重新刷新
     */
    public void remoteRteNoteYDocAndSetupCe() {
        // Deletes each file directly inside the note's YDoc folder, without descending into
        // subfolders, and re-runs editor setup. Nothing happens if the folder is missing, is not a
        // directory or cannot be listed.
        try {
            String noteYDocFolder = this.getAccount().getFileHelper().getNoteYDocFolder(this.getGuid(), this.isLinked(), false);
            File file = new File(noteYDocFolder);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files == null) {
                        return;
                    }
                    for (File childFile : files) {
                        childFile.delete();
                    }
                    ceReSetup("Force refresh rte note.", true, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RTE and linked notes never get server USN checks. For others, any pending check is replaced
     * by one after delay.
     */
    public final void rescheduleServerUsnCheck(long delay) {
        if (!isRteNote() && !mIsLinked) {
            mHandler.removeCallbacks(mServerUsnCheck);
            mHandler.postDelayed(mServerUsnCheck, delay);
        }
    }

    /**
     * Within the debounce window it does nothing. Otherwise it clears the pending save and
     * schedules a new one only if there are unsaved changes and no voice recording, then arms the
     * debounce flag.
     */
    public void resetAutoSaveTask() {

        if (mJustResetAutoSave.get()) {
            return;
        }

        clearAutoSaveTask();
        if (!mModificationManager.isNoteSaved() && !mbVoiceRecording) {
            mHandler.postDelayed(mAutoSaveRunnable, 300000);
            mJustResetAutoSave.setValue(true);
        }
    }

    /**
     * After a successful restore, editability, header and skittle are refreshed for the restored
     * note.
     */
    @Override
    public void restoreNoteCallback(boolean success) {
        super.restoreNoteCallback(success);
        if (success) {
            updateReadOnlyInfo();
            initNoteHeaderView();
            updateEditSkittleAppearance();
        }
    }

    /**
     * On success the local note is refreshed and reloaded and the progress dismissed. Automatic
     * conversions, started from sharing, then continue the share. On failure automatic conversions
     * still continue sharing with a toast, while manual ones show the failure dialog.
     */
    public void rteConvertFinished(ConvertStatus status) {
        switch (status) {
            case SUCCESS:
                getAccount().getNoteLockManager().updateLocalNote(getGuid(), mIsLinked, mLinkedNotebookGuid,
                        mLinkedNotebookRestrictions, mIsBusinessNote, succeeded -> {
                            initExistingNote();
                            hideConvertRteProgressDialog();

                            if (!isManualConvertRte) {
                                continueShareProgress();
                                trackRteEventWithCustomDimensions("Autoturn_to_rte_success");
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.convert_success);
                            } else {
                                trackRteEventWithCustomDimensions("manuturn_to_rte_success");
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.convert_success);
                            }
                        });
                break;
            default:
                hideConvertRteProgressDialog();
                if (!isManualConvertRte) {
                    continueShareProgress();
                    trackRteEventWithCustomDimensions("Autoturn_to_rte_fail");
                    ToastUtils.showToast(com.obnevio.everconnection.R.string.convert_rte_failed_other);
                } else {
                    trackRteEventWithCustomDimensions("manuturn_to_rte_fail");
                    showConvertRTEFailedDialog(com.obnevio.everconnection.R.string.convert_rte_failed_other);
                }
                break;
        }
    }

    /**
     * The editor is the dialog's callback, so commands typed there run in the editor.
     */
    public final boolean runCeCommand() {
        if (!allowInternalCommands()) {
            return false;
        }

        CeCommandDialog dialog = new CeCommandDialog();
        dialog.setCallback(mEditTextContent);
        dialog.show(mActivity.getSupportFragmentManager(), "ce_command");
        return true;
    }

    /**
     * A completed save-and-continue makes the pending auto-save unnecessary.
     */
    @Override
    public void saveAndContinue(boolean saveOnEnterView) {
        super.saveAndContinue(saveOnEnterView);
        clearAutoSaveTask();
    }

    public void saveAndSync(boolean forPublish, Runnable runnable) {
        saveAndSync(forPublish, runnable, null, com.obnevio.everconnection.R.string.saving_note);
    }

    /**
     * A caller that checks new resources but passes no callback gets a default
     * MyBgSyncSaveCallbackExtended, which reports aborts with a toast. Otherwise the given
     * callback, even null, is used.
     */
    @Override
    public void saveDrafts(boolean checkRteState, boolean checkNewResource, Draft.SaveCallback saveCallback) {
        Draft.SaveCallback myCallback = saveCallback == null && checkNewResource
                ? new MyBgSyncSaveCallbackExtended() : saveCallback;

        super.saveDrafts(checkRteState, checkNewResource, myCallback);
    }

    /**
     * Asks NoteHistoryController to restore the version on the server. Success is tracked; failure
     * shows a long toast. usn receives the snapshot string from recoveryNoteWithSnapShot.
     */
    public final void saveHistoryNoteWithSnapShot(String usn, NoteVersion noteVersion) {
        LOGGER.debug("####### saveHistoryNoteWithSnapShot");
        NoteHistoryController.INSTANCE.recoveryNoteToServer(getGuid(), usn, noteVersion,
                new NoteHistoryController.CallBack() {
                    @Override
                    public void onSuccess() {
                        LOGGER.debug("###### saveHistoryNoteWithSnapShot onSuccess");
                        GATracker.trackEvent("RTE", "restore_success", "",
                                "note_id=" + getGuid() + ",user_id=" + getAccount().getUserId());
                    }

                    @Override
                    public void onFailure() {
                        LOGGER.debug("###### saveHistoryNoteWithSnapShot onFailure");
                        ToastUtils.makeToast(com.obnevio.everconnection.R.string.note_history_recover_failed,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void scrollUpNote() {
        if (mEditTextContent != null) {
            mEditTextContent.scrollViewToTop();
        }
    }

    /**
     * Non-animated counterpart of animateDoneIconState, used when the drawable is first built.
     */
    public final void setDoneIconState() {
        if (mDoneDrawable != null) {
            MaterialMenuDrawable.IconState iconState = getHomeIconState();
            mDoneDrawable.setIconState(iconState);
        }
    }

    /**
     * Focus is forced only after the editor confirms it is editable.
     */
    public void setEditableByClickEdit() {
        mEditTextContent.setEditable(true, new RichTextComposerCe.EditableSetCallback() {
            @Override
            public void setFinished() {
                mEditTextContent.requestForcedRTCFocus();
            }
        });
    }

    /**
     * The launching intent's NEW_NOTE_SKIP_VIEW_MODE replaces any value handleCustomSave set.
     * Without an activity or intent, the current value is returned.
     */
    @Override
    public boolean shouldFinishActivityOnEditFinished() {
        if (getActivity() != null && getActivity().getIntent() != null) {
            mSkipViewMode = getActivity().getIntent()
                    .getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false);
        }
        return mSkipViewMode;
    }

    /**
     * New notes always start in edit mode; clearing the new flag does not leave edit mode.
     */
    @Override
    public void setIsNewNote(boolean isNewNote) {
        super.setIsNewNote(isNewNote);
        mInEditMode |= mNewNote;
    }

    /**
     * Updates the flag, then animates the home icon, and on tablets reapplies the current
     * full-screen state and done drawable visibility. Both run on the main thread, posted there
     * when needed. The skip flags let callers avoid skittle updates before the views exist, or
     * view-mode changes they make themselves.
     */
    public final void setIsUserEditing(boolean isUserEditing, boolean skipSkittleUpdates, boolean skipViewModeChanges) {
        mIsUserEditing = isUserEditing;

        LOGGER.debug("setIsUserEditing(): " + isUserEditing + "/" + skipSkittleUpdates + "/" + skipViewModeChanges);

        if (mDoneDrawable != null) {
            if (com.evernote.ui.helper.Utils.isMainThread()) {
                animateDoneIconState();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        animateDoneIconState();
                    }
                });
            }
        }

        // setFullScreenMode is called with the current value, so it re-applies the full-screen
        // layout rather than changing it.
        if (!skipViewModeChanges && (mActivity instanceof TabletMainActivity)) {
            // Run on the UI thread, as these calls change the UI
            if (com.evernote.ui.helper.Utils.isMainThread()) {
                ((TabletMainActivity) mActivity).setFullScreenMode(((TabletMainActivity) mActivity)
                        .isFullScreenMode());
                updateDoneDrawableVisibility(getToolbar());

            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The post can run after the fragment exits; it stops here then.
                        if (mbIsExited) {
                            return;
                        }

                        ((TabletMainActivity) mActivity).setFullScreenMode(((TabletMainActivity) mActivity)
                                .isFullScreenMode());
                        updateDoneDrawableVisibility(getToolbar());
                    }
                });
            }
        }

        if (!skipSkittleUpdates) {
            updateEditSkittleAppearance();
        }
    }

    public final void setKeyboardShortcutListeners() {
        // Intercept hardware key events to toggle find in note mode
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (isFindInNoteKeyShortcut(keyCode, event)) {
                    toggleFindInNote();

                    return true;
                }
                return false;
            }
        };

        mEditTextContent.setOnKeyListener(onKeyListener);
        mEditTextTitle.setOnKeyListener(onKeyListener);
    }

    /**
     * Tells an open right drawer that the note changed. Right after a save with the keyboard
     * hidden, the change is saved at once. Otherwise the auto-save is rescheduled and a draft
     * session started without entering edit mode.
     */
    @Override
    public void setNoteChanged() {
        super.setNoteChanged();

        Activity topActivity = Global.visibility().getActivityOnScreen();
        if (topActivity instanceof RightDrawerCeMenuActivity) {
            ((RightDrawerCeMenuActivity) topActivity).setNoteModified();
        }

        // mJustSaved only holds briefly after a save, so most edits take the reschedule branch.
        if (mJustSaved.get() && !mActivity.isSoftKeyboardVisible()) {
            saveAndContinue(false);
        } else {
            resetAutoSaveTask();
            startEditing(null, false);
        }
    }

    /**
     * Even a failed load refreshes the reminder and menu.
     */
    @Override
    public void setRichTextFailed(String errorDetail) {
        super.setRichTextFailed(errorDetail);
        refreshMiscViews();
    }

    @Override
    public String setRichTextFromNote(@Nullable Map<String, Attachment> attmap) throws IOException {
        return setRichTextFromNote(attmap, false);
    }

    /**
     * After a successful load the reminder and menu are refreshed, then the keyboard opens for a
     * pad-landscape launch.
     */
    @Override
    public void setRichTextSuccess() {
        super.setRichTextSuccess();
        refreshMiscViews();
        initKeyBoard();
    }

    /**
     * Stores '<flag>,<current millis>' under QZONE_SHARE_FLAG through the note's draft edit
     * helper. For example flag 1 stores '1,' followed by the time. Errors are only printed.
     */
    @Override
    public void setSharedFlag(String sharedFlag) {
        try {
            DraftEditHelper helper = new DraftEditHelper(getNoteGuid(), mNote.metaInfo().getNotebookGuid(), mIsLinked,
                    getAccount().info());
            String value = sharedFlag + "," + System.currentTimeMillis();
            helper.saveUpdates(mActivity, "QZONE_SHARE_FLAG", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the text as over the size limit and recomputes editability on the handler.
     */
    public void setTextTooBig() {
        mTextTooBig = true;
        updateReadOnlyInfo();
    }

    /**
     * The scroll view takes URI lists for attachment and the editor takes plain text, each through
     * its own listener. The scroll view is only wired when it exists.
     */
    @Override
    public void setupDragListeners() {
        if (mMainScrollView != null) {
            OnDragListenerHelper.setOnDragListener(mMainScrollView, mDragListener, new String[]{"text/uri-list"});
        }

        OnDragListenerHelper.setOnDragListener(mEditTextContent, mEditBoxDragListener, new String[]{"text/plain"});
    }

    /**
     * The presenter is created on first use; onCreateDialog 3440 relies on it existing afterwards.
     */
    @Override
    public void shareToQQZone() throws IOException {
        if (qzonePresenter == null) {
            qzonePresenter = new QzonePresenter(this);
        }
        qzonePresenter.handleShareToQzone();
    }

    @Override
    public void shouldShowClipperUpsell(Runnable callback) {
        mEditTextContent.shouldShowClipperUpsell(callback);
    }

    /**
     * The toolbar casts a shadow only while searching in the note.
     */
    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return mFindingInNote;
    }

    /**
     * For active space notes where the user is MANAGER_CONTENT and the state mask is nonzero, it
     * picks a toast: quota alone, size alone (original or ENML), resource count alone, otherwise
     * the combined message. Example: quota and size both set gives the multi message. The role
     * lookup blocks.
     */
    public final void showCoSpaceFailedToast() {
        NoteUtil noteUtil = Global.defaultAccount().notes();

        if (noteUtil.isCoSpaceActiveNote(getNoteGuid())) {
            CoSpaceNoteHelper mCoSpaceNoteHelper = new CoSpaceNoteHelper();
            int mUserRole = mCoSpaceNoteHelper.getRoleInSpaceByNoteId(getGuid())
                    .blockingFirst();
            if (mUserRole == RoleEnum.MANAGER_CONTENT.getRole()) {

                int mask = noteUtil.getNoteStateMask(getNoteGuid(), false);
                if (NoteStateMask.inErrorState(mask) || mask != 0) {
                    String failedTextToast = "";
                    boolean isOriginalSizeExceeded = NoteStateMask.isExceededSizeSet(mask);
                    boolean isEnmlSizeExceeded = NoteStateMask.isExceededEnmlSize(mask);

                    boolean isExceededOnlySize = isOriginalSizeExceeded || isEnmlSizeExceeded;
                    boolean isNumResourceExceeded = NoteStateMask.isExceededNumResources(mask);
                    boolean isQuotaExceeded = NoteStateMask.isExceededQuota(mask);


                    // The three single-cause checks are mutually exclusive, so at most one of them
                    // sets the text before the fallback.
                    if (isQuotaExceeded && !isNumResourceExceeded && !isExceededOnlySize) {
                        failedTextToast = getContext().getString(com.obnevio.everconnection.R.string.space_paywall_note_ce_quota);
                    }

                    if (!isQuotaExceeded && !isNumResourceExceeded && isExceededOnlySize) {
                        failedTextToast = getContext().getString(com.obnevio.everconnection.R.string.space_paywall_note_ce_size);
                    }

                    if (!isQuotaExceeded && isNumResourceExceeded && !isExceededOnlySize) {
                        failedTextToast = getContext().getString(com.obnevio.everconnection.R.string.space_paywall_note_ce_num);
                    }

                    if (TextUtils.isEmpty(failedTextToast)) {
                        failedTextToast = getContext().getString(com.obnevio.everconnection.R.string.space_paywall_note_ce_multi);
                    }

                    ToastUtils.showToast(failedTextToast);
                }
            }
        }

    }

    /**
     * Shows the dialog on the UI thread; without an activity nothing is shown.
     */
    public final void showConvertRTEFailedDialog(int resId) {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> DialogUtil.getAlertDialogBuilder(getContext())
                    .setMessage(resId)
                    .setPositiveButton(com.obnevio.everconnection.R.string.convert_rte_failed_ok,
                            (dialog, which) -> dialog.dismiss())
                    .create()
                    .show());
        }
    }

    /**
     * Resets the once-only share flag, then offers conversion. 'Now' starts an automatic
     * conversion; 'not now' continues sharing without converting.
     */
    public void showConvertRteConfirmDialog() {
        trackRteEventWithCustomDimensions("show_turn_to_rte_window");
        hasJumpToShareWhenConvertRte = false;

        DialogUtil.getENAlertDialogBuilder(getContext())
                .setTitle(com.obnevio.everconnection.R.string.rte_convert_dialog_title)
                .setMessage(com.obnevio.everconnection.R.string.rte_convert_dialog_message)
                .setPositiveButton(com.obnevio.everconnection.R.string.rte_convert_now, (dialog, which) -> {
                    trackRteEventWithCustomDimensions("click_turn_now");
                    isManualConvertRte = false;
                    startConvertNoteToRte(true, false);
                    dialog.dismiss();
                })
                .setNegativeButton(com.obnevio.everconnection.R.string.rte_convert_not_now, (dialog, which) -> {
                    trackRteEventWithCustomDimensions("click_turn_later");
                    continueShareProgress();
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Non-cancelable, and created once; later calls just show the same dialog again.
     */
    public void showConvertRteProgressDialog() {
        if (convertRteProgressDialog == null) {
            convertRteProgressDialog = new ProgressDialog(mActivity);

            convertRteProgressDialog.setIndeterminate(true);
            convertRteProgressDialog.setCancelable(false);
            convertRteProgressDialog.setCanceledOnTouchOutside(false);
            convertRteProgressDialog.setMessage(mContext.getString(com.obnevio.everconnection.R.string.rte_converting));

        }

        convertRteProgressDialog.show();
    }

    /**
     * Uno editors and classic editors need different decrypt commands, both built by mCrypto from
     * the plain text.
     */
    @Override
    public void showDecryptedText(String pt) throws Exception {
        if (mEditTextContent.isUno()) {
            mEditTextContent.runCommand(mCrypto.decryptCommand(pt));
        } else {
            mEditTextContent.runCommand(mCrypto.decryptCommandClassic(pt));
        }
    }

    /**
     * OK posts CoSpaceFinishRxBean on RxBus and finishes the activity. The dialog is built once
     * and only shown if it is not already showing.
     */
    public final void showDeletedDialog() {
        if (mDeletedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setPositiveButton(com.obnevio.everconnection.R.string.space_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    RxBus.getInstance().post(new CoSpaceFinishRxBean());
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            builder.setTitle(com.obnevio.everconnection.R.string.space_no_access);
            builder.setMessage(com.obnevio.everconnection.R.string.space_no_permission_or_deleted);
            mDeletedDialog = builder.create();
        }

        if (!mDeletedDialog.isShowing()) {
            mDeletedDialog.show();
        }
    }

    /**
     * RTE notes never show the lock banner.
     */
    @Override
    public void showNoteLockBanner() {
        if (isRteNote()) {
            return;
        }
        super.showNoteLockBanner();
    }

    /**
     * RTE notes do nothing. While editing the banner shows; otherwise the note is updated through
     * smartNoteUpdate.
     */
    @Override
    public void showNoteLockBannerIfEditing() {
        if (isRteNote()) {
            return;
        }
        if (isUserEditing()) {
            showNoteLockBanner();
        } else {
            smartNoteUpdate(true);
        }
    }

    /**
     * Starts a draft session first, without entering edit mode, then opens the base picker.
     */
    @Override
    public void showNotebookPicker() {
        startEditing(null, false);
        super.showNotebookPicker();
    }

    /**
     * A discount text, when present, replaces the message. Accepting opens the tier carousel for
     * PRO with the discount promo code, or save_as_custom_template when there is none.
     */
    public final void showTemplateUpgradeDialog() {
        String dialogMsg = mActivity.getString(com.obnevio.everconnection.R.string.dialog_template_upgrade_msg);

        String discountMsg = PayWallDiscountManager.INSTANCE.getDiscountText("paywall_discount_templates");
        if (!TextUtils.isEmpty(discountMsg)) {
            dialogMsg = discountMsg;
        }

        Dialog dialog = ApplyJoinDialogUtils.createBaseDialog(
                mActivity,
                mActivity.getString(com.obnevio.everconnection.R.string.dialog_template_upgrade_title),
                mActivity.getString(com.obnevio.everconnection.R.string.dialog_template_upgrade_msg),
                dialogMsg,
                mActivity.getString(com.obnevio.everconnection.R.string.dialog_template_upgrade_btn_cancel),
                new Runnable() {
                    @Override
                    public void run() {
                        AppAccount account = Global.accountManager().getAccount();
                        ServiceLevel serviceLevel = ServiceLevel.PRO;
                        if (mActivity != null) {
                            String promoCode = PayWallDiscountManager.INSTANCE
                                    .getPromoCode("paywall_discount_templates");
                            if (TextUtils.isEmpty(promoCode)) {
                                promoCode = "save_as_custom_template";
                            }
                            Intent intent = TierCarouselActivity.generateIntent(account,
                                    mActivity, true, serviceLevel, promoCode);
                            mActivity.startActivity(intent);
                        }
                        GATracker.trackEvent("templates", "click_accept_upsell", "create_custom_template");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        GATracker.trackEvent("templates", "click_dismiss_upsell", "create_custom_template");
                    }
                });

        dialog.show();
    }

    /**
     * Manual conversion: marks it manual and both syncs with a toast and skips the edit dialog.
     */
    public void startConvertNoteToRte() {
        isManualConvertRte = true;
        startConvertNoteToRte(true, true);
    }

    /**
     * Builds the resource data URI from the user id, linked flag, note guid and hash, and shares
     * it. Failures are logged.
     */
    public final void startConvertVoiceFromHash(String hashkey) {
        try {
            String noteGuid = getGuid();
            AppAccount mAccount = getAccount();
            Uri uri = EvernoteContract.ResourceDataUris.data(mAccount.info().getUserId(), isLinked(), noteGuid,
                    hashkey);
            SystemShareUtils.shareFileFromUri(mActivity, mAccount, uri, noteGuid);
        } catch (Exception e) {
            LOGGER.error("fetch uri error - exception : ", e);
        }
    }

    /**
     * History notes hide the skittle and cannot be edited; other notes enter edit mode.
     */
    public void startEditing() {
        if (isHistoryNote()) {
            if (mEditSkittleSlideLayout != null) {
                mEditSkittleSlideLayout.hide();
            }
            return;
        }
        startEditing(null, true);
    }

    /**
     * Opens the publish preview for the current guid.
     */
    public final void startPreviewNotePublishActivity() {
        GATracker.trackEvent("discover", "click_publish", "");
        startActivity(PreviewNoteWebActivity.createPreviewNoteIntent(getContext(), getGuid()));
    }


    /**
     * Called once the lock manager has updated the local note copy.
     */
    public interface NoteSyncCallback {
        void onSuccess();
    }

    /**
     * playAudioNative is true here, so every audio MIME type plays inline with the note title as
     * its label.
     */
    @Override
    public void viewAttachment(Uri uri, String strMime) {
        // audio is played by the native audio controller instead of going through intent resolution
        if (strMime.startsWith("audio") && playAudioNative()) {
            mAudioController.play(mContext, uri, mEditTextTitle.getText().toString());
            return;
        }

        super.viewAttachment(uri, strMime);
    }

    /**
     * Only China-profile personal contexts show the summary item. It is disabled when offline,
     * deleted, read-only or locked. Otherwise it needs a valid source or a source URL, and the
     * editor's character count with spaces must reach note_summary_words_min (default 500).
     * Example: a 620-character web clip qualifies.
     */
    public final void updateSummaryState() {
        MenuItem summaryMenuItem = mSummaryMenuItem;
        if (summaryMenuItem == null) {
            return;
        }

        AppAccount account = Global.accountManager().getAccount();

        if (mNote == null) {
            return;
        }

        // Hidden items are also disabled, and the drawer is updated before returning.
        if (account.info().isChinaProfile() && account.isPersonalContext()) {
            summaryMenuItem.setVisible(true);
        } else {
            summaryMenuItem.setVisible(false);
            summaryMenuItem.setEnabled(false);
            syncSummaryState();
            return;
        }

        // Every blocking condition disables the item without counting words.
        if (Utils.isNetworkUnreachable(mActivity) || isDeletedNote() || isReadOnly() || isLockedByAnotherUser()) {
            summaryMenuItem.setEnabled(false);
            syncSummaryState();
            return;
        }

        MetaInfo metaInfo = mNote.metaInfo();
        if (null != metaInfo) {
            String source = metaInfo.getSource();
            String sourceUrl = metaInfo.getSourceUrl();
            // Either a source SummaryManager accepts or any non-empty source URL qualifies.
            boolean sourceValid = SummaryManager.INSTANCE.isValidSource(source) || !TextUtil.isEmpty(sourceUrl);
            if (sourceValid) {
                final int thresholdWords = ConfigurationManager.getInstance()
                    .getConfig("note_summary_words_min", 500);
                if (mEditTextContent != null) {
                    // enable the summary item once the note is long enough
                    mEditTextContent.updateCount(() -> {
                        if (mEditTextContent.getCharsWithSpacesCount() >= thresholdWords) {
                            summaryMenuItem.setEnabled(true);
                            syncSummaryState();
                        }
                    });
                }
            }
        }

        // The method always ends by disabling the item; only the updateCount callback above can
        // enable it, once the count reaches the threshold.
        summaryMenuItem.setEnabled(false);
        syncSummaryState();
    }

    public final void syncSummaryState() {
        syncMenuItemState();
    }

    /**
     * Tracks the click with the note id and user id as dimensions and the note source as a metric.
     */
    public final void trackSummary() {
        Map<GoogleAnalyticsDimension, String> dimensions = new HashMap<>();
        Map<String, String> metrics = new HashMap<>();
        MetaInfo metaInfo = mNote.metaInfo();
        if (null != metaInfo) {
            metrics.put("note_source_type", metaInfo.getSource());
        }
        dimensions.put(GoogleAnalyticsDimension.NOTE_ID, getGuid());
        dimensions.put(GoogleAnalyticsDimension.USER_ID, String.valueOf(Global.accountManager().getAccount().getUserId()));
        GATracker.trackEventWithCustomDimensions("auto_summary", "notedetail_menu", "click_make_summary", dimensions, metrics);
    }

    public void undoRedoResetFadeOut(boolean cancelAnim, boolean shouldFadeOut) {
        if (cancelAnim) {
            // the undo redo buttons are already visible, but in an animated
            // state. stop whatever they're doing and remain visible
            mUndoRedoAnimationListener.cancel();
            mUndoRedoOverlayGroup.clearAnimation();
            mUndoRedoOverlayGroup.setVisibility(View.VISIBLE);
        }
        // Any pending fade is cancelled first, so each call restarts the timeout from now.
        mHandler.removeCallbacks(fadeOutRunnable);
        if (shouldFadeOut) {
            mHandler.postDelayed(fadeOutRunnable, Pref.COMMON_EDITOR_UNDO_REDO_TIMEOUT.getValue());
        }
    }

    /**
     * This editor does not do WebView-style editing. The call is reported, tracked, shown as a
     * load error that cannot be cleared, and the unsaved note is discarded.
     */
    @Override
    public void startWebViewStyleEditing(boolean fromClipped) {
        SystemUtils.reportException(new IllegalStateException("CE should never use WebViewStyle"));
        GATracker.trackEvent("internal_android_ce", "error", "startWebViewStyleEditing", 0L);

        new ToastUtils.ToastBuilder(R.string.note_load_error, Toast.LENGTH_LONG)
            .cantClear()
            .show();

        discardUnsavedNoteAndExit();
    }

    /**
     * In multi-window mode the bar takes undo/redo when getWindowWidthInDpi reports at least 336;
     * if the width is not known yet, it does not. Otherwise the shared UNDO_REDO_IN_ACTION_BAR
     * value decides. Example: a width of 320 uses the overlay.
     */
    public final boolean undoRedoInActionBar() {
        if (ActivityUtil.isInMultiWindowMode(mActivity)) {
            boolean inActionBar = false;
            try {
                int windowWidth = Utils.getWindowWidthInDpi(mActivity);
                inActionBar = windowWidth >= 336;
            } catch (ResultNotReadyException e) {
                // swallow
            }
            return inActionBar;
        } else {
            return UNDO_REDO_IN_ACTION_BAR.get();
        }
    }

    /**
     * Skips the overlay when undo/redo sit in the action bar and are not pushed into overflow.
     * Otherwise it copies the enabled state from the menu, fades in if hidden, and restarts the
     * fade-out timer.
     */
    public final void undoRedoFadeIn() {
        boolean undoRedoShowAsAction = mShowAsActionNeverItems.contains(R.id.undo_btn);
        if (!undoRedoShowAsAction && undoRedoInActionBar()) {
            return;
        }
        mUndoOverlayButton.setEnabled(mToolbarMenu.findItem(R.id.undo_btn).isEnabled());
        mRedoOverlayButton.setEnabled(mToolbarMenu.findItem(R.id.redo_btn).isEnabled());

        if (mUndoRedoOverlayGroup.getVisibility() != View.VISIBLE) {
            Animation fadeInAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            mUndoRedoOverlayGroup.setVisibility(View.VISIBLE);
            mUndoRedoOverlayGroup.startAnimation(fadeInAnim);
        }
        undoRedoResetFadeOut(false, true);
    }

    public void updateReadOnlyInfo() {
        updateReadOnlyInfo(false);
    }

    /**
     * Posted to mHandler. Body editability follows canBeEdited; outside the forced path it is also
     * off for Uno editors. The title is focusable only with title permission, a space role that
     * allows it, and the note not in the space trash.
     */
    public void updateReadOnlyInfo(final boolean bForceEditable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final boolean bNoteEditable = canBeEdited();
                // set title and body editable based on permission settings
                if (bForceEditable) {
                    /*
                     * rich text note is in edit mode
                     */
                    mEditTextContent.setEditable(bNoteEditable);
                } else {
                    /*
                     * rich text note is in readonly mode, if note body is uno or user don't has permission to edit, then the note body is readonly otherwise the note body is editable
                     */
                    mEditTextContent.setEditable(!mEditTextContent.isUno() && bNoteEditable);
                }

                // The role and trash lookups below block the handler thread until they emit.
                boolean updateTitle = !mPermissions.mNoUpdateTitle;

                if (updateTitle) {
                    int role =
                        new CoSpaceNoteHelper().getRoleInSpaceByNoteId(getGuid())
                            .blockingSingle(0);
                    // A role of 0 means no space role was found and leaves the permission
                    // unchanged; otherwise the role is compared with RoleEnum ordinals.
                    if (0 != role) {
                        updateTitle =
                            RoleEnum.OWNER.ordinal() == role || RoleEnum.MANAGER_CONTENT.ordinal() == role;
                    }
                }
                // A null trash list leaves the permission unchanged.
                if (updateTitle) {
                    List<String> trashGuidList =
                        new CoSpaceNoteHelper().listInTrashSpaceNoteGuids(coSpaceId)
                            .blockingSingle(Collections.emptyList());
                    if (null != trashGuidList) {
                        updateTitle = !trashGuidList.contains(getGuid());
                    }
                }
                mEditTextTitle.setFocusable(updateTitle);
                mEditTextTitle.setFocusableInTouchMode(updateTitle);

                updateEditSkittleAppearance();
            }
        });
    }

    /**
     * Needs the main thread and re-posts itself there otherwise. A note that cannot be edited gets
     * the read-only look, with a lock click for notes locked by others, or else the reason
     * message. An editable note slides out in edit mode, otherwise shows the edit look.
     * Find-in-note always slides it out, and rich text toolbar enablement is refreshed last.
     */
    public void updateEditSkittleAppearance() {
        if (isHistoryNote()) {
            // We don't reset the position of EditSkittle for rendering HistoryNote
            return;
        }

        if (!Utils.isMainThread()) {
            LOGGER.warn("updateEditSkittleAppearance - called but not on main thread, aborting and calling again on main thread");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateEditSkittleAppearance();
                }
            });
            return;
        }

        if (mEditSkittleSlideLayout == null) {
            LOGGER.warn("updateEditSkittleAppearance(): Edit Skittle is null");
            return;
        }

        final boolean editable = canBeEdited();
        LOGGER.debug("updateEditSkittleAppearance(): " + editable);
        // getNotEditableMessage is only reached here, when the note cannot be edited and no lock
        // click applies, which matches its precondition.
        if (!editable) {
            mEditSkittleSlideLayout.updateAppearance(true);
            if (!isReadOnly() && isLockedByAnotherUser()) {
                LOGGER.debug("updateEditSkittleAppearance(): set lock click listener");
                mEditSkittleSlideLayout.setLockClickListener(new Runnable() {
                    @Override
                    public void run() {
                        betterShowDialog(3378);
                    }
                });
            } else {
                mEditSkittleSlideLayout.setReadOnlyMessage(getNotEditableMessage());
                mEditSkittleSlideLayout.slideOut(false);
            }
        } else {
            boolean inEditMode = isInEditMode();
            LOGGER.debug("updateEditSkittleAppearance(): in edit mode" + inEditMode);
            if (inEditMode) {
                mEditSkittleSlideLayout.slideOut(true);
            } else {
                mEditSkittleSlideLayout.updateAppearance(false);
            }
        }

        // Searching keeps the skittle out of the way regardless of mode.
        if (mFindingInNote) {
            mEditSkittleSlideLayout.slideOut(true);
        }

        //update richTextToolBarButtons enable states
        mToolbarManager.setEnabled(isRichTextToolbarEnabled());
    }

    /**
     * Collapses an active search, or starts one with focus requested for the search box.
     */
    public final void toggleFindInNote() {
        if (mFindInNoteControl != null) {
            if (mFindingInNote) {
                mFindInNoteControl.collapse();
            } else {
                mFindInNoteControl.requestFocusOnNextExpand();
                mFindInNoteControl.startFindInNote();
            }
        }
    }

    /**
     * Marks the first audio for transcription and saves the note. transcriptionFirstAudio is
     * called when the NOTE_UPLOADED broadcast for this note arrives.
     */
    public final void startTransFirstVoice() {
        mClickTranscriptionFirstAudio = true;
        saveNote(true, true);
    }

    /**
     * Resources added in this session may have no guid yet. This copies it from the inline
     * resource with the same CE reference and a non-empty guid. It returns unchanged when a guid
     * already exists or no match is found.
     */
    public void updateResourceGuid(Attachment attachment) {
        if (attachment.mGuid != null) {
            return;
        }
        LOGGER.debug("viewAttachment(): guid not found for resource hash " + attachment.hashString());
        List<DraftResource> inlineResources = mEditTextContent.getInlineResources();
        if (inlineResources == null) {
            return;
        }
        // take the guid of the inline resource with the same CE reference
        for (DraftResource resource : inlineResources) {
            if (resource instanceof AttachmentCe && attachment instanceof AttachmentCe
                    && TextUtils.equals(((AttachmentCe) resource).mCeReference, ((AttachmentCe) attachment).mCeReference)
                    && !TextUtils.isEmpty(resource.mGuid)) {
                attachment.mGuid = resource.mGuid;
                LOGGER.debug("viewAttachment(): updating guid for resource hash " + attachment.hashString());
                return;
            }
        }
    }

    /**
     * A valid note with validation requested uses the base check. Otherwise the editor is asked
     * asynchronously, with save toasts suppressed, and the empty Optional means the answer arrives
     * through the consumer.
     */
    @Override
    public Optional<Boolean> verifyDirtyState(com.evernote.util.function.Consumer<Boolean> consumer, boolean shouldValidate) {
        if (shouldValidate && validateNote().resultType == ValidationResult.ResultType.VALID) {
            return super.verifyDirtyState(consumer, shouldValidate);
        }
        mSuppressSaveToast = true;
        mEditTextContent.verifyDirtyState(consumer);
        return Optional.empty();
    }

    /**
     * Re-runs the JavaScript bridge setup on the UI thread with the reason and two flags; without
     * a bridge nothing happens.
     */
    public void ceReSetup(String reason, boolean primaryFlag, boolean secondaryFlag, String tag) {
        mActivity.runOnUiThread(() -> {
            if (mEditTextContent instanceof RichTextComposerCe) {
                CeJavascriptBridge bridge = mEditTextContent.mBridge;
                if (bridge != null) {
                    bridge.setup(reason, true, primaryFlag, secondaryFlag);
                }
            }
        });
    }

    /**
     * Editability is refreshed before the load. forNewNote selects the forced-editable path in
     * updateReadOnlyInfo.
     */
    @Override
    public String setRichTextFromNote(@Nullable Map<String, Attachment> newAttachments, boolean forNewNote) throws IOException {
        updateReadOnlyInfo(forNewNote);
        LOGGER.debug("setRichTextFromNote(): " + newAttachments);
        return super.setRichTextFromNote(newAttachments, forNewNote);
    }

    /**
     * Replaces any progress dialog with a cancelable one showing dialogMessage, stores it in
     * mProgressDialog, arms the callback with onSuccess and the sync flag, and saves. Cancelling
     * marks the callback cancelled so onSuccess never runs, though the save itself goes on.
     */
    public void saveAndSync(final boolean syncSave, final Runnable onSuccess, MyBgSyncSaveCallbackExtended cb, final int dialogMessage) {
        if (cb == null) {
            cb = new MyBgSyncSaveCallbackExtended();
        }
        final MyBgSyncSaveCallbackExtended syncCallback = cb;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                ProgressDialog progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(mActivity.getString(dialogMessage));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                // Cancelling only flags the callback; finishProcess checks the flag.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        syncCallback.cancel();
                    }
                });
                progressDialog.show();
                mProgressDialog = progressDialog;
                // The callback must be armed before the save starts, because its finish methods
                // read onSuccess and dialog.
                syncCallback.init(onSuccess, syncSave, progressDialog);
                saveIntermediate(syncSave, false, syncSave, syncCallback);
            }
        });
    }

    /**
     * Unregisters only once a receiver has been registered.
     */
    public final void unregisterNetworkChangedReceiver() {
        if (mNetworkChangedReceiver != null) {
            mActivity.unregisterReceiver(mNetworkChangedReceiver);
        }
    }

    /**
     * The first time a note with attachments of type 0 to 12 is published, a one-time notice is
     * shown and remembered in shared preferences. After that, or with no such attachments, the
     * preview opens directly.
     */
    public final void startPreviewPublish() {

        boolean globalHasShowAttachmentFileTips = SharedPrefUtils.getBoolean(mActivity, "share_note_with_attachment_file", false);
        if (globalHasShowAttachmentFileTips) {
            startPreviewNotePublishActivity();
        } else {
            Observable.create(new ObservableOnSubscribe<Boolean>() {

                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    ArrayList<Attachment> ret = new ArrayList<>();
                    ArrayList<ExportResourcesAdapter.ResourceItem> items = new ArrayList<>();
                    getResourcesForExport(ret, items);
                    boolean hasOtherFile = false;
                    for (Attachment m : ret) {
                        // The scan runs on the io scheduler because getResourcesForExport reads
                        // the editor's inline resources.
                        if (m != null && m.mType >= 0 && m.mType <= 12) {
                            hasOtherFile = true;
                        }
                    }
                    emitter.onNext(hasOtherFile);
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.note_share_attachments_type_file)
                                .setPositiveButton(R.string.got_it, (dialog, which) -> {
                                    dialog.dismiss();
                                    startPreviewNotePublishActivity();
                                }).create().show();
                            // The notice counts as seen as soon as it is shown, before the user
                            // confirms it.
                            SharedPrefUtils.putBoolean(mActivity, "share_note_with_attachment_file", true);
                        } else {
                            startPreviewNotePublishActivity();
                        }
                    }
                });
        }
    }

    @Override
    public void stopShowKeyboard() {
        mEditTextContent.stopShowKeyboard();
    }

    /**
     * Pushes fresh item states to the right drawer if it is the activity on screen.
     */
    public final void syncMenuItemState() {
        Activity activityOnScreen = Global.visibility().getActivityOnScreen();
        if (activityOnScreen instanceof RightDrawerCeMenuActivity) {
            RightDrawerCeMenuActivity rightDrawerCeMenuActivity = (RightDrawerCeMenuActivity) activityOnScreen;
            rightDrawerCeMenuActivity.updateStates(getToolbarMenuStates());
        }
    }

    public final void stopServerUsnCheck() {
        mHandler.removeCallbacks(mServerUsnCheck);
    }

    /**
     * With skipEditDialog it first tries to take the note lock. On failure the local note is still
     * updated and reloaded, and the conversion is reported failed unless the note already became
     * RTE, in which case the editor is set up again. On success, or without skipEditDialog, the
     * local note is updated and callback runs. A thrown error shows the lock failure dialog.
     */
    public void syncNote(boolean toast, boolean skipEditDialog, final NoteSyncCallback callback) {
        try {
            if(skipEditDialog) {
                getAccount().getNoteLockManager().acquireLock(getGuid(), isLinked(), isBusinessNote(), (result) -> {
                    if(result == null || result.operationResult != NoteLockManager.OperationResult.SUCCESS) {
                        updateLocalNote(toast, () -> initExistingNote(mNoteLockIntent, false, () -> {
                            hideConvertRteProgressDialog();
                            if (isRteNote()) {
                                ceReSetup("Already convert to rte.", true, false);
                            } else {
                                showConvertRTEFailedDialog(R.string.convert_rte_failed_lock);
                            }
                        }, false));
                        trackRteEventWithCustomDimensions("manuturn_to_rte_noeditlock");
                    } else {
                        updateLocalNote(toast, callback);
                    }
                });
            } else {
                updateLocalNote(toast, callback);
            }
        } catch (Exception e) {
            showConvertRTEFailedDialog(R.string.convert_rte_failed_lock);
        }
    }

    /**
     * RTE events always carry the note id map as custom dimensions.
     */
    public void trackRteEventWithCustomDimensions(String category) {
        GATracker.trackEventWithCustomDimensions("RTE", category, " ", getGaTrackerNoteMap());
    }

    public final void updateLocalNote(boolean toastTurnToRte, NoteSyncCallback callback) {
        updateLocalNote(toastTurnToRte, false, callback);
    }

    /**
     * Optionally shows the conversion progress. Unsaved edits are saved first, or while drafting a
     * writable note the drafts are saved. Then the lock manager refreshes the local copy and
     * callback runs.
     */
    public void updateLocalNote(boolean toastTurnToRte, boolean isDrafting, NoteSyncCallback callback) {
        if (toastTurnToRte) {
            mActivity.runOnUiThread(this::showConvertRteProgressDialog);
        }

        // verifyDirtyStateImmediate is only consulted when not drafting.
        if (!isDrafting && verifyDirtyStateImmediate()) {
            saveNote(false, false);
        } else {
            if (isDrafting && !isReadOnly()) {
                saveDrafts(false, false, null, true);
            }
        }

        getAccount().getNoteLockManager().updateLocalNote(getGuid(), isLinked(), mLinkedNotebookGuid, mLinkedNotebookRestrictions, mIsBusinessNote, result -> {
            callback.onSuccess();
        });
    }

    /**
     * On a new thread, unless forced, refreshes only when a newer version has been downloaded and
     * the editor has no changes. Then it sends message 101 to start the two-step reload.
     */
    public final void asyncRefreshNote(final String reason, final boolean forceRefresh) {
        LOGGER.debug("asyncRefreshNote(): request to refresh note because of: " + reason);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!forceRefresh) {
                    if (!hasDownloadedNewerVersion() || editorHasChanges()) {
                        return;
                    }
                    LOGGER.debug("Newer version downloaded, refreshing note");
                }
                mHandler.sendEmptyMessage(101);
            }
        }).start();
    }

    /**
     * Offline shows the network failure dialog. Otherwise bGoBack becomes syncNote's toast flag
     * and goCreateNew its skipEditDialog flag, and success re-runs editor setup with both flags
     * true.
     */
    public void startConvertNoteToRte(final boolean bGoBack, final boolean goCreateNew) {
        if(com.evernote.ui.helper.Utils.isNetworkUnreachable(getContext())) {
            showConvertRTEFailedDialog(com.obnevio.everconnection.R.string.convert_rte_failed_network);
        } else {
            syncNote(bGoBack, goCreateNew, new NoteSyncCallback() {
                @Override
                public void onSuccess() {
                    ceReSetup("Convert note to rte.", true, true);
                }
            });
        }
    }

    @Override
    public void viewAttachment(Attachment resource){
        super.viewAttachment(resource, true);
    }

    @Override
    public void viewAttachment(Attachment resource,boolean withState){
        super.viewAttachment(resource, withState, false);
    }

    /**
     * Attachments whose URI is not yet a stored-resource URI must be saved first. The draft is
     * created if missing, the note saved and synced, then the resource guid filled in and the URI
     * switched to the stored resource before viewing. An empty or unchanged note views at once;
     * other aborts stop silently.
     */
    @Override
    public void viewAttachment(final Attachment attachment, final boolean isView, final boolean needDownload) {
        if (!com.evernote.ui.helper.Utils.isEvernoteUri(attachment.getUri())) {
            LOGGER.debug("viewAttachment(): save first before viewing attachment");
            if (mDraftNote == null) {
                try {
                    createDraftObject(false);
                } catch (Exception e) {
                    LOGGER.error("viewAttachment()", e);
                }
            }
            // The attachment has to be saved before it can be viewed
            final Runnable onSuccessRunnable = new Runnable() {
                @Override
                public void run() {
                    updateResourceGuid(attachment);
                    if (attachment.mGuid != null) {
                        Uri uri = EvernoteContract.ResourceDataUris.data(getAccount().info().getUserId(),
                                isLinked(), attachment.mGuid);
                        attachment.setUri(uri);
                    }
                    CeNoteFragment.super.viewAttachment(attachment, isView, needDownload);
                }
            };
            saveAndSync(false, onSuccessRunnable, new MyBgSyncSaveCallbackExtended() {
                @Override
                public void onSaveAborted(ValidationResult result) {
                    LOGGER.debug("lock:handleNoteLockTimeout::onSaveAborted");
                    if (result != null) {
                        ValidationResult.ResultType resultType = result.resultType;
                        if (resultType == ValidationResult.ResultType.ERROR_EMPTY_NOTE
                                || resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED) {
                            dismissDialog();
                            onSuccessRunnable.run();
                        }
                        return;
                    }
                    super.onSaveAborted(result);
                }
            }, com.obnevio.everconnection.R.string.saving_note);
        } else {
            LOGGER.debug("viewAttachment()");
            super.viewAttachment(attachment, isView, needDownload);
        }
    }

    /**
     * Enters edit mode if asked. If a draft session already exists, it only runs onSuccess.
     * Otherwise tablets focus the WebView and go full-screen, lockable non-RTE notes request the
     * lock, the draft is loaded if needed with onSuccess run afterwards, and the user is marked as
     * editing.
     */
    public void startEditing(Runnable onSuccess, boolean isEnterEditModeAction) {
        LOGGER.debug("startEditing()");

        if(isEnterEditModeAction && !mInEditMode) {
            LOGGER.debug("startEditing(): entering edit mode");
            mInEditMode = true;
            if(isUserEditing()) {
                updateEditSkittleAppearance();
            }
            refreshInternalToolbar();
        }

        // An editing session without a draft falls through and rebuilds it below.
        if (isUserEditing()) {
            LOGGER.debug("startEditing(): mIsUserEditing is true, exiting method");
            // In rare case that mDraftNote is null when editing a note, the draft is loaded again below.
            if (mDraftNote != null) {
                if (onSuccess != null) {
                    onSuccess.run();
                }
                return;
            } else {
                LOGGER.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really messed up state, lets redo this");
            }
        }

        // Tablet focus and full-screen only apply while the keyboard is hidden; the skittle is
        // hidden either way.
        if (mActivity instanceof TabletMainActivity) {
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity() && !mActivity.isSoftKeyboardVisible()) {
                        TabletMainActivity tabletMainActivity = (TabletMainActivity) mActivity;
                        RichTextComposerCe editor = mEditTextContent;
                        editor.webViewRequestFocus(false);
                        tabletMainActivity.setFullScreenMode(true);
                    }

                    if (mEditSkittleSlideLayout != null) {
                        mEditSkittleSlideLayout.hide();
                    }
                }
            };

            if (com.evernote.ui.helper.Utils.isMainThread()) {
                request.run();
            } else {
                mHandler.post(request);
            }
        }

        // lock note if it is lockable and not an RTE note
        if(mNoteLockState.mIsLockable && !isRteNote()) {
            LOGGER.debug("startEditing(): Can acquire note lock. Acquiring note lock ...");

            // request the note lock
            getAccount().getNoteLockManager().acquireLock(getGuid(), mIsLinked, mIsBusinessNote, mNoteLockStatusCallback);
        }

        // Now that we have checked lock, create a draft.
        if (mDraftNote == null) {
            LOGGER.debug("startEditing(): draft is null, loading draft");
            initializeDraft(onSuccess);
        } else {
            if (onSuccess != null) {
                onSuccess.run();
            }
        }

        setIsUserEditing(true);
    }


    /**
     * After the base setup, shows at most one notice: the conflict banner first, then quota
     * exceeded for non-members of a space, then ENML size exceeded.
     */
    @Override
    public void startEditing(NoteIntent intent, Map<String, Attachment> lostAttachmentsMap) {
        super.startEditing(intent, lostAttachmentsMap);

        if (!TextUtils.isEmpty(mConflictNoteGuid)) {
            showNoteConflictBanner();
        } else if(NoteStateMask.isExceededQuota(mNoteStateMask) && !isSpaceMember()){
            // normal user
            showQuotaExceededUi(getAccount().info());
        } else if(NoteStateMask.isExceededEnmlSize(mNoteStateMask)){
            showEnmlLengthExceededDialog();
        }
    }

    /**
     * Full update: both the skittle and view mode are refreshed.
     */
    public final void setIsUserEditing(boolean isUserEditing) {
        setIsUserEditing(isUserEditing, false, false);
    }

    /**
     * Uses type 3378, which is not 3428, so the dialog gets both edit-now and cancel unless the
     * note belongs to a space or this is a SuperNoteFragment.
     */
    @Override
    public Dialog buildNoteLockInUseDialog(){
        return  buildNoteLockInUseDialog(3378);
    }

    /**
     * Returns only the attachments; the resource items built alongside them are thrown away.
     */
    @Override
    public ArrayList<Attachment> getResourcesForExport() {
        ArrayList<Attachment> resources = new ArrayList<>();
        getResourcesForExport(resources, new ArrayList<ExportResourcesAdapter.ResourceItem>());
        return resources;
    }

    /**
     * Activity types 1 and 2 may open while audio records.
     */
    @Override
    public boolean isSafeAudioRecordingActivity(int activityType) {
        return activityType == 2 || activityType == 1;
    }

    /**
     * The menu stays visible while recording.
     */
    @Override
    public boolean hideMenuDuringRecording() {
        return false;
    }

    /**
     * Audio always plays in place through mAudioController.
     */
    public boolean playAudioNative() {
        return true;
    }

    /**
     * Does nothing here, so refreshNoteFromServer's call to it schedules no periodic check.
     */
    @Override
    public void schedulePeriodicUsnCheckIfNeeded() {

    }

    @Override
    public String getFragmentName() {
        return "CeNoteFragment";
    }

    /**
     * Save and sync callback used by saveAndSync and the other save paths. init arms it;
     * finishProcess dismisses the dialog and runs onSuccess unless cancelled. A save without sync
     * finishes on save, and a sync save finishes when the sync ends, after the uploaded guid is
     * adopted. Aborts dismiss the dialog and show the validation message.
     */
    public class MyBgSyncSaveCallbackExtended extends Draft.BgSyncSaveCallbackExtended {

        /**
         * Set only by cancel(); finishProcess checks it before running onSuccess.
         */
        public boolean cancelled = false;
        public boolean sync;
        public Runnable onSuccess;
        public ProgressDialog dialog;

        public MyBgSyncSaveCallbackExtended(){
            // Bound to the note guid current at construction time.
            super(Evernote.getEvernoteApplicationContext(), getGuid());
        }

        public void dismissDialog(){
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {
                LOGGER.error("Dismissing dialog",t);
            }
        }

        /**
         * Dismissal always happens, and onSuccess runs once per call unless cancelled.
         */
        public void finishProcess(){
            dismissDialog();
            if (!cancelled) {
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        }

        public void init(Runnable onSuccess, boolean sync, ProgressDialog dialog){
            this.onSuccess = onSuccess;
            this.sync = sync;
            this.dialog = dialog;
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * Marks the note as existing. A sync save keeps the dialog until the sync callbacks
         * arrive.
         */
        @Override
        public void onSaveFinish() {
            LOGGER.debug("saveAndSync::onSaveFinished");
            mbIsExistingNote = true;
            if (!sync) {
                finishProcess();
            }
        }

        /**
         * A null result shows the generic not-saved message; otherwise the validation message is
         * shown.
         */
        @Override
        public void onSaveAborted(ValidationResult result) {
            LOGGER.debug("saveAndSync::onSaveAborted");
            dismissDialog();
            if (result == null) {
                ToastUtils.showToast(com.obnevio.everconnection.R.string.not_saved_note_editor_message);
            } else {
                ToastUtils.showToast(result.errorMessage);
            }
        }

        @Override
        public void onSaveSkipped() {
            LOGGER.debug("saveAndSync::onSaveSkipped");
            finishProcess();
        }

        @Override
        public void onSyncFinished() {
            LOGGER.debug("saveAndSync::onSyncFinished");
            finishProcess();
        }

        /**
         * finishProcess runs only if handleCurrentNoteUploaded emits a value. For another note's
         * upload the Maybe is empty, and neither the dialog nor onSuccess is touched.
         */
        @Override
        public void onBgSyncFinished(Intent data) {
            final String newGuid = data.getStringExtra("guid");
            final String oldGuid = data.getStringExtra("old_guid");

            handleCurrentNoteUploaded(oldGuid, newGuid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isNewNote()) {
                        setIsNewNote(false);
                        onNewNoteUploaded();
                    }
                    finishProcess();
                }
            });
        }

        /**
         * A sync abort only dismisses the dialog; onSuccess does not run unless a subclass handles
         * it.
         */
        @Override
        public void onBgSyncAborted() {
            LOGGER.debug("saveAndSync::onBgSyncAborted " + SystemUtils.getCurrentStackTraceAsString(5));
            dismissDialog();
        }
    }

    /**
     * Hook read by onNoteShareClicked; returning true shows the RTE conversion prompt instead of
     * sharing. Always false in this class.
     */
    public boolean interceptNoteShare() {
        return false;
    }

    //***************************FIND IN NOTE***************************

    /**
     * Controls the find in note search view of the toolbar and shows the search word index and result count
     */
    public class FindInNoteControl implements TextWatcher, View.OnClickListener, MenuItem.OnActionExpandListener {
        /**
         * Bundle keys for the search term, the current match index and the match count. The
         * constructor reads them and onSaveInstanceState writes them.
         */
        public static final String SI_FIND_IN_NOTE_SEARCH = "SI_FIND_IN_NOTE_SEARCH";
        public static final String SI_CURRENT_WORD_INDEX = "SI_CURRENT_WORD_INDEX";
        public static final String SI_TOTAL_MATCHING_TERMS = "SI_TOTAL_MATCHING_TERMS";

        /**
         * mCurrentWordIndex is zero-based; the counter shows it plus one.
         */
        public int mCurrentWordIndex;
        public int mTotalMatchingTerms;
        public String mSearchTerm;
        /**
         * The toolbar item whose action view hosts the search box. attachToMenuItem sets it and
         * also uses it to detect re-attachment.
         */
        public MenuItem mSearchMenuItem;
        public TextView mFindCountView;
        public View mSearchInNoteView;
        public EditText mFindNoteSearchBox;
        public FindInNoteProvider.Listener mFindCallback;
        public Menu mOptionsMenu;

        /**
         * set to true if on next menu item expansion, we should request keyboard focus
         * and place cursor in the search box: this is the case when the FindInNoteControl view
         * has just been created, as opposed to only just restored.  If only restored the user was
         * most likely stepping through instances of the search term and does not wish to jump
         * to editing the term in the search box
         */
        public boolean mRequestFocusOnExpand;

        /**
         * Restores the term and counts from the fragment's saved bundle, or starts empty, and
         * registers the find listener with the editor, so mEditTextContent must already exist.
         */
        public FindInNoteControl(Bundle args) {
            if (args != null) {
                mSearchTerm = args.getString(SI_FIND_IN_NOTE_SEARCH, "");
                mCurrentWordIndex = args.getInt(SI_CURRENT_WORD_INDEX, 0);
                mTotalMatchingTerms = args.getInt(SI_TOTAL_MATCHING_TERMS, 0);
            } else {
                mSearchTerm = "";
                mCurrentWordIndex = 0;
                mTotalMatchingTerms = 0;
            }
            mFindCallback = new FindInNoteProvider.Listener() {
                @Override
                public void onFindResultReceived(int currentIndex, int matchingTerms, boolean range) {
                    updateFindCount(currentIndex, matchingTerms);
                }
            };
            mEditTextContent.setFindListener(mFindCallback);
        }

        //manages save state of menu item and links onto bound menu
        public void attachToMenu(Menu menu) {
            // Remembers the menu for showOnlyFindNoteMenuItem; a menu without the search item is
            // ignored. When a search is active, only the search item stays visible.
            mOptionsMenu = menu;
            MenuItem searchItem = menu.findItem(com.obnevio.everconnection.R.id.search_in_note);
            if (searchItem == null) {
                return;
            }
            attachToMenuItem(searchItem);
            if (mFindingInNote) {
                showOnlyFindNoteMenuItem(menu, searchItem);
            }
        }

        public void showOnlyFindNoteMenuItem(Menu menu, MenuItem menuItem) {
            ActionBarUtil.hideAllItems(menu);
            menuItem.setVisible(true);
        }

        //manages save state in initializing view and hooking on listeners
        public void attachToMenuItem(MenuItem foundNoteItem) {
            if (mSearchMenuItem == foundNoteItem) {
                //already attached, no work needed -- note attach happens on menu recreation
                return;
            }

            // A new item gets its count view, search box, editor action and buttons wired afresh,
            // and a saved count is shown at once.
            mSearchMenuItem = foundNoteItem;
            mSearchInNoteView = foundNoteItem.getActionView();
            mFindCountView = (TextView) mSearchInNoteView.findViewById(com.obnevio.everconnection.R.id.find_count);

            if (mTotalMatchingTerms > 0) {
                updateFindCount(mCurrentWordIndex, mTotalMatchingTerms);
            }

            mFindNoteSearchBox = (EditText)mSearchInNoteView.findViewById(com.obnevio.everconnection.R.id.note_search_text_box);
            // The watcher is removed before setText, so restoring the term does not start a
            // search.
            mFindNoteSearchBox.removeTextChangedListener(this);
            mFindNoteSearchBox.setText(mSearchTerm);

            mFindNoteSearchBox.addTextChangedListener(this);
            mFindNoteSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        mEditTextContent.findNext(true);
                        return true;
                    }
                    return false;
                }
            });

            // Up and down step through matches; x clears the box.
            int[] searchMenuButtonIds = {
                    com.radaee.R.id.up, com.obnevio.everconnection.R.id.down, com.obnevio.everconnection.R.id.x
            };
            for (int id : searchMenuButtonIds) {
                mSearchInNoteView.findViewById(id).setOnClickListener(this);
            }

            foundNoteItem.setOnActionExpandListener(this);
        }

        //collapses search menu item and closes menu
        public void collapse() {
            if (mSearchMenuItem != null) {
                mSearchMenuItem.collapseActionView();
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The keyboard is hidden before stepping so the highlighted match is not covered.
            if (id == com.radaee.R.id.up) {
                KeyboardUtil.hideKeyboardWithContentView(mActivity);
                mEditTextContent.findNext(false);
            } else if (id == com.obnevio.everconnection.R.id.down) {
                KeyboardUtil.hideKeyboardWithContentView(mActivity);
                mEditTextContent.findNext(true);
            } else if (id == com.obnevio.everconnection.R.id.x) {
                //user pressed the clear button
                mFindNoteSearchBox.setText("");
                updateFindCount(0, 0);
            }
        }

        /**
         * An empty term clears highlights and the counter. Otherwise the editor searches and
         * reports counts through mFindCallback.
         */
        public void performFind(String searchString) {
            mSearchTerm = searchString;
            if (mSearchTerm.isEmpty()) {
                mEditTextContent.findClear();
                updateFindCount(0, 0);
            } else {
                mEditTextContent.find(mSearchTerm);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //do nothing
        }

        /**
         * Unchanged terms are skipped, which also avoids a repeat search when a restored term sets
         * the same text.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String search = editable.toString();
            if (mSearchTerm.equals(search)) {
                //the search term is the same, no work to do
                return;
            }
            performFind(search);
        }

        /**
         * Leaving search clears the flag and the highlights, restores the toolbar on the next loop
         * pass, refreshes the skittle and shadow, and hides the keyboard. The term is kept for the
         * next expand.
         */
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            LOGGER.debug("FindInNoteControl -- onMenuItemActionCollapse");
            mFindingInNote = false;
            mEditTextContent.findClear();
            restoreToolbarMenuItems(); // Refresh toolbar.
            updateEditSkittleAppearance();
            ActionBarUtil.refreshToolbarShadow(mActivity, CeNoteFragment.this);
            KeyboardUtil.hideKeyboardWithContentView(mActivity);
            return true;
        }

        /**
         * Posted so refreshToolbar runs after the collapse callback returns.
         */
        @SupportLibHack
        public void restoreToolbarMenuItems() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshToolbar();
                }
            });
        }

        /**
         * Sets the searching flag and re-runs any kept term. On a fresh start it moves focus to
         * the search box once attached, 200 ms later, with all text selected.
         */
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            LOGGER.debug("FindInNoteControl -- onMenuItemActionExpand");
            mFindingInNote = true;
            updateEditSkittleAppearance();
            ActionBarUtil.refreshToolbarShadow(mActivity, CeNoteFragment.this);

            if (!TextUtils.isEmpty(mSearchTerm)) {
                performFind(mSearchTerm);
            }

            // Only a fresh start takes focus; restored searches leave focus alone.
            if (mRequestFocusOnExpand) {
                //restore focus to the search edit box for fast editing navigation
                mFindNoteSearchBox.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        mEditTextContent.clearFocusFromWebView();
                        //focus the search box after a delay
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                com.evernote.ui.helper.Utils.focusOnEditText(mFindNoteSearchBox);
                                //selects all text for fast editing
                                Selection.selectAll(mFindNoteSearchBox.getText());
                            }
                        }, 200);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        // One-shot: the listener removes itself when the view detaches.
                        view.removeOnAttachStateChangeListener(this);
                    }
                });
                mRequestFocusOnExpand = false;
            }
            return true;
        }

        public void onSaveInstanceState(Bundle outState) {
            outState.putString(SI_FIND_IN_NOTE_SEARCH, mSearchTerm);
            outState.putInt(SI_CURRENT_WORD_INDEX, mCurrentWordIndex);
            outState.putInt(SI_TOTAL_MATCHING_TERMS, mTotalMatchingTerms);
        }

        public void requestFocusOnNextExpand() {
            mRequestFocusOnExpand = true;
        }

        /**
         * An empty term forces 0 of 0. The counter shows index plus one over total, so index 2 of
         * 7 reads '3 / 7', and it is blank with no matches or a negative index. mFindCountView
         * must already be attached.
         */
        public void updateFindCount(int wordIndex, int totalMatchingTerms) {
            if (mSearchTerm == null || mSearchTerm.isEmpty()) {
                wordIndex = 0;
                totalMatchingTerms = 0;
            }
            mTotalMatchingTerms = totalMatchingTerms;
            mCurrentWordIndex = wordIndex;
            // A negative index from the editor blanks the counter even when matches exist.
            if (mCurrentWordIndex >= 0 && mTotalMatchingTerms > 0) {
                mFindCountView.setText((mCurrentWordIndex + 1) + " / " + mTotalMatchingTerms);
            } else {
                mFindCountView.setText("");
            }
        }
        /**
         *
         * @param item menu item associated with find in note
         */
        public void startFindInNote(MenuItem item) {
            // A user-started search requests focus for the search box.
            requestFocusOnNextExpand();
            startFindInNoteInternal(item);
        }

        /**
         * Uses the last attached item; callers decide about focus beforehand. With no item,
         * nothing starts.
         */
        public void startFindInNote() {
            if (mSearchMenuItem != null){
                startFindInNoteInternal(mSearchMenuItem);
            } else {
                LOGGER.warn("No last known find in note item, cannot start find in note");
            }
        }

        /**
         * Attaches if needed and returns when already expanded. Otherwise it expands the item and
         * hides every other menu item.
         */
        public void startFindInNoteInternal(MenuItem item) {
            BreadcrumbLogger.logEvent("Find in note mode started in CE");
            attachToMenuItem(item);
            if (item.isActionViewExpanded()) {
                return;
            }

            //explicitly stating menu item must be expanded, menu listeners
            //are not guaranteed to be called and cannot trust they will
            item.expandActionView();
            //explicitly hide the other menu items so that only the find in note item is shown
            showOnlyFindNoteMenuItem(mOptionsMenu, item);
        }
    }
}
