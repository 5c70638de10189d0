package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import androidx.annotation.WorkerThread;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.ui.helper.EvernoteJavascriptInterface;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.note.ContentClassUiHandler;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.tablet.NoteViewActivity;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.utils.DarkModeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");

    public EvernoteWebView mWebView;

    public ViewGroup mLayout;
    public View mNoteLoadingReloadButton;

    public final JSNoteDecryptor mNoteDecryptor;
    public final JSMediaClickListener mMediaClickListener;
    public JSKeywordSearchInfo mKeywordSearchInfo;
    public final JSCheckBoxBlockInterface mCheckBoxBlockInterface;

    public String mNotebookGuid;

    public final NoteLockManager.INoteLockCallback mNoteLockStatusCallback;
    public final GestureDetector.OnGestureListener mOnGestureListener;

    @Override
    public void refreshReminderInfo() {
        // The reminder is refreshed before the superclass runs so that it sees the new value.
        mReminder = mCurrentHelper.getReminder(0);
        super.refreshReminderInfo();
    }

    public void refreshTags() {
        mNoteHeaderView.initTagList(null, true);
    }

    @Override
    public void refreshNoteFromServer() {
        // The load state is reset so that the refresh reloads the page instead of reusing the
        // previous state.
        mWebPageLoadState.reset();
        refreshNote();
    }

    @Override
    public void refreshNote() {
        try {
            GATracker.trackEvent("note", "note_action", "refresh", 0L);
            betterShowDialog(313, R.string.updating_note);
            // Pending lock-status checks are cancelled before the update is requested. The failure
            // path cancels them again and closes the progress dialog.
            mHandler.removeCallbacks(mNoteLockStatusRunnable);

            getAccount().getNoteLockManager().updateLocalNote(getGuid(), mIsLinked,
                    mLinkedNotebookGuid, mLinkedNotebookRestrictions, mIsBusinessNote,
                    mNoteLockStatusCallback);
            schedulePeriodicUsnCheckIfNeeded();
        } catch (Throwable th) {
            betterRemoveDialog(313);
            mHandler.removeCallbacks(mNoteLockStatusRunnable);
            ToastUtils.showToast(R.string.operation_failed, 1);
            LOGGER.error("reloadNote() exception:", th);
        }
    }

    @WorkerThread
    public void refreshNoteAndNotebookInfo(String notebookGuid) {
        // A local copy is used so the helper cannot change mid-method. If it is null, permissions
        // and names stay as they were.
        NotesHelper helper = mCurrentHelper;
        if (helper == null) {
            return;
        }
        NoteRestrictions noteRestrictions = helper.getNoteRestrictions(0);
        // Linked notes combine note and notebook restrictions. Publicly shared notes are
        // read-only. All other notes use only the note restrictions.
        if (mIsLinked) {
            mNotebookName = getAccount().notebooks().getNotebookName(notebookGuid, true);
            setPermissions(PermissionsHelper.getPermissions(noteRestrictions,
                    (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(getAccount(), notebookGuid)
                            .blockingGet(), true));
        } else if (isViewPublicSharedNote()) {
            setPermissions(PermissionsHelper.buildReadOnlyPermissions());
        } else {
            mNotebookName = getAccount().notebooks().getNotebookName(notebookGuid, false);
            setPermissions(PermissionsHelper.getPermissions(noteRestrictions, null, false));
        }
        mWorkspaceName = getWorkspaceName(getAccount(), notebookGuid);
        // The guid is stored only after names and permissions have been updated for it.
        mNotebookGuid = notebookGuid;
    }

    public final void removeNotificationExtra(Bundle bundle) {
        // The shared notification preferences are cleared only when the bundle actually carried a
        // notification id.
        if (bundle != null && bundle.containsKey("notification_id")) {
            bundle.remove("notification_id");
            Preferences.getPreferences(mActivity.getApplicationContext()).edit().remove("upload_count")
                    .remove("notification_inbox_lines").apply();
        }
    }

    public void replaceResource(Uri uri, DraftResource resource) {
        LOGGER.debug("replaceResource()::srcUri=" + uri + "::resultResource=" + resource);
        try {
            byte[] hash = null;
            String mime;
            Cursor cursor = null;
            try {
                cursor = getAccount().getQueryHelper().query(uri, new String[]{"hash", "mime"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    hash = cursor.getBlob(0);
                    mime = cursor.getString(1);
                } else {
                    LOGGER.error("replaceResource()::source uri not found ");
                    mime = null;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A missing hash is turned into an exception so that it reaches the same logging and
            // failure toast as a query error.
            if (hash == null) {
                throw new IOException();
            }
            DraftResource sourceResource = new DraftResource(uri, hash, mime);
            new DraftEditHelper(getGuid(), mLinkedNotebookGuid, mIsLinked, getAccount().info())
                    .replaceResource(mActivity, sourceResource, resource, getAccount().info());
            // On success, return here so the failure handling below is skipped.
            return;
        } catch (Exception e) {
            LOGGER.error("replaceResource()::error" + e, e);
        }
        // This is posted to the handler so that closing dialog 309 and showing the toast happen
        // there and not on the calling thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(309);
                if (mActivity != null) {
                    ToastUtils.showToast(R.string.operation_failed, 1);
                }
            }
        });
    }

    public void resolveNote(Uri uri) {
        mUrlResolverTask = new AsyncTask<Uri, Void, Uri>() {
            @Override
            public void onPreExecute() {
                if (isAttachedToActivity()) {
                    setProgressBarVisibility(true);
                }
            }

            @Override
            public Uri doInBackground(Uri... params) {

                Uri result = null;
                if (params != null && params.length > 0) {
                    result = params[0];
                }
                if (result == null) {
                    return null;
                }

                List<String> segments = result.getPathSegments();
                boolean isLinked = mIsLinked;
                String noteGuidInUri = null;
                try {
                    // The fourth path segment is taken as the note guid. If the path is shorter,
                    // the exception is swallowed and the second lookup below runs with a null
                    // guid.
                    noteGuidInUri = segments.get(3);

                    // The first lookup matches the current note's linked state. A linked match
                    // passes its notebook guid to the link builder, and a personal match passes
                    // null.
                    String thisTimeNotebookGuidInUri =
                            isLinked ?
                                    getAccount().notes().getLinkedNotebookGuidForNote(noteGuidInUri) :
                                    getAccount().notes().getNotebookGuidForNote(noteGuidInUri, false);

                    if (!TextUtils.isEmpty(thisTimeNotebookGuidInUri)) {
                        result = NoteLinkHelper.getEvernoteNoteLinkingUri(getAccount(), noteGuidInUri,
                                isLinked ? thisTimeNotebookGuidInUri : null);
                        return result;
                    }

                } catch (Exception e) {
                }

                // Try the lookup the other way round
                try {
                    // This is the same lookup with the linked state inverted, for a note that
                    // lives in the other kind of notebook.
                    String thisTimeNotebookGuidInUri = !isLinked ? getAccount().notes()
                            .getLinkedNotebookGuidForNote(noteGuidInUri) : getAccount().notes()
                            .getNotebookGuidForNote(noteGuidInUri, false);
                    if (!TextUtils.isEmpty(thisTimeNotebookGuidInUri)) {
                        result = NoteLinkHelper.getEvernoteNoteLinkingUri(getAccount(), noteGuidInUri,
                                !isLinked ? thisTimeNotebookGuidInUri : null);
                        return result;
                    }
                } catch (Exception e) {
                }

                // If neither lookup finds a notebook, or both throw, the input uri is returned
                // unchanged.
                return result;
            }

            @Override
            public void onPostExecute(Uri redir) {

                // The resolved uri is opened only if the fragment is still attached; otherwise the
                // result is dropped.
                if (isAttachedToActivity()) {
                    setProgressBarVisibility(false);

                    Uri result = redir;
                    // Open the resolved Uri in the note view
                    Intent myNewIntent = new Intent();
                    myNewIntent.setClass(mActivity.getApplicationContext(),
                            NavigationManager.NoteView.getActivityClass());
                    myNewIntent.setData(result);
                    startActivity(myNewIntent);
                }

            }
        }.execute(uri);

    }

    @Override
    public void restoreNoteCallback(boolean restored) {
        if (restored) {
            // Follow-up work runs only when the restore succeeded.
            mHandler.sendEmptyMessage(101);
            updateEditSkittleAppearance();
        }
    }

    public final View.OnClickListener mNoteLoadClickListner;

    public final WebPageLoadState mWebPageLoadState = new WebPageLoadState();

    public final void setListeners() {
        mNoteLoadingReloadButton.setOnClickListener(mNoteLoadClickListner);
    }

    public void setViewImage() {
        setViewImage(null, null);
    }

    public void setViewNormal() {
        // Below visible state 2 the content view is not loaded.
        if (mVisibleState < 2) {
            return;
        }

        try {
            loadNoteContentView();
        } catch (Exception exception) {
            LOGGER.error("Error initializing WebView", exception);
            showError(R.string.webview_not_available);
        }
    }

    /**
     * Set up the webview, set up the needed interfaces
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public final void setupWebView() {
        mWebView = new EvernoteWebView(mActivity);
        mWebView.setId(R.id.web_view);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // set force dark feature for native API >= 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Forced dark rendering only exists from API 29 onward.
            mWebView.setForceDarkAllowed(true);
        }

        ViewGroup container = (ViewGroup) mLayout.findViewById(R.id.web_view_container);
        // The WebView is added to the container before the tablet margins are set on that
        // container.
        container.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // For tablets, let's have a small margin for the webview
        if (TabletUtil.isTablet()) {
            RelativeLayout.LayoutParams containerParams = ((RelativeLayout.LayoutParams) container.getLayoutParams());
            // These margins are raw pixels, not density-scaled.
            containerParams.setMargins(30, 0, 30, 0);
        }

        mKeywordSearchInfo = new JSKeywordSearchInfo(getAccount(), mActivity.getContentResolver());

        // Each name becomes a global object that page JavaScript uses to call the matching
        // @JavascriptInterface methods.
        mWebView.addJavascriptInterface(mNoteDecryptor, "NoteDecryptor");
        mWebView.addJavascriptInterface(mCheckBoxBlockInterface, "CheckBoxBlockInterface");
        mWebView.addJavascriptInterface(mKeywordSearchInfo, "KeywordSearchInfo");
        mWebView.addJavascriptInterface(mMediaClickListener,
                "MediaClickListener");
        mWebView.addJavascriptInterface(new JSNotePaddingInterface(), "NotePadding");
        mWebView.addJavascriptInterface(new JSSDKVersionInterface(), "SDKVersion");
        class JSBridge extends EvernoteJavascriptInterface {
            @JavascriptInterface
            public void log(String msg) {
                LOGGER.debug(msg);
            }
        }
        mWebView.addJavascriptInterface(new JSBridge(), "JSBridge");
        mWebView.addJavascriptInterface(new ClipperJSInterface(), "Clipper");

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // The note page is always loaded without the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);

        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);

        settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);

        float fontSize = mActivity.getResources().getConfiguration().fontScale;
        // The font scale multiplies the WebView's default size, but the result never drops below
        // 16. For example, a default of 16 at scale 1.3 gives round(20.8) = 21, and at scale 0.85
        // it gives round(13.6) = 14, which is raised to 16.
        settings.setDefaultFontSize(Math.max(16, Math.round(settings.getDefaultFontSize() * fontSize)));

        // Force dark rendering in dark mode, let the system decide otherwise
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (DarkModeUtils.INSTANCE.isDarkMode()) {
                settings.setForceDark(WebSettings.FORCE_DARK_ON);
            } else {
                settings.setForceDark(WebSettings.FORCE_DARK_AUTO);
            }
        }
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setWebViewClient(new NoteWebViewClient());
        mWebView.setWebChromeClient(new NoteWebChromeClient());

        // mGesture stays null until setupWebView has run.
        mGesture = new GestureDetector(mActivity, mOnGestureListener);

        mWebView.setOnTouchListener(mParentViewTouchListener);
        mWebView.setOnScrollListener(this);
    }

    public class NoteWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!isAttachedToActivity()) {
                return;
            }
            // This runs on every progress callback above 25, so initCheckBoxBlocks can be injected
            // more than once during a single load.
            if (newProgress > 25 /* Page Loading progress */) {
                synchronized (mLock) {
                    // Checked under mLock so nothing is injected after exit, and only for an
                    // editable note whose content class is empty.
                    if (!mbIsExited && mIsEditableContentClass && TextUtils.isEmpty(mCurrentHelper.getContentClass(0))) {
                        mWebView.loadUrl("javascript:initCheckBoxBlocks();"); // Init checkbox blocks
                    }
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * inner class used to expose the device SDK level to Javascript
     */
    public class JSSDKVersionInterface extends EvernoteJavascriptInterface {
        @JavascriptInterface
        public int getSdkVersion() {
            return Build.VERSION.SDK_INT;
        }
    }

    /**
     * inner class used to give Javascript the top and bottom padding of the note
     */

    public class JSNotePaddingInterface extends EvernoteJavascriptInterface {
        @JavascriptInterface
        public void onScroll() {
        }

        @JavascriptInterface
        public int getBottomPadding() {
            // The height is divided by density to give the page CSS pixels; for example, 144 px at
            // density 3.0 gives 48.
            return (int) (mEditSkittleSlideLayout.getHeight() / mDensity);
        }

        @JavascriptInterface
        public int getTopPadding() {
            return (int) (mNoteHeaderContainer.getHeight() / mDensity);
        }
    }

    public boolean mbIsFullScreen;

    public void setFullScreen(boolean bIsFullScreen) {
        mbIsFullScreen = bIsFullScreen;
        if (mActivity != null) {
            contentClassUiHandler.toggleContentClassLabel(!bIsFullScreen);
            // Only tablets reload the WebView and pass the full-screen state on to
            // NoteViewActivity.
            if (TabletUtil.isTablet()) {
                if (mWebView != null) {
                    mWebView.reload();
                }

                if (mActivity instanceof NoteViewActivity) {
                    NoteViewActivity viewActivity = (NoteViewActivity) mActivity;
                    if (viewActivity != null) {
                        viewActivity.setFullScreen(bIsFullScreen);
                    }
                }
            }
        }
    }

    public void printNote() {
        // Nothing happens unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File picture = null;
            try {
                if (mWebView != null) {
                    // The file name includes a timestamp so that each print gets its own file.
                    picture = new File(Environment.getExternalStorageDirectory(), "Browser_" + System.currentTimeMillis() + ".skia");

                    try {
                        FileOutputStream picout = new FileOutputStream(picture);
                        Bitmap bm = mWebView.getDrawingCache();
                        if (bm != null) {
                            // The drawing cache is written as JPEG at quality 100. If the cache is
                            // null, the file is closed empty.
                            Bitmap.createBitmap(bm).compress(Bitmap.CompressFormat.JPEG, 100, picout);
                        }
                        picout.close();
                    } catch (IOException e) {
                        // Setting picture to null makes the finally block skip the print intent.
                        picture.delete();
                        picture = null;
                        e.printStackTrace();
                    }
                }
            } finally {
                if (picture != null) {
                    try {
                        Uri pictureuri = Uri.fromFile(picture);
                        Intent printintent = new Intent("com.directoffice.android.intent.action.PRINT");
                        printintent.setDataAndType(pictureuri, "application/skia-metafile");

                        printintent.putExtra("displayName", mCurrentHelper.getTitle(0));
                        Intent chooser = Intent.createChooser(printintent, "Print");
                        handleFragmentAction(chooser);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public void showBackToWorkChatToolTipIfNeeded() {
        if (!getAccount().pref().USER_REGISTERED_THROUGH_MESSAGING.getValue())
            return;

        int orientation = mActivity.getResources().getConfiguration().orientation;

        // We haven't display the back to work chat tooltip and the tooltip needed to be displayed
        if (!Preferences.getBooleanValue("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", false) &&
                (!((EvernoteFragmentActivity) mActivity).mIsTablet || orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            Preferences.writeBoolean("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", true);
            betterShowDialog(323);
        }

    }


    /**
     * inner class used to provide clipping actions to Javascript
     */
    public class ClipperJSInterface extends EvernoteJavascriptInterface {
        @JavascriptInterface
        public void clipAgain() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    betterShowDialog(314);
                }
            });
        }

        @JavascriptInterface
        public void viewOriginal() {
            GATracker.trackEvent("web_clipper", "pending_clip", "view_original", 0L);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String sourceUrl = mCurrentHelper.getSourceLink(0);
                    if (!sourceUrl.startsWith("http")) {
                        sourceUrl = "http://" + sourceUrl;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sourceUrl));
                    handleFragmentAction(intent);
                }
            });
        }
    }

    public final ContentClassUiHandler contentClassUiHandler;

    @SuppressLint("ClickableViewAccessibility")
    public final View.OnTouchListener mParentViewTouchListener;

    public GestureDetector mGesture;

    public AsyncTask<Uri, Void, Uri> mUrlResolverTask;

    public final Runnable mServerUsnCheck;

    public void rescheduleServerUsnCheck(long delay) {
        // Linked notes are not checked against the server USN
        if (!mIsLinked) {
            // The pending check is removed first so that only one delayed check is ever queued.
            mHandler.removeCallbacks(mServerUsnCheck);
            mHandler.postDelayed(mServerUsnCheck, delay);
        }
    }
}
