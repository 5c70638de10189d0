package com.evernote.note.composer.richtext;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.GATracker;
import com.evernote.eninkcontrol.ENInkControlFragment;
import com.evernote.eninkcontrol.ENInkException;
import com.evernote.eninkcontrol.ENInkHuaWeiControlFragment;
import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;
import com.evernote.eninkcontrol.store.PenkitUtils;
import com.evernote.help.FeatureDiscoveryUtil;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.CeResourceCache;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeInterface;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.Global;
import com.evernote.util.JSONBuilder;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.evernote.util.function.Optional;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obnevio.everconnection.R;
import com.obnevio.note.composer.richtext.ce.event.IContentChangedEventListener;
import com.obnevio.supernote.note.SuperNoteFragment;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rich text composer backed by the CE web editor: editor content and commands go through mBridge,
 * and the ink editor is hosted in an ENInkControlFragment tagged "INK_CONTROL_FRAGMENT".
 */
public class RichTextComposerCe
        extends RichTextComposer<CeNoteFragment>
        implements CeInterface, CeCommandDialog.CeCommandDialogCallback,
        SoftKeyboardStateHelper.SoftKeyboardStateListener, IContentChangedEventListener, CeJavascriptBridge.TrackerDelegate
{
    public static final com.evernote.android.arch.log.compat.Logger LOGGER = Logger.getLogger(RichTextComposerCe.class);

    public ViewGroup mRootView;

    @Nullable
    public CeJavascriptBridge mBridge;

    @Nullable
    public CeWebView mWebView;

    public CeResourceCache mResources = new CeResourceCache();

    public String mSelection = null;

    public Optional<Boolean> mIsDirty = Optional.empty();

    /**
     * Ink attachments currently opened in the ink editor.
     */
    public List<Attachment> mUnderEditInk = new ArrayList<>();

    @Keep
    public static class ContentFromCe
    {
        @SerializedName("value")
        public String enml;

        @SerializedName("success")
        public boolean success;

        @SerializedName("yDoc")
        public String yDoc;

        @Override
        public String toString()
        {
            return "ContentFromCe{" +
                    "success=" + success +
                    ", enml='" + enml + '\'' +
                    ", yDoc='" + yDoc + '\'' +
                    '}';
        }
    }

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
        // This default, with success false and enml and yDoc null, is what every failure path
        // returns. The method never returns null.
        ContentFromCe ce = new ContentFromCe();
        try
        {
            if (!isBridgeAvailable())
            {
                // Reporting failures are swallowed so the method still returns.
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
                rawRsp = mBridge.queryCommandValueSynchronous(CeJavascriptCommand.CeCommand.RTE_CONTENT, args.build());
                // Parsing with JSONObject first makes a malformed response throw the JSONException
                // handled below. It also gives access to "cryptInfo", which ContentFromCe does not
                // map.
                final JSONObject jo = new JSONObject(rawRsp);
                ce = new Gson().fromJson(rawRsp, ContentFromCe.class);
                if (ce.success)
                {
                    return ce;
                }
                // A non-success response without cryptInfo is treated as a parse failure so it is
                // logged and reported.
                if (!jo.has("cryptInfo"))
                {
                    throw new JSONException("Unexpected JSON structure");
                }

                final JSONArray cryptInfo = (JSONArray) jo.get("cryptInfo");
                // Retries with the same args plus the cryptInfo encrypted by the fragment's
                // crypto.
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
        // With no bridge the consumer is never called.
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

    public void trackAndExec(final CeJavascriptCommand.CeCommand what, final String trackString)
    {
        final CeJavascriptCommand.Builder toExec = new CeJavascriptCommand.Builder(what);
        trackAndExec(toExec, trackString);
    }

    /**
     * Marks the feature discovery item complete even when the bridge is unavailable and nothing is
     * executed.
     */
    public final void trackAndExec(final CeJavascriptCommand.Builder what, final String trackString, final String featureId)
    {
        FeatureDiscoveryUtil.markComplete(mContext, featureId);
        trackAndExec(what, trackString);
    }

    public final void trackAndExec(final CeJavascriptCommand.Builder what, final String trackString)
    {
        // With no bridge nothing is tracked or executed.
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

    public void onOpenLink(final Uri url)
    {
        onOpenLink(url, true);
    }

    public void onOpenLink(final Uri url, final boolean clearFocusFromWebView)
    {
        if (clearFocusFromWebView)
        {
            clearFocusFromWebView();
        }

        if (NoteLinkHelper.isNoteLink(url))
        {
            String guid = NoteLinkHelper.getGuidFromNoteLink(url);

            // A link to the note already open shows a toast instead of reopening it. A link
            // without a readable guid goes to the note link handler.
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

    public void webViewRequestFocus(final boolean keyboardShow)
    {
        // Does nothing, including not showing the keyboard, when the web view is unavailable.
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

        // && binds tighter than ||, so Pen Kit is used when this is the Pen Kit content class and
        // Pen Kit is available. Otherwise an attachment with an ink signature decides by its
        // Huawei flag. An attachment without a signature, or no attachment at all, follows the
        // global Pen Kit setting.
        boolean isPenkit = (isPenKitContentClass() && PenkitUtils.isPenKitAvailable()) || (attachment != null && (attachment.mInkSignature != null ? attachment.mInkSignature.isHuaweiSignature : PenkitUtils.isEnabledPenKit()) || attachment == null && PenkitUtils.isEnabledPenKit());

        // A new ink block starts as one empty page at index 0, and mUnderEditInk stays empty.
        if (attachment == null)
        {
            ENInkExchangeResource tofind = new ENInkExchangeResource(null, null, null);
            allInkResources.add(tofind);
            mUnderEditRVGInkBlockOffset = allInkResources.size() - 1;
        }
        else
        {
            // Stays at page 0 if the opened attachment is not matched among the note's resources.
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

                    // A resource counts as the opened one only when both are AttachmentCe with
                    // equal hash bytes and equal CE reference.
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

                    // With Pen Kit only the opened resource is passed to the ink editor. Otherwise
                    // every non-Huawei ink resource is passed so the editor can page between them.
                    // mUnderEditInk gets the same entries in the same order as allInkResources.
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

                    // When the match was added above, this is its index in allInkResources.
                    if (sameResource)
                    {
                        mUnderEditRVGInkBlockOffset = allInkResources.size() - 1;
                    }
                }
            }
        }

        FragmentTransaction ft = mActivity.getSupportFragmentManager()
                .beginTransaction();

        // On restore the fragment left in the fragment manager is reused. The cast follows the
        // global Pen Kit flag. If no fragment is found, or the cast fails, a new one is built
        // below.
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
            checkSharedBufferModeEnabled();
            if (isPenkit)
            {
                mENInkControlFragment = new ENInkHuaWeiControlFragment();
                // The global flag is set to match the fragment type, so a later restore casts the
                // found fragment to the same class.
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
                // Aborts without adding the fragment, so mIsInkEditorOpen is not set.
                return;
            }
        }

        // Queries editor stats asynchronously. The callback runs processStats and logs mSelection
        // afterwards.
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
                // Removing before posting keeps at most one refresh pending. Once detached, only
                // the pending refresh is dropped.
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
                // A null controller means the control never finished instantiating, so the ink is
                // discarded and closed.
                if (mInkToolbarController == null)
                {
                    getInkResultAndSave(null, ReasonToClose.ReasonDiscard);
                }
            }

            @Override
            public void onInkControlInstantiated(IENInkControl control)
            {
                LOGGER.debug("onInkControlInstantiated()");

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
                List pages = null;

                if (inkControl != null)
                {
                    // With no control, null pages are passed to getInkResultAndSave.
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
                // The Huawei fragment is added after 100 ms. The check skips the add if the
                // fragment was already added, or another one was registered under the tag
                // meanwhile. commitAllowingStateLoss does not throw if the activity state was
                // already saved.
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
                ft.add(mInkControlHolder.getId(), mENInkControlFragment, "INK_CONTROL_FRAGMENT");
                ft.commitAllowingStateLoss();

                setChanged(false);
            }
        }

        // Cleared so that it is set again only by onInkControlInstantiated. Until then an ink
        // exception discards the ink.
        mInkToolbarController = null;

        mInkControlHolder.setVisibility(View.VISIBLE);
        mRootView = (ViewGroup) layout.findViewById(R.id.root);
        if (mRootView != null)
        {
            // A View can have only one parent, so the holder is detached before being added to the
            // new root.
            ViewUtil.removeViewFromParent(mInkControlHolder);
            mRootView.addView(mInkControlHolder, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mIsInkEditorOpen = true;
        LOGGER.debug("ink is open+++++++++++++++++++");
    }

    /**
     * Matches on the resource's file name. Returns null when nothing matches or the Attachment
     * cannot be created.
     */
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

    public interface EditableSetCallback
    {
        void setFinished();
    }

    /**
     * Refreshes stats before reading mIsDirty, and an unset value counts as not dirty. When dirty,
     * a content change is raised and the save toast is re-enabled before the result is passed on.
     */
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

    public interface IdOnlyOnClickListener extends View.OnClickListener
    {
        void onClick(int viewId);
    }

    public enum ContentLoadingState
    {
        INIT,
        STARTED,
        SHOW_PROGRESS,
        SHOW_INTEMEDIATE_DIALOG,
        CONTINUE_AFTER_INTEMEDIATE_DIALOG,
        SHOW_ERROR_DIALOG,
        COMPLETED
    }
}
