/*
 * Embeds a JavaScript rich-text editor in a WebView and runs it as the note composer.
 * onFinishInflate inflates and configures the WebView and installs a JavaScript bridge. Commands
 * then go to the editor through that bridge, and the editor's events come back through callbacks
 * such as onStyleChange, onContentChanged and onResourcesChanged. A resource cache, mResources, is
 * keyed by hash and editor reference, mirrors the attachments the editor reports, and is rebuilt
 * whole whenever the editor's resource list is fetched. Content loading runs through a small state
 * machine of delayed handler messages that shows progress, intermediate and error dialogs. Ink
 * pages are edited in a separate ink control fragment, whose results become insert, update and
 * delete resource commands, and onPause starts a stats query that onSaveInstanceState waits for.
 */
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
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.ACCENTUATE;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.CREATE_TEMPLATE;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.FIND;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.PASTE;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.REDO;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.SIMPLE_TEXT;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.STRIKETHROUGH;
import static com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.UNDO;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;
import com.evernote.Evernote;
import com.evernote.android.ce.event.CreateTemplateCeEvent;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.JSKeywordSearchInfo;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.foundation.okhttpExtension.ProgressListener;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;
import com.obnevio.supernote.note.SuperNoteFragment;
import java.util.Collection;
import org.json.JSONArray;
import org.json.JSONException;
import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;
import com.evernote.Pref;
import com.evernote.android.ce.binding.CeApp;
import com.evernote.android.ce.javascript.initializers.CEInitHelper;
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.eninkcontrol.util.InkPageSignature;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.note.composer.draft.MetaInfoHelper;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.note.SharedTemplateData;
import com.evernote.util.FeatureUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.LogUtil;
import com.evernote.util.Objects;
import com.evernote.util.ResourceAppDataUtil;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.mindmap.MindmapHelper;
import com.obnevio.mindmap.MindmapMode;
import com.obnevio.note.composer.richtext.ce.CommonEditorSetupFactory;
import ext.java.util.LocaleKt;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.util.Locale;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;
import com.evernote.note.composer.undo.IUndoManager;
import com.evernote.util.TextUtil;
import com.obnevio.utils.DarkModeUtils;
import io.reactivex.Completable;
import io.reactivex.functions.Action;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import android.content.res.Configuration;
import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.ContentChangedCeEvent;
import com.evernote.util.TabletUtil;
import com.obnevio.mindmap.MindMapFragment;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.evernote.eninkcontrol.IPageViewController;
import com.evernote.eninkcontrol.store.PenkitUtils;
import com.evernote.log.CriticalBreadcrumbLogger;
import com.evernote.android.ce.webview.CeWebChromeClient;
import com.evernote.note.composer.richtext.ce.CeWebViewClient;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.util.KeyboardUtil;
import com.evernote.validation.DataLossException;
import android.os.Bundle;
import com.evernote.note.composer.RichLink;
import java.util.concurrent.TimeUnit;
import android.annotation.TargetApi;
import android.view.InputDevice;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentTransaction;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.richtext.ce.ClipboardHandler;
import com.evernote.note.composer.richtext.ce.MindJavascriptBridge;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.ICeNoteRichTextListener;
import androidx.annotation.UiThread;
import com.evernote.Preferences;
import com.evernote.clipper.ClipperUtil;
import com.evernote.help.FeatureDiscoveryUtil;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;
import android.content.ActivityNotFoundException;
import com.evernote.client.StorageMigrationJob;
import com.evernote.eninkcontrol.ENInkControlFragment;
import com.evernote.eninkcontrol.ENInkException;
import com.evernote.eninkcontrol.ENInkHuaWeiControlFragment;
import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.google.gson.Gson;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Commands reach the editor only through mBridge. isBridgeAvailable and isWebViewAvailable both
 * turn false once onFinishInflate sets mInError, so every guarded method becomes a no-op after a
 * failed WebView setup.
 */
public class RichTextComposerCe extends RichTextComposer<CeNoteFragment> implements CeInterface, CeCommandDialog.CeCommandDialogCallback, SoftKeyboardStateHelper.SoftKeyboardStateListener, IContentChangedEventListener, CeJavascriptBridge.TrackerDelegate {

    /**
     * Keys of the COUNT query result. updateCount reads the same literals directly rather than
     * through these constants.
     */
    public static final String COUNT_CHARS_WITHOUT_SPACES = "charsWithoutSpaces";
    public static final String COUNT_CHARS_WITH_SPACES = "charsWithSpaces";
    public static final String COUNT_LINES = "lines";
    public static final String COUNT_PARAGRAPHS = "paragraphs";
    public static final String COUNT_WORDS = "words";
    /**
     * Minimal ENML document holding one empty paragraph. getEnmlFromCE(boolean) substitutes the
     * same literal when the editor returns empty content, so a non-null result always carries a
     * document.
     */
    public static final String EMPTY_NOTE_ENML = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><div><br /></div></en-note>";
    /**
     * Keys of the STATS query result. processStats and getSampleTitle read them, again through
     * repeated literals.
     */
    public static final String FIRST_LINE = "firstLine";
    public static final String FORCE = "force";
    public static final String INK_CONTROL_FRAGMENT = "INK_CONTROL_FRAGMENT";
    public static final String IS_DIRTY = "isDirty";
    public static final String IS_EMPTY = "isEmpty";
    /**
     * Name under which setupJSBridge exposes the bridge to page scripts. setupJSBridge and
     * removeJSBridge write the literal themselves, so all three places must agree.
     */
    public static final String JSBridgeName = "noteEditor";
    public static final String LAST_SELECTION = "lastSelection";
    public static final String LINK_COUNT = "link";
    public static final String SELECTION = "selection";
    public static final String TODO_COUNT = "todo";
    public static final boolean USE_CE_FIND_IN_NOTE = false;

    /**
     * Commands whose on/off state the editor should report. getCeInit turns TRACK_STATE,
     * TRACK_VALUE and TRACK_ENABLED into command lists and substitutes them textually into the
     * init script. onStyleChange then reads the reported state and enabled flags back per command.
     */
    public static final CeJavascriptCommand.CeCommand[] TRACK_STATE = {CeJavascriptCommand.CeCommand.BOLD,
            CeJavascriptCommand.CeCommand.ITALIC, CeJavascriptCommand.CeCommand.UNDERLINE,
            CeJavascriptCommand.CeCommand.HIGHLIGHT, CeJavascriptCommand.CeCommand.SUPERSCRIPT,
            CeJavascriptCommand.CeCommand.SUBSCRIPT, CeJavascriptCommand.CeCommand.STRIKETHROUGH};
    public static final CeJavascriptCommand.CeCommand[] TRACK_VALUE = {CeJavascriptCommand.CeCommand.FONT_NAME,
            CeJavascriptCommand.CeCommand.FONT_SIZE};
    public static final CeJavascriptCommand.CeCommand[] TRACK_ENABLED = {CeJavascriptCommand.CeCommand.UNDO,
            CeJavascriptCommand.CeCommand.REDO, CeJavascriptCommand.CeCommand.INSERT_TODO,
            CeJavascriptCommand.CeCommand.INSERT_UNORDERED_LIST, CeJavascriptCommand.CeCommand.INSERT_ORDERED_LIST,
            CeJavascriptCommand.CeCommand.INDENT, CeJavascriptCommand.CeCommand.OUTDENT};

    /**
     * Holds undo/redo availability for the toolbar. doUndoAction, doRedoAction, onContentChanged
     * and onStyleChange feed it, and onFinishInflate hands it to the WebView.
     */
    public final CeUndoManager mUndoManagerCe;

    /**
     * Kept so that a listener set before the WebView exists, or while the view is detached, is
     * applied again in onAttachedToWindow.
     */
    public View.OnKeyListener mKeyListener;

    /**
     * This controls whether the keyboard shows up after the WebView regains focus.
     * The initial value is true.
     */
    public boolean mShowKeyboardOnResume = true;

    public static final boolean DEBUG = false;

    // save instance state keys
    public static final String SI_SHOW_KEYBOARD_ON_RESUME = "SI_SHOW_KEYBOARD_ON_RESUME";
    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState and
     * restoreInkEditorIfNeeded. Those methods use the literals directly, so a renamed key must
     * change in both places.
     */
    public static final String SI_ATTACHMENTS = "SI_ATTACHMENTS";
    public static final String SI_SELECTION = "SI_SELECTION";
    public static final String SI_LAST_SELECTION = "SI_LAST_SELECTION";
    public static final String SI_IN_INK = "in_ink";
    public static final String SI_ATTACHMENT_EDITING = "SI_ATTACHMENT_EDITING";

    /**
     * Character limit above which loadContent locks the note. loadContent compares against the
     * same literal, 500000.
     */
    public static final int MAX_NOTE_SIZE = 500000;


    // Logger
    public static final Logger LOGGER = Logger.getLogger(RichTextComposerCe.class);

    /**
     * Message code for a delayed loading-state change. obj carries the state's enum name and arg1
     * carries the dialog request id.
     */
    public static final int SWITCH_LOADING_STATE = 101;

    /**
     * Message code sent 300 ms after a page finishes loading while an editor switch is pending. It
     * tells the waiting observable that the new editor is ready.
     */
    public static final int FINISH_SWITCH_EDITOR = 102;

    /**
     * Stages walked by switchContentLoadingState. COMPLETED is final, and SHOW_ERROR_DIALOG can
     * only move on to COMPLETED.
     */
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
            if (mFragment == null || mFragment.mbIsExited) {
                return;
            }
            switch (msg.what) {
                case SWITCH_LOADING_STATE:
                    // The state travels as its enum name, so valueOf restores it. A delay of 0
                    // applies the change now, and it passes through the same rejection rules as a
                    // direct call, so a timer that fires after loading completed does nothing.
                    switchContentLoadingState(
                            ContentLoadingState.valueOf((String) msg.obj), 0, msg.arg1);
                    break;
                case FINISH_SWITCH_EDITOR:
                    // The observable is cleared after notifying it, so a later page load does not
                    // report readiness a second time.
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

    // Members-成员2：内容加载状态、编辑器、webview
    public ContentLoadingState mLoadingState = ContentLoadingState.INIT;

    // lazy loading
    public MetaInfo mNoteMetaInfo;

    /**
     * Created with a count of one in onPause and counted down when that STATS query answers.
     * onSaveInstanceState waits up to one second on it, so the saved selection is the freshest the
     * editor reported.
     */
    public CountDownLatch mFinalStatsCallLatch;

    // View for Note Header
    public ViewGroup mNoteHeaderContainer;

    /**
     * Header height in dp plus one, or -1 before the header's first layout. updateEditorOffset
     * divides it by the WebView scale to get the editor's top margin. requestRTCFocusFromTitle
     * converts it back to pixels as the y of a synthetic tap.
     */
    public int mNoteHeaderContainerHeight = -1;

    /**
     * Set this flag to avoid unneeded updates and lags during operations
     * which involve rebuilding of editor html
     */

    public boolean mBlockMarginUpdates = false;

    // Attachment map keyed by hash string.
    public CeResourceCache mResources = new CeResourceCache();

    /**
     * Attachments parcelled into the saved state and refilled by onRestoreInstanceState.
     * findAttachment(Uri) falls back to them, mapping a restored entry to the current attachment
     * that has the same hash.
     */
    public CeResourceCache mRestoredResources = new CeResourceCache();

    /**
     * First line of the note from the last STATS result. getSampleTitle returns it whenever a
     * fresh synchronous query is not made.
     */
    public String mSampleTitle = null;

    // Members-成员4：是否空、文字计数、连接数计数
    public boolean mIsEmpty = true;

    /**
     * Link count from the latest STATS result. shouldShowClipperUpsell acts only when it is
     * non-zero.
     */
    public int mLinkCount = 0;

    // Members-成员5：选择、最新选择
    public String mSelection = null;
    /**
     * A selection kept aside from mSelection. processStats, onPause and onRestoreInstanceState
     * refresh it, and requestRTEFocusOnLastKnownSelection and restoreEditorFocus fall back to it.
     */
    public String mLastSelection = null;

    /**
     * Filled by updateCount and shown by getFormattedNoteStats. loadContent checks
     * mCharsWithSpacesCount against the size limit.
     */
    public int mCharsWithSpacesCount;
    public int mCharsWithoutSpacesCount;
    public int mWordCount;
    public int mLinesCount;
    public int mParagraphsCount;

    public ViewTreeObserver.OnGlobalFocusChangeListener mFocusChangeListener;
    /**
     * Number of RTE_FOCUS commands sent by requestRTEFocus whose callback has not run yet. While
     * it is non-zero, onStyleChange ignores the selection the editor reports, so a pending focus
     * move is not overwritten by a stale selection.
     */
    public AtomicInteger mNumUnresolvedFocus = new AtomicInteger();
    /**
     * The pending debounced reaction to a keyboard change. Each new change removes it from the
     * handler before posting its replacement.
     */
    public Runnable mOnSoftKeyboardStateChangedRunnable;

    /**
     * Editor reference of the attachment last opened or long-pressed. replaceAttachment and
     * removeAttachment act on this block, insertAttachmentInternal places new attachments after
     * it, and onResourcesChanged clears it once that block is removed.
     */
    public String mAttachmentEditRef;
    /**
     * Stays empty until a STATS result carries isDirty. verifyDirtyState reads it with false as
     * the default.
     */
    public Optional<Boolean> mIsDirty = Optional.empty();

    /**
     * Set once the soft keyboard has been shown. Until then requestRTCFocusFromTitle simulates a
     * tap and forces focus.
     */
    public boolean mHasShownKeyboard = false;
    /**
     * Set when WebView setup fails. It makes both availability checks false for the rest of this
     * view's life.
     */
    public boolean mInError = false;

    /**
     * Html editor support class
     */

    @Nullable
    public CeWebView mWebView;

    @Nullable
    public CeJavascriptBridge mBridge;

    @Nullable
    public RichTextComposer.IEditorSwitchObservable mEditorSwitchObservable;

    public FakeScrollbar mFakeScrollbar;

    /**
     * Ink attachments currently opened in the ink editor.
     */
    public List<Attachment> mUnderEditInk = new ArrayList<>();

    public SoftKeyboardStateHelper mKeyboardViewTreeObserver;

    /**
     * In internal builds only the first load uses the forced ENML test value
     */
    public boolean mDebugFirstLoad = true;

    /**
     * Set by undo and redo on the uno editor, so that the content-change event they cause does not
     * reset undo/redo availability. onContentChanged always clears it.
     */
    public boolean mDontRefreshUndoOnNextContentChanged = false;

    // Members-注入成员：编辑器管理器；以及事件路由器、命令分发器、音频数据管理器
    @Inject
    public EditorManager mEditorManager;

    /**
     * Like the other injected fields, this is set only when the constructor sees a valid account;
     * otherwise it stays null.
     */
    @Inject
    public GooglePlayServicesResolver mPlayServicesResolver;

    @Inject
    public CeJavascriptEventParser mEventParser;

    @Inject
    public TemplateFeature mTemplateFeature;

    public ViewGroup mRootView;
    /**
     * Cleared in onDetachedFromWindow.
     */
    public CompositeDisposable mDisposable = new CompositeDisposable();
    public static long lastEditDenied;
    public int mNoteHeaderCommandId = -1;

    /**
     * Posted by showKeyboard with a 200 ms delay and removed by stopShowKeyboard. SHOW_IMPLICIT
     * makes this an implicit keyboard request rather than a forced one.
     */
    public Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isWebViewAvailable()) {
                return;
            }

            mInputMM.showSoftInput(mWebView, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    /**
     * Created in onFinishInflate around the WebView. It stays null if setup failed before that
     * point, so find calls then fail.
     */
    public FindInNoteProvider mFindInNoteProvider;

    /**
     * Kept so that a listener set before onFinishInflate creates the provider is attached once the
     * provider exists.
     */
    public FindInNoteProvider.Listener mFindInNoteListener;

    // Members-成员3：通用编辑器样式、笔记头部容器高度、禁止边距更新、样本标题
    public final CommonEditorStyle mCommonEditorStyle = new CommonEditorStyle();

    /**
     * Interface for requesting information and executing editor commands
     */

    public Editor mEditor;

    public final ActionNotificationPipeline mActionNotificationPipeline;
    /**
     * Progress subjects keyed by resource download URL. subscribeProgressPublish creates them, and
     * completion or an error removes them.
     */
    public HashMap<String, PublishSubject<Float>> progressSubjectMap = new HashMap<>();

    /**
     * Time of the previous isDoubleClick call, in milliseconds.
     */
    public long currentTime = 0;
    public final CeCommandDispatcher mCommandDispatcher;
    public AudioWaveDataManager mAudioWaveDataManager;
    public final CeEventRouter mCeEventRouter;

    /**
     * Runs the setup in order: side margins, undo manager, injection, editor choice, the
     * notification pipeline, then the command dispatcher and event router that depend on the
     * chosen editor.
     */
    public RichTextComposerCe(Context context, AttributeSet attrs) {
        super(context, attrs);

        stopInputFromKeyboard();

        toggleSideMargins(true);
        mUndoManagerCe = new CeUndoManager(this);

        // isInEditMode is true in the layout preview, where the toolbar is not refreshed.
        if (!isInEditMode() && mFragment != null) {
            mFragment.refreshToolbar();
        }

        // Dependencies are injected only for a valid account. Without one the default editor is
        // used and the injected fields stay null.
        AppAccount account = ViewUtil.getAccountInView(this);
        if (account.isValid()) {
            Components.INSTANCE.find(context, RichTextComposerCeComponent.class).inject(this);

            mEditor = mEditorManager.selectedEditor();
        } else {
            mEditor = Editor.Companion.getDEFAULT();
        }

        // A mind-map fragment or mind-map editor always gets the mind-map editor, overriding the
        // account's choice.
        if(isMindmap()) {
            mEditor = Editor.MIND_MAP;
        }
        mActionNotificationPipeline = new ActionNotificationPipeline(new SnackbarActionNotificationFactory(this));
        // Answers to action notifications go back to the editor as RESOLVE_ACTION_NOTIFICATION
        // commands on the main thread. Answers arriving while there is no bridge are dropped.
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
        // The router context captures the editor chosen above. switchToEditor, setupJSBridge and
        // processResourcesResult later replace the editor, the bridge and the cache inside it.
        mCeEventRouter = new CeEventRouter(new CeEventContext(mCommandDispatcher, mEditor, mActivity.getAccount(), mFragment, context, mEventParser, mHandler, this, mActionNotificationPipeline, mResources, mAudioWaveDataManager));
    }

    /**
     * Maps an account type to its lowercase name, with PRO given as professional. Any other value
     * throws NotImplementedError.
     */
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
                throw new NotImplementedError();
        }
    }

    /**
     * Configured path prefix for netdisc links, with a built-in default when the configuration has
     * none.
     */
    private String getBaiduNetdiscPath() {
        return ConfigurationManager.getInstance().getConfig("baidu_netdisc_path", "/baidu-wangpan");
    }

    /**
     * Reports a resource as loaded when its file exists on disk and prefers the draft copy. For
     * note folder F and file name N it looks for F/draft/N, and falls back to F/N when that is
     * missing. Any exception, such as there being no current account, yields unloaded.
     */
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

    /**
     * Static host prefix built from the current account's service host. isBaiduNetdiscUri tests
     * link prefixes against it.
     */
    private String getServerUrl() {
        return "https://static." + Global.accountManager().getAccount().info().getServiceHost();
    }

    /**
     * Returns null instead of an empty string, so the template event carries no title when the
     * note has none.
     */
    @Nullable
    private String getTitleForTemplates() {
        if (  mFragment.getNoteTitle() == null
                || mFragment.getNoteTitle().mNoteTitle == null
                || mFragment.getNoteTitle().mNoteTitle.isEmpty()
                ) {
            return null;
        }
        return mFragment.getNoteTitle().mNoteTitle;
    }

    /**
     * Wraps each draft resource in an Attachment keyed by its hash string. A null list gives an
     * empty map. When two resources share a hash, the later one replaces the earlier after a
     * warning is logged.
     */
    public Map<String, Attachment> buildAttachmentMap(List<DraftResource> resources) throws IOException {
        final Map<String, Attachment> attachments = new HashMap<>();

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

    /**
     * Only the source URL is passed on to the editor. A null meta info yields null, which
     * loadContent then sends as the metadata value.
     */
    public final JSONObject buildMetadata(MetaInfo metaInfo) {
        if (metaInfo == null) {
            return null;
        }
        return JSONBuilder.start()
                .put("sourceUrl", metaInfo.getSourceUrl())
                .build();
    }

    /**
     * Lists the resources referenced in the ENML and loads their rows. A row without a URI gets a
     * data URI built from user id, linked flag, note guid and hash. Any failure returns null,
     * which buildAttachmentMap turns into an empty map.
     */
    public final List<DraftResource> buildResourceList(final AppAccount account,
                                                       String enml,
                                                       String noteGuid,
                                                       boolean isLinked) throws IOException {
        try {
            return ResourcesHelper.getResources(account, noteGuid, isLinked, new ENMLInfo().listResources(enml), cursor -> {
                DraftResource resource = new DraftResource(cursor, isLinked);
                if (resource.getUri() == null) {
                    int userId = account.getUserId();

                    resource.setUri(EvernoteContract.ResourceDataUris.data(userId, isLinked, resource.mNoteGuid,
                            resource.hashString()));
                }
                return resource;
            });
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Drops focus both at the view level and inside the editor, so no cursor is left blinking. It
     * needs both the WebView and the bridge.
     */
    public void clearFocusFromWebView() {
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return;
        }
        mWebView.clearFocus();
        mWebView.removeCursorAndFocus();
    }

    /**
     * Completes the progress subject for a download URL and forgets it. Its subscriber receives
     * nothing after this.
     */
    public final void completeProgressPublish(String resourceId) {
        PublishSubject<Float> publisher = progressSubjectMap.get(resourceId);

        Logger.d("downloadResource():: complete " + resourceId, ", " + EvernoteOkHttpClient.getHttpClient());
        if (publisher != null) {
            publisher.onComplete();
            progressSubjectMap.remove(resourceId);
        }
    }

    public int countAttachments() {
        return mResources.getAttachmentCount();
    }

    /**
     * Counts cached attachments whose MIME type allows slideshow and that carry no ink signature,
     * so ink pages are never counted. Every entry is cast to DraftResource.
     */
    public int countSlideshowable() {
        int count = 0;
        Resource resource;
        Iterator<Attachment> iterator = mResources.iterator();
        while (iterator.hasNext()) {
            resource = (DraftResource) iterator.next();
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
        // Only internal builds load the crash URL; all other builds do nothing.
        if (Global.features().isUserInternalBuild()) {
            // causes WebView to crash
            mWebView.loadUrl("chrome://crash");
        }
    }

    @Override
    public void createNewDriveLinkInternal(final String title, final String mimeType) {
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

    @Override
    public View.OnClickListener createOnClickListener() {
        return new IdOnlyOnClickListener() {
            @Override
            public void onClick(View v) {
                mToolbarManager.onFormatButtonClicked(v);
                onClick(v.getId());
            }

            @Override
            public void onClick(int id) {
                try {
                    switch (id) {
                        case R.id.strikethrough:
                            trackAndExec(STRIKETHROUGH, "strikethrough");
                            break;
                        case R.id.horizontal_rule:
                            trackAndExec(CeCommand.INSERT_HORIZONTAL_RULE, "horizontal_rule");
                            break;
                        case com.radaee.R.id.checkbox:
                            trackAndExec(CeCommand.INSERT_TODO, "checkbox", "fd_markup_list");
                            // A checkbox changes the to-do count, so stats are refreshed, and
                            // processStats then notifies the watcher of added or removed to-dos.
                            updateStats();
                            break;
                        case R.id.bullet:
                            trackAndExec(CeCommand.INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list");
                            break;
                        case R.id.numbered_bullet:
                            trackAndExec(CeCommand.INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list");
                            break;
                        case R.id.indent_right:
                            trackAndExec(CeCommand.INDENT, "indent_right", "fd_sublists");
                            break;
                        case R.id.indent_left:
                            trackAndExec(CeCommand.OUTDENT, "indent_left", "fd_sublists");
                            break;
                        case R.id.paste_simple:
                            doPasteSimpleAction();
                            break;
                        case R.id.bold:
                            trackAndExec(CeCommand.BOLD, "bold");
                            break;
                        case com.radaee.R.id.italic:
                            trackAndExec(CeCommand.ITALIC, "italic");
                            break;
                        case R.id.underline:
                            trackAndExec(CeCommand.UNDERLINE, "underline");
                            break;
                        case R.id.superscript:
                            trackAndExec(CeCommand.SUPERSCRIPT, "superscript");
                            break;
                        case R.id.subscript:
                            trackAndExec(CeCommand.SUBSCRIPT, "subscript");
                            break;
                        case R.id.highlight:
                            trackAndExec(CeCommand.HIGHLIGHT, "highlighter");
                            break;
                        case R.id.simplify_formatting:
                            doSimplifyFormattingAction();
                        default:
                            break;
                    }
                } catch (Exception e) {
                    LOGGER.error("mBtnClickListener()::Error=", e);
                    SystemUtils.reportException(e);
                }
            }
        };
    }

    public void createSummary(String uri) {
        createSummary(uri, false, null);
    }

    /**
     * Sends CREATE_TEMPLATE with the note title, or null, and the business flag, encoded as an
     * editor message.
     */
    public void createTemplate() {
        if (!isBridgeAvailable()) {
            return;
        }
        mBridge.execCommand(
                new CeJavascriptCommand.Builder(CREATE_TEMPLATE)
                        .encodedJsonData(mEventParser.toMessage(new CreateTemplateCeEvent(getTitleForTemplates(), isBusinessNote())))
        );
    }

    @Override
    public void decryptContent(JSONObject data) throws JSONException {
        JSONObject encryptedRef = JSONBuilder.start()
                .put("id", data.getString("id"))
                .put("rev", data.optString("rev", ""))
                .build();
        mFragment.decryptText(encryptedRef, data.getString("cipherText"), data.getString("hint"), data.getString("cipher"));
    }

    @Override
    public void doInsertNewInk() {
        startInkEditorWithAttachment(null);
    }

    /**
     * Sends the text as a simple-mode PASTE and tracks it as a drag into the note. It returns
     * false only when no bridge is available.
     */
    public boolean doPaste(String data) {
        if (!isBridgeAvailable()) {
            return false;
        }

        GATracker.trackEvent("text_drag", "drag_to_note_suc", "");

        JSONBuilder dataBuilder = JSONBuilder.start()
                .put("value", data)
                .putOpt("mode", "simple");

        mBridge.execCommand(
                new CeJavascriptCommand.Builder(PASTE)
                        .data(dataBuilder.build())
        );
        return true;
    }

    /**
     * Pastes the text of the clipboard's first item in simple mode. With no primary clip nothing
     * is sent after the tracking event.
     */
    public void doPasteSimpleAction() {
        if (!isBridgeAvailable()) {
            return;
        }

        GATracker.trackEvent("note", "note_editor_action", "paste_simple", 0L);

        ClipboardManager clipboard = SystemService.clipboardManager(mContext);
        ClipData clip;
        ClipData.Item item;

        if (!clipboard.hasPrimaryClip()) {
            return;
        }

        clip = clipboard.getPrimaryClip();
        item = clip.getItemAt(0);

        JSONBuilder dataBuilder = JSONBuilder.start()
                .put("value", item.getText())
                .putOpt("mode", "simple");

        mBridge.execCommand(
                new CeJavascriptCommand.Builder(PASTE)
                        .data(dataBuilder.build())
        );
    }

    @Override
    public boolean doRedoAction() {
        if (!isBridgeAvailable()) {
            return false;
        }
        trackAndExec(REDO, "redo");

        mUndoManagerCe.setUndoAvailable(true);
        mBridge.queryCommandState(
                new CeJavascriptCommand.Builder(REDO),
                true,
                new com.evernote.util.function.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isActive) {
                        mUndoManagerCe.setRedoAvailable(isActive);
                        mFragment.refreshToolbar();

                        if (RichTextComposerCe.this.isUno()) {
                            mDontRefreshUndoOnNextContentChanged = true;
                        }
                    }
                }
        );

        return true;
    }

    /**
     * Builds the note's keyword search on a thread-pool task, then runs FIND in the editor and
     * passes its result to callback. When no keyword string results, or no bridge is available
     * after the task, callback gets null. On uno the result is also drawn as ACCENTUATE boxes
     * before callback runs.
     */
    public void doSearch(final String text, final com.evernote.util.function.Consumer<String> callback) {
        new AsyncTask<Void, Void, JSONBuilder>() {
            JSKeywordSearchInfo mKeywordSearchInfo;

            @Override
            protected JSONBuilder doInBackground(final Void... voids) {
                mKeywordSearchInfo = new JSKeywordSearchInfo(mFragment.getAccount(), mActivity.getContentResolver());
                mKeywordSearchInfo.init(mFragment.getNoteUri(), text);
                String searchText = mKeywordSearchInfo.getKeywordString();
                if (TextUtils.isEmpty(searchText)) {
                    return null;
                }

                JSONBuilder data = JSONBuilder.start()
                        .put("value", searchText)
                        .put("highlight", "all");
                // Each matched image hash that is also cached adds a reco entry holding the
                // highlight items and the attachment's width and height. Hashes with no
                // highlighted region, or with no cached attachment, are skipped.
                List<String> resourceMatches = mKeywordSearchInfo.getResourceHighlightableImages();
                if (!resourceMatches.isEmpty()) {
                    JSONArray resources = new JSONArray();
                    data.put("resourceMatches", resources);
                    for (String md5 : resourceMatches) {
                        JSONObject hlEntry = mKeywordSearchInfo.getHighlightedRegion(md5);
                        if (hlEntry == null) continue;

                        if (mResources == null || mResources.getAttachmentByHash(md5) == null)
                            continue;

                        // the cache may hold several attachments with the same hash
                        for (DraftResource res : mResources.getAttachmentByHash(md5)) {
                            try {
                                hlEntry.put(
                                        "reco",
                                        JSONBuilder.start()
                                                .put("items", hlEntry.remove("highlight"))
                                                .put("width", res.mWidth)
                                                .put("height", res.mHeight)
                                                .build()
                                );
                                resources.put(hlEntry);

                            } catch (JSONException e) {
                                LOGGER.error("Can't generate reco object", e);
                            } catch (Exception e) {
                                LOGGER.error("Other exception: ", e);
                            }
                        }
                    }
                }
                return data;
            }

            @Override
            protected void onPostExecute(@Nullable JSONBuilder data) {
                // By default the caller's callback gets the raw FIND result unchanged.
                com.evernote.util.function.Consumer<String> callbackDecorator = callback;

                if (data != null && isBridgeAvailable()) {
                    if (isUno()) {
                        callbackDecorator = new com.evernote.util.function.Consumer<String>() {
                            @Override
                            public void accept(String result) {
                                try {
                                    // The FIND reply is read for its items and selected index. A
                                    // parse error skips the boxes, but callback still receives the
                                    // result.
                                    JSONObject overlays = new JSONObject(result);
                                    JSONBuilder data = JSONBuilder.start()
                                            .put("clearFirst", true)
                                            .put("boxes", overlays.getJSONArray("items"))
                                            .put("selectedBoxIndex", overlays.getInt("index"));
                                    mBridge.execCommand(
                                            new CeJavascriptCommand.Builder(ACCENTUATE)
                                                    .data(data)
                                    );
                                } catch (JSONException e) {
                                    LOGGER.error("Can't parse returned search results", e);
                                }
                                callback.accept(result);
                            }
                        };
                    }

                    mBridge.queryCommandValue(
                            new CeJavascriptCommand.Builder(FIND)
                                    .data(data),
                            true,
                            callbackDecorator
                    );
                } else {
                    callback.accept(null);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void doSimplifyFormattingAction() {
        if (!isBridgeAvailable()) {
            return;
        }

        mBridge.execCommand(
                new CeJavascriptCommand.Builder(SIMPLE_TEXT)
        );
    }

    @Override
    public boolean doUndoAction() {
        if (!isBridgeAvailable()) {
            return false;
        }
        trackAndExec(UNDO, "undo");

        mUndoManagerCe.setRedoAvailable(true);
        mBridge.queryCommandState(
                new CeJavascriptCommand.Builder(UNDO),
                true,
                new com.evernote.util.function.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isActive) {
                        mUndoManagerCe.setUndoAvailable(isActive);
                        mFragment.refreshToolbar();

                        if (RichTextComposerCe.this.isUno()) {
                            mDontRefreshUndoOnNextContentChanged = true;
                        }
                    }
                }
        );

        return true;
    }

    /**
     * Feeds download progress of an attachment into the editor; only an AttachmentCe on a
     * SuperNoteFragment qualifies. It takes the note guid and hash from URI path segments 3 and 5
     * and picks the session that serves the note: linked, single-note share, public or the user's
     * own. It then registers a progress listener for the resource URL. Failures, such as a URI
     * with too few segments, are only logged.
     */
    public final void downloadProgressListener(final Attachment attach) {
        if (!(attach instanceof AttachmentCe) || !(mFragment instanceof SuperNoteFragment)) {
            return;
        }
        try {
            String noteGuid = attach.getUri().getPathSegments().get(3);
            String resourceHash = attach.getUri().getPathSegments().get(5);
            EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), mFragment.getAccount().info());
            BaseSession baseSession = session;
            if (mFragment.isLinked()) {
                baseSession = session.getLinkedNotebookSessionWithNote(Evernote.getEvernoteApplicationContext(), noteGuid);
            } else {
                SingleNoteShareClient interfaceClient = mFragment
                        .getAccount().singleNoteShareClient();
                NoteLinkHelper.NoteLinkInfo noteLinkInfo = interfaceClient.getNoteLinkInfoIfSingleNoteShare(noteGuid);
                if (noteLinkInfo != null) {
                    baseSession =
                            session.getSingleSession(noteLinkInfo.noteStoreUrl, noteLinkInfo.guid);
                } else {
                    PublicNoteUrl publicNoteUrl = interfaceClient.getPublicNoteUrl(noteGuid);
                    if (publicNoteUrl != null) {
                        baseSession = session.getSingleSessionForPublicNote(publicNoteUrl);
                    }
                }
            }

            // The resource row is found by note guid and lower-case hex hash in the linked or own
            // table. Its guid column then replaces noteGuid, so the URL is built from the resource
            // guid when a row exists and from the note guid otherwise.
            Cursor cursor;
            if (mFragment.isLinked()) {
                cursor = mFragment.getAccount().getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI,
                        new String[]{"cached", "guid", "dirty", "mime"},
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resourceHash},
                        null);
            } else {
                cursor = mFragment.getAccount().getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI,
                        new String[]{"cached", "guid", "dirty", "mime"},
                        "note_guid=? AND lower(hex(hash)) =?",
                        new String[]{noteGuid, resourceHash},
                        null);
            }


            if (cursor != null && cursor.moveToFirst()) {
                noteGuid = cursor.getString(1);
            }

            final String url = baseSession.getNoteResourceURL(noteGuid);
            Logger.d("downloadResource()::" + url + ", " + EvernoteOkHttpClient.getHttpClient());
            // The subject is registered before the listener, so the first progress report already
            // has somewhere to go.
            subscribeProgressPublish(url, attach);
            EvernoteOkHttpClient.addProgressListener(Uri.parse(url), new ProgressListener() {
                @Override
                public void update(final long bytesRead, final long contentLength, final boolean done) {

                    // Progress is the fraction read so far: 250 of 1000 bytes gives 0.25.
                    float progress = 1f * bytesRead / contentLength;
                    LOGGER.debug("bytesRead = " + bytesRead + ",contentLength = " + contentLength + ",done = " + done + ",progress = " + progress);

                    // On completion the attachment is marked loaded and pushed to the editor
                    // before its subject is completed and removed.
                    if (done) {
                        ((AttachmentCe) attach).mDownloadState = ResourceDownloadState.loaded;
                        ArrayList data = new ArrayList<>();
                        data.add((AttachmentCe) attach);
                        mCeEventRouter.getEventContext().getDispatcher().updateExistingResource(
                                data, true, true, true);
                        completeProgressPublish(url);

                        Logger.d("downloadResource():: done " + url, ", " + EvernoteOkHttpClient.getHttpClient());

                    } else {
                        noNextProgressPublish(url, progress);
                    }
                }
            });

        } catch (Exception e) {
            LOGGER.error(e.toString());
        }
    }

    @Override
    public void editInk(Attachment attach) {
        if (!isInkAvailable()) {
            return;
        }
        if (mActivity instanceof VoiceMainActivity && MainActivityUtil.INSTANCE.isTableLandscape(mActivity)) {
            NewNoteFragment f =mFragment;
            if(f!=null) {
                Intent fragmentIntent = ((CeNoteFragment) mFragment).getCurrentIntent();
                fragmentIntent.putExtra("intent_param_pad_land_edit_click", true);
                mFragment.handleFragmentAction(fragmentIntent);
                return;
            }
        }

        GATracker.trackEvent("note", "note_editor_action", "edit_ink", 0L);

        mToolbarManager.hideRichTextToolbar();

        startInkEditorWithAttachment(attach);
    }

    public void find(String query) {
        mFindInNoteProvider.find(query);
    }

    @Override
    public Attachment findAttachment(Uri uri) {
        try {
            for (DraftResource resource : mResources) {
                if (uri.equals(resource.getUri())) {
                    return new Attachment(getContext(), resource, 0, resource.mFileName, resource.mMime, resource.mLength, null);
                }
            }
            for (DraftResource resource : mRestoredResources) {
                if (uri.equals(resource.getUri())) {
                    String resHash = resource.hashString();
                    List<Attachment> atts = mResources.getAttachmentByHash(resHash);
                    if (atts != null) {
                        return new Attachment(getContext(), atts.get(0), 0, resource.mFileName, resource.mMime, resource.mLength, null);
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to create Attachment", e);
            ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
        }
        return null;
    }

    /**
     * Linear search for the AttachmentCe carrying this editor reference. A null reference returns
     * null, and attachments that are not AttachmentCe never match.
     */
    public final Attachment findAttachmentByCeRef(@Nullable String ceRef, Collection<Attachment> attachments) {
        if (ceRef == null) {
            return null;
        }

        for (final Attachment att : attachments) {
            if (att instanceof AttachmentCe) {
                AttachmentCe attce = (AttachmentCe) att;
                if (TextUtils.equals(attce.mCeReference, ceRef)) {
                    return att;
                }
            }
        }

        return null;
    }

    /**
     * Lets the toolbar click handler be driven by a view id alone, without a view.
     */
    public interface IdOnlyOnClickListener extends View.OnClickListener {

        void onClick(int id);
    }

    /**
     * Looks the attachment up in the cache. When a non-empty hash misses, the editor's resource
     * list is fetched, which rebuilds the cache, and the lookup is repeated before the consumer is
     * called. A null consumer does nothing, and without a bridge the retry path never calls the
     * consumer.
     */
    public void getAttachmentByHashAndRefDoubleCheck(@NonNull String hex, @NonNull String ref,
                                                     final com.evernote.util.function.Consumer<Attachment> consumer) {
        if (consumer == null)
            return;
        final Attachment attachment = getAttachmentByHashAndRef(hex, ref);
        if (!TextUtils.isEmpty(hex) && attachment == null) {
            getInlineResources(new com.evernote.util.function.Consumer<List<DraftResource>>() {
                @Override
                public void accept(List<DraftResource> draftResources) {
                    consumer.accept(getAttachmentByHashAndRef(hex, ref));
                }
            });
        } else {
            consumer.accept(attachment);
        }
    }

    /**
     * An empty hash is allowed and is not logged when it misses.
     */
    public Attachment getAttachmentByHashAndRef(@NonNull String hex, @NonNull String ref) {

        Attachment attachment = mResources.getAttachmentByHashAndRef(hex, ref);
        if (!TextUtils.isEmpty(hex) && attachment == null) {
            LOGGER.warn("RichTextComposerCe::getAttachmentByHashAndRef() attachment not found: " + hex + "/" + ref);
        }
        return attachment;
    }

    /**
     * Gson target for the editor's RTE_CONTENT reply: the success flag, the ENML under the key
     * value, and the yDoc data.
     */
    @Keep
    public static class ContentFromCe {

        @SerializedName("success")
        public boolean success;

        @SerializedName("value")
        public String enml;

        @SerializedName("yDoc")
        public String yDoc;

        @Override
        public String toString() {
            return "ContentFromCe{" +
                    "success=" + success +
                    ", enml='" + enml + '\'' +
                    ", yDoc='" + yDoc + '\'' +
                    '}';
        }
    }

    @WorkerThread
    @Override
    public ContentFromCe getENML() {
        return getEnmlFromCE(false);
    }

    public Editor getEditor() {
        return mEditor;
    }

    public void findNext(boolean forward) {
        mFindInNoteProvider.findNext(forward);
    }

    public void findClear() {
        mFindInNoteProvider.clearMatches();
    }

    /**
     * Margin updates are blocked while the zoom runs, and the offset is sent once when it ends, so
     * scale-change callbacks during the zoom do not each send a margin.
     */
    public void fitZoom() {
        if(!isWebViewAvailable()){
            return;
        }
        mBlockMarginUpdates = true;
        mWebView.fitZoom(new Runnable() {
            @Override
            public void run() {
                mBlockMarginUpdates = false;
                updateEditorOffset();
            }
        });
    }

    /**
     * JSON without a hash key describes no attachment and gives null. A present hash with no
     * reference key throws JSONException.
     */
    @Nullable
    public Attachment getAttachment(@NonNull JSONObject jsonObject) throws JSONException {
        if (!jsonObject.has("hash"))
            return null;

        String hex = jsonObject.getString("hash");
        String ref = jsonObject.getString("reference");
        Attachment attachment = mResources.getAttachmentByHashAndRef(hex, ref);
        if (!TextUtils.isEmpty(hex) && attachment == null) {
            LOGGER.warn("onOpenAttachment attachment not found: " + hex + "/" + ref);
        }

        return attachment;
    }

    /**
     * Returns the position of the attachment with this reference among cached attachments of the
     * given MIME type, or -1. For cache order [image r1, pdf r2, image r3], ref r3 with an image
     * type gives 1: r1 is counted, r2 is not, and r3 is found before it counts itself.
     */
    public int getAttachmentIndex(@Nullable String ref, @NonNull String mime) {

        if (mResources != null) {
            int index = 0;
            for (Resource resource : mResources) {
                if (resource instanceof AttachmentCe) {
                    if (TextUtils.equals(((AttachmentCe) resource).mCeReference, ref))
                        return index;
                }
                if (TextUtils.equals(resource.mMime, mime)) {
                    index++;
                }
            }
        }
        return -1;
    }

    /**
     * Size sums come from the cache. The null checks return 0 only when mResources is null.
     */
    public long getCurrentAttachmentSize() {
        if (mResources != null) {
            return mResources.getCurrentAttachmentSize();
        }
        return 0;
    }

    public long getCurrentImageAttachmentSize() {
        if (mResources != null) {
            return mResources.getCurrentImageAttachmentSize();
        }
        return 0;
    }

    @NonNull
    public final AttachmentCe getAttachmentFromJSON(@NonNull JSONObject attachmentData, @NonNull String hash) throws Exception {
        // If the attachment can't be created, the note guid in the URI may be outdated:
        // it is replaced with the current one before the attachment is created again.

        Uri uri = Uri.parse(attachmentData.getString("url"));
        AttachmentCe attachmentHolder;
        try {
            attachmentHolder = new AttachmentCe(
                    mContext,
                    uri, attachmentData.optInt("attachment_type",
                    0),
                    attachmentData.optString("filename", null),
                    attachmentData.getString("mime"),
                    -1,
                    attachmentData.optString("filesize", ""),
                    EDAMUtil.hexToBytes(hash)
            );
        } catch (Exception e) {
            LOGGER.error("getAttachmentfromJSON: failed to initialize exception", e);
            // String.replace swaps every occurrence of the stale guid in the URI text, not only
            // the path segment that was compared.
            String cosUri = uri.toString();
            if (com.evernote.ui.helper.Utils.isEvernoteUri(uri)) {
                Uri stripUserIdFromUri = EvernoteContract.stripUserIdFromUri(uri);
                String current = stripUserIdFromUri.getPathSegments().get(1);
                String other = mFragment.getNoteGuid();
                if (other != null && !other.equals(current)) {
                    LOGGER.e("getAttachmentFromJSON: Updating note guid " + current + " -> " + other);
                    cosUri = cosUri.replace(current, other);
                    uri = Uri.parse(cosUri);
                }
            }

            attachmentHolder = new AttachmentCe(
                    mContext,
                    uri, attachmentData.optInt("attachment_type",
                    0),
                    attachmentData.optString("filename", null),
                    attachmentData.getString("mime"),
                    -1,
                    attachmentData.optString("filesize", ""),
                    EDAMUtil.hexToBytes(hash)
            );
        }

        attachmentHolder.mCeReference = attachmentData.optString("reference");

        // An ink page signature marks the attachment as handwriting: it gets handwriting app data
        // and type 11.
        attachmentHolder.mInkSignature = InkPageSignature.extractInkPageSignature(mContext, attachmentHolder.getUri(), attachmentHolder.mMime);
        if (attachmentHolder.mInkSignature != null) {
            attachmentHolder.mAppData = ResourceAppDataUtil.handwritingAppData();
            attachmentHolder.mType = 11;
        }
        // A guid already known for the same hash is reused.
        List<Attachment> attachments = mResources.getAttachmentByHash(hash);
        if (attachments != null && !attachments.isEmpty())
            attachmentHolder.mGuid = attachments.get(0).mGuid;
        if (attachmentHolder.mGuid == null) {
            // Ink page thumbnails carry the resource guid right before the "inkpng" segment
            List<String> path = uri.getPathSegments();
            // For example, a path ending in .../abc/inkpng gives the guid abc.
            int end = path.size();
            if (end > 1 && path.get(end - 1).equals("inkpng")) {
                attachmentHolder.mGuid = path.get(end - 2);
            }
        }
        return attachmentHolder;
    }

    /**
     * Serialises each attachment to its editor JSON, keyed by hex hash. Attachments sharing a hash
     * keep only the last one written.
     */
    public final Map<String, JSONObject> getAttachmentMap(Map<String, Attachment> attMap, boolean forEditing) {
        Map<String, JSONObject> map = new HashMap<>();
        if (attMap != null) {
            for (Attachment attachment : attMap.values()) {
                final String hash = EDAMResourceAdapter.bytesToHex(attachment.mResourceHash);
                map.put(hash, getAttachmentAsJson(attachment, hash, forEditing)
                        .build());
            }
        }
        return map;
    }

    /**
     * Same payload as getAttachmentMap, built as a single JSON object. A null map gives an empty
     * object.
     */
    public JSONObject getAttachmentsAsJson(Map<String, Attachment> attMap, boolean forEditing) {
        LOGGER.debug("getAttachmentsAsJson(): " + attMap);
        JSONBuilder payload = JSONBuilder.start();
        if (attMap != null) {
            for (Attachment attachment : attMap.values()) {
                final String hash = EDAMResourceAdapter.bytesToHex(attachment.mResourceHash);
                payload.put(hash, getAttachmentAsJson(attachment, hash, forEditing));
            }
        }
        return payload.build();
    }

    /**
     * Gson form of the same payload, used by getCeInit for the uno setup.
     */
    public JsonObject getAttachmentsAsGsonJson(Map<String, Attachment> attMap, boolean forEditing) {
        LOGGER.debug("getAttachmentsAsGsonJson(): " + attMap);
        JsonObject payload = new JsonObject();
        if (attMap != null) {
            for (Attachment attachment : attMap.values()) {
                final String hash = EDAMResourceAdapter.bytesToHex(attachment.mResourceHash);
                payload.add(hash, attachment.toCommonEditorGsonJson(hash, forEditing, mFragment.canBeEdited(),
                        isSupernote())
                );
            }
        }
        return payload;
    }

    /**
     * The editor JSON reflects whether the fragment allows editing and whether it is a super note.
     */
    @NonNull
    public JSONBuilder getAttachmentAsJson(Attachment attachment, String hash, boolean forEditing) {
        return attachment.toCommonEditorJson(hash, forEditing, mFragment.canBeEdited(), isSupernote());
    }

    /**
     * Matches by the name field of each ink signature's JSON, and only among type-11 attachments.
     * A null candidate, or a signature that cannot be serialised, gives null.
     */
    public final Attachment findAttachmentByInkPageName(@Nullable InkPageSignature candidate, @NonNull Collection<Attachment> resources) {
        if (candidate == null) {
            return null;
        }

        try {
            final String targetName = candidate.toJSON().optString("name");
            for (Attachment attachment : resources) {
                if (attachment.getType() == 11) {
                    InkPageSignature signature = attachment.mInkSignature;
                    if (signature != null && Objects.equals(targetName, signature.toJSON().optString("name"))) {
                        return attachment;
                    }
                }
            }
        } catch (JSONException e) {
            LOGGER.debug("Can't parse inkPageName", e);
        }

        return null;
    }

    @WorkerThread
    @Override
    public String getCeInit(boolean ceRestart, boolean isActive, boolean shouldBeActive) {
        LOGGER.debug("getCeInit");

        try {
            AppAccount account = ViewUtil.getAccountInView(this);

            if (!account.isValid()) {
                return "";
            }

            // Placeholders are replaced textually with JavaScript literals: booleans as true or
            // false, command lists as generated, and the locale wrapped in single quotes.
            String init = FileUtils.readFromAssets(mContext, isUno() ? "ce_local/init.js" : "ce_local/init_classic.js").toString();
            init = init.replace("${mutationObserver}", String.valueOf(Pref.USE_COMMON_EDITOR_MUTATION_OBSERVER.getValue()));
            init = init.replace("${phoneNumber}", String.valueOf(Pref.CE_PHONE_NUMBER_ENABLED.getValue()));
            init = init.replace("${ceDebug}", String.valueOf(Pref.Test.CE_DEBUG.getValue()));
            init = init.replace("${trackStateChanges}", CeJavascriptCommand.CeCommand.toCommandList(TRACK_STATE));
            init = init.replace("${trackValueChanges}", CeJavascriptCommand.CeCommand.toCommandList(TRACK_VALUE));
            init = init.replace("${trackEnabledChanges}", CeJavascriptCommand.CeCommand.toCommandList(TRACK_ENABLED));
            init = init.replace("${locale}", "'" + LocaleKt.simplifiedEvernoteLocale(Locale.getDefault()) + "'");
            init = init.replace("${richlinkEnabled}", String.valueOf(Global.features().isFeatureAvailable(FeatureUtil.FeatureList.RICH_LINKS, account)));
            boolean isOutlineMindMode = false;
            if (isMindmap()) {
                // Outline mode is only switched on for a mind map whose stored mode is OUTLINE;
                // every other note gets false.
                isOutlineMindMode = MindmapHelper.INSTANCE.getMindmapMode(mContext, account, mFragment.getNoteGuid()) == MindmapMode.OUTLINE;
                init = init.replace("${outlineModeEnabled}", isOutlineMindMode ? "true" : "false");
            } else {
                init = init.replace("${outlineModeEnabled}", "false");
            }

            if (isUno()) {
                // The template header URL is sent only when the template feature is on; otherwise
                // it is an empty string.
                String plushHeader = mTemplateFeature.isEnabled() ? mTemplateFeature.getUrl() : "";
                String guid = mFragment.getNoteGuid();
                String notebookGuid = mFragment.getNotebookGuid();
                boolean isNewNote = mFragment.isNewNote();
                String attachmentShardId = null;
                SharedTemplateData sharedTemplateData = mFragment.getSharedTemplateData();
                // The shard id is chosen in order: the shared template's shard, the linked
                // notebook's shard, the space note's shard, the attachments table, and finally the
                // account's own shard.
                if (sharedTemplateData.isSharedTemplate() && !sharedTemplateData.getShardId().isEmpty()) {
                    attachmentShardId = sharedTemplateData.getShardId();
                } else if (mFragment.isLinked()) {
                    //if it's a linked note, try the linked notebook's shard id
                    NotebookUtil.LinkedNotebookInfo linkedNotebookInfo = account.notebooks().getNotebookInfo(notebookGuid);

                    // The lookup is repeated with the extra true argument when the first one finds
                    // nothing. A found notebook also supplies its original guid for the setup.
                    if (linkedNotebookInfo == null) {
                        linkedNotebookInfo = account.notebooks().getNotebookInfo(notebookGuid, true);
                    }

                    if (linkedNotebookInfo != null) {
                        attachmentShardId = linkedNotebookInfo.mShardId;
                        notebookGuid = linkedNotebookInfo.mOriginalGuid;
                    }
                } else if (mFragment.isSpaceNote()) {
                    attachmentShardId = new CoSpaceHelper().getShardIdByNoteId(guid).blockingFirst();
                }

                if (attachmentShardId == null) {
                    // Fall back to the shard from the attachments table
                    attachmentShardId = account.messages().getAttachmentShardId(guid);
                }

                if (attachmentShardId == null) {
                    attachmentShardId = account.info().getShardId();
                }

                // Load the note meta info once, when the service level is known
                try {
                    // Meta info is read only while still unset and only when the note has a
                    // service level. A value already present, for instance from setRichText, is
                    // kept.
                    if (mNoteMetaInfo == null && mFragment != null) {
                        Integer serviceLevel = account.notes().getNoteServiceLevelByGuid(mFragment.getNoteGuid(),
                                mFragment.isLinked());
                        if (serviceLevel != null) {
                            mNoteMetaInfo = MetaInfoHelper.getMetaInfo(account, mFragment.getNoteGuid(), mFragment.isLinked());
                            mNoteMetaInfo.setHighestServiceLevel(serviceLevel);
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }

                // Load the enml
                String enml = "";
                String localYDoc = "";
                String remoteYDoc = "";
                boolean isEnml = mFragment.isRteNote();

                // Stored ENML is read for existing notes and on a restart. A read failure leaves
                // it empty and loading goes on.
                if (!mFragment.isNewNote() || ceRestart) {
                    try {
                        enml = FileUtils.readFromReader(new InputStreamReader(account.getFileHelper().readNoteEnml(guid,
                                mFragment.isLinked()))).toString();
                    } catch (Exception e) {
                        LOGGER.error("#####! getCeInit enml e = " + e.getMessage());
                    }

                    // A note not flagged as RTE is still treated as one when its stored content
                    // class is the super-note class.
                    if (!isEnml) {
                        try {
                            final String contentClass = account.notes().getContentClass(guid, mFragment.isLinked());
                            isEnml = TextUtils.equals(contentClass, ContentClass.RTE_SUPER_NOTE.value());
                        } catch (Exception e) {
                            LOGGER.error("#####! getCeInit content class e = " + e.getMessage());
                        }
                    }

                    // Load the yDoc data
                    if (isEnml) {
                        // The local yDoc (true) is read before the remote one (false). Either
                        // stays empty when its read fails.
                        try {
                            localYDoc = FileUtils.readFromReader(new InputStreamReader(account.getFileHelper().readNoteYDoc(guid,
                                    mFragment.isLinked(), true))).toString();
                        } catch (Exception e) {
                            LOGGER.error("#####! getCeInit localYDoc e = " + e.getMessage());
                        }
                        try {
                            remoteYDoc = FileUtils.readFromReader(new InputStreamReader(account.getFileHelper().readNoteYDoc(guid,
                                    mFragment.isLinked(), false))).toString();
                        } catch (Exception e) {
                            LOGGER.error("#####! getCeInit remoteYDoc e = " + e.getMessage());
                        }
                    }
                } else if (isMindmap() && mFragment.isNewNote()) {
                    try {
                        // A brand-new mind map starts from the helper's initial ENML instead of an
                        // empty document.
                        enml = MindmapHelper.INSTANCE.getInitEnml();
                    } catch (Exception e) {
                        LOGGER.error("#####! getCeInit mindMap e = " + e.getMessage());
                    }
                }

                // Editor mode and history snapshot
                String mode = "voice";
                String snapShot = "";
                // History notes open in history mode with the fragment's snapshot; all other notes
                // use voice mode with no snapshot.
                if (mFragment.isHistoryNote()) {
                    mode = "history";
                    snapShot = mFragment.getSnapShot();
                }

                LOGGER.debug("###### isRteNote = " + isEnml + ",,,,mode = " + mode + ",,,,active = " + (isActive || shouldBeActive) + ",,,,snapShot = " + snapShot);
                JsonObject attachmentsJson = new JsonObject();
                // Attachment JSON is built only when the editor is, or should become, active, or
                // for RTE content. Otherwise an empty object is sent.
                if (isActive || shouldBeActive || isEnml) {
                    attachmentsJson = getAttachmentsAsGsonJson(initLoadedState(buildAttachmentMap(buildResourceList(
                            account,
                            enml,
                            guid,
                            mFragment.isLinked())
                    )), mFragment.isLinked());
                }

                CommonEditorSetup setup = CommonEditorSetupFactory.INSTANCE.create(
                        isSupernote(),
                        isEnml,
                        shouldBeActive,
                        Pref.Test.CE_DEBUG.getValue(),
                        account,
                        guid,
                        notebookGuid,
                        isNewNote,
                        attachmentShardId,
                        mNoteMetaInfo,
                        mTemplateFeature.isEnabled(),
                        plushHeader,
                        isMindmap(),
                        isDarkMode(),
                        enml,
                        localYDoc,
                        remoteYDoc,
                        isSupernote() ? CeApp.PESO : CeApp.CE,
                        false,
                        ceRestart,
                        attachmentsJson,
                        mode,
                        snapShot,
                        isOutlineMindMode);

                return CEInitHelper.INSTANCE.getCEInitScript(setup);
            } else {
                // The classic editor only gets its text hint, as a quoted JavaScript string.
                return init.replace("${placeholder}", JSONObject.quote(mTextHint));
            }
        } catch (Exception e) {
            LOGGER.error("Can't read init.js", e);
            return null;
        }
    }

    @WorkerThread
    @Override
    public synchronized void getCompleteENML(
            @NonNull final BufferedWriter enml,
            @Nullable final BufferedWriter yDoc
    ) throws IOException {
        final ContentFromCe content = getEnmlFromCE(true);
        LogUtil.sensitiveDebug(LOGGER, "Got content from CE", "Got content from CE: " + content);
        try {
            if (content == null || content.enml == null || content.enml.trim().isEmpty()) {
                LOGGER.debug("empty content");
                BreadcrumbLogger.logEvent("RichTextCompserCe - getCompleteEnml : got empty content");
            }
        } catch (Throwable t) {
            // ignore
        }

        enml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(content == null || content.enml == null ? "" : content.enml);
        if (yDoc != null) {
            yDoc.append(content == null || content.yDoc == null ? "" : content.yDoc);
        }
    }

    public CeJavascriptBridge getBridge() {
        return mBridge;
    }

    public int getCharsWithSpacesCount() {
        return mCharsWithSpacesCount;
    }






    @WorkerThread
    public ContentFromCe getEnmlFromCE(boolean resetChangesState) {
        ContentFromCe ceStuff = getEnmlFromCE(JSONBuilder
                .start()
                .put("type", "enml")
                .put("resetChangesState", resetChangesState));

        if (ceStuff != null && TextUtil.isEmpty(ceStuff.enml)) {
            ceStuff.enml = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><div><br /></div></en-note>";
        }
        return ceStuff;
    }


    /**
     * Fills the localized stats template with labels and the counts last stored by updateCount.
     */
    public String getFormattedNoteStats() {
        return mActivity.getString(
                R.string.show_formatted_note_stats,
                mActivity.getString(R.string.words), mWordCount,
                mActivity.getString(R.string.char_w_spaces), mCharsWithSpacesCount,
                mActivity.getString(R.string.char_wo_spaces), mCharsWithoutSpacesCount,
                mActivity.getString(R.string.lines), mLinesCount,
                mActivity.getString(R.string.paragraphs), mParagraphsCount);
    }


    @Override
    public synchronized void getInkResultAndSave(final @Nullable List<ENInkExchangeResource> inkResults, final IPageViewControllerOwner.ReasonToClose reasonToClose) {
        LOGGER.debug("getInkResultAndSave()::mUnderEditRVGInkBlockOffset=" + mUnderEditRVGInkBlockOffset + "::reason=" + reasonToClose);

        // An offset of -1 means no ink page is under edit, so there is nothing to merge.
        if (mUnderEditRVGInkBlockOffset == -1) {
            onInkSave(false);
            return;
        }

        if (!isBridgeAvailable()) {
            onInkSave(false);
            return;
        }

        // A null result list is treated as no pages; the delete pass still runs on it.
        final List<ENInkExchangeResource> finalInkResults = inkResults == null ? Collections.<ENInkExchangeResource>emptyList() : inkResults;

        // Ink is saved when there is no close reason or the editor closes through save or focus loss;
        // any other close reason discards the ink edit
        if (reasonToClose == null
                || reasonToClose == IPageViewControllerOwner.ReasonToClose.ReasonSave
                || reasonToClose == IPageViewControllerOwner.ReasonToClose.ReasonFocusLost) {
            //--- 1) pair each ink resource with its hash and an Attachment (created if not cached yet)
            List<Pair<String, Attachment>> hashAndAttach = new LinkedList<Pair<String, Attachment>>();
            final Collection<Attachment> inkAttachments = new LinkedList<Attachment>();

            // Each returned page is looked up in the cache by hash and page name. Pages not cached
            // get a new AttachmentCe, and a page without a hash takes the new attachment's hash.
            for (ENInkExchangeResource inkResource : finalInkResults) {
                String hash = inkResource.mFileHash == null ? null : EDAMResourceAdapter.bytesToHex(inkResource.mFileHash);
                Attachment att = mResources.getAttachmentByHashAndRef(hash, inkResource.mName);

                if (att == null) {
                    att = inkExchangeResToAttachmentCe(inkResource);
                    if (hash == null) {
                        hash = EDAMResourceAdapter.bytesToHex(att.mResourceHash);
                    }
                }

                hashAndAttach.add(new Pair<>(hash, att));
                inkAttachments.add(att);
            }

            final LinkedList<JSONObject> commands = new LinkedList<JSONObject>(); //Use a LinkedList because we will be appending things at the start
            final LinkedList<JSONObject> updates = new LinkedList<JSONObject>(); //Updates are appended after the inserts and deletes
            String insertAfterRef = null;

            // We first process all the inserts and updates and then do deletes

            //--- 2) for each Attachment process it as insert or update
            for (Pair<String, Attachment> inkPair : hashAndAttach) {
                final String hash = inkPair.first;
                final Attachment attachment = inkPair.second;
                final String attRef = attachment instanceof AttachmentCe ? ((AttachmentCe) attachment).mCeReference : null;
                // A page already matching by hash and reference is unchanged. It is not sent, but
                // it becomes the anchor for the inserts that follow.
                Attachment matchingAttachment = mResources.getAttachmentByHashAndRef(hash, attRef);

                if (matchingAttachment == null) {
                    final Attachment workingAtt = inkPair.second;

                    // build this JSON object for the editor
                    final JSONBuilder attachmentJson = getAttachmentAsJson(workingAtt, hash, mFragment.isLinked());

                    // Look for an existing block by reference, then by ink page signature
                    if (workingAtt instanceof AttachmentCe) {
                        AttachmentCe attCe = (AttachmentCe) workingAtt;
                        // An edited page keeps its reference but gets a new hash, so it is found
                        // here by reference and sent as an update of that block.
                        matchingAttachment = mResources.getAttachmentByRef(attCe.mCeReference);
                    }
                    if (matchingAttachment == null) {
                        matchingAttachment = findAttachmentByInkPageName(workingAtt.mInkSignature, mResources.getAllAttachments());
                    }

                    // An existing block is updated in place and becomes the anchor for following inserts
                    if (matchingAttachment instanceof AttachmentCe) {
                        AttachmentCe matchingAttCe = (AttachmentCe) matchingAttachment;
                        insertAfterRef = matchingAttCe.mCeReference;

                        attachmentJson.put("action", "update");
                        attachmentJson.put("reference", matchingAttCe.mCeReference);

                        updates.add(attachmentJson.build());
                    } else {
                        attachmentJson.put("action", "insert");

                        // Inserts anchored to an existing block go to the front of the list
                        if (insertAfterRef != null) {
                            // Example: pages A (unchanged), B and C (new) give inserts for B and
                            // then C, each with afterRef A. Adding at the front yields [C, B], so
                            // if each insert lands directly after A, the note ends up A, B, C.
                            attachmentJson.put("afterRef", insertAfterRef);
                            commands.addFirst(attachmentJson.build());
                        } else {
                            commands.add(attachmentJson.build());
                        }
                    }
                } else if (matchingAttachment instanceof AttachmentCe) {
                    AttachmentCe attachmentCe = (AttachmentCe) matchingAttachment;
                    insertAfterRef = attachmentCe.mCeReference;
                }
            }

            //--- 3) for each ink in mUnderEditInk not in new ink, add delete action
            for (final Attachment inkAtt : mUnderEditInk) {
                // A page that was open for edit and has a signature is deleted if it is an
                // AttachmentCe whose reference is among no returned pages, or if no returned page
                // has its ink page name.
                if ((inkAtt.mInkSignature != null)
                        && ((inkAtt instanceof AttachmentCe) && (findAttachmentByCeRef(((AttachmentCe) inkAtt).mCeReference, inkAttachments) == null) || findAttachmentByInkPageName(inkAtt.mInkSignature, inkAttachments) == null)) {
                    JSONBuilder deleteAttachmentJson = getAttachmentAsJson(inkAtt, inkAtt.hashString(), mFragment.isLinked());
                    deleteAttachmentJson.put("action", "delete");
                    commands.add(deleteAttachmentJson.build());
                }
            }

            // Updates run after all inserts and deletes.
            commands.addAll(updates);
            final JSONArray jsonArray = new JSONArray(commands);
            // Both the command and the ink view removal run on the main thread. The ink view is
            // removed only when the control is closing, not on a save with no reason.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (reasonToClose != null) {
                        removeInk();
                    }

                    mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESOURCES)
                            .data(jsonArray), true, new com.evernote.util.function.Consumer<Integer>() {
                        @Override
                        public void accept(Integer result) {
                            // The note is marked changed only once the editor has applied the
                            // batch.
                            setChanged(true);
                            RichTextComposerCe.this.onInkSave(true);
                        }
                    });
                }
            });

        } else {
            // Discarding ends the session at once: the offset is reset, the ink view removal is
            // posted, and the save is reported as failed.
            mUnderEditRVGInkBlockOffset = -1;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeInk();
                }
            });
            onInkSave(false);
            return;
        }


        // A closing save ends the session. A save with no reason keeps the offset, so later saves
        // in the same session still merge.
        if (reasonToClose != null) {
            mUnderEditRVGInkBlockOffset = -1;
        }
    }

    @Override
    public List<DraftResource> getInlineResources() {

        if (!isBridgeAvailable()) {
            return null;
        }

        try {
            // Blocks for up to 5000 ms; a null answer is treated as a timeout.
            String processedResult = mBridge.queryCommandValueSynchronous(CeJavascriptCommand.CeCommand.RESOURCES, 5000L);
            if (processedResult == null) {
                throw new Exception("Resources came back null, probably timeout");
            }
            return processResourcesResult(processedResult);
        } catch (Exception e) {
            LOGGER.warn("Can't get inlineResources now", e);
            // On any failure it returns a copy of the cached attachments, so callers still get the
            // resources already known.
            return new ArrayList<DraftResource>(mResources.getAllAttachments());
        }
    }


    public String getNoteGuid() {
        return mFragment.getNoteGuid();
    }

    /**
     * Returns paramRef if it still points at the given hash, otherwise the reference of the first
     * CE attachment with that hash, or null.
     */
    public String getRepairedAttachmentEditRef(@Nullable String paramRef, @NonNull String hash) {
        // Example: if ref r1 now belongs to hash h2 while h1 is asked for, the first cached
        // attachment with h1 supplies the reference, as long as it is an AttachmentCe.
        String returnRef = null;
        if (paramRef == null) {
            return null;
        }
        String attachHash = mResources.getHash(paramRef);
        if (hash.equals(attachHash)) {
            returnRef = paramRef;
        } else {
            List<Attachment> attachments = mResources.getAttachmentByHash(hash);
            if (attachments != null && attachments.size() > 0) {
                attachments = mResources.getAttachmentByHash(hash);
                if (attachments.get(0) instanceof AttachmentCe) {
                    AttachmentCe attachment = (AttachmentCe) attachments.get(0);
                    returnRef = attachment.mCeReference;
                }
            }
        }
        return returnRef;
    }

    @Override
    public String getSampleTitle() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            try {
                if (!isBridgeAvailable()) {
                    return mSampleTitle;
                }

                String statsValue = mBridge.queryCommandValueSynchronous(CeJavascriptCommand.CeCommand.STATS,
                        new JSONObject().put("stats", new JSONArray().put("firstLine")));
                if (null != statsValue) {
                    JSONObject ceStuff = new JSONObject(statsValue);

                    LOGGER.debug("Got stats from CE: " + sensitivePrintStats(ceStuff));

                    mSampleTitle = ceStuff.optString("firstLine");
                }
            } catch (JSONException e) {
                // A malformed reply is rethrown unchecked. A shut-down bridge or an interrupt only
                // logs, and the cached title is returned.
                throw new RuntimeException(e);
            } catch (IllegalStateException | InterruptedException e) {
                LOGGER.error("getSampleTitle() failed", e);
            }
        } else {
            updateStats();
        }
        return mSampleTitle;
    }

    public void getSnapShotFromCE(@Nullable final com.evernote.util.function.Consumer<String> snapShotConsumer) {
        // Queries RTE_VERSION without the bridge's cached answer. It uses mBridge without an
        // availability check, and a null consumer simply drops the result.
        mBridge.queryCommandValue(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_VERSION), false, new com.evernote.util.function.Consumer<String>() {
            @Override
            public void accept(String result) {
                if (snapShotConsumer != null) {
                    snapShotConsumer.accept(result);
                }
            }
        });
    }

    @Override
    public int getToDoCount() {
        return mLastToDoCount;
    }

    @Override
    public IUndoManager getUndoManager() {
        return mUndoManagerCe;
    }

    /**
     * Sends one attachment action to the editor and returns the attachment's hex hash, which
     * callers use as the cache key. Without a bridge it returns an empty string. The command runs
     * asynchronously; its callback hides the progress dialog and marks the note changed.
     */
    public final String handleAttachment(Attachment attachment, String action, String ref, String afterRef) {
        LOGGER.debug("handleAttachment() " + action + " ref=" + ref);
        if (!isBridgeAvailable()) {
            LOGGER.error("handleAttachment() returned null because bridge is not available");
            return "";
        }
        String newHash = EDAMResourceAdapter.bytesToHex(attachment.mResourceHash);
        JSONBuilder attachmentJson = getAttachmentAsJson(attachment, newHash, mFragment.isLinked());
        attachmentJson.put("action", action);

        // Super notes get the attachment as already loaded, with meta present and the upload in
        // progress.
        if (mFragment instanceof SuperNoteFragment) {
            attachmentJson.put("state", ResourceDownloadState.loaded.toString());
            attachmentJson.put("metaexist", true);
            attachmentJson.put("uploadstate", "uploading");
        }

        if (ref != null) {
            attachmentJson.put("reference", ref);
        } else {
            // With no target reference and no current selection, the editor is first focused at
            // the bottom, so the insert has a position.
            if (mSelection == null) {
                LOGGER.debug("handleAttachment(): RTE_FOCUS " + SystemUtils.getCurrentStackTraceAsString(5));
                requestRTEFocus(JSONBuilder.build("pos", "bottom"));
            }
        }

        // afterRef is sent only while that block is still cached, so a removed block is never used
        // as an anchor.
        if (afterRef != null && mResources.getAttachmentByRef(afterRef) != null) {
            attachmentJson.put("afterRef", afterRef);
            LOGGER.debug("replaceAttachment():: added afterRef " + afterRef);
        }

        mFragment.showProgressDialog();

        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESOURCES).data(
                        new JSONArray().put(attachmentJson.build())),
                false,
                new com.evernote.util.function.Consumer<Integer>() {

                    @Override
                    public void accept(Integer result) {
                        LOGGER.debug("Attachment added as a resource to CE");
                        mFragment.hideProgressDialog();
                        // setChanged runs on a new thread instead of in the bridge callback.
                        new Thread() {
                            public void run() {
                                setChanged(true);
                            }

                        }.start();
                    }
                }

        );
        return newHash;
    }

    /**
     * Drops the WebView after a render failure: it is removed from its parent, destroyed and set
     * to null, which makes isWebViewAvailable false. Dialog 3439 is then shown.
     */
    public void handleRenderError() {
        LOGGER.error("handleRenderError()");
        if (mWebView != null) {
            ViewUtil.removeFromParent(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        mActivity.betterShowDialog(3439);
    }

    @Override
    public boolean hasAnyToDo() {
        return mLastToDoCount > 0;
    }

    public boolean hasHardwareKeyboard() {
        return mWebView != null && mWebView.hasHardwareKeyboard();
    }

    public boolean hasZoomed() {
        return mWebView != null && mWebView.hasZoomed();
    }

    /**
     * Returns an ordered copy of the attachments. For super notes each entry is rebuilt as an
     * AttachmentCe whose download state comes from whether its file is on disk. A null map gives
     * an empty copy.
     */
    public final LinkedHashMap<String, Attachment> initLoadedState(Map<String, Attachment> attachments) {
        LinkedHashMap<String, Attachment> newResources = attachments == null
                ? new LinkedHashMap<String, Attachment>()
                : new LinkedHashMap<String, Attachment>(attachments);

        if (mFragment instanceof SuperNoteFragment && attachments != null) {
            try {
                AttachmentCe attachmentCe;
                for (String key : attachments.keySet()) {
                    Attachment attachment = attachments.get(key);
                    if (null == attachment) {
                        continue;
                    }
                    // 1. convert to AttachmentCe
                    attachmentCe = new AttachmentCe(getContext(),
                            attachment.getUri(),
                            attachment.mType,
                            attachment.mFileName,
                            attachment.mMime,
                            attachment.mLength,
                            attachment.mMetaInfo,
                            EDAMUtil.hexToBytes(key));
                    newResources.put(key, attachmentCe);
                    // 2. update attachmentStatus
                    String resGuid = (String) attachmentCe.getUri().getPathSegments().get(3);
                    attachmentCe.mDownloadState = getResourceDownloadState(resGuid, attachment.mIsLinked, key);
                }
            } catch (Exception e) {

                LOGGER.debug("content: E = " + e.toString());
                e.printStackTrace();
            }
        }


        return newResources;
    }

    @NonNull
    public final AttachmentCe inkExchangeResToAttachmentCe(ENInkExchangeResource inkResource) {
        AttachmentCe att = null;
        try {
            att = new AttachmentCe(mContext, inkResource.mUri, 11, null,
                    inkResource.mMimeType,
                    -1L, null, inkResource.mFileHash);
            att.mCeReference = inkResource.mName;
            att.mInkSignature = InkPageSignature.extractInkPageSignature(mContext,
                    att.getUri(), att.mMime);
            att.mAppData = ResourceAppDataUtil.handwritingAppData();
        } catch (IOException e) {
            LOGGER.error("Failed to create Attachment", e);
            ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
        }
        return att;
    }

    @Override
    public Completable insertAttachmentInternal(final Attachment attachment, String[] actions, String[] refs) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (Pref.Test.CE_DELAY_ATTACH.getValue()) {
                    SystemClock.sleep(3000);
                }
                if (null != attachment) {
                    GATracker.trackEvent("note", "note_editor_action", "attachment", 0L);
                    final String attachmentHash = handleAttachment(attachment, "insert", null, mAttachmentEditRef);
                    mResources.put(attachment, attachmentHash);
                }
            }
        });
    }

    @Override
    public void insertLinkInternal(String targetUrl) {
        if (!isBridgeAvailable()) {
            return;
        }
        CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CREATE_LINK);
        builder.data(targetUrl);
        mBridge.execCommand(builder);
    }

    @Override
    public Completable insertTextInternal(final String text) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (Pref.Test.CE_DELAY_ATTACH.getValue()) {
                    SystemClock.sleep(3000);
                }
                CeJavascriptCommand.CeCommand command = CeJavascriptCommand.CeCommand.RTE_INSERT_TEXT;
                if (mFragment != null && mFragment.isAttachedToActivity()) {
                    if (mFragment instanceof SuperNoteFragment) {
                        command = CeJavascriptCommand.CeCommand.PASTE;
                    }
                }
                CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(command);
                try {
                    builder.data(new JSONObject(text));
                } catch (Exception e) {
                    builder.data(text);
                }
                mBridge.execCommand(builder);
            }
        });
    }


    /**
     * True when the URI text starts with the static host prefix plus the configured netdisc path.
     * A null or empty URI is false.
     */
    public final boolean isBaiduNetdiscUri(@Nullable final Uri uri) {
        if (uri == null) {
            return false;
        }
        final String uriStr = uri.toString();
        if (TextUtils.isEmpty(uriStr)) {
            return false;
        }
        return uriStr.startsWith(getServerUrl() + getBaiduNetdiscPath());
    }

    /**
     * A null bridge or a failed WebView setup both count as unavailable.
     */
    public boolean isBridgeAvailable() {
        return !(mBridge == null || mInError);
    }

    public final boolean isBusinessNote() {
        return mFragment.isBusinessNote();
    }


    /**
     * Template creation needs non-empty content, the editor's enabled answer from
     * refreshCreateTemplateEnabled, an existing note, and the uno editor.
     */
    public boolean isCreateTemplateEnabled() {
        Log.d("isCreateTEmplateEnabled", "isCreateTemplateEnabled() mIsEmpty is:" + mIsEmpty +
                " mCreateTemplateEnabled is:" + mCeEventRouter.getEventContext().getCreateTemplateEnabled()
                + " isNewNote is:" + mFragment.isNewNote() + " isUno is:" + isUno());
        return !mIsEmpty && mCeEventRouter.getEventContext().getCreateTemplateEnabled() && !mFragment.isNewNote() && isUno();
    }

    public final Boolean isDarkMode() {
        return DarkModeUtils.INSTANCE.isDarkMode();
    }

    /**
     * True when called within 500 ms of the previous call. The timestamp is updated either way, so
     * calls at 1000, 1300 and 1900 ms give false, true, false.
     */
    public final boolean isDoubleClick() {
        if (currentTime + 500 > System.currentTimeMillis()) {
            currentTime = System.currentTimeMillis();
            return true;
        }
        currentTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public boolean isEmpty() {
        return !mIsInkEditorOpen && mIsEmpty && mResources.isEmpty();
    }

    public boolean isHistoryNote() {
        return mFragment != null && mFragment.isHistoryNote();
    }

    /**
     * A mind-map fragment counts even when another editor is selected.
     */
    public boolean isMindmap() {
        if (mFragment instanceof MindMapFragment) {
            return true;
        }

        return mEditor == Editor.MIND_MAP;
    }

    @Override
    public boolean isUno() {
        return mEditor.isUno();
    }

    public final Boolean isSupernote() {
        return mFragment instanceof SuperNoteFragment;
    }

    public final boolean isRteNote() {
        return (mFragment instanceof SuperNoteFragment && ((SuperNoteFragment) mFragment).isRteNote());
    }

    public final boolean isPenKitContentClass() {
        return mFragment != null && mFragment.getContentClass() != null && ContentClass.PEN_KIT_NOTE.value().equals(mFragment.getContentClass().value());
    }

    /**
     * RTE notes count as loaded at once; other notes only after the state reaches COMPLETED.
     */
    public boolean isNoteLoaded() {
        return (mFragment != null && mFragment.isRteNote()) || mLoadingState == ContentLoadingState.COMPLETED;
    }

    /**
     * A prefix check, so both http and https URIs match.
     */
    public final boolean isWebUrl(final Uri uri) {
        if(uri == null) {
            return false;
        }
        return uri.toString().startsWith("http");
    }

    /**
     * Internal builds load the editor through the manager's dynamic loader; other builds load the
     * editor's bundled file URL.
     */
    public void loadEmptyUrl() {
        if (!isWebViewAvailable()) {
            return;
        }

        if (mWebView != null) {
            if (Global.features().isUserInternalBuild()) {
                // Load dynamic editor
                mEditorManager.loadDynamicEditor(mEditor, mWebView);
            } else {
                // Load local editor asset
                mWebView.loadUrl(mEditor.getFileUrl());
            }
        }
    }


    public boolean isWebViewAvailable() {
        return mWebView != null && !mInError;
    }



    /**
     * Merges the attachments into the cache, sends the note metadata and the content command, and
     * starts the loading timers. When the editor answers it counts characters, locks oversized
     * notes, rebuilds the cache from the editor, completes loading, runs any search passed in the
     * intent, and may focus the editor. RTE notes complete at once.
     */
    public final void loadContent(final CeJavascriptCommand.Builder builder, @Nullable final Map<String, Attachment> attachments, final MetaInfo metaInfo, final RichTextComposer.SetRichTextCallback callback) {
        if (!isBridgeAvailable()) {
            return;
        }

        mIsEmpty = false;

        switchContentLoadingState(ContentLoadingState.INIT);

        if (attachments != null) {
            // Incoming attachments whose hash is already cached take the cached URI before they
            // are merged in.
            final Map<String, Attachment> cast = new LinkedHashMap<>(attachments);

            for (final String key : cast.keySet()) {
                final List<Attachment> list = mResources.getAttachmentByHash(key);
                if (list != null && !list.isEmpty()) {
                    cast.get(key).setUri(list.get(0).getUri());
                }
            }

            mResources.putAll(cast);
        }

        LOGGER.debug("****** loadContent(): Content loading...");

        // RTE notes skip the content commands and are complete immediately.
        if ((mFragment != null && mFragment.isRteNote())) {
            switchContentLoadingState(ContentLoadingState.COMPLETED);

            if (callback != null) {
                callback.setRichTextSuccess();
            }

            mFragment.hideProgressDialog();
            return;
        }

        // Metadata goes first, then STARTED schedules the progress and intermediate-dialog timers,
        // then the content command whose reply continues the load.
        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.NOTE).data(JSONBuilder.start().put("metadata", buildMetadata(metaInfo))));
        switchContentLoadingState(ContentLoadingState.STARTED);
        mBridge.execCommand(builder, true, new com.evernote.util.function.Consumer<Integer>() {
            @Override
            public void accept(final Integer id) {
                // A test preference can postpone handling of the reply by its value in
                // milliseconds.
                final long delay = Pref.Test.DELAY_CE_NOTE_CONTENT_LOAD_MS.getValue();
                if (delay > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onNoteLoaded(id);
                        }
                    }, delay);
                } else {
                    onNoteLoaded(id);
                }
            }

            protected void onNoteLoaded(final Integer id) {
                updateCount(new Runnable() {
                    @Override
                    public void run() {
                        // Over 500000 characters the fragment is told the text is too big. Loading
                        // still continues to completion.
                        if (mCharsWithSpacesCount > 500000) {
                            LOGGER.info("Locking note, too long for editing: " + mCharsWithSpacesCount + " characters");
                            GATracker.trackEvent("internal_android_ce", "note_editor_action", "note_editor_text_size_over_limit", mCharsWithSpacesCount);
                            mFragment.setTextTooBig();
                        }

                        LOGGER.debug("we get resources from the client out of order and without CE references, get them from CE");

                        // The cache is rebuilt from the editor's own resource list, which carries
                        // editor references, before loading counts as complete.
                        refreshResources(true, new com.evernote.util.function.Consumer<String>() {
                            @Override
                            public void accept(final String s) {
                                try {
                                    LOGGER.debug("****** loadContent(): Content loaded! selection:" + mSelection);
                                    switchContentLoadingState(ContentLoadingState.COMPLETED);

                                    // An EXTRA_KEY intent extra runs a search first; the success
                                    // callback is reported only after the search answers.
                                    final String extra = mActivity.getIntent().getStringExtra("EXTRA_KEY");

                                    if (extra != null) {
                                        doSearch(extra, new com.evernote.util.function.Consumer<String>() {
                                            @Override
                                            public void accept(String result) {
                                                if (callback != null) {
                                                    callback.setRichTextSuccess();
                                                }
                                            }
                                        });
                                    } else if (callback != null) {
                                        callback.setRichTextSuccess();
                                    }

                                    final boolean forceEdit = mActivity.getIntent().hasExtra("force_edit");
                                    final boolean inEditMode = mFragment.isInEditMode();
                                    final boolean cursorStuffed = mSelection != null;
                                    LOGGER.debug("****** loadContent(): " + forceEdit + "/" + inEditMode + "/" + cursorStuffed + "/" + mShowKeyboardOnResume);

                                    // UNO ignores a stored selection when deciding whether to focus the editor
                                    final boolean openKeyboard = isUno() ? (forceEdit || inEditMode) : (forceEdit || inEditMode || cursorStuffed);

                                    if (openKeyboard) {
                                        if (mShowKeyboardOnResume) {
                                            requestRTCFocusOnContentLoaded();
                                        }
                                    }
                                    // The keyboard-on-resume request is consumed by the first
                                    // completed load, whether or not focus was taken.
                                    mShowKeyboardOnResume = false;
                                } finally {
                                    // The progress dialog is hidden even if a step above throws.
                                    mFragment.hideProgressDialog();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode() && mFragment != null) {
            final View rootView = mFragment.getView();
            if (rootView != null) {
                mNoteHeaderContainer = (ViewGroup) rootView.findViewById(R.id.note_header_container);
            }
            if (mNoteHeaderContainer != null) {
                mNoteHeaderContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The header height is converted to dp and one is added. For example, 300
                        // px at density 2.0 gives 151. The offset is only resent when that value
                        // changes.
                        int heightDp = (int) ((bottom - top) / com.evernote.ui.helper.Utils.getDisplayDensity()) + 1;
                        if (heightDp != mNoteHeaderContainerHeight) {
                            mNoteHeaderContainerHeight = heightDp;
                            updateEditorOffset();
                        }
                    }
                });
            }
            if (rootView != null) {
                mFakeScrollbar = (FakeScrollbar) rootView.findViewById(R.id.fake_scrollbar);
                if (mFakeScrollbar != null) {
                    if (isWebViewAvailable()) {
                        mWebView.setFakeScrollbar(mFakeScrollbar);
                    }
                }
            }
        }

        if (mWebView != null && mKeyListener != null) {
            mWebView.setOnKeyListener(mKeyListener);
        }
    }

    @Override
    public void onCeEvent(@NonNull CeEvent event) {
        mCeEventRouter.route(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LOGGER.debug("****** onConfigurationChanged(): " + mSelection);

        if (TabletUtil.isTablet() && mSelection != null) {
            final JSONObject data = JSONBuilder.build("restoreLastSelection", Boolean.TRUE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestRTEFocus(data, false, new com.evernote.util.function.Consumer<Integer>() {
                        @Override
                        public void accept(Integer result) {
                            mWebView.requestFocus();
                        }
                    });
                }
            }, 100L);
        }
        isAnimationEnd.set(true);
    }

    @Override
    public void onContentChanged(@Nullable ContentChangedCeEvent event) {
        LOGGER.debug("onContentChanged(): Starting...");

        if (mFragment instanceof CeNoteFragment && ((CeNoteFragment) mFragment).isReadOnly()) {
            LOGGER.debug("onContentChanged(): Abort for readonly note.");
            return;
        }

        // The previous changed state is read before setChanged overwrites it, so the classic path
        // can detect the first change.
        final boolean oldState = mIsChanged;
        setChanged(true, false);
        mFragment.resetAutoSaveTask();

        if (isUno()) {
            boolean toolbarChanged = false;
            if (!mDontRefreshUndoOnNextContentChanged) {
                // Using |= rather than || runs both setters, so both states are updated even when
                // the first already changed.
                toolbarChanged |= mUndoManagerCe.setUndoAvailable(true);
                toolbarChanged |= mUndoManagerCe.setRedoAvailable(false);
                if (toolbarChanged) {
                    mFragment.refreshToolbar();
                }
            }
            mDontRefreshUndoOnNextContentChanged = false;
        } else {
            // The classic editor only enables undo on the first change after an unchanged state.
            if (!oldState) {
                mUndoManagerCe.setUndoAvailable(true);
                mFragment.refreshToolbar();
            }
        }

        try {
            if (event != null) {
                // A null event leaves mIsEmpty as it was.
                mIsEmpty = event.isEmpty();
            }
        } catch (Exception ignore) {

        }

        LOGGER.debug("onContentChanged(): done!");

        refreshCreateTemplateEnabled();
    }

    @Override
    public void onDelete() {
        updateStats();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mActivity != null) {
            final ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
            if (mKeyboardViewTreeObserver != null && rootView != null) {
                ViewUtil.removeOnGlobalLayoutListener(rootView.getChildAt(0).getViewTreeObserver(), mKeyboardViewTreeObserver);
                mKeyboardViewTreeObserver = null;
            }
            if (mFocusChangeListener != null && isWebViewAvailable()) {
                mWebView.getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusChangeListener);
                mFocusChangeListener = null;
            }
        }

        if (mWebView != null) {
            mWebView.setOnKeyListener(null);
        }
        mDisposable.clear();
    }

    // Forwards a progress value to the subject registered for the given code, if any
    public final void noNextProgressPublish(String code, Float progress) {
        PublishSubject<Float> previousSubject = progressSubjectMap.get(code);
        if (previousSubject != null) {
            previousSubject.onNext(progress);
        }

    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void onFinishInflate() {

        try {
            // A test preference forces the failure path.
            if (Pref.Test.MOCK_WEBVIEW_UPDATE.getValue()) {
                throw new Exception("Mock Webview Update");
            }
            ViewStub stub = findViewById(R.id.common_editor);
            mWebView = (CeWebView) stub.inflate();

            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);

            // The WebView package version is only available from Android O on, as is the renderer
            // priority API used by setRenderPriority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo packageInfo = WebView.getCurrentWebViewPackage();
                if (packageInfo != null) {
                    LOGGER.debug("WebView version: " + packageInfo.versionName);
                }

                setRenderPriority();
            }

            mWebView.setBackgroundColor(mWebView.getResources().getColor(com.evernote.android.ce.R.color.ce_background));

            // Exposes a single method to page scripts under the name androidUtils, which converts
            // a note link into its public URL for the current account.
            mWebView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                @SuppressWarnings("unused")
                public String convertEvernoteLinkToPublicLink(String url) {
                    return NoteLinkHelper.convertEvernoteNoteLinkToPublicUrl(mActivity.getAccount(), url);
                }
            }, "androidUtils");

            // draw the scrollbar on top of the WebView content
            mWebView.setVerticalScrollbarOverlay(true);

            mFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    // focus moving from the editor to the title must not scroll the editor
                    LOGGER.debug("onGlobalFocusChanged(): keyboard " + oldFocus + " -> " + newFocus);
                    // Only a move from the WebView to the title reacts. Focus moves elsewhere
                    // leave the cursor and selection alone.
                    if (oldFocus == mWebView && newFocus != null && newFocus.getId() == com.radaee.R.id.title) {
                        LOGGER.debug("onGlobalFocusChanged(): temporarily ignoring webview scroll events");
                        mWebView.ignoreScrollEventsTemporarily();
                        mWebView.removeCursorAndFocus();
                        setSelection(null);
                    }
                }
            };

            mWebView.getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusChangeListener);

            if (!isInEditMode()) {
                if (Global.features().isUserInternalBuild()) {
                    // allow debugging on-device WebViews using "chrome://inspect" in local Chrome
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                WebSettings settings = mWebView.getSettings();

                settings.setJavaScriptEnabled(true);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
                // The app cache is limited to 8 MiB in the application's cache directory.
                settings.setAppCacheMaxSize(8 * 1024 * 1024);
                settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
                settings.setAppCacheEnabled(true);

                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

                settings.setAllowFileAccess(true);
            }

            mWebView.setWebChromeClient(new CeWebChromeClient());
            mWebView.setWebViewClient(new CeWebViewClient(this) {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // When an editor switch is pending, readiness is reported 300 ms after the
                    // page finishes, through message 102.
                    super.onPageFinished(view, url);
                    if (RichTextComposerCe.this.mEditorSwitchObservable != null) {
                        RichTextComposerCe.this.mHandler.sendMessageDelayed(RichTextComposerCe.this.mHandler.obtainMessage(102), 300);
                    }
                }
            });
            mWebView.setCopyPasteEventCallback(isSupernote(), new CeWebView.CopyPasteCallback() {
                @Override
                public void onCopy() {
                    // Copy and cut events are forwarded only to super-note fragments.
                    if (mFragment instanceof SuperNoteFragment) {
                        ((SuperNoteFragment) mFragment).proceedCopyEvent();
                    }
                }

                @Override
                public void onCut() {
                    if (mFragment instanceof SuperNoteFragment) {
                        ((SuperNoteFragment) mFragment).proceedCutEvent();
                    }
                }
            });

            mWebView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mFragment.updateEditSkittleAppearance();
                }
            });

            // keep the note header and the fake scrollbar in step with the editor's scroll position
            mWebView.setOnScrollChangedListener(new StretchScrollView.ScrollChangedListener() {
                @Override
                public void onScrollChanged(int newX, int newY, int oldX, int oldY) {

                    // Scroll events before loading completes are ignored.
                    if (!isNoteLoaded()) {
                        return;
                    }

                    if (mNoteHeaderContainer != null) {
                        // The header moves up by the scroll amount, so it scrolls with the
                        // content.
                        mNoteHeaderContainer.setTranslationY(-newY);
                    }

                    if (mFakeScrollbar != null) {
                        mFakeScrollbar.setOffset(newY);
                    }

                    mFragment.onScrollChanged(newX, newY, oldX, oldY);
                }
            });

            mWebView.setOnScaleChangedListener(new CeWebView.ScaleChangedListener() {
                @Override
                public void onScaleChanged(float ratio) {
                    updateEditorOffset();
                }
            });

            mWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                private Runnable requestLayoutRunnable;

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The fake scrollbar is kept as tall as the WebView. The relayout is posted,
                    // not done inside this layout pass, and one runnable is reused for all posts.
                    if (mFakeScrollbar != null) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFakeScrollbar.getLayoutParams();
                        layoutParams.height = bottom - top;

                        if (requestLayoutRunnable == null) {
                            requestLayoutRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    mFakeScrollbar.requestLayout();
                                }
                            };
                        }

                        mHandler.post(requestLayoutRunnable);
                    }
                }
            });

            // The bridge must exist before setBridge hands it to the WebView.
            setupJSBridge();
            mWebView.setUndoManager(mUndoManagerCe);
            mWebView.setBridge(mBridge, isUno());

            // An empty document is loaded before the editor page. The page is skipped in the
            // layout preview.
            mWebView.loadData("", "text/html", null);
            mFindInNoteProvider = new WebViewFindProvider(mWebView);
            if (mFindInNoteListener != null){
                mFindInNoteProvider.setFindListener(mFindInNoteListener);
            }
            if (!isInEditMode()) {
                loadEmptyUrl();
            }

            super.onFinishInflate();

        } catch (Exception e) {
            LOGGER.error("Error initializing web view", e);
            mInError = true;
            mFragment.showError(R.string.webview_not_available);
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, boolean showKeyboard) {
        if (gainFocus) {
            LOGGER.debug("onFocusChanged(): startEditing");
            mFragment.startEditing();
        }

        if (showKeyboard && !mIsInkEditorOpen) {
            LOGGER.debug("onFocusChanged(): show keyboard!");
            KeyboardUtil.showKeyboard(mActivity, mActivity.getCurrentFocus());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mIsInkEditorOpen) {
            if (mENInkControlFragment != null) {
                IPageViewController iPageViewController = mENInkControlFragment.getPageViewController();
                if (iPageViewController != null) {
                    if(iPageViewController.onKeyDown(keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLinkInsertResult(JSONObject result) {
        mFragment.hideProgressDialog();
        try {
            String error = result.getString("error");
            if (error != null) {
                Toast.makeText(mActivity, R.string.creating_doc_failure, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // success
        }
    }

    @Override
    public void onLoadNewNote() {
        super.onLoadNewNote();
        if (isBridgeAvailable()) {
            mBridge.reset();
        }
        setSelection(null);
        loadEmptyUrl();
    }

    @Override
    public void onOpenAttachment(JSONObject attachment) throws JSONException {
        String action = attachment.optString("action");
        String eventType = attachment.optString("eventType");
        clearFocusFromWebView();
        // The reference is stored before the lookup, so later replace or remove calls target this
        // block even when the lookup finds no attachment.
        mAttachmentEditRef = attachment.getString("reference");
        Attachment attachmentObj = getAttachment(attachment);
        if (attachmentObj == null) {
            LOGGER.debug("onOpenAttachment attachment is null");
            return;
        }

        try {
            InkPageSignature inkPageSignatureFromAttachment = attachmentObj.mInkSignature;
            // A missing ink signature is derived once from the href and MIME type and stored on
            // the attachment. Errors are logged and the attachment is treated as non-ink.
            if (inkPageSignatureFromAttachment == null) {
                String attachmentUrl = attachment.optString("href");
                String attachmentMime = attachment.optString("mime");
                inkPageSignatureFromAttachment = InkPageSignature.extractInkPageSignature(mContext, Uri.parse(attachmentUrl), attachmentMime);
                attachmentObj.mInkSignature = inkPageSignatureFromAttachment;

                if (inkPageSignatureFromAttachment == null) {
                    LOGGER.debug("onOpenAttachment income mInkSignature == null");
                } else {
                    LOGGER.debug("onOpenAttachment income mInkSignature :" + attachmentObj.mInkSignature);
                }
            } else {
                LOGGER.debug("onOpenAttachment mInkSignature : " + attachmentObj.mInkSignature);
            }
        } catch (Exception e) {
            LOGGER.error("onOpenAttachment error: " + e.getMessage());
        }
        LOGGER.debug("onOpenAttachment " + attachmentObj);
        if ("android-context".equals(action) || "press".equals(eventType)) {
            mRTEWatcher.onResourceViewGroupLongClick(attachmentObj);
        } else if (attachmentObj.mInkSignature == null) {
            toViewAttachment(attachmentObj, false);
        }
        else if (attachmentObj.mInkSignature.isHuaweiSignature || isPenKitContentClass()) {
            if (PenkitUtils.isPenKitAvailable()) {
                resetPenKitEnable(true);
                toStartEditInk(attachmentObj);
            } else {
                toViewAttachment(attachmentObj, false);
            }
        } else {
            resetPenKitEnable(false);
            toStartEditInk(attachmentObj);
        }
    }

    public final void onOpenEvernoteLink(final Uri evernoteUri) {
        // save an edited note before opening the link
        if (mFragment.isExistsOnServer() && mFragment.verifyDirtyStateImmediate()) {
            mFragment.saveAndSync(false, new Runnable() {
                @Override
                public void run() {
                    mFragment.doOpenEvernoteLink(evernoteUri);
                    if (isSupernote()) {
                        mFragment.startEditing();
                    }
                }
            });
        } else {
            mFragment.doOpenEvernoteLink(evernoteUri);
        }
    }

    @Override
    public void onOpenLink(JSONObject data) throws JSONException {
        final Uri uri = Uri.parse(data.getString("href"));
        LOGGER.warn("onOpenLink(): " + data);
        onOpenLink(uri.normalizeScheme());
    }

    @Override
    public void onPause() {
        super.onPause();

        final boolean hasFocus = webViewHasFocus() && mFragment.isInEditMode() && (mFragment.mActivity.isSoftKeyboardVisible() || hasHardwareKeyboard()) && mFragment.isUserEditing();
        LOGGER.debug("onPause(): " + webViewHasFocus() + " && " + mFragment.isInEditMode() + " && (" + mFragment.mActivity.isSoftKeyboardVisible() + " || " + hasHardwareKeyboard() + ") && " + mFragment.isUserEditing() + " resulting with mShowKeyboardOnResume:" + mShowKeyboardOnResume + "->" + (mShowKeyboardOnResume && isNoteLoaded() || hasFocus));

        // The flag stays set if it was already set and the note is loaded. Otherwise it is set
        // only while the WebView has focus in edit mode with a visible soft or hardware keyboard
        // and the user is editing.
        mShowKeyboardOnResume = mShowKeyboardOnResume && isNoteLoaded() || hasFocus;

        mFinalStatsCallLatch = new CountDownLatch(1);
        // Without a bridge the latch is never counted down, and onSaveInstanceState waits its full
        // second.
        if (isBridgeAvailable()) {
            mBridge.queryCommandValue(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.STATS), false, new com.evernote.util.function.Consumer<String>() {
                @Override
                public void accept(String value) {
                    processStats(value);
                    if (isUno()) {
                        // keep the selection reported by the last stats call
                        mLastSelection = mSelection;
                    }
                    LOGGER.debug("******* onPause(): processed stats! " + mSelection);
                    mFinalStatsCallLatch.countDown();
                }
            });
        }
    }

    @Override
    public void onResourcesChanged(JSONObject resources) {
        boolean changed = false;
        if (resources != null) {
            try {
                String hash;
                String ref;
                // removed attachments
                if (resources.has("removed")) {
                    JSONArray removed = resources.optJSONArray("removed");
                    if (removed != null) {
                        for (int i = 0; i < removed.length(); ++i) {
                            JSONObject res = removed.optJSONObject(i);
                            if (res != null) {
                                ref = res.optString("reference");
                                if (ref == null) {
                                    LOGGER.warn("***TODO*** onResourcesChanged(): while removing, ref is NULL");
                                }
                                // If the block being edited was removed, the edit reference is
                                // dropped so no later replace or remove targets it.
                                if (mAttachmentEditRef != null && ref != null && TextUtils.equals(mAttachmentEditRef, ref)) {
                                    LOGGER.debug("onResourcesChanged unsetting mAttachmentEditRef from " + mAttachmentEditRef + " to null since it was removed");
                                    mAttachmentEditRef = null;
                                }
                                hash = res.has("hash") ? res.optString("hash") : null;
                                if (mResources != null && hash != null && ref != null) {
                                    LOGGER.debug("onResourcesChanged(): removed " + hash + "/" + ref);
                                    mResources.remove(hash, ref);
                                    changed = true;
                                }
                                // sending a breadcrumb about the deleted resource
                                CriticalBreadcrumbLogger.recordResourceDelete(res);

                            }
                        }
                    }
                }
                // added attachments
                if (resources.has("added")) {
                    JSONArray added = resources.optJSONArray("added");
                    if (added != null) {
                        for (int i = 0; i < added.length(); ++i) {
                            JSONObject res = added.optJSONObject(i);
                            if (res != null) {
                                hash = res.has("hash") ? res.optString("hash") : null;
                                ref = res.optString("reference");
                                if (hash != null && mResources != null && mResources.getAttachmentByHashAndRef(hash, ref) == null) {
                                    try {
                                        AttachmentCe resource = AttachmentCe.getAttachmentFromJson(mContext, mFragment.getNoteGuid(), res, hash, mResources);
                                        // checking that the resource added to the resource cache has a non null URI
                                        if(resource.getUri()==null || "null".equals(resource.getUri().toString())){
                                            CriticalBreadcrumbLogger.recordPotentialDataLoss(res);
                                            SystemUtils.reportException(new DataLossException("Potential data loss issue, resource returned from CE has null URI"));
                                        }else{
                                            LOGGER.debug("onResourcesChanged(): added " + hash + " " + resource);
                                            mResources.put(resource, hash);
                                            changed = true;
                                        }
                                    } catch (Exception ex) {
                                        LOGGER.error("onResourcesChanged(): Can't parse returned resource", ex);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("onResourcesChanged()", ex);
            }
        } else {
            refreshResources(false, null);
        }
        // The note is marked changed only for real cache changes on a loaded note.
        if (changed && isNoteLoaded()) {
            setChanged(true);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LOGGER.debug("****** onRestoreInstanceState()");

        mAttachmentEditRef = savedInstanceState.getString("SI_ATTACHMENT_EDITING");
        ArrayList<Attachment> restoredResources = savedInstanceState.getParcelableArrayList("SI_ATTACHMENTS");
        mRestoredResources.clear();
        if (restoredResources != null) {
            for (Attachment attachment : restoredResources) {
                mRestoredResources.put(attachment);
            }
        }

        setSelection(savedInstanceState.getString("SI_SELECTION", null));
        mLastSelection = savedInstanceState.getString("SI_LAST_SELECTION", null);

        super.onRestoreInstanceState(savedInstanceState);

        mShowKeyboardOnResume = savedInstanceState.getBoolean("SI_SHOW_KEYBOARD_ON_RESUME");

        LOGGER.debug("****** onRestoreInstanceState() restored selection"+mSelection + " / showKeyboard:"+ mShowKeyboardOnResume);
    }


    @Override
    public void onResume() {
        super.onResume();

        LOGGER.debug("onResume(): mShowKeyboardOnResume:" + mShowKeyboardOnResume + " onContentLoaded:" + isNoteLoaded());

        WebSettings settings = mWebView != null ? mWebView.getSettings() : null;
        if (settings != null) {
            settings.setTextZoom(Pref.OVERRIDE_NOTE_BODY_SIZE.getValue().intValue() + 50);
        }

        if (isHistoryNote()) {
            return;
        }

        if (isNoteLoaded()) {
            restoreEditorFocusIfNecessary();
        }
    }

    @Override
    public void onSaveFailed() {
        if (isBridgeAvailable()) {
            mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CHANGES));
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LOGGER.debug("****** onSaveInstanceState()");

        savedInstanceState.putParcelableArrayList("SI_ATTACHMENTS", new ArrayList<>(mResources.getAllAttachments()));
        savedInstanceState.putString("SI_ATTACHMENT_EDITING", mAttachmentEditRef);
        savedInstanceState.putBoolean("in_ink", mIsInkEditorOpen);
        savedInstanceState.putBoolean("SI_SHOW_KEYBOARD_ON_RESUME", mShowKeyboardOnResume);

        try {
            if (mFinalStatsCallLatch != null && mFinalStatsCallLatch.await(1, TimeUnit.SECONDS)) {
                LOGGER.debug("****** onSaveInstanceState(): retrieved new selection!");
            } else {
                LOGGER.warn("****** onSaveInstanceState(): failed to wait for new selection");
            }
        } catch (Exception e) {
            LOGGER.error("****** onSaveInstanceState(): failed to wait for new selection", e);
        }

        if (mShowKeyboardOnResume) {
            // When the keyboard should come back, a missing current selection is replaced by the
            // last one, so the focus restore has a position.
            savedInstanceState.putString("SI_SELECTION", mSelection == null ? mLastSelection : mSelection);
        } else {
            savedInstanceState.putString("SI_SELECTION", mSelection);
        }
        savedInstanceState.putString("SI_LAST_SELECTION", mLastSelection);

        LOGGER.debug("****** onSaveInstanceState(): mShowKeyboardOnResume:" + mShowKeyboardOnResume + " selection " + mSelection + "/" + mLastSelection);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onShowOptions(final JSONObject eventData) throws JSONException {
        if (!isBridgeAvailable()) {
            return;
        }

        Attachment attachment = getAttachment(eventData);
        if (attachment != null) {
            mAttachmentEditRef = eventData.getString("reference");
            mRTEWatcher.onResourceViewGroupLongClick(attachment);
        } else {
            final String href = eventData.getString("href");
            String title = eventData.has("title") ? eventData.getString("title") : null;
            if (!TextUtils.isEmpty(href)) {
                RichLink richLink = new RichLink(href, title);
                Iterator<String> iter = eventData.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (key.equals("ceOptions")) {
                        try {
                            JSONArray options = eventData.getJSONObject(key).getJSONArray("optionsArray");
                            for (int i = 0; i < options.length(); i++) {
                                JSONObject option = options.getJSONObject(i);
                                richLink.options.add(new RichLink.Option(option.getString("id"), option.getString("text")));
                            }
                        } catch (JSONException e) {
                            LOGGER.warn("Error getting ceOptions", e);
                        }
                    } else if (!key.equals("href") && !key.equals("title")) {
                        richLink.properties.put(key, eventData.get(key).toString());
                    }
                }
                mRTEWatcher.onShowOptions(richLink, new OptionSelectedCallback() {
                    @Override
                    public void onOptionSelected(String option) {
                        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.OPTION_SELECTED)
                                        .data(JSONBuilder.start().put("showEvent", eventData).put("selectedOptionId", option)),
                                true, null);
                    }
                });
            } else {
                LOGGER.warn("onMoreOptions called for unknown object");
            }
        }
    }

    @Override
    public void onSoftKeyboardStateChanged(final boolean open) {
        if (!isWebViewAvailable()) {
            return;
        }

        if (mOnSoftKeyboardStateChangedRunnable != null) {
            mHandler.removeCallbacks(mOnSoftKeyboardStateChangedRunnable);
        }

        mOnSoftKeyboardStateChangedRunnable = new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("***** onSoftKeyboardStateChanged(): open:" + open);
                if (!open) {
                    if (mFragment.isFragmentInForeground()) {
                        if (hasHardwareKeyboard()) {
                            LOGGER.debug("Soft keyboard hidden, probably explicitly, but hardware keyboard is connected, not removing focus from CE");

                            mToolbarManager.setEnabled(true);
                        } else if (KeyboardUtil.isKeyboardRecentlyShown()) {
                            LOGGER.debug("Soft keyboard hidden, but probably due to some funkiness in Android, lets attempt to restore it");

                            requestRTEFocusOnLastKnownSelection();

                            mToolbarManager.setEnabled(true);
                        } else {
                            LOGGER.debug("***** onSoftKeyboardStateChanged(): Soft keyboard hidden, probably explicitly, removing focus from CE");
                            mWebView.removeCursorAndFocus();

                            mToolbarManager.setEnabled(false);

                            setSelection(null);
                        }
                    } else {
                        LOGGER.debug("***** onSoftKeyboardStateChanged(): Activity not running, probably starting another, don't clear the focus");
                    }
                } else {
                    mHasShownKeyboard = true;
                    if (!KeyboardUtil.isKeyboardRecentlyHidden()) {
                        if (mSelection == null && mWebView.hasFocus() && !mFragment.isFindingInNote()) {
                            LOGGER.debug("***** onSoftKeyboardStateChanged(): Restoring last selection: "+mLastSelection);

                            mToolbarManager.setEnabled(true);


                            requestRTEFocusOnLastKnownSelection();
                        }
                    }
                }
            }
        };

        // Debounce rapid keyboard state changes before reacting
        mHandler.postDelayed(mOnSoftKeyboardStateChangedRunnable, 500);

        // The action bar refresh is re-posted at once, independent of the debounce, and only while
        // the fragment is attached.
        mHandler.removeCallbacks(mRefreshAB);
        if (mFragment.isAttachedToActivity()) {
            mHandler.post(mRefreshAB);
        }
    }

    @Override
    public void onStyleChange(JSONObject event) throws JSONException {
        if (event.has("selection")) {
            String selection = event.getString("selection");
            // Before loading completes, an existing selection wins over the reported one.
            if (!isNoteLoaded() && mSelection != null) {
                LOGGER.debug("onStyleChange(): note is not loaded yet and we have an existing selection:" + mSelection + ", ignoring returned selection:" + selection);
            } else {
                if (mNumUnresolvedFocus.get() == 0) {
                    setSelection(selection);
                } else {
                    LOGGER.debug("onStyleChange(): Non-zero unresolved focuses, ignoring returned selection: " + selection);
                }
            }
        }

        mCommonEditorStyle.update(event);

        JSONObject state = event.getJSONObject("state");

        mToolbarManager.mBtnBold.setActivated(CeJavascriptCommand.CeCommand.BOLD.isOn(state));
        mToolbarManager.mBtnItalics.setActivated(CeJavascriptCommand.CeCommand.ITALIC.isOn(state));
        mToolbarManager.mBtnUnderline.setActivated(CeJavascriptCommand.CeCommand.UNDERLINE.isOn(state));
        mToolbarManager.mBtnStrikeThrough.setActivated(CeJavascriptCommand.CeCommand.STRIKETHROUGH.isOn(state));
        mToolbarManager.mBtnHighlight.setActivated(CeJavascriptCommand.CeCommand.HIGHLIGHT.isOn(state));
        mToolbarManager.mBtnSuperscript.setActivated(CeJavascriptCommand.CeCommand.SUPERSCRIPT.isOn(state));
        mToolbarManager.mBtnSubscript.setActivated(CeJavascriptCommand.CeCommand.SUBSCRIPT.isOn(state));

        mToolbarManager.setIndentButtonsState(false);
        // A value of ul activates the bullet button and ol the numbered one. Any other value
        // deactivates both.
        String insertUnorderedList = event.getJSONObject("value").optString("insertunorderedlist");
        if ("ul".equals(insertUnorderedList)) {
            mToolbarManager.activateBullet();
        } else {
            mToolbarManager.mBtnBullet.setActivated(false);
        }
        if ("ol".equals(insertUnorderedList)) {
            mToolbarManager.activateNumBullet();
        } else {
            mToolbarManager.mBtnNumBullet.setActivated(false);
        }


        JSONObject enabled = event.getJSONObject("enabled");
        // Uno reports real undo/redo enablement. The classic editor keeps both enabled and uses
        // the flags as availability instead.
        if (isUno()) {
            mUndoManagerCe.setUndoEnabled(CeJavascriptCommand.CeCommand.UNDO.isOn(enabled));
            mUndoManagerCe.setRedoEnabled(CeJavascriptCommand.CeCommand.REDO.isOn(enabled));
        } else {
            mUndoManagerCe.setUndoEnabled(true);
            mUndoManagerCe.setRedoEnabled(true);

            mUndoManagerCe.setUndoAvailable(CeJavascriptCommand.CeCommand.UNDO.isOn(enabled));
            mUndoManagerCe.setRedoAvailable(CeJavascriptCommand.CeCommand.REDO.isOn(enabled));
        }

        mToolbarManager.mBtnCheckbox.setEnabled(CeJavascriptCommand.CeCommand.INSERT_TODO.isOn(enabled));

        mToolbarManager.mBtnIndentLeft.setEnabled(CeJavascriptCommand.CeCommand.OUTDENT.isOn(enabled));
        mToolbarManager.mBtnIndentRight.setEnabled(CeJavascriptCommand.CeCommand.INDENT.isOn(enabled));
        mToolbarManager.mBtnBullet.setEnabled(CeJavascriptCommand.CeCommand.INSERT_UNORDERED_LIST.isOn(enabled));
        mToolbarManager.mBtnNumBullet.setEnabled(CeJavascriptCommand.CeCommand.INSERT_ORDERED_LIST.isOn(enabled));

        mFragment.refreshToolbar();
    }

   @Override
   public void onTrack(String eventCategory, String eventAction, String eventLabel) {
    if (mFragment instanceof SuperNoteFragment) {
        GATracker.trackEventWithCustomDimensions(eventCategory, eventAction, eventLabel, ((SuperNoteFragment) mFragment).getGaTrackerNoteMap());
    } else {
        GATracker.trackEvent(eventCategory, eventAction, eventLabel);
    }
   }

    @Override
    public void onWebViewLoaded() {
        updateEditorOffset();
    }

    @Override
    public void onWebViewResized() {
        if (mFindInNoteProvider instanceof CeFindProvider) {
            ((CeFindProvider) mFindInNoteProvider).restoreFindHighlights();
        }
    }

    @Override
    public Completable pasteText(final String text) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                mCommandDispatcher.paste(text);
            }
        });
    }

    /**
     * Parses the editor's resource list and replaces the cache, including the router's copy, with
     * only the resources it lists. Entries not returned are dropped. A null or undefined reply
     * returns an empty list and leaves the cache as it was.
     */
    public ArrayList<DraftResource> processResourcesResult(String json) {
        LOGGER.debug("Got resources from CE: " + json);

        if (json == null || "undefined".equalsIgnoreCase(json)) {
            return new ArrayList<>();
        }

        final ArrayList<DraftResource> draftList = new ArrayList<>();
        CeResourceCache updatedResourceCache = new CeResourceCache();

        try {
            JSONArray jarray = new JSONArray(json);
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jo = jarray.getJSONObject(i);
                String jsonUrl = jo.optString("url");
                // Entries whose URL is the string undefined are skipped.
                if (jsonUrl != null && !jsonUrl.equals("undefined")) {
                    final String jsonHash = jo.getString("hash");
                    try {
                        // Resources without a URL get one built from the note and resource hash
                        if (TextUtils.isEmpty(jsonUrl)) {
                            jsonUrl = EvernoteContract.ResourceDataUris.data(Global.accountManager().getAccount().getUserId(), mFragment.isLinked(), mFragment.getNoteGuid(), jsonHash).toString();
                            jo.put("url", jsonUrl);
                        }
                    } catch (Exception ex) {
                        LOGGER.debug("Compose resource got an exception: " + ex);
                    }
                    // An entry that still has no URL after rebuilding is skipped.
                    if (TextUtils.isEmpty(jsonUrl)) {
                        continue;
                    }

                    try {
                        final AttachmentCe attachment = AttachmentCe.getAttachmentFromJson(mContext, mFragment.getNoteGuid(), jo, jsonHash, mResources);

                        // A resource with a null URI is reported as possible data loss and is left
                        // out of both the list and the new cache.
                        if (attachment.getUri() != null && !"null".equals(attachment.getUri().toString())) {
                            draftList.add(attachment);
                            updatedResourceCache.put(attachment, jsonHash);
                        } else {
                            CriticalBreadcrumbLogger.recordPotentialDataLoss(jo);
                            SystemUtils.reportException(new DataLossException("Potential data loss issue, resource returned from CE has null URI"));
                        }

                    } catch (Exception ex) {
                        LOGGER.error("Can't parse returned resource", ex);
                    }
                }
            }
        } catch (JSONException ex) {
            LOGGER.error("Can't parse returned resources", ex);
        }
        // The cache is replaced even when parsing failed partway, keeping only the entries parsed
        // so far.
        mResources = updatedResourceCache;
        mCeEventRouter.getEventContext().setResourceCache(mResources);
        LOGGER.debug("Matched resources: " + draftList);
        return draftList;
    }

    public String processSelection(String selection) {
        // The editor sends null as a string; it becomes a Java null.
        return (selection == null || selection.equals("null")) ? null : selection;
    }

    public void processStats(String result) {
        processStats(result, false);
    }

    public final void refreshCreateTemplateEnabled() {

        if (!isUno()) {
            return;
        }

        mBridge.queryCommandEnabled(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CREATE_TEMPLATE), true, new com.evernote.util.function.Consumer<Boolean>() {
            @Override
            public void accept(Boolean query) {
                boolean changed = (mCeEventRouter.getEventContext().getCreateTemplateEnabled() != query.booleanValue());
                mCeEventRouter.getEventContext().setCreateTemplateEnabled(query);

                if (changed) {
                    mFragment.refreshToolbar();
                }
            }
        });
    }

    public void resetAttachmentEditRef() {
        mAttachmentEditRef = null;
    }

    public final void restoreEditorFocus() {
        // With a current selection the editor restores its own position; otherwise the last
        // selection is sent. The request is posted and skipped while the user is finding in the
        // note.
        final JSONObject params = mSelection != null ? new JSONObject() : JSONBuilder.build("selection", mLastSelection);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFragment.isFindingInNote()) {
                    LOGGER.debug("restoreEditorFocusIfNecessary(): user is in the middle of searching in note, no need to restore focus");
                    return;
                }

                requestRTEFocus(params, false, null);
                webViewRequestFocus();
            }
        });
    }

    /**
     * Acts only when onPause or restoration decided the keyboard should come back.
     */
    public void restoreEditorFocusIfNecessary() {
        if (mShowKeyboardOnResume) {
            LOGGER.debug("restoreEditorFocusIfNecessary(): CE had focus, show Keyboard");
            restoreEditorFocus();
        }
    }

    public void restoreInkEditorIfNeeded(View view, Bundle bundle) {
        // Reopens the ink editor from the saved state, reusing its existing fragment.
        if (bundle.getBoolean("in_ink", false)) {
            startInkEditorWithAttachment(view, null, true);
        }
    }

    /**
     * Closes the ink editor view and fragment and resets the ink toolbar. State loss is allowed on
     * commit. Failures are logged only.
     */
    public void removeInk() {
        try {
            mIsInkEditorOpen = false;
            if (mRootView != null) {
                mRootView.removeView(mInkControlHolder);
            }
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            transaction.remove(mENInkControlFragment);
            transaction.commitAllowingStateLoss();
            mToolbarManager.configureInkToolBar(false);
        } catch (Exception e) {
            LOGGER.error("Removing ink", e);
        }
    }

    /**
     * Starts editing and focuses the WebView, then the editor at its default position.
     */
    public void requestRTCFocus() {
        if (!isWebViewAvailable()) {
            return;
        }

        mFragment.startEditing();

        mWebView.requestFocus();

        LOGGER.debug("requestRTCFocus(): RTE_FOCUS " + SystemUtils.getCurrentStackTraceAsString(5));
        requestRTEFocus(null, false, null);
    }

    @Override
    public void requestRTCFocusOnContentLoaded() {
        if (isWebViewAvailable()) {
            if (!isBridgeAvailable()) {
                return;
            }

            switchContentLoadingState(ContentLoadingState.COMPLETED);

            LOGGER.debug("requestRTCFocusOnContentLoaded(): RTE_FOCUS Content loaded! selection:" + mSelection + " " + SystemUtils.getCurrentStackTraceAsString(5));

            mFragment.startEditing();

            mWebView.requestFocus();

            JSONObject selection = null;
            if (isUno() && (mLastSelection != null)) {
                selection = JSONBuilder.build("selection", mLastSelection);
                mLastSelection = null;
            }
            if (selection == null && (mSelection != null)) {
                selection = JSONBuilder.build("selection", mSelection);
            }

            requestRTEFocus(selection, false, null);
        }
    }

    public void requestForcedRTCFocus() {
        requestForcedRTCFocus(false, null);
    }

    /**
     * Moves focus from the title into the editor. Before the keyboard has ever been shown, a
     * synthetic tap is dispatched under the header, and focus is forced to the top with scrolling
     * 100 ms later.
     */
    public void requestRTCFocusFromTitle() {
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return;
        }

        mWebView.requestFocus();
        if (!mHasShownKeyboard) {
            //To make sure the web view is "under" the user finger
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis();
            // The tap lands 8 dp from the left at the header height. With density 2.0 and height
            // 151 that is (16, 302) px.
            MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 8 * Utils.getDisplayDensity(), mNoteHeaderContainerHeight * Utils.getDisplayDensity(), 0);
            downEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            mWebView.dispatchTouchEvent(downEvent);
            downEvent.setAction(MotionEvent.ACTION_UP);
            mWebView.dispatchTouchEvent(downEvent);
            downEvent.recycle();
        }
        LOGGER.debug("requestRTCFocusFromTitle(): RTE_FOCUS " + SystemUtils.getCurrentStackTraceAsString(5));
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject data = JSONBuilder.start()
                        .put("pos", "top").put("force", !mHasShownKeyboard)
                        .put("scroll", true).build();
                requestRTEFocus(data);
            }
        }, 100);
    }

    /**
     * Like fitZoom, it blocks margin updates during the reset and sends the offset once
     * afterwards.
     */
    public void resetZoom() {
        if (!isWebViewAvailable()) {
            return;
        }
        mBlockMarginUpdates = true;

        mWebView.resetZoom(new Runnable() {
            @Override
            public void run() {
                mBlockMarginUpdates = false;
                updateEditorOffset();
            }
        });
    }

    /**
     * Stores the pen-kit setting and records an analytics event labelled by it.
     */
    public final void resetPenKitEnable(boolean enabled) {
        PenkitUtils.setEnabledPenKit(enabled);
        // The event label is "huawei" when the pen kit is enabled and "obnevio" otherwise.
        GATracker.trackEvent("handwriting", "open_handwriting_note", enabled ? "huawei" : "obnevio", 0L);
    }

    @Override
    public boolean replaceAttachment(Attachment oldAttachment, Attachment newAttachment) {
        LOGGER.debug("replaceAttachment()::" + newAttachment.getUri());
        final String hash = EDAMResourceAdapter.bytesToHex(oldAttachment.mResourceHash);
        final String editRef = getRepairedAttachmentEditRef(mAttachmentEditRef, hash);
        if (editRef == null) {
            return false;
        }
        final String ref = handleAttachment(newAttachment, "update", editRef, null);
        mResources.put(newAttachment, ref);
        mResources.remove(hash, editRef);

        return true;
    }

    @Override
    public void removeAttachment(Attachment attachment) {
        LOGGER.debug("removeAttachment()::" + attachment.getUri());
        final String hash = handleAttachment(attachment, "delete", mAttachmentEditRef, null);
        mResources.remove(hash, mAttachmentEditRef);
        mAttachmentEditRef = null;
    }

    public void setShowKeyboardOnResume(boolean show) {
        mShowKeyboardOnResume = show;
    }

    public void requestRTEFocusOnLastKnownSelection() {
        // The editor is told the last selection if one is known, and otherwise to restore its own
        // last selection.
        JSONObject data = (mLastSelection != null)
                ? JSONBuilder.build("selection", mLastSelection)
                : JSONBuilder.build("restoreLastSelection", true);
        requestRTEFocus(data, false, null);
    }

    /**
     * Sends BLUR and only logs the answer.
     */
    public void requestBlur() {
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return;
        }
        LOGGER.debug("requestBlur()");
        CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.BLUR);
        mBridge.execCommand(builder, false, new com.evernote.util.function.Consumer<Integer>() {
            @Override
            public void accept(Integer arg) {
                LOGGER.debug("requestBlur(): done!");
            }
        });
    }

    /**
     * Sends EDITABLE with the flag and only logs the answer.
     */
    public void requestEditable(final boolean enabled) {
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return;
        }
        LOGGER.debug("requestEditable(" + enabled + ")");
        CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.EDITABLE).data(enabled);
        mBridge.execCommand(builder, false, new com.evernote.util.function.Consumer<Integer>() {
            @Override
            public void accept(Integer arg) {
                LOGGER.debug("requestEditable(" + enabled + "): done!");
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        if (!isBridgeAvailable()) {
            return;
        }
        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CONTENT).data(JSONBuilder.build("content", "")));
    }

    @Override
    public void refreshSpansAndButtons(final IRichViewGroup selectedGroup, final boolean refreshRichLinks) {
        mToolbarManager.enableAllButtons();
    }

    /**
     * Fetches the editor's resource list, optionally from the bridge's cached answer, rebuilds the
     * cache from it, and then hands the raw reply to callback.
     */
    public final void refreshResources(boolean useCache, final com.evernote.util.function.Consumer<String> callback) {
        if (!isBridgeAvailable()) {
            return;
        }

        CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESOURCES);
        mBridge.queryCommandValue(builder, useCache, new com.evernote.util.function.Consumer<String>() {
            @Override
            public void accept(String resources) {
                processResourcesResult(resources);
                if (callback != null) {
                    callback.accept(resources);
                }
            }
        });
    }

    @Override
    public void refreshRichLinks() {
        if (!isBridgeAvailable()) {
            return;
        }

        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.REFRESH_RICHLINKS));
    }

    public void scrollViewToTop() {
        if (mWebView != null) {
            mWebView.scrollTo(0, 0);
        }
    }

    @Override
    public void runCommand(CeJavascriptCommand.Builder payload) {
        if (!isBridgeAvailable()) {
            return;
        }
        mBridge.execCommand(payload);
    }

    /**
     * Only a known selection is restored; focusing the WebView is skipped when it is unavailable.
     */
    public void restoreSelection() {

        if (mSelection != null) {
            if (isWebViewAvailable()) {
                mWebView.requestFocus();
            }
            requestRTEFocus(JSONBuilder.build("selection", mSelection), false, null);
        }
    }

    public void setSelection(String selection) {
        setSelection(selection, false);
    }

    /**
     * Shorthand that expects a result and passes no callback.
     */
    public void requestRTEFocus(@Nullable final JSONObject params) {
        requestRTEFocus(params, true, null);
    }

    @Override
    public void scrollCursorInFocus() {
        if (!isWebViewAvailable() || !isBridgeAvailable() || !mWebView.hasFocus()) {
            return;
        }

        if (mFragment.isInEditMode()) {
            LOGGER.debug("scrollCursorInFocus(): RTE_FOCUS " + SystemUtils.getCurrentStackTraceAsString(5));
            requestRTEFocus(JSONBuilder.start().put("scroll", true).build());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void setRenderPriority() {
        if(mWebView != null) {
            mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        }
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        super.setOnKeyListener(l);

        mKeyListener = l;
        if (mWebView != null) {
            mWebView.setOnKeyListener(l);
        }
    }

    /**
     * Creates the bridge for the current editor: a mind-map bridge for mind maps, otherwise the
     * common one. The previous mind-map bridge is told to ignore the loaded event. The new bridge
     * is shared with the router and dispatcher and exposed to page scripts.
     */
    public final void setupJSBridge() {
        if (mWebView == null) {
            return;
        }

        if (isMindmap()) {
            if(mBridge != null) {
                mBridge.setIgnoreOnWebViewLoadedEvent(true);
            }
            mBridge = new MindJavascriptBridge(this, mEventParser, mHandler, mWebView, new ClipboardHandler(getContext(), mFragment), mActivity, ViewUtil.getAccountInView(this), mPlayServicesResolver);
        } else {
            mBridge = new CeJavascriptBridge(this, mEventParser, mHandler, mWebView, new ClipboardHandler(getContext(), mFragment), mActivity, ViewUtil.getAccountInView(this), mPlayServicesResolver, this);
        }

        mCeEventRouter.getEventContext().setBridge(mBridge);
        mCommandDispatcher.setJavascriptBridge(mBridge);
        mWebView.addJavascriptInterface(mBridge, "noteEditor");
    }

    /**
     * Removes the bridge from page scripts; switchToEditor calls this before installing a new
     * bridge.
     */
    public final void removeJSBridge() {
        if (mWebView == null) {
            return;
        }
        mWebView.removeJavascriptInterface("noteEditor");
    }

    public void setiCeNoteRichTextListener(ICeNoteRichTextListener listener) {
        mCeEventRouter.getEventContext().setCeNoteRichTextListener(listener);
    }

    @Override
    public void setCEVersion(String version) {
        LOGGER.debug("CE Version is " + version);
    }

    public void setEditable(boolean editable) {
        this.setEditable(editable, null);
    }

    @Override
    public void setRichText(CharSequence htmlContent, @Nullable Map<String, Attachment> attachments, @Nullable MetaInfo meta, @Nullable RichTextComposer.SetRichTextCallback setRichTextCallback) {
        switchContentLoadingState(ContentLoadingState.INIT);
        if (isUno()) {
            mNoteMetaInfo = meta;
        }
        updateEditorOffset();
        JSONBuilder contentBuilder = JSONBuilder.start().put("type", "enml");
        Pref.TestStringPref testForceLoadEnml = Pref.Test.FORCE_LOAD_ENML;
        // Non-internal builds, or a test value starting with x, send the real content. Otherwise
        // the first load sends the test value and later loads send the real content.
        if (!Global.features().isUserInternalBuild() || testForceLoadEnml.startsWithIgnoreCase("x")) {
            contentBuilder.put("content", htmlContent.toString());
        } else {
            String content = mDebugFirstLoad ? testForceLoadEnml.getValue() : htmlContent.toString();
            mDebugFirstLoad = false;
            contentBuilder.put("content", content);
        }
        Map<String, Attachment> attachmentMap = initLoadedState(attachments);
        contentBuilder.put("scrollToTop", "false");

        if (attachments != null && mFragment != null) {
            contentBuilder.put("resources", getAttachmentsAsJson(attachmentMap, mFragment.isLinked()));
        }
        loadContent(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CONTENT).data(contentBuilder), attachments, meta, setRichTextCallback);

    }

    @Override
    public void setSimpleText(CharSequence htmlContent) {
        mIsEmpty = false;
        Runnable showLoadingDialog = new Runnable() {
            @Override
            public void run() {
                mFragment.showProgressDialog(3394);
            }
        };
        if (!isBridgeAvailable()) {
            super.setSimpleText(htmlContent);
            return;
        }

        mHandler.postDelayed(showLoadingDialog, 2000);
        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CONTENT)
                .data(JSONBuilder.start().put("type", "html").put("content", htmlContent.toString())),
                false, new com.evernote.util.function.Consumer<Integer>() {
                    @Override
                    public void accept(Integer arg) {
                        switchContentLoadingState(ContentLoadingState.COMPLETED);
                        mHandler.removeCallbacks(showLoadingDialog);
                        mFragment.hideProgressDialog();
                        LOGGER.debug("****** setSimpleText(): Content loaded!");
                    }
                });
        // The base class is updated as well, right after the command is queued.
        super.setSimpleText(htmlContent);
    }

    /**
     * Sends the resource JSON as RTE_CONTENT once the Completable is subscribed, and passes the
     * editor's answer to the optional callback.
     */
    public Completable restoreVersion(JSONObject resource,
                                      @Nullable com.evernote.util.function.Consumer<Integer> callback) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CONTENT)
                                .data(resource),
                        false, new com.evernote.util.function.Consumer<Integer>() {
                            @Override
                            public void accept(Integer arg) {
                                if (callback != null) {
                                    callback.accept(arg);
                                }
                            }
                        });
            }
        });

    }

    /**
     * Stores the listener for a provider created later, and attaches it now if the provider
     * exists.
     */
    public void setFindListener(FindInNoteProvider.Listener listener) {
        mFindInNoteListener = listener;
        if (mFindInNoteProvider != null) {
            mFindInNoteProvider.setFindListener(listener);
        }
    }

    // method to obfuscate, if not production builds
    public final String sensitivePrintStats(JSONObject eventArguments) {
        // Dev builds log the full stats. Other builds log each key but replace firstLine by its
        // length, so a first line of Shopping list logs as 13.
        if (Global.features().isDevBuild()) {
            return eventArguments.toString();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        Iterator<String> iterator = eventArguments.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            sb.append("\"").append(key).append("\":");
            try {
                if (key.equals("firstLine")) {
                    sb.append(eventArguments.get(key).toString().length());
                } else {
                    sb.append(eventArguments.get(key));
                }
            } catch (Exception e) {
                RichTextComposerCe.LOGGER.error("sensitivePrintStats(): ", e);
            }
            sb.append(",");
        }
        sb.append("}");
        return sb.toString();
    }

    // listener-可编辑状态设置完成回调接口
    public interface EditableSetCallback {
        void setFinished();
    }

    /**
     * Registers a progress subject for a download URL. Reports are throttled to the last value in
     * each 500 ms window. Each one sets the attachment's progress, marks it loading and pushes it
     * to the editor, and an error removes the subject.
     */
    public final void subscribeProgressPublish(String guid, final Attachment attachment){
        final PublishSubject<Float> ret = PublishSubject.create();
        ret.throttleLast(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .doOnError(r -> progressSubjectMap.remove(guid))
                .subscribe(r -> {
                    AttachmentCe attachmentCe = (AttachmentCe) attachment;
                    attachmentCe.mProgress = r;
                    attachmentCe.mDownloadState = ResourceDownloadState.loading;

                    List<AttachmentCe> attachments = new ArrayList<>();
                    attachments.add(attachmentCe);
                    Logger.d("downloadResource():: update "+ guid, ", "+EvernoteOkHttpClient.getHttpClient()+", "+attachment.toString());
                    mCeEventRouter.getEventContext().getDispatcher().updateExistingResource(attachments,true,true,true);
                });
        progressSubjectMap.put(guid,ret);
    }

    // 展示剪藏升级弹窗：在后台线程中检查，需要时通过 Handler 展示
    public void shouldShowClipperUpsell(Runnable showRunnable) {
        // Refreshes stats first, so the check uses a current link count, and does nothing when
        // there are no links. The account check runs on a new thread; when it finds no clip notes
        // the caller's runnable is posted to the main thread, otherwise the upsell is recorded as
        // shown.
        updateStats(new Runnable() {
            @Override
            public void run() {
                if (mLinkCount != 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ClipperUtil.accountHasClipNotes(mActivity.getAccount())) {
                                mHandler.post(showRunnable);
                            } else {
                                LOGGER.debug("shouldShowClipperUpsell - accountHasClipNotes() returned true");
                                Preferences.writeBoolean("CLIPPER_UPSELL_SHOWN", true);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    // 展示键盘：延迟200 ms 处理
    @Override
    public void showKeyboard() {
        // Delayed by 200 ms; stopShowKeyboard removes it if it has not run yet.
        mHandler.postDelayed(showKeyboardRunnable, 200);
    }

    // 取消尚未执行的展示键盘
    public void stopShowKeyboard() {
        LOGGER.debug("stopShowKeyboard()");
        mHandler.removeCallbacks(showKeyboardRunnable);
    }

    // 关闭方法：关闭 js 桥接类
    @Override
    public void shutdown() {

        if (isBridgeAvailable()) {

            if(mBridge!=null) {
                mBridge.shutdown();
            }
        }


        // Command dispatcher get rid of the js bridge
        mCommandDispatcher.setJavascriptBridge(null);

        // Shut down the audio wave data manager.
        mAudioWaveDataManager.shutdown();

        // Remove any listeners we may have left around
        mCommonEditorStyle.removeAllListeners();
    }

    // 启动墨水编辑器
    public final void startInkEditorWithAttachment(final Attachment attachment) {

        if (isDoubleClick()) {
            return;
        }

        setStartInkEditor(true);
        try {
            LOGGER.debug("startInkEditorWithAttachment()");
            toggleSideMargins(false);
            startInkEditorWithAttachment(mFragment.getView(), attachment, false);
        } catch (Exception e) {
            LOGGER.error("startInkEditorWithAttachment", e);
            SystemUtils.reportException(e);
            getInkResultAndSave(null, IPageViewControllerOwner.ReasonToClose.ReasonDiscard);
        }
    }

    // 切换编辑器：编辑器改变时重新加载 WebView，否则直接通知就绪
    @Override
    public void switchToEditor(Editor editor, @NonNull IEditorSwitchObservable observable) {
        if (!isWebViewAvailable()) {
            return;
        }
        final Editor tmpEditor = mEditorManager.switchToEditor(editor);
        if (tmpEditor != mEditor) {
            mEditor = tmpEditor;
            mCeEventRouter.getEventContext().setEditor(mEditor);
            if (Global.features().isUserInternalBuild()) {
                mEditorManager.loadDynamicEditor(mEditor, mWebView);
            }
            if (mWebView != null) {
                mEditorSwitchObservable = observable;
                removeJSBridge();
                setupJSBridge();
                mWebView.loadUrl(mEditor.getFileUrl());
                LOGGER.debug(String.format("load new editor at : %s, editor is: %s", mEditor.getFileUrl(), mEditor.name()));
            } else {
                LOGGER.debug("editor not changed : " + mEditor.name());
                observable.onEditorReady();
            }
        } else {
            LOGGER.debug("editor not changed : " + mEditor.name());
            observable.onEditorReady();
        }
    }

    // 开始编辑墨水：笔记不可编辑时只更新编辑按钮外观
    public final void toStartEditInk(Attachment attachment) {
        // When the note cannot be edited, only the edit button's look is updated and no ink editor
        // opens.
        if (mFragment.canBeEdited()) {
            editInk(attachment);
        } else {
            mFragment.updateEditSkittleAppearance();
        }
    }

    // 查看附件：先监听下载进度，再通知点击
    public void toViewAttachment(Attachment attachment, boolean canDeleteAndEdit) {
        // The download progress listener is registered before the click is reported.
        downloadProgressListener(attachment);
        mRTEWatcher.onResourceViewGroupClick(attachment, canDeleteAndEdit);
    }

    // 标记功能引导完成后执行命令
    public void trackAndExec(CeJavascriptCommand.CeCommand command, String trackingLabel, String featureKey) {
        FeatureDiscoveryUtil.markComplete(mContext, featureKey);
        trackAndExec(command, trackingLabel);
    }

    // 创建摘要
    public void createSummary(final String maxChars, boolean expectResult, final com.evernote.util.function.Consumer<Integer> callback) {
        if (!isBridgeAvailable()) {
            return;
        }
        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CREATE_SUMMARY).data(maxChars), expectResult, callback);
    }

    // 处理 Stats 数据：
    public void processStats(String json, boolean forceSetSelection) {
        try {
            JSONObject jsobj = new JSONObject(json);
            LOGGER.debug("Got stats from CE: " + sensitivePrintStats(jsobj));

            int lastToDoCount = mLastToDoCount;
            mLastToDoCount = jsobj.getInt("todo");
            // For example, going from 0 to 2 to-dos reports an addition, and from 2 to 0 a
            // removal. A change from 2 to 3 also reports an addition.
            if (mRTEWatcher != null && mLastToDoCount != lastToDoCount) {
                if (mLastToDoCount > 0) {
                    mRTEWatcher.todoAdded();
                } else {
                    mRTEWatcher.todoRemoved();
                }
            }
            // The first line is replaced every time, becoming null when the key is missing.
            mSampleTitle = jsobj.optString("firstLine", null);

            if (jsobj.has("isEmpty")) {
                mIsEmpty = jsobj.getBoolean("isEmpty");
            }
            if (jsobj.has("isDirty")) {
                LOGGER.debug("get stats:" + mIsDirty.orElse(false) + " $$json:" + jsobj.getBoolean("isDirty") + " $$optional:" +
                        Optional.of(jsobj.getBoolean("isDirty")).orElse(false) + " $$json:" + sensitivePrintStats(jsobj));
                mIsDirty = Optional.of(jsobj.getBoolean("isDirty"));
            }
            if (jsobj.has("link")) {
                mLinkCount = jsobj.getInt("link");
            }
            if (jsobj.has("selection")) {
                // forceSetSelection lets the selection be stored while the ink editor is open.
                setSelection(jsobj.getString("selection"), forceSetSelection);
            }
            if (jsobj.has("lastSelection")) {
                mLastSelection = processSelection(jsobj.getString("lastSelection"));
            }
        } catch (JSONException e) {
            LOGGER.error("Can't parse stats returned by CE", e);
        }
    }

    /**
     * Fire-and-forget stats refresh with no callback.
     */
    public void updateStats() {
        updateStats(null);

    }


    /**
     * Single form of verifyDirtyState that emits the dirty flag.
     */
    public Single<Boolean> verifyDirtyState() {

        return Single.create((SingleEmitter<Boolean> e) -> verifyDirtyState(e::onSuccess));

    }

    // 请求 RTE 获得焦点：需要桥接类、RTE 获取焦点才能处理
    public void requestRTEFocus(@Nullable JSONObject data, boolean expectResult, @Nullable final com.evernote.util.function.Consumer<Integer> callback) {
        CeJavascriptCommand.Builder cmd = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_FOCUS);
        if (data != null) {
            cmd.data(data);
        }
        LOGGER.debug("requestRTEFocus(): INCREMENT to " + mNumUnresolvedFocus.incrementAndGet());
        mBridge.execCommand(cmd, expectResult, new com.evernote.util.function.Consumer<Integer>() {
            @Override
            public void accept(Integer value) {
                LOGGER.debug("requestRTEFocus(): DECREMENT to " + mNumUnresolvedFocus.decrementAndGet());
                if (callback != null) {
                    callback.accept(value);
                }
            }
        });

    }

    // 请求 CE 获得焦点：开始编辑笔记、WebView 请求焦点、启动请求 RTE Focus
    public void requestForcedRTCFocus(boolean expectResult, @Nullable final com.evernote.util.function.Consumer<Integer> callback) {
        // Needs the WebView, the bridge and a loaded note. The editor is then told to take focus
        // by force.
        if (!(isWebViewAvailable() && isBridgeAvailable() && isNoteLoaded())) return;
        mFragment.startEditing();

        // make sure webview can take focus
        mWebView.requestFocus();
        LOGGER.debug("requestRTCFocus(): RTE_FOCUS " + SystemUtils.getCurrentStackTraceAsString(5));
        requestRTEFocus(JSONBuilder.build("force", true), expectResult, callback);
    }

    // 检查 WebView 是否有焦点
    public boolean webViewHasFocus() {
        return (mWebView != null && mWebView.hasFocus());
    }

    public void webViewRequestFocus() {
        // The keyboard is requested only when there is no hardware keyboard and the ink editor is
        // closed.
        webViewRequestFocus(!hasHardwareKeyboard() && !mIsInkEditorOpen);
    }

    // 设置可编辑的：如果当前桥接类存在，则设置编辑器为可编辑的状态，并发送 ACTIVE 命令
    public void setEditable(boolean editable, EditableSetCallback callback) {
        if (!isBridgeAvailable()) {
            return;
        }
        final boolean editable2 =  editable;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!editable2) {
                    // Hide the toolbar just in case its open in Keyboard Mode //如果处于键盘模式，隐藏工具栏
                    mToolbarManager.hideRichTextToolbar();
                }
                mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.ACTIVE).data(editable2));
                if (callback != null) {
                    callback.setFinished();
                }
            }
        });
    }

    /**
     * Sends the header height divided by the WebView's relative scale as the editor's top margin;
     * 120 dp at scale 1.5 gives 80. Super notes get the same value through SETMARGIN. Nothing is
     * sent while margin updates are blocked.
     */
    public void updateEditorOffset() {
        if (!mBlockMarginUpdates && isWebViewAvailable() && isBridgeAvailable()) {
            float scaledTop = mNoteHeaderContainerHeight / mWebView.getRelativeScale();
            JSONBuilder builder = JSONBuilder.start()
                    .put("note", JSONBuilder.build("top", scaledTop));

            mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.MARGIN).data(builder.build()));
            if(mFragment instanceof SuperNoteFragment) {
                mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.SETMARGIN).data(builder.build()));
            }
        }
    }

    // 设置选择:当前处于墨水编辑器状态，返回
    public void setSelection(String selection, boolean forceSetSelection) {
        if (!forceSetSelection && mIsInkEditorOpen) { // In InkEditor, do not update selection when we are in rte
            LOGGER.debug("****** setSelection(): IGNORED because we are in ink editor: " + selection + " " + SystemUtils.getCurrentStackTraceAsString(5));
            return;
        }

        LOGGER.debug("****** setSelection(): " + selection + " force:" + forceSetSelection + " " + SystemUtils.getCurrentStackTraceAsString(5));
        mSelection = processSelection(selection);
    }

    // 切换内容加载状态：立即切换
    @UiThread
    public void switchContentLoadingState(@NonNull ContentLoadingState state) {
        switchContentLoadingState(state, 0, 0);
    }

    // 切换内容加载状态:附加时限+requestId
    @UiThread
    public void switchContentLoadingState(@NonNull ContentLoadingState state, long delay, int requestId) {
        if (delay > 0) {
            // 消息 101：延迟切换加载状态
            Message msg = mHandler.obtainMessage(101, requestId, 0, state.name());
            mHandler.sendMessageDelayed(msg, delay);
        } else if ((mLoadingState == ContentLoadingState.COMPLETED) ||
                (mLoadingState == state) ||
                ((mLoadingState == ContentLoadingState.SHOW_ERROR_DIALOG) && (state != ContentLoadingState.COMPLETED))) {

            LOGGER.debug("switchContentLoadingState(): REJECTED: switching loading state from " + mLoadingState.name() + " to " + state.name());
        } else {
            LOGGER.debug("switchContentLoadingState(): switching loading state from " + mLoadingState.name() + " to " + state.name());

            /* Flow Notes:
             * 1. STARTED -> Schedules SHOW_PROGRESS (2s) and SHOW_INTEMEDIATE_DIALOG (30s)
             * 2. SHOW_PROGRESS -> Shows the progress dialog unless another dialog is showing
             * 3. SHOW_INTEMEDIATE_DIALOG -> Hides the progress dialog and shows the intermediate dialog
             * 4. CONTINUE_AFTER_INTEMEDIATE_DIALOG -> Shows progress again and schedules SHOW_ERROR_DIALOG (1min)
             * 5. SHOW_ERROR_DIALOG -> Removes pending timers and dialogs and shows the error
             * 6. COMPLETED -> Just removes any dialog it has and its timers
             */
            switch (state) {
                // STARTED schedules the progress dialog 3394 at 2 seconds and the intermediate
                // dialog 3441 at 30 seconds. Whichever fires after COMPLETED is rejected.
                case STARTED:
                    switchContentLoadingState(ContentLoadingState.SHOW_PROGRESS, 2000, 3394);
                    switchContentLoadingState(ContentLoadingState.SHOW_INTEMEDIATE_DIALOG, 30000, 3441);
                    break;
                case SHOW_PROGRESS:
                    // The progress dialog is not stacked on top of another dialog.
                    if (!mFragment.betterHasDialogsShowing()) {
                        if (requestId == 0) {
                            mFragment.showProgressDialog();
                        } else {
                            mFragment.showProgressDialog(requestId);
                        }
                    }
                    break;
                case SHOW_INTEMEDIATE_DIALOG:
                    mFragment.hideProgressDialog();
                    mActivity.betterShowDialog(requestId);
                    break;
                case CONTINUE_AFTER_INTEMEDIATE_DIALOG:
                    switchContentLoadingState(ContentLoadingState.SHOW_PROGRESS);
                    // After the intermediate dialog, the error appears a minute later unless
                    // loading completes first.
                    switchContentLoadingState(ContentLoadingState.SHOW_ERROR_DIALOG, 60000, R.string.webview_wtf);
                    break;
                case SHOW_ERROR_DIALOG:
                    // Pending delayed states are removed, so no later timer replaces the error.
                    mHandler.removeMessages(101);
                    mFragment.hideProgressDialog();
                    mFragment.betterRemoveDialog(3441);
                    mFragment.showError(getResources().getString(requestId), false);
                    LOGGER.debug("Note Content Loading: Error dialog shown (timeout)");
                    break;
                case COMPLETED:
                    mFragment.betterRemoveDialog(3387);
                    mFragment.betterRemoveDialog(3441);
                    mFragment.hideProgressDialog();
                    mHandler.removeMessages(101);
            }

            // Nested switches made above record their own state first and this line then
            // overwrites it. After CONTINUE_AFTER_INTEMEDIATE_DIALOG the recorded state is that
            // value, not SHOW_PROGRESS.
            mLoadingState = state;
        }
    }

    /**
     * Queries STATS and processes the reply, then runs callback. A result is expected from the
     * bridge only when a callback is given.
     */
    public final void updateStats(Runnable callback) {
        if (!isBridgeAvailable()) {
            return;
        }
        LOGGER.debug("updateStats(): " + SystemUtils.getCurrentStackTraceAsString(5));
        mBridge.queryCommandValue(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.STATS), callback != null,
                new com.evernote.util.function.Consumer<String>() {
                    @Override
                    public void accept(String value) {
                        processStats(value);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    // 对文字数量进行计数：
    public void updateCount(Runnable callback) {
        if (!isBridgeAvailable()) {
            return;
        }
        LOGGER.debug("updateCount(): " + SystemUtils.getCurrentStackTraceAsString(5));
        mBridge.queryCommandValue(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.COUNT), true,
                new com.evernote.util.function.Consumer<String>() {
                    @Override
                    public void accept(String jsResult) {
                        try {
                            JSONObject jsobj = new JSONObject(jsResult);
                            LOGGER.debug("Got count from CE: " + jsobj);
                            if (jsobj.has("words")) {
                                mWordCount = jsobj.getInt("words");
                            }
                            if (jsobj.has("charsWithSpaces")) {
                                mCharsWithSpacesCount = jsobj.getInt("charsWithSpaces");
                            }
                            if (jsobj.has("charsWithoutSpaces")) {
                                mCharsWithoutSpacesCount = jsobj.getInt("charsWithoutSpaces");
                            }
                            if (jsobj.has("lines")) {
                                mLinesCount = jsobj.getInt("lines");
                            }
                            if (jsobj.has("paragraphs")) {
                                mParagraphsCount = jsobj.getInt("paragraphs");
                            }

                            if (callback != null) {
                                callback.run();
                            }
                        } catch (Exception e) {
                            LOGGER.error("Can't parse count returned by CE", e);
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    }
                });
    }

    /**
     * Code-only constructor with no attributes.
     */
    public RichTextComposerCe(Context context)
    {
        this(context, null);
    }

    /**
     * Queries the editor content; if the editor reports crypt info, retries with the encrypted data.
     */
    @WorkerThread
    public final ContentFromCe getEnmlFromCE(final JSONBuilder args)
    {
        ContentFromCe ce = new ContentFromCe();
        try
        {
            // Without a bridge an empty result is returned: success false and no ENML or yDoc.
            if (!isBridgeAvailable())
            {
                try
                {
                    BreadcrumbLogger.logEvent("getEnmlFromCE::bridge not available, returning empty");
                    SystemUtils.reportException(new IllegalStateException("getEnmlFromCE::bridge not available, returning empty"));
                } catch (final Throwable ignore)
                { }

                return ce;
            }

            String rawRsp = null;
            try
            {
                // Blocks until the editor answers. A null answer returns the empty result.
                rawRsp = mBridge.queryCommandValueSynchronous(CeJavascriptCommand.CeCommand.RTE_CONTENT, args.build());
                if (rawRsp == null)
                {
                    return ce;
                }
                final JSONObject jo = new JSONObject(rawRsp);
                ce = new Gson().fromJson(rawRsp, ContentFromCe.class);
                if (ce.success)
                {
                    return ce;
                }
                // An unsuccessful reply must carry cryptInfo; otherwise it is treated as
                // malformed, logged and reported, and the parsed unsuccessful result is returned.
                if (!jo.has("cryptInfo"))
                {
                    throw new JSONException("Unexpected JSON structure");
                }

                final JSONArray cryptInfo = (JSONArray) jo.get("cryptInfo");
                // The fragment's crypto encrypts the cryptInfo and the same request is repeated
                // with it added. For example, a note with an encrypted block needs one extra round
                // trip.
                return getEnmlFromCE(args.put(
                        "cryptInfo",
                        ((CeNoteFragment) mFragment).mCrypto.encrypt(cryptInfo)));
            } catch (final JSONException e)
            {
                LOGGER.error("getEnmlFromCE::Failed to parse CE response: " + rawRsp, e);
                try
                {
                    BreadcrumbLogger.logEvent("getEnmlFromCE::Failed to parse CE response: " + e.getMessage());
                } catch (final Throwable ignore)
                { }
                SystemUtils.reportException(e);
            }
        } catch (final IllegalStateException e)
        {
            LOGGER.error("getEnmlFromCE::Bridge was shutdown during call!", e);
            try
            {
                BreadcrumbLogger.logEvent("getEnmlFromCE::Bridge was shutdown during call!");
            } catch (final Throwable ignore)
            { }
            SystemUtils.reportException(e);
        } catch (final InterruptedException e)
        {
            LOGGER.error("getEnmlFromCE::queryCommandValueSynchronous was interrupted!", e);
            try
            {
                BreadcrumbLogger.logEvent("getEnmlFromCE::queryCommandValueSynchronous was interrupted!");
            } catch (final Throwable ignore)
            { }
            SystemUtils.reportException(e);
        }
        return ce;
    }

    @Override
    public void getInlineResources(final com.evernote.util.function.Consumer<List<DraftResource>> consumer)
    {
        if (!isBridgeAvailable())
        {
            return;
        }

        mBridge.queryCommandValue(
                new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESOURCES),
                true,
                new com.evernote.util.function.Consumer<String>()
                {
                    @Override
                    public void accept(final String result)
                    {
                        consumer.accept(processResourcesResult(result));
                    }
                });
    }

    /**
     * Wraps the command in a builder with no data and tracks it under the label.
     */
    public void trackAndExec(final CeJavascriptCommand.CeCommand what, final String trackString)
    {
        final CeJavascriptCommand.Builder toExec = new CeJavascriptCommand.Builder(what);
        trackAndExec(toExec, trackString);
    }

    /**
     * Marks the feature-discovery id complete before tracking and running.
     */
    public final void trackAndExec(final CeJavascriptCommand.Builder what, final String trackString, final String featureId)
    {
        FeatureDiscoveryUtil.markComplete(mContext, featureId);
        trackAndExec(what, trackString);
    }

    /**
     * Records the analytics event and runs the command only when a bridge is available.
     */
    public final void trackAndExec(final CeJavascriptCommand.Builder what, final String trackString)
    {
        if (!isBridgeAvailable())
        {
            return;
        }

        GATracker.trackEvent(
                "note",
                "note_editor_action",
                trackString,
                0L);
        mBridge.execCommand(what);
    }

    /**
     * Opens the link after clearing editor focus.
     */
    public void onOpenLink(final Uri url)
    {
        onOpenLink(url, true);
    }

    /**
     * Note links to another note, or with no guid, open that note; a link to this same note only
     * shows a toast. Netdisc links in super notes open in the fragment's web view. Everything else
     * goes to ACTION_VIEW.
     */
    public void onOpenLink(final Uri url, final boolean clearFocusFromWebView)
    {
        if (clearFocusFromWebView)
        {
            clearFocusFromWebView();
        }

        if (NoteLinkHelper.isNoteLink(url))
        {
            String guid = NoteLinkHelper.getGuidFromNoteLink(url);

            if (guid == null || !guid.equals(mFragment.getNoteGuid()))
            {
                onOpenEvernoteLink(url);
            }
            else
            {
                ToastUtils.showToast(R.string.same_note);
            }
        }
        else if (mFragment instanceof SuperNoteFragment && isBaiduNetdiscUri(url))
        {
            ((SuperNoteFragment) mFragment).startWebUrl(url.toString());
        }
        else
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                mFragment.startActivity(intent);
            } catch (ActivityNotFoundException e)
            {
                String text = url.getScheme() + "://";
                new ENAlertDialogBuilder(mActivity).setTitle(R.string.cannot_open_link_title)
                        .setMessage(mActivity.getString(R.string.cannot_open_link_message,
                                text))
                        .setPositiveButton(R.string.ok, (di, whichButton) -> di.dismiss()).create().show();
            }
        }
    }

    /**
     * Focuses the WebView and, if asked, requests the keyboard 200 ms later.
     */
    public void webViewRequestFocus(final boolean keyboardShow)
    {
        if (!isWebViewAvailable())
        {
            return;
        }

        mWebView.requestFocus();

        if (keyboardShow)
        {
            showKeyboard();
        }
    }

    /**
     * open ink edit dialog
     */
    public final void startInkEditorWithAttachment(final View layout, final Attachment attachment, boolean isRestore)
    {
        // Builds the ink page list, creates or recovers the ink control fragment, refreshes stats
        // with a forced selection, wires the owner callbacks, and shows the ink holder over the
        // note. Without a view nothing opens. The storage migration job is paused and the keyboard
        // hidden first.
        if (layout == null)
        {
            LOGGER.error("startInkEditorWithAttachment(): layout is null");
            return;
        }

        LOGGER.debug("startInkEditorWithAttachment() and save instanced state:" + isRestore);
        StorageMigrationJob.pauseService();
        hideKeyboard();
        inflateInkHolder();

        ArrayList<ENInkExchangeResource> allInkResources = new ArrayList<>();

        // reset under edit ink list
        mUnderEditInk.clear();

        // The pen-kit control is used for a pen-kit note when the kit is available. For an
        // existing attachment it is used when its signature's pen-kit flag is set, or, with no
        // signature, when the stored pen-kit setting is on. For new ink it follows the stored
        // setting.
        boolean isPenkit = (isPenKitContentClass() && PenkitUtils.isPenKitAvailable()) || (attachment != null && (attachment.mInkSignature != null ? attachment.mInkSignature.isHuaweiSignature : PenkitUtils.isEnabledPenKit()) || attachment == null && PenkitUtils.isEnabledPenKit());

        if (attachment == null)
        {
            // New ink opens one empty page at offset 0.
            ENInkExchangeResource tofind = new ENInkExchangeResource(null, null, null);
            allInkResources.add(tofind);
            mUnderEditRVGInkBlockOffset = allInkResources.size() - 1;
        }
        else
        {
            mUnderEditRVGInkBlockOffset = 0;
            // Gather all ink resources that are present in note
            for (Attachment res : mResources.getAllAttachments())
            {
                if (res != null && res.mInkSignature != null)
                {
                    ENInkExchangeResource tofind;
                    if (res instanceof AttachmentCe)
                    {
                        tofind = new ENInkExchangeResource(((AttachmentCe) res).mCeReference, res.getUri(),
                                res.mMime, res.mResourceHash);
                    }
                    else
                    {
                        tofind = new ENInkExchangeResource(res.getUri(), res.mMime,
                                res.mResourceHash);
                    }

                    // The tapped attachment is recognised by equal hash and equal editor
                    // reference.
                    boolean sameResource = false;

                    if (attachment instanceof AttachmentCe)
                    {
                        if (res instanceof AttachmentCe)
                        {
                            if (Arrays.equals(((AttachmentCe) attachment).mResourceHash,
                                    ((AttachmentCe) res).mResourceHash) &&
                                    ((AttachmentCe) attachment).mCeReference.equals(((AttachmentCe) res).mCeReference))
                            {
                                sameResource = true;
                            }
                        }
                    }

                    // In pen-kit mode only the tapped page is opened. Otherwise every ink page
                    // without the pen-kit flag is opened, and these pages later form the delete
                    // candidates in getInkResultAndSave.
                    if (isPenkit)
                    {
                        if (sameResource)
                        {
                            allInkResources.add(tofind);
                            mUnderEditInk.add(res);
                        }
                    }
                    else if (!res.mInkSignature.isHuaweiSignature)
                    {
                        allInkResources.add(tofind);
                        mUnderEditInk.add(res);
                    }

                    // The offset points at the tapped page's index in the page list, so the ink
                    // editor opens on it.
                    if (sameResource)
                    {
                        mUnderEditRVGInkBlockOffset = allInkResources.size() - 1;
                    }
                }
            }
        }

        FragmentTransaction ft = mActivity.getSupportFragmentManager()
                .beginTransaction();

        // A restore reuses the fragment already added under the tag. A failed cast is logged, and
        // if no fragment is found a new one is built.
        if (isRestore)
        {
            try
            {
                if (PenkitUtils.isEnabledPenKit())
                {
                    mENInkControlFragment = (ENInkHuaWeiControlFragment) mActivity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT");
                }
                else
                {
                    mENInkControlFragment = (ENInkControlFragment) mActivity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT");
                }
            } catch (Exception e)
            { //ClassCastException
                LOGGER.error("ClassCastException ENInkControlFragment");
            }

            if (mENInkControlFragment == null)
            {
                isRestore = false;
            }
        }

        if (!isRestore)
        {
            // A new fragment gets the page list, start page, default page size and the directory
            // for updated pages. A missing directory shows a toast and nothing opens.
            checkSharedBufferModeEnabled();
            if (isPenkit)
            {
                mENInkControlFragment = new ENInkHuaWeiControlFragment();
                PenkitUtils.setEnabledPenKit(true);
            }
            else
            {
                mENInkControlFragment = new ENInkControlFragment();
                PenkitUtils.setEnabledPenKit(false);
            }

            mENInkControlFragment.setCurrentPage(mUnderEditRVGInkBlockOffset);    // page index
            mENInkControlFragment.setInkPagesList(allInkResources);    // list of resources: ENInkExchangeResource
            mENInkControlFragment.setTestRenderingMode(
                    Pref.Test.ALLOW_LIVE_STROKES_RENDERING_TOGGLES.getValue());
            mENInkControlFragment.setDefaultPageSize(
                    new PUSizeF(mDefaultInkWidth, mDefaultInkHeight));
            try
            {
                mENInkControlFragment.setExternalDirForUpdatedPages(Global.file()
                        .getUnsavedNotesPath());
            } catch (FileNotFoundException e)
            {
                LOGGER.error("startInkEditorWithAttachment()::", e);
                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                return;
            }
        }

        // The stats reply arrives after mIsInkEditorOpen is set below, so forceSetSelection is
        // needed for the selection to be stored.
        if (isBridgeAvailable())
        {
            mBridge.queryCommandValue(
                    new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.STATS),
                    false,
                    new com.evernote.util.function.Consumer<String>()
                    {
                        @Override
                        public void accept(final String result)
                        {
                            processStats(result, true);
                            LOGGER.debug("******* startInkEditorWithAttachment(): processed stats! " + mSelection);
                        }
                    });
        }

        mENInkControlFragment.setGATracker(mInkGATracker);

        mENInkControlFragment.setOwner(new IPageViewControllerOwner()
        {
            @Override
            public void onPageStatusChanged()
            {
                // Ink action bar refreshes are coalesced and only run while the fragment is
                // attached.
                if (mFragment.isAttachedToActivity())
                {
                    mHandler.removeCallbacks(mRefreshInkAB);
                    mHandler.post(mRefreshInkAB);
                }
                else
                {
                    mHandler.removeCallbacks(mRefreshInkAB);
                }
            }

            @Override
            public boolean isLandscapePageOrientation()
            {
                return false;
            }

            @Override
            public int getInkControlViewShift(final int[] rtShift)
            {
                if (rtShift != null)
                {
                    rtShift[0] = 0;
                    rtShift[1] = 0;
                }
                return 0;
            }

            @Override
            public void onInkControlException(ENInkException e)
            {
                LOGGER.error("onInkControlException", e);
                SystemUtils.reportException(e);
                // An exception before the control is instantiated, while no controller exists,
                // ends the session as a discard.
                if (mInkToolbarController == null)
                {
                    getInkResultAndSave(null, ReasonToClose.ReasonDiscard);
                }
            }

            @Override
            public void onInkControlInstantiated(IENInkControl control)
            {
                LOGGER.debug("onInkControlInstantiated()");

                // The controller becomes available only here; it is set to null further down until
                // then.
                mInkToolbarController = mENInkControlFragment
                        .getPageViewController();

                mInkControlHolder.setVisibility(View.VISIBLE);
                mInkControlHolder.requestFocus();

                mToolbarManager.configureInkToolBar(true);
                hideKeyboard();
            }

            @Override
            public void requestToCloseControl(
                    IENInkControl inkControl,
                    long serialNumber,
                    String pageName,
                    ReasonToClose reasonToClose)
            {
                LOGGER.debug("requestToCloseControl()::reason=" + reasonToClose + "::pageName=" + pageName);
                // The close request hands the current page images to the merge. Editor focus is
                // restored only when a control was passed.
                List pages = null;

                if (inkControl != null)
                {
                    pages = inkControl.getInkControlPageDataImages(true);
                }

                getInkResultAndSave(pages, reasonToClose);

                if (inkControl != null)
                {
                    restoreEditorFocus();
                }
            }

            @Override
            public void requestInsertImageFromGallery()
            {
            }

            @Override
            public void requestMakeAndInsertPhoto()
            {
            }

            @Override
            public int scrollInkControlBy(int deltaXY, boolean horizontal)
            {
                return 0;
            }

            @Override
            public void animationEnd()
            {
                isAnimationEnd.set(true);
            }
        });

        if (!isRestore)
        {
            if (mENInkControlFragment instanceof ENInkHuaWeiControlFragment)
            {
                // The pen-kit fragment is added after 100 ms, and only if it is not already added
                // and no fragment holds the tag, so a repeated open adds only one.
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!mENInkControlFragment.isAdded() && mActivity.getSupportFragmentManager().findFragmentByTag("INK_CONTROL_FRAGMENT") == null)
                        {
                            ft.add(mInkControlHolder.getId(), mENInkControlFragment,
                                    "INK_CONTROL_FRAGMENT");
                            ft.commitAllowingStateLoss();
                            setChanged(false);
                        }
                    }
                }, 100);
            }
            else
            {
                // The regular fragment is added at once. Both paths reset the changed flag after
                // adding.
                ft.add(mInkControlHolder.getId(), mENInkControlFragment, "INK_CONTROL_FRAGMENT");
                ft.commitAllowingStateLoss();

                setChanged(false);
            }
        }

        mInkToolbarController = null;

        mInkControlHolder.setVisibility(View.VISIBLE);
        // The ink holder is moved into the fragment view's root container and fills it.
        mRootView = (ViewGroup) layout.findViewById(R.id.root);
        if (mRootView != null)
        {
            ViewUtil.removeViewFromParent(mInkControlHolder);
            mRootView.addView(mInkControlHolder, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mIsInkEditorOpen = true;
        LOGGER.debug("ink is open+++++++++++++++++++");
    }

    @Override
    public Attachment findAttachment(final String resId)
    {
        try
        {
            for (DraftResource res : mResources)
            {
                if (resId.equals(res.mFileName))
                {
                    return new Attachment(getContext(), res, 0, res.mFileName, res.mMime, res.mLength, null);
                }
            }
        } catch (IOException e)
        {
            LOGGER.error("Failed to create Attachment", e);
            ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
        }

        return null;
    }

    @Override
    public boolean isInkAvailable()
    {
        return true;
    }

    public void verifyDirtyState(final com.evernote.util.function.Consumer<Boolean> actionsOnResult)
    {
        LOGGER.debug("verifyDirtyState()");

        updateStats(new Runnable()
        {
            @Override
            public void run()
            {
                LOGGER.debug("verifyDirtyState(): after updateStats() " + mIsDirty.orElse(false));
                if (mIsDirty.orElse(false))
                {
                    onContentChanged(null);
                    ((CeNoteFragment) mFragment).mSuppressSaveToast = false;
                }
                actionsOnResult.accept(mIsDirty.orElse(false));
            }
        });
    }

    @Override
    public void startUndoGroup(String name)
    {
        //do nothing
    }

}
