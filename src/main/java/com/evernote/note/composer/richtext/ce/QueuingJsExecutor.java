/*
 * Runs JavaScript in an EnWebView one command at a time. add runs a command at once only in READY;
 * in other states it queues the command, or drops it after shutdown. Every script ends by
 * evaluating readyCallback, and each onReady call runs one queued command or returns the executor
 * to READY. Commands therefore run only as fast as onReady is called. A queued SHUTDOWN_CMD stops
 * the WebView once the commands ahead of it have run.
 */
package com.evernote.note.composer.richtext.ce;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.Global;
import com.evernote.util.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Queues js commands until the webview reports it's ready to receive them.
 * <p/>
 * Scripts submitted off the main thread are posted as a message to a handler running on the main looper.
 */
public class QueuingJsExecutor implements Handler.Callback {

    public static final Logger LOGGER = Logger.getLogger(QueuingJsExecutor.class);

    /**
     * Sentinel that executeCommand compares by identity, calling shutdown instead of script, so
     * its script is never requested.
     */
    public static final WebViewCommand SHUTDOWN_CMD = new WebViewCommand(Integer.MIN_VALUE) {
        @Override
        public String script() {
            throw new IllegalStateException("this should not get called");
        }
    };

    /**
     * The flag is static, so once one evaluateJavascript call throws IllegalStateException, every
     * executor in the process uses loadUrl from then on. The retry below re-enters executeJs at
     * most once, because the flag is already set.
     */
    public static boolean sForceUseLoadUrl = false;

    public enum State {NONE, READY, RUNNING, SHUTDOWN}

    final public           EnWebView                   webView;
    /**
     * NONE until the first script runs; RUNNING while waiting for onReady; READY when idle with an
     * empty queue. SHUTDOWN is left only through reset.
     */
    public                 State                       state        = State.NONE;
    final public           Queue<WebViewCommand>       commandQueue = new LinkedList<WebViewCommand>();
    public final Handler handler;
    public final String  readyCallback;

    public QueuingJsExecutor(EnWebView webView, String readyCallback) {
        this.webView = webView;
        this.readyCallback = readyCallback;
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public synchronized void add(WebViewCommand cmd) {
        switch (state) {
            case READY:
                LOGGER.debug("executing directly");
                executeCommand(cmd);
                break;
            case SHUTDOWN:
                LOGGER.error("Command submitted after shutdown: " + cmd);
                break;
            default:
                commandQueue.add(cmd);
                break;
        }
    }

    public final void executeCommand(WebViewCommand cmd) {
        if (cmd == SHUTDOWN_CMD) {
            shutdown();
        } else {
            executeJs(cmd.script());
        }
    }

    @SuppressLint("NewApi")
    public final void executeJs(final String json) {

        // The state becomes RUNNING before the thread check, so even a script that is only posted
        // stops add from running a second command directly.
        state = State.RUNNING;

        if (!Utils.isMainThread()) {
            LOGGER.debug("Posting script for execution on the main thread");
            handler.sendMessage(handler.obtainMessage(0, json));
            return;
        }

        LOGGER.debug("executing js: " + jsForLogging(json));

        // For example, script "a()" with readyCallback "cb()" becomes
        // "try{a()}catch(ex){console.error(ex);};cb();", so the callback still runs when the
        // command throws. U+2028 is replaced with the two characters backslash and n rather than
        // removed.
        final String composed = String.format(Locale.US, "try{%s}catch(ex){console.error(ex);};%s;", json, readyCallback)
                // strip separator and zero-width characters the webview does not handle in scripts
                .replaceAll("[\u2029\u200b\u200c\u200d\uFEFF]", "")
                .replaceAll("[\u2028]", "\\\\n");

        if (sForceUseLoadUrl) {
            LOGGER.debug("sForceUseLoadUrl: " + jsForLogging(json));
        } else {
            try {
                LOGGER.debug("evaluateJavascript: " + jsForLogging(json));
                webView.evaluateJavascript(composed, null);
                return;
            } catch (IllegalStateException e) {
                sForceUseLoadUrl = true;
                LOGGER.error("evaluateJavascript failed, falling back to loadUrl", e);
                executeJs(json);
                return;
            }
        }

        // Percent signs are escaped because a javascript: URL is percent-decoded before it runs,
        // which would otherwise change a literal "%" in the script.
        webView.loadUrl("javascript:" + composed.replace("%", "%25"));
    }

    @Override
    public boolean handleMessage(final Message msg) {
        executeJs((String) msg.obj);
        return true;
    }

    public synchronized void initialize(String script, final boolean isRecreate) {

        // isRecreate reruns the script on an executor that has already run one. The queue is left
        // untouched, and afterwards the state is RUNNING.
        if (!isInitialized() || isRecreate) {
            LOGGER.debug("executing init script");
            executeJs(script);
        } else {
            LOGGER.warn("this executor was already initialized");
        }
    }

    public synchronized boolean isInitialized() {
        return state != State.NONE;
    }

    public synchronized boolean isShutdown() {
        return state == State.SHUTDOWN;
    }

    /**
     * Checks run in order and the first match wins, so "EN.setup(auth)" is logged as "EN.setup".
     * "plainText" is matched case-sensitively and the others in any case. "find" is masked only
     * outside internal builds, and anything unmatched is logged in full.
     */
    public final String jsForLogging(final String json) {
        if (json.contains("plainText")) {
            return "********";
        } else if (StringUtils.containsIgnoreCase(json, ".setup") != -1) {
            return "EN.setup";
        } else if (StringUtils.containsIgnoreCase(json, "auth") != -1) {
            return "auth";
        } else if (StringUtils.containsIgnoreCase(json, "rte.content") != -1) {
            return "rte.content";
        } else if (!Global.features().isInternalBuild() && StringUtils.containsIgnoreCase(json, "find") != -1) {
            return "find";
        } else if (StringUtils.containsIgnoreCase(json, "paste") != -1) {
            return "paste";
        }
        return json;
    }

    public synchronized void onReady() {
        if (state == State.SHUTDOWN) {
            LOGGER.error("Webview is shut down, we should not be here");
        } else if (commandQueue.isEmpty()) {
            state = State.READY;
        } else {
            LOGGER.debug("executing from queue");
            // Runs only the head of the queue. The state becomes RUNNING, or SHUTDOWN for
            // SHUTDOWN_CMD, until a later call finds the queue empty.
            executeCommand(commandQueue.remove());
        }
    }

    /**
     * Removes only the first queued command with that id. Commands that have already run are no
     * longer queued, so for them it returns null.
     */
    public synchronized WebViewCommand removeById(int refId) {
        for (final Iterator<WebViewCommand> iterator = commandQueue.iterator(); iterator.hasNext(); ) {
            WebViewCommand cmd = iterator.next();
            if (cmd.getId() == refId) {
                iterator.remove();
                return cmd;
            }
        }
        return null;
    }

    public synchronized void reset() {
        // Also leaves SHUTDOWN, so add queues commands again.
        state = State.NONE;
        commandQueue.clear();
    }

    public final void shutdown() {
        // The state is set before the WebView call, so the executor counts as shut down even if
        // that call throws; the Throwable is logged and not rethrown.
        state = State.SHUTDOWN;
        try {
            webView.shutdown();
        } catch (Throwable t) {
            LOGGER.error("Failed to shutdown webview", t);
        }
    }
}
