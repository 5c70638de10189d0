/*
 * Connects the WebView-hosted editor script with the Java side in both directions. Page script
 * calls the @JavascriptInterface methods, which either pass parsed events to the delegate, post
 * notification handlers onto the handler's thread, or complete a pending callback by command id.
 * Java code sends commands through a QueuingJsExecutor and, for commands with a result, first
 * registers a callback in one of four CallbackRepository instances under the command's id. The
 * page's reply (sendData, sendState, commandExecuted, commandEnabled) carries the same id back.
 * setup fetches the init script in the background and hands it to the executor on the main thread;
 * the thread that first ran setup is recorded so synchronous queries can refuse to run there.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.CeNotification;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.composer.AuthCallback;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.note.composer.ThirdPartyAuthHandler;
import com.evernote.note.composer.richtext.EditorResourceCache;
import com.evernote.ui.helper.Utils;
import com.evernote.util.JSONBuilder;
import com.evernote.util.SystemUtils;
import com.evernote.util.function.Consumer;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Communicates between Java and the editor's JavaScript side; the arguments are wrapped in JSONObjects.
 */
public class CeJavascriptBridge {

    public static final Logger LOGGER = Logger.getLogger(CeJavascriptBridge.class);

    // For safety, track which thread executed setup for later comparisons, e.g when evaluating js synchronously we must
    // make sure we don't cause a deadlock by calling it from this  thread.
    public Thread mBridgeThread = null;

    /**
     * Receives lifecycle callbacks, parsed CeEvents and most notification payloads, and supplies
     * the init script through getCeInit.
     */
    public final CeInterface mDelegate;

    /**
     * Tried first for every incoming event; only when it returns null does handleJavascriptEvent
     * fall back to the CeNotification table.
     */
    public final CeJavascriptEventParser mEventParser;

    // Handler used to post callbacks and notification handling.
    public final Handler mHandler;

    // see #setIgnoreOnWebViewLoadedEvent
    public boolean mIgnoreWebViewLoadedEvent = false;

    /**
     * One repository per reply channel, each keyed by the id of the command that expects the
     * reply; all four post through the same handler.
     */
    public final CallbackRepository<String> queryValueCallbacks;
    public final CallbackRepository<Boolean> queryStateCallbacks;
    public final CallbackRepository<Integer> execCommandCallbacks;
    public final CallbackRepository<Boolean> queryCommandEnabledCallbacks;

    /**
     * Every outgoing command, including the shutdown marker, passes through this executor; it is
     * built with the WebView and the script string given in the constructor.
     */
    public final QueuingJsExecutor jsExecutor;

    /**
     * Used only by the PASTE_REQUESTED handler to read the clipboard and hand back its contents.
     */
    public final ClipboardHandler clipboardHandler;

    /**
     * Activity and account are only needed by notification handlers that open Drive documents or
     * request third-party auth tokens.
     */
    public final Activity activity;
    public final AppAccount account;
    /**
     * Its availability check decides whether a plain Drive link is opened through the Drive path
     * or handed to the delegate.
     */
    public final GooglePlayServicesResolver playServicesResolver;
    /**
     * May be null; TEMPLATE_ANALYTICS events then go straight to GATracker instead.
     */
    public final TrackerDelegate trackerDelegate;

    /**
     * One instance per notification kind, created by getEventHandler; an exception thrown from
     * consume is caught by the runnable posted in handleJavascriptEvent, logged and reported.
     */
    public interface NotificationHandler {

        void consume(JSONObject data) throws Exception;
    }

    public CeJavascriptBridge(
            CeInterface delegate,
            CeJavascriptEventParser eventParser,
            Handler handler,
            CeWebView ce2_webView,
            ClipboardHandler clipboardHandler,
            Activity activity,
            AppAccount account,
            GooglePlayServicesResolver playServicesResolver) {
        // Passes a null tracker delegate, so analytics notifications from this bridge go to
        // GATracker.
        this(delegate, eventParser, handler, ce2_webView, clipboardHandler, activity, account, playServicesResolver, null);
    }

    public CeJavascriptBridge(
            CeInterface delegate,
            CeJavascriptEventParser eventParser,
            Handler handler,
            CeWebView ce2_webView,
            ClipboardHandler clipboardHandler,
            Activity activity,
            AppAccount account,
            GooglePlayServicesResolver playServicesResolver, TrackerDelegate trackerDelegate) {
        mDelegate = delegate;
        mEventParser = eventParser;
        mHandler = handler;

        // All repositories share the bridge's handler, so reply callbacks run on the same thread
        // as notification handlers.
        queryValueCallbacks = new CallbackRepository<>(handler);
        queryStateCallbacks = new CallbackRepository<>(handler);
        execCommandCallbacks = new CallbackRepository<>(handler);
        queryCommandEnabledCallbacks = new CallbackRepository<>(handler);

        jsExecutor = new QueuingJsExecutor(ce2_webView, "noteEditor.onReady()");

        this.clipboardHandler = clipboardHandler;
        this.activity = activity;
        this.account = account;
        this.playServicesResolver = playServicesResolver;
        this.trackerDelegate = trackerDelegate;
    }

    /**
     * Only has an effect on the thread named "JavaBridge" and only while the
     * BLOCK_JAVASCRIPT_CALLBACKS preference is on; every other caller returns at once.
     */
    public final void checkBlockingForever() {
        if ("JavaBridge".equals(Thread.currentThread().getName())
                && Pref.Test.BLOCK_JAVASCRIPT_CALLBACKS.getValue()) {
            LOGGER.warn("Blocking the JavaScript forever");
            // A fresh latch with count 1 is never counted down, so await never returns normally;
            // interrupts are swallowed and the loop waits again, so the thread never leaves this
            // method.
            while (true) {
                try {
                    new CountDownLatch(1).await();
                } catch (InterruptedException e) {
                    // keep blocking
                }
            }
        }
    }

    /**
     * When true, calls to {@link #onWebViewLoaded()} are ignored and don't trigger {@link #setup}.
     */
    public void setIgnoreOnWebViewLoadedEvent(boolean ignoreOnWebViewLoadedEvent) {
        this.mIgnoreWebViewLoadedEvent = ignoreOnWebViewLoadedEvent;
    }

    /**
     * Bootstrap function which initializes the editor with the init script provided by the delegate.
     */
    public void setup(final @NonNull String caller) {
        setup(caller, false);
    }

    /**
     * @param caller
     * @param isRTEReload
     */
    public void setup(final @NonNull String caller, final boolean isRTEReload) {
        // Defaults to not focusing the editor and not converting.
        setup(caller, isRTEReload, false, false);
    }

    /**
     * The init script is fetched in the background and handed to the executor on the main thread.
     * @param caller
     * @param isRTEReload
     * @param isConvertRte
     */
    public void setup(final @NonNull String caller, final boolean isRTEReload, boolean focusEditor, boolean isConvertRte) {

        // Done before anything else so a blocked bridge thread never reaches the init script
        // fetch.
        checkBlockingForever();

        // Only the first setup records the thread; later calls from other threads don't overwrite
        // it, so queryCommandValueSynchronous keeps comparing against the original setup thread.
        if (mBridgeThread == null) {
            mBridgeThread = Thread.currentThread();
        }

        LOGGER.debug(caller + " initialize()");
        // The delegate is told synchronously, before the init script is requested.
        mDelegate.onWebViewLoaded();

        final boolean useCommonEditorDelay = Pref.Test.USE_COMMON_EDITOR_PAUSE.getValue();
        // With the preference on, the fetched script is delivered 5 seconds later; with it off the
        // delay is 0 and it is delivered as soon as getCeInit returns.
        int timeDelay = useCommonEditorDelay ? 5 : 0;

        // getCeInit runs on the io scheduler and the result is delivered on the main thread, where
        // the executor is initialized; if getCeInit throws, the error is only logged and
        // initialize is not called.
        Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return mDelegate.getCeInit(isRTEReload, focusEditor, isConvertRte);
            }
        }).delay(timeDelay, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String init) throws Exception {
                        jsExecutor.initialize(init, isRTEReload);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LOGGER.error("Failed to get the CE init script", throwable);
                    }
                });

        // The toast is shown at once, while the delayed fetch is still pending.
        if (useCommonEditorDelay) {
            Toast.makeText(Evernote.getEvernoteApplicationContext(), "You have 5s to open the Chrome DevTools console", Toast.LENGTH_SHORT).show();
        }
    }

    public void onDelete() {
        mDelegate.onDelete();
    }

    public void shutdown() {
        LOGGER.error("SHUTTING DOWN BRIDGE ");
        // The shutdown marker is queued like any other command, so it is ordered after commands
        // that were queued before it.
        jsExecutor.add(QueuingJsExecutor.SHUTDOWN_CMD);
    }

    /**
     * A single Runnable is kept and reused, so repeated onReady calls post the same object.
     */
    public final Runnable onReadyRunnable = new Runnable() {
        @Override
        public void run() {
            jsExecutor.onReady();
        }
    };

    @JavascriptInterface
    public void onReady() {
        checkBlockingForever();
        // JavascriptInterface methods are called on a WebView background thread, so the executor's
        // onReady is moved onto the handler's thread.
        mHandler.post(onReadyRunnable);
    }

    /**
     * Callback when the WebView has been loaded. Triggers {@link #setup} unless ignored.
     */
    @JavascriptInterface
    public void onWebViewLoaded() {
        // When ignored, the method returns before setup, so neither the delegate nor the executor
        // sees this load.
        if (mIgnoreWebViewLoadedEvent){
            return;
        }

        // The caller string is only used in setup's debug log.
        setup("onWebViewLoaded");
    }

    @JavascriptInterface
    public void onWebViewResized() {
        checkBlockingForever();
        mDelegate.onWebViewResized();
    }

    @JavascriptInterface
    public boolean handleJavascriptEvent(final String ceNotification, final String jsonData) {
        try {
            LOGGER.debug("event name is " + ceNotification);
            // Only the payload size is logged here, the payload may be sensitive.
            LOGGER.debug("event info length is " + (jsonData == null ? 0 : jsonData.length()));
            final CeEvent ceEvent = mEventParser.parse(ceNotification, jsonData);
            LOGGER.debug("event CeEvent is " + ceEvent);
            if (ceEvent != null) {
                // Unlike notifications, parsed events go to the delegate on the calling bridge
                // thread, not through the handler.
                mDelegate.onCeEvent(ceEvent);
                return true;
            } else {
                final CeNotification notification = CeNotification.Companion.fromEventName(ceNotification);
                if (notification != null) {
                    // Notifications marked sensitive are logged by name only; the others include
                    // the raw payload.
                    if (notification.isSensitive()) {
                        // Prevent logging contents which may be sensitive.
                        LOGGER.debug(String.format("Received notification '%s'", ceNotification));
                    } else {
                        LOGGER.debug(String.format("Received notification '%s'with JSON payload: %s", ceNotification, jsonData));
                    }
                    // Null for kinds that getEventHandler doesn't cover, so the event is reported
                    // as not handled.
                    final NotificationHandler handler = getEventHandler(notification);
                    if (handler == null) {
                        return false;
                    }
                    // Handle the notification on the handler's thread; failures are logged and reported
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An array payload is split into separate consume calls. For
                                // example, "[{"a":1},{}]" calls consume first with {"a":1}, then
                                // with an empty object; an empty element string also becomes an
                                // empty object.
                                if (!jsonData.isEmpty() && jsonData.startsWith("[")) {
                                    // simple way to tell if json is an array - the CE sometimes has an array of json, which we have to iterate through and call separately
                                    JSONArray jsonDataArray = new JSONArray(jsonData);
                                    for (int i = 0; i < jsonDataArray.length(); i++) {
                                        String jsonAsString = jsonDataArray.getString(i);
                                        handler.consume(TextUtils.isEmpty(jsonAsString) ? new JSONObject() : new JSONObject(jsonAsString));
                                    }
                                } else {
                                    // An empty payload becomes an empty JSONObject, so handlers
                                    // can use has and opt calls without a null check.
                                    handler.consume(TextUtils.isEmpty(jsonData) ? new JSONObject() : new JSONObject(jsonData));
                                }
                            } catch (Exception e) {
                                // Because the loop sits inside this try, one failing array element
                                // stops the remaining elements from being consumed.
                                LOGGER.error("Failed to handle CE notification", e);
                                SystemUtils.reportException(e);
                            }
                        }
                    });
                    // Returned as soon as the handler is posted, before it runs, so true does not
                    // mean the handler succeeded.
                    return true;
                } else {
                    LOGGER.debug("Unhandled CE notification " + ceNotification);
                }
            }
        } catch (Exception e) {
            // Parse or lookup failures are printed and fall through to the false return below.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Execute an arbitrary javascript string as a command.
     *
     * @param javascript Some javascript code to eval. This isn't checked for validity.
     * @return the command id, which can be passed to {@link #removeById} to avoid it being executed.
     */
    public int execJs(String javascript) {
        // The id comes from the command itself, so it can be passed to removeById before the
        // executor sends it.
        WebViewCommand command = new JsCommand(javascript);
        jsExecutor.add(command);
        return command.getId();
    }

    /**
     * Execute an arbitrary CE command.
     */
    public void execCommand(CeJavascriptCommand.Builder command) {
        // Defaults to re-executing after downsync with no callback.
        execCommand(command, true, null);
    }

    public void execCommand(CeJavascriptCommand.Builder command, boolean reExecuteAfterNoteDownsync, @Nullable Consumer<Integer> callback) {
        execCommand(command.buildExec(), reExecuteAfterNoteDownsync, callback);
    }

    public void execCommand(CeJavascriptCommand command, boolean reExecuteAfterNoteDownSync, Consumer<Integer> callback) {
        // The callback is registered before the command is queued, so a fast reply from the page
        // already finds it in the repository.
        execCommandCallbacks.addCallback(command.getId(), reExecuteAfterNoteDownSync, callback);
        LOGGER.debug("execCommand(): id:" + command.getId() + " ### " + command);
        jsExecutor.add(command);
    }

    /**
     * Evaluate an arbitrary CE state-querying command. These commands are executed asynchronously via a callback.
     *
     * @param command     the command to execute
     * @param reExecuteAfterNoteDownsync when true, if this command hasn't executed after a note is downsynced, then execute it
     * @param callback      callback to be invoked with the results
     */
    public void queryCommandState(CeJavascriptCommand.Builder command,
                                  boolean reExecuteAfterNoteDownsync,
                                  Consumer<Boolean> callback) {

        // Same ordering as execCommand: register the callback under the id, then queue the
        // command.
        WebViewCommand webViewCommand = command.buildQueryState();
        queryStateCallbacks.addCallback(webViewCommand.getId(), reExecuteAfterNoteDownsync, callback);
        jsExecutor.add(webViewCommand);
    }

    /**
     * Evaluate an arbitrary CE command paired with a callback for when the result is returned. The result won't be
     * available until the CE calls its callback.
     *
     * @param command                the command to execute
     * @param reExecuteAfterNoteDownsync when true, if this command hasn't executed after a note is downsynced, then execute it
     * @param callback                 callback to be invoked with the results
     */
    public void queryCommandValue(CeJavascriptCommand.Builder command, boolean reExecuteAfterNoteDownsync, Consumer<String> callback) {
        WebViewCommand cmd = command.buildQueryValue();
        queryValueCallbacks.addCallback(cmd.getId(), reExecuteAfterNoteDownsync, callback);
        jsExecutor.add(cmd);
    }

    /**
     * A blocking call to execute a query command and wait for it to complete. Useful when you need a synchronous result without a callback
     * <p>
     * Note: this should NEVER be called from the UI thread or CE thread, as this call will deadlock
     * the thread it's called on it.
     * <p>
     * Default timeout is 10s.
     *
     * @param command the command enum
     * @param data     the JSON data for this command
     * @param timeout timeout in ms before reporting an error. A timeout of {@literal <=} 0 is replaced
     *                with a default of 10s.
     * @return the returned String value, or null if no result was returned or the command timed out awaiting a result
     * @throws IllegalStateException if the executor is shut down or this is called on the main or bridge thread.
     */
    @WorkerThread
    public String queryCommandValueSynchronous(final CeJavascriptCommand.CeCommand command, final JSONObject data, final long timeout)
            throws IllegalStateException, InterruptedException {

        // Refuses to wait on an executor that is already shut down; such a query would otherwise
        // only end by timing out.
        if (jsExecutor.isShutdown()) {
            throw new IllegalStateException("executor is in shutdown state!");
        }

        // The query below is subscribed on the main thread, and replies are delivered through the
        // handler. Blocking either of those threads in blockingGet would stop the reply path and
        // leave the call waiting.
        if (Utils.isMainThread() || mBridgeThread == Thread.currentThread()){
            throw new IllegalStateException("queryCommandValueSynchronous can not be called on the main or bridge " +
                    "thread, because it causes a deadlock");
        }

        long finalTimeout = timeout;
        // For example, 0 or -1 becomes 10000 ms, while 2500 is kept as given.
        if (finalTimeout <= 0) {
            finalTimeout = 10000L;
        }

        // A separate final copy is needed because finalTimeout is reassigned above, and the
        // anonymous classes below can only capture effectively final locals.
        final long finalTimeout1 = finalTimeout;
        return Maybe.create(new MaybeOnSubscribe<String>() {
            @Override
            public void subscribe(MaybeEmitter<String> e) throws Exception {
                // Not re-executed after downsync, because the blocking caller stops waiting once
                // the timeout passes.
                queryCommandValue(new CeJavascriptCommand.Builder(command).data(data), false, new Consumer<String>() {
                    @Override
                    public void accept(String value) {
                        // A null reply completes the Maybe empty, so blockingGet returns null
                        // instead of a value.
                        if (value == null) {
                            e.onComplete();
                        } else {
                            e.onSuccess(value);
                        }
                    }
                });
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .timeout(finalTimeout1, TimeUnit.MILLISECONDS)
                .onErrorComplete(new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        // toSeconds truncates, so a 2500 ms timeout is reported as 2 seconds.
                        String message = String.format(Locale.US,
                                "queryCommandValueSynchronous() command didn't complete within %d seconds %s",
                                TimeUnit.MILLISECONDS.toSeconds(finalTimeout1),
                                command);
                        SystemUtils.reportException(new Exception(message));
                        LOGGER.error(message, throwable);
                        // Returning true turns any error into an empty completion, whether it is
                        // the timeout or another failure. blockingGet then returns null, after the
                        // error has been reported and logged.
                        return true;
                    }
                })
                .blockingGet();
    }

    public String queryCommandValueSynchronous(final CeJavascriptCommand.CeCommand command, final JSONObject data)
            throws IllegalStateException, InterruptedException {
        // -1 selects the 10 second default.
        return queryCommandValueSynchronous(command, data, -1);
    }

    public String queryCommandValueSynchronous(final CeJavascriptCommand.CeCommand command, final long timeout)
            throws IllegalStateException, InterruptedException {
        // Sends the command with no data object.
        return queryCommandValueSynchronous(command, null, timeout);
    }

    public void queryCommandEnabled(CeJavascriptCommand.Builder command, boolean reexecuteAfterDownSync, Consumer<Boolean> callback) {
        // Registered under the command id before queuing; the page answers through commandEnabled.
        WebViewCommand cmd = command.buildQueryCommandEnabled();
        queryCommandEnabledCallbacks.addCallback(cmd.getId(), reexecuteAfterDownSync, callback);
        jsExecutor.add(cmd);
    }

    /**
     * Remove a command from the queue by its id, together with its callbacks.
     *
     * @return the removed command, or null if the command was not found.
     */
    public WebViewCommand removeById(int id) {
        // Callbacks are dropped only when the command was still queued; the id is removed from all
        // four repositories because this method doesn't know which kind of command it was.
        WebViewCommand webViewCommand = jsExecutor.removeById(id);
        if (webViewCommand != null) {
            execCommandCallbacks.removeCallback(id);
            queryStateCallbacks.removeCallback(id);
            queryValueCallbacks.removeCallback(id);
            queryCommandEnabledCallbacks.removeCallback(id);
        }
        return webViewCommand;
    }

    @JavascriptInterface
    public void sendData(int requestId, String data) {
        checkBlockingForever();
        // requestId is the id of the queryCommandValue command; the string goes to the callback
        // registered for it.
        queryValueCallbacks.executeCallback(requestId, data);
    }

    @JavascriptInterface
    public void sendState(int requestId, boolean data) {
        checkBlockingForever();
        queryStateCallbacks.executeCallback(requestId, data);
    }

    @JavascriptInterface
    public void commandExecuted(int id) {
        checkBlockingForever();
        LOGGER.debug("commandExecuted " + id);
        // The id is both the lookup key and the value passed on, so an exec callback receives its
        // own command id.
        execCommandCallbacks.executeCallback(id, id);
    }

    @JavascriptInterface
    public void commandEnabled(int id, boolean isEnabled) {
        checkBlockingForever();
        queryCommandEnabledCallbacks.executeCallback(id, isEnabled);
    }

    @JavascriptInterface
    public void setVersion(String domApiVersion) {
        // The version string reported by the page is handed to the delegate unchanged.
        mDelegate.setCEVersion(domApiVersion);
    }

    /**
     * Resets the JavaScript executor, usually due to reloading the webView.
     */
    public void reset() {
        // Only the executor is reset; callbacks already registered in the repositories are left in
        // place.
        jsExecutor.reset();
    }

    @Override
    @JavascriptInterface
    public String toString() {
        return "noteEditor";
    }

    public interface TrackerDelegate {
        /**
         * Receives analytics triples in which missing fields have already been replaced with empty
         * strings.
         */
        public void onTrack(String category, String action, String label);
    }

    /**
     * Builds a new handler on every call; kinds not listed here are logged and yield null.
     */
    public final NotificationHandler getEventHandler(CeNotification notification) {
        switch (notification) {
            case STYLE_CHANGED:
                return new NotificationHandler() {
                    @Override
                    public void consume(JSONObject data) throws Exception {
                        mDelegate.onStyleChange(data);
                    }
                };
            case OPEN_LINK:
                return new NotificationHandler() {
                    @Override
                    public void consume(JSONObject data) throws Exception {
                        // Checked in this order: a "hash" key means an attachment. Otherwise the
                        // link takes the Drive path if the module is "google-drive", or if Play
                        // services are supported and href is a Drive link. Everything else goes to
                        // the delegate. Without "hash", getString("module") requires that key; if
                        // it is missing, a JSONException reaches the posted runnable's catch.
                        if (data.has("hash")) {
                            mDelegate.onOpenAttachment(data);
                        } else if ("google-drive".equals(data.getString("module")) ||
                                (playServicesResolver.getAvailability().getSupported() && GoogleDrive.isDriveLink(data.getString("href")))) {
                            try {
                                GoogleDrive.openGoogleDriveDoc(activity, account, data.getString("href"));
                            } catch (Exception e) {
                                // A failed Drive open falls back to the delegate's normal link
                                // handling.
                                LOGGER.error("Error opening link", e);
                                mDelegate.onOpenLink(data);
                            }
                        } else {
                            LOGGER.info("Opening link in system");
                            mDelegate.onOpenLink(data);
                        }
                    }
                };
            case SAVE_IN_CACHE:
                return new NotificationHandler() {
                    @Override
                    public void consume(JSONObject data) throws Exception {
                        try {
                            // The whole payload text is stored under its href, so GET_FROM_CACHE
                            // returns exactly what was saved.
                            EditorResourceCache.INSTANCE.set(
                                    data.getString("href"),
                                    data.toString());
                        } catch (Exception e) {
                            LOGGER.error("Error putting data in cache", e);
                        }
                    }
                };
            case GET_FROM_CACHE:
                return new NotificationHandler() {
                    @Override
                    public void consume(JSONObject data) throws Exception {
                        // Stays null on a cache miss or a read error; the reply below is sent in
                        // every case.
                        JSONObject parsedCachedData = null;
                        try {
                            String cachedData = EditorResourceCache.INSTANCE.get(data.getString("href"));
                            if (cachedData != null) {
                                parsedCachedData = new JSONObject(cachedData);
                            }
                        } catch (Exception e) {
                            LOGGER.error("Error getting data from cache", e);
                        }
                        // The original request is echoed back as cacheRequest next to the cached
                        // data, so the page can match the answer to its request.
                        execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CACHED_DATA).data(
                                JSONBuilder.start()
                                        .put("cacheRequest", data)
                                        .put("data", parsedCachedData)));
                    }
                };
            case REQUEST_AUTH:
                return new NotificationHandler() {
                    @Override
                    public void consume(JSONObject data) throws Exception {
                        LOGGER.debug("requestAuth: " + data);
                        // serviceName, refresh and askUserForPermission are all required, since
                        // getString and getBoolean throw when a key is absent.
                        ThirdPartyAuthHandler.INSTANCE.getAuthToken(activity, account,
                                data.getString("serviceName"),
                                data.getBoolean("refresh"),
                                data.getBoolean("askUserForPermission"),
                                new AuthCallback() {
                                    @Override
                                    public void onAuthResult(ThirdPartyAuthHandler.AuthInfo authInfo) {
                                        // Only whether a token exists is logged, never the token
                                        // itself.
                                        LOGGER.debug("onAuthResult - success: " + (authInfo.getAuthToken() != null));
                                        // The auth info is sent back as an AUTH_TOKEN command even
                                        // when it holds no token.
                                        execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.AUTH_TOKEN).data(authInfo.toJSON()));
                                    }
                                });
                    }
                };
            case SHOW_OPTIONS:
                return new NotificationHandler() {
                    @Override
                    public void consume(JSONObject data) throws Exception {
                        mDelegate.onShowOptions(data);
                    }
                };
            case FOCUS_CHANGED:
                return new NotificationHandler() {
                    @Override
                    public void consume(JSONObject data) throws Exception {
                        // focus is required; showInput counts as false when absent.
                        mDelegate.onFocusChanged(data.getBoolean("focus"), data.has("showInput") && data.getBoolean("showInput"));
                    }
                };
            case RESOURCES_CHANGED:
                return new NotificationHandler() {
                    @Override
                    public void consume(JSONObject data) throws Exception {
                        mDelegate.onResourcesChanged(data);
                    }
                };
            case PASTE_REQUESTED:
                return new NotificationHandler() {
                    @Override
                    public void consume(final JSONObject eventData) throws Exception {
                        // Plain-text paste is used only when the event asks for it and the
                        // delegate's isUno also returns true.
                        clipboardHandler.pasteClipboardContent(eventData.optBoolean("plain") && mDelegate.isUno(), new ClipboardHandler.Paster() {
                            @Override
                            public void doPaste(ClipboardHandler.CeClipData clipData) {
                                try {
                                    JSONBuilder builder = JSONBuilder.start()
                                            .put("value", clipData.value)
                                            .putOpt("selection", eventData.optString("selection", null));
                                    JSONArray resources = clipData.resources;
                                    // Resources are added only when the clipboard data produced
                                    // any.
                                    if (resources != null) {
                                        builder.putOpt("resources", resources);
                                    }

                                    JSONObject data = builder.build();

                                    // The result goes back to the page as a PASTE command; a
                                    // failure while building it is logged and reported instead.
                                    execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.PASTE).data(data));
                                } catch (Exception e) {
                                    LOGGER.error("Couldn't parse CE notification", e);
                                    SystemUtils.reportException(e);
                                }
                            }
                        });
                    }
                };
            case DECRYPT:
                return new NotificationHandler() {
                    @Override
                    public void consume(JSONObject data) throws Exception {
                        mDelegate.decryptContent(data);
                    }
                };
            case LINK_INSERT_RESULT:
                return new NotificationHandler() {
                    @Override
                    public void consume(JSONObject data) throws Exception {
                        mDelegate.onLinkInsertResult(data);
                    }
                };
            case TEMPLATE_ANALYTICS:
                return new NotificationHandler() {

                    @Override
                    public void consume(JSONObject data) throws Exception {

                        if (data != null) {
                            String category = data.optString("category");
                            String action = data.optString("action");
                            String label = data.optString("label");

                            // Events without a category are dropped; otherwise the triple goes to
                            // the tracker delegate, or to GATracker when none was supplied.
                            if (!TextUtils.isEmpty(category)) {
                                if (trackerDelegate == null) {
                                    GATracker.trackEvent(
                                            TextUtils.isEmpty(category) ? "" : category,
                                            TextUtils.isEmpty(action) ? "" : action,
                                            TextUtils.isEmpty(label) ? "" : label
                                    );
                                } else {
                                    trackerDelegate.onTrack(
                                            TextUtils.isEmpty(category) ? "" : category,
                                            TextUtils.isEmpty(action) ? "" : action,
                                            TextUtils.isEmpty(label) ? "" : label
                                    );
                                }
                            }
                        }
                    }
                };
            default:
                // Also reached by notification kinds with no case above; handleJavascriptEvent
                // then returns false for them.
                LOGGER.warn("Unhandled CE notification " + notification);
                return null;
        }
    }
}
