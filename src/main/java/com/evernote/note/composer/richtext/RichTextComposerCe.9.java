package com.evernote.note.composer.richtext;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.Editor;
import com.evernote.android.ce.EditorManager;
import com.evernote.clipper.ClipperUtil;
import com.evernote.database.type.ResourceDownloadState;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.help.FeatureDiscoveryUtil;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeInterface;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.Global;
import com.evernote.util.JSONBuilder;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.SystemUtils;
import com.evernote.util.function.Optional;
import com.evernote.util.http.EvernoteOkHttpClient;
import com.obnevio.everconnection.R;
import com.obnevio.note.composer.richtext.ce.AudioWaveDataManager;
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher;
import com.obnevio.note.composer.richtext.ce.CommonEditorStyle;
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter;
import com.obnevio.note.composer.richtext.ce.event.IContentChangedEventListener;
import com.obnevio.supernote.note.SuperNoteFragment;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import org.json.JSONException;
import org.json.JSONObject;

public class RichTextComposerCe extends RichTextComposer<CeNoteFragment> implements CeInterface,
        CeCommandDialog.CeCommandDialogCallback, SoftKeyboardStateHelper.SoftKeyboardStateListener, IContentChangedEventListener,
        CeJavascriptBridge.TrackerDelegate {

    // Logger
    public static final Logger LOGGER = Logger.getLogger(RichTextComposerCe.class);

    // 内容的加载状态枚举，一共七种加载状态
    public enum ContentLoadingState {
        INIT,
        STARTED,
        SHOW_PROGRESS,
        SHOW_INTEMEDIATE_DIALOG,
        CONTINUE_AFTER_INTEMEDIATE_DIALOG,
        SHOW_ERROR_DIALOG,
        COMPLETED,
    }

    // Members-注入成员：编辑器管理器；以及事件路由器、命令分发器、音频数据管理器
    @Inject
    public EditorManager mEditorManager;

    public AudioWaveDataManager mAudioWaveDataManager;

    public final CeEventRouter mCeEventRouter;

    public final CeCommandDispatcher mCommandDispatcher;

    // Members-成员1：js 桥接类对象、切换编辑器观察者
    public @Nullable
    CeJavascriptBridge mBridge;
    public @Nullable
    IEditorSwitchObservable mEditorSwitchObservable;

    // Members-成员2：内容加载状态、编辑器、webview
    public ContentLoadingState mLoadingState = ContentLoadingState.INIT;
    public Editor mEditor;
    public @Nullable
    CeWebView mWebView;

    // Members-成员3：通用编辑器样式、笔记头部容器高度、禁止边距更新、样本标题
    public final CommonEditorStyle mCommonEditorStyle = new CommonEditorStyle();
    /**
     * -1 until the header height is set.
     */
    public int mNoteHeaderContainerHeight = -1;
    public boolean mBlockMarginUpdates = false;
    public String mSampleTitle = null;

    // Members-成员4：是否空、文字计数、连接数计数
    public boolean mIsEmpty = true;
    public int mWordCount;
    public int mCharsWithSpacesCount;
    public int mCharsWithoutSpacesCount;
    public int mLinesCount;
    public int mParagraphsCount;
    public int mLinkCount = 0;

    // Members-成员5：选择、最新选择
    public String mSelection = null;
    public String mLastSelection = null;

    // Members-成员6：未解决的焦点个数、是否修改 Optional 类对象
    public AtomicInteger mNumUnresolvedFocus = new AtomicInteger();
    /**
     * Empty until the editor has reported isDirty at least once.
     */
    public Optional<Boolean> mIsDirty = Optional.empty();

    // listener-可编辑状态设置完成回调接口
    public interface EditableSetCallback {
        void setFinished();
    }

    /**
     * Rechecks the WebView because it may have gone away during the 200 ms delay.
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

    // listener-下载进度监听器
    public HashMap<String,PublishSubject<Float>> progressSubjectMap = new HashMap<>();

    public final void subscribeProgressPublish(String guid, final Attachment attachment){
        final PublishSubject<Float> ret = PublishSubject.create();
        // throttleLast passes on at most the latest progress value per 500 ms window. Without its
        // own scheduler it emits on the computation scheduler, so the update below runs off the UI
        // thread.
        ret.throttleLast(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .doOnError(r -> progressSubjectMap.remove(guid))
                .subscribe(r -> {
                    // The attachment must be an AttachmentCe, or this cast throws.
                    AttachmentCe attachmentCe = (AttachmentCe) attachment;
                    attachmentCe.mProgress = r;
                    attachmentCe.mDownloadState = ResourceDownloadState.loading;

                    List<Attachment> attachments = new ArrayList<>();
                    attachments.add(attachmentCe);
                    Logger.d("downloadResource():: update "+ guid, ", "+EvernoteOkHttpClient.getHttpClient()+", "+attachment.toString());
                    mCeEventRouter.getEventContext().getDispatcher().updateExistingResource(attachments,true,true,true);
                });
        progressSubjectMap.put(guid,ret);
    }

    // 展示剪藏升级弹窗：在后台线程中检查，需要时通过 Handler 展示
    public void shouldShowClipperUpsell(Runnable showRunnable) {
        updateStats(new Runnable() {
            @Override
            public void run() {
                // The upsell is considered only when the freshly fetched stats report links.
                if (mLinkCount != 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The account check runs on a new thread, and showRunnable is posted
                            // back through mHandler.
                            if (!ClipperUtil.accountHasClipNotes(mActivity.getAccount())) {
                                mHandler.post(showRunnable);
                            } else {
                                LOGGER.debug("shouldShowClipperUpsell - accountHasClipNotes() returned true");
                                // Records the upsell as shown even though nothing is displayed,
                                // because the account already has clip notes.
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
        // Replaces nothing; repeated calls queue repeated runs unless stopShowKeyboard cancels
        // them.
        mHandler.postDelayed(showKeyboardRunnable, 200);
    }

    // 取消尚未执行的展示键盘
    public void stopShowKeyboard() {
        LOGGER.debug("stopShowKeyboard()");
        // Has effect only while the delayed runnable is still pending.
        mHandler.removeCallbacks(showKeyboardRunnable);
    }

    // 关闭方法：关闭 js 桥接类
    @Override
    public void shutdown() {

        // The bridge is shut down before the dispatcher drops its reference, and the audio manager
        // and style listeners are cleaned up afterwards.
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

        // Repeated taps are ignored, so the ink editor is started once.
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
            // Any failure while opening discards the ink result, so the composer does not stay in
            // a half-started ink state.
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
        // Reloading happens only when the manager returns a different editor. Otherwise the
        // observable is told it is ready immediately.
        if (tmpEditor != mEditor) {
            mEditor = tmpEditor;
            mCeEventRouter.getEventContext().setEditor(mEditor);
            if (Global.features().isUserInternalBuild()) {
                mEditorManager.loadDynamicEditor(mEditor, mWebView);
            }
            if (mWebView != null) {
                // Kept here instead of being notified, because readiness can only follow loading
                // the new editor page.
                mEditorSwitchObservable = observable;
                // The bridge is rebuilt before the new URL is loaded, so the new page gets a fresh
                // bridge.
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
        if (mFragment.canBeEdited()) {
            editInk(attachment);
        } else {
            mFragment.updateEditSkittleAppearance();
        }
    }

    // 查看附件：先监听下载进度，再通知点击
    public void toViewAttachment(Attachment attachment, boolean z) {
        // Progress listening is set up before the click is forwarded, so a download started by the
        // click is reported.
        downloadProgressListener(attachment);
        mRTEWatcher.onResourceViewGroupClick(attachment, z);
    }

    // 标记功能引导完成后执行命令
    public void trackAndExec(CeJavascriptCommand.CeCommand command, String trackingLabel, String featureKey) {
        FeatureDiscoveryUtil.markComplete(mContext, featureKey);
        trackAndExec(command, trackingLabel);
    }

    // 创建摘要
    public void createSummary(final String maxChars, boolean expectResult, final com.evernote.util.function.Consumer<Integer> callback) {
        // With no bridge, nothing is sent and the callback is never invoked.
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
            if (mRTEWatcher != null && mLastToDoCount != lastToDoCount) {
                if (mLastToDoCount > 0) {
                    mRTEWatcher.todoAdded();
                } else {
                    mRTEWatcher.todoRemoved();
                }
            }
            // A missing firstLine yields null. Other keys below are optional, and absent ones
            // leave the previous value.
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
                setSelection(jsobj.getString("selection"), forceSetSelection);
            }
            if (jsobj.has("lastSelection")) {
                mLastSelection = processSelection(jsobj.getString("lastSelection"));
            }
        } catch (JSONException e) {
            LOGGER.error("Can't parse stats returned by CE", e);
        }
    }

    public void updateStats() {
        updateStats(null);

    }


    public Single<Boolean> verifyDirtyState() {

        // Emits once, with whatever value verifyDirtyState passes to its consumer.
        return Single.create((SingleEmitter<Boolean> e) -> verifyDirtyState(e::onSuccess));

    }

    // 请求 RTE 获得焦点：需要桥接类、RTE 获取焦点才能处理
    public void requestRTEFocus(@Nullable JSONObject data, boolean expectResult, @Nullable final com.evernote.util.function.Consumer<Integer> callback) {
        CeJavascriptCommand.Builder cmd = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_FOCUS);
        if (data != null) {
            cmd.data(data);
        }
        // Incremented before the command is sent and decremented only when the bridge invokes the
        // consumer, so a nonzero count means focus requests are still awaiting an answer. mBridge
        // is not checked here, so callers must ensure it is available.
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
        // If any precondition fails this returns silently and the callback is never invoked.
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
        // Passes true only without a hardware keyboard and with the ink editor closed.
        webViewRequestFocus(!hasHardwareKeyboard() && !mIsInkEditorOpen);
    }

    // 设置可编辑的：如果当前桥接类存在，则设置编辑器为可编辑的状态，并发送 ACTIVE 命令
    public void setEditable(boolean editable, EditableSetCallback callback) {
        if (!isBridgeAvailable()) {
            return;
        }
        final boolean editable2 =  editable;
        // Posted to the handler. The callback runs right after ACTIVE is sent, not after the
        // editor confirms it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Making the note read-only also hides the toolbar in case it is open in keyboard
                // mode.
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

    public void updateEditorOffset() {
        if (!mBlockMarginUpdates && isWebViewAvailable() && isBridgeAvailable()) {
            // Converts the header height into the page's scale. For example, 300 px at a relative
            // scale of 2.0 gives a top of 150.
            float scaledTop = mNoteHeaderContainerHeight / mWebView.getRelativeScale();
            JSONBuilder builder = JSONBuilder.start()
                    .put("note", JSONBuilder.build("top", scaledTop));

            mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.MARGIN).data(builder.build()));
            // Super notes receive the same offset through both MARGIN and SETMARGIN.
            if(mFragment instanceof SuperNoteFragment) {
                mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.SETMARGIN).data(builder.build()));
            }
        }
    }

    // 设置选择:当前处于墨水编辑器状态，返回
    public void setSelection(String selection, boolean forceSetSelection) {
        // While the ink editor is open, selection reports are ignored unless forced.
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
        // A positive delay only queues message 101, carrying the state name and requestId. The
        // switch itself happens later, when the handler delivers it, and every such message is
        // cleared at once by removeMessages(101).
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
                case STARTED:
                    // Both follow-up states are only scheduled, at 2 s and 30 s. Reaching
                    // COMPLETED or SHOW_ERROR_DIALOG first removes them.
                    switchContentLoadingState(ContentLoadingState.SHOW_PROGRESS, 2000, 3394);
                    switchContentLoadingState(ContentLoadingState.SHOW_INTEMEDIATE_DIALOG, 30000, 3441);
                    break;
                case SHOW_PROGRESS:
                    if (!mFragment.betterHasDialogsShowing()) {
                        // A requestId of 0 comes from the immediate overload, so the progress
                        // dialog is shown without an id.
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
                    switchContentLoadingState(ContentLoadingState.SHOW_ERROR_DIALOG, 60000, R.string.webview_wtf);
                    break;
                case SHOW_ERROR_DIALOG:
                    mHandler.removeMessages(101);
                    mFragment.hideProgressDialog();
                    mFragment.betterRemoveDialog(3441);
                    // For this state, requestId is used as a string resource id, which is why
                    // R.string.webview_wtf is passed as the id when the error switch is scheduled.
                    mFragment.showError(getResources().getString(requestId), false);
                    LOGGER.debug("Note Content Loading: Error dialog shown (timeout)");
                    break;
                case COMPLETED:
                    mFragment.betterRemoveDialog(3387);
                    mFragment.betterRemoveDialog(3441);
                    mFragment.hideProgressDialog();
                    mHandler.removeMessages(101);
            }

            // This is assigned after the switch body runs. A nested immediate call, like the
            // SHOW_PROGRESS one from CONTINUE_AFTER_INTEMEDIATE_DIALOG, is checked against the
            // previous state, and its stored state is then overwritten here.
            mLoadingState = state;
        }
    }

    public final void updateStats(Runnable callback) {
        if (!isBridgeAvailable()) {
            return;
        }
        LOGGER.debug("updateStats(): " + SystemUtils.getCurrentStackTraceAsString(5));
        // A result is requested only when a callback is given. Without one, stats are not
        // processed here.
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

                            // The callback runs whether parsing succeeds or fails. On failure,
                            // fields parsed before the error keep their new values.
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

}
