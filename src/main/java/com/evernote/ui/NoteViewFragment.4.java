package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.audio.AudioController;
import com.evernote.client.AppAccount;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.NoteRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.NoteIntent;
import com.evernote.provider.SDCardManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.Global;
import com.evernote.util.LogUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteViewFragment extends SingleNoteFragment implements
        EvernoteWebView.ScrollListener {

    public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");

    //received extras:
    public String mNotebookGuid;
    public boolean mbIsSearch;
    public boolean mbIsFullScreen;
    public MessageInviteInfo mInviteInfo;

    public JSKeywordSearchInfo mKeywordSearchInfo;

    public EvernoteWebView mWebView;
    /**
     * Starts as EMPTY, so it is never null before an intent is handled.
     */
    public ContentClass mContentClass = ContentClass.EMPTY;
    public final WebPageLoadState mWebPageLoadState = new WebPageLoadState();
    public long mMessageThreadId;

    public boolean mNoteTypeOverride = false;
    public AudioController mAudioController;

    public int mContextMenuId;
    public String mLinkUri;
    public String mResourceUri;
    public Integer mResourcePosition;
    public String mMime;
    public AsyncTask<String, Void, String> mHandleClickTask;
    public AsyncTask<String, Void, String> mHandleLongClickTask;
    public long mLastHandleLongCickTime;

    @Override
    public boolean handleSyncEvent(final Context context, final Intent intent) {
        LOGGER.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.getAction());

        // The early returns here and below skip super.handleSyncEvent.
        if (!isAttachedToActivity() || mbIsExited || mCurrentHelper == null) {
            return false;
        }

        final String action = intent.getAction();
        final String intentGuid = intent.getStringExtra("guid");

        if ("com.obnevio.everconnection.action.CONTENT_DONE".equals(action)) {
            // Refresh only for this note, when no page load is running, the USN differs and there
            // are no unsaved checkbox edits. A missing "usn" extra counts as 0.
            if (TextUtils.equals(intentGuid, this.getGuid()) &&
                    !mWebPageLoadState.isLoading() &&
                    intent.getIntExtra("usn", 0) != mCurrentHelper.getUSN(0) && !isCheckboxesChanged()) {
                LOGGER.debug("ACTION_CONTENT_DONE refreshing note");
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.everconnection.action.SYNC_DONE".equals(action)) {
            if (!isCheckboxesChanged()) {
                // hasDownloadedNewerVersion runs off the main thread. The refresh is posted back
                // through mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (NoteViewFragment.this.hasDownloadedNewerVersion()) {
                            LOGGER.debug("Newer version downloaded, refreshing note");
                            mHandler.sendEmptyMessage(101);
                        }
                    }
                }).start();
            }
        } else if ("com.obnevio.everconnection.action.ACTION_RESOURCE_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), this.getGuid())) {
                mWebPageLoadState.reset();
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.everconnection.action.REMINDER_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), this.getGuid())) {
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.everconnection.action.CHUNK_DONE".equals(action)) {
            // CHUNK_DONE matters only for linked notes, and only when it names this note's linked
            // notebook.
            if (!mIsLinked) {
                return false;
            }
            LOGGER.debug("NoteViewFragment::BroadcastActions.ACTION_CHUNK_DONE refreshing");
            final String linkedNbGuid = intent.getStringExtra("linked_notebook_guid");
            if (!TextUtils.isEmpty(linkedNbGuid) && linkedNbGuid.equals(mLinkedNotebookGuid)) {
                checkRestrictions();
            }
        } else if ("com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
            final int notetype = intent.getIntExtra(
                    "note_type",
                    0);
            // note_type 3 is ignored completely, so dialog 309 stays up.
            if (3 == notetype) {
                return false;
            }

            // Removed before the guid checks, so a save of any other note also closes this dialog.
            removeDialog(309);

            if (this.getGuid() == null) {
                return false;
            }

            if (!this.getGuid().equals(intent.getStringExtra("note_guid"))) {
                // The note was saved under a new guid. The fragment adopts it before the account
                // check, so the guid has already changed even if that check returns.
                if (!this.getGuid().equals(intent.getStringExtra("old_guid"))) {
                    return false;
                }

                this.setGuid(intent.getStringExtra("note_guid"));

                if (shouldExitDueToAccountChange(
                        Global.accountManager().getAccount(intent))) {
                    return false;
                }

                if (intent.hasExtra("is_linked_flag")) {
                    // mIsLinked keeps its old value when the extra is absent.
                    mIsLinked = intent.getBooleanExtra("is_linked_flag", false);
                }
            }
            LOGGER.debug("ACTION_SAVE_NOTE_DONE refreshing note");
            mWebPageLoadState.reset();
            mHandler.sendEmptyMessage(101);
        } else if ("com.obnevio.everconnection.action.NOTE_UPLOADED".equals(action)) {
            // The default here is 2, unlike the 0 used for SAVE_NOTE_DONE.
            final int noteType = intent.getIntExtra(
                    "note_type",
                    2);

            if (TextUtils.equals(intent.getStringExtra("old_guid"), this.getGuid())) {
                // Load state is reset whenever the old guid matches, even when neither branch
                // below refreshes.
                mWebPageLoadState.reset();
                if (noteType == 1 &&
                        !TextUtils.isEmpty(intentGuid)) {
                    LOGGER.debug("new note uploaded currentGuid=" + this.getGuid() + " oldGuid=" + intent.getStringExtra("old_guid") + " newGuid=" + intent.getStringExtra("guid"));
                    this.setGuid(intentGuid);
                    LOGGER.debug("ACTION_NOTE_UPLOADED refreshing note");
                    mHandler.sendEmptyMessage(101);
                } else if (noteType == 2
                        && intent.getBooleanExtra("EXTRA_NOTE_RESOURCES_UPDATED", false)) {
                    LOGGER.debug("ACTION_NOTE_UPLOADED: NOTE_RESOURCES_UPDATED => refreshing note");
                    mHandler.sendEmptyMessage(101);
                }
            }
        } else if ("com.obnevio.everconnection.action.CORRUPTION_CLEARED".equals(action)) {
            // Throwable is caught so a failure while removing the dialog is only logged and the
            // event still reaches super.
            try {
                if (TextUtils.equals(intentGuid, getGuid())) {
                    betterRemoveDialog(312);
                }
            } catch (Throwable throwable) {
                LOGGER.error(throwable);
            }
        }
        return super.handleSyncEvent(context, intent);
    }

    @Override
    public void handleMissingHelper(){
        // A non-empty status means a storage condition is being reported, so no note dialog is
        // shown.
        if (!TextUtils.isEmpty(SDCardManager.getSDCardStatus(mActivity))) {
            return;
        }

        // A linked notebook that has not synced yet gets dialog 304 instead of "note not found".
        if (mIsLinked && mLinkedNotebookGuid != null
                && getAccount().notebooks().isNotYetSynced(mLinkedNotebookGuid)) {
            betterShowDialog(304);
        } else {
            LOGGER.debug("show 'note not found' dialog because the helper couldn't be created");
            showError(R.string.note_not_found_helpful);
        }
    }

    @Override
    public void handleSearchClick() {
        // On tablets the hosting activity handles the search click itself
        if (mActivity instanceof TabletMainActivity) {
            ((EvernoteFragmentActivity) mActivity).handleSearchClick();
        } else {
            super.handleSearchClick();
        }
    }

    @Override
    public boolean handleIntent(Intent intent) {
        LOGGER.debug("handleIntent(" + LogUtil.prettyPrint(intent) + ")");
        super.handleIntent(intent);
        // The override is cleared for every intent, including ones rejected below.
        mNoteTypeOverride = false;
        if (!Global.accountManager().isLoggedIn() || mActivity == null || getAccount().info() == null || intent == null) {
            LOGGER.debug("Unable to handle intent: Intent null, or Fragment has not been initialized.");
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Invite info from an earlier intent is cleared when this one has no extras.
            mInviteInfo = extras.getParcelable("MSG_INVITE_INFO_EXTRA");
        } else {
            mInviteInfo = null;
        }
        removeNotificationExtra(extras);

        // Guid and linked-notebook fields are set under mHelperLock so the helper is not built
        // from half-updated state.
        synchronized (mHelperLock) {
            // Any intent that carries data takes this path, whatever its action.
            if (Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() != null) {
                Uri uri = intent.getData();
                if (NoteLinkHelper.isEvernoteNoteLinkingUri(uri)) {
                    List<String> pathSegments = uri.getPathSegments();
                    int size = 0;
                    try {
                        // The note guid is path segment 3, e.g. segments [a, b, c, guid] give
                        // guid. Fewer segments throw, and the link is reported invalid.
                        this.setGuid(pathSegments.get(3));
                        size = pathSegments.size();
                    } catch (Exception exc) {
                        ToastUtils.showToast(R.string.invalid_note_link, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }

                    try {
                        // With more than five segments the last one, index 5 for six segments, is
                        // the linked notebook guid. mLinkedNotebookGuid is set even when empty,
                        // but mIsLinked is set only when it is non-empty.
                        if (size > 5) {
                            String lastPathSegment = pathSegments.get(pathSegments.size() - 1);
                            mLinkedNotebookGuid = lastPathSegment;
                            if (!TextUtils.isEmpty(lastPathSegment)) {
                                mIsLinked = true;
                            }
                        }
                    } catch (Exception exc) {
                    }
                } else if (PublicNoteUrl.isValid(uri)) {
                    try {
                        // This is an Evernote public note URL.  Extract the note GUID

                        PublicNoteUrl parsedUrl = PublicNoteUrl.fromUri(uri);
                        this.setGuid(parsedUrl.getNoteGuid());
                    } catch (Exception exc) {
                        ToastUtils.showToast(R.string.invalid_note_link, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }
                } else {
                    try {
                        // This is a direct intent to open a note
                        LOGGER.info("uri=" + uri + "   Direct link to note with data uri");
                        String accountId = null;

                        if (uri != null && uri.toString().startsWith(EvernoteContract.EVERNOTE_SCHEME_URI.toString())) {
                            List<String> segments = uri.getPathSegments();
                            if (segments != null) {

                                // Two segments mean account/guid and three mean
                                // account/linkedNotebook/guid. Any other count sets no guid.
                                if (segments.size() == 2) {
                                    accountId = segments.get(0);
                                    this.setGuid(segments.get(1));
                                } else if (segments.size() == 3) {
                                    accountId = segments.get(0);
                                    mLinkedNotebookGuid = segments.get(1);
                                    this.setGuid(segments.get(2));
                                    mIsLinked = true;
                                }
                                // A missing account id compares as 0. A non-numeric one throws
                                // NumberFormatException, which the catch below reports as an
                                // invalid link.
                                if ((!TextUtils.isEmpty(accountId) ? Integer.valueOf(accountId) : 0) != getAccount().info().getUserId()) {
                                    showError(R.string.permission_denied);
                                    return false;
                                }
                            }
                        }

                        // Reached for URIs outside the Evernote content scheme as well, so any of
                        // them left without a guid is rejected.
                        if (TextUtils.isEmpty(this.getGuid())) {
                            ToastUtils.showToast(R.string.invalid_note_link, Toast.LENGTH_LONG);
                            finishActivity();
                            return false;
                        }
                    } catch (Exception exc) {
                        ToastUtils.showToast(R.string.invalid_note_link, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }
                }
            } else if (extras != null) {
                NoteIntent mNoteIntent = NoteIntent.of(intent);
                setGuid(mNoteIntent.getNoteGuid());
                if (mNoteIntent.isLinkedNotebook()) {
                    mLinkedNotebookGuid = mNoteIntent.getNotebookGuid();
                } else {
                    mNotebookGuid = mNoteIntent.getNotebookGuid();
                }
                mIsBusinessNote = extras.getBoolean("IS_BUSINESS_NB", false);

                // -1 when the intent names no message thread.
                mMessageThreadId = extras.getLong("ExtraThreadId", -1L);

                mContentClass = ContentClass.of(extras);

                // -1 marks an absent extra. Restrictions already held are then kept, not cleared.
                int restrictions = extras.getInt("NOTE_RESTRICTIONS", -1);
                if (restrictions != -1) {
                    mNoteRestrictions = NoteRestrictionsUtil.getNoteRestrictions(restrictions);
                }
                restrictions = extras.getInt("LINKED_NB_RESTRICTIONS", -1);
                if (restrictions != -1) {
                    mLinkedNotebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(restrictions);
                }
                // The presence of "EXTRA_KEY" alone puts the view in search mode.
                mbIsSearch = extras.containsKey("EXTRA_KEY");
                if (mbIsSearch) {
                    refreshToolbar();
                }
                // Overwrites any linked flag derived earlier from the intent.
                mIsLinked = mNoteIntent.isLinkedNotebook();
            }
        }
        checkRestrictions();
        updateCheckBoxes();
        if (mbIsFullScreen) {
            setFullScreen(mbIsFullScreen);
        }
        mHandler.sendEmptyMessage(107);
        // Stored only after the intent has been accepted. Rejected intents leave the previous one
        // in place.
        this.mIntent = intent;
        return true;
    }

    public void handleClick(final String url) {
        // Cancelling the earlier task means only the latest click's result opens a menu or loads a
        // URL. A cancelled task's onPostExecute never runs.
        if (mHandleClickTask != null) {
            mHandleClickTask.cancel(true);
        }

        mHandleClickTask = new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... params) {
                String uri = params[0];
                Uri parsedUri = Uri.parse(uri);
                LOGGER.info("handleClick()::doInBackground uri=" + parsedUri);
                String rval = "";
                AppAccount account = mActivity.getAccount();
                // Strip out /data before checking for an ink resource
                if (ResourcesHelper.isInkResource(account, Uri.parse(uri.replace("/data", "")))) {
                    return "ink";
                } else {
                    try {
                        rval = mActivity.getContentResolver().getType(parsedUri);
                    } catch (Exception e) {
                        LOGGER.error("Exception while trying to get mime type of clicked item", e);
                    }
                }
                return rval;
            }

            @Override
            public void onPostExecute(String mime) {
                LOGGER.info("onPostExecute() mime=" + mime);
                // The result is dropped if the fragment has been detached or mVisibleState has
                // fallen below 2 while the lookup ran.
                if (!isAttachedToActivity() || mVisibleState < 2) {
                    return;
                }
                mMime = mime;
                if (mime != null) {
                    if (mime.startsWith("image")) {
                        // An image that is also a link gets a menu to choose between the two. A
                        // plain image opens straight in the gallery.
                        if (mLinkUri != null) {
                            LOGGER.info("mHandleClickTask()::onPostExecute() mime=" + mime);
                            mActivity.closeContextMenu();

                            mContextMenuId = R.menu.note_media_click_context;
                            // The web view is registered only for this one open. A normal long
                            // press on it therefore raises no context menu of its own.
                            registerForContextMenu(mWebView);
                            mActivity.openContextMenu(mWebView);
                            unregisterForContextMenu(mWebView);

                        } else {
                            startGalleryActivity(mResourceUri, mResourcePosition);
                        }
                    } else {
                        if ("ink".equals(mime)) {
                            ToastUtils.showToast(R.string.fd_ink_page_edit_dlg_title, Toast.LENGTH_LONG, Gravity.CENTER);
                            GATracker.trackEvent("tour", "ink", "note_view_tap", 0L);
                        } else {
                            loadUrl(mResourceUri);
                        }
                    }
                } else {
                    // A null mime type falls back to loading the resource. An empty string (left
                    // by a failed lookup) reaches the same call through the else branch above.
                    loadUrl(mResourceUri);
                }
            }
        };
        mHandleClickTask.execute(url);
    }

    public void handleLongClick(final String url) {
        mLastHandleLongCickTime = System.nanoTime();

        if (mHandleLongClickTask != null) {
            mHandleLongClickTask.cancel(true);
        }

        mHandleLongClickTask = new AsyncTask<String, Void, String>() {

            @Override
            public String doInBackground(String... params) {
                String uri = params[0];
                Uri parsedUri = Uri.parse(uri);
                LOGGER.info("handleLongClick()::doInBackground uri=" + parsedUri);
                String rval = "";
                try {
                    rval = mActivity.getContentResolver().getType(parsedUri);
                } catch (Exception e) {
                    LOGGER.error("Exception while trying to get mime type of clicked item", e);
                }
                return rval;
            }

            @Override
            public void onPostExecute(String mime) {
                if (isAttachedToActivity() && mVisibleState >= 2) {
                    mMime = mime;
                    mContextMenuId = R.menu.note_long_click_context;
                    mActivity.closeContextMenu();

                    registerForContextMenu(mWebView);
                    mActivity.openContextMenu(mWebView);
                    unregisterForContextMenu(mWebView);
                }
            }
        };
        mHandleLongClickTask.execute(url);
    }

    @Override
    public void handleFragmentAction(Intent intent, int fillInFlags) {
        // Audio is paused before any fragment action is handed on.
        mAudioController.pause();
        super.handleFragmentAction(intent, fillInFlags);
    }

    /**
     * Launches the content class app for the current note, if one is available.
     * @return true if the launch activity was started
     */
    public boolean handleContentClassAppNote(boolean isTablet, boolean finishCurrent) {
        ContentClass cc = mCurrentHelper.getContentClassObject(0);
        // Skitch notes are not handed to the app launcher on tablets.
        if (isTablet && ContentClass.SKITCH.equals(cc)) {
            return false;
        } else {
            ContentClassAppHelper appHelper = cc.getAppHelper();
            // Launch when a helper app or an upsell intent exists, unless the helper accepts only
            // personal notes and this note is not personal.
            if ((appHelper != null || cc.getUpsellIntent(mActivity) != null) &&
                    !(appHelper != null && appHelper.onlyAllowPersonal() && !mCurrentHelper.isPersonalNote(0))) {
                Intent i = new Intent(mActivity.getApplicationContext(), ContentClassAppLaunchActivity.class);
                i.putExtra("NOTE_GUID", mCurrentHelper.getGuid(0));
                i.putExtra("LINKEDNB_GUID", mLinkedNotebookGuid);
                cc.saveIn(i);
                handleFragmentAction(i);
                if (finishCurrent) {
                    // The current activity finishes only after the launch intent has been handed
                    // off.
                    finishActivity();
                }

                return true;
            }
        }
        return false;
    }

    public void highlightKeywords() {
        // Text and images are highlighted by separate tasks, so either may finish first.
        highlightText();
        highlightImages();
    }

    public AsyncTask<Void, Void, String> mHighlightKeywordsTask;
    public void highlightText() {
        mHighlightKeywordsTask = new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                LOGGER.info("highlightText()::doInBackground");
                return mKeywordSearchInfo.getHighlightableKeywords();
            }

            @Override
            public void onPostExecute(String keywords) {
                if (!isAttachedToActivity()) {
                    return;
                }
                LOGGER.info("highlightText()::onPostExecute" + keywords);
                // The keywords go in only as a quoted literal, so their text cannot end the
                // highlight(...) call or add statements of its own.
                mWebView.loadUrl("javascript:highlight(" + toJsStringLiteral(keywords) + ");");
            }
        };
        mHighlightKeywordsTask.execute();
    }

    /**
     * Quotes a value as a JavaScript string literal for use inside a javascript: URL.
     */
    private static String toJsStringLiteral(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters. '%' is escaped as
        // well because a javascript: URL is percent-decoded before it runs, so "%22" in a keyword
        // would otherwise turn into a quote. U+2028 and U+2029 are legal inside JSON strings but
        // end a line inside older JavaScript string literals.
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    public AsyncTask<Void, Void, String> mHighlightImagesTask;

    public void highlightImages() {
        mHighlightImagesTask = new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                LOGGER.info("highlightImages()::doInBackground");
                List<String> resourceHighlightableImages = mKeywordSearchInfo.getResourceHighlightableImages();
                JSONArray rval = new JSONArray();
                for (String element : resourceHighlightableImages) {
                    // Checked once per image so a cancelled task stops early. A cancelled
                    // AsyncTask gets onCancelled instead of onPostExecute, so this null never
                    // reaches the web view.
                    if (isCancelled()) {
                        LOGGER.info("highlightImages()::is canceled");
                        return null;
                    }
                    JSONObject hlr = mKeywordSearchInfo.getHighlightedRegion(element);
                    if (hlr != null) {
                        rval.put(hlr);
                    }
                }

                return rval.toString();
            }

            @Override
            public void onPostExecute(String regionData) {
                if (!isAttachedToActivity()) {
                    return;
                }
                LOGGER.info("highlightImages()::onPostExecute()=" + regionData);
                if (!TextUtils.isEmpty(regionData)) {
                    // regionData is JSONArray text, which is also a valid JavaScript array
                    // expression. With no matches it is "[]", which is not empty and is still
                    // sent.
                    mWebView.loadUrl("javascript:highlightImages(" + regionData + ");");
                }
            }
        };

        mHighlightImagesTask.execute();
    }
}
