package com.evernote.note.composer.richtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.account.AccountType;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.Editor;
import com.evernote.android.ce.EditorManager;
import com.evernote.android.ce.event.ActionNotificationPipeline;
import com.evernote.android.ce.event.ActionNotificationResponse;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.SnackbarActionNotificationFactory;
import com.evernote.android.ce.template.TemplateFeature;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.client.AppAccount;
import com.evernote.config.ConfigurationManager;
import com.evernote.database.type.Resource;
import com.evernote.database.type.ResourceDownloadState;
import com.evernote.enml.ENMLInfo;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.CeResourceCache;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeInterface;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeUndoManager;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.note.composer.richtext.ce.FakeScrollbar;
import com.evernote.provider.FileHelper;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.Global;
import com.evernote.util.JSONBuilder;
import com.evernote.util.MimeUtil;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.ViewUtil;
import com.evernote.util.function.Optional;
import com.evernote.util.http.EvernoteOkHttpClient;
import com.obnevio.note.composer.richtext.ce.AudioWaveDataManager;
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher;
import com.obnevio.note.composer.richtext.ce.CommonEditorStyle;
import com.obnevio.note.composer.richtext.ce.event.CeEventContext;
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter;
import com.obnevio.note.composer.richtext.ce.event.IContentChangedEventListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import kotlin.NotImplementedError;
import org.json.JSONObject;

public class RichTextComposerCe extends RichTextComposer<CeNoteFragment> implements CeInterface, CeCommandDialog.CeCommandDialogCallback, SoftKeyboardStateHelper.SoftKeyboardStateListener, IContentChangedEventListener, CeJavascriptBridge.TrackerDelegate {

    public static final String COUNT_CHARS_WITHOUT_SPACES = "charsWithoutSpaces";
    public static final String COUNT_CHARS_WITH_SPACES = "charsWithSpaces";
    public static final String COUNT_LINES = "lines";
    public static final String COUNT_PARAGRAPHS = "paragraphs";
    public static final String COUNT_WORDS = "words";
    public static final String EMPTY_NOTE_ENML = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><div><br /></div></en-note>";
    public static final String FIRST_LINE = "firstLine";
    public static final String FORCE = "force";
    public static final String INK_CONTROL_FRAGMENT = "INK_CONTROL_FRAGMENT";
    public static final String IS_DIRTY = "isDirty";
    public static final String IS_EMPTY = "isEmpty";
    public static final String JSBridgeName = "noteEditor";
    public static final String LAST_SELECTION = "lastSelection";
    public static final String LINK_COUNT = "link";
    public static final String SELECTION = "selection";
    public static final String TODO_COUNT = "todo";
    public static final boolean USE_CE_FIND_IN_NOTE = false;

    /**
     * Formatting commands whose on or off state is tracked for the current selection.
     */
    public static final CeJavascriptCommand.CeCommand[] TRACK_STATE = {CeJavascriptCommand.CeCommand.BOLD,
            CeJavascriptCommand.CeCommand.ITALIC, CeJavascriptCommand.CeCommand.UNDERLINE,
            CeJavascriptCommand.CeCommand.HIGHLIGHT, CeJavascriptCommand.CeCommand.SUPERSCRIPT,
            CeJavascriptCommand.CeCommand.SUBSCRIPT, CeJavascriptCommand.CeCommand.STRIKETHROUGH};
    /**
     * Commands whose current value, not an on or off state, is tracked.
     */
    public static final CeJavascriptCommand.CeCommand[] TRACK_VALUE = {CeJavascriptCommand.CeCommand.FONT_NAME,
            CeJavascriptCommand.CeCommand.FONT_SIZE};
    /**
     * Commands whose enabled state is tracked.
     */
    public static final CeJavascriptCommand.CeCommand[] TRACK_ENABLED = {CeJavascriptCommand.CeCommand.UNDO,
            CeJavascriptCommand.CeCommand.REDO, CeJavascriptCommand.CeCommand.INSERT_TODO,
            CeJavascriptCommand.CeCommand.INSERT_UNORDERED_LIST, CeJavascriptCommand.CeCommand.INSERT_ORDERED_LIST,
            CeJavascriptCommand.CeCommand.INDENT, CeJavascriptCommand.CeCommand.OUTDENT};

    public final CeUndoManager mUndoManagerCe;

    public View.OnKeyListener mKeyListener;

    public boolean mShowKeyboardOnResume = true;

    public static final boolean DEBUG = false;

    // save instance state keys
    public static final String SI_SHOW_KEYBOARD_ON_RESUME = "SI_SHOW_KEYBOARD_ON_RESUME";
    public static final String SI_ATTACHMENTS = "SI_ATTACHMENTS";
    public static final String SI_SELECTION = "SI_SELECTION";
    public static final String SI_LAST_SELECTION = "SI_LAST_SELECTION";
    public static final String SI_IN_INK = "in_ink";
    public static final String SI_ATTACHMENT_EDITING = "SI_ATTACHMENT_EDITING";

    public static final int MAX_NOTE_SIZE = 500000;

    public static final Logger LOGGER =
            Logger.getLogger(RichTextComposerCe.class);

    public static final int SWITCH_LOADING_STATE = 101;

    public static final int FINISH_SWITCH_EDITOR = 102;

    public enum ContentLoadingState {
        INIT,
        STARTED,
        SHOW_PROGRESS,
        SHOW_INTEMEDIATE_DIALOG,
        CONTINUE_AFTER_INTEMEDIATE_DIALOG,
        SHOW_ERROR_DIALOG,
        COMPLETED
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is gone or exiting are dropped, because both
            // branches below act on fragment-owned state.
            if (mFragment == null || mFragment.mbIsExited) {
                return;
            }
            switch (msg.what) {
                case SWITCH_LOADING_STATE:
                    // msg.obj must be the exact name of a ContentLoadingState constant, such as
                    // "SHOW_PROGRESS"; valueOf throws IllegalArgumentException for any other
                    // string. msg.arg1 is passed through as the third argument.
                    switchContentLoadingState(
                            ContentLoadingState.valueOf((String) msg.obj), 0, msg.arg1);
                    break;
                case FINISH_SWITCH_EDITOR:
                    // The observer is notified at most once per registration. It is cleared after
                    // the call, so repeated FINISH_SWITCH_EDITOR messages do nothing until a new
                    // observer is set.
                    if (mEditorSwitchObservable != null) {
                        LOGGER.debug("mEditorSwitchObservable gets notified.");
                        mEditorSwitchObservable.onEditorReady();
                        mEditorSwitchObservable = null;
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    public ContentLoadingState mLoadingState = ContentLoadingState.INIT;

    public MetaInfo mNoteMetaInfo;

    public CountDownLatch mFinalStatsCallLatch;

    // View for Note Header
    public ViewGroup mNoteHeaderContainer;
    public int mNoteHeaderContainerHeight = -1;

    public boolean mBlockMarginUpdates = false;

    // Attachment map keyed by hash string.
    public CeResourceCache mResources = new CeResourceCache();

    public CeResourceCache mRestoredResources = new CeResourceCache();

    public String mSampleTitle = null;

    public boolean mIsEmpty = true;

    public int mLinkCount = 0;
    public String mSelection = null;
    public String mLastSelection = null;

    public int mCharsWithSpacesCount;
    public int mCharsWithoutSpacesCount;
    public int mWordCount;
    public int mLinesCount;
    public int mParagraphsCount;

    public ViewTreeObserver.OnGlobalFocusChangeListener mFocusChangeListener;
    public AtomicInteger mNumUnresolvedFocus = new AtomicInteger();
    public Runnable mOnSoftKeyboardStateChangedRunnable;

    public String mAttachmentEditRef;
    /**
     * Empty means no dirty state has been reported yet, which is different from a reported false.
     */
    public Optional<Boolean> mIsDirty = Optional.empty();

    public boolean mHasShownKeyboard = false;
    public boolean mInError = false;

    @Nullable
    public CeWebView mWebView;

    @Nullable
    public CeJavascriptBridge mBridge;

    @Nullable
    public RichTextComposer.IEditorSwitchObservable mEditorSwitchObservable;

    public FakeScrollbar mFakeScrollbar;

    public List<Attachment> mUnderEditInk = new ArrayList<>();

    public SoftKeyboardStateHelper mKeyboardViewTreeObserver;

    public boolean mDebugFirstLoad = true;
    public boolean mDontRefreshUndoOnNextContentChanged = false;

    @Inject
    public EditorManager mEditorManager;

    @Inject
    public GooglePlayServicesResolver mPlayServicesResolver;

    @Inject
    public CeJavascriptEventParser mEventParser;

    @Inject
    public TemplateFeature mTemplateFeature;

    public ViewGroup mRootView;
    public CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * Static, so this value is shared by all composer instances in the process.
     */
    public static long lastEditDenied;
    public int mNoteHeaderCommandId = -1;

    public Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped when no web view is available. SHOW_IMPLICIT marks the request as implicit
            // rather than forced.
            if (!isWebViewAvailable()) {
                return;
            }

            mInputMM.showSoftInput(mWebView, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    public FindInNoteProvider mFindInNoteProvider;

    public FindInNoteProvider.Listener mFindInNoteListener;

    public final CommonEditorStyle mCommonEditorStyle = new CommonEditorStyle();

    public Editor mEditor;

    public final ActionNotificationPipeline mActionNotificationPipeline;
    /**
     * Progress subjects keyed by resource id. An entry stays until completeProgressPublish is
     * called for that id.
     */
    public HashMap<String, PublishSubject<Float>> progressSubjectMap = new HashMap<>();

    public long currentTime = 0;
    public final CeCommandDispatcher mCommandDispatcher;
    public AudioWaveDataManager mAudioWaveDataManager;
    public final CeEventRouter mCeEventRouter;

    public RichTextComposerCe(Context context, AttributeSet attrs) {
        super(context, attrs);

        stopInputFromKeyboard();

        toggleSideMargins(true);
        mUndoManagerCe = new CeUndoManager(this);

        if (!isInEditMode() && mFragment != null) {
            mFragment.refreshToolbar();
        }

        AppAccount account = ViewUtil.getAccountInView(this);
        // Injection runs only for a valid account. Otherwise the editor falls back to the default,
        // and the injected fields, mEventParser included, are left unset when the event router is
        // built below.
        if (account.isValid()) {
            Components.INSTANCE.find(context, RichTextComposerCeComponent.class).inject(this);

            mEditor = mEditorManager.selectedEditor();
        } else {
            mEditor = Editor.Companion.getDEFAULT();
        }

        // This runs after the editor is chosen from the account, so a mind map always uses
        // MIND_MAP whatever editor was selected.
        if(isMindmap()) {
            mEditor = Editor.MIND_MAP;
        }
        mActionNotificationPipeline = new ActionNotificationPipeline(new SnackbarActionNotificationFactory(this));
        // Responses are handled on the main thread before being sent to the bridge. If no bridge
        // exists yet, the response is discarded, not queued.
        mActionNotificationPipeline.observeResponses()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ActionNotificationResponse>() {
                    @Override
                    public void accept(ActionNotificationResponse response) throws Exception {
                        if(mBridge != null) {
                            String message = mEventParser.toMessage(response);
                            mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESOLVE_ACTION_NOTIFICATION)
                                    .encodedJsonData(message));
                        }
                    }
                });

        mCommandDispatcher = new CeCommandDispatcher(context);
        mAudioWaveDataManager = new AudioWaveDataManager(mCommandDispatcher);
        // The router is built last because it takes the dispatcher, the audio wave manager, the
        // pipeline and the resource cache created above.
        mCeEventRouter = new CeEventRouter(new CeEventContext(mCommandDispatcher, mEditor, mActivity.getAccount(), mFragment, context, mEventParser, mHandler, this, mActionNotificationPipeline, mResources, mAudioWaveDataManager));
    }

    public static String accountTypeToString(@NonNull AccountType accountType) {
        switch (accountType) {
            case BASIC:
                return "basic";
            case PLUS:
                return "plus";
            case PREMIUM:
                return "premium";
            case BUSINESS:
                return "business";
            case PRO:
                return "professional";
            default:
                // Any account type not listed throws NotImplementedError. That is an Error, so a
                // catch (Exception) will not stop it.
                throw new NotImplementedError();
        }
    }

    private String getBaiduNetdiscPath() {
        return ConfigurationManager.getInstance().getConfig("baidu_netdisc_path", "/baidu-wangpan");
    }

    public static ResourceDownloadState getResourceDownloadState(String noteGuid,
                                                                 boolean isLinked, String hash) {
        try {
            String strFileName = null;

            FileHelper fileHelper = Global.accountManager().getAccount().getFileHelper();
            String strDocFilename = fileHelper.getNoteFolder(noteGuid, isLinked, true);

            strFileName = fileHelper.getResourceFileName(hash);

            // Draft media versus committed media - if we have them both we should
            // use the draft.
            final File draftFile = new File(strDocFilename + "/draft/" + strFileName);
            if (draftFile.exists()) {
                strDocFilename += "/draft/" + strFileName;
            } else {
                strDocFilename += "/" + strFileName;
            }

            final File resourceFile = new File(strDocFilename);
            if (resourceFile.exists()) {
                return ResourceDownloadState.loaded;
            } else {
                return ResourceDownloadState.unloaded;
            }

        } catch (Exception e) {
            return ResourceDownloadState.unloaded;
        }
    }

    private String getServerUrl() {
        return "https://static." + Global.accountManager().getAccount().info().getServiceHost();
    }

    @Nullable
    private String getTitleForTemplates() {
        // Returns null for a missing or empty title, so callers never receive an empty string.
        // mFragment must be set.
        if (  mFragment.getNoteTitle() == null
                || mFragment.getNoteTitle().mNoteTitle == null
                || mFragment.getNoteTitle().mNoteTitle.isEmpty()
                ) {
            return null;
        }
        return mFragment.getNoteTitle().mNoteTitle;
    }

    public Map<String, Attachment> buildAttachmentMap(List<DraftResource> resources) throws IOException {
        final Map<String, Attachment> attachments = new HashMap<>();

        // A null list yields an empty map, never null.
        if (resources == null) {
            return attachments;

        }

        for (DraftResource r : resources) {
            LOGGER.info("buildAttachmentMap()::uri=" + r.getUri());
            Attachment a = new Attachment(
                    mContext,
                    0,
                    null,
                    r,
                    false);
            // Warn about attachments that share a hash string
            if (attachments.put(a.hashString(), a) != null) {
                LOGGER.warn("Duplicate attachment " + r.getUri());
            }
        }

        return attachments;
    }

    public final JSONObject buildMetadata(MetaInfo metaInfo) {
        // A null MetaInfo gives a null result, not an empty object. Only sourceUrl is carried into
        // the metadata.
        if (metaInfo == null) {
            return null;
        }
        return JSONBuilder.start()
                .put("sourceUrl", metaInfo.getSourceUrl())
                .build();
    }

    public final List<DraftResource> buildResourceList(final AppAccount account,
                                                       String enml,
                                                       String noteGuid,
                                                       boolean isLinked) throws IOException {
        // Any failure while reading resources returns null, not an empty list. Callers must handle
        // null separately from "no resources".
        try {
            return ResourcesHelper.getResources(account, noteGuid, isLinked, new ENMLInfo().listResources(enml), cursor -> {
                DraftResource resource = new DraftResource(cursor, isLinked);
                // Resources without a stored URI get one built from the account's user id, the
                // linked flag, the resource's own note guid and its hash.
                if (resource.getUri() == null) {
                    String userId = account.getUserId();

                    resource.setUri(EvernoteContract.ResourceDataUris.data(userId, isLinked, resource.mNoteGuid,
                            resource.hashString()));
                }
                return resource;
            });
        } catch (final Exception e) {
            return null;
        }
    }

    public void clearFocusFromWebView() {
        // Both the web view and the bridge must be available; if either is missing the call does
        // nothing.
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return;
        }
        mWebView.clearFocus();
        mWebView.removeCursorAndFocus();
    }

    /**
     * Completing also removes the subject from the map, so a second call for the same id, or a
     * call for an unknown id, does nothing.
     */
    public final void completeProgressPublish(String resourceId) {
        PublishSubject<Float> publisher = progressSubjectMap.get(resourceId);

        Logger.d("downloadResource():: complete " + resourceId, ", " + EvernoteOkHttpClient.getHttpClient());
        if (publisher != null) {
            publisher.onComplete();
            progressSubjectMap.remove(resourceId);
        }
    }

    @Override
    public int countAttachments() {
        return mResources.getAttachmentCount();
    }

    @Override
    public int countSlideshowable() {
        int count = 0;
        Resource resource;
        Iterator<Attachment> iterator = mResources.iterator();
        while (iterator.hasNext()) {
            // Every entry in the cache must be a DraftResource, or this cast throws
            // ClassCastException.
            resource = (DraftResource) iterator.next();
            // Ink resources are excluded even when their MIME type could be shown in a slideshow.
            if (MimeUtil.canSlideshowMimeType(resource.mMime)
                    && resource.mInkSignature == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Call this to crash the web-view
     */
    public void crash() {
        // The crash request is sent only in internal builds; elsewhere this method does nothing.
        if (Global.features().isUserInternalBuild()) {
            // causes WebView to crash
            mWebView.loadUrl("chrome://crash");
        }
    }

    @Override
    public void createNewDriveLinkInternal(final String title, final String mimeType) {
        // Without a bridge the request is dropped silently.
        if (!isBridgeAvailable()) {
            return;
        }

        CeJavascriptCommand.Builder command = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CREATE_NEW_DRIVE_LINK);
        command.data(
                JSONBuilder.start()
                        .put("title", title)
                        .put("mimeType", mimeType)
                        .build());

        mBridge.execCommand(command);
    }

}
