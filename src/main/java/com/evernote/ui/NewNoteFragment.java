package com.evernote.ui;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.state.State;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.TimeExpiringValue;
import com.evernote.help.Tutorial;
import com.evernote.location.Address;
import com.evernote.note.Note;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.RichLink;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.IntentUtil;
import com.evernote.util.function.Lazy;
import com.obnevio.ocr.bean.OcrImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import android.app.Dialog;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.edam.note.locking.NoteLockResult;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.location.LocationUtil;
import com.evernote.note.composer.AutoTitle;
import com.evernote.note.composer.NoteModificationManager;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.MyLooper;
import com.evernote.util.ToastUtils;
import java.util.concurrent.CountDownLatch;
import android.app.Activity;
import android.app.KeyguardManager;
import android.media.AudioManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccount;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.provider.SDCardManager;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.util.ActionTracker;
import com.evernote.util.ExifUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.MimeUtil;
import com.evernote.util.SystemService;
import com.google.common.collect.Lists;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.everconnection.R;
import com.obnevio.mindmap.MindMapFragment;
import com.obnevio.supernote.editor.SuperNoteHelperKt;
import com.obnevio.supernote.note.SuperNoteFragment;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import android.content.IntentFilter;
import com.evernote.client.AppAccountInfo;
import com.evernote.help.TutorialManager;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.Global;
import com.evernote.util.StringUtils;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import com.evernote.android.edam.note.repair.EnmlRepairDialog;
import com.evernote.asynctask.EnmlAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SimpleSpotlightDialog;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.BaseTextWatcher;
import com.evernote.util.DialogUtil;
import android.content.ClipData;
import android.content.ClipboardManager;
import com.evernote.android.edam.note.locking.NoteSyncManager;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.note.NoteIntent;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.util.DraftFileUtils;
import com.evernote.util.MemoryStatus;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TextUtil;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashMap;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.asynctask.CipherAsyncTask;
import com.evernote.help.RectSpotlightView.RectSpotlight;
import com.evernote.help.SpotlightDialog.LayoutPrefs;
import com.evernote.help.Tutorial.StepImpl;
import com.evernote.help.Tutorial.StepRef;
import com.evernote.note.NoteDraft;
import com.evernote.note.NoteNotesHelper;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.validation.GuidNotFoundException;
import com.evernote.validation.WrongUsnException;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.cospace.module.CoSpaceNote;
import io.reactivex.schedulers.Schedulers;
import android.util.Pair;
import com.evernote.AppComponent;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.permission.sharing.FileSharing;
import com.evernote.client.AppAccountManager;
import com.evernote.client.SyncService;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.ActivityUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.SystemUtils;
import com.obnevio.main.activity.VoiceMainActivity;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.annotation.MenuRes;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.eninkcontrol.store.PenkitUtils;
import com.evernote.location.Position;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.note.composer.undo.IUndoManager;
import com.evernote.publicinterface.EvernoteContract;
import com.google.android.gms.drive.Metadata;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.audiotranscribe.tracker.TranscribeTracker;
import com.obnevio.ocr.OcrEngine;
import com.obnevio.ocr.note.OcrEditNote;
import io.reactivex.functions.Function;
import org.jetbrains.annotations.NotNull;
import android.view.MenuItem;
import com.evernote.config.ConfigurationManager;
import com.evernote.help.FeatureDiscoveryUtil;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.evernote.util.LogUtil;
import java.io.FileInputStream;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.ImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicTag;
import com.evernote.android.pagecam.PageCamPostIt;
import com.evernote.note.Reminder;
import com.evernote.util.ResourceAppDataUtil;
import java.net.URI;
import java.util.Collections;
import androidx.annotation.StringRes;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.permission.PermissionFileUtil;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.sync.UpsyncFailureDialogActivity;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import java.io.BufferedInputStream;
import org.json.JSONException;
import org.json.JSONObject;
import com.evernote.audio.record.RecordingControllerSuperNote;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import com.evernote.audio.record.RecordingController;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.EmptyObserver;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceMemberHelperWrapper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.widget.EvernoteEditWebView;
import com.obnevio.utils.DarkModeUtils;
import io.reactivex.Completable;
import android.os.Message;
import com.evernote.ui.widget.TopStaticBannerView;
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher;
import java.text.DateFormat;
import android.content.ContentUris;
import android.content.res.Configuration;
import android.database.Cursor;
import android.provider.MediaStore;
import com.evernote.messages.HvaCards;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.cooperation.SpaceErrorToastUtils;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.validation.DataLossException;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBus;
import android.graphics.Rect;
import android.view.WindowManager;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewGroup;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.tablet.TabletMainActivity;
import com.obnevio.audiotranscribe.controller.TranscribeController;
import com.obnevio.main.util.MainActivityUtil;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import android.os.Parcelable;
import com.evernote.messages.UpsellDialogActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.context.ContextManager;
import com.evernote.validation.ValidationResult;
import android.view.Window;
import androidx.core.content.ContextCompat;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.ui.note.history.VersionDetailFragment;
import com.evernote.util.UpsellUtil;
import ext.android.content.ContextExtensionsKt;
import androidx.annotation.MainThread;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import com.evernote.billing.BillingUtil;
import com.evernote.database.type.Resource;
import com.evernote.messages.ClipperUpsellDialogActivity;
import java.util.Calendar;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.StorageMigrationJob;
import com.evernote.help.TutorialCards;
import com.evernote.ui.gallery.GalleryActivity;
import android.os.Looper;
import android.widget.ScrollView;
import com.evernote.enml.EDAMResourceAdapter;
import com.obnevio.audiotranscribe.common.TranscribeType;
import com.obnevio.audiotranscribe.controller.NoteTranscribeController;
import android.os.ParcelFileDescriptor;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.util.function.Optional;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import kotlin.Triple;
import com.evernote.cardscan.CardscanNoteFragment;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.ThreadUtil;
import com.obnevio.everconnection.flutter.FlutterApi;
import java.util.Arrays;
import com.evernote.note.composer.draft.MetaInfoHelper;
import com.evernote.util.NotebookManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.webkit.JavascriptInterface;
import androidx.annotation.LayoutRes;
import androidx.annotation.VisibleForTesting;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.note.composer.draft.NoteContent;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.ui.helper.EvernoteJavascriptInterface;
import android.preference.PreferenceActivity;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;

/**
 * Base fragment for composing a note, generic over the rich text composer type it edits with. It
 * listens for composer, tutorial, toolbar and global layout callbacks.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements
        RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler,
        ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final String EXTRA_HIGHLIGHT_ATTACHMENT = "extra_highlight_attachment";

    public static final String EXTRA_FROM_WIDGET = "extra_from_widget";

    public static final String ACTION_STOP_AUDIO_NOTE = "com.obnevio.everconnection.action.STOP_AUDIO_NOTE";
    public final static String RTE_SHARE_GUIDE_SHOWED = "rte_share_guide_showed";
    public final static String WECHAT_SHARE_GUIDE_SHOWED = "wechat_share_guide_showed";
    public final static Logger LOGGER = Logger.getLogger("NewNoteFragment");
    public static final String GA_NAME = "NewNoteFragment";
    /**
     * Compile-time false, so blocks guarded by it are dropped from the build.
     */
    public static final boolean DEBUG = false;
    /**
     * 1 minute = 60,000 ms.
     */
    public static final long DEFERRED_SAVE_DELAY = TimeUnit.MINUTES.toMillis(1);
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static final int SHOW_PROGRESS_MIN_FILE_SIZE = 5 * 1024 * 1024;
    public static final int EDITOR_POLL_FREQUENCY = 50000;
    public static final int MAX_ADDRESS_FETCH_RETRY = 3;
    public static final int RECORDING_PHONE_STATE_CHECK_INTERVAL_MS = 1000;
    public static final boolean SWITCH_TO_EDITING_ON_HEADER_CHANGES = true;
    public static final int MIN_WIDTH_FOR_UNDO_REDO_TO_SHOW_AS_ACTION = 336;

    // undo/redo go to the action bar only when the smaller screen side is wide enough
    public static final Lazy<Boolean> UNDO_REDO_IN_ACTION_BAR = new Lazy<Boolean>() {
        @Override
        public Boolean compute() {
            // Taking the smaller side makes the result the same in both orientations. For example,
            // 360x640 dp gives 360 >= 336, so true, while 320x533 dp gives 320, so false.
            return Math.min(Utils.getScreenHeightInDpi(), Utils.getScreenWidthInDpi())
                    >= MIN_WIDTH_FOR_UNDO_REDO_TO_SHOW_AS_ACTION;
        }
    };

    /**
     * A title is 1 to 255 characters: 1 + 253 + 1. The first and last characters may not be
     * control or space-separator characters, and no character may be a control, line or paragraph
     * separator. So "a" and "a b" match, while "", " a" and any title containing a tab do not.
     */
    public static final Pattern NOTE_TITLE_PATTERN =
            Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    /**
     * Request codes must stay distinct from each other to route results; the gaps in the numbering
     * are free.
     */
    public final static int REQUEST_CODE_NEW_SNAPSHOT = 102;
    public final static int REQUEST_CODE_ATTACH = 103;
    public final static int REQUEST_CODE_LOGIN = 104;
    public final static int REQUEST_CODE_NEW_MARKUP = 107;
    public final static int REQUEST_CODE_MARKUP = 108;
    public final static int REQUEST_CODE_NEW_VIDEO = 109;
    public final static int REQUEST_CODE_MULTI_SNAPSHOT = 110;
    public final static int REQUEST_CODE_PAGECAMERA_SNAPSHOT = 111;
    public static final int REQUEST_CODE_EDIT = 114;
    public final static int REQUEST_CODE_NOTE_INFO = 116;
    public static final int REQUEST_CODE_ADD_TO_NOTE = 117;
    public static final int REQUEST_CODE_CE_MENU = 118;
    public final static int REQUEST_CODE_CE_NOTE_LINK = 120;
    public final static int REQUEST_CODE_ALBUM = 122;
    public static final int REQUEST_CODE_AUDIO_FILE = 126;
    /**
     * 4 * 1024 = 4,096 bytes.
     */
    public static final int MIN_NOTE_OVERHEAD_SIZE = 1024 * 4; // 4KB
    /**
     * Dialog ids are not kept in order, so check every value in this list before adding one. Each
     * id must differ from all the others for the dialogs to be told apart.
     */
    public static final int DLG_EXIT_CONFIRMATION = 3384;
    public static final int DLG_ATTACHMENT_OPTIONS = 3385;
    public static final int DLG_PROGRESS = 3386;
    public static final int DLG_ERROR = 3387;
    /**
     * Lies outside the 33xx range used by the other dialog ids, but still must not equal any of
     * them.
     */
    public static final int DLG_UNSUPPORTED_ATTACHMENT = 311;
    public static final int DLG_VOICE_REC_INTERRUPT = 3388;
    public static final int DLG_FD_SAVE = 3390;
    public static final int DLG_FD_MARKUP_LIST = 3393;
    public static final int DLG_FD_MARKUP_SUBLIST = 3401;
    public static final int DLG_TOMORROW_LIST = 3405;
    public static final int DLG_FD_FIRST_NOTE = 3406;
    public static final int DLG_FD_NEED_TO_ADD_REMINDER = 3407;
    public static final int DLG_DOWNLOADING_LATEST_NOTE = 3408;
    public static final int DLG_NOTE_TOO_BIG_TO_EDIT = 3409;
    public static final int DLG_FD_INK_NAVIGATION = 3412;
    public static final int DLG_PROGRESS_DECRYPT = 3413;
    public static final int DLG_INK_TAP_TO_EDIT = 3414;
    public static final int DLG_NOTE_SAVE_PROGRESS = 3415;
    public static final int DLG_NOTE_IMAGE_SIZE_EXCEEDED = 3416;
    public static final int DLG_NOTE_INSUFFICIENT_MEMORY_FOR_NEW_NOTE = 3418;
    public static final int DLG_CREATING_DRIVE_DOC = 3431;
    public static final int DLG_LINKING_DRIVE_DOC = 3432;
    public static final int DLG_SPOTLIGHT_ATTACHMENTS = 3437;
    public static final int DLG_RICHLINK_OPTIONS = 3435;
    public static final int DLG_NOTE_OPEN_PROGRESS = 3394;
    public static final int DLG_NOTE_STATS = 3438;
    public static final int DLG_HTML_TEXT_REASON = 3396;
    public static final int DLG_DECRYPT_TEXT = 3410;
    public static final int DLG_DELETE_CONFIRMATION = 3411;
    public static final int DLG_CONTENT_LOADING_ERROR = 3442;
    /**
     * The SI_ strings are bundle keys. Renaming one means state saved under the old key is no
     * longer found on restore.
     */
    public static final String SI_DECRYPTION_REQUEST = "SI_DECRYPTION_REQUEST";
    public static final String SI_MESSAGE_THREAD_ID = "MESSAGE_THREAD_ID";
    public static final String SI_PENDING_ATTACHMENT_INTENT = "SI_PENDING_ATTACHMENT_INTENT";
    public static final String SI_PENDING_ATTACHMENT_TYPE = "SI_PENDING_ATTACHMENT_TYPE";
    public static final int DLG_ATTACHMENT_EDIT_CHOICE = 3404;

    public static final String SI_HIDE_HELP = "SI_HIDE_HELP";
    public static final String SI_PENDING_EDIT_RESOURCE = "SI_PENDING_EDIT_RESOURCE";
    public static final String SI_PENDING_EDIT_RESOURCE_INTENT = "SI_PENDING_EDIT_RESOURCE_INTENT";
    public static final String SI_PENDING_EXTERNAL_CAMERA_OPEN = "SI_PENDING_EXTERNAL_CAMERA_OPEN";
    public static final String SI_PENDING_REPLACE_ATTACHMENT_RESULT = "SI_PENDING_REPLACE_ATTACHMENT_RESULT";
    public static final String SI_GUID = "SI_GUID";
    public static final String SI_BUSINESS_NOTEBOOK = "biz_nb";
    /**
     * Message codes for the handler; 202 and 204 are not used here.
     */
    public static final int MSG_EXIT_ACTIVITY = 201;
    public static final int MSG_HANDLE_UPDATE_TIMER = 203;
    public static final int MSG_GOT_ACCURATE_LOCATION = 205;
    public static final int MSG_GET_ADDRESS = 206;
    public static final int MSG_GET_AUTO_TITLE = 207;

    public static final int MSG_DLG_PROGRESS = 208;
    public static final int MSG_DLG_NOTE_OPEN_PROGRESS = 209;
    public static final int MSG_DEFERRED_SAVE = 210;
    public static final int MSG_ANNOTATE_DOWNLOADED_ATTACHMENT = 211;
    public static final String SI_NOTEBOOK_PERMISSION = "nb_perm";
    public static final String SI_SALES_FORCE_URL = "SI_SALES_FORCE_URL";
    public static final String EXTRA_SALESFORCE_ONE_RETURN_URL = "SFActionCompleteUrl";
    public static final String SI_SAVE_GUID_ON_SUCCESS = "SI_SAVE_GUID_ON_SUCCESS";
    public String mNoteTitleHint = null;

    /**
     * Optional title and body for dialog 3421. An empty or null value makes that dialog keep its
     * default text.
     */
    public String mShowDialogOnSuccessTitleString = null;
    public String mShowDialogOnSuccessBodyString = null;
    public boolean mShowDialogOnSuccessOnlyIfImagesPresent = false;
    // note guid, to handle some action after successfully saved
    @State
    public String mSaveGuidOnSuccess = null;

    public boolean mSuppressSaveToast;
    /**
     * Application context taken at construction, not the hosting activity's context.
     */
    public Context mContext = Evernote.getEvernoteApplicationContext();

    /**
     * Chooses the edit or create wording in the SD error dialog, and is passed negated to
     * createDraftObject when a draft is created lazily.
     */
    public boolean mbIsExistingNote;
    public boolean mbIsSearchPressed;
    @State
    public boolean mIsSingle;
    /**
     * Reads false again once the value expires.
     */
    public TimeExpiringValue<Boolean> mJustSaved = new TimeExpiringValue<Boolean>(2000) {
        @Override
        public synchronized void expire() {
            setValue(false);
        }
    };
    public boolean mbSilentSaveNote = false; // whether to finish after save
    public boolean mbSilentSaveVoice = false;
    public boolean mEditingUp = false;

    /** The layout */
    public ViewGroup mLayout;
    /**
     * This initializer runs during construction, so an override of getDefaultMenuResId in a
     * subclass runs before that subclass's own fields are initialized. It must not depend on them.
     */
    public int mActionBarMenuId = getDefaultMenuResId();

    /**
     * Cleared whenever dialog 3430 goes away, so the formatting bar can be refreshed without the
     * attachment menu.
     */
    public boolean mAttachmentMenuOpen = false;

    /**
     * The note being edited.
     */
    public Note mNote;

    public TextView mHdrTitleStatus;
    public MaterialMenuDrawable mDoneDrawable = null;
    public StretchScrollView mMainScrollView;
    public WebView mWebView;
    public long mMessageThreadId;

    /**
     * Volatile so a write on one thread is seen on another without locking; mBestLocation below is
     * not volatile.
     */
    public volatile Address mBestAddress;

    /**
     * Volatile so a fix stored by the location listener is visible to other threads that read it.
     */
    public volatile Location mCurrentLocation;

    /**
     * Geo location information for the note.
     */
    public Location mBestLocation;
    // 用于同步权限之前拿不到图片，待权限获取成功后自动重启生成
    public Intent mPendingAttachmentIntent;
	// used to hold uri to save the picture
	public Uri mResultUri = null;
    public DraftResource mResultResource = null;

    /**
     * Set while a replace waits for storage permission. Cleared at the start of each
     * handleReplaceAttachmentResult.
     */
    public boolean mPendingReplaceAttachmentResult;
    public ViewGroup mNoteToolbarHolder;
    /**
     * View targeted by the delete confirmation. It is highlighted while the prompt is open and
     * cleared when the prompt closes.
     */
    public IRichViewGroup mNavigationView;
    /**
     * -1 until a navigation view is chosen.
     */
    public int mNavigationViewId = -1;
    public int mUSN;

    /////////////////////////////////////////////////////////////////////////////////////////
    // Status variables

    public long mCurrentContentSize = 0;
    public long mCurrentAttachmentSize = 0;
    public long mCurrentImageAttachmentSize;
    public int mNoteStateMask;

    /** note lock timed out */
    public boolean mTimingOut;

    // ---- postit ----

    public Map<Integer, PostItSettingsActivity.PostItInfo> mPostitInfoMap;

    // ---- tag list ----

    public ArrayList<String> mTagListOriginal = null;
    public ArrayList<String> mTagList = null;

    /** The notebook choosen on this activity **/
    public String mNotebookGuid = null;
    @State
    public boolean mUseDefaultBusinessCardNotebook = true;
    public String mSourceUrl = null;

    /** The salesforce url to return **/
    public String mSalesforceUrl;
    public NotebookRestrictions mNotebookRestrictions = null;

    /**
     * Created lazily by revertToLastVersion when still null.
     */
    public Draft mDraftNote = null;
 // The object that represents the current note that is being
    // edited to the DB.
    // denoted since when a conflict occurs while waiting for the lock check, and the note is
    // already reloaded in the editor with the server note, remove the progress dialog.
    public boolean mDismissNoteLockProgressOnLoad = false;

    // Set when a conflict note was created; the conflict dialog is shown on the next meta info change.
    public boolean mShowConflictDlgOnTitleChange = false;
    /**
     * A set, so adding the same Runnable twice keeps one entry. HashSet is not synchronized.
     */
    public final Set<Runnable> mDraftActions = new HashSet<>(2);
    /**
     * Monitor object for blocks that synchronize on this fragment's state.
     */
    public final Object mLock = new Object();
    public boolean isSmartTableActive;

    public Uri mSourceUri = null;
    /**
     * -1 until a picture id is recorded.
     */
    public long mLastPicId = -1;
    public long mLastPicDateTaken;

    public BaseRecordingController mRecordingController;

  /**
   * exit action held back while a voice recording is running
   */
  public Runnable mRecordingDeferredAction;

    /**
     * Baseline last-modified time. A returned file must be newer than this unless the quick-media
     * path vouches for it.
     */
    public long mResultModifiedTimeStamp;

    /**
     * Set while an edit result waits for storage permission. Cleared when
     * handleOnEditResourceResult rejects the edit.
     */
    public boolean mPendingEditResource;
    public Intent mPendingEditResourceIntent;
    public boolean mInsertFirstAudio = false;
    public boolean mIsFromImportAudio = false;
    public boolean mClickTranscriptionFirstAudio;

    public volatile boolean mbVoiceRecording = false;
    public boolean mVideoCaptureEnabled;
    public boolean mPageCameraEnabled;

	// current state
	public boolean mIsCameraRunning;

    public boolean mIsLocationSet;

    /**
     * Text Editor for editing/viewing the note's content.
     */
    public TextComposer mEditTextContent;
    /**
     * -1 while no edit text is selected.
     */
    public int mEditTextIndex = -1;
    public final NewNoteFragment<TextComposer>.JSEditBlock mEditBlock = new JSEditBlock();
    /**
     * Never null; Position.EMPTY stands for no position.
     */
    @NonNull
    public com.evernote.location.Position mPosition = com.evernote.location.Position.EMPTY;
    /**
     * Never null; Address.EMPTY stands for no address.
     */
    @NonNull
    public Address mAddress = Address.EMPTY;

    // ---- clicked attachment (context menu) ----

    public Attachment mClickedAttachment;

    /**
     * When set, the next replace result inserts a copy instead of replacing. It is cleared after
     * every replace that gets past the source lookup.
     */
    public boolean mClickedAttachmentDuplicate;
    public RichLink mClickedRichLink;
    public NewNoteFragment<TextComposer>.AttachOptionsDialogAdapter mAttachOptionsDialogAdapter;

    //The callback passed by RichTextComposer to perform action on user selected option presented by NewNoteFragment.RichLinkOptionsDialogAdapter
    public RichTextComposer.OptionSelectedCallback mRichLinkOptionCallback;

    public ToolbarManager mToolbarManager;
    public Menu mToolbarMenu;

    //savedstates
    public boolean mNewNote;
    public boolean mContentChanged;


  /**
   * set when the fragment exits to a safe activity, to defer the next save
   */
  public boolean mDeferNextSave = false;
    /**
     * Message text shown by the create/edit error dialog.
     */
    public String mErrorDialog;

    /**
     * This is saved with the instance state so the close-app decision survives recreation.
     */
    @State
    public boolean mErrorCloseApp;

    // ---- permissions ----

    public boolean mSkipLocationAndCalendarPermission;
    public boolean mAskForAllPermissionsAfterReturn;

    public static final String SI_INTENT = "SI_INTENT";
    public static final String SI_REMINDER = "SI_REMINDER";

    public static final String SI_IS_SRT = "SI_IS_SRT";

    public NewNoteFragment<TextComposer>.ExtendedRichTextComposerWatcher mRichTextWatcher;
    public RichTextComposerNative mEditBox;
    public RelativeLayout mEditBoxBtnLyt;

  /**
   * true if the note contains an ink resource
   */
  public boolean mWinInkNote = false;
    /**
     * If this fragment is recreated by orientation change.
     */
    public boolean isScreenRotation = false;
    public boolean notebookChangedOnce = false;

    public AsyncTask<Void, Void, String> mCipherAsyncTask;
    public DecryptionRequest mDecryptionRequest;

    // When set, further help popups are not shown.
    public boolean mHideHelp = false;
    public String mReasonForHtmlString;
    public ViewGroup mWhyHtmlEdit;
    public boolean mPostponedShowFirstReminderDialog;
    public boolean mSDCardBroadcastReceiverRegistered;
    public BroadcastReceiver mServiceLevelChangedBroadcastReceiver;
    public SharedPreferences.OnSharedPreferenceChangeListener mNotePrefListener;
    public int mSideMarginTablet;
    public String mSourceApplication;

    /** last time when there was an interaction with the UI */
    public long mTimeLastUserEvent;
    public boolean mTitleTouchEventHandled;

    //region Resume & Pause & Timer
    public boolean mNoteLockIsRequested;
    public boolean mNoteLockDraftInitialized;

    /** number of times the lock was acquired for the current edit session */
    public int mNoteLockAcquireCount;
    public boolean mNotelockTransientFlag;
    public boolean mNotelockSavedInstanceCalled;
    //used for note locking
    public long mNoteLockExpireTime;
    public boolean mIsNoteLockablePassed;

    // ---- notelock ----

    public Intent mNoteLockIntent;
    public Bundle mNotelockIntentBundle;

    /**
     * Holds the current note-lock progress dialog so that building it again can cancel the earlier
     * one first.
     */
    public ProgressDialog mNotelockProgressDlg;

    public static final String SI_TITLE = "TITLE";
    public static final String SI_IS_NEW_NOTE_EMPTY = "SI_IS_NEW_NOTE_EMPTY";
    public static final String SI_NOTEBOOK_GUID = "NOTEBOOK_GUID";

    public static final String SI_TAG_LIST = "TAG_LIST";
    public static final String SI_TAG_LIST_ORIGINAL = "TAG_LIST_ORIGINAL";

    public static final String SI_MODIFIED_TIMESTAMP = "MODIFIED_TIMESTAMP";
    public static final String SI_NEW_NOTE = "SI_NEW_NOTE";

    /** user id of the current lock holder */
    public int mNotelockUserid;

    public static final String SI_IS_NOTE_LOADED = "SI_IS_NOTE_LOADED";
    public static final String SI_IS_EDIT = "IS_EDIT";
    public static final String SI_NOTE_LOCKABLE = "lockable";
    public static final String SI_NOTE_LOCK_DRAFT_INIT = "draft_init";
    public static final String SI_NOTE_LOCK_SAVED_BUNDLE = "lock_saved_bundle";
    public static final String SI_NOTE_LOCK_INTENT = "lock_intent";
    public static final String SI_PICTURE_SOURCE_URI = "SI_PICTURE_SOURCE_URI";
    public static final String SI_IS_LINKED = "SI_IS_LINKED";
    public static final String SI_PICTURE_URI = "SI_PICTURE_URI";
    public static final String SI_IS_DELETED = "SI_IS_DELETED";
    public static final String SI_PICTURE_LAST_ID = "SI_PICTURE_LAST_ID";
    public static final String SI_PICTURE_LAST_DATE_TAKEN = "SI_PICTURE_LAST_DATE_TAKEN";
    public static final String SI_RESULT = "SI_RESULT";
    public static final String SI_RESULT_RESOURCE = "SI_SOURCE_RESOURCE";
    public static final String SI_ATTACH_DIALOG_ATTACHMENT = "SI_ATTACH_DIALOG_ATTACHMENT";
    public static final String SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE = "SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE";
    public static final String SI_SKIP_LOCATION_CALENDAR_PERMISSION = "SI_SKIP_LOCATION_CALENDAR_PERMISSION";
    public static final String SI_POSIT_NB_MAPPED_TAG = "SI_POSIT_NB_MAPPED_TAG";
    public static final String SI_POST_IT_LOGO_ATTACHED = "SI_POST_IT_LOGO_ATTACHED";
    public static final String SI_POST_IT_MAP = "SI_POST_IT_MAP";
    public static final String SI_POST_IT_COUNT = "SI_POST_IT_COUNT";
    public static final String SI_NOTE_CHANGED_IN_LAST_INSTANCE = "SI_NOTE_CHANGED_IN_LAST_INSTANCE";

    public static final String SI_NOTE_CONTENT_SIZE = "SI_NOTE_CONTENT_SIZE";
    public static final String SI_NAVIGATION_VIEW_POS = "SI_NAVIGATION_VIEW_POS";
    public static final String SI_TOOLBAR_EXPAND = "TOOLBAR_EXPAND";
    public static final String SI_NOTE_IMAGE_ATTACHMENT_SIZE = "SI_NOTE_IMAGE_ATTACHMENT_SIZE";

    public static final String SI_ASK_FOR_ALL_PERMISSIONS_RESUME = "SI_ASK_FOR_ALL_PERMISSIONS_RESUME";
    public static final String SI_ASKED_LOCATION_PERMISSIONS = "SI_ASKED_LOCATION_PERMISSIONS";
    public static final String SI_NOTE_ATTACHMENT_SIZE = "SI_NOTE_ATTACHMENT_SIZE";

    public Runnable mOneTimeTodoAddedCallback;

    /**
     * ConcurrentHashMap rejects null keys and values, so both the key and the OcrImage must be
     * non-null.
     */
    public ConcurrentHashMap<String, OcrImage> mOcrImageMap = new ConcurrentHashMap<>();
    /**
     * Unbounded queue that rejects null elements; offer always succeeds, and take blocks while the
     * queue is empty.
     */
    public LinkedBlockingQueue<IntentUtil.UriAndMime> mOcrQueue = new LinkedBlockingQueue<>();

    /** runnable that try to acquire */
    public final Runnable mNoteLockCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                LOGGER.debug("lock:runnable called :" + System.currentTimeMillis());

                // stops the acquire loop once the note is no longer lockable
                if (!mNoteLockState.mIsLockable) {
                    LOGGER.debug("lock:runnable note lockable check disabled");
                    return;
                }

                // an ongoing voice recording counts as user activity
                if (mbVoiceRecording) {
                    mTimeLastUserEvent = System.currentTimeMillis();
                }

                long current = System.currentTimeMillis();
                long diff = (current - mTimeLastUserEvent);
                // 149000 ms is 2 min 29 s without a user event. A voice recording resets the last
                // event on every run, so it never times out while recording.
                if (diff >= 149000L) {
                    LOGGER.debug("lock:inactivity timeout, closing editor lastEvent  = " + mTimeLastUserEvent + " current = " + current + " diff = " + diff);
                    mTimingOut = true;
                    handleNoteLockTimeout();
                } else {
                    LOGGER.debug("lock:runnable invoking lock status");
                    NoteLockManager lockManager = getAccount().getNoteLockManager();
                    lockManager.acquireLock(getGuid(), mIsLinked, mIsBusinessNote, mNoteLockStatusCallback);
                    LOGGER.debug("lock:runnable invoked lock status");
                }
            } catch (Throwable t) {
                LOGGER.error(t, t);
            } finally {
                // This runs after the timeout branch and after exceptions too. The lockable flag
                // is read again here, so a timeout that clears it ends the loop instead of
                // rescheduling.
                if (mNoteLockState.mIsLockable) {
                    LOGGER.debug("lock:runnable reset");
                    // re-add ourselves while the note is lockable
                    rescheduleNoteLockCheck(false);
                } else {
                    LOGGER.debug("lock:runnable NOT reset, stopping any remaining schedules");
                    stopNoteLockCheck();
                }
            }
        }

    };

    public final Runnable mReleaseNoteLockRunnable = new Runnable() {
        @Override
        public void run() {
            LOGGER.debug("Releasing lock");
            // The note is unmanaged before the release. The release passes no callback, so its
            // result never reaches the status callback.
            getAccount().getNoteLockManager().unmanageNoteLock(getGuid());
            getAccount().getNoteLockManager().releaseLock(getGuid(), mIsLinked, mIsBusinessNote, null);
        }
    };

    /** callback for the lock status */
    public final NoteLockManager.INoteLockCallback mNoteLockStatusCallback = new NoteLockManager.INoteLockCallback() {

        @Override
        public void result(final NoteLockResult lockResult) {
            final NoteLockManager.Operation operation = lockResult.operation;
            final NoteLockManager.OperationResult operationResult = lockResult.operationResult;

			/* handles case when we have already stopped editing the note */
            if (!mNoteLockState.mIsLockable) {
                LOGGER.debug("lock:runnable note lockable check disabled");
                betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS);
                return;
            }
            // An auth failure returns before any state update or UI work. The periodic check is
            // rescheduled by its own finally block regardless.
            if (operationResult == NoteLockManager.OperationResult.ERROR_EDAM_USER_AUTH) {
                LOGGER.error("lock: user auth has expired");
                return;
            }

            LOGGER.debug("lock:callback called " + operation + " result= " + operationResult
                    + " time = " + System.currentTimeMillis());
            NoteLockResult lockStatus = null;
            // The holder lookup runs on the callback's thread before posting to the handler, and
            // only while this client has not acquired the lock. Its result reaches the UI code
            // through whoHasTheLock and may be null if the lookup threw.
            if (operationResult ==  NoteLockManager.OperationResult.ERROR_ALREADY_LOCKED
                    && !lockHasBeenAcquired()) {
                // get the current lock status in order to show who has the lock
                try {
                    NoteLockManager lockManager = getAccount().getNoteLockManager();
                    lockStatus =  lockManager.getNotelockStatus(getGuid(), mIsLinked, mIsBusinessNote);
                } catch (Throwable e) {
                    LOGGER.error(e, e);
                }
            }


            // Lock state is updated before the UI work is posted, so the posted runnable always
            // runs after the update.
            updateNoteLockState(operation, operationResult, lockResult);

            final NoteLockResult whoHasTheLock = lockStatus;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try_lockUpdate:
                    try {
                        if (!isRteNote() ) {
                            LOGGER.debug("###### mNoteLockStatusCallback setViewers");
                            mViewPresenceLayout.setViewers(lockResult.viewers);
                        }
                        final Map<Integer, Viewer> viewers = lockResult.viewers;
                        if (viewers != null && !viewers.isEmpty()) {
                            mActivity.invalidateOptionsMenu();
                        }
                        // The switch uses the ordinal of the operation, so it depends on the
                        // declaration order of NoteLockManager.Operation. Reordering those
                        // constants silently routes results to the wrong branch.
                        switch (operation.ordinal()) {
                            case 2: {
                                // acquire
                                if (!isAttachedToActivity()) {
                                    // Once detached, the loop is stopped. A lock obtained anyway
                                    // is released at once, so it is not held with no editor open.
                                    disableNoteLockCheck();
                                    if (operationResult == NoteLockManager.OperationResult.SUCCESS) {
                                        LOGGER.debug("lock: acquireLock succeeded but activity dead,"
                                                + " release the lock: count = " + mNoteLockAcquireCount);
                                        getAccount().getNoteLockManager().releaseLock(getGuid(),
                                                mIsLinked,
                                                mIsBusinessNote,
                                                mNoteLockStatusCallback);
                                        // A labeled break leaves the whole try block, so no dialog
                                        // is removed and no flag is reset. The release result
                                        // comes back through this same callback as a release
                                        // operation, and that branch stops the check again.
                                        break try_lockUpdate;
                                    } else {
                                        LOGGER.debug("lock: acquireLock failed but activity dead,"
                                                + String.valueOf(operationResult), lockResult.mThrowable);
                                        break try_lockUpdate;
                                    }
                                }

                                // A draft already initialized from the lock flow is treated as a
                                // restart, which suppresses opening the note again.
                                boolean wasRestarted = mNoteLockDraftInitialized;

                                boolean bInitialize = false;
                                boolean showFail = false;
                                if (operationResult == NoteLockManager.OperationResult.SUCCESS) {
                                    LOGGER.debug("lock: acquireLock succeeded: count = "
                                            + mNoteLockAcquireCount
                                            + " comingFromSavedInstance = " + wasRestarted);
                                    // This expiry is compared against the clock in the failure
                                    // branch below, to decide whether retries may continue after
                                    // the lock was held.
                                    mNoteLockExpireTime = lockResult.mLockStatus.getLockRenewBy();

                                    // Only the first successful acquire of a session that is not a
                                    // restart syncs or opens the note. Later successes are
                                    // renewals: they refresh the expiry, reschedule and count.
                                    if (lockHasBeenAcquired() || wasRestarted) {
                                        // no op, the lock has been acquired already
                                        // or it is from a restart
                                    } else {
                                        GATracker.trackEvent("note", "note_lock", "note_locked", 0);
                                        /**
                                         * this is the first time that we successfully acquire the lock;
                                         */
                                        if (lockResult.hasUsnChanged()) {
                                            // The server copy is pulled in only when there are no
                                            // local unsaved changes. With local changes the code
                                            // falls through and opens the local version as it is.
                                            if (!lockResult.mLocalDirty) {
                                                mNoteLockAcquireCount++;
                                                LOGGER.debug("lock: acquireLock note is not dirty, can update");
                                                showOrUpdateLockProgressDialog(com.obnevio.everconnection.R.string.updating_note);
                                                NoteLockManager lockManager =
                                                        getAccount().getNoteLockManager();
                                                lockManager.updateLocalNote(getGuid(),
                                                        mIsLinked,
                                                        mNotebookGuid,
                                                        mNotebookRestrictions,
                                                        mIsBusinessNote,
                                                        mNoteLockStatusCallback);
                                                // Leaving here skips the reschedule and the second
                                                // count increment below, and keeps the progress
                                                // dialog up. The update result arrives as case 4,
                                                // which removes the dialog, loads the note and
                                                // restarts the check only if the user is still
                                                // editing.
                                                break try_lockUpdate;
                                            } else {
                                                LOGGER.error("lock: acquireLock note dirty, we cannot update");
                                            }
                                        } else {
                                            LOGGER.debug("lock: acquireLock usn is current");
                                        }
                                        bInitialize = true;
                                        LOGGER.debug("lock:launch note set");
                                    }


                                    LOGGER.debug("lock: acquireLock launched runnable");
                                    rescheduleNoteLockCheck(false);

                                    mNoteLockAcquireCount++;

                                } else if (operationResult == NoteLockManager.OperationResult.ERROR_ALREADY_LOCKED) {
                                    if (!lockHasBeenAcquired()) {
                                        LOGGER.debug("lock: user did not get the lock");
                                        // The holder id is taken only when the lookup succeeded
                                        // and the server reported a holder. Otherwise the previous
                                        // value is kept.
                                        if (whoHasTheLock != null && whoHasTheLock.mLockStatus.isSetLockHolderUserId()) {
                                            mNotelockUserid = whoHasTheLock.mLockStatus.getLockHolderUserId();
                                        }
                                        handleAlreadyLocked();
                                    }else {
                                        // Losing a lock that was held stops the loop and only
                                        // shows a toast. The editor stays as it is.
                                        LOGGER.error("lock: user lost the lock after acquiring it");
                                        disableNoteLockCheck();
                                        ToastUtils.showToast(com.obnevio.everconnection.R.string.note_lock_lost, Toast.LENGTH_LONG, Gravity.CENTER);
                                    }
                                } else if (operationResult ==
                                        NoteLockManager.OperationResult.ERROR_PERMISSION ||
                                        operationResult == NoteLockManager.OperationResult.ERROR_NOT_FOUND||
                                        operationResult == NoteLockManager.OperationResult.ERROR_EDAM) {
                                    // These errors are not retried. If the lock was never held,
                                    // the note is still opened, except on a restart, and the
                                    // failure toast is allowed.
                                    LOGGER.debug("lock:" + operation + ", acquireLock non recoverable error:" + operationResult);
                                    disableNoteLockCheck();
                                    if (!lockHasBeenAcquired()) {
                                        bInitialize = !wasRestarted;
                                        showFail = true;
                                        if (bInitialize) {
                                            LOGGER.debug("lock:launch note set");
                                        }
                                    }
                                } else {
                                    LOGGER.debug("lock:" + operation + ", acquireLock error:" + operationResult
                                            + " acquire count = " + mNoteLockAcquireCount);
                                    // if we haven't acquired a lock yet
                                    if (!lockHasBeenAcquired()) {
                                        // the lock did not recover or another failure so disable acquisition attempts
                                        disableNoteLockCheck();

                                        bInitialize = !wasRestarted; // will be false if it is a restart case
                                        if (bInitialize) {
                                            LOGGER.debug("lock:launch note set");
                                        }
                                        // show the failed message if the activity is resumed only.
                                        showFail = isResumed();

                                    } else {
                                        // we could not reacquire the lock
                                        long now = System.currentTimeMillis();
                                        LOGGER.debug("lock: current time =" + now + " expire time = " + mNoteLockExpireTime);
                                        // After the lock was held, a failed renewal is retried
                                        // until the last known expiry passes. From then on the
                                        // loop is disabled and no more acquires are scheduled.
                                        if (now >= mNoteLockExpireTime) {
                                            // lock expired, so stop trying to acquire
                                            LOGGER.debug("lock: expired disabling lock flow");
                                            disableNoteLockCheck();
                                        }else {
                                            LOGGER.debug("lock: still valid, continuing");
                                            // there will be another acquire
                                        }

                                    }
                                }

                                // Every acquire result that reaches this point removes the lock
                                // dialog, whatever the outcome.
                                betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS);
                                // The note is opened from here only if loading has not completed
                                // yet. The transient flag is true exactly when this path calls
                                // initExistingNote.
                                if (bInitialize && !mbIsNoteLoaded) {
                                    mNotelockTransientFlag = true;
                                    initExistingNote();
                                } else {
                                    mNotelockTransientFlag = false;
                                }


                                if (showFail) {
                                    // The failure toast is suppressed for read-only members of a
                                    // co-space, meaning a non-empty coSpaceId with the MEMBER_READ
                                    // role.
                                    boolean coEdit = !TextUtils.isEmpty(coSpaceId) && getCoSpaceRole() == RoleEnum.MEMBER_READ.getRole();
                                    if(!coEdit) {
                                        ToastUtils.showToast(com.obnevio.everconnection.R.string.note_lock_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                                    }
                                }
                                break;
                            }
                            case 3: {
                                // release
                                if (operationResult == NoteLockManager.OperationResult.SUCCESS) {
                                    LOGGER.debug("lock: releaseLock succeeded: count = " + mNoteLockAcquireCount);
                                } else {
                                    LOGGER.debug("lock: releaseLock error: count = " + mNoteLockAcquireCount + " , " + operationResult);
                                }

                                // Any release result, success or error, ends the check loop.
                                disableNoteLockCheck();
                                break;
                            }
                            case 4: {
                                // update of the local note
                                if (!isAttachedToActivity()) {
                                    LOGGER.debug("lock:update note returned but activity dead");
                                    break try_lockUpdate;
                                }

                                betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS);
                                hideProgressDialog();
                                if (operationResult == NoteLockManager.OperationResult.SUCCESS) {
                                    GATracker.trackEvent("note", "note_lock", "note_updated", 0);
                                    initExistingNote();
                                } else {
                                    ToastUtils.showToast(com.obnevio.everconnection.R.string.update_failed, Toast.LENGTH_LONG);
                                }


                                // Renewal resumes only while the user is editing; otherwise the
                                // loop stays stopped after the update.
                                if (isUserEditing()) {
                                    LOGGER.debug("lock: acquireLock launched runnable");
                                    rescheduleNoteLockCheck(false);
                                }
                                break;
                            }
                            case 0 : {
                                // lock status
                                boolean previouslyLocked = isLockedByAnotherUser();

                                mNotelockUserid = 0;
                                if (operationResult == NoteLockManager.OperationResult.SUCCESS) {
                                    if (lockResult.mLockStatus.isSetLockHolderUserId()) {
                                        mNotelockUserid = lockResult.mLockStatus.getLockHolderUserId();
                                        if (!previouslyLocked) {
                                            handleReadOnlyNote();
                                        }
                                    } else {
                                        //there is no lock
                                        if (previouslyLocked) {
                                            handleReadOnlyNote();
                                        }
                                        if (lockResult.hasUsnChanged()) {
                                            LOGGER.debug("lock:" + operation + ", no user has lock, but usn is behind client = " + lockResult.mLocalUsn + " server =" + lockResult.mLockStatus.getNoteUpdateSequenceNumber());
                                            // if the user has dismissed the banner, then don't show it.
                                            if (!mNoteLockState.mUpdateLaterDismissed)
                                            {
                                                showNoteLockBannerIfEditing();
                                            } else {
                                                LOGGER.debug("user has dismissed refresh, continue ignoring updates");
                                            }
                                        } else {
                                            LOGGER.debug("lock:" + operation + ", no user has lock client is up to date");
                                        }
                                    }
                                    break;
                                } else  if (operationResult == NoteLockManager.OperationResult.ERROR_PERMISSION ||
                                        operationResult == NoteLockManager.OperationResult.ERROR_NOT_FOUND ||
                                        operationResult == NoteLockManager.OperationResult.ERROR_EDAM) {
                                    LOGGER.debug("lock:" + operation + ", error:" + operationResult + ", disabling lock check");
                                    disableNoteLockCheck();
                                } else {
                                    LOGGER.debug("lock:" + operation + ", error:" + operationResult);
                                }

                                // A success breaks out above, so only failed status checks reach
                                // this line, and each of them hides the banner.
                                hideNoteLockBanner();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        LOGGER.error(t, t);
                    }
                }
            });
        }
    };



    public boolean mAudioReceiverRegistered = false;

    public boolean mShowDialogAgain = false;

    /**
     * if true, this note uses simple rich text for its body
     */
    public boolean mbIsSimpleRichText = false;

    /**
     * The modification callback is posted to the UI thread. The toolbar is refreshed only if the
     * fragment is still attached when that post runs.
     */
    public NoteModificationManager mModificationManager = new NoteModificationManager(new Runnable() {

        @Override
        public void run() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        refreshToolbar();
                    }
                }
            });
        }
    });

  /**
   * interim changes have been saved to local draft note
   */
  public boolean mbIntermediateChangesSaved = false;

    /** was the title bar changed */
    public boolean mbTitleChanged = false;

    /** yes if loadNote completed */
    public boolean mbIsNoteLoaded = false;

    /**
     * Each latch starts at one, so a single countDown releases all waiters for good. A latch
     * cannot be rearmed and has to be replaced for another wait.
     */
    public CountDownLatch mNoteLoadedCountDownLatch = new CountDownLatch(1);


    /**
     * Starts at one and cannot be reset, so only the first count-down has any effect; later calls
     * leave it at zero.
     */
    public CountDownLatch mRichTextSuccessCountDownLatch = new CountDownLatch(1);

    public boolean mbHasIncomingChangesFromIntent = false;

    public boolean mFindingInNote = false;

    public int mPendingActionsCount = 0;

    public boolean mSaveAndExitWhenActionsDone = false;

    public final Object mPendingActionLock = new Object();

    public int mLastSIResult = 0;

    public Dialog mHelpDialog = null;

    /** Service level of the user */
    public ServiceLevel mServiceLevel = ServiceLevel.BASIC;

    /**
     * Type of attachment user wants to attach to note.
     */
    public NoteAttachmentDialog.AttachmentType mPendingAttachmentType = null;

    /** worker handler */
    public Handler mWorkerHandler = new Handler(MyLooper.singleton());

    /** whether to generate an autotitle */
    public boolean mbGenerateAutoTitle = false;

    public AutoTitle mAutoTitle = null;

    public boolean mIsHighlightingAttachFileFlow = false;

    /** for geolocation support on new notes */
    public int mAddressRetryCounter = 0;

    public boolean mbNeedBetterLocation = true;
    //address for mBestLocation

  public LocationManager mLocationManager = null;

    // ---- location ----

    public boolean mAskedForLocationPermissions = false;

    /**whether we've asked for external storage while asking for camera permission */
    public boolean mAskedForExternalStorageForCamera = false;

    /** last attachment type */
    public NoteAttachmentDialog.AttachmentType mLastAttachmentType = NoteAttachmentDialog.AttachmentType.TAKE_PHOTO;

  public boolean mClickHomeIcon = false;

    public boolean mbIsLocListenerSet = false; 
    
    public LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Only a better fix replaces the current location. Listening stops once a fix reports
			// an accuracy of 75 meters or better; fixes without accuracy keep the listener active.
			if (LocationUtil.isBetterLocation(location, mCurrentLocation)) {
				mCurrentLocation = location;
                if (mCurrentLocation.hasAccuracy() && (mCurrentLocation.getAccuracy() <= 75.0F)) {
                    disableLocationReceiver();
                    mHandler.sendEmptyMessage(MSG_GOT_ACCURATE_LOCATION);
                }
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};


    /**
     * Returns null when the extra is absent or when reading it throws.
     */
    public static Uri getOverloadedENMLUriFromBundle(@NonNull Bundle b) {
        Uri uri = null;
        try {
            uri = b.getParcelable("EXTRA_ENML");
        } catch (Exception e) {
            LOGGER.error("getSourceENMLUri failed::", e);
        }
        return uri;
    }

    public static NewNoteFragment<?> newInstance(@NonNull AppAccount account, ContentClass oldContentClass, String contentClass, Intent sourceIntent) {
        // The mind-map check comes before the content-class prefix check. oldContentClass must not
        // be null because equals and value() are called on it. sourceIntent is read only for the
        // mind-map case.
        if (ContentClassUtil.MINDMAP_CONTENT_CLASS.equals(contentClass) || oldContentClass.equals(ContentClass.MINDMAP)) {
            return MindMapFragment.Companion.newInstance(sourceIntent.getStringExtra("from"));
        } else if(SuperNoteHelperKt.isPesoNote(contentClass) || oldContentClass.value().startsWith("obnevio.peso")) {
            return new SuperNoteFragment();
        }
        return newInstance(account, oldContentClass);
    }

    public static void trackEditor(@NonNull AppAccount account, boolean isCe) {
        // Sends at most one event per three days. The timestamp is reset before sending. Example
        // label: "ce-" followed by the account's service level.
        if (Pref.EDITOR_TRACKED.hasElapsed(TimeUnit.DAYS.toMillis(3L))) {
            Pref.EDITOR_TRACKED.setToNow();
            GATracker.trackEvent("internal_android", "Editor",
                    (isCe ? "ce" : "native") + "-" + account.info().getServiceLevel());
        }
    }

    /**
     * Logged version of InputMethodManager.
     */
    public KeyboardUtil.LoggedInputMethodManager mInputMM = null;


    /**
     * Shows the progress dialog only on the 0 to 1 transition, so overlapping actions share one
     * dialog. Every call must be paired with exactly one actionEnd, or the dialog stays up and a
     * deferred save-and-exit never runs.
     */
    public final void actionBegin() {
        synchronized (mPendingActionLock) {
            if (mPendingActionsCount == 0) {
                showProgressDialog(3386);
            }

            mPendingActionsCount++;
            LOGGER.debug("actionbegin(): " + mPendingActionsCount);
        }
    }

    /**
     * For rich-text notes an intermediate save is started before the counter changes, outside the
     * lock. Its callback does nothing.
     */
    public void actionEnd() {
        if (isRteNote()) {
            saveIntermediate(true, true, new Draft.SaveCallback() {
                @Override
                public void onSaveFinish() {

                }
            });
        }
        synchronized (mPendingActionLock) {
            mPendingActionsCount--;
            LOGGER.debug("actionEnd(): " + mPendingActionsCount);
            // The check is "<= 0" rather than "== 0", so an unmatched extra call still hides the
            // dialog and triggers the deferred save instead of leaving it pending.
            if (mPendingActionsCount <= 0) {
                hideProgressDialog();
                if (mSaveAndExitWhenActionsDone) {
                    saveNote(true, false);
                }
            }
        }
    }

    /**
     * Adds an attachment on the worker thread; the pending action begun here is ended by
     * {@link #addAttachmentLogic}.
     */
    public void addAttachment(final Uri uri, final int type, final String title, final String mimeTypeOld,
                                 final long fileLength) {
        // The action is begun before posting, so the counter is already held while the runnable
        // waits in the worker queue. The dialog appears at once, and an unrelated actionEnd cannot
        // reach zero early.
        actionBegin();
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("****** addAttachment(): Posting runnable " + uri);
                addAttachmentLogic(uri,type, title, mimeTypeOld,fileLength);
            }
        });
    }

    /**
     * Waits for the note to load, prepares the attachment and inserts it. Always ends the pending action.
     */
    @WorkerThread
    public void addAttachmentLogic(final Uri uri, int type, final String title, final String mimeTypeOld, final long fileLength) {
        try {
            LOGGER.debug("addAttachment(): Wait for note to load. countDown:" + mNoteLoadedCountDownLatch.getCount() +
                    "/" + mRichTextSuccessCountDownLatch.getCount());
            // Runs on the worker thread and may block there until the note is ready for an
            // attachment. The log above prints both latch counts.
            isNoteReadyForAttachment();
            final String mimeType;
            if (mimeTypeOld == null) {
                mimeType = MimeUtil.mimeTypeForUri(uri, mContext);
            } else {
                mimeType = mimeTypeOld;
            }
            LOGGER.debug("addAttachment(): Note loaded! Preparing " + uri);

            Uri rotatedUri = uri;

            // Images are rotated according to their EXIF orientation before attaching, so the
            // stored pixels are upright.
            if (type == 4
                    || type == 1
                    || MimeUtil.isImage(mimeType)) {
                // Apply the EXIF rotation
                InputStream is = null;
                try {
                    is = mContext.getContentResolver().openInputStream(uri);

                    if (is != null) {
                        int rotationDegrees = BitmapHelper.fromCompressed(IoUtil.readStream(is)).getImageWrapper()
                                .getExifRotation();

                        // rotateImageCw may return a different Uri. Every later step uses
                        // rotatedUri, not the original uri.
                        if (rotationDegrees != 0) {
                            rotatedUri = ExifUtil.rotateImageCw(Evernote.getEvernoteApplicationContext(), uri, rotationDegrees);
                            LOGGER.debug("addAttachment(): image rotated");
                        }
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }

                // Runs after rotation, on the rotated Uri, so the copy that is attached is the one
                // with location attributes removed.
                if (!Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue()) {
                    LOGGER.debug("addAttachment(): deleting location attributes from img");
                    rotatedUri = ExifUtil.eraseLocationAttributes(mContext, rotatedUri);
                }
            }

            Attachment a = new Attachment(mContext, rotatedUri, type, title, mimeType, fileLength, null, null);
            secureUriAccess(a);
            // Called here on the worker thread. The returned bitmap is not used by this method.
            a.getScreenSizedBitmap();
            LOGGER.debug("addAttachment(): Note loaded! Prepared " + rotatedUri);
            final Uri finalRotatedUri = rotatedUri;
            // Insertion runs on the main thread. Errors are logged, and a toast is shown only for
            // audio imports. onErrorComplete then turns the failure into completion, so the
            // completion action and its actionEnd run on both paths.
            if (prepareToAttachFileIfPossible(rotatedUri, mimeType)) {
                insertAttachment(a).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LOGGER.error("error adding attachment", throwable);
                        if (mIsFromImportAudio) {
                            ToastUtils.showToast(R.string.import_filed);
                        }
                    }
                }).onErrorComplete().subscribe(new Action() {
                            @Override
                            public void run() throws Exception {
                                actionEnd();
                                // OCR text is inserted only after the attachment is in the note,
                                // keyed by the rotated Uri's string form.
                                insertOcrText(finalRotatedUri.toString());
                                // The import-success dialog is shown at most once per fragment.
                                // mInsertFirstAudio stays true after the first successful audio
                                // insert.
                                if (mIsFromImportAudio && !mInsertFirstAudio) {
                                    ImportAudioSuccessDialog.Companion.showImportSuccessDialog(mActivity);
                                    mInsertFirstAudio = true;
                                }
                            }
                        });
            } else {
                LOGGER.debug("addAttachment(): Cannot add attachment " + rotatedUri);
                actionEnd();
            }
        } catch (Exception e) {
            LOGGER.error("error adding attachment", e);
            ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
            actionEnd();
        }

    }

    public final void addAttachmentsFromAlbum(final Intent data) {
        // Cleared first, so a stale intent from an earlier call is never kept. It is set again
        // only while storage permission is being requested asynchronously.
        mPendingAttachmentIntent = null;
        if (isStoragePermissionRequired(data)) {
            mPendingAttachmentIntent = data;
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity);
        } else {
            ArrayList<AlbumFile> photoList;
            photoList = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
            // A null or empty selection returns without posting work and without a silent save.
            if (photoList == null || photoList.size() == 0) {
                return;
            }

            final List<IntentUtil.UriAndMime> uriAndMimes = Lists.newArrayList();
            for (AlbumFile albumFile : photoList) {
                IntentUtil.UriAndMime uriAndMime = new IntentUtil.UriAndMime();
                uriAndMime.uri = Uri.parse(albumFile.getUriString());
                uriAndMime.mime = albumFile.getMimeType();
                uriAndMimes.add(uriAndMime);
            }
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IntentUtil.UriAndMime uriAndMime : uriAndMimes) {
                        // The size limit is computed per file at the moment that file is
                        // processed, from the content size plus the attachment size.
                        long maxFileSize = FileUtils.canAttachFileSize(mContext, getAccount().info(), uriAndMime.uri
                                , mCurrentContentSize + mCurrentAttachmentSize, isSpaceMember());
                        tryAddAttachment(uriAndMime.uri, 4, uriAndMime.mime, maxFileSize);
                    }
                }
            });
            // Runs on the calling thread right after posting. The posted attachments may not have
            // been added yet.
            trySilentSave();
        }
    }

    /**
     * The activity is preferred over the application context. If both are null this yields null,
     * and callers must handle that.
     */
    public Lazy<AudioManager> mAudioManagerLazyInitializer = new Lazy<AudioManager>() {

        @Override
        @Nullable
        public AudioManager compute() {
            if (mActivity != null) {
                return SystemService.audioManager(mActivity);
            }
            if (mContext != null) {
                return SystemService.audioManager(mContext);
            }
            LOGGER.warn("getAudioService - mActivity/mContext is null; null is going to be returned");
            return null;
        }
    };

    public Runnable mMonitorPhoneStateRunnable = new Runnable() {

        @Override
        public void run() {
            monitorPhoneState();
        }
    };


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Saving


    public boolean mEditBoxDiscarded = false;

  /** guards access to mDraftNote **/
  public final Object mDraftLock = new Object();
    /**
     * This runs during construction, before subclass field initializers, so an override of
     * newSaveDraftInterface must not rely on subclass fields.
     */
    public final DraftSaveInterface mDraftInterface = newSaveDraftInterface();

  /**
   * aborts a queued save if no draft gets loaded in time
   */
  public Runnable mSaveAbortRunnable = null;

    /////////////////////////////////////////////////////////////////////////////////////////
    // Options menu

    public HashSet<Integer> mShowAsActionNeverItems = new HashSet<Integer>();

    public BroadcastReceiver mSDCardBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.info("SDCardEvent - Action: " + intent.getAction());
            // UMS_CONNECTED shows dialog 829. Still-mounted removes both dialogs. A removed card
            // swaps 829 for 826.
            if ("android.intent.action.UMS_CONNECTED".equals(intent.getAction())) {
                betterShowDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
            } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction())) {
                betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
                betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR);
            } else if (SDCardManager.isSDCardRemoved(intent)) {
                betterRemoveDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD);
                betterShowDialog(FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR);
            }
        }
    };

  /**
   * task that loads a resource before it is opened
   */
  public EvernoteAsyncTask<Uri, Void, Uri> mDownloadResTask = null;

    public final View.OnClickListener mBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_discard_edit_box:
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "editBoxDiscard", 0L);
                    handleExitActivity();
                    break;
                case R.id.btn_save_edit_box:
                    handleSave();
                    break;
                case R.id.why_html_edit:
                    mReasonForHtmlString = null;
                    if (mDraftNote != null && mDraftNote instanceof DraftEditNote) {
                        DraftEditNote draft = (DraftEditNote) mDraftNote;
                        String source = mDraftNote.getMetaInfo().getSource();
                        Integer reasonCode = draft.getReasonTypeForHtml();
                        // A web-clip source or reason code 1 produces the web-clip message. Codes
                        // 2, 3 and 4 each have their own message. Any other code leaves the string
                        // null, and no dialog is shown.
                        if ("web.clip".equals(source) || (reasonCode != null && reasonCode == 1)) {
                            // The message is built as prefix + " " + reason + " " + postfix.
                            mReasonForHtmlString = mContext.getString(R.string.dlg_html_no_support_prefix) + " " +
                                    mContext.getString(R.string.dlg_html_webclips) + " " +
                                    mContext.getString(R.string.dlg_html_no_support_postfix);
                        } else if (reasonCode != null) {
                            switch (reasonCode) {
                                case 2:
                                    mReasonForHtmlString = mContext.getString(R.string.dlg_html_no_support_prefix) + " " +
                                            mContext.getString(R.string.dlg_html_inline_attachments) + " " +
                                            mContext.getString(R.string.dlg_html_no_support_postfix);
                                    break;
                                case 3:
                                    mReasonForHtmlString = mContext.getString(R.string.dlg_html_no_support_prefix) + " " +
                                            mContext.getString(R.string.dlg_html_nested_lists) + " " +
                                            mContext.getString(R.string.dlg_html_no_support_postfix);
                                    break;
                                case 4:
                                    mReasonForHtmlString = mContext.getString(R.string.dlg_html_no_support_prefix) + " " +
                                            mContext.getString(R.string.dlg_html_text_too_long) + " " +
                                            mContext.getString(R.string.dlg_html_no_support_postfix);
                                    break;
                            }
                        }

                        if (mReasonForHtmlString != null) {
                            GATracker.trackEvent("internal_android_click", "NewNoteFragment", "nonRichReasonClicked", 0L);
                            betterShowDialog(DLG_HTML_TEXT_REASON);
                        }
                    }
                    break;
            }
        }
    };

    public final TextWatcher mTitleTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Any title edit marks the title and note as changed. With auto-title on, clearing the
            // title to empty sends message 207.
            mbTitleChanged = true;
            setNoteChanged();
            handleTitleStatusUpdate();

            if (mbGenerateAutoTitle) {
                if (s == null || s.length() <= 0) {
                    mHandler.sendEmptyMessage(MSG_GET_AUTO_TITLE);
                }
            }
        }
    };
    public BroadcastReceiver mStopAudioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while a recording is in progress. The result is set to canceled before
            // stopping.
            if (mbVoiceRecording) {
                setResultCode(Activity.RESULT_CANCELED);

                KeyguardManager keyguardmanager =
                        SystemService.keyguardManager(mContext);
                LOGGER.debug("is keyguard up="
                        + keyguardmanager.inKeyguardRestrictedInputMode());
                // When the keyguard restricts input, both silent-save flags are set before
                // stopping, so the recording and note are saved and the screen finishes. Otherwise
                // the recording is only stopped.
                if (keyguardmanager.inKeyguardRestrictedInputMode()) {
                    LOGGER.debug("mStopAudioReceiver.onReceive() activity is paused so save and exit");
                    mbSilentSaveVoice = true;
                    mbSilentSaveNote = true;
                    stopRecord();
                } else {
                    LOGGER.debug("mStopAudioReceiver.onReceive() activity is visible so only save");
                    stopRecord();
                }
            }

            LOGGER.debug("mStopAudioReceiver - result code=" + getResultCode());
        }
    };


    public final View.OnClickListener mWorkChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressDialog(3415);
            ActionTracker.logEntryPoint(mActivity, "action-bar-share-workchat", "action.tracker.share.note.workchat");
            Intent intent = getLaunchMessageComposerIntent(null, 3825, true);

            // saveIntermediate returns false when no save is started, and the composer opens
            // immediately. Otherwise it opens from the save callback on mHandler, and only if the
            // fragment is still attached.
            if (!saveIntermediate(false, false, new Draft.SaveCallback() {
                @Override
                public void onSaveFinish() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAttachedToActivity()) {
                                hideProgressDialog();
                                startActivity(intent);
                            }
                        }
                    });
                }
            })) { // can't save, start activity immediately
                hideProgressDialog();
                startActivity(intent);
            }
        }
    };

    public boolean mIsSilentUpload = false;
    public int mPostItMappedNotebook = -1;

    /**
     * The count of post-it notes
     */
    public int mPostItCount = 0;
    public boolean mPostItLogoAttached = false;
    public BroadcastReceiver buyTimesSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context p1, Intent intent) {
            // A null intent is logged and ignored. A null action throws from requireNonNull.
            if (intent == null) {
                LOGGER.error("unregisterListeners - intent==null");
                return;
            }
            String action = intent.getAction();
            switch (Objects.requireNonNull(action)) {
                case "com.obnevio.everconnection.action.BUY_TIMES_SUCCESS":
                    if (null != mRecordingController) {
                        mRecordingController.buySuccess();
                    }
                    break;
            }
        }
    };

    /**
     * Stores the current epoch milliseconds under "last_edit_time". apply() writes asynchronously.
     */
    public static void updateNoteEditTime(Context context) {
        long lastEditTime = System.currentTimeMillis();
        Preferences.getPreferences(context).edit().putLong("last_edit_time", lastEditTime).apply();
        LOGGER.debug("Updated launch time: " + lastEditTime);
    }

    public final void addAttachmentsFromAudioFile(Intent intent) {
        // Cleared first so a stale pending intent never outlives a call that gets past the
        // permission check.
        this.mPendingAttachmentIntent = null;
        if (isStoragePermissionRequired(intent)) {
            // The intent is kept while the storage permission request is outstanding, and nothing
            // is attached now.
            this.mPendingAttachmentIntent = intent;
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, this.mActivity);
            return;
        }
        Uri uri = intent.getData();
        long canAttachFileSize = FileUtils.canAttachFileSize(this.mContext, getAccount().info(), uri, this.mCurrentContentSize + this.mCurrentAttachmentSize, isSpaceMember());
        String format = MimeUtil.mimeTypeForUri(uri, Evernote.getEvernoteApplicationContext());
        Logger.d("addAttachmentsFromAudioFile = " + format);
        tryAddAttachment(uri, 6, format, canAttachFileSize);
        trySilentSave();
    }

    public final void addAttachmentsFromIntent(Intent intent) {
        LOGGER.debug("add attachments from intent");
        this.mPendingAttachmentIntent = null;
        if (isStoragePermissionRequired(intent)) {
            this.mPendingAttachmentIntent = intent;
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, this.mActivity);
            return;
        }
        final List<IntentUtil.UriAndMime> uriAndMimes = IntentUtil.getUriAndMimes(intent);
        // VIEW is treated like the two SEND actions here.
        final boolean finalIsFromSend = Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction());
        this.mWorkerHandler.post(new Runnable() {
            public void run() {
                boolean isFirstAudio;
                for (IntentUtil.UriAndMime uriAndMime : uriAndMimes) {
                    Context context = NewNoteFragment.this.mContext;
                    AppAccountInfo info = NewNoteFragment.this.getAccount().info();
                    Uri uri = uriAndMime.uri;
                    NewNoteFragment newNoteFragment = NewNoteFragment.this;
                    // The sizes are read inside the loop, so each file's allowance sees any growth
                    // recorded by earlier files.
                    long canAttachFileSize = FileUtils.canAttachFileSize(context, info, uri, newNoteFragment.mCurrentContentSize + newNoteFragment.mCurrentAttachmentSize, NewNoteFragment.this.isSpaceMember());
                    NewNoteFragment.this.tryAddAttachment(uriAndMime.uri, 0, uriAndMime.mime, canAttachFileSize);
                    // Only the first entry can count, and only if it is audio; indexOf returns the
                    // first equal entry, so a later duplicate of it also counts.
                    if (uriAndMimes.indexOf(uriAndMime) != 0 || !MimeUtil.isAudio(uriAndMime.mime)) {
                        isFirstAudio = false;
                    } else {
                        isFirstAudio = true;
                    }
                    if (finalIsFromSend && isFirstAudio) {
                        NewNoteFragment.this.mIsFromImportAudio = true;
                    }
                    if (NewNoteFragment.this.mIsFromImportAudio && !NewNoteFragment.this.mInsertFirstAudio && isFirstAudio) {
                        NewNoteFragment newNoteFragment2 = NewNoteFragment.this;
                        newNoteFragment2.updateNoteTitle(FileUtils.getFileName(newNoteFragment2.mContext, uriAndMime.uri));
                    }
                }
            }
        });
        // Runs right after posting, so it can run before the worker has added any attachment.
        trySilentSave();
    }

    public final void addAttachmentsFromOCR(Intent intent) {
        this.mPendingAttachmentIntent = null;
        ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("EXTRA_OCR_IMAGES");
        // A null or empty list does nothing, and the map and queue keep their old contents.
        if (parcelableArrayListExtra != null && parcelableArrayListExtra.size() != 0) {
            this.mOcrImageMap.clear();
            ArrayList newArrayList = Lists.newArrayList();
            Iterator it = parcelableArrayListExtra.iterator();
            while (it.hasNext()) {
                OcrImage ocrImage = (OcrImage) it.next();
                IntentUtil.UriAndMime uriAndMime = new IntentUtil.UriAndMime();
                uriAndMime.uri = Uri.fromFile(new File(ocrImage.getImagePath()));
                uriAndMime.mime = MimeUtil.mimeTypeForFile(ocrImage.getImagePath());
                newArrayList.add(uriAndMime);
                // Keyed by the file Uri string, the same form later stored in the queue entry.
                this.mOcrImageMap.put(uriAndMime.uri.toString(), ocrImage);
            }
            // Appended rather than replacing, so entries still queued from an earlier call stay,
            // though their map entries were just cleared.
            this.mOcrQueue.addAll(newArrayList);
            this.mWorkerHandler.post(new Runnable() {
                public void run() {
                    NewNoteFragment.this.insertAttachmentAndTextSerially();
                }
            });
        }
    }

    public final void addBonusGracePeriod(PinLockHelper.PinLockBonus bonus) {
        BetterFragmentActivity activity = this.mActivity;
        // Only pin-lockable activities get the grace period; with no activity nothing happens.
        if (activity != null && ((EvernoteFragmentActivity) activity).isPinLockable()) {
            PinLockHelper.addBonusGracePeriod(bonus);
        }
    }

    public void addNoteAttachmentSize(String mimeType, long size) {
        LOGGER.debug("addNoteAttachmentSize(): " + StringUtils.printLongTransform(getCurrentAttachmentSize(), size));
        addNoteAttachmentSizeInternal(mimeType, size);
    }

    public final void addNoteAttachmentSizeInternal(String mimeType, long size) {
        // The total includes images; the image size is a subset. Adding a 2000-byte image raises
        // both by 2000; a 500-byte PDF raises only the total.
        this.mCurrentAttachmentSize += size;
        if (MimeUtil.isImage(mimeType)) {
            this.mCurrentImageAttachmentSize += size;
        }
    }

    public void addPostDraftLoadAction(Runnable runnable) {
        synchronized (this.mDraftLock) {
            // Checked under mDraftLock so an action added while the draft is being set is either
            // queued or posted, never lost.
            if (this.mDraftNote == null) {
                this.mDraftActions.add(runnable);
            } else {
                this.mHandler.post(runnable);
            }
        }
    }

    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter) {
        // The base actions are registered first, then these are added to the same filter.
        super.addSyncIntentFilter(intentFilter);
        intentFilter.addAction("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
        intentFilter.addAction("com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL");
        intentFilter.addAction("com.obnevio.everconnection.action.THREAD_STATE_UPDATED");
        intentFilter.addAction("com.obnevio.everconnection.action.SYNC_ERROR");
    }

    @Override
    public boolean allowRichTextComposerOnActionMode() {
        // Read-only notes keep the composer out of action mode.
        return !isReadOnly();
    }

    public final void askForAllPermissions(@Nullable Intent intent) {
        // Reset on every call; a camera action defers the whole request until return.
        this.mAskForAllPermissionsAfterReturn = false;
        PermissionManager instance = PermissionManager.instance();
        if (isCameraAction(intent)) {
            this.mAskForAllPermissionsAfterReturn = true;
            return;
        }
        String action = null;
        if (this.mIsHighlightingAttachFileFlow) {
            LOGGER.debug("askForAllPermissions - mIsHighlightingAttachFileFlow is true so aborting asking for permissions");
            // The skip flag is only ever set in this method, never cleared, so once set it stays
            // set.
            this.mSkipLocationAndCalendarPermission = true;
        } else if (TutorialManager.INSTANCE.isInTutorial()) {
            LOGGER.debug("askForAllPermissions - isInTutorial() is true so aborting asking for permissions");
            this.mSkipLocationAndCalendarPermission = true;
        } else {
            // Accounts with fewer than three notes skip location and calendar prompts.
            if (getAccount().info().getNumberOfNotes() < 3) {
                this.mSkipLocationAndCalendarPermission = true;
            }
            if (intent != null) {
                action = intent.getAction();
            }
            if ("com.obnevio.everconnection.action.NEW_ATTACHMENT_NOTE".equals(action)) {
                // Returns before location updates start, deferring all of it until return.
                this.mAskForAllPermissionsAfterReturn = true;
                return;
            }
            if ("com.obnevio.everconnection.action.NEW_VOICE_NOTE".equals(action)) {
                if (Global.features().hasMicrophone(this.mContext)) {
                    Permission permission = Permission.MICROPHONE;
                    if (!instance.hasPermission(permission)) {
                        instance.askForPermissionAsync(permission, this.mActivity);
                        this.mSkipLocationAndCalendarPermission = true;
                    }
                }
            }
            // A pending storage request means the location and calendar prompts are skipped.
            if (intent != null && isStoragePermissionRequired(intent)) {
                this.mSkipLocationAndCalendarPermission = true;
            }
            if (Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue().booleanValue()) {
                // Location updates start whenever the preference is on, whether or not the skip
                // flag is set.
                initLocationUpdates();
            }
            if (this.mbGenerateAutoTitle && this.mAutoTitle != null && !this.mSkipLocationAndCalendarPermission) {
                Pref.BooleanPref booleanPref = Pref.ENABLE_AUTO_TITLE_CALENDAR;
                if (booleanPref.getValue().booleanValue()) {
                    instance.hasPermission(Permission.CALENDAR);
                }
                this.mHandler.sendEmptyMessage(MSG_GET_AUTO_TITLE);
                if (booleanPref.getValue().booleanValue()) {
                    // The calendar is initialised only when the calendar preference is on.
                    this.mAutoTitle.initCalendar(this.mActivity);
                }
            }
        }
    }

    public void asyncReplaceAttachmentResultWhenReady() {
        this.mWorkerHandler.post(new Runnable() {
            public void run() {
                try {
                    NewNoteFragment.LOGGER.debug("handleReplaceAttachmentResultWhenReady() 1: Wait for note to load. countDown:" + NewNoteFragment.this.mNoteLoadedCountDownLatch.getCount() + "/" + NewNoteFragment.this.mRichTextSuccessCountDownLatch.getCount());
                    NewNoteFragment.this.mHandler.post(new Runnable() {
                        public void run() {
                            // Posted to the UI thread before the worker blocks, so the dialog
                            // shows during the wait.
                            NewNoteFragment.this.showProgressDialog(3386);
                        }
                    });
                    // Blocks this worker thread until the note is ready, so later posted worker
                    // tasks wait too.
                    NewNoteFragment.this.isNoteReadyForAttachment();
                    NewNoteFragment.LOGGER.debug("handleReplaceAttachmentResultWhenReady() 2: Wait for note to load. countDown:" + NewNoteFragment.this.mNoteLoadedCountDownLatch.getCount() + "/" + NewNoteFragment.this.mRichTextSuccessCountDownLatch.getCount());
                    NewNoteFragment.this.mHandler.post(new Runnable() {
                        public void run() {
                            int handleReplaceAttachmentResult = NewNoteFragment.this.handleReplaceAttachmentResult();
                            NewNoteFragment.this.hideProgressDialog();
                            // -1 means there is no message to show.
                            if (handleReplaceAttachmentResult != -1) {
                                ToastUtils.showToast(handleReplaceAttachmentResult, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } catch (Exception e) {
                    NewNoteFragment.LOGGER.error("handleReplaceAttachmentResultWhenReady(): error:", e);
                    ToastUtils.showToast(com.obnevio.everconnection.R.string.unknown_error, Toast.LENGTH_LONG);
                }
            }
        });
    }

    public final boolean attachPdfFromCamera(String path) {
        File file = new File(path);
        if (!file.exists()) {
            LOGGER.error("NewNoteFragment:multishotcamera pdf file does not exist:" + path);
            return false;
        }
        Uri fromFile = Uri.fromFile(file);
        // Uses getNoteSize() as the current size rather than the content-plus-attachment sum used
        // elsewhere.
        long canAttachFileSize = FileUtils.canAttachFileSize(this.mContext, getAccount().info(), fromFile, getNoteSize(), isSpaceMember());
        // 0 means an empty file, -1 means the note would exceed its size limit, and -2 is rejected
        // without any UI.
        if (canAttachFileSize == 0) {
            LOGGER.error("NewNoteFragment:multishotcamera pdf file size == 0 , ignoring");
            return false;
        } else if (canAttachFileSize == -1) {
            showNoteSizeExceededUI(fromFile);
            return false;
        } else {
            String mimeType = "application/pdf";
            if (canAttachFileSize == -2) {
                return false;
            }
            if (!canAttachImage(canAttachFileSize)) {
                betterShowDialog(DLG_NOTE_IMAGE_SIZE_EXCEEDED);
                return false;
            }
            String name = file.getName();
            // The size is recorded before the attachment is added.
            addNoteAttachmentSize(mimeType, canAttachFileSize);
            addAttachment(fromFile, 10, name, mimeType, canAttachFileSize);
        }
        return true;
    }

    @Override
    public void betterRemoveDialog(int i) {
        super.betterRemoveDialog(i);
        if (i == 3379) {
            // Drops the reference once dialog 3379 is removed so it is not reused.
            this.mNotelockProgressDlg = null;
        }
    }

    public Map<String, Attachment> buildAttachmentMap(List<DraftResource> list) throws IOException {
        // Same as the two-argument form with true.
        return buildAttachmentMap(list, true);
    }

    /**
     * Build dialogs in the new note activity.
     *
     * @param id   dialog id
     * @param args arguments, if applicable.
     */
    @Override
    public Dialog buildDialog(int id, final int args) {

        // Maps a dialog id to a new Dialog. args means something different for each id. For 3379
        // and 3380 it is a string resource id. Some cases return directly, and the rest fall
        // through to the single return at the end.
        LOGGER.debug("buildDialog id=" + id);

        Dialog dialog;
        switch (id) {
            case FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_SD_ERROR: {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog");

                dialog = new AlertDialog.Builder(mActivity).setTitle(mbIsExistingNote ? R.string.edit_error
                        : R.string.create_error).setMessage(SDCardManager.getSDCardStatus(mContext)).setPositiveButton(
                        R.string.ok, new OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DLG_ERROR);
                            }
                        }).setOnCancelListener(new OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // A cancel can arrive after the fragment has been detached, so the removal
                        // only runs while it is still attached.
                        if (isAttachedToActivity()) {
                            betterRemoveDialog(DLG_ERROR);
                        }
                    }
                }).create();
                break;
            }
            case FragmentIDs.FragmentDialogs.FRAGMENT_ACTIVITY_CHECKING_SD: {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                return SDCardManager.getCheckingSDDialog(mActivity);
            }
            case FragmentIDs.FragmentDialogs.NEW_NOTE_NO_ACCESS: {
                dialog = new AlertDialog.Builder(mActivity).setMessage(R.string.no_longer_have_access_to_note).setPositiveButton(R.string.exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog2, int which) {
                                betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_NO_ACCESS);
                                finishActivity();
                            }
                        }
                ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Finishing is skipped once detached, because there is no activity left to
                        // finish.
                        if (isAttachedToActivity()) {
                            finishActivity();
                        }
                    }
                }).create();
                break;
            }
            case FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_USER_EDITING: {
                LOGGER.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");

                dialog = null;
                // When isRteNote() is true, dialog stays null and no lock-in-use dialog is built.
                if (!isRteNote()) {
                    dialog = buildNoteLockInUseDialog();
                }
                break;
            }
            case FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS: {
                LOGGER.debug("Showing NEW_NOTE_LOCK_PROGRESS_STATUS dialog");

                // Only one lock progress dialog is kept. An earlier one is cancelled before the
                // field is replaced, and that also runs its cancel listener.
                if (null != mNotelockProgressDlg) {
                    mNotelockProgressDlg.cancel();
                }

                mNotelockProgressDlg = new ProgressDialog(mActivity);
                // args > 0 is a string resource for the message. Zero or a negative value falls
                // back to please_wait.
                mNotelockProgressDlg.setMessage(mActivity.getString(args > 0 ? args : R.string.please_wait));
                mNotelockProgressDlg.setIndeterminate(true);
                mNotelockProgressDlg.setCancelable(true);
                // It can be cancelled with back but not by touching outside, so cancelling is
                // always a deliberate choice that leads to dialog 3380.
                mNotelockProgressDlg.setCanceledOnTouchOutside(false);
                dialog = mNotelockProgressDlg;
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        try {
                            betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS);

                            // The follow-up message depends on what was in progress. Acquiring the
                            // lock leads to the "continue without lock" text, and anything else
                            // leads to the "continue without update" text.
                            final int cmd = args == R.string.acquire_note_lock
                                    ? R.string.dlg_continue_editing_no_lock : R.string.dlg_continue_editing_no_update;

                            betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_CONTINUE_EDITING, cmd);
                        } catch (Throwable t) {
                            LOGGER.error(t, t);
                        }
                    }
                });

                break;
            }
            case FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_CONTINUE_EDITING: {
                LOGGER.debug("Showing NEW_NOTE_LOCK_CONTINUE_EDITING dialog");

                AlertDialog.Builder builder = (new AlertDialog.Builder(mActivity)).setMessage(args).setCancelable(false);

                // With no coSpaceId there are two choices: drop the lock check and reload the
                // note, or discard changes. With a coSpaceId, the only choice is to discard
                // changes.
                if (TextUtils.isEmpty(coSpaceId)) {
                    builder.setNegativeButton(R.string.dlg_show_lock_action_now, new OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_CONTINUE_EDITING);
                            // The lock check is disabled before initExistingNote, so reloading the
                            // note does not run into the lock again.
                            disableNoteLockCheck();
                            initExistingNote();
                        }
                    }).setPositiveButton(R.string.cancel, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                discardChangesAndExitEditMode();
                            } catch (Throwable t) {
                                LOGGER.error(t, t);
                            }
                        }
                    });
                } else {
                    builder.setPositiveButton(R.string.scheme_dialog_ok, new OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            try {
                                discardChangesAndExitEditMode();
                            } catch (Throwable t) {
                                LOGGER.error(t, t);
                            }
                        }
                    });
                }

                dialog = builder.create();
                break;
            }
            case FragmentIDs.FragmentDialogs.NEW_NOTE_ENML_VALIDATION: {
                LOGGER.debug("Showing NEW_NOTE_ENML_VALIDATION dialog");

                EnmlRepairDialog d = new EnmlRepairDialog(mActivity);

                if ((mScreenTitle == null)) {
                    try {
                        String noteTitle = getNoteTitle().mNoteTitle;
                    } catch (Throwable t) {
                        LOGGER.error(t);
                    }
                }

                d.setErrorMessage(
                        Html.fromHtml(Evernote.getEvernoteApplicationContext().getString(R.string.enml_error_usr_msg_no_title)));
                // The "last version" choice is offered only when Draft reports that a saved
                // version exists for this account, guid and linked state.
                if (!Draft.doesLastVersionExist(getAccount(), getGuid(), mIsLinked)) {
                    d.hideLastVersionOption();
                }
                d.setCallback(new EnmlRepairDialog.RepairCallback() {
                    @Override
                    public void revertToPlainText() {
                        // The repair dialog is removed before the task starts, so it cannot be
                        // chosen twice while the revert runs.
                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_ENML_VALIDATION);
                        try {
                            EnmlAsyncTask task = new EnmlAsyncTask(getAccount(), new IAsyncTaskResult() {
                                // The task is finishing
                                @Override
                                public void result(final Exception e, final Object results) {
                                    // The result can arrive after detaching. In that case nothing
                                    // is touched, not even the progress dialog.
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        hideProgressDialog();
                                        if (null != e) {
                                            // The task's exception is rethrown so that the task
                                            // error and a restart error share the same
                                            // toast-and-finish path.
                                            throw e;
                                        }
                                        restart();
                                    } catch (Exception e2) {
                                        LOGGER.error(e2, e2);
                                        (new ToastUtils.ToastBuilder(R.string.operation_failed,
                                                Toast.LENGTH_LONG)).setGravity(Gravity.CENTER).cantClear().show();
                                        // Just go back
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancelled() {
                                }
                            });

                            // The progress dialog is shown before the task starts. Both result
                            // paths hide it, except after detaching.
                            showProgressDialog(3386);

                            task.revertToPlainText(getAccount(), getGuid(), mIsLinked, true);
                        } catch (Exception e) {
                            LOGGER.error(e, e);
                            (new ToastUtils.ToastBuilder(R.string.operation_failed,
                                    Toast.LENGTH_LONG)).setGravity(Gravity.CENTER).cantClear().show();
                            // Just go back
                            finishActivity();
                        }
                    }

                    @Override
                    public void revertToLastVersion() {
                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_ENML_VALIDATION);
                        try {
                            EnmlAsyncTask task = new EnmlAsyncTask(getAccount(), new IAsyncTaskResult() {
                                // The task is finishing
                                @Override
                                public void result(final Exception e, final Object results) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        hideProgressDialog();
                                        if (null != e) {
                                            throw e;
                                        }
                                        restart();
                                    } catch (Exception e2) {
                                        LOGGER.error(e2, e2);
                                        (new ToastUtils.ToastBuilder(R.string.operation_failed,
                                                Toast.LENGTH_LONG)).setGravity(Gravity.CENTER).cantClear().show();
                                        // Just go back
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancelled() {
                                }
                            });

                            showProgressDialog(3386);

                            // revertToLastVersion needs a draft path, so the draft object is
                            // created here if none exists yet.
                            if (mDraftNote == null) {
                                createDraftObject(!mbIsExistingNote);
                            }

                            task.revertToLastVersion(getGuid(), mIsLinked, true, mDraftNote.getDraftPath());

                        } catch (Exception e) {
                            LOGGER.error(e, e);
                            (new ToastUtils.ToastBuilder(R.string.operation_failed,
                                    Toast.LENGTH_LONG)).setGravity(Gravity.CENTER).cantClear().show();
                            // Just go back
                            finishActivity();
                        }
                    }

                    @Override
                    public void later() {
                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_ENML_VALIDATION);
                        // Leaves the note without repairing it.
                        finishActivity();
                    }
                });

                dialog = d;
                break;
            }
            case FragmentIDs.FragmentDialogs.NEW_NOTE_CREATING_CONFLICT: {
                // Highlight the note title inside the conflict message
                final String title = mEditTextTitle.getText().toString();
                final String message = mActivity.getString(R.string.dlg_will_create_conflict, title);
                // Relies on the formatted message containing the title verbatim. The span covers
                // its first occurrence. For example, the title "Trip" found at index 10 gives the
                // span 10..14.
                int start = message.indexOf(title);
                int end = title.length() + start;
                SpannableString styledMessage = new SpannableString(message);
                styledMessage.setSpan(new TextAppearanceSpan(mActivity, R.style.TextAppearance_Dialog_Highlight),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                final int dialogId = id;
                dialog = new ENAlertDialogBuilder(mActivity).setCancelable(false)
                        .setTitle(R.string.note_conflict_title).setMessage(styledMessage)
                        .setPositiveButton(R.string.ok, new OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
                break;
            }
            case FragmentIDs.FragmentDialogs.NEW_NOTE_RES_COUNT_EXCEEDED: {
                // 1000 is the limit shown when the account is not logged in. Otherwise the
                // account's own resource-count limit is used.
                int maxResources = 1000;
                if (getAccount().isLoggedIn()) {
                    maxResources = getAccount().info().getUserNoteResourceCountMax();
                }
                final String message = this.mActivity.getString(R.string.too_many_resources_on_note, maxResources);

                final int dialogId = id;
                dialog = new ENAlertDialogBuilder(this.mActivity).setTitle(
                        R.string.too_many_resources_on_note_title).setMessage(message)
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                mAttachmentMenuOpen = false;
                                refreshFormattingBar();
                            }
                        }).setOnCancelListener(new OnCancelListener() {

                            public void onCancel(DialogInterface dialog) {
                                mAttachmentMenuOpen = false;
                                refreshFormattingBar();
                            }
                        }).setPositiveButton(R.string.ok, new OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(dialogId);
                                mAttachmentMenuOpen = false;
                                refreshFormattingBar();
                            }
                        }).create();
                break;
            }
            case FragmentIDs.FragmentDialogs.NEW_NOTE_DIALOG_AFTER_SAVE: {
                SpotlightDialog spotlightDialog = new SpotlightDialog(mActivity, this);

                // populate the dialog
                SpotlightDialog.LayoutPrefs layoutPrefs = SpotlightDialog.LayoutPrefs
                        .generateDialogCenterCenterPrefs();
                spotlightDialog.setPhoneLayoutPrefs(layoutPrefs);
                spotlightDialog.setTabletLayoutPrefs(layoutPrefs);
                spotlightDialog.setActionBtnLabel(R.string.great);
                spotlightDialog.setCancelable(false);
                // The dialog's default title is replaced only by a non-empty success title.
                if (!TextUtils.isEmpty(mShowDialogOnSuccessTitleString)) {
                    spotlightDialog.setTitle(mShowDialogOnSuccessTitleString);
                }
                spotlightDialog.setTitleCheckmarkVisibile(true);

                if (!TextUtils.isEmpty(mShowDialogOnSuccessBodyString)) {
                    spotlightDialog.setMessage(mShowDialogOnSuccessBodyString);
                } else {
                    spotlightDialog.setMessage(R.string.hooks_and_triggers_default_dialog_text);
                }
                spotlightDialog.setMiddleImage(mActivity.getResources().getDrawable(R.drawable.desktop_sync));
                spotlightDialog.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Message 201 is sent to mHandler before the dialog is removed.
                        mHandler.sendEmptyMessage(MSG_EXIT_ACTIVITY);
                        betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_DIALOG_AFTER_SAVE);
                    }
                });
                return spotlightDialog;
            }

            case FragmentIDs.FragmentDialogs.NEW_NOTE_TUTORIAL_HIGHLIGHT_FORMATTING: {
                SpotlightDialog spotlightDialog = new SimpleSpotlightDialog(mActivity, this);

                // populate the dialog
                SpotlightDialog.LayoutPrefs layoutPrefs = SpotlightDialog.LayoutPrefs.generateNearTopLeftPrefs();
                spotlightDialog.setLayoutPrefs(layoutPrefs);
                // Highlights the format button and makes it clickable through the spotlight.
                SpotlightView.Spotlight fbSpot = new RectSpotlightView.RectSpotlight(mActivity, R.id.format_btn);
                fbSpot.setClickable(true);
                spotlightDialog.addSpotlight(fbSpot);
                spotlightDialog.setCancelable(false);
                spotlightDialog.setMessage(R.string.checklist_tutorial_highlight_formatting);
                spotlightDialog.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Help is hidden after this step. The tutorial step is marked complete
                        // only if it was loaded.
                        mHideHelp = true;
                        mActivity.betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_TUTORIAL_HIGHLIGHT_FORMATTING);
                        Tutorial.StepImpl step = mLoadedTutorialSteps.get(Tutorial.StepRef.CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING);
                        if (step != null) {
                            step.markComplete();
                        }
                    }
                });
                return spotlightDialog;
            }
            case FragmentIDs.FragmentDialogs.NEW_NOTE_TUTORIAL_HIGHLIGHT_CHECKBOX:
                return createFirstChecklistDialog();
            case 3425:
                return createQuotaExceededDialog();

            case FragmentIDs.FragmentDialogs.NEW_NOTE_NEW_GOOGLE_DOCS: {
                return buildNewDriveFileDialog(id, GoogleDrive.GoogleDocType.DOCS);
            }

            case FragmentIDs.FragmentDialogs.NEW_NOTE_NEW_GOOGLE_SHEETS: {
                return buildNewDriveFileDialog(id, GoogleDrive.GoogleDocType.SHEETS);
            }

            case FragmentIDs.FragmentDialogs.NEW_NOTE_ALL_VIEWERS: {
                return buildAllViewersDialog();
            }

            default:
                // Other dialogs are built by the superclass
                dialog = super.buildDialog(id, args);
        }
        return dialog;
    }

    /**
     * Builds the dialog for naming a new Google Docs or Sheets file. fumsId is the dialog id that
     * cancel and negative remove.
     */
    public final Dialog buildNewDriveFileDialog(final int fumsId, final GoogleDrive.GoogleDocType type) {
        final AlertDialog.Builder builder = DialogUtil.getAlertDialogBuilder(mActivity);
        final LayoutInflater inflater = mActivity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.new_google_doc, null, false);
        final View header = inflater.inflate(R.layout.new_google_doc_title, null, false);

        ImageView imageView = (ImageView) header.findViewById(R.id.doc_icon);
        imageView.setImageResource(type.getIcon());
        String title;
        // SHEETS gets its own title. Any other type uses the Docs title.
        switch (type) {
            case SHEETS: {
                title = mActivity.getString(R.string.new_sheets);
                break;
            }
            default: {
                title = mActivity.getString(R.string.new_docs);
                break;
            }
        }
        TextView textView = (TextView) header.findViewById(com.radaee.R.id.title);
        textView.setText(title);
        builder.setCustomTitle(header);
        builder.setView(view);

        final EditText name= (EditText) view.findViewById(R.id.name);
        final TextView nameError = (TextView) view.findViewById(R.id.name_error);

        name.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The error label shows while the name is empty and hides otherwise. INVISIBLE
                // keeps its space, so the layout does not jump.
                nameError.setVisibility(editable.length() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Failing to clear keyboard focus is ignored, so the dialog is still removed.
                try {
                    Utils.cancelKeyboardFocus(name);
                } catch (Exception e) {
                    // Do nothing
                }
                betterRemoveDialog(fumsId);
            }
        });

        builder.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final String text = name.getText().toString();
                // An empty name shows the error instead of calling createNewGoogleDoc.
                if (text.length() == 0) {
                    nameError.setVisibility(View.VISIBLE);
                } else {
                    createNewGoogleDoc(type, text.toString());
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                betterRemoveDialog(fumsId);
            }
        });
        return builder.create();
    }

    /**
     * Check whether we can insert the specified attachment
     * <p>
     * For now, we are blocking attachments of:
     * - zero bytes (empty files)
     * - filesize exceeded (note size exceeded)
     * - images that would exceed the total image size limit
     *
     * @param imageUri on which to operate
     * @return true if we can insert it; false otherwise
     */
    public boolean canAttachFile(@Nullable final Uri imageUri,
                                 @Nullable String mimeType,
                                 final long itemSize) {
        if (imageUri == null) {
            return false;
        }

        // Only an exact zero counts as empty; other negative sizes besides -1 and -2 fall through
        // to the MIME and image checks.
        if (itemSize == 0) {  // empty content
            // Feedback goes through mHandler so this check returns false right away.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(R.string.no_file_attached);
                }
            });
            return false;
        }

        // A size of -1 marks content that would push the note past its size limit, so the user
        // gets the note-size alert for this URI and the attachment is refused.
        if (itemSize == -1L) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNoteSizeExceededUI(imageUri);   // User alerted here for note-limit issue
                }
            });
            return false;
        }

        // A size of -2 is refused with no feedback; any alert for it must come from the caller.
        if (itemSize == -2L) {   // do nothing, just return false
            return false;
        }

        // An empty MIME type is resolved from the URI before the image check, so images sent
        // without a type still count toward the image limit.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MimeUtil.mimeTypeForUri(imageUri, mContext);
        }

        if (MimeUtil.isImage(mimeType)) {
            if (!canAttachImage(itemSize)) {
                betterShowDialog(DLG_NOTE_IMAGE_SIZE_EXCEEDED);

                return false;
            }
        }

        LOGGER.info("canAttachFile()::true for mimeType=" + mimeType + " of size " + itemSize);
        return true;
    }

    public final boolean canAttachImage(long fileSize) {
        // The limit is 100 MiB (100 * 1024 * 1024) across all image attachments; with 90 MiB
        // already attached, a 15 MiB image gives 105 MiB and is refused, while a 10 MiB one fits
        // exactly.
        final long LIMIT = 104857600L;

        return getCurrentImageAttachmentSize() + fileSize <= LIMIT;
    }

    public final boolean canBeEdited() {
        return !isReadOnly() && !isLockedByAnotherUser();
    }

    public boolean canBuildDialog(int id) {
        return FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, this);
    }

    @Override
    public void configureInkToolBar(boolean isInkMode) {
        if (!canUseRichTextToolbar()) {
            return;
        }

        // The menu id is swapped before the refresh below so the action bar picks up the new menu.
        if (isInkMode) {
            mActionBarMenuId = mToolbarManager.getInkMenuResId();
            mToolbarManager.hideRichTextToolbar();
        } else {
            mActionBarMenuId = getDefaultMenuResId();
            mToolbarManager.restoreRichTextToolbar(true);
        }
        refreshActionBarCustomView();
    }

    public final void configureViewPadding(int sideMargin) {
        // Nothing changes when the margin is unchanged or the composer is missing; in the latter
        // case the stored margin stays old, so a later call retries.
        if (sideMargin != mSideMarginTablet) {
            TextComposer editTextContent = mEditTextContent;
            if (editTextContent != null) {
                mSideMarginTablet = sideMargin;
                editTextContent.updateSideMarginValue(sideMargin);
                // This needs mLayout to hold scroll_view_layout; only children accepted by
                // canConfigurePaddingForView get the side padding.
                ViewGroup group = (ViewGroup) mLayout.findViewById(R.id.scroll_view_layout);
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = group.getChildAt(i);
                    if (canConfigurePaddingForView(child.getId())) {
                        child.setPadding(mSideMarginTablet, 0, mSideMarginTablet, 0);
                    }
                }
            }
        }
    }

    @Override
    public void completeReminder() {
        try {
            mReminder.complete();
            setNoteChanged();
            refreshReminderInfo();
            ToastUtils.showToast(R.string.reminder_done, Toast.LENGTH_LONG);
            GATracker.trackEvent("internal_android_click", "NewNoteFragment", "done_reminder", 0);
        } catch (Exception e) {
            LOGGER.error("completeReminder", e);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void createDefaultReminder(Date date) {
        mReminder.reset(date);
        setNoteChanged();
        ToastUtils.showToast(R.string.reminder_added, Toast.LENGTH_LONG);
        // While the tutorial waits for the to-do step, the date picker opens instead of the
        // reminder menu.
        if (mLoadedTutorialSteps.get(Tutorial.StepRef.WAIT_FOR_TODO_ENTER) != null) {
            pickReminderDate();
        } else {
            showReminderMenu();
            refreshReminderInfo();
        }
    }

    public Dialog buildNoteLockInUseDialog() {
        LOGGER.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");
        // Not cancelable, so the user must pick one of the buttons below.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.note_in_use)
                .setMessage(R.string.dlg_show_lock_desc_user)
                .setCancelable(false);

        // Co-space notes and super notes get only the exit option; editing anyway is offered only
        // in the else branch.
        if (!TextUtils.isEmpty(coSpaceId) || this instanceof SuperNoteFragment) {
            builder.setPositiveButton(R.string.scheme_dialog_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                discardChangesAndExitEditMode();
                            } catch (Throwable tr) {
                                LOGGER.error(tr, tr);
                            }
                        }
                    });
        } else {
            builder.setNegativeButton(R.string.dlg_show_lock_action_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GATracker.trackEvent("note", "note_action", "edit_anyway", 0);
                            betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_USER_EDITING);
                            disableNoteLockCheck();
                            // The existing note is loaded only if the lock draft has not been set
                            // up yet, so it is not initialized twice.
                            if (!mNoteLockDraftInitialized) {
                                initExistingNote();
                            }
                        }
                    })
                    .setPositiveButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                discardChangesAndExitEditMode();
                            } catch (Throwable tr) {
                                LOGGER.error(tr, tr);
                            }
                        }
                    });
        }

        return builder.create();
    }

    public final boolean changeNotebook(int resultCode, Intent data) {
        // A cancelled result, missing data or the same notebook returns false, and the note is
        // left unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        String newGuid = data.getStringExtra("EXTRA_NB_GUID");

        if (TextUtils.equals(mNotebookGuid, newGuid)) {
            return false;
        }

        // The origin notebook is recorded only on the first change, so later switches compare
        // against where the note started rather than the previous pick.
        if (!notebookChangedOnce) {
            notebookChangedOnce = true;
            mNote.metaInfo().setOriginNotebookGuid(mNotebookGuid);
            mNote.metaInfo().setOriginNotebookLinked(isLinked());
        }

        // Moving A to B sets the moved flag; moving back from B to A clears it, because the note
        // is home again.
        if (TextUtil.equals(mNote.metaInfo().getOriginNotebookGuid(), newGuid)) {
            mNote.metaInfo().setNotebookMoved(false);
        } else {
            mNote.metaInfo().setNotebookMoved(true);
        }

        setNotebookGuid(newGuid);
        mIsLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);

        if (mIsLinked) {
            // Missing permissions default to 0 before being mapped to restrictions; unlinked
            // notebooks have no restrictions.
            int currentPermissions = data.getIntExtra("EXTRA_NB_PERMISSIONS", 0);
            mNotebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(currentPermissions);
        } else {
            mNotebookRestrictions = null;
        }
        mNote.metaInfo().setSuperTargetIsLinked(mIsLinked);

        AppAccount accountForNotebook = Global.accountManager().getAccount(data);
        mNote.metaInfo().setUserIdFromAccount(accountForNotebook);

        setNotebookName(mNotebookGuid, accountForNotebook);
        return true;
    }

    public void checkIfShowSharePrompt() {

        LOGGER.debug("###### shouldShowRteGuide checkIfShowSharePrompt");
        //分享给好友
        if (Global.accountManager().getAccount().info().isChinaProfile()) {

            if (!Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("wechat_share_guide_showed", false)) {
                // The flag is committed before the prompt is scheduled, so the prompt is offered
                // at most once even if the delayed post never runs.
                Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).edit().putBoolean("wechat_share_guide_showed", true).commit();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWechatSharePrompt();
                    }
                }, 1000);
            } else {
                LOGGER.debug("###### shouldShowRteGuide checkIfShowSharePrompt22222");
                getFetchValidSharedCount();
            }
        }
    }

    public final void checkLowMemoryState() {
        if (getGuid() == null ||
                (getAccount().info().getSyncStatus().getStatus() != 1) ||
                !getAccount().info().getSyncStatus().getLowMemory()) {
            if (isTopBannerVisible()) {
                showTopBanner(false);
            }
            return;
        }
        // A locally dirty note keeps the banner shown without asking the server.
        if (getAccount().notes().isNoteDirty(getGuid(), mIsLinked)) {
            if (!isTopBannerVisible()) {
                showTopBanner(true);
            }
            return;
        }
        // The download and USN lookup run off the UI thread; the banner is toggled only when its
        // current visibility disagrees with whether the server copy has a higher USN.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final com.evernote.edam.type.Note edamNote =
                            NoteSyncManager.getInstance().downloadNote(getAccount(), getGuid());
                    final int currentUsn = getAccount().notes().getCurrentUsn(getGuid(), mIsLinked);
                    LOGGER.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = "
                            + (edamNote.getUpdateSequenceNum() > currentUsn));
                    final boolean bVisible = isTopBannerVisible();
                    if (bVisible != (edamNote.getUpdateSequenceNum() > currentUsn)) {
                        // Any failure here, including the host activity not being an
                        // EvernoteFragmentActivity, ends in the catch below and leaves the banner
                        // unchanged.
                        EvernoteFragmentActivity activity = mActivity;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTopBanner(!bVisible);
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    LOGGER.error("checkLowMemoryState: fail", throwable);
                }
            }
        }).start();
    }

    public final boolean checkMustFinishTutorial() {
        // Iterating over a copy keeps the loop valid if tryToExit changes mLoadedTutorialSteps;
        // the first step that agrees to exit stops the search.
        Map<Tutorial.StepRef, Tutorial.StepImpl> loadedEntries = new HashMap<Tutorial.StepRef, Tutorial.StepImpl>(mLoadedTutorialSteps);
        for (Map.Entry<Tutorial.StepRef, Tutorial.StepImpl> entry : loadedEntries.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isComplete()) {
                if (entry.getValue().tryToExit()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean checkNoteCorrupted() {
        if (!getAccount().notes().isNoteCorrupted(getGuid(), mIsLinked)) {
            return false;
        }
        // The title is loaded before the dialog is posted.
        loadNoteTitle();
        // show the corrupted note dialog on the UI thread, if still attached
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAttachedToActivity()) {
                    hideProgressDialog();
                    betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_ENML_VALIDATION);
                }
            }
        });
        return true;
    }

    public boolean continueInitAfterLoginCheck() {
        final Intent intent = getManipulateIntent();

        mSalesforceUrl = intent.getStringExtra("SFActionCompleteUrl");


        final NoteIntent noteIntent = NoteIntent.of(intent);
        final boolean isEditOperation = "com.obnevio.everconnection.action.EDIT_NOTE".equals(intent.getAction())
                || "com.obnevio.everconnection.action.UPDATE_NOTE".equals(intent.getAction());
        LOGGER.debug("continueInitAfterLoginCheck()::start::isEditOperation=" + isEditOperation);

        setNotebookGuid(noteIntent.getNotebookGuid()); // source notebook
        mIsLinked = noteIntent.isLinkedNotebook();     // source from Linked notebook

        final boolean fromWidget = intent.getBooleanExtra("extra_from_widget", false);

        // The previous value takes part in the AND, so once this saved flag turns false it stays
        // false after state restore, whatever later intents say.
        mUseDefaultBusinessCardNotebook = mUseDefaultBusinessCardNotebook && !fromWidget && intent.getBooleanExtra("EXTRA_IS_DEFAULT_NOTEBOOK", true);

        // When NOT edit operation, and the notebook not provided via NoteIntent,
        // use the note's notebook or the dedicated default notebook
        if (!isEditOperation && TextUtils.isEmpty(mNotebookGuid)) {
            // Only an existing note can take its notebook from the database; a new note goes
            // straight to the dedicated notebook.
            if (!mNewNote) {
                setNotebookGuid(getAccount().notes().getNotebookGuidForNote(getGuid(), mIsLinked));
            }
            if (TextUtils.isEmpty(mNotebookGuid)) {
                // For the dedicated notebook, linked status follows whether the account is
                // business-only.
                mIsLinked = getAccount().info().isUserBusinessOnlyAccount();
                // use the dedicated notebook, creating it if missing
                NotebookUtil util = Global.defaultAccount().notebooks();
                // The dedicated notebook is looked up by name in the default account and created
                // if missing, so repeated new notes reuse one notebook.
                if (!util.notebookNameExists("来自「印象人脉」")) {
                    setNotebookGuid(util.createNotebook("来自「印象人脉」", false).guid);
                } else {
                    setNotebookGuid(util.getGuidFromName("来自「印象人脉」", false));
                }

            }

            if (!TextUtils.isEmpty(mNotebookGuid)) {
                LOGGER.debug("continueInitAfterLoginCheck()::notebook read from DEFAULT_NOTEBOOK="
                        + mNotebookGuid);
            } else {
                LOGGER.debug("continueInitAfterLoginCheck()::notebook read from DEFAULT_NOTEBOOK is null");
            }
        }

        // notebook can be defined as a linked notebook from the startup intent
        if (mIsLinked) {
            // A linked notebook from the intent or the fallback becomes the linked notebook guid
            // for this note.
            mLinkedNotebookGuid = mNotebookGuid;
        }

        // fall back to the default notebook guid
        if (!isEditOperation && TextUtils.isEmpty(mNotebookGuid)) {
            // The placeholder guid is used only for non-edit operations; an edit with no notebook
            // keeps an empty guid.
            setNotebookGuid("DEFAULT_GUID");
        }
        // Check for any other error conditions here.
        final String sdCardError = SDCardManager.getSDCardStatus(mContext);
        if (sdCardError != null) {
            showError(SDCardManager.getSDCardStatus(mContext));
            return false;
        }


        // At least a quarter of the maximum note size must be free; with a 200 MB maximum, less
        // than 50 MB free stops initialization.
        if (MemoryStatus.getAvailableEvernoteDataMemorySize(false) < getAccount().info().getNoteSizeMax() / 4) {
            NotificationUtil.notifyInsufficientStorageSpace(mContext);
            betterShowDialog(DLG_NOTE_INSUFFICIENT_MEMORY_FOR_NEW_NOTE);
            return false;
        }
        return true;
    }

    public void copyAttachment() {
        if (mClickedAttachment == null) {
            return;
        }

        final ClipboardManager clipboard = SystemService.clipboardManager(mContext);
        final String html;

        if (MimeUtil.isImage(mClickedAttachment.mMime)) {
            html = String.format("<img hash=\"%s\" type=\"%s\" src=\"%s\" class=\"en-media\" attachment_type=\"%s\"></img>",
                    mClickedAttachment.hashString(), mClickedAttachment.mMime,
                    mClickedAttachment.getUri(),
                    Integer.toString(mClickedAttachment.mType));
        } else {
            String fileInfo = "";

            // Each attribute is added only when present; the leading space keeps filesize apart
            // from filename or from the tag text.
            if (mClickedAttachment.mFileName != null) {
                fileInfo += "filename=\"" + mClickedAttachment.mFileName + "\"";
            }

            if (mClickedAttachment.mMetaInfo != null) {
                fileInfo += " filesize=\"" + mClickedAttachment.mMetaInfo + "\"";
            }

            html = String.format("<object hash=\"%s\" type=\"%s\" src=\"%s\" class=\"en-media\" %s></object>",
                    mClickedAttachment.hashString(), mClickedAttachment.mMime,
                    mClickedAttachment.getUri(), fileInfo);
        }

        // The clip carries the en-media HTML, with the attachment URI as the plain-text form.
        clipboard.setPrimaryClip(ClipData.newHtmlText(mContext.getString(R.string.attachment), mClickedAttachment.getUri().toString(), html));
        GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentCopy", 0);
    }

    public long copyAttachmentWithDraftLock(Uri src, File dest) throws FileNotFoundException {
        return DraftFileUtils.copyFileUriWithDraftLock(mActivity, getGuid(), src, dest);
    }

    /**
     * This method is called to create draft object of the note.
     *
     * @return True, if a draft was created. False, otherwise.
     */
    public boolean createDraftObject(final boolean isNewNote) throws Exception {
        // Creation is serialized on mDraftLock, so at most one draft is set; mDraftActions is also
        // read and cleared under this lock.
        synchronized (mDraftLock) {
            LOGGER.debug("createDraftObject()");

            // An existing draft returns false, but the finally block still posts pending draft
            // actions.
            if (mDraftNote != null) {
                LOGGER.debug("createDraftObject()::draft object already exists");
                return false;
            }

            // The finally block runs on every exit, including the early return above, the
            // mbIsExited returns and any exception, so queued draft actions are always posted and
            // then cleared.
            try {
                if (isNewNote) {
                    // A guid missing from the regular notebook lookup is retried as a linked
                    // notebook; if that lookup also finds nothing, the guid is left unchanged.
                    if (mIsLinked
                            && getAccount().notebooks().getNotebookInfo(mNotebookGuid) == null) {
                        // Look up the notebook info as a linked notebook instead.
                        NotebookUtil.LinkedNotebookInfo info = getAccount().notebooks().getNotebookInfo(mNotebookGuid, true);
                        setNotebookGuid((info != null) ? info.mGuid : mNotebookGuid);
                    }
                    // The co-space record is inserted on the io scheduler and not awaited; draft
                    // creation goes on at once.
                    if (!TextUtils.isEmpty(coSpaceId)) {
                        CoSpaceNote coSpaceNote = new CoSpaceNote(getGuid(),coSpaceNotebookId, coSpaceId, false, 0, true);
                        new CoSpaceNoteHelper().insert(coSpaceNote).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
                    }
                    // Built after the notebook guid is resolved above, so the draft gets the
                    // resolved guid.
                    Draft draft = new DraftNewNote(mContext, getGuid(), mNotebookGuid, mIsLinked, true, mDraftInterface, getAccount(),coSpaceId, isSuperNote());
                    if (getContentClass() == ContentClass.MINDMAP) {
                        draft.getMetaInfo().setContentClass(getContentClass());
                    }
                    setDraft(draft);
                    return true;
                }

                // The USN is read before the edit draft exists and is passed to it so the draft
                // can detect a stale version.
                mUSN = getAccount().notes().getCurrentUsn(getGuid(), mIsLinked);
                LOGGER.debug("createDraftObject(): mUSN set to " + mUSN
                        + " before draft is initialized");

                try {
                    setDraft(new DraftEditNote(mContext, getGuid(), mNotebookGuid, mIsLinked, 0, mDraftInterface, getAccount(), mUSN,
                            isDeletedNote(), coSpaceId, isSuperNote()));
                } catch (GuidNotFoundException e) {
                    // Try to get the note again
                    LOGGER.error("createDraftObject(): setDraft() failed", e);
                    tryToFetchNote(mActivity, getGuid(), mNotebookGuid, mIsLinked);
                    // The fragment may have exited during the fetch; it then returns false with no
                    // draft, and the actions are still posted.
                    if (mbIsExited) {
                        return false;
                    }
                    // A second failure here is not caught and propagates to the caller, after the
                    // finally block posts actions.
                    setDraft(new DraftEditNote(mContext, getGuid(), mNotebookGuid, mIsLinked, 0, mDraftInterface, getAccount(), mUSN,
                            isDeletedNote(), coSpaceId, isSuperNote()));
                } catch (WrongUsnException e) {
                    // Get the correct USN
                    getLatestVersion(getAccount(), getGuid(), mNotebookGuid, mIsLinked);
                    // Same exit check as the GuidNotFound path; the retry below passes mUSN as
                    // held in the field at that point.
                    if (mbIsExited) {
                        return false;
                    }
                    setDraft(new DraftEditNote(mContext, getGuid(), mNotebookGuid, mIsLinked, 0, mDraftInterface, getAccount(), mUSN,
                            isDeletedNote(), coSpaceId, isSuperNote()));
                }
                // The draft's USN replaces the value read earlier, since the draft may have
                // settled on a different one.
                mUSN = mDraftNote.getUSN();
                LOGGER.debug("createDraftObject(): mUSN set to " + mUSN
                        + " after draft is initialized");
                // The draft's metadata decides the notebook, overriding whatever guid the fragment
                // held before.
                setNotebookGuid(mDraftNote.getMetaInfo().getNotebookGuid());
                NoteMergeManager.stashCleanMetadata(getAccount(), getGuid(), mIsLinked);
                return true;
            } finally {
                // Post all registered draft actions, whether or not the draft was created.
                if (!mDraftActions.isEmpty()) {
                    for (final Runnable action : mDraftActions) {
                        mHandler.post(action);
                    }
                    mDraftActions.clear();
                }
            }
        }
    }

    public final boolean createNoteObject() {
        // handle to loaded draft
        if (mDraftNote != null) {
            mNote = new NoteDraft(mContext, mDraftNote);
            return true;
        }

        // Load from NotesHelper
        if (ensureNotesHelper()) {
            // lock local note to make sure it is not changing from elsewhere
            final String noteGuid = mCurrentHelper.getGuid(0);
            try {
                LOGGER.debug("createNoteObject()::abt to lock++" + noteGuid);
                // The edit lock is held only while the note is read from the helper; the finally
                // block releases it even if the read throws.
                DraftManager.getInstance().lockEditing(noteGuid);
                LOGGER.debug("createNoteObject()::locked++");
                mNote = new NoteNotesHelper(mContext, mCurrentHelper,
                        isDeletedNote());

                if (isReadOnly()) {
                    mToolbarManager.hideRichTextToolbar();
                }
            } finally {
                // A failed unlock is only logged; the method still returns true.
                try {
                    DraftManager.getInstance().unlockEditing(noteGuid);
                } catch (IOException e) {
                    LOGGER.error("createNoteObject() couldn't release lock");
                }
            }
            return true;
        }

        // Passes an exception only so the log carries a stack trace; nothing is thrown.
        LOGGER.error("createNoteObject() no helper", new IllegalStateException(
                "Failed to create a Note object. "
                        + "Draft and Helper are null"));
        return false;
    }

    @Override
    public void createNoteHeaderView() {
        // The header view is created by the parent before it is added to this layout's container.
        super.createNoteHeaderView();
        ((ViewGroup) mLayout.findViewById(R.id.note_header_container)).addView(mNoteHeaderView);
    }

    // Tutorial steps handling.
    public final Dialog createFDListDialog() {
        // The buttons must be visible and scrolled into place before their spotlights are built
        // from them.
        if (mToolbarManager.isRichTextBarHidden()) {
            mToolbarManager.showRichTextToolbar(mbIsSimpleRichText);
        }
        mToolbarManager.scrollToCheckbox();
        // Save the toolbar state.
        mToolbarManager.saveRichTextToolbarState();

        SpotlightDialog dlg = new SpotlightDialog(mActivity, this);
        dlg.setDrawOutline(false);

        View numberedBullets = mToolbarManager.getNumBulletButton();
        View bullets = mToolbarManager.getBulletButton();
        View checkbox = mToolbarManager.getCheckboxButton();
        dlg.addSpotlight(new RectSpotlight(mActivity, numberedBullets, numberedBullets.getId()));
        dlg.addSpotlight(new RectSpotlight(mActivity, checkbox, checkbox.getId()));
        // The bullets button anchors the text.
        RectSpotlight bulletsSpotlight = new RectSpotlight(mActivity, bullets, bullets.getId());
        dlg.addSpotlight(bulletsSpotlight);
        dlg.setTextAnchor(bulletsSpotlight);

        dlg.setTitle(R.string.fd_list_dlg_title);
        dlg.setMessage(R.string.fd_list_dlg_txt);

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface di) {
                // Hide further help.
                mHideHelp = true;
            }
        });

        return dlg;
    }

    public final Dialog createFDSublistDialog() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this);
        dlg.setDrawOutline(false);

        View left = mToolbarManager.getIndentLeftButton();
        View right = mToolbarManager.getIndentRightButton();

        dlg.addSpotlight(new RectSpotlight(mActivity, left, left.getId()));
        // The right indent button anchors the text.
        RectSpotlight rightSpotlight = new RectSpotlight(mActivity, right, right.getId());
        dlg.addSpotlight(rightSpotlight);
        dlg.setTextAnchor(rightSpotlight);

        dlg.setTitle(R.string.fd_sublists_dlg_title);
        dlg.setMessage(R.string.fd_sublists_dlg_txt);

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface di) {
                // Hide further help.
                mHideHelp = true;
            }
        });

        return dlg;
    }

    public final Dialog createFirstNoteDialog() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this,
                mLoadedTutorialSteps.get(StepRef.CREATE_TODO_LIST));
        dlg.setLayoutPrefs(LayoutPrefs.generateNearBottomRightPrefs());

        View checkbox = mToolbarManager.getCheckboxButton();
        mToolbarManager.scrollToCheckbox();
        RectSpotlight checkboxSpotlight = new RectSpotlight(mActivity, checkbox, checkbox.getId());
        // A clickable spotlight lets the user tap the checkbox button through the non-cancelable
        // dialog.
        checkboxSpotlight.setClickable(true);

        dlg.addSpotlight(checkboxSpotlight);

        dlg.setCancelable(false);
        dlg.setBottomLayout(mActivity.getLayoutInflater().inflate(
                R.layout.tutorial_make_checklist_icons, mLayout, false));

        dlg.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hide further help.
                mHideHelp = true;
                // The step may be absent from the loaded steps, so completion is only marked when
                // present.
                StepImpl step = mLoadedTutorialSteps.get(StepRef.CREATE_TODO_LIST);
                if (step != null) {
                    step.markComplete();
                }
                mActivity
                        .betterRemoveDialog(DLG_FD_FIRST_NOTE);
            }
        });

        // must remove first dialog id when first list dialog is created
        mActivity
                .betterRemoveDialog(DLG_TOMORROW_LIST);

        return dlg;
    }

    public final Dialog createFirstChecklistDialog() {
        SpotlightDialog dlg = new SimpleSpotlightDialog(mActivity, this,
                mLoadedTutorialSteps.get(StepRef.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX));
        dlg.setLayoutPrefs(LayoutPrefs.generateNearBottomRightPrefs());

        View checkboxButton = mToolbarManager.getCheckboxButton();
        RectSpotlight spotlight = new RectSpotlight(mActivity, checkboxButton,
                checkboxButton.getId());
        spotlight.setClickable(true);

        dlg.addSpotlight(spotlight);
        dlg.setCancelable(false);
        dlg.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hide further help.
                mHideHelp = true;
                StepImpl step = mLoadedTutorialSteps.get(StepRef.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
                if (step != null) {
                    step.markComplete();
                }
                mActivity.betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_TUTORIAL_HIGHLIGHT_CHECKBOX);
                // Stored rather than run now; when invoked it sets the checklist hint text on the
                // composer.
                mOneTimeTodoAddedCallback = new Runnable() {

                    @Override
                    public void run() {
                        mEditTextContent.setTodoHint(mActivity
                                .getString(R.string.checklist_tutorial_text_hint));
                    }
                };
            }
        });
        return dlg;
    }

    public final Dialog createFDInkPageDownDialog() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this);

        dlg.setLayoutPrefs(LayoutPrefs.generateDialogCenterCenterPrefs());
        dlg.setCancelable(true);
        dlg.setClickAnywhereToDismiss(true);

        dlg.setTitle(R.string.fd_ink_page_down_dlg_title);
        dlg.setMessage(R.string.fd_ink_page_down_dlg_txt);

        dlg.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hide further help.
                betterRemoveDialog(DLG_FD_INK_NAVIGATION);
                mHideHelp = true;
            }
        });

        dlg.setActionBtnLabel(R.string.fd_ink_got_it);

        // The event is tracked when the dialog is built, not when the user dismisses it.
        GATracker.trackEvent("tour", "ink", "inkNavigation",
                 0L);

        return dlg;
    }

    public final Dialog createFDSaveDialog() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this);

        RectSpotlight action = new RectSpotlight(mActivity, R.id.btn_save_n_continue);
        dlg.addSpotlight(action);

        dlg.setTitle(R.string.fd_save_dlg_title);
        dlg.setMessage(R.string.fd_save_dlg_txt);

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface di) {
                // Hide further help.
                mHideHelp = true;
            }
        });

        return dlg;
    }

    public final Dialog createTomorrowList() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this,
                mLoadedTutorialSteps.get(StepRef.CREATE_LIST_FOR_TOMORROW));
        // Phones and tablets get different placement for the same dialog.
        dlg.setPhoneLayoutPrefs(SpotlightDialog.LayoutPrefs.generateDialogBottomRightPrefs());
        dlg.setTabletLayoutPrefs(SpotlightDialog.LayoutPrefs.generateDialogCenterCenterPrefs());
        dlg.setActionBtnLabel(R.string.tutorial_1_2_btn);
        dlg.setCancelable(false);

        dlg.setButtonClickHandler(new SpotlightDialog.DialogClickHandler() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hide further help.
                mHideHelp = true;
                StepImpl step = mLoadedTutorialSteps.get(StepRef.CREATE_LIST_FOR_TOMORROW);

                // The mask is shown before the step is marked complete and the dialog is removed.
                setMaskVisibility(true);

                if (step != null) {
                    step.markComplete();
                }

                betterRemoveDialog(DLG_TOMORROW_LIST);
            }
        });

        return dlg;
    }



    public final void createNewGoogleDoc(GoogleDrive.GoogleDocType docType) {
        // Only DOCS and SHEETS show a dialog; any other type does nothing.
        switch (docType) {
            case DOCS:
                betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_NEW_GOOGLE_DOCS);
                break;
            case SHEETS:
                betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_NEW_GOOGLE_SHEETS);
                break;
        }

    }

    /**
     * Marks the smart table as inactive.
     */
    public void deactiveSmartTable() {
        this.isSmartTableActive = false;
    }


    @Override
    public void decryptContent(String cipher) {
        // At most one decryption runs; a pending one is cancelled with interrupt before the new
        // one starts.
        if (mCipherAsyncTask != null) {
            mCipherAsyncTask.cancel(true);
            mCipherAsyncTask = null;
        }

        CipherAsyncTask task = new CipherAsyncTask(mContext, new IAsyncTaskResult<String>() {

            @Override
            public void result(Exception nev, String result) {
                try {
                    // Cleared before the attachment check, so a result that arrives after detach
                    // still drops the task reference.
                    mCipherAsyncTask = null;

                    // The result can arrive after the fragment has left its activity; UI work is
                    // skipped then.
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    hideProgressDialog();

                    // An exception is only logged, while a null result with no exception also
                    // shows dialog 3410; both cases show the toast.
                    if (nev != null || result == null) {
                        if (nev != null) {
                            LOGGER.error("decryptContent", nev);
                        } else {
                            betterShowDialog(DLG_DECRYPT_TEXT);
                        }
                        ToastUtils.showToast(R.string.failed_to_decrypt_content, Toast.LENGTH_LONG,
                                Gravity.CENTER);
                    } else {
                        showDecryptedText(result);
                    }
                } catch (Throwable th) {
                    ToastUtils.showToast(R.string.failed_to_decrypt_content, Toast.LENGTH_LONG,
                            Gravity.CENTER);
                    LOGGER.error("", th);
                }
            }

            @Override
            public void cancelled() {
                mCipherAsyncTask = null;

                if (!isAttachedToActivity()) {
                    return;
                }

                hideProgressDialog();
            }
        });

        // The returned task is kept so a later call or the cancel path can stop it.
        mCipherAsyncTask = task.decrypt(mDecryptionRequest.mCryptedContent, cipher,
                mDecryptionRequest.mCipher);
        showProgressDialog(3413);
    }


    public void defaultActionToOpenPDF(final Attachment attachment) {
        if (attachment != null) {
            // A type with no viewer falls back to markup handling instead of failing.
            if (MimeUtil.canViewMimeType(attachment.getUri(), attachment.mMime)) {
                viewAttachment(attachment.getUri(), attachment.mMime);
            } else {
                handleMarkupPDF(attachment, false);
            }
        }
    }


    public void disableLocationReceiver() {

        if (mLocationManager == null)
            return;

        // The flag is cleared only after updates are removed; a SecurityException leaves it set.
        if (mbIsLocListenerSet == true) {
            try {
                mLocationManager.removeUpdates(mLocationListener);
                mbIsLocListenerSet = false;
            } catch (SecurityException e) {
                LOGGER.error(
                        "disableLocationReceiver() Security Exception::error" + e.toString(), e);
            }
        }
    }

    @Override
    public void disableNoteLockCheck() {
        // Lock state is reset to "passed" with zeroed counters before the periodic check is
        // stopped.
        super.disableNoteLockCheck();
        mIsNoteLockablePassed = true;
        mNotelockUserid = 0;
        mNoteLockAcquireCount = 0;
        mNoteLockExpireTime = 0L;
        stopNoteLockCheck();
    }

    @Override
    public void discardUnsavedNoteAndExit() {
        // Edit mode is left first so unsaved changes are discarded before the activity finishes.
        discardUnsavedNoteAndLeaveEditMode();
        finishActivity();
    }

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
        mActivity.setResult(Activity.RESULT_OK, intent);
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
        startActivityForResult(intent, REQUEST_CODE_EDIT);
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
      betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_NO_ACCESS);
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
        mNotebookRestrictions = PermissionsHelper.getNotebookRestrictions(mActivity.getAccount(), linkedGuid).blockingGet();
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

        return permissions = PermissionsHelper.getPermissions(mActivity.getAccount(), noteGuid);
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
      Intent intent = new Intent(mActivity, NavigationManager.Main.getActivityClass()).putExtra("FRAGMENT_ID", FragmentIDs.NOTE_LIST);
      mActivity.startActivity(intent);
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
      mActivity.finish();
      mActivity.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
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
                mHandler.sendEmptyMessage(MSG_GET_AUTO_TITLE);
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
        mHandler.sendEmptyMessageDelayed(MSG_GET_AUTO_TITLE, 1000);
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
    return components.findAny(ctx, component).fileSharing();
  }

  @Override
  public String getGAName() {
    if (mActivity == null) {
      return "NewNoteFragment";
    }
    return mActivity.getGAName();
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

    public int getPostItCount() {
        return mPostItCount;
    }


    public String getNoteTitlePlaceHolderText() {
        return getResources().getString(R.string.note_title);
    }

    public final IUndoManager getUndoManager() {
        // This is null until the content composer has been created.
        return mEditTextContent == null ? null : mEditTextContent.getUndoManager();
    }


    @Override
    @MenuRes
    public int getOptionMenuResId() {
        return mActionBarMenuId;
    }

    @Deprecated
    @Override
    public View getTitleCustomView() {
        return mToolbarCustomTitleView;
    }

    public ToolbarManager getToolbarManager() {
        return mToolbarManager;
    }

    @Override
    public String getNoteStoreUrl() {
        return super.getNoteStoreUrl();
    }

    public long getNoteSize() {
        return getCurrentAttachmentSize() + mCurrentContentSize;
    }

    public Intent getLaunchMessageComposerIntent(Viewer viewer, int fragmentId, boolean forceDisableTabMode) {
        return new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                .setIsNewThread(true)
                .setAttachmentType(MessageAttachmentType.NOTE.getValue())
                .setNoteGuid(getGuid())
                .setNotebookGuid(mNotebookGuid)
                .setIsLinked(mIsLinked)
                .setIsBusiness(mIsBusinessNote)
                .setAttachmentTitle(getNoteTitle().mNoteTitle)
                .setForceDisableTabMode(forceDisableTabMode)
                .setViewer(viewer)
                .setFragmentId(fragmentId)
                .build();
    }

    public boolean getNoteIsLoaded() {
        return mbIsNoteLoaded;
    }

    public Note getNote() {
        return mNote;
    }

    public String getNoteGuid() {
        return getGuid();
    }

    public Uri getNoteUri() {
        // The base URI depends on the deleted and linked flags. The guid is appended as an
        // already-encoded path segment.
        return EvernoteContract.getBaseNoteUri(isDeletedNote(), mIsLinked).buildUpon().appendEncodedPath(getGuid()).build();
    }

    public String getNotebookGuid() {
        return mNotebookGuid;
    }

    /**
     * mNoteTitleQualitySet tells whether mNoteTitleQuality was assigned or is just the default 0.
     */
    public static class NoteTitle {
        public String mNoteTitle;
        public int mNoteTitleQuality;
        public boolean mNoteTitleQualitySet;
    }

    public NoteTitle getNoteTitle() {
        NoteTitle noteTitle = new NoteTitle();

        // Each whitespace character becomes one space, and runs are not collapsed, so "
        // My\tNote\n" becomes "My Note" and "a\t\tb" becomes "a  b".
        noteTitle.mNoteTitle = mEditTextTitle.getText().toString().trim().replaceAll("\\s", " ").trim();

        // if the note title is empty or invalid and automatic title generation is enabled, then attempt to generate
        // an automatic title from the text content, otherwise use a default title.
        if (TextUtils.isEmpty(noteTitle.mNoteTitle) || !NOTE_TITLE_PATTERN.matcher(noteTitle.mNoteTitle).matches()) {
            // Fallback titles are marked as quality 0 with the quality flag set, so callers can
            // tell them apart from titles the user typed.
            if (!mbGenerateAutoTitle) {
                // The user doesn't want to auto-generate the title, so put in a default title.
                if(getContentClass() == ContentClass.MINDMAP){
                    noteTitle.mNoteTitle = mContext.getString(R.string.untitled_mindmap);
                        }else{
                    noteTitle.mNoteTitle = mContext.getString(R.string.untitled_note);
                }
                noteTitle.mNoteTitleQuality = 0;
                noteTitle.mNoteTitleQualitySet = true;
            } else {
                // Grab any note text for suggesting titles.
                if (mbIsSimpleRichText) {
                    mAutoTitle.mHasToDo = mEditTextContent.hasAnyToDo();
                    mAutoTitle.mNoteText = mEditTextContent.getSampleTitle();
                }
                mAutoTitle.generateAutoTitle(mContext, true, noteTitle,getContentClass() == ContentClass.MINDMAP);
                // This is tracked on every call that falls back to a generated title, not once per
                // note.
                GATracker.trackEvent("internal_android_click", "NewNoteFragment", "AutoTitleAccepted", 1L);
            }
        }

        return noteTitle;
    }

    @NonNull
    public final Intent getManipulateIntent() {
        // This falls back to the activity's intent, which then must be an
        // EvernoteFragmentActivity. The returned intent is the same object, so the inferred action
        // below is written into it for later readers.
        Intent i = mIntent;
        if (i == null) {
            i = mActivity.getIntent();
        }
        // This is a side effect of every call: mIsFromImportAudio is refreshed from the intent.
        mIsFromImportAudio = i.getBooleanExtra("extra_from_import_audio", false);
        String action = i.getAction();
        LOGGER.info("getManipulateIntent()::action=" + action);
        // An empty or dummy action is replaced by one inferred from the note type. Types 2 and 5
        // both map to a voice note. Any unlisted type leaves the action as it was, and that value
        // is written back unchanged.
        if (TextUtils.isEmpty(action) || action.equals("com.obnevio.everconnection.action.DUMMY_ACTION")) {
            // try to infer the correct intent from the note noteType
            NoteIntent noteIntent = NoteIntent.of(i);
            switch (noteIntent.getNoteType()) {
                case 0:
                    action = "com.obnevio.everconnection.action.CREATE_NEW_NOTE";
                    break;
                case 1:
                    action = "com.obnevio.everconnection.action.NEW_SNAPSHOT";
                    break;
                case 2:
                case 5:
                    action = "com.obnevio.everconnection.action.NEW_VOICE_NOTE";
                    break;
                case 4:
                    action = "com.obnevio.everconnection.action.EDIT_NOTE";
                    break;
                case 7:
                    action = "com.obnevio.everconnection.action.NEW_ATTACHMENT_NOTE";
                    break;
                case 8:
                    action = "com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT";
                    break;
                case 9:
                    action = "com.obnevio.everconnection.action.CREATE_NEW_NOTE_REMINDER";
                    break;
                case 10:
                    action = "com.obnevio.everconnection.widget.action.CREATE_NEW_QUICK_REMINDER";
                    break;
                case 11:
                    action = "com.obnevio.everconnection.action.NEW_POST_IT_NOTE";
                    break;
                case 12:
                    action = "com.obnevio.everconnection.action.NEW_BUSINESS_CARD_NOTE";
                    break;
                default:
                    break;
            }
            i.setAction(action);
        }
        return i;
    }

    @Nullable
    public final Position getPosition(@Nullable Position pos) {
        if (pos == null || !pos.isSet()) {
            return Position.fromLocation(mBestLocation);
        }
        return pos;
    }

    /**
     * The download runs on the calling thread and blocks it, so only the dialogs are posted
     * through mHandler. The opening dialog replaces the downloading one only when the download
     * succeeds. A sync is started either way unless the download throws.
     */
    public final void getLatestVersion(AppAccount account, final String noteGuid, final String notebookGuid,
                                       final boolean linked) throws Exception {
        LOGGER.debug("getLatestVersion notebookGuid=" + notebookGuid + " noteGuid=" + noteGuid + " linked=" + linked);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(3408);
            }
        });
        boolean success;
        if (linked) {
            success = account.getFileHelper().downloadLinkedNote(noteGuid);
        } else {
            success = account.getFileHelper().downloadNote(noteGuid, false);
        }
        if (success) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(3394);

                }
            });
        }
        SyncService.startSync(Evernote.getEvernoteApplicationContext(), null,"getLatestVersion" + this.getClass().getName());
    }

    /**
     * Touching outside never dismisses these dialogs; back cancels only those marked cancelable.
     * Each id picks its message and cancel behaviour.
     */
    public final ProgressDialog getProgressDialog(int id) {

        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        switch (id) {
            case DLG_DOWNLOADING_LATEST_NOTE: {
                progressDialog.setMessage(mContext.getString(R.string.downloading_latest_note));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOGGER.debug("DLG_DOWNLOADING_LATEST_NOTE::onCancel");
                        // Cancelling before the note has loaded leaves nothing to show, so the
                        // activity is closed. After loading, cancel just dismisses the dialog.
                        if (!mbIsNoteLoaded) {
                            finishActivity();
                        }
                    }
                });
                return progressDialog;
            }
            case DLG_PROGRESS_DECRYPT: {
                progressDialog.setMessage(mContext.getString(R.string.decrypting));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            if (mCipherAsyncTask != null) {
                                // The task is also cleared so that a later cancel does not act on
                                // a finished task.
                                mCipherAsyncTask.cancel(true);
                                mCipherAsyncTask = null;
                            }
                        } catch (Exception e) {
                            LOGGER.error("DLG_PROGRESS_DECRYPT::onCancel", e);
                        }
                    }
                });
                return progressDialog;
            }
            case DLG_NOTE_SAVE_PROGRESS: {
                progressDialog.setMessage(mContext.getString(R.string.saving_note));
                // Saving cannot be cancelled, so the dialog stays up until it is removed
                // explicitly.
                progressDialog.setCancelable(false);
                return progressDialog;
            }
            case DLG_LINKING_DRIVE_DOC: {
                progressDialog.setMessage(mActivity.getString(R.string.launching_drive_picker));
                progressDialog.setCancelable(true);
                return progressDialog;
            }
            case DLG_CREATING_DRIVE_DOC: {
                progressDialog.setMessage(mActivity.getString(R.string.creating_doc));
                progressDialog.setCancelable(true);
                return progressDialog;
            }
            case DLG_NOTE_OPEN_PROGRESS: {
                progressDialog.setMessage(mContext.getString(R.string.opening_note));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOGGER.debug("DLG_NOTE_OPEN_PROGRESS::onCancel");
                        if (!mbIsNoteLoaded) {
                            finishActivity();
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                LOGGER.debug("getProgressDialog(): making dialog");
                progressDialog.setMessage(mContext.getString(R.string.processing));
                // The generic dialog can be cancelled only while the notebook guid is the literal
                // "DEFAULT_GUID".
                progressDialog.setCancelable("DEFAULT_GUID".equals(mNotebookGuid));
                return progressDialog;
            }
        }
    }

    @NotNull
    public final String getVideoRecordMimeType() {
        // Super notes record MPEG audio; every other subclass records AMR.
        return this instanceof SuperNoteFragment ? "audio/mpeg" : "audio/amr";
    }

    /**
     * This must run off the main thread because it blocks on the query. It returns null for
     * non-linked notes, when no original notebook is found, when no workspace contains it, or when
     * the lookup fails, because errors are turned into an empty result.
     */
    @Nullable
    @WorkerThread
    public String getWorkspaceName(AppAccount account) {
        if (mIsLinked) {
            String originalNotebookGuid = account.notebooks().getOriginalNotebookGuid(mNotebookGuid);
            if (originalNotebookGuid != null) {
                return account.workspaceDao().getWorkspaceContainingNotebook(originalNotebookGuid).toMaybe()
                        .map(new Function<WorkspaceDataObject, String>() {
                            @Override
                            public String apply(WorkspaceDataObject object) throws Exception {
                                return object.getWorkspace().getName();
                            }
                        }).onErrorComplete().blockingGet();
            }
        }
        return null;
    }

    public void handleAlreadyLocked() {
        LOGGER.debug("handleAlreadyLocked(): showing new lock dialog");
        betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_USER_EDITING);
    }

    /**
     * The pending type is cleared first, and RECORD_AUDIO sets it again only while the microphone
     * permission is missing. The PIN-lock grace period is granted before any picker leaves the
     * app.
     */
    public void handleAttachmentType(@NonNull NoteAttachmentDialog.AttachmentType attachmentType) {
        mPendingAttachmentType = null;
        addBonusGracePeriod(PinLockHelper.PinLockBonus.FILE_ATTACH);
        // Photo and audio-file types return after launching their own pickers. Any other type with
        // a MIME type opens the generic content picker and still goes through the switch below.
        if (attachmentType.mimeType != null) {
            if (attachmentType == NoteAttachmentDialog.AttachmentType.ATTACH_PHOTO) {
                startActivityForResult(new Intent(mActivity, AlbumActivity.class), REQUEST_CODE_ALBUM);
                return;
            }
            if (attachmentType == NoteAttachmentDialog.AttachmentType.ATTACH_AUDIO_FILE) {
                TranscribeTracker.INSTANCE.trackUnoNoteEvent("insert_uploadaudio", getGuid());
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(attachmentType.mimeType);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, REQUEST_CODE_AUDIO_FILE);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(attachmentType.mimeType);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // If the picker cannot be launched, nothing is shown and the event is not tracked.
            try {
                startActivityForResult(intent, REQUEST_CODE_ATTACH);
                GATracker.trackEvent("internal_android_show", "GoAttach", attachmentType.mimeType, 0L);
            } catch (Exception e) {
            }
        }
        switch (attachmentType) {
            case ATTACH_FILE: {
                Intent intent = Intent.createChooser(getAttachFileIntent(),
                        mContext.getResources().getString(R.string.select_a_file_from));
                try {
                    startActivityForResult(intent, REQUEST_CODE_ATTACH);
                } catch (Exception e) {
                }
                break;
            }
            case CREATE_HANDWRITING: {
                // The pen kit choice dialog appears only while the first-show flag is set and pen
                // kit is available. Either button clears that flag and stores the choice before
                // inserting ink.
                if (PenkitUtils.isPenKitAvailable(getContext()) && Pref.HANDWRITING_FIRST_SHOW.getValue()) {
                    DialogUtil.createPenKitDialog(getContext(), new DialogUtil.OnItemClickListener() {
                        @Override
                        public void onPenKitClick() {
                            Pref.HANDWRITING_FIRST_SHOW.setValue(Boolean.FALSE);
                            Pref.HUAWEI_PENKIT_ENABLE.setValue(Boolean.TRUE);
                            PenkitUtils.setEnabledPenKit(Pref.HUAWEI_PENKIT_ENABLE.getValue());
                            GATracker.trackEvent("handwriting", "create_handwriting_note", "huawei", 0L);
                            NewNoteFragment.this.mEditTextContent.insertNewInk();
                        }

                        @Override
                        public void onObneVioClick() {
                            Pref.HANDWRITING_FIRST_SHOW.setValue(Boolean.FALSE);
                            Pref.HUAWEI_PENKIT_ENABLE.setValue(Boolean.FALSE);
                            PenkitUtils.setEnabledPenKit(Pref.HUAWEI_PENKIT_ENABLE.getValue());
                            GATracker.trackEvent("handwriting", "create_handwriting_note", "obnevio", 0L);
                            NewNoteFragment.this.mEditTextContent.insertNewInk();
                        }
                    }).show();
                    break;
                }
                // In every other case, the stored pen kit preference is applied again before ink
                // is inserted.
                PenkitUtils.setEnabledPenKit(Pref.HUAWEI_PENKIT_ENABLE.getValue());
                if (Pref.HUAWEI_PENKIT_ENABLE.getValue()) {
                    GATracker.trackEvent("handwriting", "create_handwriting_note", "huawei", 0L);
                } else {
                    GATracker.trackEvent("handwriting", "create_handwriting_note", "obnevio", 0L);
                }
                mEditTextContent.insertNewInk();
                break;
            }
            case TAKE_PHOTO:
                startSnapshot();
                break;
            case RECORD_AUDIO:
                // At the quota limit for content plus attachments, the quota screen opens instead
                // and no recording starts.
                if (FileUtils.isArriveMax(getAccount().info(), mCurrentContentSize + mCurrentAttachmentSize,
                        isSpaceMember())) {
                    startActivityForResult(GnomeWebViewActivity.generateIntentForQuotaChoiceScreen(mActivity,
                            getAccount(), mIsLinked), 6666);
                    break;
                }
                // keep the request pending while the microphone permission is missing
                if (!PermissionManager.instance().hasPermission(Permission.MICROPHONE)) {
                    mPendingAttachmentType = attachmentType;
                }
                // This is called even without the permission; the pending type set above lets the
                // request be resumed once permission is granted.
                handleVoiceRecord();
                break;
            case LINK_DRIVE_FILE:
                LOGGER.debug("Link Google Drive File");
                // Every callback hides this dialog on the main thread through mHandler.
                showProgressDialog(3432);
                GoogleDrive.getDriveFileFromPicker(mActivity, getAccount(), new GoogleDrive.BaseDriveResultCallback() {
                    @Override
                    public void metaDataReady(final Metadata metadata) {
                        super.metaDataReady(metadata);
                        NewNoteFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NewNoteFragment.this.hideProgressDialog();
                                if (metadata == null) {
                                    LOGGER.warn("Didn't get a file back");
                                    Toast.makeText(NewNoteFragment.this.mActivity,
                                            R.string.failed_to_link_drive_file, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                LOGGER.warn("Got a file back");
                                // The alternate link is preferred, and the web content link is
                                // used when it is null.
                                String link = metadata.getAlternateLink() != null ? metadata.getAlternateLink()
                                        : metadata.getWebContentLink();
                                NewNoteFragment.this.mEditTextContent.insertLink(link);
                            }
                        });
                    }

                    @Override
                    public void onLink(final String url) {
                        super.onLink(url);
                        NewNoteFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NewNoteFragment.this.hideProgressDialog();
                                LOGGER.warn("Got a file back");
                                NewNoteFragment.this.mEditTextContent.insertLink(url);
                            }
                        });
                    }

                    @Override
                    public void onResult(final GoogleDrive.DriveResult result) {
                        NewNoteFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NewNoteFragment.this.hideProgressDialog();
                                // Only failures are reported here; a success inserts its link
                                // through metaDataReady or onLink.
                                if (result.statusCode != GoogleDrive.DriveResult.StatusCode.SUCCESS) {
                                    LOGGER.warn("Didn't get a file back");
                                    Toast.makeText(NewNoteFragment.this.mActivity,
                                            R.string.failed_to_link_drive_file, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
                break;
            case LINK_NEW_GOOGLE_DOC:
                LOGGER.debug("Link New Google Doc");
                createNewGoogleDoc(GoogleDrive.GoogleDocType.DOCS);
                break;
            case LINK_NEW_GOOGLE_SPREADSHEET:
                LOGGER.debug("Link New Google Spreadsheet");
                createNewGoogleDoc(GoogleDrive.GoogleDocType.SHEETS);
                break;
            case OCR: {
                // The OCR engine is given this note's guid before the camera starts, so the
                // capture is attached to this note.
                OcrEditNote note = new OcrEditNote(getGuid());
                OcrEngine.getInstance().setOcrEditNote(note);
                OcrEngine.getInstance().startCamera(mActivity, this, true);
                GATracker.trackEvent("note", "click_ocr_btn", "add_option");
                break;
            }
            default:
                break;
        }
    }

    /**
     * The error dialog is removed and the unsaved note discarded before the process is ended.
     */
    public final void handleErrorAction() {
        betterRemoveDialog(DLG_ERROR);
        discardUnsavedNoteAndExit();

        // mErrorCloseApp is restored from saved state, so a recreated fragment still kills the
        // process. The one-second delay gives the discard and exit time to run first.
        if (mErrorCloseApp) {
            LOGGER.warn("Killing Evernote process");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Global.evernoteProcess().killProcess();
                }
            }, 1000L);
        }
    }

    public void handleExitActivity() {
        if (!this.mIsSilentUpload) {
            // Snapshot taken before stopRecord(), so a recording in progress still counts as a
            // change even when the dirty check reports none.
            boolean voiceEdit = this.mbVoiceRecording;
            if (this.mbVoiceRecording) {
                this.mbSilentSaveVoice = true;
                stopRecord();
                refreshActionBarCustomView();
            }
            if (!checkMustFinishTutorial()) {
                // The note-level check runs only when the edit box is absent or not VISIBLE (0).
                // Otherwise the edit box handles the exit first.
                if (this.mEditBox == null || this.mEditBox.getVisibility() != View.VISIBLE) {
                    verifyDirtyState(new com.evernote.util.function.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean mDataChanged) {
                            if (mDataChanged.booleanValue() || voiceEdit) {
                                // Existing notes and voice edits ask before saving. A new note
                                // with changes is saved without asking.
                                if (NewNoteFragment.this.mbIsExistingNote || voiceEdit) {
                                    // While timing out there is no user to answer the dialog, so
                                    // the note is saved directly.
                                    if (NewNoteFragment.this.mTimingOut) {
                                        NewNoteFragment.LOGGER.debug("lock:saving without confirmation");
                                        NewNoteFragment.this.saveNote(false, true);
                                        return;
                                    }
                                    NewNoteFragment.this.betterShowDialog(DLG_EXIT_CONFIRMATION);
                                    return;
                                } else {
                                    NewNoteFragment.this.saveNote(false, true);
                                    return;
                                }
                            }
                            // Reached only when nothing changed. With search pressed,
                            // SearchActivity is brought forward with FLAG_ACTIVITY_CLEAR_TOP
                            // before the note is saved.
                            if (NewNoteFragment.this.mbIsSearchPressed) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(NewNoteFragment.this.mContext, SearchActivity.class);
                                NewNoteFragment.this.startActivity(intent);
                            }
                            NewNoteFragment.this.saveNote(false, NewNoteFragment.this.isNewNote());
                        }
                    });
                } else {
                    handleExitEditBox(false);
                }
            }
        }
    }

    // Returns true only when a discard dialog was shown or the save button was triggered.
    public boolean handleExitEditBox(boolean isOKButton) {
        boolean isHandled = false;
        // mEditBox must be non-null here. handleExitActivity calls this only after checking that.
        if (this.mEditBox.getVisibility() == View.VISIBLE) {
            if (!isOKButton && this.mEditBox.isChanged()) {
                // handleExitActivity shows the same dialog id. This flag is set only on this path.
                this.mEditBoxDiscarded = true;
                betterShowDialog(DLG_EXIT_CONFIRMATION);
                isHandled = true;
            } else if (!isOKButton || !this.mEditBox.isChanged()) {
                hideEditBox();
            } else {
                // A changed box closed with OK goes through the save button's listener, so it is
                // saved the same way as a tap on that button.
                this.mBtnClickListener.onClick(this.mLayout.findViewById(R.id.btn_save_edit_box));
                isHandled = true;
            }
        }
        return isHandled;
    }

    @Override
    public void handleFragmentAction(final Intent intent, final int response) {
        // The super action runs only through the verifiedFragmentExit callback.
        verifiedFragmentExit(response, new Runnable() {
            public void run() {
                NewNoteFragment.super.handleFragmentAction(intent, response);
            }
        });
    }

    public final void handleIntent() {
        trackIntent();
        Intent manipulateIntent = getManipulateIntent();
        String action = manipulateIntent.getAction();
        // Runs before the USN and the action branches, which read state that the super call may
        // set.
        super.handleIntent(manipulateIntent);
        // A deleted note always gets -1. Otherwise the USN extra is used, or 0 when it is absent.
        this.mUSN = isDeletedNote() ? -1 : manipulateIntent.getIntExtra("USN", 0);
        LOGGER.debug("handleIntent(): mUSN set to " + this.mUSN);
        LOGGER.debug("handleIntent: " + LogUtil.prettyPrint(manipulateIntent));
        if ("com.obnevio.everconnection.action.EDIT_NOTE".equals(action) || "com.obnevio.everconnection.action.VIEW_NOTE".equals(action)) {
            this.mbGenerateAutoTitle = false;
            initExistingNote(null);
        } else if ("com.obnevio.everconnection.action.UPDATE_NOTE".equals(action)) {
            this.mbGenerateAutoTitle = false;
            initExistingNote(manipulateIntent);
        } else if (PublicNoteUrl.isValid(manipulateIntent.getData())) {
            this.mbGenerateAutoTitle = false;
            initExistingNote(null);
        } else {
            // mbGenerateAutoTitle is left unchanged on the new-note branch.
            initNewNote(manipulateIntent);
        }
        initPostit();
        this.mIsHighlightingAttachFileFlow = manipulateIntent.getBooleanExtra("extra_highlight_attachment", false);
        if (this.mIsHighlightingAttachFileFlow) {
            LOGGER.debug("handleIntent - mIsHighlightingAttachFileFlow is true");
            betterShowDialog(DLG_SPOTLIGHT_ATTACHMENTS);
        }
    }

    public final void handleMarkupForDownloadedPDF(Attachment attachment, boolean annotate) {
        try {
            Uri uri = attachment.getUri();
            // The PDF is copied into a fresh file, so the markup activity works on the copy and
            // the source is left as it was.
            this.mResultUri = Utils.createNewFile(attachment.mFileName, attachment.mMime, true);
            InputStream inputStream = new FileInputStream(this.mActivity.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor());
            FileUtils.copyFile(inputStream, new File(this.mResultUri.getPath()));
            // Recorded right after the copy, as a baseline for the copy's state before markup.
            this.mResultModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(this.mResultUri);
            Intent intent = new Intent();
            Global.accountManager().putAccount(intent, getAccount());
            intent.setClass(this.mActivity, MarkupPDFActivity.class);
            intent.putExtra("is_evernote_premium", Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));
            if (canBeEdited()) {
                intent.setAction(annotate ? "com.evernote.ANNOTATE_PDF_ACTION" : "com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION");
            } else {
                intent.setAction("com.evernote.VIEW_PDF_WITHOUT_ANNOTATE_ACTION");
            }
            intent.setDataAndType(this.mResultUri, attachment.mMime);
            if (!this.mNewNote) {
                // Only existing notes have a GUID to pass.
                intent.putExtra("NOTE_GUID", getNoteGuid());
            }
            // Defaults to 3 when the config has no value.
            intent.putExtra("pdf_free_trial_time", ConfigurationManager.getInstance().getConfig("pdf_free_trial_time", Integer.valueOf(3)));
            addBonusGracePeriod(PinLockHelper.PinLockBonus.ANNOTATE_PDF);
            startActivityForResult(intent, REQUEST_CODE_EDIT);
            // Set only once the activity has started. Any failure above resets mResultUri to null.
            this.mSourceUri = uri;
            Global.tracker().track("note-annotated", "note-annotated_type", "pdf");
        } catch (Exception e) {
            Logger.v(e.getLocalizedMessage(), e);
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
            this.mResultUri = null;
        }
    }

    public void handleMarkupImage(Attachment attachment) {
        try {
            Uri uri = attachment.getUri();
            this.mResultUri = Utils.createNewPictureFile(true);
            // A null result means no output file could be created, so markup is not started.
            if (this.mResultUri == null) {
                ToastUtils.showToast(R.string.no_pic_captured, Toast.LENGTH_LONG);
                return;
            }
            LOGGER.info("handleMarkupImage()::mResultUri" + this.mResultUri);
            this.mSourceUri = uri;
            Intent intent = new Intent(this.mActivity, ImageMarkupActivity.class);
            Global.accountManager().putAccount(intent, getAccount());
            intent.setAction("com.evernote.skitch.ACTION_INNER_MARKUP_IMAGE");
            intent.setDataAndType(uri, "image/*");
            // FLAG_GRANT_READ_URI_PERMISSION lets the markup activity read the source URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("com.evernote.skitch.EXTRA_OUTPUT", this.mResultUri);
            addBonusGracePeriod(PinLockHelper.PinLockBonus.ANNOTATE_IMAGE);
            startActivityForResult(intent, REQUEST_CODE_MARKUP);
            Global.tracker().track("note-annotated", "note-annotated_type", "image");
        } catch (Exception e) {
            Toast.makeText(this.mContext, R.string.no_activity_found, Toast.LENGTH_SHORT).show();
            this.mResultUri = null;
        }
    }

    public void handleMarkupPDF(Attachment attachment, boolean annotate) {
        // Evernote URIs are downloaded first, with the result routed through request code 211.
        // Other URIs are marked up directly.
        if (Utils.isEvernoteUri(attachment.getUri())) {
            downloadRes(attachment.getUri(), true, attachment, false, 211);
        } else {
            handleMarkupForDownloadedPDF(attachment, true);
        }
    }

    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.attach_btn:
                showAttachmentsPanel(item);
                return true;
            case R.id.btn_save_n_continue:
                GATracker.trackEvent("internal_android_option", "NewNoteFragment", "saveContinue", 1L);
                saveAndContinue(true);
                FeatureDiscoveryUtil.markComplete(this.mContext, "fd_save");
                return true;
            case R.id.expunge_note:
                expungeNote();
                return true;
            case R.id.format_btn:
                // The label reflects the toolbar state before the toggle.
                GATracker.trackEvent("internal_android_click", "NewNoteFragment", this.mToolbarManager.isRichTextBarHidden() ? "expanding" : "dismissing", 0L);
                // Posted so that the toggle and the saved state run after the menu callback
                // returns.
                this.mHandler.post(new Runnable() {
                    public void run() {
                        NewNoteFragment.this.mToolbarManager.toggleShowRichTextToolbar();
                        NewNoteFragment.this.mToolbarManager.saveRichTextToolbarState();
                    }
                });
                return true;
            case R.id.hdr_btn_settings:
                GATracker.trackEvent("internal_android_option", "NewNoteFragment", "settings", 0L);
                Intent prefsIntent = new Intent(this.mContext, EvernotePreferenceActivity.class);
                prefsIntent.putExtra(":android:show_fragment", NotesPreferenceFragment.class.getName());
                startActivity(prefsIntent);
                return true;
            case R.id.last_attachment_btn:
                // The resource-limit check runs off the main thread. The attachment flow is posted
                // back to the handler.
                new Thread() {
                    public void run() {
                        if (NewNoteFragment.this.reachedNoteResourceLimit()) {
                            NewNoteFragment.this.betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_RES_COUNT_EXCEEDED);
                        } else {
                            NewNoteFragment.this.mHandler.post(new Runnable() {
                                public void run() {
                                    // By the time the post runs, the fragment may have exited or
                                    // detached.
                                    if (!NewNoteFragment.this.mbIsExited && NewNoteFragment.this.isAttachedToActivity()) {
                                        NewNoteFragment.this.handleAttachmentType(NewNoteFragment.this.mLastAttachmentType);
                                    }
                                }
                            });
                        }
                    }
                }.start();
                return true;
            case R.id.redo_btn:
                // The item is consumed even when there is no undo manager.
                IUndoManager undoManager = getUndoManager();
                if (undoManager != null) {
                    undoManager.doRedo();
                    return true;
                }
                return true;
            case R.id.restore_note:
                restoreNote();
                return true;
            case R.id.undo_btn:
                IUndoManager undoManager2 = getUndoManager();
                if (undoManager2 != null) {
                    undoManager2.doUndo();
                    return true;
                }
                return true;
            case R.id.work_chat:
                this.mWorkChatClickListener.onClick(this.mActivity.findViewById(item.getItemId()));
                return true;
            default:
                // Returning false leaves unknown items to other handlers.
                return false;
        }
    }

    @Override
    public void handleMissingHelper() {
        LOGGER.error("Unable to create notes helper");
        showError(R.string.note_not_found_helpful);
    }

    /**
     * This method handles the multishot camera result: it attaches images and any PDF, and applies
     * the smart-tag and post-it sticker settings to tags, notebook and reminder.
     */
    public final void handleMultishotResponse(AppAccount account, Intent data, int resultCode, boolean launchInProgress) {
        ArrayList<MagicImageResult> imageResults;
        boolean notebookLinked = false, op = false;

        mIsCameraRunning = false; //no longer busy

        Tutorial runningTutorial = TutorialManager.INSTANCE.getCurrentTutorial();
        final Tutorial.StepRef stepRef = runningTutorial != null ? runningTutorial.getCurrentStep() : null;
        // A cancelled or empty result aborts a tutorial that is waiting on the camera. The toast
        // appears only when this response ends a launch the user started.
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null || data.getExtras().isEmpty()) {
            if (stepRef == Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT && runningTutorial != null) {
                runningTutorial.abort();
            }

            if (launchInProgress) {
                ToastUtils.showToast(R.string.no_pic_captured, Toast.LENGTH_SHORT);
            }
            return;
        }

        if (Global.features().isDevBuild()) {
            MemoryStatus.dumpMemoryInfo();
        }

        final MagicResultIntent magicResultIntent = MagicResultIntent.wrap(data);
        // Choosing the album from the camera hands off to AlbumActivity under request code 122. It
        // returns before the toolbar refresh and before any result is processed.
        if (magicResultIntent != null && magicResultIntent.isOpenAlbum()) {
            Intent albumIntent = new Intent(mActivity, AlbumActivity.class);
            startActivityForResult(albumIntent, REQUEST_CODE_ALBUM);
            GATracker.trackEvent("note", "click_gallery", "taking_photo");
            return;
        }

        refreshToolbar();

        // Special casing for Business Cards: discard the note and exit.
        if (magicResultIntent.isBusinessCard()) {
            LOGGER.debug("Returning from business card scanning. Finishing activity.");
            discardUnsavedNoteAndExit();
            return;
        }

        boolean attachedPdfFromCamera = false;
        final boolean hasPdf = !TextUtils.isEmpty(magicResultIntent.getPdfFilePath());
        // With neither a PDF path nor the image-results extra, this returns with no toast and
        // without touching the tutorial.
        if (!hasPdf && !data.hasExtra("MAGIC_IMAGE_RESULTS")) {
            return;
        }

        imageResults = magicResultIntent.getImageResults();
        if (imageResults == null) {
            imageResults = new ArrayList<MagicImageResult>();
        }

        // The extra can be present but empty. That counts as nothing captured, and a waiting
        // tutorial is aborted.
        if (!hasPdf && imageResults.isEmpty()) {
            ToastUtils.showToast(R.string.no_pic_captured, Toast.LENGTH_SHORT);
            if (stepRef == Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT && runningTutorial != null) {
                runningTutorial.abort();
            }
            return;
        }

        ArrayList<String> magicTagList = new ArrayList<String>(); // temp list to store smart tags
        String notebookGuidForMagic = null;


        int imagesAdded = 0;
        String displayName;
        Uri imageUri;

        SmartNotebookSettingsActivity.Settings tagInfoSettings = SmartNotebookSettingsActivity.Settings.getSync(mActivity.getAccount());

        mPostitInfoMap = PostItSettingsActivity.getPostitInfoMap(mActivity.getAccount());

        // mTagList must not be null here, because the loop below checks it for every tag.
        if (mTagList == null) {
            mTagList = new ArrayList<String>();
        }
        long fileSize;
        boolean isPost;

        for (ImageResult imageResult : imageResults) {
            String imageFilePath = imageResult.getImagePath();
            File imageFile = new File(imageFilePath);
            if (!imageFile.exists()) {
                LOGGER.error("NewNoteFragment:multishotcamera file does not exist:" + imageFilePath);
                continue;
            }

            imageUri = Uri.fromFile(imageFile);
            displayName = imageUri.getLastPathSegment();

            // Check that note size allow adding of an image
            fileSize = FileUtils.canAttachFileSize(mContext, getAccount().info(), imageUri, getNoteSize(), isSpaceMember());
            // canAttachFileSize returns a code or a size. 0 skips just this image. -1 shows the
            // size-exceeded UI and stops the batch. -2 stops silently. A positive value is the
            // size, which must still pass canAttachImage; otherwise a dialog is shown and the
            // batch stops. Images after a stop are never attached.
            if (fileSize == 0) {
                LOGGER.error("NewNoteFragment:multishotcamera file size == 0 , ignoring");
                continue;
            } else if (fileSize == -1) {
                showNoteSizeExceededUI(imageUri);
                break;
            } else if (fileSize == -2) {
                break;
            } else if (canAttachImage(fileSize)) {
                List<MagicTag> tagInfoFromAddViaCameraImages = imageResult.getTags() != null ? imageResult.getTags() : Collections.<MagicTag>emptyList();
                LOGGER.debug("smart tags list size returned:" + tagInfoFromAddViaCameraImages.size() +
                        "" + " mTagInfoSettings = " + (tagInfoSettings == null ? "null" : tagInfoSettings.size()));
                if (tagInfoFromAddViaCameraImages.size() > 0 && tagInfoSettings != null) {
                    for (MagicTag tag : tagInfoFromAddViaCameraImages) {
                        LOGGER.debug("smart tags sticker id  = " + tag.getSmartTagValue());
                        SmartNotebookSettingsActivity.SmartTagInfo info = tagInfoSettings.get(tag.getSmartTagValue());
                        if (info != null) {

                            // if tag/notebook set for this item
                            String tagName = info.getTagName();
                            // A tag is skipped if it is already in this batch or on the note, so
                            // the merged list has no duplicates.
                            if (tagName != null && !magicTagList.contains(tagName) && !mTagList.contains(tagName)) {
                                // if the tag list doesn't already have the tag then add it
                                LOGGER.debug("smart tags adding tag  = " + tagName);
                                magicTagList.add(tagName);
                            }

                            // for a new note, the first associated notebook found is taken
                            if (mNewNote) {

                                // For a new note, the first smart tag with settings decides the
                                // notebook. Later hits in the same batch are ignored.
                                if (notebookGuidForMagic == null) {
                                    // this is just a first hit and we aren't tracking any choices so set
                                    notebookGuidForMagic = info.getNotebookGuid();
                                    notebookLinked = info.getNotebookLinked();
                                }
                            }
                        }
                    }
                }


                // PostIt handling - this is just some metadata attached to the attachant perse
                isPost = false;
                if (imageResult.getPostItData() != null) {
                    LOGGER.debug("post it imageResult :" + imageResult.getPostItData() + " path = " + imageFilePath);
                    if (mPostitInfoMap != null) {

                        // only can apply postit activity settings if we have a valid handle
                        for (int postTest : PostItSettingsActivity.POST_IT_IDS) {

                            // go through the possible post it stickers
                            if (imageResult.getPostItData().getValue() == postTest) {

                                LOGGER.debug("post it bit imageResult = " + postTest + " color = " + PageCamPostIt.fromInt(postTest).toString());
                                PostItSettingsActivity.PostItInfo info = mPostitInfoMap.get(postTest);
                                if (info != null) {

                                    // if tag/notebook set for this item
                                    String tagName = info.getTagName();
                                    if (info.getTagOn() && tagName != null &&
                                            !magicTagList.contains(tagName) && !mTagList.contains(tagName)) {
                                        // if the tag list doesn't already have the tag then add it
                                        LOGGER.debug("postit tags adding tag  = " + tagName);
                                        magicTagList.add(tagName);
                                    }

                                    // Handle the case where we have multiple postit stickers in the batch,
                                    // for a new note only.
                                    if (mNewNote && info.getNotebookOn()) {
                                        LOGGER.debug("postit new note and notebook on");
                                        // The first post-it notebook is taken only when neither a
                                        // smart tag nor an earlier post-it has picked one. Once a
                                        // sticker is mapped, a later sticker replaces it only if
                                        // compareStickers ranks the current one lower. A smart-tag
                                        // notebook found first is therefore never overridden by a
                                        // post-it in this batch.
                                        if (mPostItMappedNotebook == -1 && notebookGuidForMagic == null) {
                                            // this is just a first simple hit and we aren't tracking any choices so just take it
                                            LOGGER.debug("postit nb assigned: " + info.getNotebookName());
                                            notebookGuidForMagic = info.getNotebookGuid();
                                            notebookLinked = info.getNotebookLinked();
                                            mPostItMappedNotebook = info.getStickerId();
                                        } else if (mPostItMappedNotebook != -1) {
                                            // if there is a compare then the candidate that sorts higher is the notebook guid we take to use
                                            if (PostItSettingsActivity.compareStickers(mPostItMappedNotebook, info.getStickerId()) < 0) {
                                                LOGGER.debug("postit nb re-assigned: " + info.getNotebookName());
                                                notebookGuidForMagic = info.getNotebookGuid();
                                                notebookLinked = info.getNotebookLinked();
                                                mPostItMappedNotebook = info.getStickerId();
                                            } else {
                                                LOGGER.debug("postit nb NOT re-assigned: "
                                                        + "current sticker =" + mPostItMappedNotebook +
                                                        " other sticker =" + info.getStickerId());
                                            }
                                        }
                                    } else {
                                        LOGGER.debug("postit new note  = " + mNewNote + " notebook on = " + info.getNotebookOn());
                                    }

                                    // now we set the reminder to today if the post it is on and we don't have a reminder already set
                                    if (info.getReminderOn()) {
                                        if (mNewNote) {
                                            if (mReminder.taskOrder == null) {

                                                // if new note and we have the reminder then one possible action is to set the reminder date to
                                                // today. we don't set the reminder if it is already set
                                                LOGGER.debug("postit: reminder imageResult on new note");
                                                mReminder.taskOrder = new Date();
                                                refreshReminderInfo();
                                            } else {
                                                LOGGER.debug("postit: reminder already imageResult on new note");
                                            }
                                        } else {
                                            if (mReminder.taskOrder == null && mReminder.completionDate == null) {
                                                LOGGER.debug("postit: reminder imageResult on old note");
                                                mReminder.taskOrder = new Date();
                                            } else if (mReminder.taskOrder != null && mReminder.completionDate != null) {
                                                // a completed reminder is replaced by a new one from today
                                                LOGGER.debug("postit: reminder re-imageResult on old note");
                                                mReminder = new Reminder(new Date());
                                            } else {
                                                LOGGER.debug("postit: reminder cannot be imageResult on old note");
                                            }
                                        }
                                    }
                                } else {
                                    LOGGER.debug("post it info is null map size = " + mPostitInfoMap.size());
                                    for (PostItSettingsActivity.PostItInfo postItInfo : mPostitInfoMap.values()) {
                                        LOGGER.debug("   post it item =" + postItInfo.toString());
                                    }
                                }
                                // A matching sticker marks the image as a post-it even when no
                                // settings entry exists for it, so it is still attached as a
                                // post-it.
                                isPost = true;
                            }
                        }
                    } else {
                        LOGGER.debug("post it map is null");
                    }
                }
                // up date the total note size with what will be added
                addNoteAttachmentSize("image/jpeg", fileSize);

                if (isPost) {
                    if (mNewNote) {
                        mSourceApplication = "postit";
                    }
                    try {
                        // Post-it images use attachment type 9 and carry their sticker color in
                        // the app-data bundle. A failure here is reported with a toast and the
                        // loop goes on.
                        Attachment attachment = new Attachment(mContext, imageUri, 9, displayName, "image/png", fileSize, null, null);
                        Bundle bundle = new Bundle();
                        attachment.mAppData = bundle;
                        String postItColor = ResourceAppDataUtil.getPostItColorString(imageResult.getPostItData().getValue());
                        bundle.putString("postit", postItColor);
                        addAttachment(attachment, new String[]{""}, ResourceAppDataUtil.POST_IT_ENML_PARENT_ATTR);
                        mPostItCount++;
                    } catch (IOException e) {
                        LOGGER.error("Failed to create post it attachment", e);
                        ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
                    }
                } else {
                    addAttachment(imageUri, 1, displayName, "image/jpeg", fileSize);
                }
                imagesAdded++;
            } else {
                betterShowDialog(DLG_NOTE_IMAGE_SIZE_EXCEEDED);
                break;
            }
        }

        // Tags from stickers come first, followed by the note's existing tags. mTagList is
        // replaced only if the header accepts the new list.
        if (!magicTagList.isEmpty()) {
            // If we found tags in this response, let's add the note's tags after them
            if (mTagList != null) {
                magicTagList.addAll(mTagList);
            }

            mNoteHeaderView.setIsEditing(true);
            if (mNoteHeaderView.onTagsChanged(magicTagList, null)) {
                mTagList = magicTagList;
                op = true;
            }

        }

        // set the notebook info we found in magic sticker
        if (notebookGuidForMagic != null) {

            // we set the new notebook guid and linked state from the imageResults
            setNotebookGuid(notebookGuidForMagic);
            mIsLinked = notebookLinked;
            mNotebookRestrictions = null;
            LOGGER.debug("calling setNotebookName notebook guid = " + mNotebookGuid + " isLinked = " + mIsLinked);

            setNotebookName(mNotebookGuid);
            op = true;
        }

        // Add the pdf if it exists.
        if (hasPdf) {
            attachedPdfFromCamera = attachPdfFromCamera(magicResultIntent.getPdfFilePath());
            op |= attachedPdfFromCamera;
        }

        // op covers tag, notebook and PDF changes only.
        if (op) {
            // Mark the note as changed
            setNoteChanged();
        }

        if (imagesAdded == 0 && !attachedPdfFromCamera) {
            LOGGER.error("NewNoteFragment:multishotcamera no picture added");
            ToastUtils.showToast(R.string.no_pic_captured, Toast.LENGTH_SHORT);
        }

        if (imagesAdded > 0) {
            GATracker.trackEvent("internal_android", "NewNoteFragment",
                    "NumMultiShotImagesAdded", imagesAdded);
        }

        if (attachedPdfFromCamera) {
            GATracker.trackEvent("internal_android", "NewNoteFragment",
                    "MultiShotPdfAttached");
        }

        // A silent save runs only when an image or PDF was actually attached. Tag or notebook
        // changes alone do not trigger it.
        if (imagesAdded > 0 || attachedPdfFromCamera) {
            trySilentSave();
        }
        // The tutorial step is completed whenever content got this far, even if every image file
        // was missing and nothing was attached.
        if (stepRef == Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT && runningTutorial != null) {
            if (imagesAdded > 0) {
                GATracker.trackEvent("tour", "Milestone", "snapshotTaken", imagesAdded);
            }
            runningTutorial.getCurrentStepImpl().markComplete();
        }
    }

    public final void handleNoteContentHeaders(final Intent mNetIntent) {
        Bundle b = mNetIntent.getExtras();
        if (b == null || b.isEmpty()) {
            return;
        }

        mTagList = mNetIntent.getStringArrayListExtra("TAG_NAME_LIST");
        if (mTagList == null) {
            mTagList = new ArrayList<String>();
        } else if (!mTagList.isEmpty()) {
            // The original tags are kept only when the intent carried a non-empty list. Otherwise
            // mTagListOriginal stays null.
            mTagListOriginal = new ArrayList<String>(mTagList);
            mNoteHeaderView.onTagsChanged(mTagList, null);
        }

        mSourceUrl = mNetIntent.getStringExtra("SOURCE_URL");
        if (TextUtils.isEmpty(mSourceUrl)) {
            // Falls back to the intent's data URI when no SOURCE_URL extra is given.
            mSourceUrl = mNetIntent.getDataString();
        }
        LOGGER.info("Handle send intent mSourceUrl=" + mSourceUrl);

        // Let's see if this send intent contains a note title
        String noteTitle = b.getString(Intent.EXTRA_TITLE);
        // EXTRA_TITLE takes precedence, and EXTRA_SUBJECT is used only if the title is empty.
        if (TextUtils.isEmpty(noteTitle)) {
            noteTitle = b.getString(Intent.EXTRA_SUBJECT);
        }

        // if the title is empty, don't change it here
        if (!TextUtils.isEmpty(noteTitle)) {
            mEditTextTitle.setText(noteTitle);
            setNoteChanged();
        }

        // Let's check to see if there is any urls or text attached
        CharSequence noteContent = b.getCharSequence(Intent.EXTRA_TEXT);
        boolean contentChanged = false;
        if (noteContent != null && noteContent.length() > 0) {
            // The whole text must match WEB_URL to be inserted as a link. Text that only contains
            // a URL is converted to ENML as plain content.
            if (android.util.Patterns.WEB_URL.matcher(noteContent).matches()) {
                if (GoogleDrive.isDriveLink(noteContent.toString())) {
                    GATracker.trackDataWarehouseEvent("google_integration", "add_doc", "share");
                }
                mEditTextContent.insertLink(noteContent.toString());
                contentChanged = true;
            } else {
                mEditTextContent.setSimpleText(RichTextComposer.convertToCompleteENML(noteContent));
                contentChanged = true;
            }

            // The 128-character limit keeps longer shared text from being treated as a URL.
            if (TextUtils.isEmpty(mSourceUrl) && noteContent.length() <= 128) {
				/*
				 * Fallback: if there is no source URL and the content is short enough to be a URL, try to turn
				 * the content into one.
				 */
                try {
                    // URI.create accepts relative references, so short plain text without illegal
                    // characters also becomes the source URL. For example, "hello" parses, while
                    // "hello world" throws because of the space and leaves mSourceUrl unchanged.
                    URI uri = URI.create(noteContent.toString());
                    mSourceUrl = uri.toString();
                } catch (Exception e) {
                    // not a valid URI, leave mSourceUrl as it is
                }
            }
        }

        if (contentChanged) {
            setNoteChanged();
        }
    }

    public void handleNoteInfoResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        boolean op = false;

        if (data.getBooleanExtra("NB_CHANGED", false)) {
            op = changeNotebook(resultCode, data);
        }

        if (data.getBooleanExtra("TAGS_CHANGED", false)) {
            // The tag list is taken as returned, which may be null if the extra is absent.
            mTagList = data.getStringArrayListExtra("TAGS");
            if (mNoteHeaderView.onTagsChanged(mTagList, null)) {
                op = true;
            }
        }

        if (data.getBooleanExtra("LOCATION_CHANGED", false)) {
            // Location counts as set whenever the editor reports a change. The note is marked
            // changed only if the position or address actually differs.
            mIsLocationSet = true;
            final com.evernote.location.Position position = mPosition;
            final Address address = mAddress;

            // The EMPTY defaults keep mPosition and mAddress non-null when the extras are missing.
            mPosition = IntentUtil.getParcelable(data, "POSITION", com.evernote.location.Position.EMPTY);
            mAddress = IntentUtil.getParcelable(data, "ADDRESS", Address.EMPTY);

            if (!mPosition.equals(position) || !mAddress.equals(address)) {
                op = true;
            }
        }

        if (op) {
            setNoteChanged();
        }
    }

    public void handleNoteLockTimeout() {
        try {
            // if the composer does not handle the back key, exit
            if (mEditTextContent == null || !mEditTextContent.handleBackKeyPress()) {
                handleExitActivity();
            }
        } catch (Exception ex) {
            LOGGER.error(ex, ex);
        }
    }

    public void handleNullNotebookName() {
        // The error is posted to mHandler, so this may be called from a thread other than the
        // handler's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showError(R.string.notebook_not_synced_error);
            }
        });
    }

    /**
     * Handles the result of editing a resource.
     *
     * @return a string resource id to show to the user, or -1
     */
    @StringRes
    public final int handleOnEditResource(boolean shouldQuickMediaResult, Intent intent)
    {
        boolean changeFileFlag = false;

        long fileModifiedTimeStamp = -1;
        if (intent != null)
        {
            // The sources are tried in a fixed order: RESOURCE JSON, then EXTRA_STREAM, then the
            // intent data. Only the first one present is used. A returned file outside the folder
            // of the copy handed to the edit app counts as no edit.
            if (intent.hasExtra("RESOURCE"))
            {
                String resourceJson = intent.getStringExtra("RESOURCE");
                if (resourceJson != null)
                {
                    JSONObject resource = null;
                    try
                    {
                        resource = new JSONObject(resourceJson);
                        mResultResource = new DraftResource(resource);
                        if (mResultResource.getUri() == null)
                        {
                            // IllegalArgumentException is not a JSONException, so a resource
                            // without a URI is not caught below and propagates out of this method.
                            throw new IllegalArgumentException(
                                    "Invalid parameters: Passed resource JSON is missing the URI.");
                        }

                        fileModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultResource.getUri());

                        changeFileFlag = true;
                    }
                    catch (JSONException e)
                    {
                        LOGGER.error("handleOnEditResource()::REQUEST_CODE_EDIT::failed to parse JSON", e);
                    }
                }
            }
            else if (intent.hasExtra(Intent.EXTRA_STREAM))
            {
                mResultUri = prefixWithFileSchemeIfNecessary((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));

                fileModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultUri);
                changeFileFlag = isInEditFolder(mResultUri);
            }
            else if (intent.getData() != null)
            {
                mResultUri = prefixWithFileSchemeIfNecessary(intent.getData());

                fileModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultUri);
                changeFileFlag = isInEditFolder(mResultUri);
            }
        }
        else
        {
            if (mEditTextContent instanceof RichTextComposerCe)
            {
                if (mSourceUri != null)
                {
                    LOGGER.debug("handleOnEditResource()::intent null, check if resource is changed");
                    try
                    {
                        final Attachment oldAttachment = mEditTextContent.findAttachment(mSourceUri);
                        final String oldHash = oldAttachment.hashString();
                        final String path = mResultUri.getPath();

                        if(!PermissionManager.instance().hasPermission(Permission.STORAGE)){
                            LOGGER.debug("handleOnEditResource()::we don't have storage permission, let's check if we need permissions");

                            // Permission is requested only when it is needed. That is the case
                            // when the helper says the file requires it, or when the file exists
                            // but opening it fails with FileNotFoundException.
                            boolean needPermission = false;
                            final File actualFile = new File(path);
                            if(PermissionFileUtil.isStoragePermissionRequired(mActivity, actualFile)){
                                needPermission = true;
                            } else {
                                BufferedInputStream bis = null;
                                try {
                                    LOGGER.debug("handleOnEditResource()::trying to open file...");
                                    bis = new BufferedInputStream(new FileInputStream(actualFile));
                                    LOGGER.debug("handleOnEditResource()::file opened successfully!");
                                }
                                catch (final Exception e) {
                                    LOGGER.error("handleOnEditResource()::error opening file with error:" + e.toString());

                                    //if the file exists but can't be read, we need to request the permission now
                                    if (actualFile.exists() && (e instanceof FileNotFoundException)) {
                                        needPermission = true;
                                    }
                                }
                                finally {
                                    if (bis != null) {
                                        try {
                                            bis.close();
                                        }
                                        catch (final IOException e) {
                                            LOGGER.error("handleOnEditResource()::bis.close()::error" + e.toString(), e);
                                        }
                                    }
                                }
                            }

                            LOGGER.debug("handleOnEditResource()::needs permission:" + needPermission);
                            if(needPermission)
                            {
                                //needs permission
                                mPendingEditResource = true;
                                mPendingEditResourceIntent = intent;
                                PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity);
                                return -1;
                            }
                        }

                        // The MD5 runs on the io scheduler and the verdict arrives on the main
                        // thread, so this method cannot return it. The outcome is shown as a toast
                        // from the callback instead.
                        FileUtils.getFileMD5(path)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        new Consumer<byte[]>() {
                                            @Override
                                            public void accept(byte[] digest) throws Exception {
                                                final String newHash = EDAMUtil.bytesToHex(digest);
                                                LOGGER.debug("handleOnEditResource()::hashes:" + oldAttachment.hashString() + " / " + newHash);
                                                boolean changed = false;
                                                if (!TextUtils.equals(oldHash, newHash)) {
                                                    changed = true;
                                                    LOGGER.debug("handleOnEditResource()::intent null, resource changed");

                                                } else {
                                                    LOGGER.debug("handleOnEditResource()::intent null, resource NOT changed");
                                                }
                                                // Passing changed as both the first and third
                                                // argument makes the -1 timestamp irrelevant: a
                                                // changed hash passes through
                                                // shouldQuickMediaResult, and an unchanged one fails
                                                // on changeFileFlag.
                                                final int result = handleOnEditResourceResult(changed, -1, changed);

                                                if (result != -1) {
                                                    ToastUtils.showToast(result, Toast.LENGTH_SHORT);
                                                }
                                            }
                                        },
                                        new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                LOGGER.error("handleOnEditResource()::error encountered:", throwable);
                                            }
                                        });
                        // -1 tells the caller there is nothing to show yet; the real result comes
                        // from the asynchronous callback above.
                        return -1;
                    }
                    catch (Exception e)
                    {
                        // Any failure in this block, including a missing attachment or result URI,
                        // falls through to the final call with changeFileFlag false, which clears
                        // the pending state and returns no_file_edited.
                        LOGGER.error("handleOnEditResource()::exception encountered", e);
                    }
                }
                else {
                    LOGGER.debug("handleOnEditResource()::intent null, but mSourceUri also null");
                }
            }
        }
        // Activity.RESULT_OK is -1, so a success here is the same "-1, nothing to show" value
        // described above and callers show no toast for it.
        return handleOnEditResourceResult(shouldQuickMediaResult, fileModifiedTimeStamp, changeFileFlag);
    }

    public final int handleOnEditResourceResult(boolean shouldQuickMediaResult, long fileModifiedTimeStamp, boolean changeFileFlag) {
        final int resultCode;
        // An edit is accepted only when a file was actually received and either the quick-media
        // path vouches for it or the file is newer than the baseline. For example, a baseline of
        // 1000 and a file timestamp of 1000 is not newer, so the state is cleared and
        // no_file_edited is returned.
        if (changeFileFlag && (shouldQuickMediaResult || fileModifiedTimeStamp > mResultModifiedTimeStamp)) {
            // Removing the dialog before showing it again keeps only one instance of 3404 up when
            // a second result arrives.
            if (mEditingUp) {
                betterRemoveDialog(DLG_ATTACHMENT_EDIT_CHOICE);
            }

            betterShowDialog(DLG_ATTACHMENT_EDIT_CHOICE);
            mEditingUp = true;
            resultCode = Activity.RESULT_OK;
        } else {
            mResultUri = null;
            mResultResource = null;
            mPendingEditResource = false;
            mPendingEditResourceIntent = null;
            resultCode = R.string.no_file_edited;
        }
        return resultCode;
    }

    /**
     * If the record fails, release the recorder (through the
     * recording controller)
     */
    public void handleRecordError()
    {
        LOGGER.info("handleRecordError()::Enter");
        try
        {
            mRecordingController.releaseRecorder();

            // release the state of the recording flags
            mbVoiceRecording = false;
            mbSilentSaveVoice = false;
            mResultUri = null;
        }
        catch (Exception e)
        {
            LOGGER.error("handleRecordError()::error" + e.toString(), e);
        }
        finally
        {
            // Posted so the UI cleanup runs on the handler's thread even if releasing the recorder
            // threw. It returns early if the fragment has detached.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    LOGGER.info("handleRecordError()::Thread::Enter");
                    mHandler.removeMessages(MSG_HANDLE_UPDATE_TIMER);
                    if (!isAttachedToActivity())
                    {
                        return;
                    }
                    hideProgressDialog();
                    hideRecordLayout();
                    ToastUtils.showToast(R.string.voice_capture_failed, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    public int handleReplaceAttachmentResult()
    {
        final long fileSize;
        // The editing state and dialog are reset before any check, so every return path below
        // leaves them cleared.
        mEditingUp = false;
        mPendingReplaceAttachmentResult = false;
        betterRemoveDialog(DLG_ATTACHMENT_EDIT_CHOICE);
        final Attachment oldAttachment = mEditTextContent.findAttachment(mSourceUri);
        if (oldAttachment == null)
        {
            LOGGER.error("handleReplaceAttachmentResult::source attachment is not found");
            return R.string.source_url_not_found;
        }

        final Attachment replaceAttachment;

        // For a duplicate, the edited file is inserted as a new attachment under a unique name and
        // the original stays. Otherwise the original is replaced in place.
        if (mClickedAttachmentDuplicate)
        {
            replaceAttachment = null;
        }
        else
        {
            replaceAttachment = oldAttachment;
        }

        mClickedAttachmentDuplicate = false;

        long oldSize = 0;
        if (replaceAttachment != null)
        {
            oldSize = replaceAttachment.mLength;
        }

        // The size check subtracts the attachment being replaced, because its bytes leave the
        // note. For example, a 5000-byte note replacing a 2000-byte attachment is checked against
        // 3000. A duplicate subtracts 0.
        fileSize = FileUtils.canAttachFileSize(mContext, getAccount().info(), mResultUri, getNoteSize() - oldSize, isSpaceMember());
        // 0 means the file could not be sized. Without storage permission this is treated as a
        // permission problem and retried after the request, otherwise as no edit.
        if (fileSize == 0)
        {
            if(!PermissionManager.instance().hasPermission(Permission.STORAGE))
            {
                //needs permission
                mPendingReplaceAttachmentResult = true;
                PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity);
                return Activity.RESULT_OK;
            }
            return R.string.no_file_edited;
        }
        else if (fileSize == -1)
        {
            showNoteSizeExceededUI(mResultUri);
            return Activity.RESULT_OK;
        }
        else if (fileSize == -2)
        {
            // -2 returns RESULT_OK with no further action and no message.
            return Activity.RESULT_OK;
        }
        else if (MimeUtil.isImage(oldAttachment.mMime))
        {
            // Only the net growth is checked for images. For example, a 3 MB file replacing a 2 MB
            // image is checked as 1 MB.
            if (!canAttachImage(fileSize - oldSize))
            {
                betterShowDialog(DLG_NOTE_IMAGE_SIZE_EXCEEDED);
                return Activity.RESULT_OK;
            }
        }

        // the fields are cleared below, so the thread works on copies
        final Uri resultUri = mResultUri;
        final DraftResource resultResource = mResultResource;
        final long replaceAttachmentLength = oldSize;

        Thread t = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                //rename attachment
                String displayName = oldAttachment.mFileName;
                if (replaceAttachment == null)
                {
                    displayName = findUniqueAttachmentFilename(displayName);
                }

                final Attachment a;
                try
                {
                    // A parsed DraftResource takes precedence over the plain result URI when both
                    // are set.
                    if (resultResource == null)
                    {
                        a = new Attachment(mContext, resultUri, 0, displayName, oldAttachment.mMime, fileSize, null, null);
                    }
                    else
                    {
                        a = new Attachment(mContext, resultResource, 0, displayName, oldAttachment.mMime, fileSize, null);
                    }

                    if (replaceAttachment == null)
                    {
                        // Size accounting and the changed flag run only after the insert completes
                        // on the main thread.
                        insertAttachment(a).subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .andThen(new CompletableSource() {
                                    @Override
                                    public void subscribe(CompletableObserver completableObserver) {
                                        addNoteAttachmentSize(a.mMime, a.mLength);
                                        setNoteChanged();
                                        completableObserver.onComplete();
                                    }
                                }).subscribe();
                    }
                    else
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The totals are adjusted only if the composer actually swapped
                                // the attachment. The new size is added and the old length
                                // captured before the fields were cleared is subtracted.
                                if (mEditTextContent.replaceAttachment(replaceAttachment, a))
                                {
                                    addNoteAttachmentSize(a.mMime, a.mLength);
                                    minusNoteAttachmentSize(replaceAttachment.mMime, replaceAttachmentLength);
                                    setNoteChanged();
                                }
                            }
                        });
                    }
                }
                catch (IOException e)
                {
                    LOGGER.error("Failed to create attachment", e);
                    ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
                }
            }
        });
        t.start();
        mSourceUri = null;
        mResultUri = null;
        mResultResource = null;
        return Activity.RESULT_OK;
    }

    /**
     * This occurs on save selected by user.
     * Saves the edit box content if it is shown, otherwise saves the note.
     */
    public void handleSave()
    {
        LOGGER.debug("handleSave()");

        // if we happen to be editing a text box, then save that content
        if (mEditBox != null && mEditBox.getVisibility() == View.VISIBLE)
        {
            GATracker.trackEvent("internal_android_click", "NewNoteFragment", "editBoxSave", 0);
            refreshToolbar();
            mEditBox.stopInputFromKeyboard();
            // Keyboard input is stopped before reading the ENML so the read includes the last
            // typed text. If there is no content, an empty string is saved.
            RichTextComposerCe.ContentFromCe content = mEditBox.getENML();
            final String value = (content != null) ? content.enml : "";

            hideEditBox();
            showProgressDialog(3386);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The attach check is made under mLock so it cannot interleave with the other
                    // mLock holders.
                    synchronized (mLock)
                    {
                        if (!isAttachedToActivity())
                        {
                            return;
                        }
                    }
                    final Uri src;

                    try
                    {
                        // mEditTextIndex selects which part of the draft the edited text replaces.
                        // It is reset to -1 only after a successful save.
                        src = ((DraftEditNote) mDraftNote).saveComplexRichText(mContext, new String[]{value}, mEditTextIndex);
                    }
                    catch (Exception ex)
                    {
                        LOGGER.error("save intermediate failed" + ex.getMessage(), ex);
                        // Show a Toast in the main loop to tell the user the save failed.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                hideProgressDialog();

                                new ToastUtils.ToastBuilder(ex.toString(), Toast.LENGTH_SHORT)
                                    .cantClear()
                                    .show();

                                refreshToolbar();
                            }
                        });
                        return;
                    }

                    setNoteChanged();
                    mEditTextIndex = -1;
                    LOGGER.info("Reloading webview");
                    loadWebView(src);

                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized (mLock)
                            {
                                if (!isAttachedToActivity())
                                {
                                    return;
                                }
                                refreshToolbar();
                            }
                        }
                    });
                }
            }).start();
        }
        else
        {
            //do the actual save

            GATracker.trackEvent("internal_android_click", "NewNoteFragment", "save", 0);
            refreshToolbar();
            // While recording, the save is not started here. The silent flags are set before
            // stopRecord so they are already in place when the recording stops.
            if (mbVoiceRecording)
            {
                mbSilentSaveVoice = true;
                mbSilentSaveNote = true;
                stopRecord();
            }
            else
            {
                saveNote(false, true);
            }
        }
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent)
    {
        // Events are ignored once the fragment is detached or exiting, or when the intent carries
        // no action. The false return reports them as unhandled.
        if (!isAttachedToActivity() || mbIsExited || intent == null || intent.getAction() == null){
            return false;
        }

        final String action = intent.getAction();

        switch (action) {
            case "com.obnevio.everconnection.action.MESSAGE_SYNC_DONE":
                Utils.printExtrasFromIntent(intent);
                if (mNoteHeaderView != null)
                {
                    mNoteHeaderView.refreshSharing();
                }
                return true;
            case "com.obnevio.everconnection.action.SYNC_ERROR":
                // business logic for sync failure
                if(! isSpaceMember()) {
                    UpsyncFailureDialogActivity.startIfNoteHasErrorsAsync(mActivity, getGuid(), mIsLinked);
                }
                return true;

            default:
                break;
        }
        return false;
    }

    public void handleTitleStatusUpdate()
    {
        if (mHdrTitleStatus != null)
        {
            // Titles are trimmed, so a whitespace-only title shows the "new note in" notebook
            // text.
            String title = mEditTextTitle.getText().toString().trim();
            if (TextUtils.isEmpty(title))
            {
                mHdrTitleStatus.setText(String.format(mContext.getString(R.string.new_note_in), mNotebookName));
            }
            else
            {
                mHdrTitleStatus.setText(title);
            }
        }
    }

    public void handleVoiceRecord() {
        TranscribeTracker.INSTANCE.trackUnoNoteEvent("insert_recording", this.getGuid());
        final String logTag = "handleVoiceRecord";
        // Without a microphone, the user picks an existing audio file instead of recording.
        if (!Global.features().hasMicrophone(mContext)) {
            LOGGER.debug(logTag + " - hasMicrophone is false");
            startActivityForContent("audio/*");
            return;
        }

        if (isInCall()) {
            LOGGER.debug(logTag + " - isInCall() returned true; not even starting recording");
            ToastUtils.showToast(com.obnevio.everconnection.R.string.no_audio_record_phone_call);
            return;
        }

        // The permission request is asynchronous; recording does not start here even if it is
        // granted, so the action has to be repeated.
        if (!PermissionManager.instance().hasPermission(Permission.MICROPHONE)) {
            PermissionManager
                    .instance()
                    .askForPermissionAsync(Permission.MICROPHONE, mActivity);
            return;
        }

        if (mbVoiceRecording) {
            LOGGER.debug(logTag + " - is already voice recording");
            return;
        }

        // progress dialog id
        showProgressDialog(3386);

        // The flag is set on the calling thread before the worker starts, so a second call returns
        // at the check above instead of starting another recording.
        mbVoiceRecording = true;

        Thread thread = new Thread() {
            public void run() {
                try {
                    LOGGER.debug(logTag + " - starting background thread");

                    Runnable onRecordingErrorHandler = new Runnable() {
                        public void run() {
                            handleRecordError();
                        }
                    };

                    Runnable onTimerDoneHandler = new Runnable() {
                        public void run() {
                            stopRecord();
                        }
                    };

                    // Recording is capped at the room left under the account's note size limit.
                    // For example, a limit of 100,000,000 bytes and a note of 30,000,000 bytes
                    // leave 70,000,000 bytes for audio.
                    long maxBytes = getAccount().info().getNoteSizeMax() - getNoteSize();
                    mRecordingController.startRecording(mContext, onRecordingErrorHandler, onTimerDoneHandler, maxBytes);

                    LOGGER.debug(logTag + " - startRecording done");

                    monitorPhoneState();

                } catch (Exception e) {
                    LOGGER.error(logTag + " - error=", e);
                    handleRecordError();
                    return;
                }

                // UI work is posted back to the main thread. This is reached only when
                // startRecording and monitorPhoneState did not throw.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have detached while recording was starting, so dialog
                        // and timer work is skipped then.
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        hideProgressDialog();
                        refreshActionBarCustomView();
                        mbSilentSaveVoice = false;
                        startTimer();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Only a task in the RUNNING state counts; pending or finished tasks return false.
     */
    public boolean hasDownloadResTask() {
        return mDownloadResTask != null && mDownloadResTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * @return true if the fragment has pending actions
     */
    public boolean hasPendingActions() {
        // The count is read under mPendingActionLock.
        synchronized (mPendingActionLock) {
            return mPendingActionsCount > 0;
        }
    }

    public void hideEditBox() {
        mEditBox.setVisibility(View.GONE);
        mEditBoxBtnLyt.setVisibility(View.GONE);
        refreshToolbar();
        if (canUseRichTextToolbar()) {
            mToolbarManager.hideRichTextToolbar();
        }
        LOGGER.debug("hideEditBox(): hide keyboard");
        // The keyboard is dismissed using the edit box's window token after the box is hidden.
        mInputMM.hideSoftInputFromWindow(mEditBox.getWindowToken(), 0);
    }

    public void hideNoTrialBanner() {
        // Does nothing when there is no controller or it is not a RecordingControllerSuperNote.
        if (mRecordingController != null) {
            if (mRecordingController instanceof RecordingControllerSuperNote) {
                ((RecordingControllerSuperNote) mRecordingController).closeNoTrialBanner();
            }
        }
    }

    @Override
    public void hideProgressDialog() {

        Dialog progressDialog = mProgressDialog;
        LOGGER.debug("hideProgressDialog(): " + progressDialog);
        if (progressDialog != null && progressDialog.isShowing()) {
            LOGGER.debug("hideProgressDialog(): dismissing");
            progressDialog.dismiss();
            mProgressDialog = null;
        }
        // Cleared even when no dialog was showing.
        mShowDialogAgain = false; // don't auto-redisplay the dialog
    }

    public void hideRecordLayout() {
        mRecordingController.hideRecordLayout();
    }

    /**
     * Places a hold on the draft and marks the note as changed.
     */
    public final void holdDraftForPendingEdit(Draft draft) {
        draft.hold();
        mModificationManager.setNoteChanged();
    }

    /**
     * Each earlier branch consumes the tap: ink mode, then the smart table, then an active
     * recording, then the tutorial. Only when none applies is the note saved.
     */
    public final void homeIconClicked() {

        if (canUseRichTextToolbar()) {
            final int menuInkMode = mToolbarManager.getInkMenuResId();
            if (mActionBarMenuId == menuInkMode) {
                mToolbarManager.mToolbarInf.onActionBarHomeIconClicked(null);
                return;
            }
        }
        if (isSmartTableActive) {
            deactiveSmartTable();
            refreshActionBarCustomView();
            return;
        }

        if (mbVoiceRecording) {
            stopRecord();
            refreshActionBarCustomView();
            return;

        }

        if (checkMustFinishTutorial()) {
            return;
        }

        // Commit tracking runs only for a new note while the account has at most one note.
        if (isNewNote() && getAccount().info().getNumberOfNotes() <= 1) {
            boolean notitle = isNoteTitleEmpty();
            boolean nobody = isNoteContentEmpty();
            String action = "commit_";
            if (notitle) {
                action += nobody ? "emptybody_and_emptytitle" : "body_and_emptytitle";
            } else {
                action += nobody ? "emptybody_and_title" : "body_and_title";
            }

            GATracker.trackEvent("nau", "note_editor_action", action);
        }

        GATracker.trackEvent("internal_android_option", "NewNoteFragment", "done", 0l);
        if (!handleCustomSave()) {
            // mJustSaved reverts to false 2000 ms after being set, so a second done tap within
            // that window does not save again.
            if (!mJustSaved.get()) {
                handleSave();
            }
        }
    }

    public final void identifyImage(Attachment attachment) {
        if (Utils.isEvernoteUri(attachment.getUri())) {
            startOcrIdentify(attachment.getUri());
        } else {
            viewAttachment(mClickedAttachment, false);
        }
    }

    /**
     * Builds the editor view and wires its listeners, then either restores state from
     * savedInstanceState or starts from the intent. It always returns mLayout, including the early
     * returns when a login is launched or continueInitAfterLoginCheck() fails; in those cases no
     * note is initialized.
     */
    @Override
    public ViewGroup init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When logged out, the activity is finished but the rest of init still runs, and
        // mServiceLevel keeps its BASIC default.
        if (getAccount().isLoggedIn()) {
            mServiceLevel = getAccount().info().getServiceLevel();
        } else {
            mActivity.finish();
        }

        mLayout = (ViewGroup) inflater.inflate(mainLayoutId(), container, false);
        Toolbar toolbar = (Toolbar) mLayout.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(toolbar);

        mInfoCardContainer = (FrameLayout) mLayout.findViewById(R.id.info_card_container);

        // The interceptor host is either the inflated layout itself or its R.id.root child. Either
        // one is cast to InterceptableRelativeLayout.
        View rootContainer = mLayout instanceof InterceptableRelativeLayout ? mLayout : mLayout.findViewById(R.id.root);
        if (rootContainer != null) {
            ((InterceptableRelativeLayout) rootContainer).setTouchInterceptor(new TouchInterceptor() {

                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    // Records the time of every touch on the editor. Returning false never
                    // consumes the event, so children still receive it.
                    mTimeLastUserEvent = System.currentTimeMillis();
                    return false;
                }
            });
        }

        // Written immediately, ahead of the canUseRichTextToolbar() checks further down.
        if (FormattingBarExperiment.Companion.isNewFormattingBar()) {
            Pref.RICH_TEXT_TOOLBAR_ENABLED.setValueImmediate(true);
        }

        // Inflated twice so the custom view and the title view are separate instances. Neither is
        // attached to the container here.
        mToolbarCustomView = (LinearLayout) inflater.inflate(R.layout.note_ab_custom_view, container, false);
        mToolbarCustomTitleView = (LinearLayout) inflater.inflate(R.layout.note_ab_custom_view, container, false);

        initVersionHistoryHeaderView();

        createNoteHeaderView();

        setPermissions(new Permissions());

        mMainScrollView = (StretchScrollView) mLayout.findViewById(R.id.new_note_scrollview);
        // Must run before the mEditTextContent calls below, which set up the toolbar and the
        // watcher.
        initEditTextContent(mLayout);
        mEditTextTitle.setClipboardListener(new EvernoteEditText.ClipboardListener() {

            @Override
            public boolean paste(CharSequence text, EvernoteEditText view, int selMin, int selMax) {
                // A styled paste has its spans removed from the pasted Spannable itself, then the
                // plain text replaces the selection. Returning true means the paste was handled
                // here. A Spannable with no spans, any other CharSequence type, or an exception
                // all return false, which leaves the paste to the default behaviour.
                try {   //Strip span's if we are pasting into title
                    if (text instanceof Spannable) {
                        Spannable pastedText = (Spannable) text;
                        Object[] allSpans = pastedText.getSpans(0, text.length(), Object.class);
                        if ((allSpans != null) && (allSpans.length > 0)) {
                            for (Object span : allSpans) {
                                pastedText.removeSpan(span);
                            }
                            mEditTextTitle.getText().replace(selMin, selMax, pastedText);
                            return true;
                        }
                    } else if (text instanceof String) {
                        mEditTextTitle.getText().replace(selMin, selMax, (String) text);
                        return true;
                    }
                } catch (Throwable throwable) {
                    LOGGER.error("title paste", throwable);
                }
                return false;
            }

            // Returning false leaves copy to the default handling.
            @Override
            public boolean copy(SpannableStringBuilder text, EvernoteEditText view) {
                return false;
            }

            // Returning false leaves cut to the default handling.
            @Override
            public boolean cut(SpannableStringBuilder text, EvernoteEditText view) {
                return false;
            }

        });

        mEditTextTitle.setNextFocusForwardId(R.id.note_content);

        mEditTextTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                // Both Next and Done on the soft keyboard move focus into the content instead of
                // closing the keyboard.
                if ((action == EditorInfo.IME_ACTION_NEXT)
                        || (action == EditorInfo.IME_ACTION_DONE)) {
                    focusContentFromTitle();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Hardware Tab key moves focus from the title to the content
        mEditTextTitle.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down moves focus, so a single Tab press moves it once; the key-up event
                // is not consumed.
                if ((keyCode == KeyEvent.KEYCODE_TAB) &&
                        (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    focusContentFromTitle();
                    return true;
                }
                return false;
            }
        });

        mNoteToolbarHolder = (ViewGroup) mLayout.findViewById(R.id.note_toolbar_holder);

        // mToolbarManager is only assigned here. Later uses, such as the restore below, are
        // guarded by the same check.
        if (canUseRichTextToolbar()) {
            mToolbarManager = mEditTextContent.getToolbarManager();
            mToolbarManager.setHoldingFragment(mNoteToolbarHolder, this);
        }
        mEditTextContent.setRichTextWatcher(mRichTextWatcher);
        // Makes the content view at least one screen tall, measured in pixels of the current
        // display.
        mEditTextContent.setMinimumHeight(mActivity.getResources().getDisplayMetrics().heightPixels);

        // Both capture flags start false and are only ever switched on.
        if (Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.VIDEO_CAPTURE, getAccount())) {
            mVideoCaptureEnabled = true;
        }
        if (Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.PAGE_CAMERA, getAccount())) {
            mPageCameraEnabled = true;
        }
        mHdrTitleStatus = (TextView) mLayout.findViewById(R.id.hdr_title);

        mModificationManager.setSaveAndContinueEnabled(false);

        //Hide note actionbar
        mNoteToolbarHolder.setVisibility(View.GONE);

        //Init recorder
        if (this instanceof SuperNoteFragment) {
            mRecordingController = new RecordingControllerSuperNote(this, mLayout.findViewById(R.id.container_record));
        } else {
            TextView timerView = (TextView) inflater
                    .inflate(R.layout.record_timer, mToolbarCustomView, false);
            mRecordingController = new RecordingController(timerView, true);
        }

        mViewPresenceLayout = buildPresenceLayout(3383);
        mViewPresenceLayout.setGravity(Gravity.RIGHT);

        // An intent already held by the fragment takes precedence over the hosting activity's
        // intent.
        Intent intent = mIntent != null ? mIntent : mActivity.getIntent();
        if (intent.hasExtra("NOTE_STOREURL")) {
            setNoteStoreUrl(intent.getStringExtra("NOTE_STOREURL"));
        }

        mWhyHtmlEdit = (ViewGroup) mLayout.findViewById(R.id.why_html_edit);
        if (mWhyHtmlEdit != null) {
            mWhyHtmlEdit.setOnClickListener(mBtnClickListener);
        }

        // Both co-space lookups are asynchronous, so the role, and coSpaceId when it came from the
        // note, may be set after init returns.
        coSpaceId = intent.getStringExtra("EXTRA_CO_SPACE_ID");
        coSpaceNotebookId = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        setGuid(NoteIntent.of(intent).getNoteGuid());
        if (TextUtils.isEmpty(coSpaceId)) {
            CoSpaceNoteHelperWrapper.INSTANCE.getRoleAndSpaceIdByNoteId(getNoteGuid()).subscribe(new EmptyObserver<kotlin.Pair<Integer, String>>() {
                @Override
                public void onNext(kotlin.Pair<Integer, String> integerStringPair) {
                    setCoSpaceRole(integerStringPair.getFirst().intValue());
                    coSpaceId = integerStringPair.getSecond();
                }
            });
        } else {
            CoSpaceMemberHelperWrapper.INSTANCE.getRoleBySpaceId(coSpaceId).subscribe(new EmptyObserver<Integer>() {

                @Override
                public void onNext(Integer integer) {
                    setCoSpaceRole(integer);
                }
            });
        }

        // Defaults to -1 when the extra is absent. A restored state overwrites it further down.
        mMessageThreadId = intent.getLongExtra("ExtraThreadId", -1);
        // Records whether the lock extra was present at all, separately from its value.
        mIsNoteLockablePassed = intent.hasExtra("note_lock");
        mNoteLockState.mIsLockable = intent.getBooleanExtra("note_lock", false);
        if (mNoteLockState.mIsLockable) {
            // The user id is only read for lockable notes; otherwise it stays 0.
            mNotelockUserid = intent.getIntExtra("note_lock_userid", 0);
        }

        // Starts with an empty list. A restore replaces it with the saved list, which is null if
        // that key was never saved.
        mTagList = new ArrayList<>();
        setListeners();

        //Auto title
        mAutoTitle = new AutoTitle();

        mAutoTitle.setRefreshListner(new AutoTitle.RefreshListner() {

            @Override
            public void refresh() {
                // The refresh is posted to mHandler rather than run on the caller's thread.
                mHandler.sendEmptyMessage(MSG_GET_AUTO_TITLE);
            }
        });

        mbGenerateAutoTitle = AutoTitle.isEnabled(mContext);
        mInputMM = new KeyboardUtil.LoggedInputMethodManager(SystemService.inputMethodManager(mContext));
        setupDragListeners();
        // When login has to be launched, the note is not initialized at all.
        boolean launchingLogin = !Utils.isLoggedInOrLaunchLogin(mActivity, REQUEST_CODE_LOGIN, mActivity.isInvokefromThirdParty());
        if (launchingLogin) {
            return mLayout;
        } else if (!continueInitAfterLoginCheck()) {
            return mLayout;
        }
        // An empty saved bundle is handled like a fresh start, through handleIntent().
        if ((savedInstanceState != null) && !savedInstanceState.isEmpty()) {
            LOGGER.info("init()::Reading from savedInstanceState()");
            mIntent = savedInstanceState.getParcelable("SI_INTENT");
            mHandler.removeMessages(MSG_DEFERRED_SAVE);
            setDeletedNote(savedInstanceState.getBoolean("SI_IS_DELETED"));
            mNewNote = savedInstanceState.getBoolean("SI_NEW_NOTE");
            mCurrentAttachmentSize = savedInstanceState.getLong("SI_NOTE_ATTACHMENT_SIZE");
            mCurrentImageAttachmentSize = savedInstanceState.getLong("SI_NOTE_IMAGE_ATTACHMENT_SIZE");
            mCurrentContentSize = savedInstanceState.getLong("SI_NOTE_CONTENT_SIZE");
            mbIsExistingNote = savedInstanceState.getBoolean("IS_EDIT");
            mLastSIResult = savedInstanceState.getInt("SI_RESULT");
            if (canUseRichTextToolbar() && !savedInstanceState.getBoolean("TOOLBAR_EXPAND")) {
                mToolbarManager.hideRichTextToolbar();
            }
            mbIntermediateChangesSaved = savedInstanceState.getBoolean("SI_NOTE_CHANGED_IN_LAST_INSTANCE");
            mAskedForLocationPermissions = savedInstanceState.getBoolean("SI_ASKED_LOCATION_PERMISSIONS", false);
            mAskForAllPermissionsAfterReturn = savedInstanceState.getBoolean("SI_ASK_FOR_ALL_PERMISSIONS_RESUME", false);
            mSkipLocationAndCalendarPermission = savedInstanceState.getBoolean("SI_SKIP_LOCATION_CALENDAR_PERMISSION", false);
            mPendingReplaceAttachmentResult = savedInstanceState.getBoolean("SI_PENDING_REPLACE_ATTACHMENT_RESULT", false);
            mPendingAttachmentType = NoteAttachmentDialog.AttachmentType.of(savedInstanceState.getInt("SI_PENDING_ATTACHMENT_TYPE", -1));
            mPendingAttachmentIntent = savedInstanceState.getParcelable("SI_PENDING_ATTACHMENT_INTENT");
            mPendingEditResourceIntent = savedInstanceState.getParcelable("SI_PENDING_EDIT_RESOURCE_INTENT");
            mPendingEditResource = savedInstanceState.getBoolean("SI_PENDING_EDIT_RESOURCE");
            mAskedForExternalStorageForCamera = savedInstanceState.getBoolean("SI_PENDING_EXTERNAL_CAMERA_OPEN", false);
            // A missing key is treated as an empty new note.
            boolean isNewNoteEmpty = savedInstanceState.getBoolean("SI_IS_NEW_NOTE_EMPTY", true);
            mNotelockSavedInstanceCalled = false;

            // The saved lockable flag overrides the value read from the intent above.
            mNoteLockState.mIsLockable = savedInstanceState.getBoolean("lockable");
            if (mNoteLockState.mIsLockable) {
                mNoteLockDraftInitialized = savedInstanceState.getBoolean("draft_init");
                mNoteLockIntent = savedInstanceState.getParcelable("lock_intent");
                mNotelockIntentBundle = savedInstanceState.getParcelable("lock_saved_bundle");
            }
            mReminder = IntentUtil.getParcelable(savedInstanceState, "SI_REMINDER", new Reminder());
            mClickedAttachment = savedInstanceState.getParcelable("SI_ATTACH_DIALOG_ATTACHMENT");
            mClickedAttachmentDuplicate = savedInstanceState.getBoolean("SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE", false);
            Bundle mapBundle = savedInstanceState.getBundle("SI_POST_IT_MAP");
            if (mapBundle != null) {
                mPostitInfoMap = PostItSettingsActivity.buildMapfromBundle(mapBundle);
            }

            mPostItMappedNotebook = savedInstanceState.getInt("SI_POSIT_NB_MAPPED_TAG", -1);
            // Restoring the title must not fire its text-change listeners.
            mEditTextTitle.setTextWithoutTriggeringTextChangedListeners(savedInstanceState.getString("TITLE"));

            // An explicit title hint wins over the auto title, and the auto title is only used as
            // a hint when it is non-empty.
            if (!TextUtils.isEmpty(mNoteTitleHint)) {
                mEditTextTitle.setHint(mNoteTitleHint);
            } else if (mbGenerateAutoTitle) {
                mAutoTitle.onRestoreInstanceState(savedInstanceState);
                NoteTitle nt = new NoteTitle();
                mAutoTitle.generateAutoTitle(mContext, false, nt, getContentClass() == ContentClass.MINDMAP);
                String autoTitle = nt.mNoteTitle;
                if (!TextUtils.isEmpty(autoTitle)) {
                    mEditTextTitle.setHint(autoTitle);
                }
            }

            mTagList = savedInstanceState.getStringArrayList("TAG_LIST");
            mTagListOriginal = savedInstanceState.getStringArrayList("TAG_LIST_ORIGINAL");
            String saveInstanceResult = savedInstanceState.getString("SI_PICTURE_URI");
            if (!TextUtils.isEmpty(saveInstanceResult)) {
                mResultUri = Uri.parse(saveInstanceResult);
            }
            mResultResource = savedInstanceState.getParcelable("SI_SOURCE_RESOURCE");
            // -1 when no timestamp was saved.
            mResultModifiedTimeStamp = savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1);
            String saveInstanceSource = savedInstanceState.getString("SI_PICTURE_SOURCE_URI");
            mHideHelp = savedInstanceState.getBoolean("SI_HIDE_HELP");
            if (!TextUtils.isEmpty(saveInstanceSource)) {
                mSourceUri = Uri.parse(saveInstanceSource);
            }

            mLastPicDateTaken = savedInstanceState.getLong("SI_PICTURE_LAST_DATE_TAKEN");
            mLastPicId = savedInstanceState.getLong("SI_PICTURE_LAST_ID");
            mPostItCount = savedInstanceState.getInt("SI_POST_IT_COUNT", 0);
            mPostItLogoAttached = savedInstanceState.getBoolean("SI_POST_IT_LOGO_ATTACHED");
            setNotebookGuid(savedInstanceState.getString("NOTEBOOK_GUID"));
            mIsBusinessNote = savedInstanceState.getBoolean("biz_nb");
            // 0 means no permissions were saved, and mNotebookRestrictions stays null.
            int nbPerm = savedInstanceState.getInt("nb_perm");
            if (nbPerm != 0) {
                mNotebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(nbPerm);
            }
            mIsLinked = savedInstanceState.getBoolean("SI_IS_LINKED");
            setGuid(savedInstanceState.getString("SI_GUID"));
            mMessageThreadId = savedInstanceState.getLong("MESSAGE_THREAD_ID");
            mbIsSimpleRichText = savedInstanceState.getBoolean("SI_IS_SRT");
            setNotebookName(mNotebookGuid);
            boolean mbIsNoteLoaded = savedInstanceState.getBoolean("SI_IS_NOTE_LOADED");
            LOGGER.info("init()::Instance::mbIsEditNote="
                    + mbIsExistingNote
                    + "::getGuid()="
                    + getGuid()
                    + "::newNoteEmpty="
                    + isNewNoteEmpty
                    + "::mbIsSimpleRichText="
                    + mbIsSimpleRichText
                    + "::wasNoteLoaded="
                    + mbIsNoteLoaded);

            // Four cases: a new or an existing note, each either reloaded from saved state or
            // initialized again. An existing note that was not loaded is initialized from the
            // manipulate intent's action; any other action initializes nothing.
            if (isNewNoteEmpty) {
                if (mbIsNoteLoaded) {
                    initNewNoteFromSavedInstance(savedInstanceState);
                } else {
                    initNewNote(intent);
                }
            } else {
                if (mbIsNoteLoaded) {
                    initExistingNoteFromSavedInstance(savedInstanceState, true);
                } else {
                    Intent manipulateIntent = getManipulateIntent();
                    String action = manipulateIntent.getAction();
                    if ("com.obnevio.everconnection.action.EDIT_NOTE".equals(action)) {
                        initExistingNote(null);
                    } else if ("com.obnevio.everconnection.action.UPDATE_NOTE".equals(action)) {
                        initExistingNote(manipulateIntent);
                    }
                }
            }

            mSalesforceUrl = savedInstanceState.getString("SI_SALES_FORCE_URL");
            mDecryptionRequest = savedInstanceState.getParcelable("SI_DECRYPTION_REQUEST");

            // -1 means no navigation view. The view is looked up only after the note has been
            // initialized above.
            mNavigationViewId = savedInstanceState.getInt("SI_NAVIGATION_VIEW_POS", -1);
            if (mNavigationViewId != -1) {
                mNavigationView = mEditTextContent.getViewfromPosition(mNavigationViewId);
            }

        } else {
            handleIntent();
        }

        return mLayout;
    }

    public abstract class NoteInitTask implements IGenericAsyncTaskCallback<Boolean> {
        public void cancelled() {
            // A cancel goes through result() with a non-null exception, so it takes the same path
            // as a failure: a toast and discard, or drafts exited if detached.
            result(new RuntimeException("init task cancelled"), null);
        }

        public void result(Exception exception, Boolean res) {
            // Checked before any UI call; a detached fragment only exits drafts.
            if (!isAttachedToActivity()) {
                exitDrafts(true);
                return;
            }

            hideProgressDialog();
            if (exception != null) {
                LOGGER.error("Failed to initialize note", exception);
                // A missing file shows the cannot-open error and keeps the note; any other
                // exception shows a toast and discards the unsaved note.
                if (exception instanceof FileNotFoundException) {
                    showNoteCannotOpenError();
                } else {
                    new ToastUtils.ToastBuilder(R.string.note_is_unavailable, 0)
                            .cantClear()
                            .show();
                    discardUnsavedNoteAndExit();
                }
            } else if (res) {
                onSuccess();
            }
        }

        public abstract void onSuccess();
    }

    /**
     * Must stay off the main thread: the linked-notebook branch can block on blockingGet() while
     * fetching restrictions.
     */
    @WorkerThread
    @Override
    public void initDataFromHelper(@NonNull NotesHelper helper) {
        // With no helper rows, mNoteRestrictions keeps its previous value.
        if (!helper.isEmpty()) {
            mNoteRestrictions = helper.getNoteRestrictions(0);
        }
        // For linked notes, the notebook guid and restrictions come from the first helper row.
        // Without rows, the guid falls back to mNotebookGuid and restrictions are fetched.
        if (mIsLinked) {
            if (!helper.isEmpty()) {
                mLinkedNotebookGuid = helper.getNotebookGuid(0);
            } else {
                mLinkedNotebookGuid = mNotebookGuid;
            }
            if (!helper.isEmpty()) {
                mLinkedNotebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(helper.getNotebookRestrictions(0));
            } else {
                mLinkedNotebookRestrictions = PermissionsHelper.getNotebookRestrictions(getAccount(), mLinkedNotebookGuid).blockingGet();
            }
            mIsBusinessNote = getAccount().notebooks().isBusinessNotebook(mLinkedNotebookGuid);
        } else {
            // Clears linked state so values from an earlier load cannot affect permissions.
            mIsBusinessNote = false;
            mLinkedNotebookGuid = null;
            mLinkedNotebookRestrictions = null;
        }

        // Public shared notes are read-only whatever the restrictions say.
        if (isViewPublicSharedNote()) {
            setPermissions(PermissionsHelper.buildReadOnlyPermissions());
        } else {
            setPermissions(PermissionsHelper.getPermissions(mNoteRestrictions, mLinkedNotebookRestrictions, mIsLinked));
        }
    }

    /**
     * Looks the composer up in mLayout, so mLayout must already be inflated.
     */
    public void initEditTextContent(ViewGroup layout) {
        mEditTextContent = (TextComposer) mLayout.findViewById(R.id.note_content);
        mEditTextContent.setVisibility(View.VISIBLE);
    }

    /**
     * Requires mEditTextContent to be set; ink is restored only for the Ce composer.
     */
    public void initEditTextContentFromSavedInstance(Bundle savedInstanceState, boolean restoreInk) {
        mEditTextContent.onRestoreInstanceState(savedInstanceState);
        if (restoreInk && mEditTextContent instanceof RichTextComposerCe) {
            ((RichTextComposerCe) mEditTextContent).restoreInkEditorIfNeeded(mLayout, savedInstanceState);
        }
        mEditTextContent.setVisibility(View.VISIBLE);
        refreshActionBarCustomView();
        setNoteIsLoaded();
    }

    /**
     * The saved bundle, when present, wins over the intent.
     */
    public void initExistingNote() {
        if (mNotelockIntentBundle == null) {
            LOGGER.debug("lock:init note after update");
            initExistingNote(mNoteLockIntent);
        } else {
            LOGGER.debug("lock:init note after update, from saved instance");
            initExistingNoteFromSavedInstance(mNotelockIntentBundle, false);
        }
    }

    public final void initExistingNoteFromSavedInstance(final Bundle savedInstanceState, final boolean restoreInk) {
        LOGGER.debug("****** initExistingNoteFromSavedInstance()::start");
        setIsNewNote(false);
        mHandler.sendEmptyMessage(MSG_DLG_NOTE_OPEN_PROGRESS);
        // The simple rich text composer is restored at once from the bundle, before the background
        // load; other notes wait for the web view.
        if (mbIsSimpleRichText) {
            initEditTextContentFromSavedInstance(savedInstanceState, restoreInk);
        }

        // Kept so that initExistingNote() can later re-run initialization from the same saved
        // state.
        mNotelockIntentBundle = savedInstanceState;
        startNoteInitTask(new NoteInitTask() {
            @Override
            public void onSuccess() {
                LOGGER.debug("****** Note object for editing created::SRT=" + mNote.isSimpleRichText());
                // Non-simple notes move to web view editing. Simple notes get the header and, only
                // for the Ce composer, an editor switch before content is set.
                if (!mNote.isSimpleRichText()) {
                    setNoteIsLoaded();
                    startWebViewStyleEditing(true);
                } else {
                    initNoteHeaderView();
                    mNoteHeaderView.refreshSharing();
                    if (mEditTextContent instanceof RichTextComposerCe) {
                        ContentClass contentClass = mNote.getContentClass();
                        mEditTextContent.switchToEditor(contentClass.getEditor(),
                                new RichTextComposer.IEditorSwitchObservable() {
                                    @Override
                                    public void onEditorReady() {
                                        // Load errors inside the editor callback are reported
                                        // through setRichTextFailed instead of being thrown.
                                        try {
                                            List<DraftResource> resources = mNote.allResources();
                                            LOGGER.debug("initExistingNoteFromSavedInstance(): setRichTextFromNote");
                                            setRichTextFromNote(buildAttachmentMap(resources));
                                        } catch (Exception e) {
                                            LOGGER.error("Couldn't load note", e);
                                            setRichTextFailed(e.toString());
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public Boolean doInBackground() throws Exception {
                // Lockable notes restart their lock acquire count before the guid update.
                if (mNoteLockState.mIsLockable) {
                    mNoteLockAcquireCount = 0;
                }

                // A failed guid update is thrown rather than returned, so result() reports it as
                // an error.
                boolean guidUpdated = updateGuidWithTimeout();
                if (!guidUpdated) {
                    throw new Exception("Failed to acquire draft lock on guid:" + getGuid());
                }
                // A corrupted note returns false, so onSuccess() is skipped and no error is shown
                // here.
                boolean error = checkNoteCorrupted();
                if (error) {
                    return false;
                }

                boolean shouldCreateDraftNow = shouldCreateDraftNow();
                LOGGER.debug("****** initExistingNoteFromSavedInstance()::doInBackground(): shouldCreateDraftNow()" + shouldCreateDraftNow + " loaded:" + mbIsNoteLoaded);
                if (shouldCreateDraftNow) {
                    createDraftObject(false);
                } else {
                    createNoteObject();
                }

                // Short-circuits: permissions are fetched only when a note object exists, and the
                // helper only when permissions succeed.
                boolean noteFound = (mNote != null && fetchPermissions(true) && ensureNotesHelper());
                return noteFound;
            }
        });
    }

    /**
     * New notes always get a fresh guid and use simple rich text; QUICK_NOTE defaults to false.
     */
    public void initNewNote(Intent i) {
        LOGGER.debug("initNewNote()");
        setIsNewNote(true);
        setGuid(Evernote.generateGuid());
        mbIsSimpleRichText = true;
        mbSilentSaveNote = i.getBooleanExtra("QUICK_NOTE", false);

        mHandler.sendEmptyMessage(MSG_DLG_PROGRESS);

        // Draft creation runs on a plain thread; the UI result is posted back through mHandler.
        Thread t = new Thread(new Runnable() {

            public void run() {
                String error = null;

                try {
                    createDraftObject(true);
                } catch (Exception exception) {
                    LOGGER.error("Draft creation failure" + exception.toString(), exception);
                    error = exception.toString();
                }

                // Evaluated even when draft creation failed; if permissions or the helper cannot
                // be obtained, only the progress dialog is hidden and no error is shown.
                boolean hideProgressDialogOnly = !(fetchPermissions(false) && ensureNotesHelper());

                final String finalError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (hideProgressDialogOnly) {
                            return;
                        }

                        if (!isAttachedToActivity()) {
                            exitDrafts(true);
                            return;
                        }

                        // Either a missing draft or an error message discards the unsaved note and
                        // exits.
                        if (mDraftNote == null || !TextUtils.isEmpty(finalError)) {
                            new ToastUtils.ToastBuilder(finalError, 1)
                                    .cantClear()
                                    .show();
                            discardUnsavedNoteAndExit();
                        } else {
                            startNewNote(i);
                            initNoteHeaderView();
                        }
                    }
                });
            }
        });

        t.start();
        // Runs right away, before the background draft creation has finished.
        refreshToolbar();

    }

    public void initNewNoteFromSavedInstance(final Bundle savedInstanceState) {
        LOGGER.debug("initNewNoteFromSavedInstance()");
        setIsNewNote(true);

        mHandler.sendEmptyMessage(MSG_DLG_PROGRESS);
        // The composer is restored synchronously before the draft exists; its loading state is
        // marked completed because the content comes from the bundle.
        initEditTextContentFromSavedInstance(savedInstanceState, true);
        if (mEditTextContent instanceof RichTextComposerCe) {
            ((RichTextComposerCe) mEditTextContent).switchContentLoadingState(RichTextComposerCe.ContentLoadingState.COMPLETED);
        }

        Thread t = new Thread(new Runnable() {

            public void run() {
                String error = null;

                try {
                    createDraftObject(true);
                } catch (Exception exception) {
                    LOGGER.error("Draft creation failure" + exception.toString(), exception);
                    error = exception.toString();
                }

                boolean hideProgressDialogOnly = !(fetchPermissions(false) && ensureNotesHelper());

                final String finalError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LOGGER.debug("initNewNoteFromSavedInstance(): done! rich text countDown!");
                        // Counted down before any early return, so threads waiting on the latch
                        // are released on every outcome, including failure and detachment.
                        mRichTextSuccessCountDownLatch.countDown();
                        hideProgressDialog();
                        if (hideProgressDialogOnly) {
                            return;
                        }

                        if (!isAttachedToActivity()) {
                            exitDrafts(true);
                            return;
                        }

                        // Unlike initNewNote, an error and a missing draft are handled apart, and
                        // only the error gets a toast.
                        if (!TextUtils.isEmpty(finalError)) {
                            new ToastUtils.ToastBuilder(finalError, 1)
                                    .cantClear()
                                    .show();
                            discardUnsavedNoteAndExit();
                        } else if (mDraftNote == null) {
                            discardUnsavedNoteAndExit();
                        } else {
                            initNoteHeaderView();
                            // The notebook name is written to the header only when it is known and
                            // the header still shows nothing.
                            if (!TextUtils.isEmpty(mNotebookName) && TextUtils.isEmpty(mNoteHeaderView.getNotebookNameTextView().getText())) {
                                mNoteHeaderView.updateNotebookInfo(getAccount(), null, mNotebookName, mWorkspaceName, mIsLinked);
                            }
                            mHandler.sendEmptyMessage(MSG_GET_AUTO_TITLE);
                        }
                    }
                });
            }
        });

        t.start();
    }

    public void initNoteHeaderView() {
        LOGGER.debug("initNoteHeaderView()");

        // The extras are written into the activity's own intent, so later reads of that intent see
        // them; mActivity must be an EvernoteFragmentActivity.
        Intent i = mActivity.getIntent();
        i.putExtra("IS_EDITING", true);
        i.putExtra("PERMISSIONS", Permissions.toBundle(mPermissions));
        i.putExtra("NOTEBOOK_GUID", mNotebookGuid);
        i.putExtra("NOTEBOOK_NAME", mNotebookName);
        i.putExtra("WORKSPACE_NAME", mWorkspaceName);
        mNoteTitleHint = i.getStringExtra("EXTRA_TITLE_HINT");

        mNoteHeaderView.init(mCurrentHelper, i, null);
        refreshReminderInfo();
    }

    public final void initPortraitContainer() {
        if (isRteNote()) {
            portraitFrame.setVisibility(View.VISIBLE);
        } else {
            portraitFrame.setVisibility(View.GONE);
        }
    }

    public final void initPostit() {
        // Loads only while the map is still null and both camera and feature are available.
        if (mPostitInfoMap == null && Global.features().hasCamera(mActivity)
                && Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.POST_IT, null)) {
            // the post-it map is loaded off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mPostitInfoMap = PostItSettingsActivity.getPostitInfoMap(mActivity.getAccount());
                        // A null map is logged as -1.
                        Map<Integer, PostItSettingsActivity.PostItInfo> postitInfoMap = mPostitInfoMap;
                        LOGGER.debug("got postit map:" + (postitInfoMap == null ? -1 : postitInfoMap.size()));
                    } catch (Throwable e) {
                        LOGGER.error("posit:getMap", e);
                    }
                }
            }).start();
        }
    }

    public void initVersionHistoryHeaderView() {
        containerVersionHistoryHeader = (LinearLayout) mLayout.findViewById(R.id.containerVersionHistoryHeader);
        titleVersionHistoryHeader = (TextView) mLayout.findViewById(R.id.titleVersionHistoryHeader);
        rvVersionHistoryHeader = (RecyclerView) mLayout.findViewById(R.id.rvVersionHistoryHeader);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public final void initWebView() {
        // Created once; later calls do nothing.
        if (mWebView == null) {
            try {
                mWebView = new EvernoteEditWebView(mContext);
                mWebView.setId(R.id.web_view);
                mWebView.setBackgroundResource(R.drawable.white);
                ViewGroup container = (ViewGroup) mLayout.findViewById(R.id.web_view_container);
                // -1 is MATCH_PARENT for both width and height.
                container.addView(mWebView, -1, -1);
                container.setVisibility(View.VISIBLE);

                // Page scripts reach mEditBlock under the name "EditBlock", so the two names must
                // match.
                mWebView.addJavascriptInterface(mEditBlock, "EditBlock");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mWebView.setForceDarkAllowed(true);
                }
                mWebView.setWebViewClient(new NoteWebViewClient());

                WebSettings settings = mWebView.getSettings();
                settings.setDisplayZoomControls(false);
                settings.setJavaScriptEnabled(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setBlockNetworkImage(false);
                settings.setBuiltInZoomControls(true);
                settings.setSupportZoom(true);
                settings.setDomStorageEnabled(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (DarkModeUtils.INSTANCE.isDarkMode()) {
                        settings.setForceDark(WebSettings.FORCE_DARK_ON);
                    } else {
                        settings.setForceDark(WebSettings.FORCE_DARK_AUTO);
                    }

                }

                settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
                settings.setAppCacheEnabled(true);
            } catch (Exception e) {
                LOGGER.error("Failed to initialize web view", e);
                showError(R.string.webview_not_available);
            }
        }
    }

    public final void initLocationUpdates() {
        // A non-null manager means initialization already ran; when location is disabled it stays
        // null, so later calls check again.
        if (mLocationManager != null) {
            return;
        }

        // Clears any earlier reading so a stale location is never reused.
        mCurrentLocation = null;

        try {
            if (isLocationEnabledInEvernote()) {
                mLocationManager = SystemService.locationManager(mContext);

                long currentTime = System.currentTimeMillis();
                Location networkLocation = null;
                Location gpsLocation = null;

                gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // check for possible last known locations
                // gps considered first
                if (gpsLocation != null) {
                    // A reading is used only when its age is below LocationUtil.TWO_MINUTES.
                    long elapsed = currentTime - gpsLocation.getTime();
                    if (elapsed < LocationUtil.TWO_MINUTES) {
                        mCurrentLocation = gpsLocation;
                    }
                }

                // a recent network reading is used if gps has nothing or is less accurate
                if (networkLocation != null) {
                    long elapsed = currentTime - networkLocation.getTime();
                    // A recent network reading replaces GPS only when its accuracy radius is
                    // smaller; for example, GPS at 30 m loses to network at 20 m.
                    if (elapsed < LocationUtil.TWO_MINUTES
                            && (mCurrentLocation == null ||
                            (networkLocation.getAccuracy() < mCurrentLocation.getAccuracy()))) {
                        mCurrentLocation = networkLocation;
                    }
                }

                // check if anything was useful:
                if (mCurrentLocation != null) {
                    // found one
                    LOGGER.debug("using last known good location");
                    mHandler.sendEmptyMessage(MSG_GOT_ACCURATE_LOCATION);
                } else {
                    // With no recent reading, live location updates are requested instead.
                    enableLocationReceiver();
                }
            }
        }  catch (SecurityException se) {
            LOGGER.error("initLocationUpdates() Security Exception::error" + se.toString(), se);
        } catch (Exception any) {
            LOGGER.warn("Failed to initialize location updates.", any);
        }
    }

    /**
     * Inserts the attachment with no source extras and a single empty destination extra.
     */
    public Completable insertAttachment(final Attachment attachment) {
        return insertAttachment(attachment, null, new String[]{""});
    }

    /**
     * Handles one queued item per call; once the queue is empty it falls through to a silent save.
     */
    public final void insertAttachmentAndTextSerially() {
        IntentUtil.UriAndMime uriAndMime = mOcrQueue.poll();
        if (uriAndMime != null) {
            // The size limit takes into account the content and attachments already in the note.
            long maxComposerSize = FileUtils.canAttachFileSize(mContext, getAccount().info(), uriAndMime.uri, mCurrentContentSize + mCurrentAttachmentSize, isSpaceMember());
            tryAddAttachment(uriAndMime.uri, 4, uriAndMime.mime, maxComposerSize);
        } else {
            trySilentSave();
        }
    }

    public final void insertOcrText(String key) {
        // Nothing happens for an empty key, an empty map, or a key with no entry. In those cases
        // the serial attachment chain is not advanced.
        if (!TextUtils.isEmpty(key) && mOcrImageMap != null && mOcrImageMap.size() != 0) {
            OcrImage ocrImage = mOcrImageMap.get(key);
            if (ocrImage == null) {
                return;
            }
            // With no recognised text, the next attachment is inserted right away.
            if (TextUtils.isEmpty(ocrImage.getText())) {
                insertAttachmentAndTextSerially();
            } else {
                String txt = new StringBuilder(ocrImage.getText()).append("\n").toString();
                // Text is inserted on the io scheduler and the chain continues on the main thread.
                // A failed insert is logged and completed, so insertAttachmentAndTextSerially
                // still runs.
                mEditTextContent.insertText(txt).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                        LOGGER.error("error adding ocr image", throwable);
                    }
                }).onErrorComplete().subscribe(new Action() {

                    @Override
                    public void run() {
                        insertAttachmentAndTextSerially();
                    }
                });
            }
        }
    }

    /**
     * Perform a post it attachment operation
     */
    public final void insertPostItLogoAttachment() {
        if (!mNewNote) {
            return;
        }

        if (mPostItCount > 0 && !mPostItLogoAttached) {
            Uri uri = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "postitlogo");
            long file_size = FileUtils
                    .canAttachFileSize(mContext, getAccount().info(), uri, getNoteSize(), isSpaceMember());
            // Both -1 and -2 abort without a dialog. Only a size that canAttachImage rejects shows
            // dialog 3416.
            if (file_size == -1) {
                return;
            }
            if (file_size == -2) {
                return;
            }
            if (!canAttachImage(file_size)) {
                betterShowDialog(DLG_NOTE_IMAGE_SIZE_EXCEEDED);
                return;
            }
            try {
                // The flag is set before the attachment is built. If building throws IOException,
                // the logo still counts as attached and is not tried again for this note.
                mPostItLogoAttached = true;

                Attachment att = new Attachment(mContext, uri, 1, null, "image/png", file_size, null, null);
                mEditTextContent.focusLastRVG();
                insertAttachment(att, ResourceAppDataUtil.POST_IT_LOGO_ENML_ATTR, ResourceAppDataUtil.POST_IT_ENML_PARENT_ATTR).subscribe();
            } catch (IOException e) {
                LOGGER.error("Failed to create attachment", e);
            }
        }
    }

    public void insertTranscribeTextToNote(String text) {
        if (mEditTextContent instanceof RichTextComposerCe) {
            RichTextComposerCe ce = (RichTextComposerCe) mEditTextContent;
            CeCommandDispatcher dispatcher = ce.mCommandDispatcher;
            if (dispatcher != null) {
                // The dispatcher is active only around this paste. Composers other than
                // RichTextComposerCe ignore the text.
                dispatcher.setActive(true);
                ce.mCommandDispatcher.pasteTranscriptionText(text);
                ce.mCommandDispatcher.setActive(false);
            }
        }
    }

    @Override
    public boolean internalHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_EXIT_ACTIVITY:
                finishActivity();
                return true;
            case MSG_HANDLE_UPDATE_TIMER:
                if (mbVoiceRecording) {
                    mRecordingController.setTimer();
                    // Reschedules itself every 1000 ms while recording, updating the timer each
                    // time. Clearing mbVoiceRecording stops the loop at the next tick.
                    mHandler.sendEmptyMessageDelayed(MSG_HANDLE_UPDATE_TIMER, 1000L);
                }
                return true;
            case MSG_DEFERRED_SAVE:
                LOGGER.info("Starting deferred save");
                saveIntermediate(null);
                return true;
            case MSG_ANNOTATE_DOWNLOADED_ATTACHMENT:
                LOGGER.info("Starting deferred save");
                Object o = msg.obj;
                if (o instanceof Attachment) {
                    Attachment attach = (Attachment) o;
                    if (null!=attach.mMime) {
                        // A null mime is ignored. Any mime containing "pdf" is checked before the
                        // image test, so it takes the PDF path.
                        if (attach.mMime.contains("pdf")) {
                            handleMarkupForDownloadedPDF((Attachment) o, true);
                        } else if (MimeUtil.isImage(attach.mMime)) {
                            handleMarkupImage((Attachment) o);
                        }
                    }
                }
                return true;
            case MSG_GOT_ACCURATE_LOCATION:
                // Drops duplicate pending location messages. The address lookup (206) is triggered
                // only for the first location, because mbNeedBetterLocation is cleared here.
                mHandler.removeMessages(MSG_GOT_ACCURATE_LOCATION);
                mBestLocation = mCurrentLocation;
                if (mbNeedBetterLocation) {
                    mbNeedBetterLocation = false;
                    mHandler.sendEmptyMessage(MSG_GET_ADDRESS);
                }
                return true;
            case MSG_GET_ADDRESS:
                mHandler.removeMessages(MSG_GET_ADDRESS);
                if (mBestLocation != null && mbGenerateAutoTitle) {
                    // getAddress runs on its own thread so the handler thread is not held during
                    // the lookup.
                    Thread thr = new Thread() {
                        @Override
                        public void run() {
                            NewNoteFragment.this.getAddress();
                        }
                    };
                    thr.start();
                }
                return true;
            case MSG_GET_AUTO_TITLE:
                // Auto titles are built only after the note has loaded and only when auto titling
                // is on.
                if (mbIsNoteLoaded && mbGenerateAutoTitle) {

                    if (mBestAddress != null) {
                        mAutoTitle.mAddress = mBestAddress;
                    }

                    NoteTitle noteTitle = new NoteTitle();
                    // call the function which determines the note title
                    boolean honeycombCard = getContentClass() == ContentClass.MINDMAP;
                    mAutoTitle.generateAutoTitle(mActivity, false, noteTitle,honeycombCard);

                    String strTitleFinal = noteTitle.mNoteTitle; // auto title determined
                    // Read the hint before it is overwritten below, so the typed title is compared
                    // with the previously shown hint and not the new one.
                    String strTitleCur = mEditTextTitle.getHint().toString(); // currently shown title as a hint

                    if (!TextUtils.isEmpty(mNoteTitleHint)) {
                        // we would prefer to use the provided "hint" title if we have one.
                        mEditTextTitle.setHint(mNoteTitleHint);
                    } else if (!TextUtils.isEmpty(strTitleFinal)) {

                        mEditTextTitle.setHint(strTitleFinal);

                        boolean shouldAutoChangeTitle = false;
                        String title = mEditTextTitle.getText().toString().trim();
                        // An empty title is left alone and simply shows the new hint. A title the
                        // user typed differently from the old hint is never replaced.
                        if (!TextUtils.isEmpty(title) && strTitleCur.equals(title)) {
                            shouldAutoChangeTitle = true;
                        }

                        // replace the title only if it still equals the previously shown hint
                        if (shouldAutoChangeTitle) {
                            mEditTextTitle.setText(strTitleFinal);
                        }

                    } else {
                        mEditTextTitle.setHint(getNoteTitlePlaceHolderText());
                    }
                }
                return true;
            case MSG_DLG_PROGRESS:
                showProgressDialog(3386);
                return true;
            case MSG_DLG_NOTE_OPEN_PROGRESS:
                showProgressDialog(3394);
                return true;
            default:
                return super.internalHandleMessage(msg);
        }
    }

    public boolean isBusinessNote() {
        return mIsBusinessNote;
    }

    public final boolean isCameraAction(Intent intent) {
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        // Only these four actions count as camera launches. A null intent is never one.
        return "com.obnevio.everconnection.action.NEW_SNAPSHOT".equals(action) || "com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT".equals(action)
                || "com.obnevio.everconnection.action.NEW_POST_IT_NOTE".equals(action) || "com.obnevio.everconnection.action.NEW_BUSINESS_CARD_NOTE".equals(action);
    }

    public boolean isDifferentNote(Intent intent) {
        final String guid = NoteIntent.of(intent).getNoteGuid();
        String old = getGuid();
        // Returns false when either guid is null. Only two known, unequal guids count as different
        // notes.
        return old != null && guid != null && !old.equals(guid);
    }

    public final boolean isEditContentShown() {
        return (mEditTextContent != null && mEditTextContent.getVisibility() == View.VISIBLE)
                || (mEditBox != null && mEditBox.getVisibility() == View.VISIBLE);
    }

    public boolean isFindingInNote() {
        return mFindingInNote;
    }

    public final boolean isFromWidget() {
        final Intent intent = getManipulateIntent();
        return intent != null && intent.getBooleanExtra("extra_from_widget", false);
    }

    /**
     * if current operated on new note, then that note will not appeared in the DB, so we shouldn't
     * judge its status based on the DB.
     */
    @Override
    public boolean isHelperValid(final NotesHelper helper, final String tag) {
        if (!mNewNote) {
            return super.isHelperValid(helper, tag);
        }

        // A new note is not in the database yet, so a non-null helper is enough.
        if (helper == null) {
            LOGGER.error("isHelperValid(" + tag + ")::null helper");
            return false;
        }

        return true;
    }

    public final boolean isInCall() {
        AudioManager audioManager = mAudioManagerLazyInitializer.get();
        // Without an AudioManager, the device is treated as not in a call.
        if (audioManager == null) {
            LOGGER.warn("isInCall - mAudioManagerLazyInitializer.get() returned null; returning false");
            return false;
        }

        final int curMode = audioManager.getMode();
        return curMode == AudioManager.MODE_IN_CALL;
    }

    public boolean isLinked() {
        return mIsLinked;
    }

    // has Evernote's location settings enabled and has location permissions
    // on the device.  This is not the same as the device's location services
    // setting.
    public boolean isLocationEnabledInEvernote() {
        // Both the app preference and the runtime location permission are required. The device's
        // own location setting is not checked.
        if (Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue()) {
            if (!PermissionManager.instance().hasPermission(Permission.LOCATION)) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean isLockedByAnotherUser() {
        if (isRteNote()) {
            return false;
        }
        // A user id of 0 or less means no lock holder. Rte notes are never reported as locked by
        // another user.
        return mNotelockUserid > 0 && mNotelockUserid != Global.accountManager().getAccount().getUserId();
    }

    public boolean isNewNote() {
        return mNewNote;
    }

    public boolean isNewNoteEmpty() {
        // Empty only if it is new and has no content, no title, no tag change, and no draft held
        // for pending edits.
        return isNewNote() && isNoteContentEmpty() && isNoteTitleEmpty() && isNoteTagsEmptyOrNotChanged() && !draftIsHeldForPendingEdits();
    }

    public final boolean isNewVoiceNote(final Intent intent) {
        return (intent != null && "com.obnevio.everconnection.action.NEW_VOICE_NOTE".equals(intent.getAction()));
    }

    public boolean isNoteChanged() {
        return mModificationManager.hasNoteChanged();
    }

    public final boolean isNoteContentEmpty() {
        return mEditTextContent.isEmpty();
    }


    /**
     * Waits for verifyDirtyState to report whether the editor has unsaved changes.
     */
    @Override
    @WorkerThread
    public boolean isNoteExistsUnsavedChanges(int waitTimeoutSeconds) throws InterruptedException {
        // Blocks the calling thread until verifyDirtyState reports back or the timeout passes. A
        // timeout throws InterruptedException rather than returning a guessed answer.
        final CountDownLatch latch = new CountDownLatch(1);

        // A one-element array lets the lambda store its result. The initial true is never
        // returned, because a timeout throws before this value is read.
        final boolean[] editorHasChangesArr = {true};

        verifyDirtyState((editorHasChanges) -> {
            editorHasChangesArr[0] = editorHasChanges;
            latch.countDown();
        });

        // Wait on the countdown latch, but only up to waitTimeoutSeconds so that we don't ever
        // block forever.
        final boolean waitCompleted = latch.await(waitTimeoutSeconds, TimeUnit.SECONDS);
        if (!waitCompleted) {
            LOGGER.error("LATCH TIMED OUT!!");
            throw new InterruptedException("isNoteExistsUnsavedChanges: verifyDirtyState wait time exceeded");
        }

        return editorHasChangesArr[0];
    }

    public boolean isNoteLockRequired() {
        if (isRteNote()) {
            return false;
        }
        if (isNewNote()) {
            LOGGER.debug("isNoteLockRequired(): Note only exists locally, no need for a lock");
            return false;
        }

        if (isDeletedNote()) {
            LOGGER.debug("isNoteLockRequired(): Note is deleted, and can't be shared, no need for lock");
            return false;
        }

        // checkNoteLockState runs only until mIsNoteLockablePassed is set. After that, the stored
        // mNoteLockState is reused.
        if (!mIsNoteLockablePassed) {
            LOGGER.debug("isNoteLockRequired()::lock: checking if note lockable");
            checkNoteLockState();
        }

        LOGGER.debug("isNoteLockRequired()::lock: note is lockable == " + mNoteLockState.mIsLockable);
        // A lockable note still needs no lock when a draft lock is initialised, the transient flag
        // is set, or the lock manager already holds a lock for this guid.
        return mNoteLockState.mIsLockable && !mNoteLockDraftInitialized && !mNotelockTransientFlag && !getAccount().getNoteLockManager().isNoteLocked(getGuid());
    }

    public void isNoteReadyForAttachment() throws InterruptedException {
        // No timeout: waits until the latch created with count 1 is counted down.
        mNoteLoadedCountDownLatch.await();
    }

    public final boolean isNoteTagsEmptyOrNotChanged() {
        // A null or empty tag list counts as unchanged even if tags existed originally. For
        // example, original [a] and current [] returns true.
        return mTagList == null || mTagList.size() == 0 || mTagList.equals(mTagListOriginal);
    }

    public final boolean isNoteTitleEmpty() {
        // A title made only of whitespace counts as empty.
        return TextUtils.isEmpty(mEditTextTitle.getText().toString().trim());
    }

    @Override
    public boolean isRichTextToolbarEnabled() {
        return canUseRichTextToolbar();
    }

    public boolean isSpaceNote() {
        return !TextUtils.isEmpty(coSpaceId);
    }

    public boolean isStoragePermissionRequired(Intent intent) {
        // Needed only when the storage permission is missing and the intent's content requires it.
        return !PermissionManager.instance().hasPermission(Permission.STORAGE) && PermissionFileUtil.isStoragePermissionRequired(mContext, intent, 1);
    }

    public boolean isTopBannerVisible() {
        TopStaticBannerView banner = getTopBanner(false);
        return banner != null && !banner.isHidden();
    }

    @Override
    public void launchNoteMessageComposer(final Viewer viewer) {
        Intent intent = getLaunchMessageComposerIntent(viewer, 3375, false);
        startActivity(intent);
    }

    public void launchPageCamera() {
        loadTagInfoSettingsAsync();
        initPostit();
        startPageCameraSnapshot();
    }

    public final boolean launchedFromExternal() {
        return "com.obnevio.everconnection.action.VIEW_NOTE".equals(getManipulateIntent().getAction()) && Global.visibility().isApplicationVisible();
    }

    public void loadNewNote(final Intent intent, final String guid) {
        LOGGER.debug("loadNewNote() " + getGuid() + " / " + guid);
        // The intent and guid must be set before the note is marked unloaded and handleIntent
        // runs, since those steps read the new note's state.
        mIntent = intent;
        setGuid(guid);

        setNoteIsNotLoaded();

        mEditTextContent.onLoadNewNote();
        hideInfoCard();

        handleIntent();
    }

    public final String loadNoteTitle() {
        // The title is looked up once and cached in mScreenTitle. A failed or null lookup falls
        // back to the generic "note" string.
        if (mScreenTitle == null) {
            try {
                setScreenTitle(getAccount().notes().getNoteTitle(getGuid(), mIsLinked));
            } catch (Throwable e) {
                LOGGER.error(e, e);
            }
            if (mScreenTitle == null) {
                setScreenTitle(mActivity.getResources().getString(com.obnevio.everconnection.R.string.note));
            }
        }
        return mScreenTitle;
    }

    public final void loadTagInfoSettingsAsync() {
        SmartNotebookSettingsActivity.Settings.getAsync(mActivity.getAccount()).subscribe();
    }

    /**
     * Builds the step, registers it in mLoadedTutorialSteps and returns it. Returns null without
     * registering when there is no activity or the rich text toolbar cannot be used. Each step's
     * markComplete removes its own entry again.
     */
    @Override
    public Tutorial.StepImpl loadTutorialStep(Tutorial.StepRef step, final Bundle savedInstanceState)
    {
        if (mActivity == null)
        {
            LOGGER.warn("loadTutorialStep(): mActivity is null!");
            return null;
        }
        else if (!canUseRichTextToolbar())
        {
            LOGGER.warn("loadTutorialStep(): Rich text bar not enabled in this New Note, abandoning tutorial.");
            return null;
        }

        Tutorial.StepImpl stepImpl = null;
        switch (step) {
            case CREATE_LIST_FOR_TOMORROW:
                stepImpl = new Tutorial.StepImpl(step
                        , mActivity.getString(R.string.tutorial_1_2_title)
                        , mActivity.getString(R.string.tutorial_1_2_msg)) {

                    @Override
                    public void show() {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                betterShowDialog(DLG_TOMORROW_LIST);
                            }
                        });

                        // Title and body are filled only after the draft has loaded, and then 350
                        // ms later. mbIsExited is checked before that second delay is scheduled.
                        addPostDraftLoadAction(new Runnable() {
                            @Override
                            public void run() {
                                if (mbIsExited) {
                                    return;
                                }
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (mToolbarManager.getCheckboxButton() == null) {
                                            LOGGER.error("show() views not initialized, bailing");
                                            return;
                                        }

                                        GATracker.trackPageView("/onboardingTask");

                                        // This is tomorrow's date in the locale's short format:
                                        // now plus TimeUnit.DAYS.toMillis(1), which is 86,400,000
                                        // ms.
                                        String todoDue = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
                                        // Title and checklist body are written only when a draft
                                        // exists. Otherwise the step shows its dialog and leaves
                                        // the note untouched.
                                        if (mDraftNote != null) {
                                            mEditTextTitle.setText(String.format(mActivity.getString(R.string.todo_for_date), todoDue));
                                            String todoCompleteEnml = RichTextComposer.convertToCompleteENML(
                                                    "<div><en-todo/>" + mActivity.getString(R.string.todo_list_for_tomorrow_1) + "</div>\n"
                                                            + "<div><en-todo/>" + mActivity.getString(R.string.todo_list_for_tomorrow_2) + "</div>\n"
                                                            + "<div><en-todo/>" + mActivity.getString(R.string.todo_list_for_tomorrow_3) + "</div>\n"
                                                            + "<div><en-todo/>" + mActivity.getString(R.string.todo_list_for_tomorrow_4) + "</div>"
                                            );

                                            LOGGER.debug("CREATE_LIST_FOR_TOMORROW: setRichText");
                                            mEditTextContent.setRichText(todoCompleteEnml, null, null, null);
                                            mEditTextContent.showKeyboard();
                                        }
                                    }
                                }, 350);
                            }
                        });
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);
                    }

                    @Override
                    public void setMaskVisibility(boolean visible) {
                        NewNoteFragment.this.setMaskVisibility(visible);
                    }

                };

                break;
            case CREATE_TODO_LIST:
                stepImpl = new Tutorial.StepImpl(step
                        , mActivity.getString(R.string.tutorial_1_3_title)
                        , mActivity.getString(R.string.tutorial_1_3_msg)) {

                    @Override
                    public void show() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (!mToolbarManager.hasCheckboxButton()) {
                                    LOGGER.error("show() views not initialized, bailing");
                                    return;
                                }

                                // The toolbar is shown before its state is saved, so the saved
                                // state records it as visible.
                                mToolbarManager.showRichTextToolbar(true);
                                mToolbarManager.saveRichTextToolbarState();

                                GATracker.trackPageView("/onboardingCheckbox");

                                betterShowDialog(DLG_FD_FIRST_NOTE);
                            }
                        });
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);

                        if (mEditTextContent != null) {
                            mEditTextContent.reset();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Focus goes back to whichever EditText inside the composer
                                    // holds it, 250 ms after reset. Any failure to show the
                                    // keyboard is logged rather than thrown.
                                    View v = mEditTextContent.findFocus();
                                    LOGGER.debug("View to focus: " + v);
                                    if (v != null && v instanceof EditText) {
                                        LOGGER.debug("Trying to show the keyboard");
                                        try{
                                            Utils.setKeyboardFocus((EditText) v, 50);
                                        }catch (Exception e){
                                            LOGGER.error("Failed to show the keyboard", e);
                                        }
                                    }
                                }
                            }, 250);
                        }
                    }

                    @Override
                    public void setMaskVisibility(boolean visible) {
                        NewNoteFragment.this.setMaskVisibility(visible);
                    }
                };
                break;

            case CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX:
                stepImpl = new Tutorial.StepImpl(step, null, mActivity.getString(R.string.start_a_checklist)) {

                    @Override
                    public void show() {
                        if (mToolbarManager == null) {
                            return;
                        }

                        // The bar is reshown only when restoring from saved state and it is
                        // currently hidden. It reuses the mbIsSimpleRichText flag.
                        if (savedInstanceState != null && mToolbarManager.isRichTextBarHidden()) {
                            mToolbarManager.showRichTextToolbar(mbIsSimpleRichText);
                        }

                        mToolbarManager.scrollToCheckbox();

                        // mSaveGuidOnSuccess is saved instance state, so this key survives
                        // fragment recreation until a save succeeds.
                        mSaveGuidOnSuccess = "SAVED_TUTORIAL_CHECKLIST_GUID";
                        betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_TUTORIAL_HIGHLIGHT_CHECKBOX);
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);

                        if (mEditTextContent != null) {
                            mEditTextContent.reset();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    View v = mEditTextContent.findFocus();
                                    LOGGER.debug("View to focus: " + v);
                                    if (v != null && v instanceof EditText) {
                                        LOGGER.debug("Trying to show the keyboard");
                                        try{
                                            Utils.setKeyboardFocus((EditText) v, 50);
                                        }catch (Exception e){
                                            LOGGER.error("Failed to show the keyboard", e);
                                        }
                                    }
                                }
                            }, 250);
                        }
                    }
                };
                break;

            case CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING:
                stepImpl = new Tutorial.StepImpl(step) {

                    @Override
                    public void show() {
                        // The dialog below is shown at once, and the toolbar is hidden 400 ms
                        // later. The delayed runnable rechecks mToolbarManager because it may run
                        // after other changes.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mToolbarManager != null && !mToolbarManager.isRichTextBarHidden()) {
                                    mToolbarManager.hideRichTextToolbar();
                                }
                            }
                        }, 400);

                        betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_TUTORIAL_HIGHLIGHT_FORMATTING);
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);
                    }
                };
                break;

            case WAIT_FOR_TODO_ENTER:
                stepImpl = new Tutorial.StepImpl(step
                        , mActivity.getString(R.string.tutorial_1_3_title)
                        , mActivity.getString(R.string.tutorial_1_3_msg)) {

                    public int mReminderWarns = 0;

                    @Override
                    public void show() {
                        // Showing this step turns off the save toast, and nothing shown here turns
                        // it back on.
                        mSuppressSaveToast = true;
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);
                    }

                    // Returns true only when the reminder warning dialog was shown. Every other
                    // path marks the step complete and returns false, including the path after the
                    // warnings run out.
                    @Override
                    public boolean tryToExit() {
                        // Warn about a missing reminder at most twice before letting the user leave
                        if (mReminder.dueDate == null) {
                            // The counter belongs to this StepImpl instance, so a new instance
                            // from loadTutorialStep starts again at 0. With no due date, the first
                            // two exits show the dialog and the third logs reminderNeverSet and
                            // completes.
                            if (mReminderWarns < 2) {
                                mReminderWarns++;
                                mActivity.showDialog(DLG_FD_NEED_TO_ADD_REMINDER);
                                GATracker.trackEvent("tour", "Milestone", "reminderWarningShown", 0);
                                return true;
                            } else {
                                GATracker.trackEvent("tour", "Milestone", "reminderNeverSet", 0);
                            }
                        } else {
                            GATracker.trackDataWarehouseEvent("tour", "Milestone", "reminderSetWithDate");
                            Preferences.getPreferences(mActivity).edit().putBoolean("TutorialFLEReminderSet", true).apply();
                        }

                        markComplete();
                        return false;
                    }

                    @Override
                    public void setMaskVisibility(boolean visible) {
                        NewNoteFragment.this.setMaskVisibility(visible);
                    }
                };

                break;
            case LAUNCH_MULTISHOT_AND_WAIT:

                stepImpl = new Tutorial.StepImpl(step, null, null) {

                    @Override
                    public void show() {

                        LOGGER.debug("Tutorial.StepImpl.show() - Multishot and wait");

                        // The camera overlay page view is tracked only when multishot is both
                        // available and enabled.
                        if (Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.MULTISHOT_CAMERA, null)
                                && Global.features().isMultishotCameraEnabled(mContext)){
                            GATracker.trackPageView("/onboardingCameraOverlay");
                        }
                    }

                    @Override
                    public void markComplete(){
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);

                        mSuppressSaveToast = true;
                    }

                    @Override
                    public void setMaskVisibility(boolean visible){
                        // The mask is always hidden for this step, whatever value is passed in.
                        NewNoteFragment.this.setMaskVisibility(false);
                    }
                };

                break;

            default:
                break;
        }

        // Steps with no case here, such as the default branch, are stored and returned as null.
        mLoadedTutorialSteps.put(step, stepImpl);
        return stepImpl;
    }

    public void loadWebView(final Uri uri)
    {
        // The attach check and the error path both hold mLock, so the error dialog is shown only
        // while the fragment is still attached.
        synchronized (mLock) {
            if (!isAttachedToActivity()) {
                return;
            }
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mWebView.clearView();
            }
        });

        try {
            Uri noteUri;
            if (uri != null) {
                noteUri = uri;
            } else {
                // A null uri falls back to the draft's editable HTML. Any exception while
                // resolving the URI takes the error path below.
                noteUri = mDraftNote.getEditableHTML(mContext);
            }

            LOGGER.info("loadWebView()::loading=" + noteUri.toString());

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The load runs later on the handler, so it is skipped if the fragment has
                    // exited by then.
                    if (!mbIsExited) {
                        mEditBox.setVisibility(View.INVISIBLE);
                        mWebView.loadUrl(noteUri.toString());
                    }
                }
            });
        } catch (Exception e) {
            LOGGER.error("loadWebView()::" + e, e);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    synchronized (mLock) {
                        mEditBox.setVisibility(View.GONE);
                        hideProgressDialog();
                        // The edit box is hidden and the progress dialog closed either way. The
                        // cannot-open error appears only when still attached.
                        if (isAttachedToActivity()) {
                            LOGGER.error("failed to load url");
                            showNoteCannotOpenError();
                        }
                    }
                }
            });
        }
    }

    public boolean lockHasBeenAcquired(){
        // The lock is treated as held while at least one acquisition is counted.
        return mNoteLockAcquireCount > 0;
    }

    public void minusNoteAttachmentSize(String noteGuid, long size) {
        // The size is negated before it is added. For example, size 2048 adds -2048 to the note's
        // attachment size.
        LOGGER.debug("minusNoteAttachmentSize(): " + StringUtils.printLongTransform(getCurrentAttachmentSize(), -size));
        addNoteAttachmentSizeInternal(noteGuid, -size);
    }

    /**
     * This polls once per second while recording. The loop ends by not reposting when recording
     * stops, the activity is gone or exited, or a call starts.
     */
    public void monitorPhoneState()
    {
        if(!mbVoiceRecording) {
            LOGGER.debug("monitorPhoneState - mbVoiceRecording is false; aborting!");
            return;
        }

        if(mActivity == null || mbIsExited) {
            LOGGER.debug("monitorPhoneState - activity is gone/exited; aborting!");
            return;
        }
        else if(isInCall()) {
            LOGGER.debug("monitorPhoneState - isInCall() returned true; stopping recording");
            // If the system goes into a call, stop the recording process
            stopRecord();

            // Recording is stopped before the toast so the user is told only after it has ended.
            ToastUtils.showToast(R.string.no_audio_record_phone_call);
            return;
        }

        mHandler.postDelayed(mMonitorPhoneStateRunnable, 1000);
    }

    public DraftSaveInterface newSaveDraftInterface()
    {
        return new DefaultDraftInterface();
    }

    @Override
    public NoteLockManager.INoteLockCallback noteLockStatusCallback() {
        return mNoteLockStatusCallback;
    }

    @Override
    public void onActiveAccountChanged(@NonNull AppAccount account) {
        // A valid account resumes setup and handles the intent, unless the login check stops it or
        // this is a silent upload. An invalid account discards the unsaved note and exits.
        if (account.isValid()) {
            if (!continueInitAfterLoginCheck()) {
                return;
            }
            if (mIsSilentUpload) {
                return;
            }
            handleIntent();
        } else {
            discardUnsavedNoteAndExit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOGGER.debug("onActivityCreated()");
        // The activity's intent is handled here only when no intent is set yet, so an existing one
        // is not handled twice.
        if (getCurrentIntent() == null) {
            super.handleIntent(mActivity.getIntent());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registration happens after super.onCreate so the fragment is set up before any bus
        // events reach it.
        RxBus.getInstance().register(this);
        registerListeners();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 屏幕旋转时设置变量
        isScreenRotation = true;
        super.onConfigurationChanged(newConfig);
        refreshActionBarCustomView();
        if (mToolbarManager != null) {
            mToolbarManager.onOrientationChanged();
        }
        updateDoneDrawableVisibility(getToolbar());
    }

    @Override
    public void onCancelDecryptDialog(EditText text) {
        // Cancelling decryption drops the pending request and its target view together so neither
        // is reused by a later dialog.
        mNavigationView = null;
        mDecryptionRequest = null;
        betterRemoveDialog(DLG_DECRYPT_TEXT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 means no toast; only cases that break out of the switch reach the toast below.
        int message = -1;
        boolean ok;

        ok = resultCode == Activity.RESULT_OK;
        // canAttachFileSize: 0 means nothing to attach, -1 means the note size limit is exceeded, -2 means it can't be attached
        switch (requestCode) {
            case 1: // tags
                if (ok && (intent != null)) {
                    ArrayList<String> newTags = intent.getStringArrayListExtra("TAGS");
                    // The tag list is stored and the note marked changed only when the header
                    // reports that the tags actually differ.
                    if (mNoteHeaderView.onTagsChanged(newTags, null)) {
                        mTagList = newTags;
                        setNoteChanged();
                    }
                }
                // Posted so it runs after the result is handled; it runs even when tag picking was
                // cancelled.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtil.hideKeyboardWithContentView(mActivity);
                    }
                });
                break;
            case REQUEST_CODE_NEW_SNAPSHOT: { // new snapshot
                // add this item to feature discovery list
                FeatureDiscoveryUtil.markComplete(mContext, "fd_new_photo");
                LOGGER.info("onActivityResult()::REQUEST_CODE_NEW_SNAPSHOT::resultCode=" + resultCode);
                refreshToolbar();
                Uri resultUri = null;
                if (intent != null) {
                    resultUri = intent.getData();
                    LOGGER.info("onActivityResult()initial::uri" + resultUri + " mResultUri=" + mResultUri);
                }
                long lastPicId = -1;
                long lastPicDateTaken = -1;
                Cursor lastPicCursor = null;
                if (resultUri == null) {
                    try {
                        lastPicCursor = Evernote.getEvernoteApplicationContext().getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{
                                        MediaStore.MediaColumns._ID,
                                        MediaStore.Images.Media.DATE_TAKEN
                                }, null, null, MediaStore.MediaColumns._ID + " DESC , " + MediaStore.Images.Media.DATE_TAKEN + " DESC");
                        // Rows are sorted by _ID descending, then DATE_TAKEN descending, so the
                        // first row is the image the provider inserted last.
                        if (lastPicCursor != null && lastPicCursor.moveToFirst() && lastPicCursor.getCount() > 0) {
                            lastPicId = lastPicCursor.getLong(0);
                            lastPicDateTaken = lastPicCursor.getLong(1);
                            // DATE_TAKEN is in milliseconds, so 10000 is ten seconds: at a clock
                            // of 50,000 ms a photo taken at 39,999 is ignored and one taken at
                            // 40,000 qualifies.
                            long timeRange = System.currentTimeMillis() - 10000;
                            LOGGER.info("lastPicId=" + lastPicId + " lastPicDateTaken=" + lastPicDateTaken +
                                    " mLastPicId=" + mLastPicId + " mLastPicDateTaken=" + mLastPicDateTaken + " timeRange=" + timeRange);
                            // only take the newest picture if it was taken within the last 10 seconds
                            if (mLastPicId < lastPicId && mLastPicDateTaken < lastPicDateTaken && lastPicDateTaken >= timeRange) {
                                // The image is accepted only if both its id and its DATE_TAKEN are
                                // strictly greater than the saved markers and it falls inside the
                                // window.
                                resultUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastPicId);
                                LOGGER.info("uri found from media provider::" + resultUri);
                            }
                            // Both markers drop to 0 whenever a row was read, even if the newest
                            // image was rejected, so the next capture is filtered mostly by the
                            // 10-second window.
                            mLastPicId = 0;
                            mLastPicDateTaken = 0;
                        }
                    } catch (Exception e) {
                        // fall back to our own file below
                    } finally {
                        // The cursor is closed on every path, including when the query throws; a
                        // thrown query leaves resultUri null so mResultUri is used instead.
                        if (lastPicCursor != null) {
                            lastPicCursor.close();
                        }
                    }
                }
                long fileLength = -1;
                if (resultUri == null) {
                    resultUri = mResultUri;
                    LOGGER.debug("we have no option but our internal file.");
                } else {
                    LOGGER.info("uri was passed::checking if we can rely on our file");
                    fileLength = FileUtils.canAttachFileSize(mContext, this.getAccount().info(), resultUri, getNoteSize(), isSpaceMember());
                    // A returned or media-store uri that cannot be attached (0, -1 or -2) is
                    // replaced by our own output file, whose size is then checked again below.
                    if (fileLength <= 0) {
                        resultUri = mResultUri;
                    }
                }
                // This also covers the case where resultUri was taken from mResultUri above,
                // because fileLength is still -1 then.
                if (fileLength <= 0) {
                    fileLength = FileUtils.canAttachFileSize(mContext, this.getAccount().info(), resultUri, getNoteSize(), isSpaceMember());
                }
                if (fileLength == 0) {
                    LOGGER.debug("fileLength = 0, can't add picture.");
                    message = R.string.no_pic_captured;
                    // Only this failure breaks out of the switch, so the toast and trySilentSave
                    // still run.
                    break;
                } else if (fileLength == -1) {
                    // The -1, -2 and image-limit exits return early, skipping the toast,
                    // trySilentSave and super.onActivityResult, and they leave mResultUri set.
                    showNoteSizeExceededUI(resultUri);
                    return;
                } else if (fileLength == -2) {
                    return;
                } else if (!canAttachImage(fileLength)) {
                    betterShowDialog(DLG_NOTE_IMAGE_SIZE_EXCEEDED);
                    return;
                }
                LOGGER.info("onActivityResult()::after uri" + resultUri + " mResultUri=" + mResultUri);
                // mResultUri is cleared only once the photo is accepted; every earlier return
                // keeps it for a later attempt.
                mResultUri = null;
                addNoteAttachmentSize("image/jpeg", fileLength);
                addAttachment(resultUri, 1, resultUri.getLastPathSegment(), "image/jpeg", fileLength);
                break;
            }

            case REQUEST_CODE_NEW_VIDEO: { // new video
                FeatureDiscoveryUtil.markComplete(mContext, "fd_video_capture");
                Uri uri = null;
                LOGGER.info("onActivityResult()::REQUEST_CODE_NEW_VIDEO::resultCode=" + resultCode);
                if (resultCode != Activity.RESULT_OK) {
                    message = R.string.no_file_attached;
                    // A cancelled recording keeps mResultUri; it is cleared only after a
                    // successful attach.
                    break;
                }

                if (intent != null) {
                    uri = intent.getData();
                    LOGGER.info("onActivityResult()initial::uri" + uri + " mResultUri=" + mResultUri);
                }
                if (uri == null) {
                    uri = mResultUri;
                } else {
                    LOGGER.info("uri was passed::checking if we can rely on our file");
                    // This checks our own output file, not the returned uri. If that file is
                    // empty, the returned uri replaces mResultUri, but the attachment below still
                    // uses uri.
                    if (FileUtils.canAttachFileSize(mContext, this.getAccount().info(), mResultUri, getNoteSize(), isSpaceMember()) == 0) {
                        mResultUri = uri;
                    }
                }

                LOGGER.info("onActivityResult()::after uri" + uri + " mResultUri=" + mResultUri);

                long attachSize = FileUtils.canAttachFileSize(mContext, this.getAccount().info(), uri, getNoteSize(), isSpaceMember());
                if (attachSize == 0) {
                    message = R.string.no_video_captured;
                    break;
                } else if (attachSize == -1) {
                    showNoteSizeExceededUI(uri);
                    return;
                } else if (attachSize == -2) {
                    // Video has no canAttachImage check, so only the note-size result can reject
                    // it.
                    return;
                }
                mResultUri = null;
                addNoteAttachmentSize("video/mp4", attachSize);
                addAttachment(uri, 3, null, "video/mp4", attachSize);
                break;
            }

            case REQUEST_CODE_AUDIO_FILE: // audio file
                refreshToolbar();
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    message = R.string.no_file_attached;
                    break;
                }
                addAttachmentsFromAudioFile(intent);
                break;

            case REQUEST_CODE_ALBUM: // album
                refreshToolbar();
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    message = R.string.no_file_attached;
                    break;
                }
                addAttachmentsFromAlbum(intent);
                break;

            case 123: // OCR
                refreshToolbar();
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    addAttachmentsFromOCR(intent);
                } else {
                    message = R.string.no_file_attached;
                }
                break;
            case REQUEST_CODE_NEW_MARKUP: { // new markup
                refreshToolbar();

                LOGGER.info("onActivityResult()::REQUEST_CODE_NEW_MARKUP::resultCode=" + resultCode + " mResultUri=" + mResultUri);

                // The uri is copied before mResultUri is cleared, so both the size check and the
                // attach use the markup output even though the field is already null.
                final Uri originalAttachmentUri = mResultUri;
                // Check whether the file was saved
                if (resultCode == Activity.RESULT_OK) {

                    // add this item to feature discovery list
                    FeatureDiscoveryUtil.markComplete(mContext, "fd_new_skitch");
                    mResultUri = null;
                    long attachSize = FileUtils.canAttachFileSize(mContext, this.getAccount().info(), originalAttachmentUri, getNoteSize(), isSpaceMember());

                    if (attachSize == 0) {
                        message = R.string.no_file_attached;
                        break;
                    } else if (attachSize == -1) {
                        showNoteSizeExceededUI(originalAttachmentUri);
                        // Unlike the snapshot case, mResultUri is already null here, so an early
                        // return does not keep the markup file for a retry.
                        return;
                    } else if (attachSize == -2) {
                        return;
                    } else if (!canAttachImage(attachSize)) {
                        betterShowDialog(DLG_NOTE_IMAGE_SIZE_EXCEEDED);
                        return;
                    }

                    addNoteAttachmentSize("image/jpeg", attachSize);
                    addAttachment(originalAttachmentUri, 8, "New Markup", "image/jpeg", attachSize);
                } else {
                    mResultUri = null;
                    message = R.string.no_file_attached;
                }
                break;
            }
            case REQUEST_CODE_MARKUP: // markup
                LOGGER.info("onActivityResult()::REQUEST_CODE_MARKUP::resultCode=" + resultCode + " mResultUri=" + mResultUri);

                // Check whether the file was edited
                if (resultCode == Activity.RESULT_OK) {
                    // If the intent carries no RESOURCE extra, the replace still runs with
                    // whatever mResultResource and mResultUri already hold.
                    boolean needProcessResourceState = true;
                    if (intent != null && intent.hasExtra("RESOURCE")) {
                        String draftResourceJson = intent.getStringExtra("RESOURCE");
                        if (draftResourceJson != null) {
                            try {
                                JSONObject json = new JSONObject(draftResourceJson);
                                mResultResource = new DraftResource(json);
                                if (mResultResource.getUri() == null) {
                                    // A resource without a uri is treated like unparsable JSON: it
                                    // is reported as data loss, both pending fields are cleared
                                    // and no replace is attempted.
                                    throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.");
                                }
                            } catch (Exception e) {
                                LOGGER.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e);
                                SystemUtils.reportException(new DataLossException(e));
                                message = R.string.operation_failed;
                                mResultUri = null;
                                mResultResource = null;
                                needProcessResourceState = false;
                            }
                        }
                    }
                    if (needProcessResourceState) {
                        // The replace waits until it can run; if storage permission is missing,
                        // the permissions case below retries it through
                        // mPendingReplaceAttachmentResult.
                        asyncReplaceAttachmentResultWhenReady();
                    }
                } else {
                    mResultUri = null;
                    mResultResource = null;
                    message = R.string.no_file_edited;
                }
                break;
            case 3: { // change notebook
                if (intent == null) {
                    LOGGER.error("NewNoteFragment onActivityResult intent is null ");
                    return;
                }

                String coSpaceIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_ID");
                // Four cases depend on the current coSpaceId and the target space: neither set is
                // a plain notebook change; only the target set moves the note into a space; only
                // the current set moves it out; both set moves it between notebooks of the same
                // space.
                if (TextUtils.isEmpty(coSpaceId)) {
                    if (TextUtils.isEmpty(coSpaceIdToJoin)) {
                        // normal notebook
                        if (changeNotebook(resultCode, intent)) {
                            // This @State flag is cleared only when changeNotebook reports
                            // success, and it survives fragment recreation.
                            mUseDefaultBusinessCardNotebook = false;
                            setNoteChanged();
                        }
                    } else {
                        // move note from private notebook to space notebook
                        final String finalCoSpaceIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_ID");
                        String spaceNbGuid = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                        CoSpaceNoteRequest.Companion.getInstance().moveInNote(finalCoSpaceIdToJoin, getNoteGuid(), spaceNbGuid, new IRetrofitCallback() {
                            @Override
                            public void success() {
                                LOGGER.debug("coop_space: move note from personal notebook to co_space successful. ");
                                // coSpaceId changes only when the server confirms the move; after
                                // a failure the note stays associated with its previous space.
                                coSpaceId = finalCoSpaceIdToJoin;
                                GATracker.trackEvent("SPACE", "move_note", "move_in_success");
                                ToastUtils.showToast(
                                        getString(R.string.co_space_move_notes_tip, intent.getStringExtra("EXTRA_CO_SPACE_NAME")));
                                SyncService.startSync(new SyncService.SyncOptions(),
                                        "From move note to space.");
                            }

                            @Override
                            public void failed(@Nullable ExceptionHandler.ResponseThrowable responseThrowable) {
                                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                LOGGER.debug("coop_space: move note from personal notebook to co_space failed. ");
                            }
                        });
                    }
                } else {
                    if (TextUtils.isEmpty(coSpaceIdToJoin)) {
                        // move note out of space
                        String notebookIdToJoin = intent.getStringExtra("EXTRA_NB_GUID");
                        CoSpaceNoteRequest.Companion.getInstance().moveOutNote(coSpaceId, notebookIdToJoin, getNoteGuid(), new IRetrofitCallback() {
                            @Override
                            public void success() {
                                LOGGER.info("coop_space: move notes out of co space succeed. ");
                                GATracker.trackEvent("SPACE", "move_note", "Move_out_Success");
                                ToastUtils.showToast(
                                        getString(R.string.co_space_move_notes_tip, intent.getStringExtra("EXTRA_NB_TITLE")));
                                // An empty coSpaceId marks the note as outside any space, which
                                // the TextUtils.isEmpty checks above rely on.
                                coSpaceId = "";
                                SyncService.startSync(new SyncService.SyncOptions(),
                                        "From move notes out.");

                            }

                            @Override
                            public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                LOGGER.info("coop_space: move notes out of co space failed. " + responseThrowable.getMessage() + "  code : " + responseThrowable.getCode());
                            }
                        });
                    } else {
                        // move note in space
                        mNotebookName = intent.getStringExtra("EXTRA_CO_SPACE_NAME");
                        final String notebookIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                        // notebookType is 0 when no target notebook id was sent and 1 otherwise.
                        final int notebookType = TextUtils.isEmpty(notebookIdToJoin) ? 0 : 1;
                        String[] noteGuids = new String[]{getNoteGuid()};
                        CoSpaceNoteRequest.Companion.getInstance().moveNoteAtSpace(coSpaceId, noteGuids, notebookIdToJoin,
                                new IRetrofitCallback() {
                                    @Override
                                    public void success() {
                                        mNoteHeaderView.updateNotebookInfo(getAccount(), notebookIdToJoin,
                                                mNotebookName, mWorkspaceName, mIsLinked, notebookType);
                                        ToastUtils.showToast(getString(R.string.co_space_move_notes_tip, mNotebookName));
                                        GATracker.trackEvent("SPACE", "move_note", "Internal_Move_Success");
                                        LOGGER.info("coop_space: move notes among notebooks at the same co space succeed. ");
                                    }

                                    @Override
                                    public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                                        SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                        LOGGER.info("coop_space: move notes among notebooks at the same co space failed. " + responseThrowable.getMessage() + "  code : " + responseThrowable.getCode());
                                    }
                                });
                    }
                }
                // Changing the notebook returns here, so no toast, trySilentSave or
                // super.onActivityResult runs. The note-info case below breaks instead and does
                // save.
                return;
            }
            case REQUEST_CODE_NOTE_INFO: { // note info
                if (intent == null) {
                    LOGGER.error("NewNoteFragment onActivityResult intent is null ");
                    return;
                }

                String coSpaceIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_ID");
                if (TextUtils.isEmpty(coSpaceId)) {
                    if (TextUtils.isEmpty(coSpaceIdToJoin)) {
                        handleNoteInfoResult(resultCode, intent);
                    } else {
                        // move note from private notebook to space notebook
                        final String finalCoSpaceIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_ID");
                        String spaceNbGuid = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                        CoSpaceNoteRequest.Companion.getInstance().moveInNote(finalCoSpaceIdToJoin, getNoteGuid(), spaceNbGuid, new IRetrofitCallback() {
                            @Override
                            public void success() {
                                LOGGER.debug("coop_space: move note from personal notebook to co_space successful. ");
                                coSpaceId = finalCoSpaceIdToJoin;
                                ToastUtils.showToast(
                                        getString(R.string.co_space_move_notes_tip, intent.getStringExtra("EXTRA_CO_SPACE_NAME")));
                                SyncService.startSync(new SyncService.SyncOptions(),
                                        "From move note to space.");
                            }

                            @Override
                            public void failed(@Nullable ExceptionHandler.ResponseThrowable responseThrowable) {
                                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                LOGGER.debug("coop_space: move note from personal notebook to co_space failed. ");
                            }
                        });
                    }
                } else {
                    if (TextUtils.isEmpty(coSpaceIdToJoin)) {
                        // move note out of space
                        String notebookIdToJoin = intent.getStringExtra("EXTRA_NB_GUID");
                        CoSpaceNoteRequest.Companion.getInstance().moveOutNote(coSpaceId, notebookIdToJoin, getNoteGuid(), new IRetrofitCallback() {
                            @Override
                            public void success() {
                                LOGGER.info("coop_space: move notes out of co space succeed. ");
                                ToastUtils.showToast(
                                        getString(R.string.co_space_move_notes_tip, intent.getStringExtra("EXTRA_NB_TITLE")));
                                coSpaceId = "";
                                SyncService.startSync(new SyncService.SyncOptions(),
                                        "From move notes out.");
                            }

                            @Override
                            public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                LOGGER.info("coop_space: move notes out of co space failed. " + responseThrowable.getMessage() + "  code : " + responseThrowable.getCode());
                            }
                        });
                    } else {
                        // move note in space
                        mNotebookName = intent.getStringExtra("EXTRA_CO_SPACE_NAME");
                        final String notebookIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                        final int notebookType = TextUtils.isEmpty(notebookIdToJoin) ? 0 : 1;
                        String[] noteGuids = new String[]{getNoteGuid()};
                        CoSpaceNoteRequest.Companion.getInstance().moveNoteAtSpace(coSpaceId, noteGuids, notebookIdToJoin,
                                new IRetrofitCallback() {
                                    @Override
                                    public void success() {
                                        mNoteHeaderView.updateNotebookInfo(getAccount(), notebookIdToJoin,
                                                mNotebookName, mWorkspaceName, mIsLinked, notebookType);
                                        ToastUtils.showToast(getString(R.string.co_space_move_notes_tip, mNotebookName));
                                        LOGGER.info("coop_space: move notes among notebooks at the same co space succeed. ");
                                    }

                                    @Override
                                    public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                                        SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                        LOGGER.info("coop_space: move notes among notebooks at the same co space failed. " + responseThrowable.getMessage() + "  code : " + responseThrowable.getCode());
                                    }
                                });
                    }
                }
                break;
            }

            case REQUEST_CODE_ATTACH: // attach file
                LOGGER.info("****** onActivityResult()::REQUEST_CODE_ATTACH::resultCode=" + resultCode);
                refreshToolbar();
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    message = R.string.no_file_attached;
                    break;
                }
                addAttachmentsFromIntent(intent);
                break;
            case 2: // reminder date
                if (ok && (intent != null)) {
                    handleReminderDatePicked(intent);
                }
                // Reminder results also return early and skip the silent save and the super call.
                return;
            case REQUEST_CODE_EDIT: // edit resource
                message = handleOnEditResource(ok, intent);
                break;
            case 117: // attachment menu
                // The menu state is reset and the options menu redrawn even when the dialog was
                // cancelled.
                mAttachmentMenuOpen = false;
                mActivity.invalidateOptionsMenu();
                refreshFormattingBar();
                if (ok && intent != null) {
                    // A missing extra is passed on as -1 to AttachmentType.of.
                    handleAttachmentType(NoteAttachmentDialog.AttachmentType.of(intent.getIntExtra("ATTACHMENT_TYPE_EXTRA", -1)));
                }
                break;
            case 6666: // note size extension
                if (ok && intent != null) {
                    // Only code 2 shows the banner; any other value, including a missing extra
                    // (0), shows the quota dialog.
                    if (intent.getIntExtra("EXTRA_CODE_SHOW_DEFAULT_DIALOG", 0) == 2) {
                        EvernoteBanner.showNoteSizeExceededBanner(mActivity, this, mInfoCardContainer);
                    } else {
                        showQuotaExceededDialog(getAccount().info());
                    }
                }
                break;
            case 402:
            case 403: // OCR engine
                OcrEngine.getInstance().onActivityResult(mActivity, this, requestCode, resultCode, intent);
                break;
            case REQUEST_CODE_MULTI_SNAPSHOT:
            case REQUEST_CODE_PAGECAMERA_SNAPSHOT: // multi snapshot
                LOGGER.info("onActivityResult()::REQUEST_CODE_MULTI_SNAPSHOT::resultCode=" + resultCode);
                // The camera timestamp is recorded only after the first-launch flow is complete.
                // The HVA event is logged only the first time, while the pref does not exist yet.
                if (Pref.SKITTLE_FLE_COMPLETED.getValue()) {
                    Pref.TimePref cameraLastUsedPref = Pref.HVA_CAMERA_LAST_USED_TIMESTAMP;
                    if (!cameraLastUsedPref.exists() && HvaCards.isCardSeriesActive()) {
                        HvaCards.logEvent("camera", "satisfied");
                    }
                    cameraLastUsedPref.setToNow();
                }
                handleMultishotResponse(getAccount(), intent, resultCode, true);
                // Multishot results are fully handled by handleMultishotResponse and skip the
                // shared tail below.
                return;
            case 8290: // permissions
                if (ok && intent != null) {
                    PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity.Explanation) intent
                            .getSerializableExtra("EXTRA_EXPLANATION");
                    if (explanation != null) {
                        switch (explanation) {
                            case LOCATION_CALENDAR_NEW_NOTE:
                                // The flag is reset first so askForAllPermissions runs with it
                                // false.
                                mAskedForLocationPermissions = false;
                                askForAllPermissions(null);
                                break;

                            case MICROPHONE:
                            case MICROPHONE_DENIED:
                                // A pending attachment type takes precedence over starting a voice
                                // recording.
                                if (mPendingAttachmentType != null) {
                                    handleAttachmentType(mPendingAttachmentType);
                                } else if (isNewVoiceNote(getManipulateIntent())) {
                                    handleVoiceRecord();
                                }
                                break;

                            case STORAGE_ATTACHMENT:
                            case STORAGE_REQUIRED_DENIED:
                                // A pending attachment intent takes precedence over a pending
                                // replace, so only one of them is replayed per result.
                                if (mPendingAttachmentIntent != null) {
                                    addAttachmentsFromIntent(mPendingAttachmentIntent);
                                } else if (mPendingReplaceAttachmentResult) {
                                    handleReplaceAttachmentResult();
                                }
                                break;

                            case CAMERA:
                            case CAMERA_DENIED:
                                startSnapshot();
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }

        if (message != -1) {
            ToastUtils.showToast(message, Toast.LENGTH_SHORT);
        }

        // Runs before super.onActivityResult, and only for cases that reach the end of the switch.
        trySilentSave();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onClickEditAttachment(Attachment res, boolean isLongClick) {
        if (Utils.isEvernoteUri(res.getUri())) {
            LOGGER.debug("first download viewAttachment::uri=" + res.getUri());
            // Attachments with an Evernote uri are downloaded first; only local ones open the
            // editor directly and dismiss dialog 3385.
            downloadRes(res.getUri(), true, res, isLongClick);
        } else {
            editAttachment(res); // Open edit mode
            mActivity.dismissDialog(DLG_ATTACHMENT_OPTIONS);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // No dialog can be built once the activity is finishing or the fragment is detached.
        // Callers get null in that case and must handle it.
        if (mActivity.isFinishing() || !isAttachedToActivity()) {
            LOGGER.error("onCreateDialog()::activity exited");
            return null;
        }

        switch (id) {
            case DLG_HTML_TEXT_REASON: {
                final String text;
                // A null or empty reason falls back to the generic unsupported-formatting message.
                if (TextUtils.isEmpty(mReasonForHtmlString)) {
                    text = mContext.getString(R.string.unsupported_formatting);
                } else {
                    text = mReasonForHtmlString;
                }
                return new AlertDialog.Builder(mActivity)
                        .setMessage(text)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }

            case DLG_NOTE_IMAGE_SIZE_EXCEEDED:
                return DialogUtil.getAlertDialogBuilder(mActivity)
                        .setMessage(mActivity.getString(R.string.note_editor_image_size_over_limit))
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog is removed only while attached. When
                                        // detached, the click just closes it.
                                        if (isAttachedToActivity()) {
                                            betterRemoveDialog(DLG_NOTE_IMAGE_SIZE_EXCEEDED);
                                        }
                                    }
                                })
                        .setCancelable(true)
                        .create();
            case DLG_UNSUPPORTED_ATTACHMENT:
                return getUnsupportedDialog();
            case DLG_FD_MARKUP_LIST:
                return setHelpDialog(createFDListDialog());
            case DLG_FD_INK_NAVIGATION:
                return setHelpDialog(createFDInkPageDownDialog());
            case DLG_FD_SAVE:
                return setHelpDialog(createFDSaveDialog());
            case DLG_FD_FIRST_NOTE:
                return setHelpDialog(createFirstNoteDialog());
            case DLG_TOMORROW_LIST:
                return setHelpDialog(createTomorrowList());
            case DLG_FD_MARKUP_SUBLIST:
                return setHelpDialog(createFDSublistDialog());
            case DLG_FD_NEED_TO_ADD_REMINDER: {
                // Set up the dialog
                SpotlightDialog spotlightDialog = new SpotlightDialog(mActivity, this);
                spotlightDialog.setLayoutPrefs(SpotlightDialog.LayoutPrefs.generateNearTopRightPrefs());
                // The note is scrolled up before the spotlight is attached to the header's
                // reminder button.
                scrollUpNote();
                SpotlightView.Spotlight spotlight =
                        new RectSpotlightView.RectSpotlight(mActivity, mNoteHeaderView.getReminderButtonId());
                spotlight.setClickable(true);
                spotlightDialog.addSpotlight(spotlight);
                spotlightDialog.setCancelable(true);
                spotlightDialog.setTitle(R.string.tutorial_1_err_reminder_title);
                spotlightDialog.setMessage(R.string.tutorial_1_err_reminder_msg);
                spotlightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing this spotlight sets mHideHelp before the dialog is removed
                        // from the activity.
                        mHideHelp = true;
                        mActivity.betterRemoveDialog(DLG_FD_NEED_TO_ADD_REMINDER);
                    }
                });
                return setHelpDialog(spotlightDialog);
            }
            case DLG_DECRYPT_TEXT: {
                // mDecryptionRequest must be set before this dialog is requested, since its hint
                // is read here. The keyboard is forced visible as soon as the dialog appears.
                AlertDialog dialog = createDecryptDialog(mDecryptionRequest.mHint);
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                return dialog;
            }
            case DLG_ATTACHMENT_EDIT_CHOICE:
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.replace_res_title_1)
                        .setMessage(R.string.replace_res_msg)
                        .setCancelable(true)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // All three exits of the replace prompt clear the pending edit
                                // request so it cannot be applied twice.
                                asyncReplaceAttachmentResultWhenReady();
                                mPendingEditResource = false;
                                mPendingEditResourceIntent = null;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel() also fires the OnCancelListener below, so the negative
                                // button resets mEditingUp as well. The positive button does not
                                // cancel, so it leaves mEditingUp as it was.
                                dialog.cancel();
                                mPendingEditResource = false;
                                mPendingEditResourceIntent = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mEditingUp = false;
                                mPendingEditResource = false;
                                mPendingEditResourceIntent = null;
                            }
                        })
                        .create();
            case DLG_ATTACHMENT_OPTIONS: {
                // The adapter is reused across shows and reset with clean() before options are
                // added again. Each click is resolved by position in mDataSet, so the order of the
                // adds below is the menu order.
                if (mAttachOptionsDialogAdapter == null) {
                    mAttachOptionsDialogAdapter = new AttachOptionsDialogAdapter();
                } else {
                    mAttachOptionsDialogAdapter.clean();
                }
                // The duplicate flag starts false every time the menu is rebuilt.
                mClickedAttachmentDuplicate = false;
                final boolean isImage = mClickedAttachment.isImage();
                final boolean isPdf = mClickedAttachment.mMime != null && mClickedAttachment.mMime.contains("pdf");
                final boolean isInk = mClickedAttachment.mInkSignature != null;
                // Mark up is offered only for editable, non-ink images whose MIME type MimeUtil
                // accepts for annotation.
                if (isImage && !isInk && canBeEdited() && MimeUtil.canAnnotate(mClickedAttachment.mMime)) {
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.two_word_mark_up);
                }
                if (isPdf && canBeEdited()) {
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.markup_pdf);
                }
                // Audio and video get "play"; other non-ink attachments get "view". An ink
                // attachment that is not audio or video gets neither.
                if (mClickedAttachment.mMime.startsWith("audio/") || mClickedAttachment.mMime.startsWith("video/")) {
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.play);
                } else if (!isInk) {
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.view);
                }
                if (this instanceof CeNoteFragment) {
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.ab_copy);
                }
                if (canBeEdited()) {
                    if (isInk) {
                        mAttachOptionsDialogAdapter.mDataSet.add(R.string.edit_handwriting);
                    } else if (!isImage) {
                        // Edit and edit-as-duplicate appear only if at least one accessible
                        // activity handles ACTION_EDIT for this URI and MIME type.
                        final Intent mintent = new Intent(Intent.ACTION_EDIT);
                        mintent.setDataAndType(mClickedAttachment.getUri(), mClickedAttachment.mMime);
                        if (ActivityUtil.queryAccessibleIntentActivities(mintent).size() > 0) {
                            mAttachOptionsDialogAdapter.mDataSet.add(R.string.edit);
                            mAttachOptionsDialogAdapter.mDataSet.add(R.string.edit_duplicate);
                        }
                    }
                    // Remove is offered for every attachment while the note can be edited.
                    // Download is always offered.
                    mAttachOptionsDialogAdapter.mDataSet.add(R.string.remove);
                }
                mAttachOptionsDialogAdapter.mDataSet.add(R.string.download);
                if (canBeEdited()) {
                    if (MimeUtil.isAudio(mClickedAttachment.mMime) && TranscribeController.Companion.isAudioTranscribeVisible()) {
                        mAttachOptionsDialogAdapter.mDataSet.add(R.string.audio_transcribe);
                    }
                }

                String title;
                // The meta info, when present, is appended to the title in parentheses. For
                // example, "report.pdf" with "2 MB" becomes "report.pdf (2 MB)".
                if (mClickedAttachment.mMetaInfo == null) {
                    title = mClickedAttachment.mFileName;
                } else {
                    title = mClickedAttachment.mFileName + " (" + mClickedAttachment.mMetaInfo + ")";
                }
                return DialogUtil.getENAlertDialogBuilder(mActivity)
                        .setTitle(title)
                        .setAdapter(mAttachOptionsDialogAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A failing option is logged, and the dialog is removed either way
                                // so it does not stay on screen.
                                try {
                                    mAttachOptionsDialogAdapter.onClick(which);
                                } catch (Exception e) {
                                    LOGGER.error("mAttachOptionsDialogAdapter", e);
                                }
                                betterRemoveDialog(DLG_ATTACHMENT_OPTIONS);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(DLG_ATTACHMENT_OPTIONS);
                            }
                        }).create();
            }
            case DLG_ERROR:
                // Inside VoiceMainActivity, when isTableLandscape holds, the note fragment is
                // dismissed instead of showing the error. Null is returned so no dialog is
                // created.
                if (getContext() != null && MainActivityUtil.INSTANCE.isTableLandscape(getContext())
                        && getContext() instanceof VoiceMainActivity) {
                    ((VoiceMainActivity) getContext()).dismissNoteFragment();
                    return null;
                }
                // Show a dialog with an error message
                return new AlertDialog.Builder(mActivity)
                        .setTitle(mbIsExistingNote ? R.string.edit_error : R.string.create_error)
                        .setMessage(mErrorDialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleErrorAction();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handleErrorAction();
                            }
                        })
                        .create();
            case DLG_EXIT_CONFIRMATION:
                return new ENAlertDialogBuilder(mActivity)
                        .setMessage(mbIsExistingNote ? R.string.note_edit_discard_conf : R.string.note_discard_conf)
                        .setTitle(R.string.discard_prompt)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Discarding only the edit box takes priority over the note-level
                                // discard. The edit box is hidden and nothing else runs: no toast,
                                // no tracking, no search relaunch and no exit. The flag is cleared
                                // first so the next confirmation applies to the whole note again.
                                if (mEditBoxDiscarded) {
                                    mEditBoxDiscarded = false;
                                    /* directly exit out of edit box editing if user is discarding it */
                                    hideEditBox();
                                    return;
                                }
                                // Search is reopened with CLEAR_TOP, and the discard below still
                                // runs afterwards.
                                if (mbIsSearchPressed) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(mContext, SearchActivity.class);
                                    startActivity(intent);
                                }
                                new ToastUtils.ToastBuilder(mbIsExistingNote ? R.string.discarded_note_changes : R.string.discarded_note, 0)
                                        .cantClear()
                                        .show();
                                GATracker.trackEvent("internal_android_click", "NewNoteFragment", "discard_conf_ok", 0L);
                                // on a tablet in full screen mode, leave full screen and exit edit mode
                                if (mActivity instanceof TabletMainActivity &&
                                        ((TabletMainActivity) mActivity).isFullScreenMode()) {
                                    ((TabletMainActivity) mActivity).setFullScreenMode(false);
                                    try {
                                        discardChangesAndExitEditMode();
                                    } catch (IOException e) {
                                        LOGGER.error(e, e);
                                    }
                                } else {
                                    discardUnsavedNoteAndExit();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GATracker.trackEvent("internal_android_click", "NewNoteFragment", "discard_conf_cancel", 0L);
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                GATracker.trackEvent("internal_android_click", "NewNoteFragment", "discard_conf_back", 0L);
                            }
                        })
                        .create();
            case DLG_NOTE_INSUFFICIENT_MEMORY_FOR_NEW_NOTE:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.unable_to_create_note_title)
                        .setMessage(mActivity.getString(R.string.not_enough_space_co_create_note))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The dialog cannot be cancelled, so OK is the only way out. The
                                // note is discarded even when the fragment is no longer attached.
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(DLG_NOTE_INSUFFICIENT_MEMORY_FOR_NEW_NOTE);
                                }
                                discardUnsavedNoteAndExit();
                            }
                        })
                        .setCancelable(false)
                        .create();
            case DLG_NOTE_TOO_BIG_TO_EDIT:
                // When the account is no longer logged in, the activity is asked to finish, but
                // the dialog is still built and returned.
                if (!getAccount().isLoggedIn()) {
                    mActivity.finish();
                }
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.note_size_exceeded_title)
                        .setMessage(mActivity.getString(R.string.note_size_exceeded_detailed))
                        .setNegativeButton(R.string.note_size_cancel_editing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling editing finishes the activity only while attached.
                                // "Ignore" just removes the dialog and keeps editing.
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(DLG_NOTE_TOO_BIG_TO_EDIT);
                                    finishActivity();
                                }
                            }
                        })
                        .setPositiveButton(R.string.ignore, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(DLG_NOTE_TOO_BIG_TO_EDIT);
                                }
                            }
                        })
                        .setCancelable(false)
                        .create();
            case DLG_DELETE_CONFIRMATION: {
                final ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                // The message defaults to the attachment wording and is narrowed by the kind of
                // view selected.
                int messageId = R.string.delete_confirmation_attachment;
                if (mNavigationView instanceof TableViewGroup) {
                    messageId = R.string.delete_confirmation_table;
                } else if (mNavigationView instanceof HorizontalRuleViewGroup) {
                    messageId = R.string.delete_confirmation_hr;
                } else if (mNavigationView instanceof ResourceViewGroup) {
                    final Attachment attachment = ((ResourceViewGroup) mNavigationView).mAttachment;
                    // Ink is checked before the type, so an ink attachment always gets the
                    // handwriting message.
                    if (attachment != null && attachment.mInkSignature != null) {
                        //hand writing
                        messageId = R.string.delete_confirmation_ink;
                    } else if (attachment != null && attachment.getType() == 4) {
                        messageId = R.string.delete_confirmation_image;
                    }
                }
                builder.setMessage(messageId);
                builder.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The remove animation is enabled only around this removal and is switched
                        // off again before returning.
                        mEditTextContent.enableViewRemoveAnimation(true);
                        if (mNavigationView != null) {
                            // The selected view is removed, so there is no highlight to undo.
                            // mNavigationView is cleared on every exit from this dialog so a later
                            // confirmation cannot act on a stale view.
                            removeRichViewGroup(mNavigationView);
                            mNavigationView = null;
                        }
                        betterRemoveDialog(DLG_DELETE_CONFIRMATION);
                        mEditTextContent.enableViewRemoveAnimation(false);
                    }
                });

                builder.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mNavigationView != null) {
                            mNavigationView.highlight(false);
                            mNavigationView = null;
                        }
                        betterRemoveDialog(DLG_DELETE_CONFIRMATION);
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mNavigationView != null) {
                            mNavigationView.highlight(false);
                            mNavigationView = null;
                        }
                        betterRemoveDialog(DLG_DELETE_CONFIRMATION);
                    }
                });
                if (mNavigationView != null) {
                    // The highlight set here is turned off on cancel and on the negative button.
                    mNavigationView.highlight(true);
                    if (mMainScrollView != null) {
                        Rect rect = new Rect();
                        mMainScrollView.getHitRect(rect);
                        // The rect starts as the scroll view's hit rect, but getLocalVisibleRect
                        // overwrites it with the part of the selected view that is on screen. The
                        // view is scrolled to when none of it is visible or when it is clipped.
                        // For example, a 300px-tall table with only 120px showing makes the scroll
                        // view scroll to the table's top.
                        if (!mNavigationView.getRootView().getLocalVisibleRect(rect) || rect.height() < mNavigationView.getRootView().getHeight()) {
                            int scrollY = mNavigationView.getRootView().getTop();
                            mMainScrollView.smoothScrollTo(0, scrollY);
                        }
                    }
                }

                return builder.create();
            }
            case DLG_VOICE_REC_INTERRUPT:
                return new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.voice_rec_interrupt)
                        .setTitle(R.string.voice_rec_interrupt_prmopt)
                        .setPositiveButton(R.string.voice_continue_recording, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continuing the recording leaves it running and only closes the
                                // attachment menu state.
                                dialog.dismiss();
                                mAttachmentMenuOpen = false;
                                refreshFormattingBar();
                            }
                        })
                        .setNegativeButton(R.string.voice_continue_action, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The flag is set before stopRecord() so that the stop already
                                // sees it. After that, the action the recording interrupted is
                                // resumed, so mRecordingDeferredAction must be set before this
                                // dialog is shown.
                                mbSilentSaveVoice = true;
                                stopRecord();

                                refreshActionBarCustomView();
                                mRecordingDeferredAction.run();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                mAttachmentMenuOpen = false;
                                refreshFormattingBar();
                            }
                        }).
                        create();
            case FragmentIDs.FragmentDialogs.NEW_NOTE_NETWORK_ERROR_REMIND_OFFLINE_NB: {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every way out of this dialog removes it and discards the unsaved note:
                        // "got it", "later", back, and "learn more" after starting the tier
                        // screen.
                        betterRemoveDialog(id);
                        discardUnsavedNoteAndExit();
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        betterRemoveDialog(id);
                        discardUnsavedNoteAndExit();
                    }
                };
                // With offline notebooks available, only the notebook is unavailable, so a single
                // acknowledgement is offered. Otherwise the user is offered the upgrade screen or
                // "later".
                if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount())) {
                    return new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.notebook_unavailable_offline_title)
                            .setMessage(R.string.notebook_unavailable_offline_body)
                            .setOnCancelListener(cancelListener)
                            .setPositiveButton(R.string.got_it, okListener)
                            .create();
                } else {
                    return new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.notes_unavailable_offline_title)
                            .setMessage(R.string.notes_unavailable_offline_body)
                            .setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent tierLearnMoreIntent = TierCarouselActivity.generateIntent(getAccount(), mActivity, true, ServiceLevel.PLUS, "stub");
                                    TierCarouselActivity.addHighlightedFeatureToIntent(tierLearnMoreIntent, "OFFLINE");
                                    mActivity.startActivity(tierLearnMoreIntent);
                                    betterRemoveDialog(id);
                                    discardUnsavedNoteAndExit();
                                }
                            })
                            .setOnCancelListener(cancelListener)
                            .setNegativeButton(R.string.later, okListener)
                            .create();
                }
            }
            case DLG_RICHLINK_OPTIONS: {
                // The clicked link is captured once so the adapter and title keep referring to it
                // even if mClickedRichLink changes while the dialog is open. With no link there is
                // nothing to show, and no dialog is created.
                final RichLink clickedRichLink = mClickedRichLink;
                if (clickedRichLink == null) {
                    return null;
                }
                final RichLinkOptionsDialogAdapter richLinkOptionsDialogAdapter = new RichLinkOptionsDialogAdapter(clickedRichLink);

                if (!clickedRichLink.options.isEmpty()) {
                    // The link's own options are inserted at index 0, ahead of any entries the
                    // adapter already holds.
                    richLinkOptionsDialogAdapter.dataSet.addAll(0, clickedRichLink.options);
                }

                final String title;
                // An empty or null link title falls back to the generic rich link options title.
                if (TextUtils.isEmpty(clickedRichLink.title)) {
                    title = mActivity.getString(R.string.richlink_options);
                } else {
                    title = clickedRichLink.title;
                }

                return
                        DialogUtil.getENAlertDialogBuilder(mActivity)
                                .setTitle(title)
                                .setAdapter(richLinkOptionsDialogAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            richLinkOptionsDialogAdapter.onClick(which);
                                        } catch (Exception e) {
                                            LOGGER.error("RichLinkOptionsDialogAdapter", e);
                                        }
                                        betterRemoveDialog(DLG_RICHLINK_OPTIONS);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        betterRemoveDialog(DLG_RICHLINK_OPTIONS);
                                    }
                                })
                                .create();
            }
            case DLG_SPOTLIGHT_ATTACHMENTS: {
                // Set up the dialog
                SpotlightDialog spotlightDialog = new SpotlightDialog(mActivity, this, true);
                spotlightDialog.setLayoutPrefs(SpotlightDialog.LayoutPrefs.generateNearTopRightPrefs());

                // The target of the dialog
                SpotlightView.Spotlight spotlight =
                        new RectSpotlightView.RectSpotlight(mActivity, R.id.attach_btn);
                spotlight.setClickable(true);
                spotlightDialog.addSpotlight(spotlight);
                spotlightDialog.setCancelable(true);

                // Google Drive rich link help
                spotlightDialog.setTitle(null);
                spotlightDialog.setMessage(R.string.drive_rich_link_spotlight);
                spotlightDialog.setLeftCompoundDrawableOnMessageText(R.drawable.google_drive_32);
                spotlightDialog.forceSingleLineForMessageText();
                spotlightDialog.setGravityOfMessageTextContainer(Gravity.CENTER);
                spotlightDialog.setGravityForMessageText(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                spotlightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mActivity.betterRemoveDialog(DLG_SPOTLIGHT_ATTACHMENTS);
                    }
                });
                return setHelpDialog(spotlightDialog);
            }
            default:
                return super.onCreateDialog(id);
        }
    }

    public void onEditTextContentSaveInstanceState(Bundle outState) {
        mEditTextContent.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Intent i = mActivity.getIntent();
        if (i != null) {
            mShowDialogOnSuccessTitleString = i.getStringExtra("EXTRA_DIALOG_TITLE_ON_SUCCESS");
            mShowDialogOnSuccessBodyString = i.getStringExtra("EXTRA_DIALOG_BODY_ON_SUCCESS");
            mShowDialogOnSuccessOnlyIfImagesPresent = i.getBooleanExtra("EXTRA_DIALOG_REQUIRES_IMAGE", mShowDialogOnSuccessOnlyIfImagesPresent);
            mSaveGuidOnSuccess = i.getStringExtra("EXTRA_SAVE_GUID_ON_SUCCESS");
            // A value saved in the instance state wins over the intent extra, so a recreated
            // fragment keeps the guid it held before.
            if (savedInstanceState != null && savedInstanceState.containsKey("SI_SAVE_GUID_ON_SUCCESS")) {
                mSaveGuidOnSuccess = savedInstanceState.getString("SI_SAVE_GUID_ON_SUCCESS");
            }
        }

        if (view != null) {
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(this);
        }
        mNotePrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
                // Posted to the handler, so the reload runs there and not on the listener's
                // thread. The fragment may have exited by the time it runs, hence the mbIsExited
                // check.
                NewNoteFragment.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mbIsExited) {
                            return;
                        }
                        // Only a rich-links change on a note with a guid triggers a reload.
                        if ((Pref.RICH_LINKS_ENABLED.getKey().equals(key)) && getGuid() != null) {
                            // The note is reloaded only if it is loaded and unedited, so a reload
                            // never throws away unsaved changes.
                            if (mbIsNoteLoaded && !isNoteChanged()) {
                                loadNewNote(mIntent, getGuid());
                            }
                        }
                    }
                });
            }
        };
        Preferences.getDefaultPreferences().registerOnSharedPreferenceChangeListener(mNotePrefListener);

        showHelpDialog();
        return view;
    }

    @Override
    public void onDestroy() {
        LOGGER.debug("onDestroy()");
        // The whole teardown holds mLock; it is the only use of the lock shown here.
        synchronized (mLock) {
            // A pending message 210 is treated as a deferred save. It is dropped and the save runs
            // at once, so edits are not lost when the fragment dies first.
            if (mHandler.hasMessages(MSG_DEFERRED_SAVE)) {
                mHandler.removeMessages(MSG_DEFERRED_SAVE);
                LOGGER.debug("Getting killed while a deferred save is scheduled: emergency save");
                saveIntermediate(false, true, null);
            }
            if (getContext() != null && MainActivityUtil.INSTANCE.isTableLandscape(getContext())) {
                saveAndContinue(false);
            }
            if (mNoteHeaderView != null) {
                mNoteHeaderView.clean();
            }
            removeListeners();
            if (mDownloadResTask != null) {
                mDownloadResTask.cancel(true);
                mDownloadResTask = null;
            }
            try {
                if (mCipherAsyncTask != null) {
                    mCipherAsyncTask.cancel(true);
                    mCipherAsyncTask = null;
                }
            } catch (Throwable t) {
                LOGGER.error("", t);
            }
            // The composer is shut down only when the fragment is not being recreated by a
            // rotation.
            if (!isScreenRotation) {
                isScreenRotation = false;
                try {
                    mEditTextContent.shutdown();
                } catch (Throwable t) {
                    LOGGER.error("", t);
                }
            }
            // the CE web view is not torn down here
            if (mWebView != null && !(mWebView instanceof CeWebView)) {
                mWebView.stopLoading();
                mWebView.clearView();
                mWebView.setWebViewClient(null);
                mWebView.destroy();
            }
            if (mLocationManager != null) {
                disableLocationReceiver();
            }
            hideProgressDialog();
            exitDrafts(true);
            try {
                // Only a lockable note whose lock was acquired is released here.
                if (mNoteLockState.mIsLockable && lockHasBeenAcquired()) {
                    LOGGER.debug("lock:onDestroy()");
                    // If the instance state was saved, the activity went to the background, so the
                    // lock is kept.
                    if (!mNotelockSavedInstanceCalled) {
                        // A changed note keeps its lock, because the sync that uploads the change
                        // releases it. An unchanged note is unmanaged and the server note is
                        // updated right away.
                        if (!isNoteChanged()) {
                            LOGGER.debug("lock:OnDestroy update and release lock");
                            NoteLockManager noteLockManager = getAccount().getNoteLockManager();
                            if (noteLockManager.isNoteLocked(getGuid())) {
                                noteLockManager.unmanageNoteLock(getGuid());
                                noteLockManager.updateServerNote(getGuid(), mIsLinked, mIsBusinessNote, true,
                                        mNotebookGuid, mNotebookRestrictions);
                            }
                        } else {
                            LOGGER.debug("lock:onDestroy note changed sync would release lock");
                        }
                    } else {
                        LOGGER.debug("lock:activity destroyed due to background");
                    }
                }
            } catch (Throwable t) {
                LOGGER.error(t, t);
            }
            if (mRecordingController != null) {
                mRecordingController.onDestroy();
            }
            RxBus.getInstance().unregister(this);
            super.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        // This undoes what onCreateView set up. Nulling the listener keeps a second call from
        // unregistering it twice.
        super.onDestroyView();
        View view = getView();
        if (view != null) {
            ViewUtil.removeOnGlobalLayoutListener(view.getViewTreeObserver(), this);
        }
        if (mNotePrefListener != null) {
            Preferences.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(mNotePrefListener);
            mNotePrefListener = null;
        }
        unregisterListeners();
    }

    @Override
    public void onGlobalLayout() {
        if (TabletUtil.isTablet()) {
            // Side margin is one sixteenth of the window width. For example, a 1600 px wide decor
            // view gives 100 px.
            final int mSideMarginTablet = mActivity.getWindow().getDecorView()
                    .getWidth() / 16;
            configureViewPadding(mSideMarginTablet);
        }
    }

    @Override
    public void onHomeIconClicked() {
        homeIconClicked();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Every key press counts as user activity, not only the keys handled below.
        mTimeLastUserEvent = System.currentTimeMillis();
        switch (keyCode) {
            // The composer gets the back key first. If it does not consume it, the fragment exits
            // and shows the NOTE_DONE dialog. The back key is always consumed, whether or not a
            // composer exists.
            case KeyEvent.KEYCODE_BACK:
                if (mEditTextContent != null) {
                    if (mEditTextContent.handleBackKeyPress()) {
                        return true;
                    } else {
                        handleExitActivity();
                        MessageManager.getInstance().showDialog(mActivity, getAccount(), DialogProducer.ShowDialogCallOrigin.NOTE_DONE);
                        return true;
                    }
                }
                handleExitActivity();
                MessageManager.getInstance().showDialog(mActivity, getAccount(), DialogProducer.ShowDialogCallOrigin.NOTE_DONE);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // While the ink menu is active, the ink toolbar handles items first. Otherwise
        // handleMenuItem is tried, then the superclass.
        if (canUseRichTextToolbar() && mActionBarMenuId == mToolbarManager.getInkMenuResId()
                && mToolbarManager.mToolbarInf.onOptionsItemSelected(item)) {
            return true;
        } else if (!handleMenuItem(item)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        LOGGER.debug("******* onPause()");
        super.onPause();
        // Only a task that is still running is cancelled, but the reference is always cleared.
        if (mDownloadResTask != null && mDownloadResTask.getStatus() != AsyncTask.Status.FINISHED) {
            mDownloadResTask.cancel(true);
            LOGGER.debug("onPause()::mDownloadResTask running and canceled");
        }
        mDownloadResTask = null;
        disableLocationReceiver();
        if (mNoteLockState.mIsLockable) {
            // The lock check stops on pause. The release is delayed 30000 ms (30 s), so onResume
            // can cancel it if the user comes back quickly. While timing out, no release is
            // posted.
            if (lockHasBeenAcquired()) {
                stopNoteLockCheck();
                if (!mTimingOut) {
                    LOGGER.debug("lock:onPause() note unlock " + getGuid());
                    mHandler.postDelayed(mReleaseNoteLockRunnable, 30000);
                }
            }
            // Records whether a draft existed at pause time.
            mNoteLockDraftInitialized = mDraftNote != null;
        }
        if (mEditTextContent != null) {
            mEditTextContent.onPause();
        }
        betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS);
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        final int attachmentTypeString = Pref.LAST_SELECTED_ATTACHMENT_TYPE.getValue();
        // Re-read from preferences each time the menu is prepared, so a type chosen elsewhere
        // shows up.
        mLastAttachmentType = NoteAttachmentDialog.AttachmentType.of(attachmentTypeString);

        mToolbarMenu = menu;
        // Precedence is: ink toolbar menu, then every item hidden while recording on the default
        // menu, then the superclass menu.
        if (canUseRichTextToolbar() && mActionBarMenuId == mToolbarManager.getInkMenuResId()) {
            mToolbarManager.mToolbarInf.prepareOptionsMenu(menu);
        } else if (hideMenuDuringRecording() && mbVoiceRecording
                && mActionBarMenuId == getDefaultMenuResId()) {
            ActionBarUtil.hideAllItems(menu);
        } else {
            super.onPrepareOptionsMenuInternal(menu);
        }
    }

    @Override
    public void onReminderButtonClick() {
        // Tracked only when no reminder is set yet. It runs before the superclass handles the
        // click.
        if (!mReminder.isSet()) {
            Global.tracker().track("note-remindered", "note-remindered_entry_source", "toolbar");
        }
        super.onReminderButtonClick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An explanation is launched only while finished is true. A granted microphone for a
        // pending RECORD_AUDIO attachment or a new voice note sets it false, so no explanation
        // interrupts the recording.
        boolean finished = true;
        // Only the first explanation found is kept. Priority is microphone, camera, storage for
        // the camera, storage for attachments, then location or calendar.
        Intent explanation = null;
        switch (PermissionManager.instance().permissionGranted(Permission.MICROPHONE, permissions, grantResults)) {
            case GRANTED:
                if (mPendingAttachmentType != null) {
                    finished = mPendingAttachmentType != NoteAttachmentDialog.AttachmentType.RECORD_AUDIO;
                    handleAttachmentType(mPendingAttachmentType);
                } else if (isNewVoiceNote(getManipulateIntent())) {
                    handleVoiceRecord();
                    finished = false;
                }
                break;
            case EXPLAIN:
                finished = true;
                explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation.MICROPHONE);
                break;
            case DENIED:
                finished = true;
                explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation.MICROPHONE_DENIED);
                break;
        }

        switch (PermissionManager.instance().permissionGranted(Permission.CAMERA, permissions, grantResults)) {
            case GRANTED:
                startSnapshot();
                break;
            case EXPLAIN:
                if (explanation == null) {
                    explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation.CAMERA);
                }
                break;
            case DENIED:
                if (explanation == null) {
                    explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation.CAMERA_DENIED);
                }
                break;
        }

        // The flag is cleared on every outcome, so a later result cannot start a second snapshot.
        if (mAskedForExternalStorageForCamera) {
            switch (PermissionManager.instance().permissionGranted(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    mAskedForExternalStorageForCamera = false;
                    startSnapshot();
                    break;
                case EXPLAIN:
                    mAskedForExternalStorageForCamera = false;
                    if (explanation == null) {
                        explanation = PermissionExplanationActivity
                                .createIntent(mContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                    }
                    break;
                case DENIED:
                    mAskedForExternalStorageForCamera = false;
                    if (explanation == null) {
                        explanation = PermissionExplanationActivity
                                .createIntent(mContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    }
                    break;
            }
        }
        // A pending resource edit wins over a pending attachment intent, which wins over a pending
        // replace result. Only one of them runs per result.
        if ((mPendingAttachmentIntent != null || mPendingReplaceAttachmentResult || mPendingEditResource)) {
            switch (PermissionManager.instance().permissionGranted(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    if (mPendingEditResource) {
                        handleOnEditResource(false, mPendingEditResourceIntent);
                    } else if (mPendingAttachmentIntent != null) {
                        addAttachmentsFromIntent(mPendingAttachmentIntent);
                    } else if (mPendingReplaceAttachmentResult) {
                        handleReplaceAttachmentResult();
                    }
                    break;
                case EXPLAIN:
                    if (explanation == null) {
                        explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation
                                .STORAGE_ATTACHMENT);
                    }
                    break;
                case DENIED:
                    if (explanation == null) {
                        explanation = PermissionExplanationActivity
                                .createIntent(mContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    }
                    break;
            }
        }
        PermissionManager.GrantResult locationResult = PermissionManager.instance().permissionGranted(Permission.LOCATION, permissions, grantResults);
        PermissionManager.GrantResult calendarResult = PermissionManager.instance().permissionGranted(Permission.CALENDAR, permissions, grantResults);

        if (locationResult == PermissionManager.GrantResult.GRANTED) {
            initLocationUpdates();
        }

        // Location and calendar add an explanation only on EXPLAIN, never on DENIED, and only if
        // nothing else was queued.
        if (explanation == null && (locationResult == PermissionManager.GrantResult.EXPLAIN || calendarResult == PermissionManager.GrantResult.EXPLAIN)) {
            explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation.LOCATION_CALENDAR_NEW_NOTE);
        }

        // launch the first explanation collected, if any
        if (explanation != null && finished) {
            startActivityForResult(explanation, 8290);
        }
    }

    @Override
    public void onResume() {
        LOGGER.info("******* onResume()::Enter");
        super.onResume();

        // A finishing activity or a silent upload skips all resume work, including the login
        // check.
        if (mActivity.isFinishing() || mIsSilentUpload) {
            return;
        }
        // Drops any message 210 left over from before the pause.
        mHandler.removeMessages(MSG_DEFERRED_SAVE);
        mTimeLastUserEvent = System.currentTimeMillis();

        // Cancels the delayed release posted in onPause. If the lock is still held, the lock
        // manager stops managing it and this fragment's check is rescheduled. Otherwise the
        // acquire count starts again from zero.
        if (mNoteLockState.mIsLockable && !isRteNote()) {
            mHandler.removeCallbacks(mReleaseNoteLockRunnable);
            LOGGER.debug("lock:onResume() acquire count = " + mNoteLockAcquireCount);
            if (getAccount().getNoteLockManager().isNoteLocked(getGuid())) {
                LOGGER.debug("lock:onResume() still locked");
                getAccount().getNoteLockManager().unmanageNoteLock(getGuid());
                rescheduleNoteLockCheck(true);
            } else {
                mNoteLockAcquireCount = 0;
                handleNoLockOnResume();
            }
        }

        // Title hints and location updates apply only to notes that are not existing notes.
        if (!mbIsExistingNote) {
            mbGenerateAutoTitle = AutoTitle.isEnabled(mContext);

            // An explicit hint wins. The placeholder is set only when auto title is off; with auto
            // title on and no hint, the hint is left unchanged.
            if (!TextUtils.isEmpty(mNoteTitleHint)) {
                mEditTextTitle.setHint(mNoteTitleHint);
            } else if(!mbGenerateAutoTitle){
                mEditTextTitle.setHint(getNoteTitlePlaceHolderText());
            }
            // A pending request for all permissions replaces location setup and message 207 on
            // this resume.
            if (mAskForAllPermissionsAfterReturn) {
                NewNoteFragment.this.askForAllPermissions(null);
            } else {
                // A new note that has not loaded yet gets neither location updates nor message
                // 207.
                if (!mNewNote || mbIsNoteLoaded) {
                    initLocationUpdates();
                    mHandler.sendEmptyMessage(MSG_GET_AUTO_TITLE);
                }
            }
        }

        // If the user is not logged in, resume stops here, so the progress dialog and composer are
        // not resumed.
        if (!Utils.isLoggedInOrLaunchLogin(mActivity, REQUEST_CODE_LOGIN, mActivity.isInvokefromThirdParty())) {
            return;
        }

        if (mShowDialogAgain && mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        if (mEditTextContent != null) {
            mEditTextContent.onResume();
        }
    }

    @Override
    public void onRichTextBarStateChange(ToolbarManager.RichTextBarState oldState, ToolbarManager.RichTextBarState newState) {
        // A transition to the same state does nothing.
        if (oldState == newState){
            return;
        }
        // Whenever the bar ends up visible, the cursor is scrolled into view.
        if (newState != ToolbarManager.RichTextBarState.HIDDEN) {
            mEditTextContent.scrollCursorInFocus();
        }
        // The format button is refreshed only when the bar enters or leaves HIDDEN, since moving
        // between visible states leaves it unchanged.
        if (newState == ToolbarManager.RichTextBarState.HIDDEN || oldState == ToolbarManager.RichTextBarState.HIDDEN) {
            if (mToolbarMenu != null){
                MenuItem menuItem = mToolbarMenu.findItem(com.obnevio.everconnection.R.id.format_btn);
                if(menuItem != null) {
                    setFormatBtnState(menuItem);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // State saving
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState( Bundle saveState ) {
        LOGGER.info( "onSaveInstanceState()::Start::mIsSilentUpload=" + mIsSilentUpload );

        // Returning before super.onSaveInstanceState means a silent upload writes nothing into the
        // bundle, not even the base fragment's state.
        if ( mIsSilentUpload ) {
            return;
        }

        super.onSaveInstanceState( saveState );
        saveState.putBoolean( "SI_IS_NEW_NOTE_EMPTY", isNewNoteEmpty() );
        saveState.putParcelable( "SI_INTENT", mIntent );

        saveState.putString( "SI_SAVE_GUID_ON_SUCCESS", mSaveGuidOnSuccess );

        saveState.putBoolean( "SI_ASKED_LOCATION_PERMISSIONS", mAskedForLocationPermissions );
        saveState.putBoolean( "SI_ASK_FOR_ALL_PERMISSIONS_RESUME", mAskForAllPermissionsAfterReturn );
        saveState.putBoolean( "SI_SKIP_LOCATION_CALENDAR_PERMISSION", mSkipLocationAndCalendarPermission );
        saveState.putBoolean( "SI_PENDING_REPLACE_ATTACHMENT_RESULT", mPendingReplaceAttachmentResult );
        saveState.putBoolean( "SI_PENDING_EXTERNAL_CAMERA_OPEN", mAskedForExternalStorageForCamera );

        // The key is written only when a type is set, so a missing key on restore means no pending
        // attachment type.
        if ( mPendingAttachmentType != null ) {
            saveState.putInt( "SI_PENDING_ATTACHMENT_TYPE", mPendingAttachmentType.getValue() );
        }
        if ( mPendingAttachmentIntent != null ) {
            saveState.putParcelable( "SI_PENDING_ATTACHMENT_INTENT", mPendingAttachmentIntent );
        }
        if ( mPendingEditResourceIntent != null ) {
            saveState.putParcelable( "SI_PENDING_EDIT_RESOURCE_INTENT", mPendingEditResourceIntent );
        }
        saveState.putBoolean( "SI_PENDING_EDIT_RESOURCE", mPendingEditResource );
        saveState.putBoolean( "SI_NOTE_CHANGED_IN_LAST_INSTANCE", mbIntermediateChangesSaved );

        saveState.putLong( "SI_NOTE_ATTACHMENT_SIZE", getCurrentAttachmentSize() );
        saveState.putLong( "SI_NOTE_IMAGE_ATTACHMENT_SIZE", getCurrentImageAttachmentSize() );
        saveState.putLong( "SI_NOTE_CONTENT_SIZE", mCurrentContentSize );
        // update tag list
        saveState.putStringArrayList( "TAG_LIST", mTagList );
        saveState.putStringArrayList( "TAG_LIST_ORIGINAL", mTagListOriginal );
        saveState.putBoolean( "SI_NEW_NOTE", mNewNote );
        saveState.putBoolean( "SI_IS_DELETED", isDeletedNote() );
        // The duplicate flag is saved only together with its attachment, so a restored flag
        // without an attachment cannot occur.
        if ( mClickedAttachment != null ) {
            saveState.putParcelable( "SI_ATTACH_DIALOG_ATTACHMENT", mClickedAttachment );
            saveState.putBoolean( "SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE", mClickedAttachmentDuplicate );
        }
        if ( mPostitInfoMap != null ) {
            saveState.putBundle( "SI_POST_IT_MAP", PostItSettingsActivity.buildBundlefromMap(
                mPostitInfoMap ) );
        }
        // -1 means no mapped notebook, and the key is left out in that case.
        if ( mPostItMappedNotebook != -1 ) {
            saveState.putInt( "SI_POSIT_NB_MAPPED_TAG", mPostItMappedNotebook );
        }
        saveState.putInt( "SI_POST_IT_COUNT", mPostItCount );
        saveState.putBoolean( "SI_POST_IT_LOGO_ATTACHED", mPostItLogoAttached );

        // scoop up the title text and store it
        if ( mEditTextTitle != null ) {
            // The title is trimmed, so surrounding whitespace does not survive a restore.
            saveState.putString( "TITLE", mEditTextTitle.getText().toString().trim() );
        } else {
            LOGGER.warn( "onSaveInstanceState(): mEditTextTitle is null" );
        }

        // save the state of the note body
        if ( mEditTextContent != null ) {
            onEditTextContentSaveInstanceState( saveState );
        } else {
            LOGGER.warn( "onSaveInstanceState(): mEditTextContent is null" );
        }

        // notebook data
        saveState.putString( "NOTEBOOK_GUID", mNotebookGuid );
        saveState.putBoolean( "biz_nb", mIsBusinessNote );
        if ( mNotebookRestrictions != null ) {
            saveState.putInt( "nb_perm", LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(
                mNotebookRestrictions ) );
        }
        saveState.putBoolean( "SI_IS_LINKED", mIsLinked );
        saveState.putBoolean( "IS_EDIT", mbIsExistingNote );
        // Toolbar expansion is stored only when the rich-text toolbar is usable and the manager
        // exists, so a restore has to handle a missing key.
        if ( canUseRichTextToolbar() && mToolbarManager != null ) {
            // Save toolbar state
            boolean expanded = !mToolbarManager.isRichTextBarHidden();
            saveState.putBoolean( "TOOLBAR_EXPAND", expanded );
        }
        saveState.putParcelable( "SI_REMINDER", mReminder );
        saveState.putBoolean( "SI_IS_NOTE_LOADED", mbIsNoteLoaded );
        LOGGER.info( "mbIsNoteLoaded=" + mbIsNoteLoaded + "::getGuid()=" + getGuid() + "::mDraftNote=" + mDraftNote );

        // Store GUID to be sure we know what we edit
        // If note exists, GUID is set
        // If not but has draft, get it from draft
        saveState.putString( "SI_GUID", getGuid() != null ? getGuid()
            : ( mDraftNote != null && !isNewNoteEmpty() ? mDraftNote.getMetaInfo().getGuid() :
            null ) );
        saveState.putLong( "MESSAGE_THREAD_ID", mMessageThreadId );
        saveState.putBoolean( "SI_IS_SRT", mbIsSimpleRichText );
        saveState.putBoolean( "IS_EDIT", mbIsExistingNote );
        // Save note lock state
        if ( mNoteLockState.mIsLockable ) {
            // Saving also updates these lock fields. mNoteLockDraftInitialized records whether a
            // draft existed at the moment of saving.
            mNotelockSavedInstanceCalled = true;
            saveState.putBoolean( "lockable", true );
            mNoteLockDraftInitialized = mDraftNote != null;
            LOGGER.debug( "lock:onSaveInstance called draft init =" + mNoteLockDraftInitialized );
            saveState.putBoolean( "draft_init", mNoteLockDraftInitialized );

            if ( mNoteLockIntent != null ) {
                saveState.putParcelable( "lock_intent", mNoteLockIntent );
            }
            if ( mNotelockIntentBundle != null ) {
                saveState.putParcelable( "lock_saved_bundle", mNotelockIntentBundle );
            }
        }

        if ( isUserEditing() ) {
            // Reschedule the deferred save
            mDeferNextSave |= mEditTextContent != null && mEditTextContent.isIsInkEditorOpen();

            LOGGER.debug( "Waiting " + DEFERRED_SAVE_DELAY + "ms before saving" );
            // Removing pending 210 messages before posting keeps only one deferred save queued, so
            // each call restarts the one-minute (60000 ms) wait instead of stacking saves.
            mHandler.removeMessages( 210 );
            mHandler.sendEmptyMessageDelayed( 210, DEFERRED_SAVE_DELAY );
        }
        // The flag is cleared on every call, whether or not the user was editing, so it does not
        // carry over into the next instance-state save.
        mDeferNextSave = false;

        saveState.putString( "SI_PICTURE_URI", mResultUri == null ? null : mResultUri.toString() );
        saveState.putString( "SI_PICTURE_SOURCE_URI", mSourceUri == null ? null : mSourceUri.toString
            () );
        saveState.putParcelable( "SI_SOURCE_RESOURCE", mResultResource );
        saveState.putBoolean( "SI_HIDE_HELP", mHideHelp );
        // Saving data collected by autotitle
        if ( mAutoTitle != null ) {
            mAutoTitle.onSaveInstanceState( saveState );
        }
        // if the progress dialog is showing, dismiss it and remember to show it again
        if ( mProgressDialog != null && mProgressDialog.isShowing() ) {
            mProgressDialog.dismiss();
            mShowDialogAgain = true;
        }
        // -1 and 0 match Activity.RESULT_OK and RESULT_CANCELED, recording whether the note
        // changed.
        saveState.putInt( "SI_RESULT", isNoteChanged() ? -1 : 0 );
        saveState.putLong( "SI_PICTURE_LAST_ID", mLastPicId );
        saveState.putLong( "SI_PICTURE_LAST_DATE_TAKEN", mLastPicDateTaken );
        saveState.putLong( "MODIFIED_TIMESTAMP", mResultModifiedTimeStamp );
        saveState.putString( "SI_SALES_FORCE_URL", mSalesforceUrl );
        if ( mDecryptionRequest != null ) {
            saveState.putParcelable( "SI_DECRYPTION_REQUEST", mDecryptionRequest );
        }
        // mEditTextContent is read here without its own null check, so this relies on it being set
        // whenever mNavigationView is.
        if ( mNavigationView != null ) {
            mNavigationViewId = mEditTextContent.getViewPositionIndex( mNavigationView );
            saveState.putInt( "SI_NAVIGATION_VIEW_POS", mNavigationViewId );
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onSearchRequested() {
        // Only the first search press exits and lets the search go ahead by returning false. Later
        // presses are consumed, and nothing here resets the flag.
        if ( !mbIsSearchPressed ) {
            mbIsSearchPressed = true;
            handleExitActivity();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onSharedPreferenceChangedEvent( SharedPreferences prefs, String key ) {
        if ( "SYNC_STATUSE".equals( key ) || "SYNC_STATUS_FLAGS".equals( key ) ) {
            // The banner update is posted to mHandler rather than done inside the preference
            // callback.
            mHandler.post( new Runnable() {
                @Override
                public void run() {
                    updateTopBanner();
                }
            } );
        }
    }

    @Override
    public void onStop() {
        LOGGER.debug( "onStop()" );
        super.onStop();

        EvernoteFragmentActivity activity = mActivity;
        // There is no autosave while the activity is finishing or a voice recording is in
        // progress. Only a CeNoteFragment in edit mode saves here.
        if ( !activity.isFinishing() && !mbVoiceRecording ) {
            LOGGER.debug( "User backgrounded App or tapped on another screen exiting the NewNoteFragment" );
            // onStop(): autosave when user moves to another screen and we are in edit mode
            if ( isInEditMode() && this instanceof CeNoteFragment ) {
                saveIntermediate( true, false, true, null );
            }
        }

        betterRemoveDialog( 829 );
        betterRemoveDialog( 826 );

        betterRemoveDialog( 3377 );
        betterRemoveDialog( 3378 );
        betterRemoveDialog( 3379 );
        betterRemoveDialog( 3380 );
        betterRemoveDialog( 3388 );
        UpsellDialogActivity.setShowingDialog( false );
        if ( mNoteHeaderView != null ) {
            mNoteHeaderView.dismissReminderMenu();
        }
        ToastUtils.cancelAllToasts();

    }

    /**
     * The callback runs before the progress dialog is hidden. An exception from the callback
     * propagates and skips the hide, but failures while hiding are caught.
     */
    public final void onStopRecordActionEnd( Runnable onStopRecordActionEnd ) {
        if ( onStopRecordActionEnd != null ) {
            onStopRecordActionEnd.run();
        }

        try {
            hideProgressDialog();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void openDetailedInfos() {

        Intent intent = new Intent();
        intent.setClass( mActivity, NavigationManager.NoteInfo.getActivityClass() );

        GATracker.trackEvent( "note", "note_action", "note_info", 0L );

        intent.setData( getNoteUri() );
        intent.putExtra( "IS_EDITING", true );
        intent.putExtra( "NOTE_GUID", getGuid() );
        if ( mPermissions != null ) {
            intent.putExtra( "PERMISSIONS",
                    Permissions.toBundle( mPermissions ) );
        }
        // A non-empty co-space notebook id takes precedence over mNotebookGuid.
        intent.putExtra( "NOTEBOOK_GUID", TextUtils.isEmpty( coSpaceNotebookId ) ? mNotebookGuid : coSpaceNotebookId );
        intent.putExtra( "NOTEBOOK_NAME", mNotebookName );
        intent.putExtra( "TAGS", mTagList );
        com.evernote.location.Position position = getPosition( mPosition );
        intent.putExtra( "POSITION", position );
        intent.putExtra( "NOTE_TITLE", getNoteTitle().mNoteTitle );
        intent.putExtra( "ExtraThreadId", mMessageThreadId );
        intent.putExtra( "EXTRA_READ_ONLY", isDeletedNote() );
        // A share count of 1 counts as not shared. Only 2 or more sets the flag.
        boolean isShare = mNoteHeaderView.getNoteShareCount() > 1;
        intent.putExtra( "EXTRA_IS_SHARED", isShare );
        intent.putExtra( "EXTRA_IS_SPACE_NOTE", mNoteHeaderView.mIsSpaceNote );
        intent.putExtra( "EXTRA_IS_DELETED_NOTE", isDeletedNote() );
        intent.putExtra( "EXTRA_IS_PUBLIC_SHARED_NOTE", isViewPublicSharedNote() );
        intent.putExtra( "EXTRA_SHOW_CO_SPACE_ONLY", getCoSpaceRole() );
        intent.putExtra( "EXTRA_CURRENT_CO_SPACE_ID", coSpaceId );
        startActivityForResult( intent, 116 );

    }

    // ---------------------------------------------------------------------------------------------
    // Intent parsing
    // ---------------------------------------------------------------------------------------------

    public List<DraftResource> parseResourcesFromBundle( Bundle extras ) {
        //check if contains attachments
        if ( !extras.containsKey( Intent.EXTRA_STREAM ) ) {
            // Returns null when the extra is absent, but returns an empty list when it is present
            // and nothing could be attached.
            return null;
        }

        List<DraftResource> draftResources = new ArrayList<DraftResource>();

        // The single and multiple forms are read in separate try blocks, so a failure on the
        // single form still lets the list form be tried.
        try {
            //parse single resource
            Uri uri = (Uri) extras.getParcelable( Intent.EXTRA_STREAM );
            LOGGER.info( "Intent received to share uri: " + ( uri == null ? "null" : uri.toString() ) );
            if ( prepareToAttachFileIfPossible( uri, null ) ) {
                draftResources.add( new DraftResource( uri, null, null ) );
            }
        } catch ( Exception ex ) {
            LOGGER.error( "Error reading resources from incoming intent.", ex );
        }

        try {
            //parse multiple resources if single didn't fly
            if ( draftResources.size() == 0 ) {
                ArrayList<Parcelable> parcelables = extras.getParcelableArrayList( Intent.EXTRA_STREAM );
                if ( parcelables != null ) {
                    for ( Parcelable parcelable : parcelables ) {
                        // An element that is not a Uri throws here. The catch below then stops the
                        // loop, but resources already added are kept.
                        Uri uri = (Uri) parcelable;
                        LOGGER.info( "Intent received to share multiple uri: " + ( uri == null ? "null" : uri.toString() ) );
                        if ( prepareToAttachFileIfPossible( uri, null ) ) {
                            draftResources.add( new DraftResource( uri, null, null ) );
                        }
                    }
                }
            }
        } catch ( Exception ex ) {
            LOGGER.error( "Error reading resources from incoming intent.", ex );
        }

        return draftResources;
    }

    public void pauseTimer() {
        // Only pending 203 messages are removed. A queued deferred save (210) is unaffected.
        mHandler.removeMessages( 203 );
    }

    public final Uri prefixWithFileSchemeIfNecessary( @Nullable Uri uri ) {
        if ( uri != null ) {
            try {
                File file = new File( uri.toString() );
                if ( file.exists() ) {
                    return Uri.fromFile( file );
                }
            } catch ( Exception e ) {
                LOGGER.error( "Couldn't read uri " + uri, e );
            }
        }

        return uri;
    }

    /**
     * False for a file outside the folder of the copies handed to edit apps
     * ({@link Utils#createNewFile(String, String, boolean)} shared), true for any other uri.
     */
    public static boolean isInEditFolder( @Nullable Uri uri ) {
        if ( uri == null || ( uri.getScheme() != null && !"file".equals( uri.getScheme() ) ) ) {
            return true;
        }
        try {
            return PermissionFileUtil.isFilePathInDir( Utils.getSharedDir( "files" ).getCanonicalFile(),
                    new File( uri.getPath() ).getCanonicalPath() );
        } catch ( Exception e ) {
            return false;
        }
    }

  @Override
  public void prepareOptionMenuItem(Menu menu, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.undo_btn:
      case R.id.redo_btn: {
        IUndoManager undoManager = getUndoManager();
        boolean showUndoRedo = isInEditMode() && isUndoRedoSupported();
        if (showUndoRedo) {
          updateShowAsActionStatus(item);
        }
        // The item is hidden when there is no undo manager. The enabled state below is still set,
        // and it is false in that case.
        item.setVisible(showUndoRedo && undoManager != null);

        if (undoManager != null) {
          item.setEnabled(item.getItemId() == R.id.undo_btn ?
              undoManager.isUndoAvailable() : undoManager.isRedoAvailable());
        } else {
          item.setEnabled(false);
        }
        break;
      }

      case R.id.attach_btn: {
        if (isInEditMode() && mbIsSimpleRichText && !isReadOnly() && !FormattingBarExperiment.Companion.isNewFormattingBar()) {
          item.setVisible(true);
          item.setEnabled(!isLockedByAnotherUser());
        } else {
          item.setVisible(false);
        }
        break;
      }

      case R.id.btn_save_n_continue: {
        if (mbIsSimpleRichText && !isReadOnly()) {
          item.setVisible(true);
          item.setEnabled(mModificationManager.isSaveAndContinueEnabled() && !isLockedByAnotherUser());
        } else {
          item.setVisible(false);
        }
        break;
      }

      case R.id.format_btn: {
        if (FormattingBarExperiment.Companion.isNewFormattingBar()) {
          item.setVisible(false);
        } else if (isInEditMode() && canUseRichTextToolbar() && !isReadOnly()) {
          this.setFormatBtnState(item);
          item.setVisible(true);
        } else {
          item.setVisible(false);
        }
        break;
      }

      case R.id.export_to_img: {
        item.setVisible(false);
        break;
      }

      case R.id.context: {
        // The context item requires an existing note, an eligible account, a business or
        // non-linked note, and a first entry that is not local-only.
        boolean isVisible = !mNewNote &&
            ContextManager.getInstance().isEligibleForContext(getAccount()) &&
            (mIsBusinessNote || !mIsLinked) &&
            mCurrentHelper != null && mCurrentHelper.getCount() > 0 &&
            !mCurrentHelper.isNoteLocal(0);
        item.setVisible(isVisible);
        item.setEnabled(isVisible);
        break;
      }
      case R.id.last_attachment_btn: {
        if (isInEditMode() && !isReadOnly() && !FormattingBarExperiment.Companion.isNewFormattingBar()) {
          item.setVisible(true);

          // Converting the stored type through its value can give null. A null type, or one
          // without a drawable, falls back to the camera icon.
          NoteAttachmentDialog.AttachmentType type = NoteAttachmentDialog.AttachmentType.of(mLastAttachmentType.getValue());
          final int drawableRes = type == null || type.drawableRes <= 0 ? R.drawable.vd_ab_camera_green : type.drawableRes;
          item.setIcon(drawableRes);

          item.setEnabled(!isLockedByAnotherUser() && !mbVoiceRecording);
        } else {
          item.setVisible(false);
        }
        break;
      }
      case R.id.create_shortcut:
      case R.id.create_android_shortcut: {
        if (mNoteHeaderView.isNoteFromSingleNoteShare() || mNoteHeaderView.isNotePublicShared()) {
          item.setVisible(false);
        } else {
          if (item.getItemId() == R.id.create_shortcut) {
            // A shortcut for this note is keyed as the NOTE type value, then "_", then the note
            // guid. The menu item is hidden once that key exists.
            boolean isShortcutExist = getAccount().shortcuts().getCurrentShortcutsMap().containsKey(ShortcutType.NOTE.getValue() + "_" + getGuid());
            item.setVisible(!isShortcutExist);
          }
          // Outside edit mode the shortcut is always enabled. In edit mode it is enabled only when
          // the note already exists on the server.
          item.setEnabled(!isInEditMode() || isExistsOnServer());
        }
        break;
      }
      case R.id.promotion_activity:
        item.setVisible(false);
        break;
      case R.id.work_chat:
        item.setVisible(!TabletUtil.isTablet() && !isDeletedNote());
        break;
      default:
        super.prepareOptionMenuItem(menu, item);
    }
  }

  /**
   * verify that the file can be attached and account for its size
   */
  public boolean prepareToAttachFileIfPossible(@Nullable Uri uri, @Nullable String mime) {
    if (uri == null) {
      return false;
    }

    // The permitted size depends on the note's current content plus its attachments. After the
    // size check passes, the same permitted value is added to the running attachment size.
    long attachmentPermitSize = FileUtils.canAttachFileSize(mContext, getAccount().info(), uri, mCurrentContentSize + mCurrentAttachmentSize, isSpaceMember());

    if (!canAttachFile(uri, mime, attachmentPermitSize)) {
      return false;
    }

    if (MimeUtil.isImage(mime)) {
      if (!Pref.HVA_PHOTOS_LIBRARY_USED_TIMESTAMP.exists() && HvaCards.isCardSeriesActive()) {
        HvaCards.logEvent("library", "satisfied");
      }
      Pref.HVA_PHOTOS_LIBRARY_USED_TIMESTAMP.setToNow();
    }

    addNoteAttachmentSize(mime, attachmentPermitSize);
    return true;
  }

  public boolean reachedNoteResourceLimit() {
    if (mEditTextContent == null) {
      return false;
    }

    // A logged-out account never reports the limit as reached.
    if (getAccount().isLoggedIn()) {
      List<?> inlineResources = mEditTextContent.getInlineResources();
      int userNoteResourceCountMax = getAccount().info().getUserNoteResourceCountMax();
      // The limit counts as reached when the count equals the maximum. For example, a maximum of
      // 100 with 100 inline resources already returns true.
      if (inlineResources != null && inlineResources.size() >= userNoteResourceCountMax) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public void refreshActionBarCustomView() {
    if (mToolbarCustomView != null && canUseRichTextToolbar()) {
      int inkMenuResId = mEditTextContent.getToolbarManager().getInkMenuResId();
      // The ink editing menu replaces the custom toolbar views entirely and switches the toolbar
      // to its ink colour.
      if (mActionBarMenuId == inkMenuResId) { // Edit Ink
        mToolbarCustomView.removeAllViews();
        mToolbarCustomView.setVisibility(View.GONE);
        refreshToolbar();
        refreshActionBarForDarkMode(true);

      } else {
        mToolbarCustomView.setVisibility(View.VISIBLE);
        mToolbarCustomView.removeAllViews();
        mToolbarCustomTitleView.removeAllViews();
        if (mbVoiceRecording) {
          mRecordingController.showRecordLayout(mToolbarCustomTitleView);
        } else {
          mRecordingController.hideRecordLayout();
          mToolbarCustomView.addView(mViewPresenceLayout);
        }
        // Refresh edit bar
        if (isEditContentShown() && !mEditTextTitle.hasFocus()) {
          mToolbarManager.restoreRichTextToolbar(true);
        } else {
          mToolbarManager.hideRichTextToolbar();
        }
        // Refresh portraits
        initPortraitContainer();
        refreshToolbar();
        refreshActionBarForDarkMode(false);
      }
    }
  }

  public final void refreshActionBarForDarkMode(boolean isEditInk) {
    ViewGroup toolbar = getToolbar();
    if (toolbar == null) {
      return;
    }

    if (isEditInk) {
      toolbar.setBackgroundColor(mActivity.getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));
    } else {
      toolbar.setBackgroundColor(mActivity.getResources().getColor(R.color.supernote_edit_bar));
    }
  }

  public void refreshFormattingBar() {
    mToolbarManager.setEnabled(true);
  }

  @Override
  public void refreshInkToolBar() {
    refreshActionBarCustomView();
  }

  @Override
  public void refreshInternalToolbar(boolean smoothAnimation) {
    super.refreshInternalToolbar(smoothAnimation);
    Toolbar toolbar = getToolbar();
    if (toolbar != null) {
      setHomeDrawableAndCallback(toolbar);
      updateDoneDrawableVisibility(toolbar);
    }
  }

  public void registerAudioStopReceiver() {
    // The flag keeps the receiver from being registered twice.
    if (!mAudioReceiverRegistered) {
      final IntentFilter newFilter = new IntentFilter("com.obnevio.everconnection.action.STOP_AUDIO_NOTE");
      newFilter.setPriority(5);
      mActivity.registerReceiver(mStopAudioReceiver, newFilter);
      mAudioReceiverRegistered = true;
    }
  }

  public void saveAndContinue(boolean bShowSaveToast) {
    LOGGER.debug("saveAndContinue() bShowSaveToast=" + bShowSaveToast);
    if (saveIntermediate(true, false, null) && bShowSaveToast) {
      showNoteSavingToast();
    }
  }

  public void saveDrafts(final boolean bCommitChanges, final boolean bNotifySync, final Draft.SaveCallback saveCallback) {
    saveDrafts(bCommitChanges, bNotifySync, saveCallback, false);
  }

  public final void registerListeners() {
    final IntentFilter filter = new IntentFilter();
    filter.addAction("com.obnevio.everconnection.action.BUY_TIMES_SUCCESS");
    LocalBroadcastManager.getInstance(mActivity).registerReceiver(buyTimesSuccessReceiver, filter);
  }

  public final void registerServiceLevelChangedListener() {
    if (mActivity != null) {
      final IntentFilter serviceLevelChangedFilter = new IntentFilter("com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED");
      mServiceLevelChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
          hideInfoCard();
          onServiceLevelChanged();
        }
      };
      mActivity.registerReceiver(mServiceLevelChangedBroadcastReceiver, serviceLevelChangedFilter);
    }
  }

  public void releaseDraft(Draft draft) {
    if (draft != null) {
      draft.release();
    }
  }

  /**
   * reload current note from scratch, this will update all the object just like the first time we open this note
   */
  public void reloadCurrentExistingNote() {
    initExistingNote();
  }

  /**
   * remove attachment, update mCurrentAttachmentSize as well
   */
  public void removeAttachment(Attachment attachment) {
    try {
      // Post-it attachments are tracked separately in mPostItCount. That count is decremented
      // before the attachment is removed.
      if (attachment.mAppData != null && attachment.mAppData.containsKey("postit")) {
        mPostItCount--;
      }

      // Here the running size is reduced by the attachment's own length.
      minusNoteAttachmentSize(attachment.mMime, attachment.mLength);
      mEditTextContent.removeAttachment(attachment);
      setNoteChanged();
    } catch (Exception e) {
      LOGGER.debug("Failed to remove attachment", e);
    }
  }

  /**
   * remove all custom listeners
   */
  public final void removeListeners() {
    // If any step throws, the steps after it are skipped. The error is only logged.
    try {
      removeServiceLevelChangedListener();
      if (mSDCardBroadcastReceiver != null) {
        // The receiver is unregistered only if it was registered. Its reference is cleared either
        // way.
        if (mSDCardBroadcastReceiverRegistered) {
          mActivity.unregisterReceiver(mSDCardBroadcastReceiver);
        }
        mSDCardBroadcastReceiver = null;
      }
      unregisterAudioStopReceiver();

      if (mNoteHeaderView != null) {
        mNoteHeaderView.unRegisterShareUpdateReceiver();
      }
      if (mLocationManager != null) {
        disableLocationReceiver();
      }
    } catch (Exception e) {
      LOGGER.error(e, e);
    }
  }

  @Override
  public void removeReminderInternal(boolean allRemindersInfo, @StringRes int messageId) {
    try {
      mReminder.remove(allRemindersInfo);
      setNoteChanged();
      refreshReminderInfo();
      ToastUtils.showToast(messageId, Toast.LENGTH_LONG);
    } catch (Exception e) {
      // On failure the reminder state and the change flag may be partly updated. The user sees the
      // generic failure toast.
      LOGGER.error("removeReminder", e);
      ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
    }
  }

  public void removeRichViewGroup(IRichViewGroup richViewGroup) {
    try {
      if (richViewGroup instanceof ResourceViewGroup) {
        // Resource views go through removeAttachment so that the size and post-it counts are
        // updated too.
        removeAttachment(((ResourceViewGroup) richViewGroup).getAttachment());
      } else {
        mEditTextContent.removeRichViewGroup(richViewGroup);
      }
      setNoteChanged();
    } catch (Exception e) {
      LOGGER.debug("Failed to remove richViewGroup", e);
    }
  }

  public final void removeServiceLevelChangedListener() {
    if (mActivity != null) {
      // The reference is cleared after unregistering, so a second call does nothing.
      if (mServiceLevelChangedBroadcastReceiver != null) {
        mActivity.unregisterReceiver(mServiceLevelChangedBroadcastReceiver);
        mServiceLevelChangedBroadcastReceiver = null;
      }
    }
  }

  public void rescheduleNoteLockCheck(boolean force) {
    mNoteLockIsRequested = true;
    mHandler.removeCallbacks(mNoteLockCheckRunnable);
    // Removing the callback first keeps only one lock check queued. A forced check runs at once;
    // otherwise it runs after 50000 ms, which is 50 seconds.
    mHandler.postDelayed(mNoteLockCheckRunnable, force ? 0L : 50000L);
  }

  public void restart() {
    final Intent intent = mActivity.getIntent();
    mActivity.overridePendingTransition(0, 0);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    finishActivity();
    startActivity(intent);
  }

  /**
   * save the current state of the note and remember it in the given bundle
   */
  public final void saveIntermediate(Bundle outState) {
    if (saveIntermediate(false, false, null)) {
      // A state bundle gets the draft guid only for a non-empty note. Empty new notes leave
      // nothing to restore.
      if (outState != null && !isNewNoteEmpty()) {
        outState.putString("SI_GUID", mDraftNote.getMetaInfo().getGuid());
        outState.putBoolean("SI_IS_NEW_NOTE_EMPTY", false);
      }
      GATracker.trackEvent("internal_android_click", "NewNoteFragment", "saveContinueAuto", 1L);
      LOGGER.info("Note changed saving in instance");
      if (!mSuppressSaveToast) {
        showNoteSavingToast();
      }
      // The suppress flag applies to a single save. It is reset after every intermediate save.
      mSuppressSaveToast = false;
    }
  }

  public void saveNote(boolean bAllowSaveEmptyNote, final boolean bNotifyUserOfFailure) {
    LOGGER.debug("saveNote()::force=" + bAllowSaveEmptyNote + "- notifyUser=" + bNotifyUserOfFailure + "++++++++++++++++");
    // This is read before the asynchronous dirty check. The later choice between leaving edit mode
    // and exiting uses the state at call time, not after the save.
    final boolean bWasInEditMode = isUserEditing();
    // Make sure any save TaskMessages are processed first
    synchronized (mPendingActionLock) {
      if (mPendingActionsCount > 0) {
        mSaveAndExitWhenActionsDone = true;
        return;
      }
    }

    insertPostItLogoAttachment();

    if (canUseRichTextToolbar()) {
      mToolbarManager.saveScrollState();
    }

    verifyDirtyState(new com.evernote.util.function.Consumer<Boolean>() {
      @Override
      public void accept(Boolean isDirty) {
        ValidationResult validationResult = validateNote();
        boolean validationError = validationResult.hasError();

        LOGGER.debug("verifyDirtyState(): isDirty:" + isDirty + " hasErrors:" + validationError);

        // An RTE note whose only change is in rich-text content is saved through the draft path
        // here, even when it counts as not dirty or "not changed". The save and exit flow below
        // still runs afterwards.
        if (isRteNote() && (!isDirty || (validationError && validationResult.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED)) && mEditTextContent.isRteContentChangeOnly()) {
          saveDrafts(false, false, null, true);
        }

        // Every validation error ends here. The note is discarded, either by leaving edit mode or
        // by exiting, and the final save below is never reached.
        if (validationError) {
          if (!bNotifyUserOfFailure) {
            // do nothing
          } else if (validationResult.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED && mbIntermediateChangesSaved) {
            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "new-note-fragment");
          } else if (getHomeIconState() == MaterialMenuDrawable.IconState.ARROW &&
              (validationResult.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED
                  || validationResult.resultType == ValidationResult.ResultType.ERROR_EMPTY_NOTE)) {
            LOGGER.debug("Eating validation error: " + validationResult);
          } else {
            // all other validation errors
            new ToastUtils.ToastBuilder(validationResult.errorMessage, Toast.LENGTH_SHORT).cantClear().show();
          }

          // Only an existing note being edited, in a screen that does not close on edit finish,
          // stays open in view mode. New notes always exit.
          if (bWasInEditMode && !isNewNote() && !shouldFinishActivityOnEditFinished()) {
            discardUnsavedNoteAndLeaveEditMode();
          } else {
            discardUnsavedNoteAndExit();
          }
          return;
        }

        if (shouldShowSuccessDialog()) {
          betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_DIALOG_AFTER_SAVE);
        }

        // The note count includes the note being saved when it is new. For example, 4 stored notes
        // plus this new one checks against 5.
        if (TutorialManager.INSTANCE.shouldShowFirstReminder(
            getAccount().info().getNumberOfNotes() + (mNewNote ? 1 : 0))
            && !mReminder.isSet()) {
          mPostponedShowFirstReminderDialog = true;
        } else {
          // Stop showing the first reminder message once the experiment no longer applies
          if (Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.exists() && !FirstNoteReminderTest.showMessage()) {
            Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.clear();
          }

          // The upsell dialog is not shown when the first-reminder dialog is waiting. That
          // prevents two prompts from appearing on the same save.
          if (!mPostponedShowFirstReminderDialog) {
            if (bAllowSaveEmptyNote || isDirty || mNewNote) {
              showUpsellDialog("saveNote");
            }
          }
        }

        // Without force and with no changes, this exits without writing drafts.
        if (!bAllowSaveEmptyNote && !isDirty) {
          GATracker.trackEvent("internal_android_click", "NewNoteFragment", "DoneAfterNothingToSave", 0L);
          LOGGER.info("Note not changed return");

          savedNoteExit();
          return;
        }
        GATracker.trackEvent("internal_android_click", "NewNoteFragment", "DoneToSave", 0L);
        LOGGER.debug("verifyDirtyState(): gonna try to save the drafts");
        saveDrafts(true, true, null);

        // mSuppressSaveToast only hides the "saving" toast. The exit still runs.
        if (!mSuppressSaveToast) {
          if (!TextUtils.isEmpty(mNotebookName)) {
            new ToastUtils.ToastBuilder(mContext.getResources().getString(R.string.saving_note_in_notebook, mNotebookName), Toast.LENGTH_SHORT).cantClear().show();
          } else {
            new ToastUtils.ToastBuilder(R.string.saving_note, Toast.LENGTH_SHORT).cantClear().show();
          }
        }
        savedNoteExit();
      }
    });
  }

  public void savedNoteExit() {
    LOGGER.debug("savedNoteExit()");
    exitDrafts(false);
    exitEditMode();
    if (mNewNote) {
      setIsNewNote(false);
    }
    updateNoteEditTime(mContext); // this is the context in this fragment rather than the activity context
    if (shouldFinishActivityOnEditFinished()) { // Regular case
      setActivityResult(Activity.RESULT_OK);
      // The activity is only finished here when no success dialog is shown. When a success dialog
      // is shown, it takes over instead.
      if (!shouldShowSuccessDialog()) {
        ToastUtils.showToast(R.string.create_note_success_tips);

        // finish the activity
        mHandler.sendEmptyMessage(MSG_EXIT_ACTIVITY);
      }
    }
  }

    public void scrollUpNote() {
        if (mMainScrollView != null) {
            mMainScrollView.scrollTo(0, 0);
        }
    }

    /**
     * Copies the attachment into a new local file unless it already has permanent access. On
     * success the attachment points at the copy. Every failure is logged and reported, never
     * thrown to the caller, and the attachment then keeps its original Uri.
     */
    public void secureUriAccess(Attachment attachment) {
        if (attachment.hasPermanentAccess()) {
            return;
        }

        try {
            LOGGER.debug("secureUriAccess()");

            // Large attachments show a progress spinner while being copied
            if (attachment.mLength > 5242880L) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(3386);
                    }
                });
            }
            Uri newUri = Utils.createNewFile(
                    attachment.mFileName,
                    attachment.mMime,
                    true);

            long totalBytesCopied = copyAttachmentWithDraftLock(attachment.getUri(), new File(newUri.getPath()));
            // A result of -1 means the copy failed. It is turned into a DataLossException so it
            // goes through the same report path as any other error.
            if (totalBytesCopied != -1) {
                attachment.setUri(newUri);
            } else {
                throw new DataLossException("copy file failed.");
            }
        } catch (Exception e) {
            LOGGER.error("secureUriAccess(): failed to copy attachment locally", e);
            SystemUtils.reportException(e);
        } finally {
            // This uses the same threshold as the show step, so a hide is posted only when a show
            // was. The attach check is needed because the runnable may run after the fragment has
            // left its activity.
            if (attachment.mLength > 5242880L) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        hideProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * This only affects a CE composer that has a dispatcher. Otherwise it does nothing.
     */
    public void setActive(boolean active) {
        if (mEditTextContent != null && mEditTextContent instanceof RichTextComposerCe) {
            RichTextComposerCe c = (RichTextComposerCe) mEditTextContent;
            if (c != null) {
                CeCommandDispatcher ceCommandDispatcher = c.mCommandDispatcher;
                if (ceCommandDispatcher != null) {
                    ceCommandDispatcher.setActive(active);
                }
            }
        }
    }

    /**
     * On RESULT_OK the note guid is returned, and the draft's guid wins over getGuid(). Salesforce
     * extras are added only when mSalesforceUrl is set.
     */
    public void setActivityResult(int result) {
        LOGGER.debug("setActivityResult()::result=" + result);
        try {
            if (result == Activity.RESULT_OK) {

                String rGuid = getGuid();
                if (mDraftNote != null) {
                    rGuid = mDraftNote.getMetaInfo().getGuid();
                }
                Intent ret = new Intent();
                ret.putExtra("note_guid", rGuid);
                if (mSalesforceUrl != null) {
                    ret.putExtra("SFActionCompleteUrl", mSalesforceUrl);
                    ret.putExtra("USN", mUSN);
                    ret.putExtra("EDITED", this.isNoteChanged());
                }

                mActivity.setResult(Activity.RESULT_OK, ret);
            } else {
                if (mSalesforceUrl != null) {
                    Intent ret = new Intent();
                    ret.putExtra("SFActionCompleteUrl", mSalesforceUrl);
                } else {
                    mActivity.setResult(result);
                }
            }
        } catch (Exception e) {
            // If building the result throws, the bare result code is still set.
            try {
                mActivity.setResult(result);
            } catch (Exception e1) {
                LOGGER.error("setActivityResult:", e1);
            }
        }
    }

    /**
     * Calling again with an equal draft does nothing. Passing null leaves mDraftNote as it is and
     * only updates the header, so the close listener clears the field itself afterwards.
     */
    public void setDraft(Draft draft) {
        LOGGER.debug("setDraft:" + draft);

        if (com.evernote.util.Objects.equals(draft, mDraftNote)) {
            return;
        }

        if (draft != null) {
            mDraftNote = draft;
            createNoteObject();
            // The identity check means a close event from a draft that has since been replaced is
            // ignored.
            mDraftNote.setCloseListener(new Draft.CloseListener() {
                @Override
                public void onClose(Draft draft) {
                    if (mDraftNote == draft) {
                        setDraft(null);
                        mDraftNote = null;
                    }
                }
            });
        }
        if (mNoteHeaderView != null) {
            mNoteHeaderView.setIsEditing(mDraftNote != null);
        }
    }

    /**
     * The button is disabled while the title has focus or another user holds the note lock.
     */
    public final void setFormatBtnState(MenuItem item) {
        boolean canUse = mEditTextTitle.hasFocus() || isLockedByAnotherUser() ? false : true;
        boolean isShown = mToolbarManager == null ? false : !mToolbarManager.isRichTextBarHidden();

        item.setEnabled(canUse);
        if (canUse && isShown) {
            item.setIcon(R.drawable.redesign_vd_edit_a);
        } else {
            item.setIcon(R.drawable.redesign_vd_edit_a);
        }
    }

    /**
     * The new guid is copied into the draft's meta info only when a draft exists and the guid
     * differs. A null guid never clears the draft's guid.
     */
    @Override
    public void setGuid(@Nullable String guid) {
        super.setGuid(guid);

        if (mDraftNote == null || guid == null) {
            return;
        }

        MetaInfo metaInfo = mDraftNote.getMetaInfo();
        if (metaInfo == null || guid.equals(metaInfo.getGuid())) {
            return;
        }

        metaInfo.setGuid(guid);
    }

    public final Dialog setHelpDialog(Dialog dialog) {
        return mHelpDialog = dialog;
    }

    /**
     * The order gives precedence: version detail first, then smart table on a SuperNoteFragment,
     * then recording, then the default. While recording, a SuperNoteFragment keeps whatever icon
     * it already has.
     */
    public void setHomeDrawableAndCallback(@NonNull Toolbar toolbar) {
        if (this instanceof VersionDetailFragment) {
            toolbar.setNavigationIcon(R.drawable.ic_back_green);
        } else if (isSmartTableActive && this instanceof SuperNoteFragment) {
            mDoneDrawable = null;
            toolbar.setNavigationIcon(new MaterialMenuDrawable(mContext,
                    ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN));
        } else if (mbVoiceRecording) {
            mDoneDrawable = null;
            if (!(this instanceof SuperNoteFragment)) {
                toolbar.setNavigationIcon(ContextCompat.getDrawable(mActivity, R.drawable.vd_stop_record));
            }
        } else {
            toolbar.setNavigationIcon(getHomeDrawableNoRecording());
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before onHomeIconClicked() runs, so that call already sees it.
                mClickHomeIcon = true;
                onHomeIconClicked();
                if (shouldShowSuccessDialog()) {
                    MessageManager.getInstance().showDialog(mActivity, NewNoteFragment.this.getAccount(),
                            DialogProducer.ShowDialogCallOrigin.NOTE_DONE);
                }
            }
        });
    }

    public void setIsNewNote(boolean isNewNote) {
        mNewNote = isNewNote;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setListeners() {
        registerServiceLevelChangedListener();

        SDCardManager.registerSDCardReceiver(mActivity, mSDCardBroadcastReceiver);
        mSDCardBroadcastReceiverRegistered = true;

        registerAudioStopReceiver();

        mEditTextTitle.addTextChangedListener(mTitleTextWatcher);

        if (canUseRichTextToolbar()) {
            // Returning false lets the touch still reach the title, so it can take focus.
            // mTitleTouchEventHandled makes the toolbar hide only once until the title loses focus
            // again.
            mEditTextTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    if (!mToolbarManager.isRichTextBarHidden() && !mTitleTouchEventHandled) {
                        mTitleTouchEventHandled = true;
                        mToolbarManager.hideRichTextToolbar();
                    }
                    return false;
                }
            });
        }
        mEditTextTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mActivity.invalidateOptionsMenu();
                // When the title gains focus, the composer is told that it lost focus.
                if (hasFocus) {
                    mEditTextContent.onRTCFocusLost();
                } else {

                    // This re-arms the one-time hide in the title touch listener.
                    mTitleTouchEventHandled = false;
                    if (canUseRichTextToolbar() && mToolbarManager.isRichTextBarHidden()) {
                        mToolbarManager.restoreRichTextToolbar(mEditTextContent instanceof RichTextComposerCe);
                    }

                }
                refreshToolbar();
            }
        });
        // If either button is missing from mLayout, the exception is swallowed, and any listener
        // not yet set stays unset.
        try {
            mLayout.findViewById(R.id.btn_discard_edit_box).setOnClickListener(mBtnClickListener);
            mLayout.findViewById(R.id.btn_save_edit_box).setOnClickListener(mBtnClickListener);
        } catch (Exception e) {
        }
    }

    /**
     * The mask is created once in the decor view at full size (-1 is MATCH_PARENT) and is
     * clickable, so it takes touches meant for views beneath it. On later calls it is moved to the
     * front, so it stays above views added since.
     */
    @Override
    public void setMaskVisibility(boolean visibility) {
        LOGGER.debug("visibility=" + visibility);
        Window window = mActivity.getWindow();
        if (window == null)
            return;
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (decorView == null)
            return;
        View maskView = decorView.findViewById(R.id.view_mask);
        if (maskView == null) {
            maskView = new View(mActivity);
            maskView.setId(R.id.view_mask);
            ViewUtil.setBackground(maskView, mActivity.getResources().getDrawable(
                    R.drawable.fd_default_bg));

            maskView.setClickable(true);
            decorView.addView(maskView, -1, -1);
        } else {
            decorView.bringChildToFront(maskView);
        }
        maskView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * The last-event time is always updated. The note is marked modified only once it has loaded,
     * so filling in content during load does not count as a user change.
     */
    public void setNoteChanged() {

        mTimeLastUserEvent = System.currentTimeMillis();
        if (!mbIsNoteLoaded)
            return;

        mModificationManager.setNoteChanged();
    }

    public void setNoteContentSize(long sizeInBytes) {
        mCurrentContentSize = sizeInBytes;
    }

    public void setNoteIsLoaded() {
        mbIsNoteLoaded = true;
        LOGGER.debug("setNoteIsLoaded(): NoteLoaded countDown, richTextCount:" + mRichTextSuccessCountDownLatch.getCount());
        mNoteLoadedCountDownLatch.countDown();
    }

    /**
     * Both latches are replaced, not reset. Waiters must read the fields again after this call,
     * because a thread already blocked on an old latch keeps waiting on that instance.
     */
    public void setNoteIsNotLoaded() {
        LOGGER.debug("setNoteIsNotLoaded(): countDown reset NoteLoaded & RichText");
        mbIsNoteLoaded = false;
        mNoteLoadedCountDownLatch = new CountDownLatch(1);
        mRichTextSuccessCountDownLatch = new CountDownLatch(1);
    }


    public void setNotebookGuid(String nbGuid) {
        mNotebookGuid = nbGuid;
    }

    public void setNotebookName(String fNotebookGuid) {
        setNotebookName(fNotebookGuid, getAccount());
    }

    @Override
    public void setReminderDate(Date date, boolean hasTime) {
        mReminder.setDate(date);
        setNoteChanged();
        refreshReminderInfo();
    }

    /**
     * A failure reason is recorded only for simple rich text on an edit-note draft. In every case,
     * editing falls back to web-view style.
     */
    @Override
    public void setRichTextFailed(String reason) {
        if (mbIsSimpleRichText && (mDraftNote instanceof DraftEditNote)) {
            try {
                if (!mEditTextContent.isTextSmallEnoughForRichText(mDraftNote.getContent())) {
                    ((DraftEditNote) mDraftNote).setReasonTypeForHtml(4);
                } else {
                    if (reason != null) {
                        ((DraftEditNote) mDraftNote).setReasonForHtml(reason);
                    } else {
                        ((DraftEditNote) mDraftNote).setReasonTypeForHtml(3);
                    }
                }
            } catch (IOException e) {
                LOGGER.error("setRichTextFailed()", e);
            }
        }
        startWebViewStyleEditing(false);

        if (mDismissNoteLockProgressOnLoad) {
            betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS);
            mDismissNoteLockProgressOnLoad = false;
        }

    }

    public String setRichTextFromNote(Map<String, Attachment> attachments) throws IOException {
        return this.setRichTextFromNote(attachments, false);
    }

    @Override
    public void setRichTextSuccess() {
        LOGGER.debug("setRichTextSuccess() --- callback received. countDown rich text");
        // The note-loaded latch is released before the rich-text latch. The note is then marked
        // loaded before any follow-up below calls setNoteChanged().
        setNoteIsLoaded();
        mRichTextSuccessCountDownLatch.countDown();

        if (mbIsSimpleRichText) {
            // The content view is shown, the toolbar restored and the progress dialog hidden 10 ms
            // later, and only for simple rich text.
            getEditTextContentView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getEditTextContentView().setVisibility(View.VISIBLE);

                    if (canUseRichTextToolbar() && !isReadOnly()) {
                        mToolbarManager.restoreRichTextToolbar(true);
                    }
                    hideProgressDialog();
                }
            }, 10L);
        }

        // This must come after setNoteIsLoaded(), because setNoteChanged() ignores changes until
        // the note is loaded.
        if (mbHasIncomingChangesFromIntent) {
            setNoteChanged();
        }

        GATracker.trackEvent("internal_android_show", getGAName(), "/editNormal", 0L);

        if (mDismissNoteLockProgressOnLoad) {
            betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS);
            mDismissNoteLockProgressOnLoad = false;
            ToastUtils.showToast(R.string.note_updated);
            hideNoteLockBanner();
        }

        // The quota choice screen opens only if the note is over quota, the test enables the
        // screen, and the network is reachable.
        if (NoteStateMask.isExceededQuota(mNoteStateMask) && QuotaChoiceScreenTest.showChoiceScreen() && !Utils.isNetworkUnreachable(mActivity)) {
            startActivityForResult(GnomeWebViewActivity.generateIntentForQuotaChoiceScreen(mActivity, getAccount(), mIsLinked),
                    6666);
        }
        showSharePrompt();

    }

    /**
     * Pending draft actions force a draft to be created even when the user is not editing.
     */
    public boolean shouldCreateDraftNow() {
        return isUserEditing() || mDraftActions.size() > 0;
    }

    /**
     * Lock status is never requested for RTE notes. It is also skipped while a lock request is
     * already pending.
     */
    @Override
    public boolean shouldRequestNoteLockStatus() {
        if (isRteNote()) {
            return false;
        }
        if (!super.shouldRequestNoteLockStatus()) {
            return false;
        }

        if (mNoteLockIsRequested) {
            LOGGER.debug("lock:runnable we're trying to acquire lock, no need for lockStatus anymore");
            return false;
        }

        return true;
    }

    /**
     * The upsell requires a non-premium account and an elapsed global cooldown, and the key must
     * not be stored yet.
     */
    public final boolean shouldShowDocSearchViewMsgUpsell(Pref.TimePref key) {
        return !getAccount().info().isUserPremiumOrBetter()
                && UpsellUtil.hasSearchUpsellElapsedGlobalCooldown()
                && !key.exists();
    }
    
    /**
     * The guide is shown only for super notes shared at most once, after the WeChat share guide
     * has been shown and before the RTE share guide has been.
     */
    public final boolean shouldShowRteGuide() {
        if (!isSuperNote()) return false;

        LOGGER.debug("##### shouldShowRteGuide isSuperNote");

        if (mNoteHeaderView != null && mNoteHeaderView.getNoteShareCount() > 1) {
            return false;
        }

        LOGGER.debug("##### shouldShowRteGuide getNoteShareCount <= 1");

        if (!Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("wechat_share_guide_showed", false)) {
            return false;
        }

        LOGGER.debug("##### shouldShowRteGuide wechat share");

        if (Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("rte_share_guide_showed", false)) {
            return false;
        }

        LOGGER.debug("##### shouldShowRteGuide RTE_SHARE_GUIDE_SHOWED true");

        return true;
    }

    /**
     * Returns true only when a title or body was set. If images are required, at least one inline
     * resource must have an image MIME type. mEditBox is preferred over mEditTextContent. If both
     * are null, the result is false.
     */
    public boolean shouldShowSuccessDialog() {
        // Check to see if there's anything specific we want to see
        if (!TextUtils.isEmpty(mShowDialogOnSuccessTitleString) || !TextUtils.isEmpty(mShowDialogOnSuccessBodyString)) {
            // If requested, only show it when an image is attached to the note
            if (mShowDialogOnSuccessOnlyIfImagesPresent) {
                List<DraftResource> resources = null;
                if (mEditBox != null) {
                    resources = mEditBox.getInlineResources();
                } else if (mEditTextContent != null) {
                    resources = mEditTextContent.getInlineResources();
                } else {
                    LOGGER.debug("shouldShowSuccessDialog(): Couldn't get resources");
                }
                if (resources != null) {
                    // Null entries are logged and skipped. The first image ends the scan.
                    for (Resource r : resources) {
                        LOGGER.debug("shouldShowSuccessDialog(): mime " + ((r != null) ? r.mMime : "null resource"));
                        if (r != null && MimeUtil.isImage(r.mMime)) {
                            return true;
                        }
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The toolbar is disabled and its state saved synchronously, before the resource-limit check
     * starts, and mAttachmentMenuOpen is set before any dialog appears. item may be null.
     */
    public void showAttachmentsPanel(@Nullable MenuItem item) {
        mToolbarManager.setEnabled(false);
        mToolbarManager.saveRichTextToolbarState();
        mAttachmentMenuOpen = true;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // This check runs on an io scheduler thread, not the main thread. Reaching the
                // limit does not stop the chain: the completion action below still runs after this
                // action returns.
                if (reachedNoteResourceLimit()) {
                    betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_RES_COUNT_EXCEEDED);
                    mAttachmentMenuOpen = false;
                    refreshFormattingBar();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion is delivered on the main thread, but the fragment may have
                        // exited or detached while the io work ran. In that case no dialog is
                        // built.
                        if (!mbIsExited && isAttachedToActivity()) {
                            boolean allowRecording = false;

                            // CeNoteFragment always allows recording. Other subclasses allow it
                            // only while no voice recording is running. mbVoiceRecording is
                            // volatile, so this read sees the latest write from any thread.
                            if (NewNoteFragment.this instanceof CeNoteFragment) {
                                allowRecording = true;
                            }
                            else {
                                allowRecording = !mbVoiceRecording;
                            }
                            NoteAttachmentDialog.newInstance(mActivity, NewNoteFragment.this, allowRecording);
                        }
                    }
                });
    }

    public void showBuyDurationBannerNo1Minute() {
        // Only a RecordingControllerSuperNote has this banner. Any other controller, or null, does
        // nothing.
        if (null != mRecordingController && mRecordingController instanceof RecordingControllerSuperNote) {
            ((RecordingControllerSuperNote) mRecordingController).showBuyDurationBannerNo1Minute();
        }
    }

    public final void showClipperUpsellIfNeeded() {
        // The upsell is considered only for a new note, with education tips on, the clipper
        // feature available, the upsell not yet shown and a launch count of zero.
        // shouldShowClipperUpsell decides whether the runnable runs.
        if (mNewNote &&
                !Preferences.getBooleanValue("USER_EDUCATION_TIPS_OFF", false) &&
                Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WEB_CLIPPER, getAccount()) &&
                !Preferences.getBooleanValue("CLIPPER_UPSELL_SHOWN", false) &&
                Preferences.getIntValue("CLIPPER_LAUNCH_COUNT", 0) == 0) {
            shouldShowClipperUpsell(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(mActivity, ClipperUpsellDialogActivity.class));
                }
            });
        }
    }

    public void showEditBox(boolean animate) {

        // Order matters: reset and keyboard first, then the toolbar (only when rich text is
        // allowed), then visibility. Focus is requested last because a view that is not VISIBLE
        // cannot take focus.
        mEditBox.reset();
        mEditBox.showKeyboard();

        if (canUseRichTextToolbar()) {
            mToolbarManager.restoreRichTextToolbar(animate);
        }

        mEditBox.setVisibility(View.VISIBLE);

        mEditBoxBtnLyt.setVisibility(View.VISIBLE);

        refreshToolbar();
        mEditBox.requestFocus();
    }


    @Override
    public void showError(@StringRes int errorText) {
        showError(mContext.getString(errorText));
    }

    public void showFDSubLists() {
        betterShowDialog(DLG_FD_MARKUP_SUBLIST);
    }

    /**
     * Runs at most once per fragment: mHideHelp is set before any dialog is shown. With no intent
     * extras it returns before touching mHideHelp, so a later call can still run.
     */
    public final void showHelpDialog() {
        LOGGER.debug("showHelpDialog()");
        EvernoteFragmentActivity activity = mActivity;
        Bundle extras = activity.getIntent().getExtras();
        if (extras == null) {
            return;
        }

        if (mHideHelp) {
            return;
        }
        mHideHelp = true;

        // This check is not chained with the else-if below, so fd_save can combine with the
        // markup-list or sublist flow in the same call.
        if (extras.containsKey("fd_save")) { // save note
            new Thread() {
                @Override
                public void run() {
                    // The thread only posts to mHandler, so the text is set wherever mHandler
                    // runs. The options menu opens in a second post, after the text is set.
                    // betterShowDialog(DLG_FD_SAVE) below is called right away, usually before either
                    // post runs.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String simpleTextSave = NewNoteFragment.this.mContext.getString(R.string.fd_save_txt);
                            try {
                                mEditTextContent.setSimpleText(simpleTextSave);
                            } catch (Exception e) {
                                LOGGER.error("Unable to set note content", e);
                            }
                            GATracker.trackEvent("internal_android_show", getGAName(), "/FDSaveNContinue", 0);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.openOptionsMenu();
                                }
                            });
                        }
                    });
                }
            }.start();
            betterShowDialog(DLG_FD_SAVE);
        }

        if (extras.containsKey("fd_markup_list")) { // markup list
            LOGGER.debug("FD_NEW_LIST -- account = " + getAccount());
            GATracker.trackEvent("internal_android_show", getGAName(), "/FDMarkupList", 0);
            if (extras.containsKey("USER_INACTIVE_NOTIFICATION")) {
                // HOUR_OF_DAY is 0–23 in local time, so an event at 2 pm becomes
                // "/FDMarkupList_InactiveNotification_14".
                Calendar cal = Calendar.getInstance();
                GATracker.trackEvent("internal_android_show", getGAName(), "/FDMarkupList_InactiveNotification_"
                        + cal.get(Calendar.HOUR_OF_DAY), 0);
            }
            betterShowDialog(DLG_FD_MARKUP_LIST);
        } else if (extras.containsKey("fd_sublists")) { // Make sublist

            // fill in the sample list once the draft has loaded
            addPostDraftLoadAction(new Runnable() {
                @Override
                public void run() {
                    // This action can run after the fragment has exited. In that case it does
                    // nothing.
                    if (mbIsExited) {
                        return;
                    }
                    try {
                        // This builds a two-item bullet list: the first item holds the sublist
                        // title text and the second is empty. It is wrapped into complete ENML
                        // before setRichText.
                        String content = "<ul><li>" + NewNoteFragment.this.mContext.getString(R.string.fd_sublists_dlg_title) + "</li>\n" + "<li></li></ul>";
                        content = RichTextComposer.convertToCompleteENML(content);
                        LOGGER.debug("showHelpDialog(): setRichText");
                        mEditTextContent.setRichText(content, null, null, null);
                    } catch (Exception e) {
                        LOGGER.error("Unable to set simple bullet", e);
                    }
                    // The sublist dialog follows 200 ms after the content is set, in a later
                    // message rather than the same one.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFDSubLists();
                        }
                    }, 200);
                }
            });
            GATracker.trackEvent("internal_android_show", getGAName(), "/FDSublists", 0);
        }
    }

    /**
     * When the network is unreachable, this stores the note's notebook guid for a later upsell,
     * but only while OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN is false. This method never sets that flag
     * itself. When the network is reachable, a generic load error is shown instead.
     */
    public void showNoteCannotOpenError() {
        if (Utils.isNetworkUnreachable(mContext)) {
            if (!Pref.OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN.getValue()) {
                LOGGER.debug("showNoteCannotOpenError -- OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN not set, will set now");
                if (mNotebookGuid == null) {
                    LOGGER.debug("showNoteCannotOpenError -- mNotebookGuid is null, trying on a thread");
                    // The guid lookup runs on its own thread. The dialog below is shown without
                    // waiting, so the preference may be written after the dialog appears. Linked
                    // notes use the linked-notebook lookup.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            LOGGER.debug("showNoteCannotOpenError -- fetching notebook guid for " + getGuid());
                            String nbGuidForNote = null;
                            if (mIsLinked) {
                                nbGuidForNote = getAccount().notes().getLinkedNotebookGuidForNote(getGuid());
                            } else {
                                nbGuidForNote = getAccount().notes().getNotebookGuidForNote(getGuid(), false);
                            }
                            Pref.NB_GUID_FOR_OFFLINE_NB_UPSELL.setValue(nbGuidForNote);
                            LOGGER.debug("showNoteCannotOpenError -- NB_GUID_FOR_OFFLINE_NB_UPSELL set to " + nbGuidForNote);
                        }
                    };
                    thread.start();
                } else {
                    Pref.NB_GUID_FOR_OFFLINE_NB_UPSELL.setValue(mNotebookGuid);
                    LOGGER.debug("showNoteCannotOpenError -- NB_GUID_FOR_OFFLINE_NB_UPSELL set to " + mNotebookGuid);
                }
            } else {
                LOGGER.debug("showNoteCannotOpenError -- OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN set, will not queue upsell");
            }
            LOGGER.debug("showNoteCannotOpenError -- network error");
            betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_NETWORK_ERROR_REMIND_OFFLINE_NB);
        } else {
            LOGGER.debug("showNoteCannotOpenError -- other error");
            showError(R.string.note_load_error_msg);
        }
    }

    public void showNoteLockBannerIfEditing() {
        showNoteLockBanner();
    }
    public final void showNoteSavingToast() {
        if (!TextUtils.isEmpty(mNotebookName)) {
            // set toast to say "saving note to notebook..."
            new ToastUtils.ToastBuilder(mContext.getString(R.string.saving_note_in_notebook, mNotebookName), 0)
                    .cantClear().show();
        } else {
            new ToastUtils.ToastBuilder(mContext.getResources().getString(R.string.saving_note), 0)
                    .cantClear().show();
        }
    }

    /**
     * This only logs the caller's tag.
     */
    public synchronized void showUpsellDialog(String tag) {
        LOGGER.debug("showUpsellDialog - called by " + tag);
    }

    @Override
    public boolean showNoteShareCount() {
        // The share count shows outside edit mode, or in edit mode when the note is read-only.
        return !isInEditMode() || isReadOnly();
    }

    /**
     * Show the UI for note size exceeded, either an upsell or an inline message as appropriate
     *
     * @param noteUrl The URL to the note's Web page, for the choice screen
     */
    @MainThread
    public void showNoteSizeExceededUI(final Uri noteUrl) {
        // China profiles get the upsell on BASIC, PLUS and PREMIUM. Other profiles get it only on
        // BASIC and PLUS. Every other level gets a short toast. The paywall event is tracked only
        // on the upsell path.
        if (getAccount().info().isChinaProfile()) {
            switch (mServiceLevel) {
                case BASIC:
                case PLUS:
                case PREMIUM:
                    showNoteSizeExceededUpsell(noteUrl);
                    Global.tracker().track("paywall-enforced","paywall_type", "note_size");
                    break;

                default:
                    ToastUtils.showToast(R.string.note_size_exceeded, Toast.LENGTH_SHORT);
                    break;
            }
        } else {
            switch (mServiceLevel) {
                case BASIC:
                case PLUS:
                    showNoteSizeExceededUpsell(noteUrl);
                    Global.tracker().track("paywall-enforced","paywall_type", "note_size");
                    break;

                default:
                    ToastUtils.showToast(R.string.note_size_exceeded, Toast.LENGTH_SHORT);
                    break;
            }
        }

    }

    /**
     * Show a modal upsell to warn that note size has been exceeded.
     * If no network connection is available, show the warning as an inline banner instead
     * of presenting the modal.
     *
     * @param noteUrl The URL to the note's Web page -- the choice screen will be its destination
     */
    @MainThread
    public final void showNoteSizeExceededUpsell(final Uri noteUrl) {


        // A detached fragment gets nothing, not even the entry-point log.
        if (!isAttachedToActivity()) {
            return;
        }

        // set the entry point for the upsell
        ActionTracker.logEntryPoint(mActivity, "noteAttachmentTooBigPremium",
                "action.tracker.upgrade_to_premium");

        // if this person is already in the process of a transaction, let them know
        boolean isBillingInProgess = false;
        // A pending subscription is checked only for a logged-in account. The billing dialog does
        // not end the flow: the choice screen or the banner still follows.
        if (getAccount().isLoggedIn()) {
            isBillingInProgess = getAccount().info().isSubscriptionPending();
        }
        if (getAccount().billingUtil().isTransactionInProgress(mContext) || isBillingInProgess) {
            BillingUtil.createBillingInProgressDialog(mContext).show();
        }

        // Progress, recording UI and keyboard are dismissed before leaving the screen or showing
        // the banner.
        hideProgressDialog();
        hideRecordLayout();
        KeyboardUtil.hideKeyboardWithContentView(mActivity);
        stopShowKeyboard();

        if (!Utils.isNetworkUnreachable(mActivity)) {
            // A null noteUrl is passed as an empty string. The result returns with request code
            // 6666.
            Intent intent = GnomeWebViewActivity.generateIntentForNoteChoiceScreen(
                    mActivity,
                    getAccount(),
                    getNoteGuid(),
                    null == noteUrl ? "" : noteUrl.toString(),
                    mIsLinked);
            startActivityForResult(intent, 6666);
        } else {
            EvernoteBanner.showNoteSizeExceededBanner(mActivity, this, mInfoCardContainer);
        }
    }

    @Override
    public void showNotebookPicker() {
        // The preselected notebook is coSpaceNotebookId when it is non-empty, otherwise
        // mNotebookGuid. Only co-spaces are shown when the role is neither none nor owner.
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID",
                TextUtils.isEmpty(coSpaceNotebookId) ? mNotebookGuid : coSpaceNotebookId);
        intent.putExtra("EXTRA_NOTE_GUID", getGuid());
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
        intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY",
                getCoSpaceRole() != RoleEnum.ROLE_NONE.getRole()
                        && getCoSpaceRole() != RoleEnum.OWNER.getRole());
        intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", coSpaceId);
        boolean isLinkedNote = false;
        // The linked-note lookup happens only outside a co-space. If it throws, isLinkedNote stays
        // false and spaces stay enabled.
        if (TextUtils.isEmpty(coSpaceId)) {
            try {
                isLinkedNote = getAccount().notes().isLinkedNote(getGuid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("EXTRA_SPACE_DISABLE", isLinkedNote);
        if (getCoSpaceRole() == RoleEnum.OWNER.getRole()
                || getCoSpaceRole() == RoleEnum.MANAGER.getRole()
                || getCoSpaceRole() == RoleEnum.MANAGER_CONTENT.getRole()) {
            intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
            intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true);
        }
        if (null != mNotebookRestrictions) {
            intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                    LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(mNotebookRestrictions));
        }
        // The picker always moves exactly one note. The result returns with request code 3.
        intent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1);
        startActivityForResult(intent, 3);
    }

    public void showOrUpdateLockProgressDialog(int textId) {
        // An open lock dialog is reused by changing its message. Otherwise a new one is requested
        // with the text id.
        if (mNotelockProgressDlg != null && mNotelockProgressDlg.isShowing()) {
            mNotelockProgressDlg.setMessage(mActivity.getString(textId));
        } else {
            betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS, textId);
        }
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog(3386);
    }

    public final void showRtePrompt() {
        View share = null;
        // Any lookup failure leaves share null. The prompt is shown only when the view exists and
        // is visible.
        if (getView() != null) {
            try {
                share = getView().findViewById(R.id.note_view_work_chat);
            } catch (Exception e) {
                LOGGER.error("##### showRtePrompt e = " + e);
            }
        }

        if (share == null || share.getVisibility() != View.VISIBLE) {
            return;
        }
        final MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(getActivity())
                .setBackgroundColourFromRes(R.color.new_evernote_green)
                .setPrimaryTextColourFromRes(com.obnevio.album.R.color.white)
                .setPrimaryTextSize(R.dimen.skittle_tutorial_wechat_share_size)
                .setPrimaryText(getString(R.string.skittle_tutorial_wechat_rte))
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setMaxTextWidth(R.dimen.skittle_tutorial_wechat_share_width);
        builder.setTarget(share);
        builder.show();
        GATracker.trackEvent("RTE", "show_newbubble", "", "note_id=" + getNoteGuid() + ",user_id="
                + getAccount().getUserId() + ",user_level=" + GATracker.getUserType(getAccount().info())
                + ",device_id=" + Utils.getDeviceId() + ",version=" + "1.0.4");
        LOGGER.error("##### showRtePrompt pref");
        SharedPreferences pref = Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
        // commit() writes synchronously, so the flag is stored before this method returns.
        pref.edit().putBoolean("rte_share_guide_showed", true).commit();
    }

    public void showTopBanner(boolean show) {
        // getTopBanner may return null, and then nothing happens. Hiding only sets hidden; the
        // banner's content is configured only when showing.
        TopStaticBannerView bannerView = getTopBanner(show);
        if (bannerView != null) {
            if (show) {
                bannerView.resetUI();
                bannerView.setBackgroundColor(mActivity.getResources().getColor(R.color.top_banner_pink_color));
                bannerView.setMessage(R.string.banner_note_not_synced);
                bannerView.setTextColor(mActivity.getResources().getColor(R.color.top_banner_pinktext_color));
                bannerView.showLeftIcon(true);
                bannerView.setNormalButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(WebActivity.createWebActivityIntent(mActivity, SyncService.getLowMemLearnMoreUri()));
                    }
                });
            } else {
                bannerView.setHidden(true);
            }
        }
    }

	public final void showWechatSharePrompt() {
		View v = null;
		if (getView() != null) {
			try {
				v = getView().findViewById(R.id.note_view_share);
			} catch (Exception e) {
				LOGGER.error(e);
			}
		}
		if (v != null && v.getVisibility() == View.VISIBLE) {
			MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(getActivity());
			builder.setBackgroundColourFromRes(R.color.new_evernote_green);
			builder.setPrimaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff);
			builder.setPrimaryTextSize(R.dimen.skittle_tutorial_wechat_share_size);
			builder.setPrimaryText(getString(com.obnevio.everconnection.R.string.skittle_tutorial_wechat_share));
			builder.setAnimationInterpolator(new FastOutSlowInInterpolator());
			builder.setMaxTextWidth(R.dimen.skittle_tutorial_wechat_share_width);

			builder.setTarget(v);

			builder.show();
			LOGGER.debug("##### shouldShowRteGuide share show");
		}
	}

	@Override
	public void startActivity(final Intent intent) {
		// Plain launches pass Integer.MIN_VALUE where result launches pass their request code, so
		// both go through the same exit check. Launch exceptions are logged here and not rethrown.
		verifiedFragmentExit(Integer.MIN_VALUE, new Runnable() {
			@Override
			public void run() {
				try {
					NewNoteFragment.super.startActivity(intent);
				} catch (Exception e) {
					LOGGER.error("verifiedFragmentExit startActivity error:" + e.getMessage());
				}
			}
		});
	}

	public final void startActivityForContent(String contentType) {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.setType(contentType);
		// Storage migration is paused before leaving for an external picker. Request code 103 is
		// shared with the attach-file launch in startNewNote, so both results arrive under one
		// code.
		StorageMigrationJob.pauseService();
		startActivityForResult(intent, REQUEST_CODE_ATTACH);
	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode) {
		verifiedFragmentExit(requestCode, new Runnable() {
			@Override
			public void run() {
				NewNoteFragment.super.startActivityForResult(intent, requestCode);
			}
		});
	}

	public void startEditing(final @NonNull NoteIntent intent, final Map<String, Attachment> paramMap) {
		startEditing(intent, paramMap, false);
	}

	public void startGalleryActivity(Uri contentUri, int imgIndex) {
		if (isDeletedNote()) {
			ToastUtils.showToast(R.string.gallery_not_available_for_deleted_notes, Toast.LENGTH_LONG);
			return;
		}

		Intent galleryIntent = new Intent(mActivity, GalleryActivity.class);
		galleryIntent.putExtra("GUID", getGuid());
		galleryIntent.putExtra("EXTRA_NOTE_TITLE", mScreenTitle);
		galleryIntent.putExtra("EXTRA_IMAGE_POSITION", imgIndex);
		galleryIntent.putExtra("EXTRA_NOTE_NOT_EDITABLE", true);
		if (mIsLinked) {
			galleryIntent.putExtra("LINKED_NB", mNotebookGuid);
		}
		if (contentUri != null) {
			try {
				galleryIntent.putExtra("EXTRA_START_URI", contentUri);
			} catch (Exception e) {
				LOGGER.error("Exception while parsing image Uri", e);
			}
		}
		startActivity(galleryIntent);
	}

	public final void startNewChecklist() {
		// The runnable runs 350 ms later, so it checks again that the fragment is still attached
		// and the toolbar views exist.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isAttachedToActivity()) {
					return;
				}

				if (mToolbarManager.getCheckboxButton() == null) { // views not initialized
					LOGGER.error("show() views not initialized, bailing");
					return;
				}
				mToolbarManager.showRichTextToolbar(true);
				if (mDraftNote != null) {
					// The title uses tomorrow's date: current time plus TimeUnit.DAYS.toMillis(1)
					// = 86,400,000 ms, in the locale's SHORT date format.
					mEditTextTitle.setText(String.format(mActivity.getString(R.string.todo_for_date), DateFormat
							.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)))));
					CharSequence defaultDraftContent = "<div><en-todo/></div>";
					// The single to-do fragment is wrapped into complete ENML before setRichText
					// takes it.
					defaultDraftContent = RichTextComposer.convertToCompleteENML((String) defaultDraftContent);

					LOGGER.debug("startNewChecklist(): setRichText");
					mEditTextContent.setRichText((String) defaultDraftContent, null, mDraftNote.getMetaInfo(), null);
					mEditTextContent.showKeyboard();
					View focusedView = mEditTextContent.findFocus();
					if (focusedView != null && focusedView instanceof EditText) {
						try {
							Utils.setKeyboardFocus((EditText) focusedView, 50);
						} catch (Exception e) {
							LOGGER.error("Failed to show the keyboard", e);
						}
					}
				}
			}
		}, 350);
	}

	public void startNewNote(Intent intent) {
		// Permissions are requested and the note is marked loaded before any action-specific work
		// below.
		askForAllPermissions(intent);
		setNoteIsLoaded();

		Runnable showContent = new Runnable() {

			@Override
			public void run() {
				mEditTextContent.requestRTCFocusOnContentLoaded();
				mEditTextContent.setVisibility(View.VISIBLE);
			}
		};
		// Camera actions show the editor content with a delay.
		if (isCameraAction(intent)) {
			// Camera actions wait 1000 ms before the editor is focused and shown; all other
			// actions show it at once.
			mHandler.postDelayed(showContent, 1000);
		} else {
			showContent.run();
		}

		// A new note has no stored rich text to load, so the latch is released here and anything
		// waiting on it proceeds.
		mbIsSimpleRichText = true;
		setIsNewNote(true);
		setNotebookName(mNotebookGuid);
		LOGGER.debug("startNewNote(): it is a new note, countDown rich text, considered done");
		mRichTextSuccessCountDownLatch.countDown();

		refreshActionBarCustomView();
		String action = intent.getAction();

		handleNoteContentHeaders(intent);

		if ("com.obnevio.everconnection.action.CREATE_NEW_NOTE".equals(action) || Intent.ACTION_VIEW.equals(action)) {
			addAttachmentsFromIntent(intent);
			handleMultishotResponse(getAccount(), intent, Activity.RESULT_OK, false);
		} else if ("com.obnevio.everconnection.action.NEW_SNAPSHOT".equals(action)) {
			// While the tutorial has a LAUNCH_MULTISHOT_AND_WAIT step loaded, the page camera
			// opens instead of the snapshot flow.
			if (mLoadedTutorialSteps.get(Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT) != null) {
				launchPageCamera();
			} else {
				startSnapshot();
			}
		} else if ("com.obnevio.everconnection.action.CREATE_NEW_NOTE_REMINDER".equals(action)) {
			mReminder.taskOrder = new Date();
			setNoteChanged();
			refreshToolbar();
			refreshReminderInfo();
			ToastUtils.showToast(R.string.reminder_added, Toast.LENGTH_LONG);
		} else if ("com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT".equals(action)) {
			// An extra that starts with "ocr" selects the OCR attachment path, which is saved as
			// the last attachment type. The widget, the camera notification and a camera link
			// without "type" send no extra.
			String cameraOcrKey = intent.getStringExtra("CAMERA_OCR_KEY");
			boolean isOcr = cameraOcrKey != null && cameraOcrKey.startsWith("ocr");
			if (!Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.PAGE_CAMERA, null)) {
				ToastUtils.showToast(mActivity.getResources().getString(R.string.multishot_camera_not_supported), Toast.LENGTH_LONG);
				GATracker.trackEvent("internal_android_show", "GoTakePageCamera_NA", "", 0);
			} else if (isOcr) {
				Pref.LAST_SELECTED_ATTACHMENT_TYPE.setValue(NoteAttachmentDialog.AttachmentType.OCR.getValue());
				mAttachmentMenuOpen = false;
				mLastAttachmentType = NoteAttachmentDialog.AttachmentType.OCR;
				mActivity.invalidateOptionsMenu();
				refreshFormattingBar();
				handleAttachmentType(NoteAttachmentDialog.AttachmentType.OCR);
			} else {
				GATracker.trackEvent("internal_android_show", "GoTakePageCamera_Widget", "", 0);
				launchPageCamera();
			}
		} else if ("com.obnevio.everconnection.action.NEW_VOICE_NOTE".equals(action)) {
			// Recording starts 1500 ms later, and only if the fragment is still attached by then.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAttachedToActivity()) {
						return;
					}
					handleVoiceRecord();
				}
			}, 1500);
		} else if ("com.obnevio.everconnection.action.NEW_ATTACHMENT_NOTE".equals(action)) {
			Intent newAttachIntent = getAttachFileIntent();
			addBonusGracePeriod(PinLockHelper.PinLockBonus.FILE_ATTACH);
			try {
				// A failed launch is dropped, so the note stays open with no attachment.
				startActivityForResult(newAttachIntent, REQUEST_CODE_ATTACH);
			} catch (Exception e) {
				// ignored
			}
		} else if (Intent.ACTION_SEND.equals(action)) {
			addAttachmentsFromIntent(intent);
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			addAttachmentsFromIntent(intent);
		} else if ("com.obnevio.everconnection.action.NEW_HANDWRITING".equals(action)) {
			// Widget launches insert the ink after 100 ms; other launches insert it at once.
			if (intent.getBooleanExtra("extra_from_widget", false)) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEditTextContent.insertNewInk();
					}
				}, 100);
			} else {
				mEditTextContent.insertNewInk();
			}
		} else if ("com.obnevio.everconnection.action.NEW_POST_IT_NOTE".equals(action)
				|| "com.obnevio.everconnection.action.NEW_BUSINESS_CARD_NOTE".equals(action)) {
			startSnapshot();
		} else if (NoteIntent.of(intent).getNoteType() == 13) {
			startNewChecklist();
		}

		if (getAccount().info().getNumberOfNotes() <= 1) {
			GATracker.trackEvent("nau", "note_editor_action", "new_note_shown");
		}
	}

	@MainThread
	public void startNoteInitTask(NewNoteFragment<TextComposer>.NoteInitTask callback) {
		// THREAD_POOL_EXECUTOR lets this init task run alongside other AsyncTasks rather than
		// queuing behind them.
		new GenericAsyncTask<>(callback).launch(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Start OCR for the selected or captured Image
	 */
	public final void startOcrIdentify(Uri data) {
		OcrEngine.getInstance().setOcrEditNote(null);
		OcrEngine.getInstance().startIdentify(data.toString());
	}

	public final boolean startPageCameraSnapshot() {
		// mIsCameraRunning is set only after the launch succeeds and is cleared on failure, so a
		// failed attempt does not block the next one.
		if (mIsCameraRunning) {
			// Avoid launching multiple page cameras, which would result user flow disturbed.
			return false;
		}
		
		Tutorial.StepImpl stepImpl = TutorialManager.INSTANCE.getCurrentTutorialStepImpl();
		try {
			Intent originalIntent = getManipulateIntent();
			if (originalIntent != null && originalIntent.getBooleanExtra("extra_from_widget", false)) {
				addBonusGracePeriod(PinLockHelper.PinLockBonus.SNAPSHOT_FROM_WIDGET);
			} else {
				addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
			}
			MemoryStatus.dumpMemoryInfo();
			Intent pageCameraIntent = new MagicIntent.Builder()
					.setNoteSize(getNoteSize()).setNoteGuid(mNewNote ? null : getNoteGuid()).setIsFromWidget(isFromWidget())
					.setAskForLocationPermission(Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue()).build().createIntent(mContext);
			TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.PAGECAMERA, true);
			StorageMigrationJob.pauseService();
			startActivityForResult(pageCameraIntent, REQUEST_CODE_PAGECAMERA_SNAPSHOT);
			mIsCameraRunning = true;
			GATracker.trackEvent("internal_android_show", "GoTakePageCamera", "", 0);
			return true;
		} catch (Exception e) {
			// When the launch fails during the multishot-wait tutorial step, the tutorial is
			// aborted so it does not stay on that step.
			if (stepImpl != null && stepImpl.getStepRef() == Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT) {
				Tutorial currentTutorial = TutorialManager.INSTANCE.getCurrentTutorial();
				if (currentTutorial != null) {
					currentTutorial.abort();
				}
			}
			LOGGER.error("exception launching page camera", e);
			ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
			mResultUri = null;
			mIsCameraRunning = false;
			return false;
		}
	}

	public void startSimpleRichTextEditing(NoteIntent intent, Map<String, Attachment> paramMap) {
		startSimpleRichTextEditing(intent, paramMap, false);
	}

	/**
	 * Bring up single photo camera / Multishot camera (if authorized)
	 */
	public final void startSnapshot() {
		// Both camera paths set mIsCameraRunning only after a successful launch. The plain camera
		// path never sets it.
		if (mIsCameraRunning) {
			// Avoid launching multiple snapshot intents, which would result user flow disturbed.
			return;
		}
		
		// Without a camera, the image picker opens instead.
		if (!Global.features().hasCamera(mContext)) {
			startActivityForContent("image/*");
			return;
		}
		
		if (Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.MULTISHOT_CAMERA, null)
				&& Global.features().isMultishotCameraEnabled(mContext)) {
			try {
				if (isFromWidget()) {
					addBonusGracePeriod(PinLockHelper.PinLockBonus.SNAPSHOT_FROM_WIDGET);
				} else {
					addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
				}
				MemoryStatus.dumpMemoryInfo();
				loadTagInfoSettingsAsync();
				TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.SNAPSHOT, true);
				Intent multishotIntent = new MagicIntent.Builder()
						.setNotebookMetaData(new NotebookMetaData(mNotebookGuid, null, mIsLinked, mIsBusinessNote, mUseDefaultBusinessCardNotebook))
						.setTags(mTagList).setNoteSize(getNoteSize()).setNoteGuid(getNoteGuid()).setIsFromWidget(isFromWidget())
						.setAskForLocationPermission(Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue())
						.build().createIntent(mContext);
				StorageMigrationJob.pauseService();
				startActivityForResult(multishotIntent, REQUEST_CODE_MULTI_SNAPSHOT);
				mIsCameraRunning = true;
				GATracker.trackPageView("/multishotCamera");
			} catch (Exception e) {
				LOGGER.error("exception launching multishot camera", e);
				ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
				mResultUri = null;
				mIsCameraRunning = false;
				return;
			}
			GATracker.trackEvent("internal_android_show", "GoTakeMultishotPicture", "", 0);
		} else {
			// Each missing permission is requested on its own and the method returns, so the
			// snapshot must be started again after it is granted. Only the storage request sets
			// mAskedForExternalStorageForCamera.
			if (!PermissionManager.instance().hasPermission(Permission.CAMERA)) {
				PermissionManager.instance().askForPermissionAsync(Permission.CAMERA, mActivity);
				return;
			}
			if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
				PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity);
				mAskedForExternalStorageForCamera = true;
				return;
			}
			Intent cameraIntent = new Intent();
			try {
				// The camera writes its picture to this Uri; with no file, nothing is launched.
				mResultUri = Utils.createNewPictureFile(true);
				if (mResultUri == null) {
					ToastUtils.showToast(R.string.no_pic_captured, Toast.LENGTH_LONG);
					return;
				}
				LOGGER.info("handleSnapshot()::mResultUri" + mResultUri);
			} catch (Exception e) {
				// ignored
			}
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mResultUri);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				StorageMigrationJob.pauseService();
				startActivityForResult(cameraIntent, REQUEST_CODE_NEW_SNAPSHOT);
				GATracker.trackPageView("/phoneCamera");

				// remember the newest image in the media store
				new Thread(new Runnable() {
					@Override
					public void run() {
						Cursor c = null;
						final long picId;
						final long dateTaken;
						try {
							c = Evernote.getEvernoteApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN}, null, null, MediaStore.Images.ImageColumns._ID + " DESC , " + MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
							if (c != null && c.moveToFirst() && c.getCount() > 0) {
								picId = c.getLong(0);
								dateTaken = c.getLong(1);
								// The values are handed to the main-thread handler, so mLastPicId
								// and mLastPicDateTaken are written only there.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mLastPicId = picId;
										mLastPicDateTaken = dateTaken;
										LOGGER.debug("startSnapshot()::mLastPicId=" + mLastPicId + "::mLastPicDateTaken=" + mLastPicDateTaken);
									}
								});
							}
						} catch (Exception ex) {
							// nothing. this is just so startSnapshot doesn't crash
						} finally {
							if (c != null) {
								c.close();
							}
						}
					}
				}).start();
			}
			catch (Exception e) {
				LOGGER.error("exception launching normal camera", e);
				ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
				mResultUri = null;
				return;
			}
			GATracker.trackEvent("internal_android_show", "GoTakePicture", "", 0);
		}
	}

	public void startTimer() {
		TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording", "", getNoteGuid());
		mRecordingController.startTimer();
		// Message 203 is posted 1000 ms after the recording timer starts.
		mHandler.sendEmptyMessageDelayed(MSG_HANDLE_UPDATE_TIMER, 1000);
	}


    /**
     * If the fragment is detached, drafts are exited and nothing else happens. Tracking runs only
     * when bForce is false and the draft is a DraftEditNote.
     */
    public void startWebViewStyleEditing(boolean bForce) {
        LOGGER.debug("startWebViewStyleEditing()");
        if (!isAttachedToActivity()) {
            exitDrafts(true);
            return;
        }

        LOGGER.debug("startWebViewStyleEditing(): hide keyboard");
        // The keyboard is hidden before the text editor is replaced by the web view.
        mInputMM.hideSoftInputFromWindow(mLayout.getWindowToken(), 0);

        // The native editor box is built and added only on the first call. A ScrollView accepts
        // one direct child, so adding a second box would throw.
        if (mEditBox == null) {
            mEditBoxBtnLyt = (RelativeLayout) mLayout.findViewById(R.id.edit_box_btn_lyt);
            mEditBox = new RichTextComposerNative(mActivity);
            final int paddingX = (int) mActivity.getResources().getDimension(R.dimen.rte_padding_x);
            final int paddingY = (int) mActivity.getResources().getDimension(R.dimen.rte_padding_y);
            mEditBox.setPadding(paddingX, paddingY, paddingX, paddingY);
            mEditBox.setMinimumHeight((int) mActivity.getResources().getDimension(R.dimen.rte_min_height));
            mEditBox.setVisibility(View.GONE);
            final FrameLayout.LayoutParams editBoxLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            ((ScrollView) mLayout.findViewById(R.id.edit_box_scrollview))
                    .addView(mEditBox, editBoxLayoutParams);

            // toolbar initializing
            // need to init after mEditBox initializing to make sure non-empty param
            if (canUseRichTextToolbar()) {
                mToolbarManager = mEditBox.getToolbarManager();
                mToolbarManager.setHoldingFragment(mNoteToolbarHolder, this);
            }
        }

        GATracker.trackEvent("internal_android_show", getGAName(), "/editWeb", 0);
        GATracker.trackPageView("/webEditNote");
        // Save-and-continue stays disabled and the note is no longer treated as simple rich text
        // while HTML editing is active.
        mModificationManager.setSaveAndContinueEnabled(false);
        mbIsSimpleRichText = false;

        // Trace: record the 'why' of entering html edit
        if (!bForce) {
            if (mDraftNote instanceof DraftEditNote) {
                final Integer typeReasonForHtml = ((DraftEditNote) mDraftNote).getReasonTypeForHtml();
                final String reasonForHtml = ((DraftEditNote) mDraftNote).getReasonForHtml();
                final String source = mDraftNote.getMetaInfo().getSource();

                String keyReason = null;

                // A web clip source takes precedence over any recorded reason type. The null check
                // on the next branch is needed because the switch unboxes the Integer.
                if ("web.clip".equals(source)) {
                    keyReason = "webclips";
                } else if (typeReasonForHtml != null) {
                    switch (typeReasonForHtml) {
                        case 1:
                            keyReason = "invalidTag";
                            if (reasonForHtml != null) {
                                keyReason = keyReason + ": " + reasonForHtml;
                            }
                            break;
                        case 4:
                            keyReason = "textTooLong";
                            break;
                        case 2:
                            keyReason = "nestedResource";
                            break;
                        case 3:
                            keyReason = "nestedTags";
                            break;
                    }
                }

                final StringBuilder sb = new StringBuilder();
                // Builds the label "source-<source>_key-<reason>", for example
                // "source-web.clip_key-webclips". With type 1 and reason "x" the key becomes
                // "invalidTag: x". For a null or unlisted type the raw reason is appended, and
                // StringBuilder writes a null reason as "null".
                sb.append("source-").append(source == null ? "null" : source).append("_key-");
                if (keyReason != null) {
                    sb.append(keyReason);
                } else {
                    sb.append(reasonForHtml);
                }
                GATracker.trackEvent("internal_android", getGAName(),
                        "webEditing_" + sb.toString(), 0);
            }
        }

        initWebView();

        // Null when the rich text toolbar could not be used at creation time.
        if (mToolbarManager != null) {
            // Hide rich text toolbar when start editing in WebView
            mToolbarManager.hideRichTextToolbar();
        }

        mWhyHtmlEdit.setVisibility(View.VISIBLE);
        mEditTextContent.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        // Loading runs on a new thread for every call, so this method returns before the content
        // is loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadWebView(null);
            }
        }).start();
    }

    /**
     * Drops any pending lock check and clears the request flag, so a later request starts fresh.
     */
    public void stopNoteLockCheck() {
        mHandler.removeCallbacks(mNoteLockCheckRunnable);
        mNoteLockIsRequested = false;
    }

    /**
     * The draft is held before recording stops and released only in the stop callback. RTE notes
     * then get an intermediate save.
     */
    public void stopRecord() {

        TranscribeTracker.INSTANCE.trackUnoNoteEvent("audio_recording_click_finish", getGuid());

        // The draft is captured locally so the callback releases the same draft that was held,
        // even if mDraftNote changes before recording stops.
        final Draft draftNote = mDraftNote;
        if (draftNote != null) {
            holdDraftForPendingEdit(draftNote);
        } else {
            SystemUtils.throwExceptionIfInternalBuild(
                    new IllegalStateException("Draft not found when stopping audio recording!"));
        }

        // once the recording is stopped, releases the held draft
        stopRecord(new Runnable() {
            @Override
            public void run() {
                releaseDraft(draftNote);

                if (isRteNote()) {
                    saveIntermediate(true, true, new Draft.SaveCallback() {
                        @Override
                        public void onSaveFinish() {
                        }
                    });
                }
            }
        });
    }

    public final void trackDocSearchViewMsgEvent(String label) {
        GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), label, "ctxt_docSearch_sawFile");
    }

    /**
     * A null or empty action is classified by note type, otherwise by action string. Actions that
     * match no branch track nothing.
     */
    public final void trackIntent() {
        Intent data = mActivity.getIntent();
        String action = data.getAction();
        LOGGER.info("trackIntent()::action=" + action);
        if (TextUtils.isEmpty(action)) {
            final NoteIntent noteIntent = NoteIntent.of(data);
            switch (noteIntent.getNoteType()) {
                case 1:
                    if (!data.getBooleanExtra("QUICK_NOTE", false)) {
                        GATracker.trackEvent("internal_android_show", getGAName(), "/snapshot", 0);
                    } else {
                        GATracker.trackEvent("internal_android_show", getGAName(), "/QSnapshot", 0);
                    }
                    break;
                case 2:
                    GATracker.trackEvent("internal_android_show", getGAName(), "/voice", 0);
                    break;
                case 7:
                    GATracker.trackEvent("internal_android_show", getGAName(), "/attachment", 0);
                    break;
                // Reminder types 9 and 10 are tracked only for quick notes.
                case 9:
                    if (data.getBooleanExtra("QUICK_NOTE", false)) {
                        GATracker.trackEvent("internal_android_show", getGAName(), "/reminder", 0);
                    }
                    break;
                case 10:
                    if (data.getBooleanExtra("QUICK_NOTE", false)) {
                        GATracker.trackEvent("internal_android_show", getGAName(), "/quick_reminder", 0);
                    }
                    break;
                case 8:
                    GATracker.trackEvent("internal_android_show", getGAName(), "/pagecamera_snapshot", 0);
                    break;
                case 5:
                    GATracker.trackEvent("internal_android_show", getGAName(), "/speech_to_text", 0);
                    break;
                case 0:
                    GATracker.trackEvent("internal_android_show", getGAName(), "/fresh", 0);
                    break;
                default:
                    break;
            }
        } else {
            if ("com.obnevio.everconnection.action.CREATE_NEW_NOTE".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/outside", 0);
            } else if ("com.obnevio.everconnection.action.NEW_SNAPSHOT".equals(action)) {
                if (!data.getBooleanExtra("QUICK_NOTE", false)) {
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oSnapshot", 0);
                } else {
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oQSnapshot", 0);
                }
            } else if ("com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/pagecamera_snapshot", 0);
            } else if ("com.obnevio.everconnection.action.NEW_VOICE_NOTE".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/oVoice", 0);
            } else if ("com.obnevio.everconnection.action.NEW_SPEECH_TO_TEXT_NOTE".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/oSpeech_to_text", 0);
            } else if ("com.obnevio.everconnection.action.NEW_ATTACHMENT_NOTE".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/oAttachment_note", 0);
            } else if (Intent.ACTION_SEND.equals(action)) {
                if (!data.getBooleanExtra("QUICK_NOTE", false)) {
                    String data_type = data.getType();
                    if (!TextUtils.isEmpty(data_type)) {
                        // Adds a click event per MIME type, for example "oSend-image/png", before
                        // the generic show event.
                        GATracker.trackEvent("internal_android_click", "NewNoteFragment", "oSend-" + data_type, 0);
                    }
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oSend", 0);
                } else {
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oQSend", 0);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (!data.getBooleanExtra("QUICK_NOTE", false)) {
                    String data_type = data.getType();
                    if (!TextUtils.isEmpty(data_type)) {
                        GATracker.trackEvent("internal_android_click", "NewNoteFragment", "oSendMlt-" + data_type, 0);
                    }
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oSendMlt", 0);
                } else {
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oQSendMlt", 0);
                }
            } else if ("com.obnevio.everconnection.action.NEW_HANDWRITING".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/oHandwriting", 0);
            }
        }
    }

    /**
     * Runs only when all three flags are set and a note is present. Only the first attachment is
     * checked, and only an audio one is sent for transcription.
     */
    public void transcriptionFirstAudio() {
        if (mClickTranscriptionFirstAudio && mIsFromImportAudio && mInsertFirstAudio && mNote != null) {
            try {
                // A null or empty attachment list returns early. The finally block still resets
                // the flag.
                List<DraftResource> currentAttachments = mNote.allResources();
                if (currentAttachments == null || currentAttachments.size() <= 0) {
                    return;
                } else {
                    final Resource r = currentAttachments.get(0);
                    final String mime = r != null ? r.mMime : null;
                    if (r != null && MimeUtil.isAudio(mime)) {
                        final String resourceHashHex = EDAMResourceAdapter.bytesToHex(r.mResourceHash);
                        // The double cast through the raw type only satisfies the compiler.
                        // Generics are erased, so it never fails here even when this fragment's
                        // composer is not RichTextComposerCe.
                        new NoteTranscribeController((NewNoteFragment<RichTextComposerCe>) (NewNoteFragment) this,
                                TranscribeType.AUDIO_SUPER_NOTE.getValue()).preTranscribe(getGuid(), mNote, resourceHashHex);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("audioToTranscription error:" + e.getMessage());
            } finally {
                // This runs in finally, so the one-shot click flag is cleared on success, on
                // exception and on the early return for no attachments.
                mClickTranscriptionFirstAudio = false;
            }
        }
    }

    @WorkerThread
    public final boolean tryAddAttachment(Uri uri, int saveState, String fileNamePrefix, long opId) {
        // A pending action is begun only for an accepted file, and addAttachmentLogic ends it. The
        // return value tells the caller which path was taken.
        if (canAttachFile(uri, fileNamePrefix, opId)) {
            actionBegin();
            addAttachmentLogic(uri, saveState, null, fileNamePrefix, opId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * One-shot save. The flag is cleared only after saveNote returns, so if saveNote throws it
     * stays set and a later call retries.
     */
    public void trySilentSave() {
        if (mbSilentSaveNote) {
            saveNote(false, true);
            mbSilentSaveNote = false;
        }
    }

    /**
     * Title updates always reach the view on the main thread. Calls from other threads are posted
     * to the main looper.
     */
    public void updateNoteTitle(final String title) {
        if (Utils.isMainThread()) {
            updateNoteTitleMainThread(title);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateNoteTitleMainThread(title);
                }
            });
        }
    }

    /**
     * Only the text after the last dot is stripped: "report.final.pdf" becomes "report.final".
     * "notes" stays unchanged. ".bashrc" is kept whole because a dot at index 0 is ignored. Null
     * or empty titles are skipped.
     */
    public final void updateNoteTitleMainThread(final String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        try {
            String realTitle = title;
            int index = title.lastIndexOf('.');
            if (index > 0) {
                realTitle = title.substring(0, index);
            }

            if (mEditTextTitle != null) {
                mEditTextTitle.setText(realTitle);
            }
        } catch (Exception e) {
            LOGGER.error("updateNoteTitle error:" + e.getMessage());
        }
    }

    /**
     * Items go to the overflow on small screens, while viewers are present on a phone, or while
     * voice recording runs. Otherwise they show if room. The set mirrors which item ids are
     * currently forced to the overflow.
     */
    public final void updateShowAsActionStatus(MenuItem item) {
        if (!UNDO_REDO_IN_ACTION_BAR.get()) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            mShowAsActionNeverItems.add(item.getItemId());
        } else {
            if ((mViewPresenceLayout != null && mViewPresenceLayout.hasViewers()
                    && !TabletUtil.isTablet()) ||
                    mbVoiceRecording) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                mShowAsActionNeverItems.add(item.getItemId());
            } else {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                mShowAsActionNeverItems.remove(item.getItemId());
            }
        }
    }

    @Override
    public void updateTopBanner() {
        checkLowMemoryState();
    }

    /**
     * Returns false and skips updateGuid when the editing lock is not obtained within 5000 ms. The
     * lock is released in finally. Errors from unlocking are swallowed, so true is still returned.
     */
    public boolean updateGuidWithTimeout() {
        // Lock with a timeout so that a draft held elsewhere can't block the guid update forever
        final String id = getGuid();
        if (!DraftManager.getInstance().tryLockEditing(id, 5 * 1000)) {
            return false;
        }
        try {
            updateGuid();
        } finally {
            try {
                DraftManager.getInstance().unlockEditing(id);
            } catch (Exception e) {
            }
        }
        return true;
    }
    //endregion

    //region [Fast voice note]
    public void unregisterAudioStopReceiver() {
        // The flag guard matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (mAudioReceiverRegistered) {
            EvernoteFragmentActivity activity = mActivity;
            activity.unregisterReceiver(mStopAudioReceiver);
            mAudioReceiverRegistered = false;
        }
    }

    //endregion

    public void tryToFetchNote(Context context, String actionNoteGuid, String notebookGuid, boolean isLinked)
            throws Exception {
        // Dialog updates are posted to the handler so this method can run off the main thread. If
        // the fetch throws, the second dialog and the sync are skipped and the exception reaches
        // the caller.
        LOGGER.debug("tryToFetchNote notebookGuid=" + notebookGuid
                + " noteGuid=" + actionNoteGuid + " linked=" + isLinked);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(3408);
            }
        });
        getAccount().getFileHelper().tryToFetchNote(context, actionNoteGuid,
                notebookGuid, isLinked);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(3394);
            }
        });
        SyncService.startSync(Evernote.getEvernoteApplicationContext(), null,
                "tryToFetchNote," + this.getClass().getName());
    }

    /**
     * The posted runnables run later, so each one rechecks attachment before touching dialogs. Any
     * Throwable from acquireLock is caught.
     */
    public void tryToAcquireLock(final boolean initOnError) {
        if (!initOnError) { // show the lock progress
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity())
                        return;

                    hideProgressDialog();
                    showOrUpdateLockProgressDialog(R.string.acquire_note_lock);
                }
            });
        }
        try {
            getAccount().getNoteLockManager().acquireLock(getGuid(), mIsLinked, mIsBusinessNote, mNoteLockStatusCallback);
        } catch (final Throwable ex) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity())
                        return;
                    betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS);
                    showProgressDialog(3394);
                    disableNoteLockCheck();
                    // With initOnError set, a failed lock still opens the note from the saved lock
                    // intent.
                    if (initOnError) {
                        initExistingNote(mNoteLockIntent);
                    }
                }
            });
            LOGGER.error("tryToAcquireLock(): error: ", ex);
        }
    }

    /**
     * A null toolbar is a no-op. Later checks in each case can override the visibility set by
     * earlier ones.
     */
    public void updateDoneDrawableVisibility(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        switch (getHomeIconState()) {
            case CHECK:
                if (mActivity instanceof TabletMainActivity) {
                    if (mDoneDrawable != null) {
                        mDoneDrawable.setVisible(true);
                    }
                }

                if (MainActivityUtil.INSTANCE.isTableLandscape(mActivity) && mActivity instanceof VoiceMainActivity && !isInEditMode()) {
                    if (mDoneDrawable != null) {
                        mDoneDrawable.setVisible(true);
                    }
                }
                toolbar.setNavigationContentDescription(mContext.getString(R.string.save));
                break;
            case ARROW:
                if (mActivity instanceof TabletMainActivity && mDoneDrawable != null) {
                    if (!((TabletMainActivity) mActivity).isFullScreenMode()
                            && ViewUtil.isLandscape(mActivity)) {
                        // The done icon is visible only while the top container count is below 1.
                        mDoneDrawable.setVisible(((TabletMainActivity) mActivity)
                                .getTopContainerNum() < 1);
                    } else {
                        mDoneDrawable.setVisible(true);
                    }
                }
                // This runs after the tablet check, so for VoiceMainActivity in this state the
                // title focus decides last.
                if (MainActivityUtil.INSTANCE.isTableLandscape(mActivity) && mActivity instanceof VoiceMainActivity && !isInEditMode()) {
                    if (mDoneDrawable != null) {
                        mDoneDrawable.setVisible(mEditTextTitle != null && mEditTextTitle.hasFocus());
                    }
                }
                toolbar.setNavigationContentDescription(mContext.getString(R.string.back));
                break;
            default:
                break;
        }
    }

    public final void unregisterListeners() {
        try {
            // Failures are logged so teardown continues.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(buyTimesSuccessReceiver);
        } catch (Exception e) {
            LOGGER.error("unregisterListeners - exception thrown: ", e);
        }
    }

  /**
   * Returns the current state of validation for this note.
   */
  public ValidationResult validateNote() {
    LOGGER.debug("validateNote() ");
    final ArrayList<String> results = new ArrayList<>();
    ValidationResult.ResultType type = ValidationResult.ResultType.VALID;
    if (!isNewNote() && !isNoteChanged()) { // Only check if the note has changed if it's an existing note
      LOGGER.debug("validateNote(): note has not changed");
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
      betterShowDialog(DLG_VOICE_REC_INTERRUPT);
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

  public Optional<Boolean> verifyDirtyState(com.evernote.util.function.Consumer<Boolean> callback) {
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
              betterShowDialog(DLG_ATTACHMENT_OPTIONS);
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


    public void showProgressDialog(final int id) {
        LOGGER.log(Log.WARN, "showProgressDialog(): id:" + id + " ");
        synchronized (mLock) {
            // Checked under mLock: no dialog is shown for a detached or finishing activity.
            if (!isAttachedToActivity() || mActivity.isFinishing()) {
                return;
            }
        }
        LOGGER.debug("showProgressDialog(): activity is attached");
        // Any previous dialog is hidden first, so at most one is showing.
        hideProgressDialog();
        ThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                // Runs later on the main thread, so the activity is checked again in case it has
                // exited meanwhile.
                if (!(mActivity == null || mActivity.isExited())) {
                    mProgressDialog = getProgressDialog(id);
                    mProgressDialog.show();
                }
            }
        });
    }


    /**
     * Begin editing note.
     */
    public void startEditing(@NonNull NoteIntent intent,
                                Map<String, Attachment> attachmentList, boolean bImage3DSectionAdded) {
        // Setup holds mDraftLock throughout, so other holders of that lock never see a partly
        // initialised note.
        synchronized (mDraftLock) {
            final MetaInfo meta = mNote.metaInfo();
            mbIsSimpleRichText = mNote.isSimpleRichText();
            LOGGER.debug("startEditing(): mbIsSimpleRichText:" + mbIsSimpleRichText);

            // Values from the intent take precedence; each falls back to the note's metadata when
            // the intent gives null.
            mbHasIncomingChangesFromIntent = intent.hasIncomingChanges();
            setNotebookGuid(intent.getNotebookGuid());
            if (mNotebookGuid == null) {
                setNotebookGuid(meta.getNotebookGuid());
            }
            setNotebookName(mNotebookGuid);

            String title = intent.getTitle();
            if (title == null) {
                title = meta.getTitle();
            }
            mEditTextTitle.setTextWithoutTriggeringTextChangedListeners(title);
            // Flutter is told the title only when one exists, from either source.
            if (title != null) {
                FlutterApi.INSTANCE.yxNoteInfo(getNoteGuid(), title);
            }

            mReminder = meta.getReminder();
            refreshReminderInfo();
            mNoteStateMask = meta.getNoteStateMask();
            mTagList = intent.getTags();
            if (mTagList == null) {
                mTagList = mNote.getTags();
            }
            mSourceUrl = meta.getSourceUrl();
            final Position position = intent.getPosition();
            // Only a position supplied by the intent sets mIsLocationSet. A fallback to metadata
            // leaves the flag unchanged.
            if (position.isSet()) {
                mPosition = position;
                mIsLocationSet = true;
            } else {
                mPosition = meta.getPosition();
            }

            if (mbIsSimpleRichText) { // RichTextEditor editing
                startSimpleRichTextEditing(intent, attachmentList, bImage3DSectionAdded);
            } else { // WebViewComposer editing
                startWebViewStyleEditing(false);
            }

            refreshActionBarCustomView();
        }
    }


    /**
     * Begin editing "simple" rich text note.
     */
    public void startSimpleRichTextEditing(NoteIntent intent, Map<String, Attachment> attachmentList, boolean bImage3DSectionAdded) {
        boolean viewingComplete = true;
        Exception setRichTextException = null;

        try {
            CharSequence incomingText = intent.getIncomingText();
            String content;
            // If there is incoming text
            if (incomingText != null) {
                // Incoming plain text is wrapped as complete ENML, and the content size below is
                // measured on that ENML.
                content = RichTextComposer.convertToCompleteENML(incomingText);
                LOGGER.debug("startSimpleRichTextEditing(): setRichText");
                mEditTextContent.setRichText(content, null, null, this);
            } else {
                LOGGER.debug("startSimpleRichTextEditing(): setRichTextFromNote");
                content = setRichTextFromNote(attachmentList, bImage3DSectionAdded);
            }

            // A null content from either path throws here and is reported through
            // setRichTextFailed like any other failure.
            setNoteContentSize(content.length());
            refreshToolbar();
        } catch (Exception e) {
            viewingComplete = false;
            setRichTextException = e;
            LOGGER.error("error while initializing simple rich text content.", e);
        }

        if (!viewingComplete) {
            setRichTextFailed(setRichTextException.toString());
        }
    }


    public Optional<Boolean> verifyDirtyState(
            com.evernote.util.function.Consumer<Boolean> callback, boolean isShownInActionBar) {
        // The flag is reported unchanged, both to the callback and as the return value.
        callback.accept(isShownInActionBar);
        return Optional.of(isShownInActionBar);
    }


    public void viewAttachment(Attachment attachment, boolean isFullScreen) {
        viewAttachment(attachment, isFullScreen, false);
    }


    public final void addAttachment(final Attachment attachment, final String[] attributes, final String[] parentAttributes) {

        actionBegin();

        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LOGGER.debug("addAttachment(): Wait for note to load. countDown:"
                            + mNoteLoadedCountDownLatch.getCount() + "/" + mRichTextSuccessCountDownLatch.getCount());
                    // This wait runs on the worker looper, not the UI thread. An interrupt is only
                    // logged, and the attachment is still inserted afterwards.
                    isNoteReadyForAttachment();
                    LOGGER.debug("addAttachment(): Note loaded!! countDown:"
                            + mNoteLoadedCountDownLatch.getCount() + "/" + mRichTextSuccessCountDownLatch.getCount());
                } catch (InterruptedException e) {
                    LOGGER.error("addAttachment(): error encountered waiting for note to load", e);
                }

                secureUriAccess(attachment);
                attachment.getScreenSizedBitmap();

                // The composer insert is subscribed and observed on the main thread.
                // onErrorComplete turns a failed insert into completion, so actionEnd always runs
                // and balances the actionBegin above.
                insertAttachment(attachment, attributes, parentAttributes)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorComplete()
                        .subscribe(new Action() {
                            @Override
                            public void run() throws Exception {
                                actionEnd();
                            }
                        });

            }


        });
    }

    public final Completable insertAttachment(final Attachment attachment, final String[] attributes, final String[] parentAttributes) {
        // Tracking and setNoteChanged run only after the composer's insert completes. If the
        // insert errors, the note is not marked changed.
        return mEditTextContent.insertAttachment(attachment, attributes, parentAttributes).andThen(new CompletableSource() {
            @Override
            public void subscribe(CompletableObserver observer) {
                // The null check guards only the tracking event; setNoteChanged runs either way.
                if (attachment != null) {
                    GATracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_26006_DocSearchAttachCopy",
                            "file_attached_" + attachment.mMime);
                }

                setNoteChanged();
                observer.onComplete();
            }
        });
    }


    public void showError(String errorDialog, boolean closeApp) {
        // Only mErrorCloseApp is annotated @State; mErrorDialog is not.
        mErrorDialog = errorDialog;
        mErrorCloseApp = closeApp;
        betterShowDialog(DLG_ERROR);
    }


    public void viewAttachment(final Attachment attachment, final boolean fullScreen, final boolean openInNewNote) {
        try {
            Uri uri = attachment.getUri();
            // A non-Evernote URI has no resource data yet, so the note is saved first. On success
            // the URI is replaced by a resource data URI and this method is re-entered, which then
            // takes the Evernote branch.
            if (!Utils.isEvernoteUri(attachment.getUri())) {
                LOGGER.debug("viewAttachment(): attempt to save images for viewing");

                Draft.SaveCallbackExtended saveCallback = new Draft.SaveCallbackExtended() {
                    @Override
                    public void onBgSyncStarted(String msg) {
                    }


                    @Override
                    public void onBgSyncFinished(Intent resultIntent) {
                    }


                    @Override
                    public void onBgSyncAborted() {
                    }


                    @Override
                    public void onSaveFinish() {
                        onSuccess();
                    }


                    @Override
                    public void onSaveAborted(ValidationResult vr) {
                        if (isAttachedToActivity()) {
                            hideProgressDialog();
                        }
                    }


                    @Override
                    public void onSaveSkipped() {
                        onSuccess();
                    }


                    private void onSuccess() {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (isAttachedToActivity()) {
                                    hideProgressDialog();
                                    // Built from the user id, the linked flag and the resource
                                    // guid; the re-entered call then sees an Evernote URI.
                                    Uri dataUri = EvernoteContract.ResourceDataUris.data(getAccount().info().getUserId(), isLinked(), attachment.mGuid);
                                    attachment.setUri(dataUri);
                                    viewAttachment(attachment, fullScreen);
                                }
                            }
                        });
                    }


                    @Override
                    public void onSyncFinished() {

                    }
                };
                showProgressDialog(3415);
                // True means the save is under way and the callback will finish the job. False
                // hides the dialog and falls through. Because uri was read before saving, the
                // non-Evernote branch below then opens the original URI.
                if (saveIntermediate(false, false, saveCallback)) {
                    return;
                } else {
                    hideProgressDialog();
                }
            }
            if (Utils.isEvernoteUri(uri)) {
                LOGGER.debug("first download viewAttachment::uri=" + uri);
                if (!openInNewNote && !isDeletedNote() && MimeUtil.isImage(attachment.mMime)) {
                    // Without a guid, the resource is matched by content hash. If no hash matches,
                    // mGuid stays null and the data URI is built with it.
                    if (attachment.mGuid == null) {
                        for (DraftResource resource : mNote.allResources()) {
                            if (Arrays.equals(resource.mResourceHash, attachment.mResourceHash)) {
                                attachment.mGuid = resource.mGuid;
                                break;
                            }
                        }
                    }
                    final Uri uriFinal = EvernoteContract.ResourceDataUris.data(getAccount().info().getUserId(), isLinked(), attachment.mGuid);
                    // Save note locally and open in gallery view
                    int positionTemp = 0;
                    // An attachment index exists only for the common-editor composer with a CE
                    // attachment; otherwise position 0 is used.
                    if (mEditTextContent instanceof RichTextComposerCe && attachment instanceof AttachmentCe) {
                        positionTemp = ((RichTextComposerCe) mEditTextContent).getAttachmentIndex(
                                ((AttachmentCe) attachment).mCeReference, attachment.mMime);
                    }
                    final int pos = positionTemp;
                    // With no draft there is nothing to save, so the viewer opens at once. A
                    // negative index is clamped to 0.
                    if (mDraftNote == null) {
                        if (fullScreen) {
                            startGalleryActivity(uriFinal, pos < 0 ? 0 : pos);
                        } else {
                            startOcrIdentify(uriFinal);
                        }
                        return;
                    }

                    Draft.SaveCallbackExtended saveCallback = new Draft.SaveCallbackExtended() {
                        @Override
                        public void onBgSyncStarted(String msg) {
                        }


                        @Override
                        public void onBgSyncFinished(Intent resultIntent) {
                        }


                        @Override
                        public void onBgSyncAborted() {
                        }


                        @Override
                        public void onSaveFinish() {
                            onSuccess();
                        }


                        @Override
                        public void onSaveAborted(@Nullable ValidationResult vr) {
                            // A save rejected as "not changed", or validated, still counts as
                            // saved, so the viewer opens. A null result is treated as a failure
                            // and only hides the dialog.
                            boolean isSaved = vr != null
                                    && (vr.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED
                                        || vr.resultType == ValidationResult.ResultType.VALID);
                            if (isSaved) {
                                onSuccess();
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAttachedToActivity()) {
                                            hideProgressDialog();
                                        }
                                    }
                                });
                            }
                        }


                        @Override
                        public void onSaveSkipped() {
                            onSuccess();
                        }


                        // Callbacks may arrive off the main thread, so the viewer is started
                        // through mHandler, and only while still attached.
                        private void onSuccess() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    hideProgressDialog();
                                    if (fullScreen) {
                                        startGalleryActivity(uriFinal, pos < 0 ? 0 : pos);
                                    } else {
                                        startOcrIdentify(uriFinal);
                                    }
                                }
                            });
                        }


                        @Override
                        public void onSyncFinished() {
                        }
                    };
                    showProgressDialog(3415);
                    if (saveIntermediate(false, false, saveCallback)) {
                        return;
                    } else {
                        hideProgressDialog();
                    }
                } else {
                    downloadRes(uri, false, attachment, true);
                }
            } else {
                // Substring match, so any MIME type containing "pdf" (for example
                // "application/pdf") takes the PDF path.
                if (attachment.mMime != null && attachment.mMime.contains("pdf")) {
                    defaultActionToOpenPDF(attachment);
                } else {
                    viewAttachment(uri, attachment.mMime);
                }
            }
        } catch (Exception e) {
            // Any failure while opening an attachment is logged and shown to the user as a short
            // toast.
            LOGGER.error(e);
            ToastUtils.showToast(e.toString(), Toast.LENGTH_SHORT);
        }
    }


    public void createNewGoogleDoc(GoogleDrive.GoogleDocType type, String title) {
        showProgressDialog(3431);
        mEditTextContent.createNewDriveLink(title, type.getMime());
    }


    public static NewNoteFragment<?> newInstance(AppAccount account, ContentClass contentClass) {
        // Business cards take priority over the editor choice, and no editor tracking is sent for
        // them.
        if (contentClass.equals(ContentClass.BIZ_CARD)) {
            return new CardscanNoteFragment();
        } else if (NavigationManager.useCommonEditor()) {
            trackEditor(account, true);
            return new CeNoteFragment();
        } else {
            trackEditor(account, false);
            return new NativeEditorNoteFragment();
        }
    }

    public void initExistingNote(Intent intent) {
        initExistingNote(intent, false, null, true);
    }

    public void stopRecord(final Runnable runnable) {
        LOGGER.debug("stopRecord: " + runnable);
        showProgressDialog(3386);
        // Volatile, so threads other than this one see the stop at once.
        mbVoiceRecording = false;
        pauseTimer();
        // Stops the phone-state monitor from running again through mHandler.
        mHandler.removeCallbacks(mMonitorPhoneStateRunnable);
        // Without microphone permission, the runnable still runs, on the calling thread, and the
        // method returns.
        if (!PermissionManager.instance().hasPermission(Permission.MICROPHONE)) {
            SystemUtils.reportException(new IllegalStateException("stopRecord(): Should not be possible to reach stopRecord() without permissions"));
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // Finish the recording off the calling thread
        new Thread(new StopRecordTask(runnable)).start();
    }

    /**
     * Stops the recording and checks the resulting file, posting UI work to mHandler. Each early exit
     * runs onDoneCallback once if it is non-null. On success the callback is handed to
     * InsertRecordingTask instead.
     */
    public class StopRecordTask implements Runnable {

        public final Runnable onDoneCallback;

        public StopRecordTask(Runnable runnable) {
            this.onDoneCallback = runnable;
        }

        @Override
        public void run() {
            File file;
            // This test preference adds a 3000 ms wait before stopping. An interrupt only ends the
            // wait early.
            if (Pref.Test.CE_DELAY_STOP_RECORD.getValue()) {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                }
            }
            try {
                // Its return value is ignored. Any exception from it or from stopRecording takes the
                // error path below.
                isNoteReadyForAttachment();
                file = mRecordingController.stopRecording(mContext);
            } catch (Exception e) {
                handleRecordError();
                LOGGER.error("stopRecord exception", e);
                if (this.onDoneCallback != null) {
                    this.onDoneCallback.run();
                }
                return;
            }
            if (file == null || !file.exists()) {
                LOGGER.error("Failed to retrieve audio amr file");
                mHandler.post(new Runnable() {
                    /**
                     * Audio Attachment failed. The recorded audio file could not be retrieved.
                     */
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
                if (this.onDoneCallback != null) {
                    this.onDoneCallback.run();
                    return;
                }
                return;
            }
            mResultUri = Uri.fromFile(file);
            long length = file.length();
            if (length <= 0) {
                LOGGER.error("Audio file length is 0, aborting");
                mHandler.post(new Runnable() {
                    /**
                     * Audio Attachment failed. File size was 0, so unable to add an attachment to the note.
                     */
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
                if (this.onDoneCallback != null) {
                    this.onDoneCallback.run();
                    return;
                }
                return;
            }
            LOGGER.info("########## created new audio file=" + mResultUri);
            // The size is added before the insert task is posted, so it counts even if that task later
            // skips the insert.
            addNoteAttachmentSize(getVideoRecordMimeType(), length);
            String name;
            // SuperNoteFragment titles the attachment with the file name. Other fragments use the
            // current date and time in the default locale format.
            if (NewNoteFragment.this instanceof SuperNoteFragment) {
                name = file.getName();
            } else {
                name = DateFormat.getDateTimeInstance().format(new Date());
            }
            LOGGER.info("Setting title to: " + name);
            // mResultUri is cleared so the field no longer holds this recording. The posted task gets
            // the local copy.
            Uri uri = mResultUri;
            mResultUri = null;
            mHandler.post(new InsertRecordingTask(this, uri, name, length));
        }
    }

    public class InsertRecordingTask implements Runnable {

        public final StopRecordTask recordTask;

        public final Uri fileUri;

        public final String title;

        public final long fileLength;

        public InsertRecordingTask(StopRecordTask recordTask, Uri fileUri, String title, long fileLength) {
            this.recordTask = recordTask;
            this.fileUri = fileUri;
            this.title = title;
            this.fileLength = fileLength;
        }

        @Override
        public void run() {
            NewNoteFragment fragment = NewNoteFragment.this;

            fragment.hideRecordLayout();

            try {
                String mimeType = fragment.getVideoRecordMimeType();
                Attachment attachment = new Attachment(fragment.mContext, fileUri, 2, title, mimeType, fileLength, null, null);
                if (fragment instanceof SuperNoteFragment) {
                    attachment.setMark(fragment.mRecordingController.getMarks());
                }
                // At the size limit nothing is inserted. The stop action still ends with the original
                // callback.
                if (FileUtils.isArriveMax(fragment.getAccount().info(), fragment.getNoteSize(), fragment.isSpaceMember())) {
                    fragment.showNoteSizeExceededUI(fileUri);
                    fragment.onStopRecordActionEnd(this.recordTask.onDoneCallback);
                } else {
                    final RichTextComposerCe richTextComposerCe = fragment.mEditTextContent instanceof RichTextComposerCe
                            ? (RichTextComposerCe) fragment.mEditTextContent : null;
                    if (!(richTextComposerCe == null || richTextComposerCe.mCommandDispatcher == null)) {
                        // The placeholder callback is registered before insertAttachment is subscribed
                        // below.
                        richTextComposerCe.mCommandDispatcher.setSelection(new com.evernote.util.function.Consumer<Integer>() {
                            @Override
                            public void accept(Integer num) {
                                richTextComposerCe.mCommandDispatcher.insertBlockPlaceHolder();
                            }
                        });
                    }
                    // onErrorComplete turns an insert failure into completion, so
                    // onStopRecordActionEnd runs either way.
                    fragment.insertAttachment(attachment).onErrorComplete().subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            onStopRecordActionEnd(recordTask.onDoneCallback);
                        }
                    });
                }
            } catch (IOException e) {
                // An IOException skips the insert and ends the stop action, and the steps below
                // still run.
                LOGGER.error("Failed to add attachment", e);
                ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
                fragment.onStopRecordActionEnd(this.recordTask.onDoneCallback);
            }

            // Runs on every path above, including the size-limit and IOException paths.
            FeatureDiscoveryUtil.markComplete(fragment.mContext, "fd_new_audio");

            if (fragment.mbSilentSaveVoice) {
                // The flag is cleared before trySilentSave, so one request gives one silent save.
                fragment.mbSilentSaveVoice = false;
                fragment.trySilentSave();
            }

            LOGGER.info("########### audio save and added");
        }
    }

    public interface InitNoteCallback {
        void onSuccess();
    }

    public void initExistingNote(final Intent intent, final boolean editMode, final InitNoteCallback callback, final boolean autoDownloadImage) {
        LOGGER.info("initExistingNote()::start");

        setIsNewNote(false);

        // The delayed loading message is scheduled only on the first call for this fragment. After
        // 1 second it shows the stored title only if the note is still not loaded, no dialog is up
        // and mShowDialogAgain is still set.
        if (!mbIsExistingNote) {
            mShowDialogAgain = true;
            mLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((!mbIsNoteLoaded) && (!betterHasDialogsShowing())) {
                        if (mShowDialogAgain) {
                            mHandler.sendEmptyMessage(MSG_DLG_NOTE_OPEN_PROGRESS);
                            // show the title stored in the database while the note is loading
                            mEditTextTitle.setTextWithoutTriggeringTextChangedListeners(getAccount().notes().getNoteTitle(getGuid(), mIsLinked));
                        }
                    }
                }
            }, 1000L);
        }

        mbIsExistingNote = true;

        startNoteInitTask(new NoteInitTask() {

            private NoteIntent noteIntent;
            private Map<String, Attachment> attachmentMap;

            // resources passed in the intent take precedence over the ones stored in the note
            private List<DraftResource> getResourceList() throws IOException {
                if (intent != null && intent.hasExtra("android.intent.extra.STREAM")) {
                    return parseResourcesFromBundle(intent.getExtras());
                }
                return mNote.allResources(isRteNote());
            }

            @SuppressLint("CheckResult")
            @Override
            public Boolean doInBackground() throws Exception {
                // The guid is captured before updateGuidWithTimeout, which can change it, so the
                // log below can report both the start and current guid.
                String tmpGuid = getGuid();
                boolean noteCreated = false;
                boolean draftNoteCreated = false;
                try {
                    //populate mNote and copy stuff from the matching draft, if it exists
                    if (!updateGuidWithTimeout()) {
                        throw new Exception("Failed to acquire draft lock on guid:" + getGuid());
                    }

                    boolean fetchNoteSuccess = fetchNoteFromServerIfSingleOrPublicShare(getAccount());
                    if (!fetchNoteSuccess) {
                        return false;
                    }

                    if (isNoteLockRequired() && checkNoteLockBeforeLoad(intent)) {
                        return false;
                    }

                    // check if note has upsync error
                    if (!isSpaceMember()) {
                        UpsyncFailureDialogActivity.startIfNoteHasErrors(mActivity, getGuid(), mIsLinked).run();
                    }

                    if (checkNoteCorrupted()) {
                        return false;
                    }

                    if (isStoragePermissionRequired(intent) && PermissionManager.instance().askForPermission(Permission.STORAGE) == PermissionManager.GrantResult.DENIED) {
                        LOGGER.error("storage permission denied");
                        return false;
                    }

                    noteIntent = NoteIntent.of(intent);
                    mbHasIncomingChangesFromIntent = noteIntent.hasIncomingChanges();
                    // A draft is created instead of a plain note object when the draft is wanted
                    // now or the intent carries changes that must be applied to it.
                    if (shouldCreateDraftNow() || mbHasIncomingChangesFromIntent) {
                        draftNoteCreated = createDraftObject(false);
                    } else {
                        noteCreated = createNoteObject();
                    }


                    // Permission check for notebook.
                    if (mNote == null) {
                        return false;
                    }

                    if (!fetchPermissions(true)) {
                        return false;
                    }

                    // Get notebook guid - from intent, or fall back to what exists in the note
                    String notebookGuid = noteIntent.getNotebookGuid();
                    if (notebookGuid == null) {
                        notebookGuid = mNote.getNotebookGuid();
                    }

                    if (notebookGuid == null) {
                        notebookGuid = getAccount().notes().getNotebookGuidForNote(getGuid(), mIsLinked);
                        if (notebookGuid != null) {
                            mNote.metaInfo().setTargetNotebook(notebookGuid, mIsLinked);
                        }
                    }
                    // An already known notebook guid is kept, and this one is only a fallback.
                    if (mNotebookGuid == null) {
                        setNotebookGuid(notebookGuid);
                    }

                    mWorkspaceName = getWorkspaceName(getAccount());
                    updateLastViewed(mIsLinked ? notebookGuid : null);

                    // The sizes are reset before summing so a repeated init does not add to totals
                    // from an earlier load.
                    mCurrentImageAttachmentSize = 0;
                    mCurrentAttachmentSize = 0;
                    if (mNote.isSimpleRichText()) {
                        List<DraftResource> allResources = getResourceList();
                        for (DraftResource draftResource : allResources) {
                            addNoteAttachmentSize(draftResource.mMime, draftResource.mLength);
                        }
                        // 104857600 bytes is 100 × 1024 × 1024, i.e. 100 MiB. CeNoteFragment is
                        // exempt from this limit. Over it, the dialog is shown and the init stops.
                        if (!(NewNoteFragment.this instanceof CeNoteFragment) && getCurrentAttachmentSize() > 104857600L) {
                            betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_DLG_IMAGE_SIZE_OVER_LIMIT);
                            return false;
                        }
                        attachmentMap = buildAttachmentMap(allResources, autoDownloadImage);
                    } else {
                        attachmentMap = Collections.emptyMap();
                    }

                    mConflictNoteGuid = mNote.metaInfo().getConflictNoteGuid();
                    mConflictNoteDate = getAccount().notes().getNoteCreationDate(mConflictNoteGuid, mIsLinked);

                    MetaInfoHelper.updateMetaInfoFromNote(getAccount(), getGuid(), isLinked(), isDeletedNote(), mNote.metaInfo(), false);

                    // The init succeeds only if the notes helper is available, even after all the
                    // steps above passed.
                    return ensureNotesHelper();

                } catch (Exception e) {
                    LOGGER.error("Couldn't init note, start GUID " + tmpGuid +
                                    ", current GUID " + getGuid() +
                                    ", noteCreated:" + noteCreated +
                                    ", draftNoteCreated:" + draftNoteCreated,
                            e);
                    // The exception is rethrown so that result() receives it and shows the
                    // matching error.
                    throw e;
                }
            }

            @Override
            public void onSuccess() {
                try {
                    // The callback runs before the header and editor are set up.
                    if (callback != null) {
                        callback.onSuccess();
                    }

                    if (isRteNote()) {
                        mViewPresenceLayout.setVisibility(View.GONE);
                    }
                    initNoteHeaderView();

                    final ContentClass contentClass = mNote.getContentClass();
                    // Editing starts only once the editor for the note's content class reports
                    // ready, not right after the switch call.
                    mEditTextContent.switchToEditor(contentClass.getEditor(), new RichTextComposer.IEditorSwitchObservable() {
                        @Override
                        public void onEditorReady() {
                            try {
                                startEditing(noteIntent, attachmentMap, editMode);
                                if (mbIsSimpleRichText) {
                                    // The size dialog is shown once the note reaches the account
                                    // maximum, unless the exceeded flag is already set in the
                                    // state mask. Space members never see it.
                                    if (getNoteSize() >= getAccount().info().getNoteSizeMax() && !NoteStateMask.isExceededSizeSet(mNoteStateMask)) {
                                        if (!isSpaceMember()) {
                                            betterShowDialog(DLG_NOTE_TOO_BIG_TO_EDIT);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LOGGER.error("initExistingNote()", e);
                                SystemUtils.reportException(e);
                            }
                        }
                    });

                } catch (Exception e) {
                    LOGGER.error("initExistingNote()", e);
                    SystemUtils.reportException(e);
                }
            }

        });
    }

    public boolean saveIntermediate(boolean sync, boolean generateDraftNow, Draft.SaveCallback cad) {

        return saveIntermediate(sync, generateDraftNow, false, cad);
    }

    public boolean saveIntermediate(final boolean sync, boolean generateDraftNow, boolean syncDraftIfNonExistent, final Draft.SaveCallback cad) {

        LOGGER.info("saveIntermediate()::sync=" + sync
                + "++++++++++++++++++++++++++++++++++");
        mHandler.removeMessages(MSG_DEFERRED_SAVE);
        // Without a draft, or for a note that is not simple rich text, nothing is saved and false
        // is returned. A sync can still be started if the caller asked for one.
        if (mDraftNote == null || !mbIsSimpleRichText) {
            LOGGER.info("draft is null or complex rich text");
            if (syncDraftIfNonExistent) {
                // if we haven't created a draft, but still want to sync, start it now
                LOGGER.debug("if we haven't created a draft, but still want to sync, start it now");
                Draft.callBgSyncStartedIf(cad, getGuid());
                SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                        new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
                        "note save intermediate," + getClass().getName());
            } else {
                LOGGER.debug("Draft save aborted");
                Draft.callSaveAbortedIf(cad, null);

            }
            return false;
        } else {
            // Draft is not null
            // hold the draft while a voice recording, an open ink editor or pending edits still need saving
            final Draft draftNote = mDraftNote;
            boolean holdDraftForPendingEdits = false;
            // The draft is held while an active voice recording, an open ink editor or dirty edits
            // need to be flushed. Every path in the callback below must release it exactly once.
            if (mbVoiceRecording
                    || (mEditTextContent != null && mEditTextContent.isIsInkEditorOpen())
                    || verifyDirtyStateImmediate()) {
                holdDraftForPendingEdits = true;
            }
            if (holdDraftForPendingEdits) {
                holdDraftForPendingEdit(mDraftNote);
            }

            final boolean finalHoldDraftForPendingEdits = holdDraftForPendingEdits;
            com.evernote.util.function.Consumer<Boolean> dirtyCheckCallback = new com.evernote.util.function.Consumer<Boolean>() {
                @Override
                public void accept(Boolean noteModified) {
                    mSuppressSaveToast = false;

                    final ValidationResult nbValidation = validateNote();
                    if (nbValidation.hasError()) {
                        Draft.callSaveAbortedIf(cad, nbValidation);
                        if (finalHoldDraftForPendingEdits) {
                            mDraftNote.release();
                        }
                        LOGGER.debug("Note validation failed " + nbValidation + " aborting save");
                        return;
                    }

                    // A save happens even for an unmodified note when a sync was requested or the
                    // draft is held for pending edits.
                    if (noteModified || sync || draftIsHeldForPendingEdits()) {

                        mModificationManager.setSaveState(NoteModificationManager.SaveState.SAVING);

                        // Finalize audio recording, save the file and bind the resource to the note
                        if (mbVoiceRecording) {
                            LOGGER.debug("Voice recording active, save the audio file first and add to the editor");
                            stopRecord(new Runnable() {
                                @Override
                                public void run() {
                                    LOGGER.debug("Voice recording added to editor, saving now .. ");
                                    saveDrafts(false, sync, cad);
                                    if (finalHoldDraftForPendingEdits) {
                                        draftNote.release();
                                    }
                                }
                            });

                        } else if (mEditTextContent != null && mEditTextContent.isIsInkEditorOpen()) {
                            LOGGER.debug("Handwriting active, save the handwriting file first and add to the editor");
                            mEditTextContent.saveOpenInk(new RichTextComposer.InkSaveCallback() {
                                @Override
                                public void onSave(boolean inkSaved) {
                                    LOGGER.debug("Handwriting added to editor, saving now ...");
                                    saveDrafts(false, sync, cad);
                                    if (finalHoldDraftForPendingEdits) {
                                        draftNote.release();
                                    }
                                }
                            });
                        } else {
                            //no editor specific things to do, save draft
                            saveDrafts(false, sync, cad);
                            if (finalHoldDraftForPendingEdits) {
                                draftNote.release();
                            }
                        }
                    } else {
                        LOGGER.debug("note not dirty, skipping save");
                        Draft.callSaveSkippedIf(cad);
                        if (finalHoldDraftForPendingEdits) {
                            draftNote.release();
                        }
                    }
                }
            };

            Optional<Boolean> ret = Optional.empty();
            // With generateDraftNow the dirty check runs synchronously, and a CeNoteFragment is
            // always treated as modified. Otherwise the check may complete later through the
            // callback.
            if (generateDraftNow) {
                if ((this instanceof CeNoteFragment) || verifyDirtyStateImmediate()) {
                    dirtyCheckCallback.accept(true);
                } else {
                    dirtyCheckCallback.accept(false);
                }
            } else {
                ret = verifyDirtyState(dirtyCheckCallback);
            }
            // When the check ran synchronously, or verifyDirtyState gives no value, true is
            // returned.
            return ret.orElse(true);
        }
    }

    public static NewNoteFragment<?> newInstance(final Intent intent, final AppAccount appAccount, ContentClass contentClass) {

        final NewNoteFragment<?> fragment = newInstance(appAccount, contentClass, SuperNoteHelperKt.getSourceByIntent(intent, appAccount), intent);
        // The intent is stored on the fragment after construction so later handling can read it.
        fragment.mIntent = intent;
        return fragment;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // This always returns true. Attachments from SEND_MULTIPLE are added only to the same note
        // and only when it is not read-only.
        boolean success = true;
        if (isDifferentNote(intent)) {
            NoteIntent noteIntent = NoteIntent.of(intent);
            loadNewNote(intent, noteIntent.getNoteGuid());
        } else if (TextUtils.equals("android.intent.action.SEND_MULTIPLE", intent.getAction()) && !isReadOnly()) {
            addAttachmentsFromIntent(intent);
            GATracker.trackEvent("file_drag", "drag_to_note_suc", "");
        }

        return success;
    }

    @WorkerThread
    public boolean fetchPermissions(boolean userConnectedCheck) {
        final String lockedGuid = mNotebookGuid;
        try {
            NotebookManager.getInstance().lockEditing(lockedGuid);

            String realNotebookGuid = NotebookManager.getInstance().getUpdatedGuid(getAccount(), mNotebookGuid);
            LOGGER.debug("ttttttttt fetchPermissions(): " + mNotebookGuid + " -> " + realNotebookGuid);
            mNotebookGuid = realNotebookGuid;
        } finally {
            try {
                NotebookManager.getInstance().unlockEditing(lockedGuid);
            } catch (Exception ex) {
            }
        }

        // Get the permissions using the guid
        setPermissions(fetchPermissions(userConnectedCheck, mIsLinked, getGuid(), mNotebookGuid));
        LOGGER.debug("ttttttttt fetchPermissions(): " + getGuid() + "/" + mIsLinked + "/" + mNotebookGuid +
            " with Permissions:" + (mPermissions != null ? mPermissions.toString() : null));

        // A note without content-update permission fails this check only when handleReadOnlyNote
        // returns false.
        if (mPermissions.mNoUpdateContent && !handleReadOnlyNote())
            return false;

        return true;
    }

    public void viewAttachment(Uri uri, String mimeType) {
        LOGGER.info("opening uri: " + uri + " with mime:" + mimeType);
        mLastMimeType = mimeType;

        // Both an unviewable mime type and a failure to launch the viewer end in the same dialog.
        boolean canViewMimeType = MimeUtil.canViewMimeType(uri, mimeType);

        try {
            if (!canViewMimeType) {
                betterShowDialog(DLG_UNSUPPORTED_ATTACHMENT);
            } else {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // The extra carries whether PDF annotation is available for this account.
                intent.putExtra("is_evernote_premium", Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));
                getFileSharing().shareInIntentCompat(intent, getAccount().getUserId(), uri, FileSharing.Mode.READ, mimeType);
                startActivity(intent);
            }
        } catch (Exception e) {
            betterShowDialog(DLG_UNSUPPORTED_ATTACHMENT);
            LOGGER.info("viewAttachment - failed to view attachment: ", e);
        }
    }

    public boolean canConfigurePaddingForView(int mLoadedViewId) {
        // Only the note content view is excluded from padding configuration.
        return mLoadedViewId != com.obnevio.everconnection.R.id.note_content;
    }

    public abstract void discardChangesAndExitEditMode() throws IOException;

    /**
     * @return ContentClass for the new note
     */
    @Nullable
    public ContentClass getContentClass() {
        // By default no content class is given, and callers must handle null.
        return null;
    }

    @Override
    public int getDialogId() {
        return 3375;
    }

    @Override
    public int getEnmlLengthExceededDialogId() {
        return 3429;
    }

    public abstract boolean checkNoteLockBeforeLoad(Intent incomingIntent);

    public boolean canUseRichTextToolbar() {
        return true;
    }

    @MenuRes
    public abstract int getDefaultMenuResId();

    public boolean isSafeActivity(int requestCode) {
        return (requestCode == 117
                || requestCode == 103
                || requestCode == 3
                || requestCode == 116
                || requestCode == 2
                || requestCode == 1);
    }

    public boolean isSafeAudioRecordingActivity(int requestCode) {
        return false;
    }

    @Override
    public String getGaName() {
        return "NewNoteFragment";
    }

    @LayoutRes
    public abstract int mainLayoutId();

    @Override
    public boolean shouldShowTopBanner() {
        return true;
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    @Override
    public int quotaExceededDialogId() {
        return 3425;
    }

    public abstract boolean isUserEditing();

    @VisibleForTesting
    public abstract boolean hasEditorImplLoadedNote();

    /**
     * Whether note content is read-only.
     */
    public abstract boolean isReadOnly();

    public abstract boolean handleReadOnlyNote();

    public abstract void handleNoLockOnResume();

    public boolean handleCustomSave() {
        return false;
    }

    public void stopShowKeyboard() {
    }

    @Override
    public boolean isRteNote() {
        return false;
    }

    public boolean isSuperNote() {
        return false;
    }

    public boolean isInEditMode() {
        return true;
    }

    public boolean isHistoryNote() {
        return false;
    }

    public boolean isUndoRedoSupported() {
        return true;
    }

    public boolean hideMenuDuringRecording() {
        return true;
    }

    public boolean shouldFinishActivityOnEditFinished() {
        return true;
    }

    public String getSnapShot() {
        return "";
    }

    public abstract Drawable getHomeDrawableNoRecording();

    @Override
    public boolean shouldListenSharedPreferencesChange() {
        return true;
    }

    public abstract void setupDragListeners();

    public abstract void shouldShowClipperUpsell(Runnable runnable);

    public abstract void showDecryptedText(String text) throws Exception;

    public void onServiceLevelChanged() {
    }

    public void initRteToast() {

    }

    public final void showSharePrompt() {
    }

    public void setRichTextFromNoteDone() {

    }

    ///////////////////////////////////////////////////////
    // HELPER CLASSES
    ////////////////////////////////////////////////////////

    public class DefaultDraftInterface implements DraftSaveInterface {

        @Override
        public void getMetaInfo(MetaInfo metaInfo) {
            LOGGER.debug("getMetaInfo()");

            // Read before the save state is set to SAVING. The value is used further down to drop
            // the SKITCH content class once note fields have been edited.
            final boolean isNoteFieldChanged = mModificationManager.hasNoteChanged();
            mModificationManager.setSaveState(NoteModificationManager.SaveState.SAVING);

            //updating location
            if (mIsLocationSet) {
                metaInfo.setPosition(mPosition).setAddress(mAddress);
                if (!Evernote.isPublicBuild())
                    LOGGER.debug("getMetaInfo, mIsLocationSet: true, " + mPosition + ", " + mAddress);
            } else if (!mbIsExistingNote) {
                try {
                    LocationManager locationManager = SystemService.locationManager(mContext);
                    if (locationManager != null) {
                        LOGGER.debug("getMetaInfo()::locationManagerNotNull");
                        // Location updates stop once a save begins. A fix that arrives after this
                        // point is not written to this draft.
                        locationManager.removeUpdates(mLocationListener);
                        // mCurrentLocation is volatile, so it is copied once. The null check and
                        // the use then see the same fix.
                        Location location = mCurrentLocation;
                        if (location != null) {
                            metaInfo.setPosition(com.evernote.location.Position.fromLocation(location)).setAddress(mAddress);
                            if (!Evernote.isPublicBuild())
                                LOGGER.debug("getMetaInfo, mIsLocationSet: false, mbIsEditNote: false, Latitude:" + location.getLatitude() + ", Longitude:" + location.getLongitude() + ", " + mAddress);
                        }
                    }
                } catch (SecurityException e) {
                    LOGGER.error("initLocationUpdates() Security Exception::error" + e.toString(), e);
                } catch (Exception e) {
                    LOGGER.error("metaInfo", e);
                }
            }

            // When the note is linked and the target guid is the owner guid of the note's current
            // linked notebook, no notebook move or space change is recorded. Any lookup failure
            // leaves this false, and the normal handling below runs.
            boolean linkedNotebooksOk = false;
            try {
                if (isLinked() && !(TextUtils.equals(metaInfo.getNotebookGuid(), mNotebookGuid))) {
                    // Check if old or new notebook is owned by current linked notebook owner
                    LinkedNotebookLinkInfo linkedLinkedNotebook = getAccount().notebooks().getLocalLinkedNotebookLinkInfo(metaInfo.getNotebookGuid());
                    if (linkedLinkedNotebook != null && TextUtil.equals(linkedLinkedNotebook.ownerNotebookGuid, mNotebookGuid)) {
                        linkedNotebooksOk = true;
                    }
                }
            } catch (Exception ex) {
                // Ignore
            }

            if (!linkedNotebooksOk) {
                // A space change takes precedence over a plain target notebook. The target is set
                // only when the guid actually differs.
                if (willChangeNotebookSpace(metaInfo)) {
                    metaInfo.setNotebookSpaceChange(mNotebookGuid, mIsLinked);
                } else {
                    if (!TextUtils.equals(metaInfo.getNotebookGuid(), mNotebookGuid)) {
                        metaInfo.setTargetNotebook(mNotebookGuid, mIsLinked);
                    }
                }
            }

            metaInfo.setSourceUrl(mSourceUrl);
            Intent intent = mActivity.getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                if (bundle.containsKey("SOURCE_APP")) {
                    metaInfo.setSourceApplication(bundle.getString("SOURCE_APP"));
                }

                // Super, RTE super, pen kit and mindmap classes are never replaced by the class
                // carried in the launching intent.
                if (metaInfo.getContentClass() != ContentClass.RTE_SUPER_NOTE && metaInfo.getContentClass() != ContentClass.SUPER_NOTE && metaInfo.getContentClass() != ContentClass.PEN_KIT_NOTE && metaInfo.getContentClass() != ContentClass.MINDMAP) {
                    metaInfo.setContentClass(ContentClass.of(bundle));
                }

                if (bundle.containsKey("NOTEAPPDATA_KEY")
                        && bundle.containsKey("NOTEAPPDATA_VALUE")) {
                    String noteappdata_value = bundle.getString("NOTEAPPDATA_VALUE");
                    String noteappdata_key = bundle.getString("NOTEAPPDATA_KEY");
                    if (!TextUtils.isEmpty(noteappdata_value) && !TextUtils.isEmpty(noteappdata_key)) {
                        // With a content class present, its value is used as the app data key
                        // instead of the key from the intent. Both extras must be non-empty, or
                        // nothing is stored.
                        String key = metaInfo.getContentClass().isEmpty() ? noteappdata_key : metaInfo.getContentClass().value();
                        metaInfo.putAppDataMapValue(key, noteappdata_value);
                        LOGGER.debug("note app data is set=");
                    }
                }
            }
            // Runs after the intent handling, so an edited note never keeps the SKITCH class, even
            // when the intent supplied it.
            if (isNoteFieldChanged && ContentClass.SKITCH.equals(metaInfo.getContentClass())) {
                metaInfo.setContentClass(ContentClass.EMPTY);
            }
            // A source application from the intent takes precedence; the field is only the
            // fallback.
            if (metaInfo.getSourceApplication() == null) {
                metaInfo.setSourceApplication(mSourceApplication);
            }

            NoteTitle noteTitle = getNoteTitle();
            metaInfo.setTitle(noteTitle.mNoteTitle);
            // Quality comes from getNoteTitle when it supplies one. A title the user changed gets
            // -1. Otherwise the existing quality is left alone.
            if (noteTitle.mNoteTitleQualitySet) {
                metaInfo.setTitleQuality(noteTitle.mNoteTitleQuality);
            } else if (mbTitleChanged) {
                metaInfo.setTitleQuality(-1);
            }
            metaInfo.setReminder(mReminder);

            metaInfo.setNoteStateMask(mNoteStateMask);

            metaInfo.setConflictNoteGuid(mConflictNoteGuid);
        }

        @Override
        public List<DraftResource> getResources() {
            LOGGER.debug("getResources()");
            return mEditTextContent.getInlineResources();
        }

        @Override
        public Uri getSourceENMLUri() throws IOException {
            LOGGER.debug("getSourceENMLUri()");
            if (mEditTextContent != null) {
                mEditTextContent.getVisibility();
            }
            return null; //not handled here
        }

        @Override
        public NoteContent getSourceUriPair() throws IOException {
            LOGGER.debug("getSourceENMLUri()");
            TextComposer richTextLayout = mEditTextContent;
            // ENML is produced only while the composer is visible. A null result leaves content to
            // other sources.
            if (richTextLayout != null && richTextLayout.getVisibility() == View.VISIBLE) {
                return mEditTextContent.getCompleteENML(mNote.getContentClass() == ContentClass.RTE_SUPER_NOTE);
            }
            return null; //not handled here
        }

        @Override
        public List<String> getTags() {
            LOGGER.debug("getTags()");
            //noinspection unchecked
            return new ArrayList(mTagList);
        }

        @Override
        public boolean isContentChanged() {
            LOGGER.debug("DraftInterface: isContentChanged : mNewNote = " + mNewNote
                    + ", mContentChanged = " + mContentChanged);
            // A new note always counts as changed, so its first draft is saved even with no edits.
            if (mNewNote || mContentChanged) {
                return true;
            }

            if (mEditTextContent != null && mEditTextContent.isChanged()) {
                LOGGER.debug("DraftInterface: isContentChanged : mEditTextContent.isChanged() = true");
                return true;
            }
            return (mEditBox != null ? mEditBox.isChanged() : false);
        }


        @Override
        public boolean onSaveStart() {
            LOGGER.debug("onSaveStart()::");
            return true;
        }

        @Override
        public void onSaveFinish(String error, String newNoteGuid, boolean triedOnce) {
            LOGGER.debug("onSaveFinish::" + newNoteGuid + "::done=" + triedOnce + "::error=" + error);
            // The new guid is stored before the account check, so it is kept even when the
            // fragment exits early below.
            setGuid(newNoteGuid);
            checkNoteLockState();
            // On an account change nothing else runs: no success state, no error handling, no
            // toolbar refresh.
            if (shouldExitDueToAccountChange(mNote.metaInfo().getAccount())) {
                return;
            }
            ensureNotesHelper();

            if (TextUtils.isEmpty(error)) {
                // When a preference key was set in mSaveGuidOnSuccess, the saved note's guid is
                // written under that key.
                if (!TextUtils.isEmpty(mSaveGuidOnSuccess)) {
                    LOGGER.debug("onSaveFinish - saving " + newNoteGuid + " in " + mSaveGuidOnSuccess);
                    Preferences.writeString(mSaveGuidOnSuccess, newNoteGuid);
                }
                mModificationManager.setSaveState(NoteModificationManager.SaveState.SAVED);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshToolbar();
                    }
                });
                return;
            }
            // Any non-empty error marks the save as failed in the composer, including the ENML
            // validation error.
            mEditTextContent.onSaveFailed();

            if ("enml_val_err".equals(error)) {
                // The ENML dialog is shown only on the first attempt; after a retry the failure is
                // silent apart from onSaveFailed.
                if (!triedOnce) {
                    try {
                        betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_ENML_VALIDATION);
                    } catch (Exception e) {
                        LOGGER.error(e, e);
                    }
                }

            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For other errors the activity result becomes RESULT_CANCELED only once a
                        // retry has been made; the error text is shown as a toast either way.
                        if (triedOnce) {
                            setActivityResult(Activity.RESULT_CANCELED);
                        }
                        ToastUtils.showToast(error, Toast.LENGTH_LONG);
                        refreshToolbar();
                    }
                });
            }
        }

        @Override
        public void onAcceptedServerNoteOnConflict() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LOGGER.debug("onAcceptedServerNoteOnConflict -- reloading editor with note from DB");
                    // Reload the note from the DB into the editor.
                    initExistingNote();
                    // The note lock progress dialog is dismissed once the note is loaded.
                    mDismissNoteLockProgressOnLoad = true;
                }
            });
        }

        @Override
        public void releaseNotelock() {
            try {
                if (getAccount().getNoteLockManager().isNoteLocked(getGuid())) {
                    LOGGER.debug("lock:onResume() still locked");
                    stopNoteLockCheck();
                    getAccount().getNoteLockManager().unmanageNoteLock(getGuid());
                    getAccount().getNoteLockManager().releaseLock(getGuid(), mIsLinked, mIsBusinessNote, null);
                }
            } catch (Throwable t) {
                LOGGER.error(t, t);
            } finally {
                // Lock checking is disabled even when the lock was not held or releasing it threw.
                disableNoteLockCheck();
            }
        }

        @Override
        public Draft.ConflictResolution onConflictDetection(com.evernote.edam.type.Note note) {
            LOGGER.debug("onConflictDetection()");
            // The attach check is made under mLock; when detached, no resolution is chosen and
            // nothing else is touched.
            synchronized (mLock) {
                if (!isAttachedToActivity()) {
                    LOGGER.debug("Not attached to Activity, ignoring");
                    return Draft.ConflictResolution.NO_RESPONSE;
                }
            }

            if (mDraftNote != null && mDraftNote.getMetaInfo() != null) {
                // A note that is dirty in the DB counts as changed without asking the editor.
                final boolean isDirty = getAccount().notes().isNoteDirty(getGuid(), mIsLinked);
                boolean hasChanges = isDirty;
                if (!isDirty) {
                    try {
                        hasChanges = isNoteExistsUnsavedChanges(25);
                    } catch (InterruptedException e) {
                        LOGGER.error("onConflictDetection(): isNoteExistsUnsavedChanges error", e);
                    }
                }

                if (hasChanges) {
                    LOGGER.debug("Found changes in editor, creating a conflict note from the current editing session");
                    // Choosing a conflict note also arms mShowConflictDlgOnTitleChange, so the
                    // dialog appears on the next onMetaInfoChanged.
                    betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS);
                    mShowConflictDlgOnTitleChange = true;
                    return Draft.ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE;
                }
                LOGGER.debug("Found no changes in editor. Asking Draft to update the DB with the server copy and notify back.");
                return Draft.ConflictResolution.UPDATE_EDITOR_WITH_SERVER_COPY;
            } else {
                // A missing draft or meta info is treated like local changes, so editor content is
                // moved to a new note rather than overwritten.
                LOGGER.error("shouldn't happen, but draft was null. Creating conflict note as a fallback.");
                betterRemoveDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_LOCK_PROGRESS_STATUS);
                mShowConflictDlgOnTitleChange = true;
                return Draft.ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE;
            }
        }

        @Override
        public String getSimpleRichTextContent() throws IOException {
            //no op
            return null;
        }

        @Override
        public void onMetaInfoChanged(final MetaInfo metaInfo) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the draft changes the title, then it should also change the new title on the editor.
                    mEditTextTitle.setText(metaInfo.getTitle());
                    setNotebookGuid(metaInfo.getNotebookGuid());

                    if (mShowConflictDlgOnTitleChange) {
                        // The flag is cleared before the dialog is shown, so each conflict shows
                        // the dialog once.
                        mShowConflictDlgOnTitleChange = false;
                        betterShowDialog(FragmentIDs.FragmentDialogs.NEW_NOTE_CREATING_CONFLICT);
                    }
                }
            });
        }

        @Override
        public void setContentChanged(boolean changed) {
            // Only real transitions are logged; setting the same value again changes nothing.
            if (mContentChanged != changed) {
                LOGGER.debug("setContentChanged(): Changed to " + changed);
                mContentChanged = changed;
            }
        }
    }

    public class NoteWebViewClient extends RenderAwareWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Checked once outside the lock to skip the work after detach. Checked again inside,
            // because detach can happen before the lock is taken.
            if (!isAttachedToActivity()) {
                return;
            }
            synchronized (mLock) {
                if (isAttachedToActivity()) {
                    setNoteIsLoaded();
                }

                hideProgressDialog();
            }
            super.onPageFinished(view, url);
            // After a 100 ms delay the web view takes focus, scrolls back to the top and hides the
            // edit box. This runnable does not recheck attachment.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.requestFocus();
                    if (mMainScrollView != null) {
                            mMainScrollView.setScrollY(0);
                    }
                    mLayout.requestLayout();
                    mEditBox.setVisibility(View.GONE);
                }
            }, 100);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // While attached, every URL load is cancelled, so the page never navigates away. After
            // detach the WebView handles the load itself.
            synchronized (mLock) {
                if (!isAttachedToActivity()) {
                    return false;
                }
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if (!isAttachedToActivity()) {
                return;
            }
            synchronized (mLock) {
                // The progress dialog is hidden even when the fragment detached after the first
                // check. Only the error dialog needs the fragment attached.
                hideProgressDialog();
                if (isAttachedToActivity()) {
                    RenderAwareWebViewClient.LOGGER.error("onReceivedError()::errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
                    showNoteCannotOpenError();
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Bridge called from page script to open the native edit box for one text block of the
     * rendered note.
     */
    public class JSEditBlock extends EvernoteJavascriptInterface {

        @JavascriptInterface
        public void edit(final String indexStr, final String text, final String parent, final String weight,
                         final String decoration, final String styleStr) {
            // JavascriptInterface methods run on a WebView background thread. All view work is
            // posted to the UI handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A true result means the current edit box was handled, and this request is
                    // dropped.
                    if (handleExitEditBox(true)) {
                        return;
                    }
                    try {
                        // An index that fails to parse keeps the previous mEditTextIndex.
                        mEditTextIndex = Integer.parseInt(indexStr);
                    } catch (Exception e) {
                        LOGGER.error("", e);
                    }
                    showEditBox(mEditTextIndex == -2 || mEditTextIndex == -1);
                    if (!TextUtils.isEmpty(text)) {
                        Spannable spannable = (Spannable) Html.fromHtml(text);
                        final int len = spannable.length();
                        // Each style applies to the whole text when either the CSS value or the
                        // parent tag matches. Inclusive spans let characters typed at either edge
                        // inherit the style.
                        if ("bold".equalsIgnoreCase(weight) || "b".equalsIgnoreCase(parent)) {
                            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if ("italic".equalsIgnoreCase(styleStr) || "i".equalsIgnoreCase(parent)) {
                            spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if ("underline".equalsIgnoreCase(decoration) || "u".equalsIgnoreCase(parent)) {
                            spannable.setSpan(new UnderlineSpan(), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        // On failure the box is reset and the text set once more. A second failure
                        // is not caught.
                        try {

                            mEditBox.setSimpleText(spannable);
                        } catch (Exception e) {
                            LOGGER.error("EvernoteJavascriptInterface", e);
                            mEditBox.reset();
                            mEditBox.setSimpleText(spannable);
                        }
                    }
                }
            });
        }
    }

    public class ExtendedRichTextComposerWatcher implements RichTextComposer.RichTextComposerWatcher {

        @Override
        public boolean onResourceViewGroupClick(final Attachment attachment) {
            return onResourceViewGroupClick(attachment, false);
        }

        @Override
        public boolean onResourceViewGroupClick(final Attachment attachment, boolean posSelected) {
            // The clicked attachment is kept for later dialogs. Returning false does not mark the
            // click consumed.
            mClickedAttachment = attachment;
            viewAttachment(attachment, posSelected);
            return false;
        }

        @Override
        public boolean onResourceViewGroupLongClick(Attachment attachment) {
            mClickedAttachment = attachment;
            GATracker.trackEvent(
                    "internal_android_click", "NewNoteFragment",
                    "attachmentDialogOpen", 0);
            betterShowDialog(DLG_ATTACHMENT_OPTIONS);
            return true;
        }

        @Override
        public void save() {
            GATracker.trackEvent("internal_android_option", "NewNoteFragment", "saveContinue:k", 1);
            saveIntermediate(true, false, null);
        }

        @Override
        public void done() {
            onHomeIconClicked();
        }

        /**
         * For RTE notes a text-only change from the old edit box does not mark the note changed.
         * Any other change does.
         */
        @Override
        public void changed(boolean textOnly, boolean oldEditBox) {
            if (isRteNote()) {
                if (!textOnly) {
                    setNoteChanged();
                } else if (!oldEditBox) {
                    setNoteChanged();
                }
            } else {
                setNoteChanged();
            }
        }

        @Override
        public void todoAdded() {
            TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.CHECKLIST, true);
            // The to-do flag feeds the generated title, and the handler message recomputes it.
            if (mbGenerateAutoTitle) {
                mAutoTitle.mHasToDo = true;
                mHandler.sendEmptyMessage(MSG_GET_AUTO_TITLE);
            }
            // The callback runs at most once and is then cleared.
            if (mOneTimeTodoAddedCallback != null) {
                mOneTimeTodoAddedCallback.run();
                mOneTimeTodoAddedCallback = null;
            }
        }

        @Override
        public void todoRemoved() {
            if (mbGenerateAutoTitle) {
                mAutoTitle.mHasToDo = false;
                mHandler.sendEmptyMessage(MSG_GET_AUTO_TITLE);
            }
        }

        @Override
        public boolean onShowOptions(RichLink richLink, RichTextComposer.OptionSelectedCallback callback) {
            mClickedRichLink = richLink;
            mRichLinkOptionCallback = callback;
            betterShowDialog(DLG_RICHLINK_OPTIONS);
            return true;
        }

        @Override
        public void attachmentChanged() {
            // Resources arrive asynchronously. With auto title on, the title is rebuilt. Otherwise
            // a Ce composer only refreshes the options menu.
            if (mbGenerateAutoTitle || mEditTextContent instanceof RichTextComposerCe) {
                mEditTextContent.getInlineResources(new com.evernote.util.function.Consumer<List<DraftResource>>() {
                    @Override
                    public void accept(List<DraftResource> draftResources) {
                        if (mbGenerateAutoTitle) {
                            mAutoTitle.resetAttachment(draftResources);
                            mHandler.sendEmptyMessage(MSG_GET_AUTO_TITLE);
                        } else {
                            mActivity.invalidateOptionsMenu();
                        }
                    }
                });
            }
        }

        @Override
        public void showRichViewGroupDeleteConfirmation(IRichViewGroup richViewGroup) {
            mNavigationView = richViewGroup;
            betterShowDialog(DLG_DELETE_CONFIRMATION);
        }

        @Override
        public void decryptText(IRichViewGroup richView, EvernoteEncryptedTextSpan span, int id, int weight) {
            // Encrypted text is decrypted only by the native composer.
            throw new UnsupportedOperationException("native only");
        }
    }

    /**
     * Adapter for the options shown when the user taps on a RichLink in the editor
     */
    public class RichLinkOptionsDialogAdapter extends BaseAdapter {

        /**
         * Labels are read when the adapter is built, so mActivity must already be an
         * EvernoteFragmentActivity at that point.
         */
        public final RichLink.Option COPY = new RichLink.Option("copy", mActivity.getString(R.string.copy_url));
        public final RichLink.Option SETTINGS = new RichLink.Option("richlink_settings", mActivity.getString(R.string.settings));
        public final ArrayList<RichLink.Option> dataSet = new ArrayList<>();
        public final RichLink richLink;

        public RichLinkOptionsDialogAdapter(RichLink rl) {
            richLink = rl;
            dataSet.add(COPY);
            dataSet.add(SETTINGS);
        }

        public void clean() {
            dataSet.clear();
        }

        @Override
        public int getCount() {
            return dataSet.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed; callers map a position to an option through onClick or
            // convertChoiceToId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = View.inflate(mActivity, R.layout.simple_list_item_1, null);
            }

            TextView textView = (TextView) view;
            textView.setText(dataSet.get(position).displayText);

            return view;
        }

        public void onClick(int dialogChoice) {
            // Options are dispatched by id; ids other than "copy" and "richlink_settings" go to
            // mRichLinkOptionCallback, and are dropped when it is null.
            String id = dataSet.get(dialogChoice).id;
            switch (id) {
                case "copy": {
                    // Exactly one toast is shown: success when setText returns, operation_failed
                    // when the clipboard is missing or throws a NullPointerException.
                    boolean copied = false;
                    ClipboardManager clipboard = SystemService.clipboardManager(mContext);
                    if (clipboard != null) {
                        try {
                            clipboard.setText(richLink.url);
                            ToastUtils.showToast(R.string.clipboard_copy_success, Toast.LENGTH_SHORT);
                            copied = true;
                        } catch (NullPointerException ex) {
                            copied = false;
                        }
                    }

                    if (!copied) {
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_SHORT);
                    }

                    break;
                }
                case "richlink_settings":
                    // mContext is the application context; the activity is started through the
                    // fragment.
                    Intent intent = new Intent(mContext, EvernotePreferenceActivity.class);
                    intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotesPreferenceFragment.class.getName());
                    startActivity(intent);
                    break;
                default:
                    if (mRichLinkOptionCallback != null) {
                        mRichLinkOptionCallback.onOptionSelected(dataSet.get(dialogChoice).id);
                    }
                    break;
            }
        }
    }

    /**
     * Adapter for the options shown when the user taps on an attachment in the editor
     */
    public class AttachOptionsDialogAdapter extends BaseAdapter {
        /**
         * Each option is keyed by its string resource id, so one int both picks the action in
         * onClick and serves as the label in getView.
         */
        public static final int COPY = R.string.ab_copy;
        public static final int DOWNLOAD = R.string.download;
        public static final int EDIT = R.string.edit;
        public static final int PLAY = R.string.play;
        public static final int REMOVE = R.string.remove;
        public static final int VIEW = R.string.view;
        public static final int EDIT_HANDWRITING = R.string.edit_handwriting;
        public static final int MARKUP_PDF = R.string.markup_pdf;
        public static final int EDIT_DUPLICATE = R.string.edit_duplicate;
        public static final int MARKUP_IMAGE = R.string.two_word_mark_up;
        public static final int OCR = R.string.extract_text;
        public static final int AUDIO_TRANSCRIPTION = R.string.audio_transcribe;
        public final ArrayList<Integer> mDataSet = new ArrayList<Integer>();

        /**
         * Only the enclosing fragment creates this adapter; mDataSet is filled by the caller, and
         * its order is the order shown.
         */
        private AttachOptionsDialogAdapter() {}

        public void clean() {
            mDataSet.clear();
        }

        public void onClick(int dialogChoice) {
            // Clear the focus from the web view before launching any action
            if (mEditTextContent instanceof RichTextComposerCe) {
                LOGGER.debug("bridge clearfocus");
                ((RichTextComposerCe) mEditTextContent).clearFocusFromWebView();
            }


            // dialogChoice is a position in mDataSet, not an option id.
            int idx = mDataSet.get(dialogChoice);
            switch (idx) {
                case PLAY:
                case VIEW: {
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentView", 0);
                    // Only view, handwriting edit and a successful remove dismiss dialog 3385
                    // here.
                    viewAttachment(mClickedAttachment);
                    mActivity.dismissDialog(DLG_ATTACHMENT_OPTIONS);
                    break;
                }
                case EDIT_DUPLICATE:
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentEditDuplicate", 0);
                    // No break here on purpose: EDIT_DUPLICATE sets the duplicate flag, then falls
                    // through into EDIT, so both tracking events fire and the same edit path runs.
                    mClickedAttachmentDuplicate = true;
                case EDIT: {
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentEdit", 0);
                    onClickEditAttachment(mClickedAttachment, false);
                    break;
                }
                case MARKUP_IMAGE:
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentEditMarkup", 0);
                    handleMarkupImage(mClickedAttachment);
                    break;
                case EDIT_HANDWRITING: {
                    mEditTextContent.editInk(mClickedAttachment);
                    mActivity.dismissDialog(DLG_ATTACHMENT_OPTIONS);
                    break;
                }
                case MARKUP_PDF:
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "pdfEditMarkup", 0);
                    handleMarkupPDF(mClickedAttachment, true);
                    break;
                case DOWNLOAD: {
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "download", 0);
                    // The export is keyed by the attachment's URI string together with the note's
                    // guid and linked flag.
                    exportResource(getAccount(), mClickedAttachment.getUri().toString(), getGuid(), mIsLinked);
                    break;
                }
                case COPY: {
                    copyAttachment();
                    break;
                }
                case REMOVE: {
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentRemove", 0);
                    // Remove only acts when an attachment was clicked; otherwise the dialog stays
                    // open.
                    if (mClickedAttachment != null) {
                        removeAttachment(mClickedAttachment);
                        mActivity.dismissDialog(DLG_ATTACHMENT_OPTIONS);
                    }
                    break;
                }
                case OCR: {
                    identifyImage(mClickedAttachment);
                    GATracker.trackEvent("note", "click_ocr_btn", "photo_option");

                    break;
                }
                case AUDIO_TRANSCRIPTION: {
                    // Transcription needs both the note and the clicked attachment; without them
                    // the click is dropped silently.
                    if (mNote == null || mClickedAttachment == null) {
                        return;
                    }

                    TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "audio", "bottom_click_asr", getNoteGuid());

                    // The attachment's resource hash is passed to the transcribe controller as a
                    // hex string.
                    String hash = EDAMResourceAdapter.bytesToHex(mClickedAttachment.mResourceHash);
                    // The cast goes through the raw NewNoteFragment type so that this fragment,
                    // whatever its composer type, can be passed where a
                    // NewNoteFragment<RichTextComposerCe> is expected; the compiler does not check
                    // this.
                    new NoteTranscribeController((NewNoteFragment<RichTextComposerCe>) (NewNoteFragment) NewNoteFragment.this, TranscribeType.AUDIO_UNO_NOTE.getValue()).preTranscribe(getGuid(), mNote, hash);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return mDataSet.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.simple_list_item_1, null);
            }
            TextView tv = (TextView) convertView;
            int idx = mDataSet.get(position);
            if (idx == OCR) {
                int color = mActivity.getResources().getColor(R.color.ocr_color_green);
                String textToShow = mActivity.getString(idx);
                // The OCR label must contain the ocr_new string; the green span runs from where
                // that string starts to the end of the label.
                int idxColorStart = textToShow.indexOf(mActivity.getString(R.string.ocr_new));
                SpannableStringBuilder ssb = new SpannableStringBuilder(textToShow);
                ssb.setSpan(0, 0, idxColorStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(
                        new ForegroundColorSpan(color),
                        idxColorStart,
                        textToShow.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                tv.setText(ssb);
            } else {
                // Other options use their resource id directly as the label.
                tv.setText(idx);
            }
            return convertView;
        }

        /**
         * Maps a list position to its option id, for example position 0 gives whichever option was
         * added first.
         */
        public int convertChoiceToId(int choice) {
            return mDataSet.get(choice);
        }

    }

    public static class Extra extends SingleNoteFragment.Extra {
        public static final String EXTRA_NOTE_GUID = "note_guid";

        public static final String EXTRA_NOTE_LOCK_USER_ID = "note_lock_userid";
        public static final String EXTRA_NB = "NOTEBOOK_GUID";
        public static final String EXTRA_IS_DEFAULT_NOTEBOOK = "EXTRA_IS_DEFAULT_NOTEBOOK";
        public static final String EXTRA_FROM_USER_INACTIVE_NOTIFICATION =
                "USER_INACTIVE_NOTIFICATION";

        public static final String EXTRA_IS_NOTE_LOCKABLE = "note_lock";
        public static final String EXTRA_CO_SPACE_NOTEBOOK_ID = "EXTRA_CO_SPACE_NOTEBOOK_ID";
        public static final String EXTRA_CO_SPACE_ID = "EXTRA_CO_SPACE_ID";
        public static final String EXTRA_NOTE_FORCE_EDIT = "force_edit";
        public static final String EXTRA_LINKED_NB = "LINKED_NOTEBOOK_GUID";
    }

    public interface AttachmentCallback {
        void onAttachmentFound(boolean isPdf);
    }

}
