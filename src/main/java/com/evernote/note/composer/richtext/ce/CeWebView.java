/*
 * A WebView used as a rich-text editor surface. It turns hardware-keyboard shortcuts into editor
 * commands or undo/redo, and can swallow scroll events for a short window. It caches scroll
 * metrics for an external scrollbar and drives zoom from scale values reported to it. It also logs
 * keyboard and WebView details on attach and detach, and can reroute copy and cut menu items to a
 * callback. Dependencies are injected in every constructor, so the resolvers are set before attach
 * or input-connection creation uses them.
 */
package com.evernote.note.composer.richtext.ce;

import android.content.ClipDescription;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.input.CeInputConnectionWrapper;
import com.evernote.android.ce.input.keyboard.ImeKeyboardResolver;
import com.evernote.android.ce.webview.WebViewVersion;
import com.evernote.android.ce.webview.WebViewVersionResolver;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.TimeExpiringValue;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.LogUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;

import io.reactivex.functions.BiConsumer;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Wrapper for EnWebView that adds some functionality, such as hooks to control zoom and
 * detection of hardware keyboard usage.
 */
public class CeWebView extends EnWebView {
    public static final Logger LOGGER = Logger.getLogger(CeWebView.class);
    /**
     * Serves two roles: it is the target scale for fitZoom, and it is the lower bound on the
     * relative factor that setScale passes to zoomBy.
     */
    public static final float MIN_SCALE = 0.011f; // 1.1%

    // Inputs
    @Inject
    public WebViewVersionResolver mWebViewVersionResolver;
    @Inject
    public ImeKeyboardResolver mImeKeyboardResolver;

    // Behaviors
    public CeUndoManager mUndoManager;
    public CeJavascriptBridge mBridge;
    public boolean mIsUno;

    // for detecting scrolling
    public int mVerticalScrollRange;
    public int mVerticalScrollOffset;
    public int mVerticalScrollExtent;
    public FakeScrollbar mFakeScrollbar;
    public ScaleChangedListener mOnScaleChangedListener;
    public StretchScrollView.ScrollChangedListener mOnScrollChangedListener;

    public float mCurrentScale = 0;
    public float mInitialScale = 0;

    public CeInputConnectionWrapper mConnectionWrapper;
    public boolean mIsInputConnectionCreated = false;
    public boolean mIsHardwareKeyboardDetected = false;
    /**
     * Stays true while scroll events should be ignored. expire() resets it to false, and
     * onScrollChanged extends it each time it swallows an event.
     */
    public TimeExpiringValue<Boolean> mRecentlyFocusedOnTitle = new TimeExpiringValue<Boolean>(1000) {
        @Override
        public synchronized void expire() {
            setValue(false);
        }
    };

    // Note: This needs to be set through a setter.
    public OnKeyListener mKeyListener;

    public CeWebView(Context context) {
        super(context);
        constructor(context, null, 0);
    }

    public CeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0);
    }

    public CeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr);
    }

    /**
     * Runs after the super constructor in each of the three constructors. It injects
     * mWebViewVersionResolver and mImeKeyboardResolver from the component found through the
     * context.
     */
    public void constructor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        Components.INSTANCE.find(context, CeWebViewComponent.class).inject(this);
    }

    //region HardwareKeyboard
    @Override
    public boolean onCheckIsTextEditor() {
        // Reporting true makes the framework treat this view as a text editor, so an input method
        // can attach to it even though it is a WebView.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener is stored in this class's own field, not registered with super, so it sees
        // every key event first and can consume it before any shortcut handling.
        if (mKeyListener != null && event != null) {
            if (mKeyListener.onKey(this, event.getKeyCode(), event)) {
                // The key has been handled by the listener
                return true;
            }
        }

        // Any non-back key counts as a hardware keyboard sighting; hasHardwareKeyboard later reads
        // this flag.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            mIsHardwareKeyboardDetected = true;
        }
        // Shortcuts fire only on key release with Ctrl held. Ctrl+Shift+U, O and T build list and
        // to-do commands for the bridge, Ctrl+Shift+Z redoes, and plain Ctrl+Z undoes.
        if (event.isCtrlPressed() && event.getAction() == KeyEvent.ACTION_UP) {
            if (event.isShiftPressed()) {
                CeJavascriptCommand.Builder commandBuilder = null;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_U:
                        commandBuilder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.INSERT_UNORDERED_LIST);
                        break;
                    case KeyEvent.KEYCODE_O:
                        commandBuilder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.INSERT_ORDERED_LIST);
                        break;
                    case KeyEvent.KEYCODE_T:
                        commandBuilder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.INSERT_TODO);
                        break;
                    case KeyEvent.KEYCODE_Z:
                        mUndoManager.doRedo();
                        return true;
                    default:
                        break;
                }
                // With no bridge set, or an unmapped key, the event is not consumed and falls
                // through to the WebView's default handling.
                if (mBridge != null && commandBuilder != null) {
                    mBridge.execCommand(commandBuilder);
                    return true;
                }
            } else {
                if (event.getKeyCode() == KeyEvent.KEYCODE_Z) {
                    mUndoManager.doUndo();
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }
    //endregion

    //region focus

    public void ignoreScrollEventsTemporarily() {
        // Setting the flag makes onScrollChanged drop scroll events until the value expires.
        mRecentlyFocusedOnTitle.setValue(true);
    }

    public void removeCursorAndFocus() {
        // Talks to the editor page directly instead of going through the bridge.
        String stackTrace = SystemUtils.getCurrentStackTraceAsString(5);
        LOGGER.debug("***** Removing cursor and focus from CE directly without bridge, this will hide the keyboard " + stackTrace);
        // Runs script in the page that blurs the 'en-note' element and clears the selection,
        // bypassing mBridge.
        loadUrl("javascript:document.getElementById('en-note').blur();window.getSelection().removeAllRanges();");
    }

    @Override
    public void clearFocus() {
        LOGGER.warn("***** Clearing focus from CE");
        super.clearFocus();
    }
    //endregion

    //region scrolling & zoom

    public void setOnScrollChangedListener(StretchScrollView.ScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    public StretchScrollView.ScrollChangedListener getOnScrollChangedListener() {
        return mOnScrollChangedListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Each swallowed event calls extend(500), so a steady stream of scroll events keeps the
        // suppression window alive. Neither super nor the listener sees these events.
        if (mRecentlyFocusedOnTitle.get()) {
            mRecentlyFocusedOnTitle.extend(500);
            LOGGER.debug("onScrollChanged(): ignoring scroll changed because title was recently focused");
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public int computeVerticalScrollOffset() {
        // The framework calls these compute methods while laying out scrollbars. Each one caches
        // the value and forwards it to the fake scrollbar so that scrollbar mirrors the real one.
        mVerticalScrollOffset = super.computeVerticalScrollOffset();

        if (mFakeScrollbar != null) {
            mFakeScrollbar.setOffset(mVerticalScrollOffset);
        }
        return mVerticalScrollOffset;
    }

    @Override
    public int computeVerticalScrollRange() {
        mVerticalScrollRange = super.computeVerticalScrollRange();

        if (mFakeScrollbar != null) {
            mFakeScrollbar.setRange(mVerticalScrollRange);
        }
        return mVerticalScrollRange;
    }

    /**
     * Returns the value cached by the last computeVerticalScrollRange call, which stays 0 until
     * the framework has called it.
     */
    public int getVerticalScrollRange() {
        return mVerticalScrollRange;
    }

    @Override
    public int computeVerticalScrollExtent() {
        mVerticalScrollExtent = super.computeVerticalScrollExtent();

        if (mFakeScrollbar != null) {
            mFakeScrollbar.setExtent(mVerticalScrollExtent);
        }
        return mVerticalScrollExtent;
    }

    public void setFakeScrollbar(FakeScrollbar scrollbar) {
        mFakeScrollbar = scrollbar;
    }

    public void fitZoom(Runnable runnable) {
        // Asks for the smallest allowed scale. Example: with current scale 2.0 the factor is 0.011
        // / 2.0 = 0.0055, which setScale clamps to 0.011.
        setScale(MIN_SCALE, runnable);
    }

    public void resetZoom(Runnable runnable) {
        // Restores the scale first reported through setCurrentScale. Example: initial 1.0 and
        // current 2.5 give a zoomBy factor of 0.4.
        setScale(mInitialScale, runnable);
    }

    public final void setScale(float targetScale, Runnable runnable) {
        // Does nothing, and does not run the runnable, until setCurrentScale has supplied nonzero
        // initial and current scales.
        if (mInitialScale == 0 || mCurrentScale == 0) {
            return;
        }

        // zoomBy is relative, so the absolute target becomes a ratio. For example, target 1.0 at
        // current 2.0 gives 0.5.
        float scaleRelativeToCurrentScale = targetScale / mCurrentScale;

        // zoomBy takes a factor relative to the current scale; never go below MIN_SCALE.
        try {
            zoomBy(Math.max(MIN_SCALE, scaleRelativeToCurrentScale));
        } catch (Exception e) {
            // Exceptions from zoomBy are logged and swallowed, so the runnable still runs.
            LOGGER.error("Out of bounds zooming?", e);
        }

        if (runnable != null) {
            // The runnable runs right after zoomBy is requested. mCurrentScale is updated only
            // when a later setCurrentScale call reports the new scale.
            runnable.run();
        }
    }

    public boolean hasZoomed() {
        // Compares the relative deviation with 0.1%. Example: initial 1.0 and current 1.0005 give
        // 0.0005, so the result is false, while current 1.002 gives true.
        return mInitialScale != 0
                && Math.abs((mInitialScale - mCurrentScale) / mInitialScale) >= 0.001f;
    }

    public void setCurrentScale(float initialScale, float currentScale) {
        // The initial scale is latched by the first call with a nonzero value, and later
        // initialScale arguments are ignored. The current scale is replaced on every call.
        if (mInitialScale == 0) {
            mInitialScale = initialScale;
        }
        mCurrentScale = currentScale;

        if (mOnScaleChangedListener != null) {
            // The listener receives the scale relative to the initial one, matching
            // getRelativeScale. For example, initial 1.0 and current 1.5 report 1.5.
            mOnScaleChangedListener.onScaleChanged(mCurrentScale / mInitialScale);
        }
    }

    public float getRelativeScale() {
        // Returns 1 before any initial scale is known.
        return mInitialScale == 0 ? 1 : mCurrentScale / mInitialScale;
    }

    public void setOnScaleChangedListener(ScaleChangedListener scaleChangedListener) {
        mOnScaleChangedListener = scaleChangedListener;
    }

    public ScaleChangedListener getOnScaleChangedListener() {
        return mOnScaleChangedListener;
    }

    // endregion

    public void setBridge(CeJavascriptBridge bridge, boolean uno) {
        // mBridge is the target of the Ctrl+Shift list and to-do shortcuts in dispatchKeyEvent.
        mBridge = bridge;
        mIsUno = uno;
    }

    public void setUndoManager(CeUndoManager undoManager) {
        mUndoManager = undoManager;
    }

    public interface ScaleChangedListener {
        void onScaleChanged(float scaleFactor);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        mKeyListener = listener;
    }

    //region EnWebView Overrides

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        LOGGER.debug("onCreateInputConnection " + LogUtil.prettyPrint(outAttrs));
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (ic == null) {
            LOGGER.debug("Got a null inputConnection - skipping creation of wrapper");
            // No wrapper is built and the flag stays unset, so this null result also suppresses
            // keyboard logging.
            return null;
        }
        // The wrapper is created anew for each connection the WebView returns. The flag it sets is
        // what lets logKeyboard report anything on detach.
        mConnectionWrapper = new CeInputConnectionWrapper(ic, this, mImeKeyboardResolver);
        mIsInputConnectionCreated = true;

        return mConnectionWrapper;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        ClipDescription clipDescription = event.getClipDescription();
        if (clipDescription == null) {
            return super.onDragEvent(event);
        }
        // A drag with no clip description, or one listing no MIME types, is passed to the WebView
        // unchanged.
        if (clipDescription.getMimeTypeCount() <= 0) {
            return super.onDragEvent(event);
        }

        // A drag that lists MIME types but not plain text is refused by returning false. The
        // WebView never sees it.
        if (!event.getClipDescription().hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return false;
        }

        return super.onDragEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach. It uses the injected version resolver, so injection in the
        // constructor must already have happened.
        logWebViewVersion();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keyboard usage is reported once the view leaves its window, after any typing has set
        // mIsHardwareKeyboardDetected.
        logKeyboard();
    }

    // helper methods

    public final void logKeyboard() {
        // If no input connection was ever created, the editor was not typed into, so nothing is
        // logged.
        if (!mIsInputConnectionCreated) {
            return;
        }
        if (hasHardwareKeyboard()) {
            // For a hardware keyboard, the tracked label is the OS release, manufacturer and
            // model, not an IME name.
            String inputMethod = String.format(Locale.US, "%s, %s %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
            GATracker.trackEvent("internal_android_ce", "hardware_keyboard", inputMethod, 0);
            LOGGER.info("Hardware keyboard is used: " + inputMethod);
        } else {
            try {
                String ime = KeyboardUtil.getIme();
                LogUtil.putMetadata("Input method", ime);
                GATracker.trackEvent("internal_android_ce", "keyboard", ime, 0);
                LOGGER.info("Input method: " + ime);
            } catch (Throwable t) {
                LOGGER.error("Couldn't read IME", t);
                SystemUtils.reportException(t);
            }
        }
    }

    public final void logWebViewVersion() {
        final String userAgent = getSettings().getUserAgentString();
        LOGGER.info(userAgent);
        // A user agent without "Chrome/" triggers a warning toast and an early return. The agent
        // is then not extended, and no version lookup runs.
        if (userAgent.indexOf("Chrome/") == -1) {
            LOGGER.warn("Not using a Chromium WebView, bugs ahoy!");
            Toast.makeText(getContext(), "This device probably has incomplete support for the CommonEditor", Toast.LENGTH_SHORT).show();
            return;
        }

        // Append the device type to the user agent
        getSettings().setUserAgentString(new StringBuilder(userAgent)
                .append(';')
                .append(TabletUtil.isTablet() ? "Android Pad" : "Android")
                .toString());

        // The version is resolved asynchronously. userAgent still holds the string read before the
        // device suffix was appended, so that is the value tracked.
        mWebViewVersionResolver.resolveVersion().subscribe(new BiConsumer<WebViewVersion, Throwable>() {
            @Override
            public void accept(WebViewVersion webViewVersion, Throwable throwable) throws Exception {
                // On error only the failure is logged; webViewVersion is not read in that case.
                if (throwable != null) {
                    LOGGER.error("Couldn't read webview version", throwable);
                    return;
                }

                String version = webViewVersion.getVersion();
                LogUtil.putMetadata("WebView UA", userAgent);
                LogUtil.putMetadata("Chromium version", version);
                GATracker.trackEvent("internal_android_ce", "userAgent", userAgent, 0);
                GATracker.trackEvent("internal_android_ce", "chromiumVersion", version, 0);
                LOGGER.info("Chromium WebView v" + version);
            }
        });
    }

    @Override
    public void onPause() {
        LOGGER.debug("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        LOGGER.debug("onResume");
        super.onResume();
    }

    @Override
    public void onStartTemporaryDetach() {
        LOGGER.debug("onStartTemporaryDetach");
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        LOGGER.debug("onFinishTemporaryDetach");
        super.onFinishTemporaryDetach();
    }

    public boolean hasHardwareKeyboard() {
        // True if the system reports a hardware keyboard or a non-back key has been seen, but on a
        // non-public build an emulator always yields false.
        return (KeyboardUtil.hasHardwareKeyboard(getContext()) || mIsHardwareKeyboardDetected)
                && (Global.features().isPublicBuild() || !com.evernote.util.SystemUtils.isEmulator());
    }
    //endregion

    //region ContextActionCallbacks (CopyPaste)
    public interface CopyPasteCallback {
        void onCut();
        void onCopy();
    }
    /**
     * Both fields are read at click time by the listeners that resolveActionMode installs.
     * Changing them later affects menus that are already hooked.
     */
    public CopyPasteCallback copyPasteCallback = null;
    public boolean interceptCopyPaste = false;
    public void setCopyPasteEventCallback(boolean intercept, CopyPasteCallback callback) {
        this.interceptCopyPaste = intercept;
        this.copyPasteCallback = callback;
    }

    /**
     * Hooks the copy and cut entries of a newly started action mode. It exits early when
     * interception is off, no callback is set, or the mode or its menu is null.
     */
    public final void resolveActionMode(ActionMode actionMode) {
        if (!interceptCopyPaste) {
            return;
        }
        if (copyPasteCallback == null) {
            return;
        }
        if (actionMode == null) {
            return;
        }
        Menu menu = actionMode.getMenu();
        if (menu == null) {
            return;
        }
        MenuItem copyItem = null;
        MenuItem cutItem = null;
        // Items are matched by title text, case-insensitively, against the English words and the
        // other literal listed. A null item is skipped, but a null title ends the method without
        // installing any listener.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem menuItem = menu.getItem(i);
            if (menuItem == null) {
                continue;
            }
            if (menuItem.getTitle() == null || menuItem.getTitle().toString() == null) {
                return;
            }
            if ("复制".equalsIgnoreCase(menuItem.getTitle().toString()) || "copy".equalsIgnoreCase(menuItem.getTitle().toString())) {
                copyItem = menuItem;
            } else {
                if ("剪切".equalsIgnoreCase(menuItem.getTitle().toString()) || "cut".equalsIgnoreCase(menuItem.getTitle().toString())) {
                    cutItem = menuItem;
                }
                // The early exit is checked only on iterations that do not match copy, so when cut
                // comes before copy, both items are found before the loop breaks.
                if (copyItem != null && cutItem != null) {
                    break;
                }
            }
        }
        if (copyItem != null) {
            copyItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Returning true consumes the click so the default copy or cut does not run.
                    // Returning false when interception is off lets the default action run.
                    if (interceptCopyPaste && copyPasteCallback != null) {
                        copyPasteCallback.onCopy();
                        return true;
                    }
                    return false;
                }
            });
        }
        if (cutItem != null) {
            cutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (interceptCopyPaste && copyPasteCallback != null) {
                        copyPasteCallback.onCut();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ActionMode ac = super.startActionMode(callback, type);
        // Both startActionMode overloads route the new mode through resolveActionMode before
        // returning it, so selection menus opened either way are hooked.
        resolveActionMode(ac);
        return ac;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ActionMode ac = super.startActionMode(callback);
        resolveActionMode(ac);
        return ac;
    }
    //endregion
}
