/*
 * Shows one published note or clipped article in a WebView and adds native controls around it for
 * liking, saving, sharing, opening the author's page and a share-card guide. The static intent
 * builders store a data type plus a URL or GUID, and onCreate turns them into the page URL,
 * registers the JavaScript bridges and loads it. The note metadata in mNoteFeedsItem arrives
 * either from the page through DiscoveryHandlers.setBlogNoteInfo or, for clipped articles, from a
 * native GET request. Every click handler and refresh depend on that metadata. Showing and reading
 * times are summed across pause and resume and reported when the activity is destroyed. A
 * three-step guide overlay appears after each page load until the user taps through it, and that
 * is remembered per account in Preferences.
 */
package com.obnevio.discoveryinxiang;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.RenderAwareWebViewClient;
import com.evernote.ui.WebActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.util.URLUtil;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.BlogNote;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.EverHubDetailWebView;
import com.obnevio.discoveryinxiang.util.EverHubTrack;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.rxbus.RxBus;
import com.obnevio.utils.DarkModeUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every native button, and as the share dialog's cancel and
 * card-generation callback, so those dialog events come back here.
 */
public class EverHubNoteDetailWebActivity extends LockableActivity implements View.OnClickListener,
        ShareDialogFragment.OnPublicNoteShareCancledListener, ShareDialogFragment.onAsyncGenerateCardClickListener {
    /**
     * Tells onCreate how to build the page URL. UNKNOWN, or any value not listed below, makes
     * onCreate return right after setting up the views and the WebView, so nothing is loaded.
     */
    public static final String EXTRA_DATA_TYPE = "extra_data_type";
    public static final int EXTRA_DATA_TYPE_UNKNOWN = 0;
    public static final int EXTRA_DATA_TYPE_URL = 1;
    public static final int EXTRA_DATA_TYPE_GUID = 2;
    public static final int EXTRA_DATA_TYPE_CLIPPER = 3;

    /**
     * Read for both the URL and CLIPPER types. For the URL type, the last path segment also
     * becomes mGuid.
     */
    public static final String EXTRA_URL = "extra_url";

    /**
     * Optional source link whose query parameters, except noteGuid, are copied onto the GUID page
     * URL by getOriginParamsStr.
     */
    public static final String EXTRA_ORIGIN_URL = "extra_origin_url";
    public static final String EXTRA_GUID = "extra_guid";

    /**
     * Sent to the page as the everhubVersion query parameter for the URL and GUID types only.
     */
    public static final String EVERHUB_VERSION = "7";

    /**
     * Read into mFromParam. It is used only when configuring the share dialog. Intents without it
     * default to FROM_UNKOWN.
     */
    public static final String FROM_PARAM = "from_param";
    public static final int FROM_UNKOWN = 0;
    public static final int FROM_EVER_HUB = 1;
    public static final int FROM_HOMEPAGE = 2;
    public static final int FROM_DEEPLINK = 3;
    public static final int FROM_CATEGORY_AGGREGATION = 4;
    public static final int FROM_TOPIC_LIST = 5;
    public static final int FROM_SEARCH = 6;
    /**
     * Boolean extra that switches the screen into clipped-article mode: a native metadata fetch, a
     * refresh button, different share settings and no guide.
     */
    public static final String IS_CLIPPER = "is_clipper";
    public EverHubDetailWebView webView;
    public TextView mTitleTv;
    public LinearLayout mUserInfoTitle;
    public AvatarImageView mAvatarImageView;
    public TextView mNickName;
    public ImageView mOption;

    public TextView mLikedCountsTv;
    public TextView mSavedCounts;

    public LottieAnimationView mLikeNoteLottieView;
    public LottieAnimationView mSaveNoteLottieView;
    /**
     * Local mirrors of the viewer's like and save state. refresh only ever sets them to true from
     * the server flags, and clicks toggle or set them afterwards.
     */
    public boolean mIsLiked;
    public boolean mIsSaved;
    public boolean mIsClipper;
    public String mGuid;
    /**
     * Stays null until metadata arrives, and every click handler checks for that first. It is
     * written both from the JavaScript bridge and from the HTTP callback.
     */
    public NoteFeedsItem mNoteFeedsItem;

    /**
     * Inflated from mGuideStub on first use. Its tag holds the drawable id of the guide step on
     * screen, and checkSaveTag reads that tag.
     */
    public View mGuideView;
    public ImageView mRefreshBtn;
    public ViewStub mGuideStub;

    /**
     * Timestamps in milliseconds. The start fields are reset by setRecordTime, and the sum fields
     * accumulate elapsed intervals in sumShowingAndReadingTime.
     */
    public long mShowingStartTime;
    public long mSumShowingTime;
    public long mReadingStartTime;
    public long mSumReadingTime;
    public int mFromParam;

    /**
     * Sets no FROM_PARAM, so a screen opened this way treats its entry point as FROM_UNKOWN when
     * sharing.
     */
    public static Intent createNoteFeedsDetailIntentByUrl(Context context, String url) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_URL);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    /**
     * Same as the overload below, but also passes the link the user came from so its query
     * parameters reach the page URL.
     */
    public static Intent createNoteFeedsDetailIntentByGuid(Context context, String guid, int entryFrom, String originUrl) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_GUID);
        intent.putExtra(EXTRA_ORIGIN_URL, originUrl);
        intent.putExtra(EXTRA_GUID, guid);
        intent.putExtra(FROM_PARAM, entryFrom);
        return intent;
    }

    public static Intent createNoteFeedsDetailIntentByGuid(Context context, String guid, int entryFrom) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_GUID);
        intent.putExtra(EXTRA_GUID, guid);
        intent.putExtra(FROM_PARAM, entryFrom);
        return intent;
    }

    /**
     * Passes both the page URL to load as-is and the GUID used for the native metadata request,
     * with IS_CLIPPER set to true.
     */
    public static Intent createNoteFeedsDetailIntentByClipperUrl(Context context, String guid, String url, int entryFrom) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_CLIPPER);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_GUID, guid);
        intent.putExtra(FROM_PARAM, entryFrom);
        intent.putExtra(IS_CLIPPER, true);
        return intent;
    }

    /**
     * Only the URL and GUID types get a payload extra. Any other type is stored on the intent, but
     * tail is dropped.
     */
    public static void start(Context context, int type, String tail) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, type);
        if (type == EXTRA_DATA_TYPE_URL) {
            intent.putExtra(EXTRA_URL, tail);
        } else if (type == EXTRA_DATA_TYPE_GUID) {
            intent.putExtra(EXTRA_GUID, tail);
        }
        context.startActivity(intent);
    }

    public static void startWithUrl(Context context, String url) {
        start(context, EXTRA_DATA_TYPE_URL, url);
    }

    public static void startWithGuid(Context context, String guid) {
        start(context, EXTRA_DATA_TYPE_GUID, guid);
    }

    /**
     * Cancelling the share dialog for a public note closes this screen as well.
     */
    @Override
    public void OnPublicNoteShareCancled() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // If the account lookup throws, the token stays an empty string and the requests below are
        // still sent with an empty auth header.
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        switch (view.getId()) {
            // Like and unlike go to separate endpoints, and mIsLiked decides which one is called.
            // The server-side counter change is mirrored in the local model on success.
            case R.id.like_btn:
                if (mNoteFeedsItem == null) {
                    break;
                }
                if (mIsLiked) {

                    String tokenAccepted = authToken;
                    HttpRequest.getInstance().post().header("auth", tokenAccepted).url(getAccount().info().getServiceUrl()
                            + "/third/discovery/client/restful/public/blog-note/".concat("unlike"))
                            .header("with-clipper", "true")
                            .param("noteGuid", mGuid).enqueue(new HttpRequestResponse() {
                        @Override
                        public void onSuccess(int code, String message) {
                            LOGGER.info("feeds_unlike_note".concat(message));
                            mLikeNoteLottieView.cancelAnimation();
                            mLikeNoteLottieView.setProgress(0.0f);
                            mNoteFeedsItem.likedCounter--;
                            // Re-renders the decremented count, then posts it on RxBus keyed by
                            // the note GUID under the "liked" field.
                            mLikedCountsTv.setText(getProperNum(mNoteFeedsItem.likedCounter));
                            RxBus.getInstance().post(new EverhubNoteCountEvent(mNoteFeedsItem.noteGuid, "liked", mNoteFeedsItem.likedCounter));
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            LOGGER.info("feeds_unlike_note".concat(message));
                        }
                    });
                } else {
                    // Tracking is done only for likes, not for unlikes.
                    ShareDialogFragment.trackNoteIdAndPublishTime("discover", "note_details", "click_like",
                            mNoteFeedsItem.noteGuid, String.valueOf(mNoteFeedsItem.publishTime),mIsClipper);
                    HttpRequest.getInstance().post().header("auth", authToken).url(getAccount().info().getServiceUrl()
                            + "/third/discovery/client/restful/public/blog-note/like").param("noteGuid", mGuid).enqueue(new HttpRequestResponse() {
                        @Override
                        public void onSuccess(int code, String message) {
                            LOGGER.info("feeds_like_note".concat(message));
                            mNoteFeedsItem.likedCounter++;
                            mLikedCountsTv.setText(getProperNum(mNoteFeedsItem.likedCounter));
                            mLikeNoteLottieView.playAnimation();
                            RxBus.getInstance().post(new EverhubNoteCountEvent(mNoteFeedsItem.noteGuid, "liked", mNoteFeedsItem.likedCounter));
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            LOGGER.info("feeds_like_note".concat(message));
                        }
                    });

                }
                // The flag flips as soon as the request is enqueued rather than in a callback, so
                // the next tap picks the opposite endpoint whatever the response was.
                mIsLiked = !mIsLiked;
                break;

            case R.id.save_anim:
                if (mNoteFeedsItem == null) {
                    break;
                }
                // A viewer cannot save their own note, so the check compares the author id with
                // the signed-in user id.
                if (mNoteFeedsItem.userId == getAccount().getUserId()) {
                    ToastUtils.showToast(R.string.note_feeds_detail_cannot_save_own_note);
                    break;
                }
                // hasSavedByViewer covers saves from earlier sessions, and mIsSaved covers a save
                // made on this screen, which the server flag does not reflect yet.
                if (mNoteFeedsItem.hasSavedByViewer || mIsSaved) {
                    ToastUtils.showToast(R.string.note_feeds_detail_has_been_saved);
                    break;
                }
                ShareDialogFragment.trackNoteIdAndPublishTime("discover", "note_details", "click_save_note", mNoteFeedsItem.noteGuid,
                        "",mIsClipper);
                // The animation starts before the request is sent and is not rolled back if the
                // request fails.
                mSaveNoteLottieView.playAnimation();

                HttpRequest.getInstance().post().header("auth", authToken).url(getAccount().info().getServiceUrl()
                        + "/third/discovery/client/restful/public/blog-note/save").param("noteGuid", mGuid).enqueue(new HttpRequestResponse
                        () {
                    @Override
                    public void onSuccess(int code, String message) {
                        LOGGER.info("detail_save_note suc : ".concat(message));
                        // A response whose commonResponse.commonCode equals "PREING_SAVE" only
                        // shows a "saving" toast. If the body cannot be parsed as JSON, the flag
                        // stays false and the save is treated as complete.
                        boolean isPreSaving = false;
                        try {
                            JSONObject response = new JSONObject(message);
                            JSONObject commonResponse = response.optJSONObject("commonResponse");
                            isPreSaving = commonResponse.optString("commonCode").equals("PREING_SAVE");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isPreSaving) {
                            ToastUtils.showToast(R.string.everhub_clipper_saving);
                        } else {
                            // savedCounter itself is never incremented. Both the event and the
                            // label use the stored value plus one, for example 5 stored gives 6
                            // shown and 6 posted.
                            RxBus.getInstance().post(new EverhubNoteCountEvent(mNoteFeedsItem.noteGuid, "saved", mNoteFeedsItem.savedCounter + 1));
                            // These view updates and the mIsSaved change are posted to the UI
                            // thread explicitly.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIsSaved = true;
                                    mSavedCounts.setText(getProperNum(mNoteFeedsItem.savedCounter + 1));
                                    ToastUtils.showToast(R.string.save_success);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        LOGGER.info("detail_save_note failed : ".concat(message));
                    }
                });
                break;

            // The share button and the owner-only option button open the same share dialog.
            case R.id.share:
            case R.id.option:
                if (mNoteFeedsItem == null) {
                    return;
                }

                if(mIsClipper) {
                    HashMap<GoogleAnalyticsDimension, String> dimen = new HashMap<>();
                    dimen.put(GoogleAnalyticsDimension.NOTE_ID, mGuid);
                    HashMap<String, String> ext = new HashMap<>();
                    ext.put("articletype", "clipper");
                    ext.put("articlefrom", "weixin");
                    GATracker.trackEventWithCustomDimensions("discover", "note_details", "click_share",
                            dimen, ext);
                }else {
                    GATracker.trackEvent("discover", "note_details", "click_share");
                }
                ShareDialogFragment.trackNoteIdAndPublishTime("discover", "note_details", "click_share", mNoteFeedsItem.noteGuid);

                // A note without share info gives no dialog, although the click has already been
                // tracked.
                ShareInfo temp = mNoteFeedsItem.shareInfo;
                if(temp == null) {
                    return;
                }
                // The adjustments below are applied to the object returned by clone(), not to temp
                // itself.
                ShareInfo shareInfo = temp.clone();
                shareInfo.enableDisplayMiniAppOnWxMsg();

                // 0: the viewer's own note, 1: someone else's note
                int ownershipType = 1;
                if (mNoteFeedsItem != null) {
                    if (getAccount().getUserId() == mNoteFeedsItem.userId) {
                        ownershipType = 0;
                    }
                }
                shareInfo.setPublishTime(mNoteFeedsItem.publishTime);

                // Maps the entry point onto the share origin. FROM_SEARCH and
                // FROM_CATEGORY_AGGREGATION reuse the EverHub origin, and FROM_UNKOWN and
                // FROM_DEEPLINK set none.
                if(mFromParam == EverHubNoteDetailWebActivity.FROM_EVER_HUB) {
                    shareInfo.setFromEverHubNoteDetail();
                } else if(mFromParam == EverHubNoteDetailWebActivity.FROM_HOMEPAGE) {
                    shareInfo.setFromPublicNoteDetail();
                } else if(mFromParam == EverHubNoteDetailWebActivity.FROM_TOPIC_LIST) {
                    shareInfo.setFromTopicList();
                } else if(mFromParam == EverHubNoteDetailWebActivity.FROM_SEARCH) {
                    shareInfo.setFromEverHubNoteDetail();
                }else if(mFromParam == EverHubNoteDetailWebActivity.FROM_CATEGORY_AGGREGATION) {
                    shareInfo.setFromEverHubNoteDetail();
                }

                // Clipped articles share as a common message with the mini-app display turned off
                // again, undoing the enable call above.
                if(mIsClipper) {
                    shareInfo.setMsgTypeToCommon();
                    shareInfo.disableDisplayMiniAppOnWxMsg();
                    shareInfo.setIsClipper(true);
                }else {
                    shareInfo.setIsClipper(false);
                }
                shareInfo.setArticleInfo(mNoteFeedsItem.snapshotUrl,  mNoteFeedsItem.userNickname,
                        mNoteFeedsItem.userAvatarUrl);
                // 2: clipped article, 1: published note
                shareInfo.setShareType(mIsClipper ? 2 : 1);
                EverHubTrack.INSTANCE.trackClickShareBtn(null);
                // The first id in the array becomes -1 only when the viewer opens their own note
                // from the homepage. Otherwise the share-to-homepage layout id is passed along
                // with the stop and report ids.
                ShareDialogFragment.startShareDialogFragment(
                        this,
                        shareInfo,
                        new int[]{
                                ownershipType == 0 && mFromParam == FROM_HOMEPAGE ?
                                        -1 : R.id.share_to_homepage_layout,
                                R.id.dialog_share_stop,
                                R.id.dialog_share_report
                        },
                        0,
                        true,
                        mGuid);
                break;
            case R.id.back:
                finish();
                break;
            // The author bar in the toolbar opens the author's homepage once metadata is known.
            case R.id.user_info_title:
                if (mNoteFeedsItem == null) {
                    break;
                }
                HomePageActivity.start(this, mNoteFeedsItem.userId);
                break;
            default:
                break;
        }
    }

    /**
     * The guide appears only for non-clipper notes and only until this account has finished it
     * once.
     */
    public final boolean canShowGuide() {
        return !hasShowGuide() && !mIsClipper;
    }

    /**
     * Reads a per-account boolean, because the key embeds the user id through
     * getGuideWithLoginUser.
     */
    public final boolean hasShowGuide() {
        return Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean(getGuideWithLoginUser(), false);
    }

    /**
     * Exposed to page scripts as "commonNativeActionHandler". It opens the report page at the
     * service URL followed by /page/report/ and the given content id.
     */
    public class CommonNativeActionHandler {
        @JavascriptInterface
        public void showReportPage(String contentId) {
            startActivity(WebActivity.createWebActivityIntent(EverHubNoteDetailWebActivity.this,
                    Uri.parse(getAccount().info().getServiceUrl() + "/page/report/" + contentId), true));
        }
    }

    /**
     * Exposed to page scripts as "discoveryHandlers". WebView calls these methods off the UI
     * thread, so view work is posted with runOnUiThread.
     */
    public class DiscoveryHandlers {

        @JavascriptInterface
        public void notifyAvatarVisible(final boolean visible) {
            EverHubNoteDetailWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(250);
                    animatorSet.setInterpolator(new DecelerateInterpolator(2.0f));

                    ObjectAnimator titleTvAnim = ObjectAnimator.ofFloat(mTitleTv, View.ALPHA, visible ? 0.0f : 1.0f, visible ? 1.0f : 0.0f);
                    ObjectAnimator infoTitleAnim = ObjectAnimator.ofFloat(mUserInfoTitle, View.ALPHA, visible ? 1.0f : 0.0f, (!visible) ? 1.0f : 0.0f);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mTitleTv.setVisibility(visible ? View.VISIBLE : View.GONE);
                            mUserInfoTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
                        }
                    });
                    animatorSet.playTogether(titleTvAnim, infoTitleAnim);
                    animatorSet.start();

                }
            });
        }

        @JavascriptInterface
        public void setBlogNoteInfo(String response) {
            LOGGER.i("feeds_NoteFeedsDetailWebActivity_setBlogNoteInfo: " + response.length());
            Gson gson = new Gson();
            BlogNote blogNote = gson.fromJson(response, BlogNote.class);
            mNoteFeedsItem = blogNote.blogNote;

            webView.setNoteInfo(mNoteFeedsItem);
            checkShowSaveBtn();
            mReadingStartTime = System.currentTimeMillis();
        }

        @JavascriptInterface
        public void openHomePage(String userId) {
            LOGGER.i("feeds_NoteFeedsDetailWebActivity_openHomePage " + userId);
            try {
                HomePageActivity.start(EverHubNoteDetailWebActivity.this, Integer.parseInt(userId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openTagThemePage(String jsonResult) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                return;
            }

            String tag = jsonObject.optString("tagName");
            if (!TextUtils.isEmpty(tag)) {
                HashMap<String, String> ext = new HashMap<>();
                ext.put("tag_name", tag);
                ext.put("noteid", mGuid);
                GATracker.trackEventWithCustomDimensions("discover", "shitang_tag", "click_article_tag", null, ext);
                EverhubTopicListActivity.startTagListPage(EverHubNoteDetailWebActivity.this, tag);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_feeds_detail_web_activity);
        mTitleTv = findViewById(R.id.title);
        mRefreshBtn = findViewById(R.id.btn_refresh);
        mUserInfoTitle = findViewById(R.id.user_info_title);
        mAvatarImageView = findViewById(R.id.avatar);
        mNickName = findViewById(R.id.nick_name);
        mOption = findViewById(R.id.option);
        webView = findViewById(R.id.web_view);
        mGuideStub = findViewById(R.id.stub_guide);
        mUserInfoTitle = findViewById(R.id.user_info_title);
        mUserInfoTitle.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mLikeNoteLottieView = findViewById(R.id.like_anim);
        mSaveNoteLottieView = findViewById(R.id.save_anim);
        mLikedCountsTv = findViewById(R.id.liked_counts);
        mSavedCounts = findViewById(R.id.saved_counts);
        findViewById(R.id.like_btn).setOnClickListener(this);
        mSaveNoteLottieView.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        // The save animation starts at its final frame.
        mSaveNoteLottieView.setProgress(1);
        //注入js
        webView.evaluateJavascript("window.discoveryBridge.exec('checkTheme', 'dark')", new ValueCallback() {

            @Override
            public void onReceiveValue(Object value) {

            }
        });

        // These bridge names are the global object names page scripts use, so renaming them breaks
        // the page calls.
        webView.addJavascriptInterface(new DiscoveryHandlers(), "discoveryHandlers");
        webView.addJavascriptInterface(new CommonNativeActionHandler(), "commonNativeActionHandler");
        webView.addJavascriptInterface(new WebActivity.JSPersonalInfoBridge(), "PersonalInfoBridge");
        webView.setWebViewClient(new RenderAwareWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Supported deep links are handled natively and never loaded in the WebView,
                // because the method returns true even when no intent could be built.
                if (EngineUrlHelper.isSupportedDeepLink(url)) {
                    Intent intent = EngineUrlHelper.getIntentForDeepLink(getAccount(), EverHubNoteDetailWebActivity.this, url);
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        LOGGER.error("shouldOverrideUrlLoading - deep link branch returned a null intent");
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            // Runs after every page load, including reloads. showGuide either inflates the guide
            // or re-shows the current step.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //显示引导
                showGuide();
            }
        });
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        String url = "";
        // For the URL type, a link such as x/note/abc yields mGuid "abc", and client,
        // everhubVersion and theme are appended after a "?".
        int type = getIntent().getIntExtra(EXTRA_DATA_TYPE, EXTRA_DATA_TYPE_UNKNOWN);
        switch (type) {
            case EXTRA_DATA_TYPE_UNKNOWN:
                return;
            case EXTRA_DATA_TYPE_URL:
                url = getIntent().getStringExtra(EXTRA_URL);
                String[] split = url.split("/");
                mGuid = split[split.length - 1];
                url = url.concat("?client=newAndroid&everhubVersion=".concat(EVERHUB_VERSION).concat("&theme="+DarkModeUtils.INSTANCE.getThemeName()));
                break;
            // For the GUID type, the URL is built from the preview host, /everhub/note/ and the
            // GUID, followed by client, everhubVersion, any origin parameters and the theme.
            case EXTRA_DATA_TYPE_GUID:
                mGuid = getIntent().getStringExtra(EXTRA_GUID);
                String baseUrl = PreviewNoteWebActivity.getPreViewHost();
                url = baseUrl.concat("/everhub/note/").concat(mGuid).concat("?client=newAndroid&everhubVersion=".concat(EVERHUB_VERSION))
                        .concat(getOriginParamsStr()).concat("&theme="+DarkModeUtils.INSTANCE.getThemeName());
                break;
            // Clipped articles load the given URL unchanged, with no client, version or theme
            // parameters.
            case EXTRA_DATA_TYPE_CLIPPER:
                url = getIntent().getStringExtra(EXTRA_URL);
                mGuid = getIntent().getStringExtra(EXTRA_GUID);
                break;
            default:
                return;
        }

        HashMap<GoogleAnalyticsDimension, String> dimen = new HashMap<>();
        dimen.put(GoogleAnalyticsDimension.NOTE_ID, mGuid);
        GATracker.trackEventWithCustomDimensions("discover", "note_details", "show_note_details", dimen, null);

        webView.loadUrl(url);
        // These are read after loadUrl but before any callback can use them. mFromParam matters
        // only for sharing, and mIsClipper also configures the WebView.
        mFromParam = getIntent().getIntExtra(FROM_PARAM, FROM_UNKOWN);
        mIsClipper = getIntent().getBooleanExtra(IS_CLIPPER, false);
        webView.isClipper(mIsClipper);
        if (mIsClipper) {
            // The clipped-article title shows the source URL, and the refresh button reloads the
            // page.
            mTitleTv.setText(getString(R.string.everhub_clipper_source, url));
            mRefreshBtn.setVisibility(View.VISIBLE);
            mRefreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
            String authToken = "";
            try {
                authToken = Global.accountManager().getAccount().info().getAuthToken();
            } catch (Exception e) {
                LOGGER.error("Got Exception in doPost while building request", e);
            }
            // For clipped articles, metadata comes from a native GET by noteGuid. On success, the
            // blogNote object becomes mNoteFeedsItem, the reading clock starts and refresh renders
            // it directly.
            HttpRequest.getInstance().get().header("auth", authToken).param("noteGuid", mGuid)
                    .url(getAccount().info().getServiceUrl() +
                            "/third/discovery/client/restful/public/blog-note").enqueue(new HttpRequestResponse() {
                @Override
                public void onSuccess(int code, String message) {
                    LOGGER.info(message);
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        Gson gson = new Gson();
                        mNoteFeedsItem = gson.fromJson(String.valueOf(jsonObject.optJSONObject("blogNote")), NoteFeedsItem.class);
                        mReadingStartTime = System.currentTimeMillis();
                        webView.setNoteInfo(mNoteFeedsItem);
                        refresh();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    LOGGER.info(message);
                }
            });

            // Tracked a second time here with the clipper dimensions, in addition to the generic
            // show event above.
            HashMap<GoogleAnalyticsDimension, String> dimension = new HashMap<>();
            dimension.put(GoogleAnalyticsDimension.NOTE_ID, mGuid);
            HashMap<String, String> ext = new HashMap<>();
            ext.put("articletype", "clipper");
            ext.put("articlefrom", "weixin");
            GATracker.trackEventWithCustomDimensions("discover", "note_details", "show_note_details",
                    dimension, ext);
        } else {
            mRefreshBtn.setVisibility(View.INVISIBLE);
            GATracker.trackEvent("discover", "note_details", "show_note_details");
        }
    }

    /**
     * Safe to call from the JavaScript bridge thread, because refresh runs on the UI thread and is
     * skipped while metadata is missing.
     */
    public final void checkShowSaveBtn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNoteFeedsItem == null) {
                    return;
                }
                refresh();
            }
        });
    }

    /**
     * Requires a non-null mNoteFeedsItem. The like and save flags are only raised here, never
     * cleared. The option button appears only when the viewer owns a non-clipper note.
     */
    public final void refresh() {
        if (mNoteFeedsItem.hasLikedByViewer) {
            mIsLiked = true;
            mLikeNoteLottieView.setProgress(1);
        }
        if (mNoteFeedsItem.hasSavedByViewer) {
            mIsSaved = true;
            mSaveNoteLottieView.setProgress(1);
        }
        mLikedCountsTv.setText(getProperNum(mNoteFeedsItem.likedCounter));
        mSavedCounts.setText(getProperNum(mNoteFeedsItem.savedCounter));
        mAvatarImageView.setUrl(mNoteFeedsItem.userAvatarUrl);
        if (!TextUtils.isEmpty(mNoteFeedsItem.userNickname)) {
            mNickName.setText(mNoteFeedsItem.userNickname);
        }
        boolean needOption = getAccount().info().getUserId() == mNoteFeedsItem.userId && !mIsClipper;
        if (needOption) {
            mOption.setVisibility(View.VISIBLE);
            mOption.setOnClickListener(this);
        } else {
            mOption.setVisibility(View.GONE);
        }
    }

    /**
     * Formats counts for the toolbar: 0 or less gives "", 9999 gives "9999", 20000 gives "2万",
     * 12000 gives "1万+", 100000 gives "10万" and 100001 gives "10万+".
     */
    public static String getProperNum(int num) {
        String formatted = "";
        if (num <= 0) {
            formatted = "";
        } else if (num <= 9999) {
            formatted = String.valueOf(num);
        } else if (num <= 100000) {
            formatted = String.valueOf(num / 10000).concat("万").concat(num % 10000 == 0 ? "" : "+");
        } else {
            formatted = "10万+";
        }
        return formatted;
    }

    /**
     * The preference key embeds the current account's user id, so each signed-in account sees the
     * guide once.
     */
    public final String getGuideWithLoginUser() {
        return "everhub_has_show_card_share_guide_".concat(String.valueOf(Global.accountManager().getAccount().getUserId()));
    }


    @Override
    public void onDestroy() {
        // onPause already added the time up to the pause and reset the start times, so this call
        // adds only the gap between pause and destroy.
        super.onDestroy();

        sumShowingAndReadingTime();
        HashMap<GoogleAnalyticsDimension, String> dimen = new HashMap<>();
        dimen.put(GoogleAnalyticsDimension.NOTE_ID, mGuid);
        HashMap<String, String> ext = new HashMap<>();
        ext.put("duration", String.valueOf(mSumShowingTime));
        GATracker.trackEventWithCustomDimensions("discover", "note_details", "note_details_showtime", 0, dimen, ext);
        LOGGER.info("印象识堂详情页停留总时长 : " + mSumShowingTime + "ms");
        dimen = new HashMap<>();
        dimen.put(GoogleAnalyticsDimension.NOTE_ID, mGuid);
        ext = new HashMap<>();
        ext.put("duration", String.valueOf(mSumReadingTime));
        GATracker.trackEventWithCustomDimensions("discover", "note_details", "note_details_readtime", 0, dimen, ext);
        LOGGER.info("印象识堂详情页阅读时长 : " + mSumReadingTime + "ms");
    }

    @Override
    public void onPause() {
        super.onPause();
        sumShowingAndReadingTime();
    }

    /**
     * Adds the time since the last start to each sum, and reading time only once metadata exists.
     * It then resets the starts so the same interval is never counted twice.
     */
    public final void sumShowingAndReadingTime() {
        mSumShowingTime += System.currentTimeMillis() - mShowingStartTime;
        if (mNoteFeedsItem != null) {
            mSumReadingTime += System.currentTimeMillis() - mReadingStartTime;
        }
        setRecordTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        setRecordTime();
    }

    /**
     * The reading start is moved only when metadata exists. Before that, the value set on arrival
     * of the metadata stays in place.
     */
    public final void setRecordTime() {
        mShowingStartTime = System.currentTimeMillis();
        if (mNoteFeedsItem != null) {
            mReadingStartTime = System.currentTimeMillis();
        }
    }


    @Override
    public void onGenerateCardClick(Function1<Bitmap, Unit> functionBitmap) {
        webView.getArticleCardBitmap(functionBitmap);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (checkSaveTag()) {
            showGuidImg((int) mGuideView.getTag());
        }
    }

    /**
     * True only when the guide view exists and its tag holds a drawable id, so callers can safely
     * cast the tag to int.
     */
    public final boolean checkSaveTag() {
        return null != mGuideView && null != mGuideView.getTag() && mGuideView.getTag() instanceof Integer;
    }

    /**
     * The stub can be inflated only once, so its result is kept in mGuideView. Each tap moves from
     * step 1 to step 2 to step 3, and a tap on step 3 saves the "shown" flag, hides the view and
     * clears the reference.
     */
    public final void showGuide() {
        if (canShowGuide()) {
            if (null == mGuideView) {
                mGuideView = mGuideStub.inflate();
                if (null != mGuideView) {
                    if (mGuideView instanceof ImageView) {
                        mGuideView.setVisibility(View.VISIBLE);
                        mGuideView.setTag(R.drawable.ic_ever_hub_share_card_guide_1);
                        mGuideView.setOnClickListener(v -> {
                            if (checkSaveTag()) {
                                switch ((int) mGuideView.getTag()) {
                                    case R.drawable.ic_ever_hub_share_card_guide_1:
                                        showGuidImg(R.drawable.ic_ever_hub_share_card_guide_2);
                                        break;
                                    case R.drawable.ic_ever_hub_share_card_guide_2:
                                        showGuidImg(R.drawable.ic_ever_hub_share_card_guide_3);
                                        break;
                                    default:
                                        Preferences.getPreferences(Evernote.getEvernoteApplicationContext())
                                                .edit().putBoolean(getGuideWithLoginUser(), true).apply();
                                        mGuideView.setVisibility(View.GONE);
                                        mGuideView = null;
                                        break;
                                }
                            }
                        });
                    }
                }
            } else {
                // On later page loads, the guide shows again at the step stored in its tag, or at
                // step 1 if no tag is set.
                mGuideView.setVisibility(View.VISIBLE);
                if (checkSaveTag()) {
                    showGuidImg((int) mGuideView.getTag());
                } else {
                    showGuidImg(R.drawable.ic_ever_hub_share_card_guide_1);
                }
            }
        }
    }

    /**
     * Draws only when the guide is visible and is an ImageView, and records the drawable in the
     * tag. Catching Error rather than Exception keeps a failed image load from closing the screen.
     */
    public final void showGuidImg(@DrawableRes int drawable) {
        try {
            if (null != mGuideView && mGuideView.getVisibility() == View.VISIBLE) {
                if (mGuideView instanceof ImageView) {
                    Glide.with(this).load(drawable).into((ImageView) mGuideView);
                    mGuideView.setTag(drawable);
                }
            }
        } catch (Error e) {
            LOGGER.warn("showGuidImg error", e);
        }
    }

    /**
     * Copies the origin link's query parameters except noteGuid as "&key=value" pairs, in the
     * order keySet returns them and without encoding them here. For example, an origin with
     * noteGuid=abc&src=feed gives "&src=feed". Any failure returns "".
     */
    public final String getOriginParamsStr() {
        try {
            String origin = getIntent().getStringExtra(EXTRA_ORIGIN_URL);
            if (TextUtils.isEmpty(origin)) {
                return "";
            }
            Map<String, String> params = URLUtil.getQueryParamsExceptionless(origin);
            StringBuffer stringBuffer = new StringBuffer();
            for (String key : params.keySet()) {
                if (key.equals("noteGuid")) {
                    continue;
                }
                stringBuffer.append("&").append(key).append("=").append(params.get(key));
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
