/*
 * Builds a shareable image card of a user's profile page. start packs a preview bitmap, the share
 * info and the user info into the intent, and onCreate binds the views, fills them from those
 * extras, wires the share callbacks and shows the recent-note capture if one was passed. By
 * default the card shows a QR code of the target URL, generated locally. A mini program code
 * fetched over HTTP replaces it when sharing to the two WeChat channels. Each share captures the
 * scroll content into mBitmap, which becomes the image payload and thumbnail, while
 * mWaitMiniProgrammerCodeShareChannel and mIsLoadingWxQr let a share wait for that request.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.GATracker;
import com.evernote.share.channels.ShareChannels;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.Utils;
import com.evernote.util.DpUtil;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.google.api.client.util.Base64;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.ui.ScrollShareView;
import com.obnevio.discoveryinxiang.util.EverHubTrack;
import com.obnevio.discoveryinxiang.util.EverHubUtil;
import com.obnevio.everconnection.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUserHomePageActivity extends EvernoteActivity implements View.OnClickListener {
    public static final String EXTRA_SHARE_INFO = "extra_share_info";
    public static final String EXTRA_SHARE_USER_INFO = "extra_share_user_info";
    /**
     * Byte cap for the thumbnail: 300 * 1024 = 307200 bytes, passed to Utils.getBitmapByteArray
     * when filling thumbData.
     */
    public static final int MAX_IMG_SIZE = 300 * 1024;
    public ImageView mBg;
    public AvatarImageView mAvatar;
    public TextView mNickName;
    public TextView mRegTime;
    public TextView mIntro;
    public ScrollShareView mShareView;
    public ShareInfo mShareInfo;
    public TextView mPublishedNoteCounts;
    public NestedScrollView mNestedShareContent;
    public Bitmap mBitmap;
    public TextView mTvLikeNum;
    /**
     * Keeps requestQrCode to one request at a time; set before the call is enqueued and cleared on
     * failure, on an unparseable body, on a thrown exception, or after a response is handled.
     */
    public boolean mIsLoadingWxQr;
    public ImageView mQr;
    public TextView mTvFansNum;
    public TextView mTvFocusNum;
    public Bitmap mQrBitmap;
    public ImageView mIvCapture;
    /**
     * Channel the user picked before the mini program code arrived; while non-null, the response
     * handler finishes that share itself, so it is cleared whenever a share proceeds at once.
     */
    @Nullable
    public ShareChannels mWaitMiniProgrammerCodeShareChannel = null;
    /**
     * Decoded mini program code; stays null until a requestQrCode response has been decoded.
     */
    public Bitmap mMiniProgrammerBitmap;
    public Space mSpaceBottom;
    public Group mGroupRecentlyNote;

    public static void start(Context context, ShareInfo shareInfo,
                             EverHubShareUserInfo everHubShareUserInfo) {
        Intent intent = new Intent(context, ShareUserHomePageActivity.class);
        // addBitmap must read getBmp before setBmp(null) clears it, so the bitmap travels
        // separately from the serialized ShareInfo extra; setRecentlyNoteView reads it back with
        // getBitmap.
        EverHubUtil.INSTANCE.addBitmap(intent, shareInfo.getBmp());
        EverHubTrack.INSTANCE.trackShare("share_finish_card_previewshow", null, null, null);
        shareInfo.setBmp(null);
        intent.putExtra(EXTRA_SHARE_INFO, shareInfo);
        intent.putExtra(EXTRA_SHARE_USER_INFO, everHubShareUserInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user_home_page);
        // initView must come first because the later steps use its fields, and setData assigns
        // mShareInfo, which initListener reads for the album title.
        initView();
        setData();
        initListener();
        setRecentlyNoteView();
    }

    public final void initListener() {

        // Returns the ShareInfo to share now, or null to hold the share. For MOMENTS or WECHAT
        // with no mini program code yet, the channel is remembered, a wait toast shows and the
        // code is requested; the response later calls addShareInfo(true) and shareDiversion. Other
        // channels share at once with the URL QR code.
        mShareView.setShareBlock((everSocialChannel, action, trackName) -> {
            GATracker.trackEvent("discover", "homepage_detail", action);
            boolean canShare = true;
            boolean useQr = false;
            // WeChat channels need the mini program code before sharing
            if (everSocialChannel == ShareChannels.MOMENTS
                    || everSocialChannel == ShareChannels.WECHAT) {
                canShare = mMiniProgrammerBitmap != null;
                mWaitMiniProgrammerCodeShareChannel = everSocialChannel;
                useQr = true;
            } else {
                mWaitMiniProgrammerCodeShareChannel = null;
            }
            trackShare(trackName);
            if (canShare) {
                // Cleared because the share goes ahead now, so a later response does not start a
                // second share.
                mWaitMiniProgrammerCodeShareChannel = null;
                addShareInfo(useQr);
            } else {
                ToastUtils.showToast(R.string.please_wait);
                requestQrCode();
            }
            return canShare ? mShareInfo : null;
        });

        // Saving to the album always renders the URL QR code and returns a fresh capture.
        mShareView.addSaveAlbumChannel(mShareInfo == null ? null : mShareInfo.title, () -> {
            trackShare("save");
            setQrInfo(false);
            captureView();
            return mBitmap;
        });
    }

    /**
     * The QR image must be set before captureView so the capture shows the chosen code. If hasQr
     * is true but no mini program bitmap exists, setQrInfo leaves the current image in place.
     */
    public final void addShareInfo(boolean hasQr) {
        setQrInfo(hasQr);
        captureView();
        mShareInfo.setMsgTypeToImg();
        mShareInfo.setBmp(mBitmap);
        mShareInfo.thumbData = Utils.getBitmapByteArray(mBitmap, MAX_IMG_SIZE);
    }

    public final void captureView() {
        // Replaces mBitmap on every call, so each share or save gets a capture of the current view
        // state.
        mBitmap = EverHubUtil.INSTANCE.getCaptureBitmap(mNestedShareContent);
    }

    public final void initView() {
        mBg = findViewById(R.id.bg);
        mAvatar = findViewById(R.id.avatar);
        mNickName = findViewById(R.id.nick_name);
        mRegTime = findViewById(R.id.reg_time);
        mIntro = findViewById(R.id.tv_intro);
        mShareView = findViewById(R.id.share_view);
        mPublishedNoteCounts = findViewById(R.id.public_notes_num);
        mNestedShareContent = findViewById(R.id.nested_share_content);
        mTvLikeNum = findViewById(R.id.tv_like_num);
        mQr = findViewById(R.id.qrcode_img);
        mTvFansNum = findViewById(R.id.tv_fans_num);
        mTvFocusNum = findViewById(R.id.tv_focus_num);
        mIvCapture = findViewById(R.id.iv_note_capture);
        mGroupRecentlyNote = findViewById(R.id.group_recently_note);
        mSpaceBottom = findViewById(R.id.bg_content_bottom);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back button has this listener, registered in initView.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideStatusBar();
    }

    /**
     * Lays the content out under a transparent status bar and navigation bar with light navigation
     * bar icons; it runs in onResume, so it is applied again each time the screen returns.
     */
    public final void hideStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }

    public final void setData() {
        // Reads the extras written by start; the user info is read the same way and used at once.
        mShareInfo = (ShareInfo) getIntent().getSerializableExtra(EXTRA_SHARE_INFO);
        EverHubShareUserInfo shareUserInfo = (EverHubShareUserInfo) getIntent().getSerializableExtra(EXTRA_SHARE_USER_INFO);
        Glide.with(mBg).load(shareUserInfo.getUserInfo().backgroundImageUrl)
                .apply(new RequestOptions().transform(new RoundedCorners(DpUtil.dip2px(this, 16))))
                .into(mBg);
        mAvatar.setUrl(shareUserInfo.getUserInfo().avatarUrl);
        if (!TextUtils.isEmpty(shareUserInfo.getUserInfo().nickname)) {
            mNickName.setText(shareUserInfo.getUserInfo().nickname);
        }
        // registerTime is taken as epoch milliseconds and formatted as year and month only.
        long l = shareUserInfo.getUserInfo().registerTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        Date date = new Date(l);
        // Registration date and introduction show only on the signed-in account's own profile. For
        // other users the date is INVISIBLE, which keeps its layout space, and the intro is GONE.
        // Even on one's own profile the intro hides when it is blank after trimming.
        if (shareUserInfo.getUserInfo().userId == Global.accountManager().getAccount().getUserId()) {
            mRegTime.setText(simpleDateFormat.format(date) + "开始使用印象笔记");
            mIntro.setText(shareUserInfo.getUserInfo().introduction);
            mRegTime.setVisibility(View.VISIBLE);
            mIntro.setVisibility(TextUtils.isEmpty(mIntro.getText().toString().trim()) ? View.GONE : View.VISIBLE);
        } else {
            mRegTime.setVisibility(View.INVISIBLE);
            mIntro.setVisibility(View.GONE);
        }
        EverHubUtil.INSTANCE.setFollowNum(mTvFansNum, shareUserInfo.getFollowedCount());
        EverHubUtil.INSTANCE.setFollowNum(mTvFocusNum, shareUserInfo.getFollowingCount());
        EverHubUtil.INSTANCE.setFollowNum(mPublishedNoteCounts, shareUserInfo.getPublishNoteCount());
        EverHubUtil.INSTANCE.setFollowNum(mTvLikeNum, shareUserInfo.getLikeAndSaveCount());
        // Square code of the target URL with a page-source parameter added, 57 units converted to
        // pixels per side, black on white; this is the default image on the card.
        mQrBitmap = Utils.createQRCodeBitmap(
                EverHubUtil.INSTANCE.urlAddPageSource(mShareInfo.targetUrl, "android_shitang_share_card")
                , Utils.convertToPx(57)
                , Utils.convertToPx(57)
                , null
                , null
                , "0"
                , this.getResources().getColor(R.color.black)
                , this.getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));
        setQrInfo(false);
        // 请求小程序二维码
        requestQrCode();
    }

    /**
     * With true, shows the mini program code only if it has loaded; with false, always restores
     * the URL QR code.
     */
    public final void setQrInfo(boolean hasMiniProgramCode) {
        if (hasMiniProgramCode) {
            if (mMiniProgrammerBitmap != null) {
                mQr.setImageBitmap(mMiniProgrammerBitmap);
            }
        } else {
            mQr.setImageBitmap(mQrBitmap);
        }
    }

    public final void requestQrCode() {
        if (mIsLoadingWxQr) {
            return;
        }
        mIsLoadingWxQr = true;
        try {
            String token = Global.accountManager().getAccount().info().getAuthToken();
            JSONObject data = new JSONObject();
            // The mini app path is split at "?": the part after becomes scene and the part before,
            // minus its first character, becomes page. For example "/pages/user?uid=5" gives page
            // "pages/user" and scene "uid=5". A path without "?" throws here, and the outer catch
            // clears the loading flag.
            String[] pathList = mShareInfo.wxMiniAppPath.split("\\?");
            data.put("scene", pathList[1]);
            data.put("page", pathList[0].substring(1));
            JSONObject json = new JSONObject();
            json.put("params", data);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .addHeader("auth", token)
                    .url(getAccount().info().getServiceUrl() + "/third/discovery/client/restful/public/wx-mini-app/qr-code")
                    .post(requestBody)
                    .build();
            // These callbacks run on an OkHttp thread, so view and bitmap work is posted with
            // runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mIsLoadingWxQr = false;
                    ToastUtils.showToast(R.string.net_error);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JSONObject jsonObject = null;
                    try {
                        // If the body is not JSON, jsonObject stays null and the flag is cleared
                        // with no toast.
                        jsonObject = new JSONObject(response.body().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject == null) {
                        mIsLoadingWxQr = false;
                        return;
                    }
                    // optString yields an empty string when "qrcode" is absent; the decoded bytes
                    // are stored on mShareInfo before being turned into a bitmap.
                    String code = jsonObject.optString("qrcode");
                    mShareInfo.setWxQrCode(Base64.decodeBase64(code));
                    runOnUiThread(() -> {
                        // If a WeChat share is waiting, the card is captured with the new code and
                        // that channel's share is sent, then the wait is cleared.
                        mMiniProgrammerBitmap = BitmapFactory.decodeByteArray(mShareInfo.getWxQrCode(), 0, mShareInfo.getWxQrCode().length);
                        if (mWaitMiniProgrammerCodeShareChannel != null) {
                            addShareInfo(true);
                            mShareView.shareDiversion(ShareUserHomePageActivity.this, mShareInfo, mWaitMiniProgrammerCodeShareChannel);
                            mWaitMiniProgrammerCodeShareChannel = null;
                        }
                    });
                    // Cleared right after the UI work is posted, which may be before that work has
                    // run.
                    mIsLoadingWxQr = false;
                }
            });

        } catch (Exception e) {
            mIsLoadingWxQr = false;
            e.printStackTrace();
        }
    }

    /**
     * Without a preview bitmap, the recent-note group is hidden and the bottom space is shown in
     * its place; with one, it is the other way round.
     */
    public final void setRecentlyNoteView() {
        Bitmap bitmap = EverHubUtil.INSTANCE.getBitmap(getIntent());
        if (bitmap == null) {
            mSpaceBottom.setVisibility(View.VISIBLE);
            mGroupRecentlyNote.setVisibility(View.GONE);
        } else {
            mIvCapture.setImageBitmap(bitmap);
            mSpaceBottom.setVisibility(View.GONE);
            mGroupRecentlyNote.setVisibility(View.VISIBLE);
        }
    }

    public final void trackShare(String type) {
        // type names the chosen channel, or "save" for the album action.
        EverHubTrack.INSTANCE.trackShare("share_finish_card_finish", null, type, null);
    }
}
