/*
 * Shows a user's public profile page: a header and a paged list of published notes, both fetched
 * from the service's homepage endpoint. The visitor-id extra selects whose page it is, and 0 means
 * the signed-in user is viewing their own page, which enables the publish button, the background
 * picker and the edit actions. Loading starts in onResume and on pull-to-refresh through
 * resetRequestData, which clears the list and the paging cursor mLastNoteGuid before calling
 * requestUserHomePageInfo. Scrolling to the last item asks for the next page with that cursor.
 * mIsLoading and mRequestSeq work together so that only the newest page request updates the views.
 * The background picker slides in and out with animations guarded by mIsAnimPlaying, and a
 * confirmed choice updates the header at once and posts the new URL to the profile endpoint.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.android.rx.Transformers;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.JSONUtil;
import com.obnevio.discoveryinxiang.EverHubAccountLogOffActivity;
import com.obnevio.discoveryinxiang.EverHubFollowActivity;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.model.UserHomePageInfo;
import com.obnevio.discoveryinxiang.ui.adapter.PublicNoteAdapter;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.discoveryinxiang.util.EverHubTrack;
import com.obnevio.discoveryinxiang.util.EverHubUtil;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.builder.HttpRequestBaseBuilder;
import com.obnevio.httprequest.response.HttpRequestResponse;

import ext.android.content.ContextKt;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.Gson;

public class HomePageActivity extends EvernoteActivity implements View.OnClickListener,
        HomePageHeaderHolder.IProxyClickListener, ShareDialogFragment.onSyncGenerateCardClickListener {

    /**
     * Page size sent as notePageSize on every homepage request, first page and later pages alike.
     */
    public static final int REQUEST_SIZE = 10;
    /**
     * Visitor-id value meaning the page belongs to the signed-in account. getHomePageIntent maps
     * the account's own id to it, so user 42 opening the page for id 42 gets 0.
     */
    public static final int OWNER_VIEWING_HIMSELF = 0;

    public Toolbar mToolbar;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public LinearLayout mPublishBtn;
    public RecyclerView mPublicNoteRv;
    public RecyclerView.OnScrollListener mRvOnScrollListener;
    public PublicNoteAdapter mPublicNoteAdapter;
    /**
     * Paging cursor holding the guid of the last note received. While it is empty, the next
     * response replaces the adapter contents instead of appending to them.
     */
    public String mLastNoteGuid;
    /**
     * Read by the custom layout manager's canScrollVertically. The picker sets it to false while
     * open, which freezes the note list.
     */
    public boolean mCanScrollVertically = true;
    /**
     * Own profile from the latest response. It is only set when viewing one's own page, and the
     * background confirm step edits its backgroundImageUrl in place.
     */
    public BlogUser mBlogUser;
    /**
     * Profile of the other user, set only when viewing someone else's page. It supplies the ids
     * passed to the follow list screen.
     */
    public BlogUser mVisitorBlogUser;
    /**
     * True from the start of requestUserHomePageInfo until the current request completes or
     * errors. Pull-to-refresh clears it so a new request can start at once.
     */
    public boolean mIsLoading = false;
    /**
     * Sequence of the latest request; responses of older requests are ignored.
     */
    private int mRequestSeq = 0;
    /**
     * Uid whose page is shown, read from the intent. It is 0 for the signed-in user's own page.
     */
    public int mVisitorUid = 0;
    public Group mNetErrorLayout;
    public TextView mNetErrorBtn;
    /**
     * Share payload. It is taken from the first response that carries one, and later responses
     * never replace it.
     */
    public ShareInfo mShareInfo;
    /**
     * Share card counts, rebuilt from the blogUser of each response that has one.
     */
    public EverHubShareUserInfo mShareUserInfo;

    public RecyclerView mBgRv;
    public HomePageWallpaperAdapter mHomePageWallpaperAdapter;

    /**
     * Picker panel, looked up only on one's own page. On other pages it stays null, so the picker
     * methods and the back handling skip it.
     */
    public View mBgChooseLayout;
    /**
     * Prevents a second picker animation, or a back-press fold, from starting while one is
     * running.
     */
    public boolean mIsAnimPlaying = false;

    /**
     * First and last visible positions at the previous scroll event (this field and mBtmPos).
     * Comparing them with the current ones tells which edge brought a new item into view.
     */
    public int mTopPos;
    public int mBtmPos;

    public LinearLayoutManager mLinearLayoutManager;

    public static final String VISITOR_USER_ID = "visitor_user_id";

    public static Intent getHomePageIntent(Context ctx, int visitorUid) {
        Intent intent = new Intent(ctx, HomePageActivity.class);
        // The signed-in user's own id is normalised to OWNER_VIEWING_HIMSELF, so both ways of
        // opening one's own page behave the same.
        if (visitorUid == Global.accountManager().getAccount().getUserId()) {
            visitorUid = OWNER_VIEWING_HIMSELF;
        }
        intent.putExtra(VISITOR_USER_ID, visitorUid);
        return intent;
    }

    public static void start(Context ctx) {
        // Opens the signed-in user's own page.
        start(ctx, 0);
    }

    public static void start(Context ctx, int visitorUid) {
        ctx.startActivity(getHomePageIntent(ctx, visitorUid));
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.home_page_menu;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void onProxyBackPressed() {
        // The header back arrow closes the page directly and does not go through onBackPressed, so
        // an open picker is not folded first.
        finish();
    }

    @Override
    public void onProxyMenuItemClick(@NonNull MenuItem item) {
        // Only the share item is handled here; other menu items are ignored.
        if (item.getItemId() == R.id.share) {
            onShareEvent();
        }
    }

    @Override
    public void onProxyClick(@NonNull View v) {
        // Header clicks go through the same switch as the activity's own views, so any header view
        // id must have a case there or onClick throws.
        onClick(v);
    }

    @Override
    public void onCreate(Bundle savedIntance) {
        super.onCreate(savedIntance);
        setContentView(R.layout.home_page);
        // Remote config can disable the page; the key defaults to false. finish() only schedules
        // the close, so the rest of onCreate still runs and every view is set up.
        Boolean visible = ConfigurationManager.getInstance().getConfig(
                "discovery_homepage_visible", false);
        if(!visible) {
            finish();
        }
        // A missing extra defaults to 0, which opens the own-page mode.
        mVisitorUid = getIntent().getIntExtra(VISITOR_USER_ID, 0);
        mToolbar = findViewById(com.obnevio.album.R.id.toolbar);
        setSupportActionBar(mToolbar);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
        // The spinner shows at once because onResume starts the first load.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                // Clearing the flag lets a refresh start even while a request is in flight. The
                // sequence bump in requestUserHomePageInfo then makes the older request's
                // callbacks ignored.
                mIsLoading = false;
                resetRequestData();
            }
        });
        mPublishBtn = findViewById(R.id.publish_note_btn);
        mPublicNoteRv = findViewById(R.id.open_note_rv);
        mBgRv = findViewById(R.id.bg_rv);
        mNetErrorLayout = findViewById(R.id.net_error_layout);
        mNetErrorLayout.setVisibility(View.GONE);
        mNetErrorBtn = findViewById(R.id.net_error_btn);
        mNetErrorBtn.setOnClickListener(this);
        // Publish and picker controls get listeners only on one's own page. Elsewhere
        // mBgChooseLayout stays null.
        if (mVisitorUid == OWNER_VIEWING_HIMSELF) {
            mPublishBtn.setOnClickListener(this);
            findViewById(R.id.bg_choose_cancel).setOnClickListener(this);
            findViewById(R.id.bg_choose_confirm).setOnClickListener(this);
            mBgChooseLayout = findViewById(R.id.bg_choose_layout);
            mBgChooseLayout.setVisibility(View.INVISIBLE);
            mBgChooseLayout.setVisibility(View.GONE);
        } else {
            mPublishBtn.setVisibility(View.GONE);
        }
        Drawable iconDrawable = getResources().getDrawable(R.drawable.ic_back_white);
        mToolbar.setNavigationIcon(iconDrawable);

        // The anonymous override is what lets the picker freeze list scrolling through
        // mCanScrollVertically.
        mLinearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return mCanScrollVertically;
            }
        };

        mPublicNoteRv.setLayoutManager(mLinearLayoutManager);
        mPublicNoteAdapter = new PublicNoteAdapter(mLinearLayoutManager);
        mPublicNoteRv.setAdapter(mPublicNoteAdapter);
        mPublicNoteAdapter.setIsViewHisOwnPage( mVisitorUid == OWNER_VIEWING_HIMSELF );
        mPublicNoteAdapter.setProxyClickListener(this);
        mRvOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging stops once the adapter reports no more notes, and a further scroll does
                // not trigger a request.
                if (!mPublicNoteAdapter.hasMore()) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) mPublicNoteRv.getLayoutManager();
                LOGGER.info("NoteFeedsFragment " + layoutManager.findLastCompletelyVisibleItemPosition()
                        + "  " + mPublicNoteAdapter.getItemCount());
                // The next page loads when the last item is completely visible as the scroll state
                // changes. With 11 items, position 10 must be fully shown. A second trigger during
                // a load returns early in requestUserHomePageInfo.
                if (layoutManager.findLastCompletelyVisibleItemPosition()
                        == mPublicNoteAdapter.getItemCount() - 1) {
                    requestUserHomePageInfo();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Toolbar opacity follows the scroll offset divided by one action bar height. For
                // example, an offset of 84 px over a 168 px bar gives 0.5, and an offset of 0
                // hides the toolbar.
                mToolbar.setAlpha((float) mPublicNoteRv.computeVerticalScrollOffset() *
                        1.f/ (float) ActionBarUtil.getSystemActionBarHeightInPixels(HomePageActivity.this));
                if (mPublicNoteRv.computeVerticalScrollOffset() > 0) {
                    mToolbar.setVisibility(View.VISIBLE);
                } else {
                    mToolbar.setVisibility(View.GONE);
                }
                mPublicNoteAdapter.setIsScrolled();

                int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                // -1 means no items are laid out. An unchanged window also traces nothing, so each
                // new window is traced once.
                if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1
                        || (firstVisibleItemPosition == mTopPos && lastVisibleItemPosition == mBtmPos)) {
                    return;
                } else if (mTopPos < firstVisibleItemPosition) {
                    mPublicNoteAdapter.traceNoteView(firstVisibleItemPosition);
                } else {
                    mPublicNoteAdapter.traceNoteView(lastVisibleItemPosition);
                }
                mTopPos = firstVisibleItemPosition;
                mBtmPos = lastVisibleItemPosition;
            }
        };
        mPublicNoteRv.addOnScrollListener(mRvOnScrollListener);

        mBgRv.setLayoutManager(new LinearLayoutManager(this));
        mHomePageWallpaperAdapter = new HomePageWallpaperAdapter();
        mBgRv.setAdapter(mHomePageWallpaperAdapter);
        mToolbar.setAlpha(1.f);
        mToolbar.setVisibility(View.GONE);
        GATracker.trackEvent("discover", "homepage", "show_homepage");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener added in onCreate and re-added by resetRequestData.
        mPublicNoteRv.removeOnScrollListener(mRvOnScrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the page reloads from the first page, so profile or note changes made
        // elsewhere show up.
        resetRequestData();
    }

    public final void resetRequestData() {
        // RecyclerView keeps scroll listeners in a list that accepts the same one twice. Removing
        // before adding keeps a single copy however often a reset runs.
        mPublicNoteRv.removeOnScrollListener(mRvOnScrollListener);
        mPublicNoteRv.addOnScrollListener(mRvOnScrollListener);
        mLastNoteGuid = "";
        // The empty cursor above makes the coming response replace, not extend, the cleared list.
        mPublicNoteAdapter.clear();
        requestUserHomePageInfo();
    }

    public final void requestUserHomePageInfo() {
        // Only one page request may be in flight. onError and onComplete reset the flag. The
        // failure callback completes the emitter for this reason, and the 60-second timeout ends a
        // request that never answers. A pull to refresh supersedes a request in flight.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // Each request captures its own sequence number, and every callback compares it with
        // mRequestSeq. For example, if request 3 is in flight and a refresh starts 4, request 3's
        // onComplete returns early and leaves mIsLoading true for request 4.
        final int requestSeq = ++mRequestSeq;
        // subscribeOn puts this body on an io thread. The HTTP call is enqueued asynchronously,
        // and the emitter is finished from its callback instead of from here.
        Observable.create(new ObservableOnSubscribe<UserHomePageInfo>() {

            @Override
            public void subscribe(final ObservableEmitter<UserHomePageInfo> emitter) throws Exception {

                final String serverUrl = Global.accountManager().getAccount().info().getServiceUrl();
                LOGGER.info("serverUrl is " + serverUrl);

                String authToken;
                try {
                    // If the token lookup fails, the request is still sent with an empty token.
                    authToken = Global.accountManager().getAccount()
                            .info().getAuthToken();
                } catch (final Exception e) {
                    LOGGER.error("Got Exception in doPost while building request", e);
                    authToken = "";
                }

                String url = serverUrl + "/third/discovery/client/restful/public/blog-user/homepage";

                // GET request authenticated by an auth cookie, unlike updateBgUrl, which uses an
                // auth header.
                final HttpRequestBaseBuilder getBuilder = HttpRequest.getInstance().get()
                        .url(url)
                        .header("with-clipper", "true")
                        .header("Cookie", "auth=" + authToken);

                getBuilder.param("notePageSize", String.valueOf(REQUEST_SIZE));
                // Sends 0 for one's own page, matching OWNER_VIEWING_HIMSELF.
                getBuilder.param("userId", String.valueOf(mVisitorUid));

                // The cursor is sent only for pages after the first.
                if (!TextUtils.isEmpty(mLastNoteGuid)) {
                    getBuilder.param("lastNoteGuid", mLastNoteGuid);
                }

                getBuilder.enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(final int responseCode, final String responseMessage) {
                        LOGGER.info("user_homepage_info 请求异常：" + responseMessage);
                        // A superseded request leaves the views to the latest one.
                        if (requestSeq == mRequestSeq) {
                            // When the current request fails, the error panel shows, publishing is
                            // hidden, and the header is filled from the locally cached user info
                            // so the page is not left blank.
                            mNetErrorLayout.setVisibility(View.VISIBLE);
                            mPublishBtn.setVisibility(View.GONE);
                            mPublicNoteAdapter.setRequestFailed(true);
                            mPublicNoteAdapter.setHeaderInfoAndRefresh(BlogUser.convertFromCommonUserInfo(
                                    CommonUserInfoManager.getInstance().getCurrentCommonUserInfo()
                            ));
                        }
                        // Complete so the loading state is reset even when the request fails
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess(final int responseCode, final String responseMessage) {
                        LOGGER.info("user_homepage_info 请求结束：" + responseMessage);
                        // Only the newest request clears the error state. The parsed result is
                        // still emitted, and onNext drops it if it is stale.
                        if (requestSeq == mRequestSeq) {
                            mNetErrorLayout.setVisibility(View.GONE);
                            mPublicNoteAdapter.setRequestFailed(false);
                        }
                        UserHomePageInfo userHomePageInfo = new Gson().fromJson(responseMessage, UserHomePageInfo.class);
                        emitter.onNext(userHomePageInfo);
                        emitter.onComplete();
                    }
                });
            }
        })
                .compose(Transformers.<UserHomePageInfo> bindObservableWhileVisible(this))
                .timeout(60000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<UserHomePageInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(final UserHomePageInfo userHomePageInfo) {
                        // Responses from superseded requests are discarded before any state
                        // changes.
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        if (userHomePageInfo == null) {
                            LOGGER.info("user_homepage_info onNext ：userHomePageInfo is null");
                            return;
                        }
                        LOGGER.info("user_homepage_info onNext ：" + userHomePageInfo.toString());

                        if (userHomePageInfo.commonResponse != null) {
                            if (userHomePageInfo.commonResponse.commonCode != null) {
                                // An inactive account opens the log-off screen and closes this
                                // page, skipping every list and header update.
                                if (userHomePageInfo.commonResponse.commonCode.equals("USER_INACTIVE")) {
                                    EverHubAccountLogOffActivity.Companion.start(HomePageActivity.this);
                                    finish();
                                    LOGGER.info("user_homepage_info onNext ：USER_INACTIVE ");
                                    return;
                                }
                            }
                        }
                        mPublicNoteAdapter.setHasMore(userHomePageInfo.hasMoreNote);
                        if (userHomePageInfo.blogUser != null) {
                            // Published and saved counters are cached in the shared user-info
                            // manager, whoever's page this is.
                            CommonUserInfoManager.getInstance().savePublishedNoteCounts(userHomePageInfo.blogUser.publishCounter);
                            CommonUserInfoManager.getInstance().saveSavedNoteCounts(userHomePageInfo.blogUser.savedCounter);
                            mPublicNoteAdapter.setHeaderInfoAndRefresh(userHomePageInfo.blogUser);
                            // Only one's own profile replaces the cached user info; another user's
                            // profile is kept only in mVisitorBlogUser.
                            if ( mVisitorUid == OWNER_VIEWING_HIMSELF ) {
                                mBlogUser = userHomePageInfo.blogUser;
                                CommonUserInfoManager.getInstance().save(userHomePageInfo.blogUser);
                            } else {
                                mVisitorBlogUser = userHomePageInfo.blogUser;
                            }
                        }
                        // Runs before the cursor moves below. An empty cursor marks the first
                        // page, so it replaces the list; otherwise the notes are appended.
                        if (TextUtils.isEmpty(mLastNoteGuid)) {
                            mPublicNoteAdapter.set(userHomePageInfo.blogNote);
                        } else {
                            mPublicNoteAdapter.add(userHomePageInfo.blogNote);
                        }
                        // The cursor moves to the last note's guid. An empty or missing page
                        // leaves it unchanged.
                        if (userHomePageInfo.blogNote != null && userHomePageInfo.blogNote.size() != 0) {
                            mLastNoteGuid = userHomePageInfo.blogNote.get(userHomePageInfo.blogNote.size() - 1).noteGuid;
                        }
                        // The publish prompt shows only on one's own page while the feed has no
                        // notes.
                        if (!mPublicNoteAdapter.isNoteFeedSizeEmpty()) {
                            mPublishBtn.setVisibility(View.GONE);
                            mPublicNoteAdapter.notifyDataSetChanged();
                        } else {
                            mPublishBtn.setVisibility(mVisitorUid == OWNER_VIEWING_HIMSELF ? View.VISIBLE : View.GONE);
                        }
                        // Only the first share payload is kept, so later pages do not overwrite
                        // it.
                        if ( mShareInfo == null ) {
                            mShareInfo = userHomePageInfo.shareInfo;
                        }
                        if (userHomePageInfo.blogUser != null) {
                            // Liked and saved counts are combined into one figure; 5 likes and 3
                            // saves give 8.
                            mShareUserInfo = new EverHubShareUserInfo(userHomePageInfo.blogUser, userHomePageInfo.blogUser.getFollowedCounter(),
                                    userHomePageInfo.blogUser.getFollowingCounter(),
                                    userHomePageInfo.blogUser.getLikedCounterCounter()
                                            + userHomePageInfo.blogUser.savedCounter,
                                    userHomePageInfo.blogUser.publishCounter);
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        LOGGER.info("user_homepage_info 请求结束 onError ：" + e.getMessage());
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        // The loading flag and spinner reset only for the current request, whether
                        // it ends in a timeout or another error.
                        mIsLoading = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        mIsLoading = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });


    }

    public final void requestBgImgUrls() {
        // Background URLs load once. A non-empty adapter means they are already there, and after a
        // failed load the count is still 0, so the next picker opening tries again.
        if (mHomePageWallpaperAdapter.getItemCount() != 0) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {

                final String serverUrl = Global.accountManager().getAccount().info().getServiceUrl();
                LOGGER.info("serverUrl is " + serverUrl);

                Request.Builder builder = JSONUtil.initRequest(serverUrl +

                        "/third/profile/public/restful/official-public-background-image-urls");
                try {
                    // A blocking request made on the io thread. An exception is forwarded as
                    // onError with its cause, and the 2-second timeout also ends the stream.
                    JSONObject json = JSONUtil.requestForJSON(builder.build());
                    LOGGER.info("feeds_homepage_bg 请求结束：" + json.toString());
                    emitter.onNext(json);
                    emitter.onComplete();
                } catch (Exception e) {
                    LOGGER.info("feeds_homepage_bg 请求异常：" + e.getMessage());
                    emitter.onError(e.getCause());
                }

            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(final JSONObject json) {
                        if (TextUtils.isEmpty(json.toString())) {
                            return;
                        }
                        ArrayList<String> urls = new ArrayList<>();
                        // Reads the backgroundImageUrl array and casts each element to String
                        // before passing the list to the picker adapter.
                        JSONArray data = json.optJSONArray("backgroundImageUrl");
                        for (int i = 0; i < data.length(); i ++) {
                            urls.add((String) data.opt(i));
                        }
                        mHomePageWallpaperAdapter.setBgUrls(urls);
                        mHomePageWallpaperAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // Failures are only logged, and the picker stays empty.
                        LOGGER.info("feeds_homepage_bg 请求结束 onError ：" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public final void toFollowActivity(int whichClick) {
        // whichClick comes from onClick: 1 or 3 on one's own page, 2 or 4 on another's. One's own
        // page passes the share data, and another's passes that user's ids once the profile has
        // loaded.
        if ( isSelf() ) {
            if (mShareUserInfo != null && mShareUserInfo.getFollowedCount() == 0) {
                // 粉丝数为0时附带最近笔记的截图
                mShareInfo.setBmp(getRecentlyNoteCapture());
            }
            EverHubFollowActivity.Companion.startSelfFollow(this, whichClick, mShareInfo, mShareUserInfo);
        } else {
            if ( mVisitorBlogUser != null ) {
                EverHubFollowActivity.Companion.startOthersFollow(this, whichClick,
                        String.valueOf(mVisitorBlogUser.userId), mVisitorBlogUser.encryptedUserId);
            }
        }
    }

    public final boolean isSelf() {
        return mVisitorUid == OWNER_VIEWING_HIMSELF;
    }

    @Override
    public void onBackPressed() {
        // Back first folds an open, idle picker; otherwise the normal back handling runs.
        if (mBgChooseLayout != null && mBgChooseLayout.getVisibility() == View.VISIBLE && !mIsAnimPlaying) {
            playAnimOfFoldBgChooseLayout();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.background:
            case R.id.scrollable_toolbar:
                GATracker.trackEvent("discover", "homepage", "click_background");
                // Background or toolbar taps open the picker only on one's own page, while it is
                // hidden and no animation is running. The URL fetch starts alongside the slide-in.
                if (mBgChooseLayout != null && mBgChooseLayout.getVisibility() != View.VISIBLE && !mIsAnimPlaying) {
                    requestBgImgUrls();
                    playAnimOfExpandBgChooseLayout();
                }
                break;
            case R.id.bg_choose_cancel:
                if (mBgChooseLayout != null && mBgChooseLayout.getVisibility() == View.VISIBLE && !mIsAnimPlaying) {
                    playAnimOfFoldBgChooseLayout();
                }
                break;
            case R.id.bg_choose_confirm:
                // Confirm acts only if the selection differs from the current background. The
                // header updates immediately, then the URL is posted. The server result is only
                // logged, and the local change stays. If the URL is unchanged, the picker stays
                // open.
                if (mBlogUser != null && !TextUtils.equals(
                        mHomePageWallpaperAdapter.getTargetBgUrl(), mBlogUser.backgroundImageUrl)) {
                    mBlogUser.backgroundImageUrl = mHomePageWallpaperAdapter.getTargetBgUrl();
                    mPublicNoteAdapter.setHeaderInfoAndRefresh(mBlogUser);
                    updateBgUrl(mHomePageWallpaperAdapter.getTargetBgUrl());
                    playAnimOfFoldBgChooseLayout();
                }
                break;
            case R.id.tv_fans_title:
            case R.id.tv_fans_num:
                toFollowActivity(isSelf() ? 1 : 2);
                break;
            case R.id.tv_focus_title:
            case R.id.tv_focus_num:
                toFollowActivity(isSelf() ? 3 : 4);
                break;
            case R.id.edit:
                GATracker.trackEvent("discover", "homepage", "click_edit");
                Intent intent = new Intent();
                intent.setClass(this, NewProfileActivity.class);
                Global.accountManager().putAccount(intent, getAccount());
                startActivity(intent);
                break;
            case R.id.publish_note_btn:
                // Publishing jumps to the all-notes list and closes this page.
                startActivity(getAllNotesIntent());
                finish();
                break;
            case R.id.net_error_btn:
                resetRequestData();
                break;
            default:
                // Any other view id throws, so each clickable view routed here needs its own case.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    /**
     * Posts a profile update in which only the background is marked as set. The other flags are
     * false, so nickname, introduction and avatar are sent as unchanged.
     */
    public final void updateBgUrl(String bgUrl) {
        String authToken;
        try {
            authToken = Global.accountManager().getAccount()
                    .info().getAuthToken();
        } catch (final Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
            authToken = "";
        }
        JSONObject params = new JSONObject();
        try {
            params.put("isNicknameSet", false);
            params.put("isIntroductionSet", false);
            params.put("isAvatarUrlSet", false);
            params.put("backgroundImageUrl", bgUrl);
            params.put("isBackgroundImageUrlSet", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.getInstance().post()
                .json(params)
                .header("auth", authToken)
                .url(getAccount().info().getServiceUrl() +
                        "/third/profile/public/restful/public-user-profile")
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int code, String msg) {
                        LOGGER.info("feeds_bg_url : onFailure " + msg);
                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        LOGGER.info("feeds_bg_url : onSuccess " + msg);
                    }
                });
    }

    public final void playAnimOfExpandBgChooseLayout() {
        if (mBgChooseLayout == null) {
            return;
        }
        // 禁止recyclerView滑动
        mCanScrollVertically = false;
        mIsAnimPlaying = true;

        // Height from calBgChooseLayoutHeight; it is 0 when the list is scrolled past the header.
        int h = calBgChooseLayoutHeight();
        LOGGER.info("calBgChooseLayoutHeight : " + h);
        // 改变layout的高度
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mBgChooseLayout.getLayoutParams();
        layoutParams.height = h;
        mBgChooseLayout.setLayoutParams(layoutParams);
        // 执行从下向上的自身平移动画
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mBgChooseLayout,
                            View.TRANSLATION_Y, h, 0);
        objectAnimator.setInterpolator(new DecelerateInterpolator(2f));
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
                mBgChooseLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // 展开动画结束后，显示头像阴影背景
                if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    View firstView = mLinearLayoutManager.findViewByPosition(mLinearLayoutManager.findFirstVisibleItemPosition());
                    if (firstView != null && firstView.findViewById(R.id.avatar_foreground) != null) {
                        firstView.findViewById(R.id.avatar_foreground).setVisibility(View.VISIBLE);
                    }
                }
                mIsAnimPlaying = false;
            }
        });
        objectAnimator.start();
    }

    public final void playAnimOfFoldBgChooseLayout() {
        if (mBgChooseLayout == null) {
            return;
        }
        // 恢复recyclerView滑动
        mCanScrollVertically = true;
        // Set before starting so that clicks and back presses during the slide are ignored until
        // onAnimationEnd.
        mIsAnimPlaying = true;
        // 收缩动画开始前就把头像之下的阴影隐藏
        if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
            View firstView = mLinearLayoutManager.findViewByPosition(mLinearLayoutManager.findFirstVisibleItemPosition());
            if (firstView != null && firstView.findViewById(R.id.avatar_foreground) != null) {
                firstView.findViewById(R.id.avatar_foreground).setVisibility(View.GONE);
            }
        }
        // 执行从上向下的自身平移动画
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mBgChooseLayout,
                View.TRANSLATION_Y, 0, mBgChooseLayout.getHeight());
        objectAnimator.setInterpolator(new DecelerateInterpolator(2f));
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                mBgChooseLayout.setVisibility(View.GONE);
                mIsAnimPlaying = false;
            }
        });
        objectAnimator.start();
    }

    public final int calBgChooseLayoutHeight() {
        // 如果非0则说明recyclerView已经被滑动，这种情况下不对高度进行调整
        if (mLinearLayoutManager.findFirstVisibleItemPosition() != 0) {
            return 0;
        }
        // 屏幕高度减去white_bg在窗口中的y坐标即为选择界面的高度
        View firstView = mLinearLayoutManager.findViewByPosition(mLinearLayoutManager.findFirstVisibleItemPosition());
        if(firstView == null || firstView.findViewById(R.id.white_bg) == null) {
            return 0;
        }
        int[] location = new int[2];
        firstView.findViewById(R.id.white_bg).getLocationInWindow(location);
        // For example, on a 2000 px screen with white_bg's top at window y 700, the panel is 1300
        // px tall.
        return (int)(Utils.getScreenHeight() - location[1]);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                onShareEvent();
                break;
            default:
                // Other items go to the superclass; share consumes the event by returning true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public final void onShareEvent() {
        GATracker.trackEvent("discover", "homepage", "click_share");
        EverHubTrack.INSTANCE.trackClickShareBtn(null);
        // Nothing opens until a response has supplied share info.
        if ( mShareInfo != null ) {
            mShareInfo.enableDisplayMiniAppOnWxMsg();
            mShareInfo.setFromUserHomePage();
            ShareDialogFragment.startShareDialogFragment(
                    this,
                    mShareInfo,
                    mShareUserInfo,
                    new int[] {
                            R.id.share_to_homepage_layout,
                            R.id.dialog_share_report,
                            R.id.dialog_share_stop},
                    R.string.homepage_share_to,
                    true,
                    ""
            );
        }
    }

    @Nullable
    @Override
    public Bitmap onGenerateCardClick() {
        // Share-card generation uses the same first-note capture as the follow screen.
        return getRecentlyNoteCapture();
    }

    @Nullable
    public final Bitmap getRecentlyNoteCapture() {
        // Returns null when there are no notes to capture.
        if (mPublicNoteAdapter == null || mPublicNoteAdapter.isNoteFeedSizeEmpty()) {
            return null;
        }
        int noteIndex = 0;
        // Finds the first adapter position with view type 1 and falls back to position 0 if none
        // has it.
        for (int i = 0; i < mPublicNoteAdapter.getItemCount(); i++) {
            if (mPublicNoteAdapter.getItemViewType(i) == 1) {
                noteIndex = i;
                break;
            }
        }
        Bitmap bitmap = EverHubUtil.INSTANCE.captureRecyclerView(mPublicNoteRv, noteIndex, noteIndex, false);
        if (bitmap != null) {
            // Trims 15 dp from the capture's bottom; at a density of 3, a 400 px capture becomes
            // 355 px tall.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight() - ContextKt.dpToPx(this, 15));
        }
        return bitmap;
    }

    public final Intent getAllNotesIntent() {
        Intent intent = new Intent();
        // Opens the main activity's note-list fragment filtered to all notes. CLEAR_TOP clears the
        // activities above an existing instance of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FRAGMENT_ID", FragmentIDs.NOTE_LIST);
        intent.setClass(this, NavigationManager.Main.getActivityClass());
        intent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_CURRENT_ALL_NOTES);
        return intent;
    }
}
