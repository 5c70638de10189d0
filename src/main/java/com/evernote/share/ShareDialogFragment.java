/*
 * Shows a full-width share sheet at the bottom of the screen for a ShareInfo, and turns each tap
 * into a share action, an analytics event or a change to one note's published state. A static
 * launcher packs the share data, hidden view ids, a title resource, a flag and an optional note
 * guid into fragment arguments, and onCreateView unpacks them and wires the views. Channel taps
 * hand the ShareInfo to ShareUtils or WBEntryActivity. The image tap asks the host for a card
 * bitmap through one of two listener interfaces, which onAttach finds on the host context. The
 * homepage row queries the note's published state over HTTP and can clear it.
 */
package com.evernote.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.tracker.GATracker;
import com.evernote.share.channels.ShareChannels;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.EverHubShareCardActivity;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;
import com.obnevio.discoveryinxiang.ShareUserHomePageActivity;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.util.EverHubTrack;
import com.obnevio.discoveryinxiang.util.EverHubUtil;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.share.utils.ShareUtils;
import com.obnevio.share.weibo.WBEntryActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.annotation.Nonnull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the share icons, the dismiss control, the unpublish text and
 * the homepage row, and onClick dispatches on the tapped view id.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener
{
    public static final String TAG = "ShareDialogFragment";

    /**
     * Inflated layout kept for later lookups; refreshPublishState reads it from network callbacks,
     * so onCreateView must set it before any request is sent.
     */
    public View rootView;
    public OnPublicNoteShareCancledListener mOnPublicNoteShareCancledListener;
    public onSyncGenerateCardClickListener mSyncListener;
    /**
     * Share payload taken from the arguments; onClick changes it (message type, thumbnail bytes)
     * before passing it on, while the image path works on a clone.
     */
    public ShareInfo mShareInfo;

    public static final String EXTRA_HIDE_VIEW_IDS = "extra_hide_view_ids";
    public static final String EXRTA_NOTE_GUID = "EXRTA_NOTE_GUID";
    public static final String EXRTA_SHARE_ICON_TITLE_RES = "EXRTA_SHARE_ICON_TITLE_RES";
    public static final String EXRTA_SHARE_WEIBO_INVOKE = "EXRTA_SHARE_WEIBO_INVOKE";

    /**
     * View ids hidden once the listeners are attached; hiding the homepage row also skips the
     * publish-state request.
     */
    public int[] mHideViewIds;
    /**
     * String resource for the title above the icons; 0 keeps the title set in the layout.
     */
    public int mShareIconTilteRes;
    /**
     * When true, the WEIBO icon opens WBEntryActivity instead of going through ShareUtils.
     */
    public boolean mIsWeiboInvoke;
    /**
     * Note guid for the preview page, the publish check and unpublishing; it stays null when the
     * launcher got an empty guid, and then the unpublish tap does nothing.
     */
    public String mGuid;
    /**
     * Optional author info; only the fallback branch of shareImg uses it, to open
     * ShareUserHomePageActivity.
     */
    public EverHubShareUserInfo mShareUserInfo;

    /**
     * 异步的生成图片
     */
    public onAsyncGenerateCardClickListener mAsyncListener;

    /**
     * Host callback that builds the share card bitmap on the calling thread; its result, null
     * included, is stored on the cloned ShareInfo as it comes.
     */
    public interface onSyncGenerateCardClickListener
    {
        @Nullable
        Bitmap onGenerateCardClick();
    }

    /**
     * Host callback for building the card later: the host calls the given function with the
     * bitmap, and that call completes the share through shareImg.
     */
    public interface onAsyncGenerateCardClickListener
    {
        void onGenerateCardClick(final Function1<Bitmap, Unit> pFunction);
    }

    /**
     * Called from refreshPublishState whenever the note turns out not to be published, including
     * right after a successful unpublish.
     */
    public interface OnPublicNoteShareCancledListener
    {
        void OnPublicNoteShareCancled();
    }




    /**
     * Full launcher. Optional values are stored only when present, so a 0 icon resource, an empty
     * guid or null author info leave their keys out, and initShareData then reads back 0, null and
     * null. The fragment is shown under TAG on the activity's support fragment manager.
     */
    public static void startShareDialogFragment(LockableActivity pActivity, @Nonnull ShareInfo pShareInfo, @Nullable EverHubShareUserInfo everHubShareUserInfo, int[] pHideViewIds, int pIconTitleRes, boolean pIsInvokde, String noteGuid)
    {
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("share_model", pShareInfo);
        if (pHideViewIds!=null){
            bundle.putIntArray(EXTRA_HIDE_VIEW_IDS,pHideViewIds);
        }
        if (pIconTitleRes!=0){
            bundle.putInt(EXRTA_SHARE_ICON_TITLE_RES,pIconTitleRes);
        }
        bundle.putBoolean(EXRTA_SHARE_WEIBO_INVOKE,pIsInvokde);
        if (!TextUtils.isEmpty(noteGuid)){
            bundle.putString(EXRTA_NOTE_GUID,noteGuid);
        }
        if (everHubShareUserInfo != null){
            bundle.putSerializable("share_user_model",everHubShareUserInfo);
        }
        dialogFragment.setArguments(bundle);
        dialogFragment.show(pActivity.getSupportFragmentManager(), TAG);
    }
    /**
     * Same as the full launcher, without author info.
     */
    public static void startShareDialogFragment(LockableActivity pActivity, @Nonnull ShareInfo pShareInfo, int[] pHideViewIds, int pIconTitleRes, boolean pIsInvokde, String noteGuid)
    {
        startShareDialogFragment(pActivity, pShareInfo, null, pHideViewIds, pIconTitleRes, pIsInvokde, noteGuid);
    }

    /**
     * Passes no custom title; the launcher does not store a 0 resource.
     */
    public static void startShareDialogFragment(LockableActivity pActivity, @Nonnull ShareInfo pShareInfo, int[] pHideViewIds, boolean pIsInvokde, String noteGuid)
    {
        startShareDialogFragment(pActivity,pShareInfo,pHideViewIds,0,pIsInvokde,noteGuid);
    }

    /**
     * Passes an empty guid, which the launcher does not store, so mGuid ends up null.
     */
    public static void startShareDialogFragment(LockableActivity pActivity, @Nonnull ShareInfo pShareInfo, int[] pHideViewIds, boolean pIsInvokde)
    {
        startShareDialogFragment(pActivity,pShareInfo,pHideViewIds,false,"");
    }

    /**
     * Default launch, which hides the homepage row and the image, stop and report entries, so no
     * publish-state request is made.
     */
    public static void startShareDialogFragment(LockableActivity pActivity, @Nonnull ShareInfo pShareInfo)
    {
        startShareDialogFragment(pActivity,pShareInfo,new int[]{R.id.share_to_homepage_layout, R.id.dialog_share_image, R.id.dialog_share_stop, R.id.dialog_share_report},false);
    }


    /**
     * Takes each listener the host context implements; a host can implement any combination, and
     * the ones it does not implement stay null.
     */
    @Override
    public void onAttach(Context pContext)
    {
        super.onAttach(pContext);
        if (pContext instanceof OnPublicNoteShareCancledListener)
        {
            mOnPublicNoteShareCancledListener = (OnPublicNoteShareCancledListener) pContext;
        }

        if (pContext instanceof onSyncGenerateCardClickListener)
        {
            mSyncListener = (onSyncGenerateCardClickListener) pContext;
        }

        if (pContext instanceof onAsyncGenerateCardClickListener)
        {
            mAsyncListener = (onAsyncGenerateCardClickListener) pContext;
        }
    }

    /**
     * Image, dismiss, unpublish and homepage taps return from inside the switch. The channel cases
     * only choose a ShareChannels value and log it, and the code after the switch sends the share
     * and dismisses the dialog.
     */
    @Override
    public void onClick(View pView)
    {
        Activity activity = getActivity();
        // Nothing happens if the host is gone or finishing, or if no share data was loaded.
        if (activity ==null || activity.isFinishing() == true || mShareInfo==null )
        {
            return;
        }
        // Reset on every tap, before any branch reads or copies the share data.
        mShareInfo.setMsgTypeToCommon();
        ShareChannels channel = null;
        switch (pView.getId())
        {
            case R.id.dialog_share_image:
            {
                if (mShareInfo == null){
                    dismissAllowingStateLoss();
                    return;
                }
                // The loading indicator stays up until shareImg closes it.
                EverHubUtil.INSTANCE.showLoading(getActivity(), R.string.ever_hub_saving,true,null);
                // The card bitmap goes onto a clone, so the image share leaves mShareInfo itself
                // unchanged.
                final ShareInfo finalShareInfo = mShareInfo.clone();
                // The sync listener returns the bitmap directly, so the share goes ahead at once.
                if (mSyncListener != null)
                {
                    finalShareInfo.setBmp(mSyncListener.onGenerateCardClick());
                    shareImg(activity,finalShareInfo);
                }

                if (mAsyncListener != null)
                {
                    // The async listener finishes the share whenever it calls the function;
                    // activity is captured here because the fragment may be gone by then.
                    mAsyncListener.onGenerateCardClick(new Function1<Bitmap, Unit>() {

                        @Override
                        public Unit invoke(Bitmap pBitmap)
                        {
                            finalShareInfo.setBmp(pBitmap);
                            shareImg(activity,finalShareInfo);
                            // A Kotlin Function1 declared to return Unit can return null from
                            // Java.
                            return null;
                        }

                    });
                }

            }
            return;
            case R.id.dialog_share_weibo:
                channel = ShareChannels.WEIBO;
                trackShareWithChannel("click_share_weibo");
                break;
            case R.id.dialog_share_qq:
                channel = ShareChannels.QQ;
                trackShareWithChannel("click_share_qq");
                break;
            case R.id.dialog_share_qzone:
                channel = ShareChannels.QZONE;
                trackShareWithChannel("click_share_qzone");
                break;
            case R.id.dialog_share_wechat:
                channel = ShareChannels.WECHAT;
                trackShareWithChannel("click_share_wechat");
                break;
            case R.id.dialog_share_moment:
                channel = ShareChannels.MOMENTS;
                trackShareWithChannel("click_share_moment");
                break;
            case R.id.dialog_share_link:
                channel = ShareChannels.CopyLink;
                trackShareWithChannel("click_share_link");
                break;
            case R.id.dialog_share_dismiss:
                dismiss();
                return;
            case R.id.publish_note_decor_txt:
            {
                // Without a note guid there is nothing to unpublish, so the tap does nothing.
                if (TextUtils.isEmpty(mGuid))
                {
                    return;
                }
                if (mShareInfo.isFromPublicNoteDetail()){
                    GATracker.trackEvent("discover", "homepage_detail", "click_detail_unpublish");
                }
                // Asks for confirmation first. The button labelled confirm is wired as the
                // negative button and sends the unpublish request, while cancel closes the whole
                // share dialog.
                new ENAlertDialogBuilder(pView.getContext())
                        .setMessage(R.string.unpublish_confirm_dialog_title)
                        .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                String authToken = "";
                                try
                                {
                                    // If reading the token throws, the token keeps its initial
                                    // value and the request is still sent.
                                    authToken = Global.accountManager().getAccount().info().getAuthToken();
                                } catch (Exception e)
                                {

                                }
                                HttpRequest.getInstance()
                                        .post()
                                        .header("auth", authToken)
                                        .param("noteGuid", mGuid)
                                        .url(Global.accountManager().getAccount().info().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish")
                                        .enqueue(new HttpRequestResponse()
                                        {
                                            @Override
                                            public void onSuccess(int rspCode, String response)
                                            {
                                                ToastUtils.showToast(R.string.unpublish_suc_toast);
                                                // Puts the row back into publish mode, which also
                                                // calls the cancel listener, before the dialog
                                                // closes.
                                                refreshPublishState(false);
                                                dismiss();
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String msg)
                                            {

                                            }
                                        });
                            }
                        }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dismiss();
                    }
                }).create().show();
            }
            return;

            case R.id.share_to_homepage_layout:
                // Opens the note's preview page; the row only has this listener while
                // refreshPublishState reports the note as not published.
                startActivity(PreviewNoteWebActivity.createPreviewNoteIntent(getContext(), mGuid));
                dismiss();
                return;
        }

        // Copied into a final local so the Glide callbacks can read it.
        final ShareChannels finalShareChannel = channel;
        if (finalShareChannel != null)
        {
            if (finalShareChannel == ShareChannels.CopyLink)
            {
                // CopyLink only copies targetUrl and shows a toast with the outcome; no share call
                // follows.
                if (Utils.copyTextToClipboard(getActivity(), mShareInfo.targetUrl))
                {
                    ToastUtils.showToast(R.string.copy_url);
                } else
                {
                    ToastUtils.showToast(R.string.operation_failed);
                }
            } else
            {
                if (mIsWeiboInvoke && finalShareChannel == ShareChannels.WEIBO)
                {
                    WBEntryActivity.invoke(getActivity(), mShareInfo);
                } else
                {
                    String wxMiniAppIcon;
                    // MOMENTS takes its thumbnail from the icon URL, and every other channel from
                    // the image URL.
                    if (finalShareChannel == ShareChannels.MOMENTS)
                    {
                        wxMiniAppIcon = mShareInfo.wxMiniAppIcon;
                    } else
                    {
                        wxMiniAppIcon = mShareInfo.wxMiniAppImage;
                    }

                    // With no thumbnail URL, the share goes out without loading anything.
                    if (!TextUtils.isEmpty(wxMiniAppIcon))
                    {
                        Glide.with(getContext())
                                .load(wxMiniAppIcon)
                                .into(new SimpleTarget<Drawable>()
                                {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
                                    {
                                        // The loaded drawable is cast straight to BitmapDrawable.
                                        BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                        Bitmap bitmap = bitmapDrawable.getBitmap();
                                        // Bitmaps over 64 KiB of pixel memory are scaled by the
                                        // square root of the size ratio, since byte count grows
                                        // with width times height. For example, 256x256 at 4 bytes
                                        // per pixel is 262144 bytes, the ratio is sqrt(262144 /
                                        // 65536) = 2, and the result is 128x128, which is 65536
                                        // bytes.
                                        if (bitmap.getByteCount() > 64 * 1024)
                                        {
                                            double ratio = Math.sqrt((double) bitmap.getByteCount() * 1d / (64 * 1024));

                                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);
                                        }
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        // PNG is lossless, so the quality value has no effect, and
                                        // the encoded size can still differ from the bitmap's
                                        // in-memory byte count.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                        if (finalShareChannel == ShareChannels.MOMENTS)
                                        {
                                            // For MOMENTS the encoded bytes are kept only if they
                                            // fit in 64 KiB; larger ones leave thumbData as it
                                            // was.
                                            if (byteArrayOutputStream.toByteArray().length > 64 * 1024)
                                            {
                                            } else
                                            {
                                                mShareInfo.thumbData = byteArrayOutputStream.toByteArray();
                                            }
                                        } else
                                        {
                                            mShareInfo.thumbData = byteArrayOutputStream.toByteArray();
                                        }
                                        // Both load outcomes end in shareDiversion; after a failed
                                        // load the share goes out without a new thumbnail.
                                        ShareUtils.getInstance().shareDiversion(activity, finalShareChannel, mShareInfo);
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                                    {
                                        ShareUtils.getInstance().shareDiversion(activity, finalShareChannel, mShareInfo);
                                    }

                                });
                    } else
                    {
                        ShareUtils.getInstance().shareDiversion(activity, finalShareChannel, mShareInfo);
                    }
                }
            }
            // The dialog closes right after the share starts, so a pending thumbnail load finishes
            // after the dialog is gone and works only on the captured activity and mShareInfo.
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applies the dialog theme; this has to happen before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.public_notebook_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The layout is inflated into container. initShareData must run before initViews, because
        // initViews reads the title resource, hidden ids and guid that initShareData fills in.
        rootView = inflater.inflate(R.layout.dialog_share_note, container);
        initShareData();
        initViews();
        return rootView;
    }

    public final void initShareData(){
        // Without arguments, an empty ShareInfo is used and every option keeps its default.
        if (getArguments()!=null){
            mShareInfo = (ShareInfo) getArguments().getSerializable("share_model");
            mHideViewIds = getArguments().getIntArray(EXTRA_HIDE_VIEW_IDS);
            mShareIconTilteRes = getArguments().getInt(EXRTA_SHARE_ICON_TITLE_RES);
            mIsWeiboInvoke = getArguments().getBoolean(EXRTA_SHARE_WEIBO_INVOKE);
            mGuid = getArguments().getString(EXRTA_NOTE_GUID);
            if (getArguments().containsKey("share_user_model")){
                mShareUserInfo = (EverHubShareUserInfo) getArguments().getSerializable("share_user_model");
            }
        }else {
            mShareInfo = new ShareInfo();
        }

    }

    public final void initViews(){
        // The screen size comes from the activity, so without it the views stay as inflated and no
        // listener is attached.
        Activity activity = getActivity();
        if (activity!=null){
            if (mShareIconTilteRes != 0){
                TextView textView = rootView.findViewById(R.id.share_icon_title);
                textView.setText(mShareIconTilteRes);
            }

            // each share icon gets a fifth of the screen width minus a 20dp margin, less one pixel
            Point p = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(p);
            // 20dp converted to pixels and rounded to the nearest value. At density 3 this is
            // (int)(60 + 0.5) = 60; on a 1080 px wide screen the icon width is (1080 - 60) / 5 =
            // 204, and 203 once the pixel is taken off below.
            int horizontalMargin = (int) (activity.getResources().getDisplayMetrics().density * 20 + 0.5f);
            int iconSize = (p.x - horizontalMargin) / 5;
            int margin2d = 1;

            iconSize = iconSize - margin2d;

            // Only these ids get the computed width and this click listener, and only if they are
            // in the layout and have layout params.
            int[] shareTextViewIds = new int[]{R.id.dialog_share_image, R.id.dialog_share_wechat, R.id.dialog_share_moment, R.id.dialog_share_weibo, R.id.dialog_share_qq, R.id.dialog_share_qzone, R.id.dialog_share_link, R.id.dialog_share_report};
            for (int i = 0; i < shareTextViewIds.length; i++)
            {
                int shareTextViewId = shareTextViewIds[i];
                TextView textView = rootView.findViewById(shareTextViewId);
                if (textView != null && textView.getLayoutParams() != null)
                {
                    textView.getLayoutParams().width = iconSize;
                    textView.setOnClickListener(this);
                }
            }

            // Hiding happens after the listeners are attached, so a hidden view keeps its listener
            // but cannot be tapped.
            if (mHideViewIds!=null  &&mHideViewIds.length != 0){
                for (int i=0;i<mHideViewIds.length;i++){
                    View textView = rootView.findViewById(mHideViewIds[i]);
                    if (textView != null && textView.getLayoutParams() != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
            rootView.findViewById(R.id.dialog_share_dismiss).setOnClickListener(this);
            rootView.findViewById(R.id.publish_note_decor_txt).setOnClickListener(this);
            // The publish-state request is sent only if the homepage row was not hidden above. The
            // row's logo and text appear right away, and the loading image is hidden while the
            // answer is pending.
            if (rootView.findViewById(R.id.share_to_homepage_layout).getVisibility() ==View.VISIBLE){
                ImageView publishLogo =rootView.findViewById(R.id.publish_notes_logo);
                TextView publishText =rootView.findViewById(R.id.publish_notes_desc);
                ImageView homePageLoadingView = rootView.findViewById(R.id.everhub_state_loading);
                publishLogo.setVisibility(View.VISIBLE);
                publishText.setVisibility(View.VISIBLE);
                homePageLoadingView.setVisibility(View.GONE);
                checkIfHasPublished(mGuid);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // These window settings are applied here because the dialog window only exists once the
        // dialog has been created; they give a full-width panel pinned to the bottom.
        Dialog d = getDialog();
        Window dialogWindow = d.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }

    /**
     * Asks the service whether noteGuid is published and applies the answer through
     * refreshPublishState once the asynchronous request returns.
     */
    public final void checkIfHasPublished(String noteGuid)
    {
        String authToken = "";
        try
        {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e)
        {

        }
        HttpRequest.getInstance()
                .get()
                .header("auth", authToken)
                .param("noteGuid", noteGuid)
                .url(Global.accountManager().getAccount().info().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/exists")
                .enqueue(new HttpRequestResponse()
                {
                    @Override
                    public void onSuccess(int rspCode, String response)
                    {
                        // A body that is not valid JSON is logged and dropped, and the row stays
                        // as initViews left it.
                        JSONObject jsonObject = null;
                        try
                        {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException pE)
                        {
                            pE.printStackTrace();
                        }
                        if (jsonObject == null)
                        {
                            return;
                        }
                        // optBoolean returns false when the key is missing or not a boolean, which
                        // puts the row into publish mode.
                        boolean isPublic = jsonObject.optBoolean("exists");
                        refreshPublishState(isPublic);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg)
                    {

                    }
                });
    }




    /**
     * Switches the homepage row between two states. When published, the row stops reacting to
     * taps, shows the unpublish logo and text, and shows the unpublish text in place of the decor
     * image. When not published, the row opens the preview again, the decor image comes back, and
     * the cancel listener is called.
     */
    public final void refreshPublishState(boolean isPublic)
    {
        if(isPublic){
            rootView.findViewById(R.id.share_to_homepage_layout).setOnClickListener(null);
        } else {
            rootView.findViewById(R.id.share_to_homepage_layout).setOnClickListener(this);
        }
        ImageView publishLogo = rootView.findViewById(R.id.publish_notes_logo);
        TextView publishText = rootView.findViewById(R.id.publish_notes_desc);
        ImageView decor = rootView.findViewById(R.id.publish_note_decor);
        TextView decorTxt = rootView.findViewById(R.id.publish_note_decor_txt);
        publishLogo.setVisibility(View.VISIBLE);
        publishText.setVisibility(View.VISIBLE);
        if (isPublic)
        {
            publishLogo.setImageResource(R.drawable.unpublish_notes_logo);
            publishText.setText(R.string.publish_note_has_been_published);
            decor.setVisibility(View.GONE);
            decorTxt.setVisibility(View.VISIBLE);
        } else
        {
            publishLogo.setImageResource(R.drawable.publish_notes_logo);
            publishText.setText(R.string.publish_note_to_homepage);
            decor.setVisibility(View.VISIBLE);
            decorTxt.setVisibility(View.GONE);
        }
        // This runs on every not-published result, both from the first check and after
        // unpublishing.
        if (!isPublic && mOnPublicNoteShareCancledListener != null)
        {
            mOnPublicNoteShareCancledListener.OnPublicNoteShareCancled();
        }
    }


    /**
     * Ends the image share: logs it, opens the card screen chosen by the share type, then closes
     * the loading indicator and the dialog.
     */
    public final void shareImg(Activity activity,ShareInfo shareInfo){

        EverHubTrack.INSTANCE.trackShare("share_finish",null, "card",null);
        // Types 1 and 2 open the article card, and types 4 and 5 the topic or tag card. Any other
        // type opens the user home page card, but only when author info was passed.
        if (shareInfo.getShareType()==1 || shareInfo.getShareType()==2){
            EverHubShareCardActivity.Companion.startArticleShare(activity,shareInfo);
        }else if (shareInfo.getShareType()==5 || shareInfo.getShareType()==4){
            EverHubShareCardActivity.Companion.startTopicOrTagShare(activity,shareInfo);
        }else {
            if (mShareUserInfo!=null){
                ShareUserHomePageActivity.start(getActivity(),shareInfo,mShareUserInfo);
            }
            if (shareInfo.isFromUserHomePage()){
                GATracker.trackEvent("discover", "homepage_share", "click_share_pic");
            }else if (shareInfo.isFromPublicNoteDetail()){
                GATracker.trackEvent("discover", "homepage_detail", "click_share_pic");
            }else if (shareInfo.isFromFollowListNoFans()){
                EverHubTrack.INSTANCE.trackClickShareNoFans("share_finish");
            }
        }
        // dismissAllowingStateLoss is used because this can run from the async callback after the
        // host has saved its state, when a plain dismiss would throw.
        EverHubUtil.INSTANCE.dismissLoading();
        dismissAllowingStateLoss();
    }

    /**
     * Logs a channel tap under the first source the share data reports, checked in this order; a
     * share from none of these sources logs nothing.
     */
    public final void trackShareWithChannel(@NonNull String pChannelName)
    {
        if (mShareInfo.isFromTypeUnkown()){
            GATracker.trackEvent("discover", pChannelName,"");
        }else if (mShareInfo.isFromUserHomePage())
        {
            GATracker.trackEvent("discover", "homepage_share", pChannelName);
        } else if (mShareInfo.isFromPublicNoteDetail())
        {
            trackNoteIdAndPublishTime("discover", "homepage_detail", pChannelName, mGuid, String.valueOf(mShareInfo.getPublishTime()),mShareInfo.isClipper());
        } else if (mShareInfo.isFromEverHubNoteDetail())
        {
            trackNoteIdAndPublishTime("discover", "note_details", pChannelName, mGuid, String.valueOf(mShareInfo.getPublishTime()),mShareInfo.isClipper());
        } else if (mShareInfo.isFromTopicList())
        {
            trackNoteIdAndPublishTime("discover", "theme", pChannelName, mGuid, String.valueOf(mShareInfo.getPublishTime()),mShareInfo.isClipper());
        }else if (mShareInfo.isFromTagTopicList())
        {
            trackNoteIdAndPublishTime("discover", "shitang_tag_special", pChannelName, mGuid, String.valueOf(mShareInfo.getPublishTime()),mShareInfo.isClipper());
        }else if (mShareInfo.isFromFollowListNoFans()){
            EverHubTrack.INSTANCE.trackClickShareNoFans("share_finish");
        }
    }

    /**
     * Short form without a publish time or clipper flag, so no extra fields are sent.
     */
    public static void trackNoteIdAndPublishTime(String pCategory, @NonNull String pAction, @NonNull String pLabel, String pNoteGuid){
        trackNoteIdAndPublishTime(pCategory,pAction,pLabel,pNoteGuid,"",false);
    }

    public static void trackNoteIdAndPublishTime(String pCategory, @NonNull String pAction, @NonNull String pLabel, String pNoteGuid, String pPublishTime)
    {
        trackNoteIdAndPublishTime(pCategory, pAction, pLabel, pNoteGuid, pPublishTime, false);
    }

    /**
     * Sends the event with the note guid as a custom dimension. The extra field map is built only
     * when there is a publish time or the clipper flag is set. For example, publish time "123"
     * with the clipper flag sends publish_time=123 plus articletype and articlefrom, while an
     * empty time with no flag goes through the call without the map.
     */
    public static void trackNoteIdAndPublishTime(String pCategory, @NonNull String pAction, @NonNull String pLabel, String pNoteGuid, String pPublishTime,boolean pIsClipper)
    {
        HashMap<GoogleAnalyticsDimension, String> dimensionMap = new HashMap<>();
        dimensionMap.put(GoogleAnalyticsDimension.NOTE_ID, pNoteGuid);
        HashMap<String, String> stringStringHashMap = null;
        if (!TextUtils.isEmpty(pPublishTime) || pIsClipper)
        {
            stringStringHashMap = new HashMap<>();
            if (!TextUtils.isEmpty(pPublishTime)){
                stringStringHashMap.put("publish_time", pPublishTime);
            }if (pIsClipper){
                stringStringHashMap.put("articletype", "clipper");
                stringStringHashMap.put("articlefrom", "weixin");
            }
        }
        if (stringStringHashMap == null)
        {
            GATracker.trackEventWithCustomDimensions(pCategory, pAction, pLabel, dimensionMap);
        } else
        {
            GATracker.trackEventWithCustomDimensions(pCategory, pAction, pLabel, dimensionMap, stringStringHashMap);
        }
    }
}
