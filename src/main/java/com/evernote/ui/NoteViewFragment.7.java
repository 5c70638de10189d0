package com.evernote.ui;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.audio.AudioController;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.skitchkit.analytics.MarkupTracker;
import com.evernote.skitchkit.analytics.TrackerEvent;
import com.evernote.skitchkit.analytics.TrackerPage;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ossupport.AnimationHelper;
import com.obnevio.everconnection.R;

/** Displays the note's rendered HTML in a WebView. */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {
    public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");

    private static final int DIALOG_PROGRESS = 301;
    static final int DIALOG_EXPORTING_RES = 306;
    static final int DIALOG_INSERT_MARKED_IMAGE = 307;
    static final int DIALOG_DISCARD_MARKUP = 308;
    static final int DIALOG_SAVING_MARKED_IMAGE = 309;

    /**
     * Volatile so a write made on one thread is seen by the UI thread without locking.
     */
    public volatile boolean mShowingInlinePremiumView;

    public volatile boolean mWebViewRenderingFinished;
    public BroadcastReceiver mScreenOffReceiver;

    public int mContextMenuId;
    public String mLinkUri, mResourceUri, mMime;
    public boolean mLongClicked;
    public boolean mMarkingUp;
    public Uri mSrcUri;
    public Uri mResultUri;
    public DraftResource mResultResource;

    public EvernoteWebView mWebView;
    public ViewGroup mLayout;
    public Animation mAnimator;

    public AsyncTask<String, Void, String> mHandleClickTask;
    public AsyncTask<String, Void, String> mHandleLongClickTask;
    public AsyncTask<Void, Void, Void> mLoadNoteTask;
    public AsyncTask<Void, Void, String> mHighlightKeywordsTask;
    public AsyncTask<Void, Void, String> mHighlightImagesTask;
    public AudioController mAudioController;
    public boolean mbFitToScreen;
    public View mCustomNoteContentView;
    /**
     * Starts as EMPTY rather than null, so the equals call in onContentViewInstantiated works
     * before a content class is assigned.
     */
    public ContentClass mContentClass = ContentClass.EMPTY;

    public final Object mLock = new Object();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /*
         * If the webview is still rendering the note,
         * cancel the running animation and show the view again
         */
        if (mShowingInlinePremiumView && !mWebViewRenderingFinished) {
            // Nulled after cancelling so a later configuration change does not cancel the same
            // animation again.
            if (mAnimator != null) {
                AnimationHelper.cancelAnimation(mAnimator);
                mAnimator = null;
            }
            makeViewVisible();
        }
    }

    public void onContentViewInstantiated() {
        // Handle Custom NoteViews here
        if (mContentClass.equals(ContentClass.BIZ_CARD)) {
            if (mCustomNoteContentView != null) {
                // make visible is this is a CardscanBizcardView
                if (mCustomNoteContentView instanceof CardscanBizCardView) {
                    mCustomNoteContentView.setVisibility(View.VISIBLE);
                    ((View) mCustomNoteContentView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    mCustomNoteContentView.setVisibility(View.GONE);
                }
            }
        } else if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }

        // Requests a fresh layout on the next pass, since visibility changed above; mLayout must
        // already be set.
        mLayout.forceLayout();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Reset for every item, including those passed on to super.
        mLongClicked = false;

        switch (item.getItemId()) {
            case R.id.open_link: {
                GATracker.trackEvent("internal_android_context", "NoteViewFragment", "open", 0);
                loadUrl(mLinkUri);
                return true;
            }
            case R.id.edit: {
                downloadRes(Uri.parse(mResourceUri), "edit");
                return true;
            }
            case R.id.view:
            case R.id.play:
                GATracker.trackEvent("internal_android_context", "NoteViewFragment", "view", 0);
                // Images open in the image viewer; any other type, or an unknown mime, is loaded
                // as a URL.
                if (mMime != null && mMime.startsWith("image")) {
                    setViewImage(mResourceUri, null);
                } else {
                    loadUrl(mResourceUri);
                }
                return true;
            case R.id.save: {
                GATracker.trackEvent("internal_android_context", "NoteViewFragment", "save", 0);
                exportResource(getAccount(), mResourceUri, getGuid(), mIsLinked);
                return true;
            }
            case R.id.markup:
                startMarkup();
                return true;
            default: {
                return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // -1 when nothing was saved, which fails the "> 0" check below, so no dialog is
            // reshown.
            mDisplayedDialog = savedInstanceState.getInt("SI_DISPLAYED_DIALOG", -1);
        }

        // The saved id is reshown only if this fragment can build it; the dialog is requested
        // before super.onCreate runs.
        if (mDisplayedDialog > 0
                && canBuildDialog(mDisplayedDialog)) {
            betterShowDialog(mDisplayedDialog);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        int contextMenuId = mContextMenuId;

        mActivity.showingContextMenu(this);

        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(contextMenuId, menu);

        // Disable open option (allows user to open a resource only)
        if (contextMenuId == R.menu.note_media_click_context
                && TextUtils.isEmpty(mLinkUri)) {
            menu.findItem(R.id.open_link).setVisible(false);
        }

        if (mMime != null) {
            if (mMime.startsWith("image")) {
                MenuItem markup = menu.findItem(R.id.markup);
                if (markup != null) {
                    markup.setVisible(true);
                    // A non-empty content class marks the image as external, and markup stays
                    // visible but disabled.
                    if (!TextUtils.isEmpty(mCurrentHelper.getContentClass(0))) {
                        // disable editing for external images
                        markup.setEnabled(false);
                    }
                }
            } else if (mMime.startsWith("audio")) {
                MenuItem play = menu.findItem(R.id.play);
                if (play != null) {
                    play.setVisible(true);
                }
                MenuItem view = menu.findItem(R.id.view);
                if (view != null) {
                    view.setVisible(false);
                }
            }
        } else {
            // With no mime known, the inflated menu is left unchanged.
            LOGGER.error("onCreateContextMenu()::mMime is null");
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {

        switch (id) {
            case DIALOG_SAVING_MARKED_IMAGE:
                ProgressDialog progressPd = new ProgressDialog(mActivity);
                progressPd.setMessage(mActivity.getString(R.string.saving));
                progressPd.setIndeterminate(true);
                // Not cancelable because the replace or append runs on a separate thread, and a
                // dismissed dialog would leave no sign that the save is still in progress.
                progressPd.setCancelable(false);

                return progressPd;

            case DIALOG_EXPORTING_RES:
                ProgressDialog exportingPd = new ProgressDialog(mActivity);
                exportingPd.setMessage(mActivity.getString(R.string.loading));
                exportingPd.setIndeterminate(true);
                exportingPd.setCancelable(true);
                exportingPd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (mExportResTask != null) {
                            // Cancelling the dialog interrupts the export task through
                            // cancel(true).
                            mExportResTask.cancel(true);
                        }
                    }
                });

                return exportingPd;

            case DIALOG_INSERT_MARKED_IMAGE:
                // replace or append images here
                final MarkupTracker markupTracker = new MarkupTracker(mActivity, "ENAndroid");
                markupTracker.trackPageView(new TrackerPage("NoteViewFragment"));
                return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.replace_res_title)
                    .setCancelable(true)
                    .setPositiveButton(R.string.replace_res_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            markupTracker.trackEvent(new TrackerEvent("send",
                                                                  "option_selected",
                                                                  "replace_button"));
                            mMarkingUp = false;
                            //Clear the insert dialog before bringing up the save dialog
                            removeDialog(DIALOG_INSERT_MARKED_IMAGE);

                            new Thread(new Runnable() {
                                public void run() {
                                    // A ready DraftResource takes precedence; when only the
                                    // marked-up image URI exists it is wrapped in a new
                                    // DraftResource first.
                                    if (mResultResource == null && mResultUri != null) {
                                        DraftResource mResource = new DraftResource();
                                        mResource.setUri(mResultUri);
                                        replaceResource(mSrcUri, mResource);
                                    } else if (mResultResource != null) {
                                        replaceResource(mSrcUri, mResultResource);
                                    }
                                    // Both result fields are cleared after the save so a later
                                    // markup session cannot reuse a stale result.
                                    mResultResource = null;
                                    mResultUri = null;
                                }
                            }).start();

                            // The saving dialog is shown even when neither a result resource nor a
                            // result URI is set; in that case the worker thread saves nothing and
                            // only clears the fields.
                            showDialog(DIALOG_SAVING_MARKED_IMAGE);
                        }
                    }).setNegativeButton(R.string.add_res_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            markupTracker.trackEvent(new TrackerEvent("send",
                                                                  "option_selected",
                                                                  "append_button"));
                            mMarkingUp = false;
                            //Clear the insert dialog before bringing up the save dialog
                            removeDialog(DIALOG_INSERT_MARKED_IMAGE);

                            new Thread(new Runnable() {
                                public void run() {
                                    if (mResultResource == null && mResultUri != null) {
                                        DraftResource mResource = new DraftResource();
                                        mResource.setUri(mResultUri);
                                        appendResource(mResource);
                                    } else if (mResultResource != null) {
                                        appendResource(mResultResource);
                                    }
                                    mResultUri = null;
                                    mResultResource = null;
                                }
                            }).start();

                            showDialog(DIALOG_SAVING_MARKED_IMAGE);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Backing out of the insert dialog asks for confirmation, so the
                            // markup result is not dropped silently.
                            mMarkingUp = false;
                            showDialog(DIALOG_DISCARD_MARKUP);
                        }
                    }).create();

            // Confirm that the user wants to discard the markup they have done.
            case DIALOG_DISCARD_MARKUP:
                return new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.discard_markup_title)
                    .setMessage(R.string.discard_markup_text)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(DIALOG_DISCARD_MARKUP);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel returns to the insert dialog; the result fields were not
                            // cleared, so replace or append still has the image.
                            removeDialog(DIALOG_DISCARD_MARKUP);
                            showDialog(DIALOG_INSERT_MARKED_IMAGE);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            removeDialog(DIALOG_DISCARD_MARKUP);
                        }
                    }).create();

            case DIALOG_PROGRESS:
                // Reuses the progressPd variable declared in the DIALOG_SAVING_MARKED_IMAGE case,
                // which is in scope for the whole switch; moving that declaration breaks this
                // case.
                progressPd = new ProgressDialog(mActivity);
                progressPd.setMessage(mActivity.getString(R.string.loading));
                progressPd.setIndeterminate(true);
                progressPd.setCancelable(true);
                return progressPd;

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onDestroy() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the failure is logged rather than allowed to abort onDestroy.
        try {
            if (mScreenOffReceiver != null) {
                LOGGER.debug("onDestroy screen off receiver unregistered");
                Evernote.getEvernoteApplicationContext().unregisterReceiver(mScreenOffReceiver);
                // Cleared so a second onDestroy does not try to unregister the same receiver
                // again.
                mScreenOffReceiver = null;
            }
        } catch (Exception e) {
            LOGGER.error("unregistering mScreenOffReceiver", e);
        }

        // All teardown runs while holding mLock, so any code that synchronizes on the same lock
        // cannot interleave with it and see half-destroyed views or tasks.
        synchronized (mLock) {
            super.onDestroy();

            // 102 is the message that fit_to_screen posts to apply the new zoom; removing both
            // pending ids keeps queued handler work from running against a torn-down web view.
            mHandler.removeMessages(102);
            mHandler.removeMessages(101);

            mAudioController.stop();

            if (mWebView != null) {
                mWebView.stopLoading();
                mWebView.clearView();
                Evernote.watchForLeak(Evernote.getEvernoteApplicationContext(), mWebView);
            }

            if (mLoadNoteTask != null) {
                mLoadNoteTask.cancel(true);
            }
            if (mHighlightImagesTask != null) {
                mHighlightImagesTask.cancel(true);
                mHighlightImagesTask = null;
            }
            if (mHighlightKeywordsTask != null) {
                mHighlightKeywordsTask.cancel(true);
                mHighlightKeywordsTask = null;
            }
            if (mHandleClickTask != null) {
                mHandleClickTask.cancel(true);
                mHandleClickTask = null;
            }
            if (mHandleLongClickTask != null) {
                mHandleLongClickTask.cancel(true);
                mHandleLongClickTask = null;
            }

            if (mNoteHeaderView != null) {
                mNoteHeaderView.clean();
                mNoteHeaderView.unRegisterShareUpdateReceiver();
            }

            destroyWebView();

            // start a new thread to stop the downloads so it doesn't block onDestroy.
            new Thread(new Runnable() {

                public void run() {
                    try {
                        stopDownloads();
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.print:
                GATracker.trackEvent("action bar", "NoteViewFragment", "print", 0);
                printNote();
                return true;
            case R.id.settings:
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.clip_again:
                betterShowDialog(314);
                return true;

            case R.id.restore_note:
                restoreNote();
                return true;
            case R.id.expunge_note:
                expungeNote();
                return true;
            case R.id.fit_to_screen:
                GATracker.trackEvent("action bar", "NoteViewFragment", "fitToScreen", 0);
                // The flag is flipped here, but the view change happens later when the handler
                // processes message 102.
                mbFitToScreen = !mbFitToScreen;
                mHandler.sendEmptyMessage(102);
                return true;
            case R.id.slideshow:
                GATracker.trackEvent("action bar", "NoteViewFragment", "toggleView", 0);
                setViewImage();
                return true;
            case R.id.add_to_contacts:
                // Failures while building or launching the contact intent show a toast instead of
                // crashing; the instanceof check already excludes a null view.
                try {
                    if (mCustomNoteContentView != null
                            && mCustomNoteContentView instanceof CardscanBizCardView) {
                        Intent intent = ((CardscanBizCardView) mCustomNoteContentView)
                                .getAddToContactIntent();
                        if (intent != null) {
                            mActivity.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Error launching contact picker", e);
                    ToastUtils.showToast(R.string.add_to_contacts_error, Toast.LENGTH_SHORT);
                }
                return true;
            case R.id.create_task:
                GATracker.trackEvent("action bar", "NoteViewFragment", "createTask", 0);
                taskifyNote();
                return true;
            case R.id.goto_source:
                GATracker.trackEvent("action bar", "NoteViewFragment", "goToSource", 0);
                // A null source link throws at startsWith and is caught here, so the menu action
                // still reports handled.
                try {
                    String sourceLink = mCurrentHelper.getSourceLink(0);
                    if (!sourceLink.startsWith("http")) {
                        sourceLink = "http://" + sourceLink;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent = intent.setData(Uri.parse(sourceLink));
                    handleFragmentAction(intent);
                } catch (Exception e) {
                    LOGGER.error("Got to source error:=" + e, e);
                }
                return true;
            case R.id.search:
                handleSearchClick(); // launches the action bar search
                return true;
            case R.id.delete:
                GATracker.trackEvent("note", "note_action", "delete", 0);
                betterShowDialog(303);
                return true;
            case R.id.full_screen:
                if (mActivity instanceof NoteViewHolder) {
                    ((NoteViewHolder) mActivity).setFullScreenMode(true);
                    refreshToolbar();
                }
                return true;
            case R.id.full_screen_off:
                if (mActivity instanceof NoteViewHolder) {
                    ((NoteViewHolder) mActivity).setFullScreenMode(false);
                    refreshToolbar();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {

        // Throwable is caught so a failure while clearing the lock banner cannot skip the rest of
        // onPause.
        try {
            if (mNoteLockState.mIsLockable) {
                mNoteLockBannerContainer.clearAnimation();
                LOGGER.debug("lock:note lock check runnable cancelled");
            }
        } catch (Throwable t) {
            LOGGER.error(t);
        }

        updateCheckBoxes();

        try {
            // The load task is cancelled and dropped on pause, so a result that arrives later does
            // not update the view.
            if (mLoadNoteTask != null) {
                mLoadNoteTask.cancel(true);
                mLoadNoteTask = null;
            }
        } catch (Exception e) {
            LOGGER.error("error=" + e, e);
        }

        stopServerUsnCheck();

        // super.onPause runs last, after this fragment's own tasks and checks are stopped.
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        updateEditSkittleAppearance();
        if (menu != null && updateOptionsMenu(menu)) {

            if (!updateOptionsMenu(menu))
                return;

            // For notes shared through a single-note share or a public link, only share, work chat
            // and settings stay visible; every other item is hidden.
            if (mNoteHeaderView.isNoteFromSingleNoteShare() || mNoteHeaderView.isNotePublicShared()) {
                for (final MenuItem menuItem : ActionBarUtil.getMenuItemList(menu)) {
                    switch (menuItem.getItemId()) {
                        case R.id.share:
                        case R.id.note_view_work_chat:
                            refreshShareOptionMenu(menuItem, false);
                            break;
                        case R.id.settings:
                            menuItem.setVisible(true);
                            break;
                        default:
                            menuItem.setVisible(false);
                    }
                }
                // Returning before super.onPrepareOptionsMenuInternal leaves this reduced menu as
                // it is.
                return;
            }
            super.onPrepareOptionsMenuInternal(menu);
        }
    }
}
