/*
 * Runs a paged feed screen. onCreate sizes each page from a configured card-holder interval.
 * requestListData then fetches notes and card groups over HTTP inside an RxJava Observable and
 * passes each parsed NoteFeedsModel to NoteFeedsAdapter. The paging fields (mPageBreak,
 * mLastNoteGuid, mLastCardGuid, mHasMoreCardHolder) are read when a request is built and advanced
 * by its response, and resetRequestData clears them before reloading from the top. Loads start
 * from view setup, scrolling to the last item, the retry button, pull to refresh, a login-changed
 * reply and the survey dialog, while mIsLoading and mRequestSeq keep overlapping loads from
 * touching the views.
 */
package com.obnevio.discoveryinxiang;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.util.DpUtil;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;
import com.google.gson.Gson;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.ui.EverHubFollowersUpMsg;
import com.obnevio.discoveryinxiang.ui.EverhubUserSurveyDialog;
import com.obnevio.discoveryinxiang.ui.adapter.NoteFeedsAdapter;
import com.obnevio.discoveryinxiang.ui.adapter.TagsAdapter;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.builder.HttpRequestBaseBuilder;
import com.obnevio.httprequest.response.HttpRequestResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**发现页
 */
public class EverHubFragment extends BaseFragment {

    /**
     * Returned as the fragment name and used as a prefix on scroll log lines.
     */
    public static final String TAG = "NoteFeedsFragment";

    /**
     * Sent as the clientType query parameter of every feed request.
     */
    public static final int CLIENT_TYPE = 4;

    /**
     * Bound used in onCreate: for any positive interval, the derived page asks for more notes than
     * this value.
     */
    public static final int REQUEST_ITEM_MAX_SIZE = 10;//最大请求item数量

    public NoteFeedsAdapter mNoteFeedsAdapter;

    public RecyclerView mFeedsRv;

    public RecyclerView mTagsRv;

    public TagsAdapter mTagsAdapter;

    public ImageView mTagsAll;

    public Group mNetErrorLayout;

    public LinearLayoutManager mLinearLayoutManager;

    /**
     * Guid of the last note in the latest accepted page, sent as lastNoteGuid; emptied by
     * resetRequestData and, in pull-load mode, once the server returns an empty page break.
     */
    public String mLastNoteGuid;

    /**
     * Card-holder id of the last card group received, sent as lastCardHolderId; emptied on reset
     * and, in pull-load mode, once the server reports no more card holders.
     */
    public String mLastCardGuid;

    /**
     * Token copied from the response's notePagination and sent back as notePagination.pageBreak;
     * when it is empty the parameter is omitted.
     */
    public String mPageBreak;

    public SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Static, so all instances share whatever the latest onCreate computed; sent as both
     * notePageSize and notePagination.pageSize.
     */
    public static int mNoteRequestItemSize = 0;//用于请求的笔记数目

    /**
     * Sent as cardHolderPageSize; static like the note size.
     */
    public static int mCardGroupRequestSize = 0;//用于请求的卡片组数目

    /**
     * Copied from the config in onCreate; both request sizes are derived from it.
     */
    public static int mCurCardHolderInterval = 0;//用于请求的卡片组间隔

    public RecyclerView.OnScrollListener mRvOnScrollListener;

    /**
     * Highest last-fully-visible adapter position seen. It is updated on each scroll-state change
     * and once more in onDestroyView before being reported, so it is a position, not a count.
     */
    public int mMaxUserViewCount = 0;//浏览中的最大卡片数目

    /**
     * Sent as withCardHolder; once a response reports no more card holders it stays false until
     * resetRequestData sets it back to true.
     */
    public boolean mHasMoreCardHolder = true;

    public ConstraintLayout mEverhubHomePage;

    public EverhubUserSurveyDialog mEverhubUserSurveyDialog;

    public Group mTagGroup;

    /**
     * True until the first onResume finishes, so the followers message is skipped on that first
     * resume.
     */
    public boolean mIsInit = true;

    public View mRoot;


    /**
     * First and last visible positions at the previous exposure trace; onScrolled traces only when
     * this window changes.
     */
    public int mTopPos;

    public int mBtmPos;


    /**
     * Key prefix; the user id is appended, and the flag is stored in that user's own preference
     * file.
     */
    public static final String PREF_USER_SURVEY = "pref_user_survey";

    /**
     * Set on entry to requestListData and checked first there, so only one feed request runs at a
     * time.
     */
    public boolean mIsLoading = false;

    /**
     * Sequence of the latest request; responses of older requests are ignored.
     */
    private int mRequestSeq = 0;

    @Override
    public int getDialogId() {
        return 6375;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurCardHolderInterval = EverhubConfigManager.getInstance().getEverhubConfig().cardHolderInterval;
        // With an interval of 3, 10 / 3 + 1 gives 4 card groups and 12 notes per page; an interval
        // of 10 gives 2 groups and 20 notes. Any interval above 10 asks for one group of that many
        // notes.
        if (mCurCardHolderInterval <= REQUEST_ITEM_MAX_SIZE) {
            mCardGroupRequestSize = REQUEST_ITEM_MAX_SIZE / mCurCardHolderInterval + 1;
        } else {
            mCardGroupRequestSize = 1;
        }
        // Keeps the note page size a whole multiple of the interval.
        mNoteRequestItemSize = mCardGroupRequestSize * mCurCardHolderInterval;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = LayoutInflater.from(getActivity()).inflate(R.layout.everhub_homepage, container, false);
        mEverhubHomePage = mRoot.findViewById(R.id.everhub_home_page);
        mSwipeRefreshLayout = mRoot.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
        // The spinner shows from the start because onActivityCreated fires the first load; only
        // the current request's onComplete or onError hides it.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GATracker.trackEvent("discover", "shitang", "refresh");
                mSwipeRefreshLayout.setRefreshing(true);
                // With the pull-load config flag on, a refresh requests the next page with the
                // current cursors and passes true to addData. Otherwise the cursors are cleared
                // and the list reloads from the top.
                if (ConfigurationManager.getInstance().getConfig("discovery_home_list_pull_loadMore_enabled", false)) {
                    requestListData(true);
                    GATracker.trackEvent("discover", "do_refresh", "");
                } else {
                    mPageBreak = "";
                    // Clearing the flag lets the reload pass requestListData's guard even while an
                    // earlier request is pending; the new, higher sequence number then turns the
                    // earlier request's callbacks into no-ops.
                    mIsLoading = false;
                    resetRequestData();
                }
            }
        });
        return mRoot;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRoot.findViewById(com.radaee.R.id.search_bar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchEverhubSearchActivity();
            }
        });


        mFeedsRv = mRoot.findViewById(R.id.feeds_rv);
        mNetErrorLayout = mRoot.findViewById(R.id.net_error_layout);
        // Retry keeps the current cursors, because a failure never changes them, so the same page
        // is asked for again.
        mRoot.findViewById(R.id.net_error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestListData(false);
            }
        });
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        // The adapter is given the same layout manager that the scroll listener queries for
        // visible positions.
        mNoteFeedsAdapter = new NoteFeedsAdapter(mLinearLayoutManager);
        mFeedsRv.setLayoutManager(mLinearLayoutManager);
        mFeedsRv.setAdapter(mNoteFeedsAdapter);

        mTagsAll = mRoot.findViewById(R.id.tags_header);
        mTagsAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EverhubTagsActivity.start(v.getContext(), "hometop");
            }
        });
        mTagGroup = mRoot.findViewById(R.id.tags_group);
        mTagsRv = mRoot.findViewById(R.id.tags);
        mTagsAdapter = new TagsAdapter();
        // The tag strip is hidden when loading fails or returns no hot tags, and shown with the
        // data otherwise.
        EverhubTagsInfoLoader.getInstance().loadPopTags(new EverhubTagsInfoLoader.PopTagListCallback() {
            @Override
            public void onPopTagListLoaded(PopTagList popTagList) {
                if (popTagList != null && popTagList.hotTagDetail != null && popTagList.hotTagDetail.size() != 0) {
                    mTagGroup.setVisibility(View.VISIBLE);
                    mTagsAdapter.addData(popTagList);
                    mTagsAdapter.notifyDataSetChanged();
                } else {
                    mTagGroup.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPopTagListFailed() {
                mTagGroup.setVisibility(View.GONE);
            }
        });

        mTagsRv.setAdapter(mTagsAdapter);
        mTagsRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                // The first tag gets a 20dp left inset, and every tag gets a 10dp gap on its
                // right.
                if (pos == 0) {
                    outRect.set(DpUtil.dip2px(getContext(), 20), 0, DpUtil.dip2px(getContext(), 10), 0);
                } else {
                    outRect.set(0, 0, DpUtil.dip2px(getContext(), 10), 0);
                }

            }
        });
        mTagsRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRvOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LOGGER.info(TAG + " " + mLinearLayoutManager.findLastCompletelyVisibleItemPosition() + "  " + mNoteFeedsAdapter.getItemCount());
                // The next page loads when scrolling settles with the last item fully visible.
                // With an empty list both sides are -1 (NO_POSITION), so a scroll-state change on
                // an empty list also requests data. The loading guard drops the call if a load is
                // running.
                if (mLinearLayoutManager.findLastCompletelyVisibleItemPosition() == mNoteFeedsAdapter.getItemCount() - 1) {
                    requestListData(false);
                }
                // A -1 from an empty list never lowers the stored maximum.
                mMaxUserViewCount = Math.max(mMaxUserViewCount, mLinearLayoutManager.findLastCompletelyVisibleItemPosition());
            }

            //RecyclerView滑动时曝光笔记卡片
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Exposure tracing runs on every scroll callback but reports only when the visible
                // window differs from the last one traced.
                mNoteFeedsAdapter.setIsScrolled();
                int topItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                int bottomItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                //先判断是否检测到可视区内items的位置
                if (topItemPosition != -1 && bottomItemPosition != -1
                        //曝光上报条件：可视区内items的位置与前一次不同
                        && (topItemPosition != mTopPos || bottomItemPosition != mBtmPos)) {
                    //顶部位置增大时上报顶部条目，否则上报底部条目
                    if (mTopPos < topItemPosition) {
                        // From window 3–7 to 4–8 the top grew, so item 4 is traced; going back to
                        // 3–7 traces item 7, the new bottom.
                        mNoteFeedsAdapter.traceNoteView(topItemPosition);
                    } else {
                        mNoteFeedsAdapter.traceNoteView(bottomItemPosition);
                    }
                    // Stored only after a trace, so small scrolls within the same window report
                    // nothing.
                    mTopPos = topItemPosition;
                    mBtmPos = bottomItemPosition;
                }
            }
        };
        mFeedsRv.addOnScrollListener(mRvOnScrollListener);
        // The first page is requested after the scroll listener is attached, so paging and tracing
        // are live once data arrives.
        requestListData(false);
        // The survey flag is written true right after the interest request is sent, so whether or
        // not that request succeeds or shows a dialog, the check is not repeated for this user.
        SharedPreferences preferences = Preferences.getPreferences(String.valueOf(Global.accountManager().getAccount().info().getUserId()));
        boolean hasDisplayUserSurvey = preferences.getBoolean(PREF_USER_SURVEY + getAccount().info().getUserId(), false);

        if (!hasDisplayUserSurvey) {
            requestUserSurveyData();
            preferences.edit().putBoolean(PREF_USER_SURVEY + getAccount().info().getUserId(), true).apply();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The survey dialog, if inflated, is told the new orientation on every device, before the
        // tablet early return.
        if (mEverhubUserSurveyDialog != null) {
            mEverhubUserSurveyDialog.refreshByOrientation(newConfig.orientation);
        }
        // Tablets keep their current image mode.
        if(TabletUtil.isTablet()){
            return;
        }
        // On phones, landscape always uses large images; portrait uses them only when the adapter
        // reports fewer than 2 banners, so 0 or 1 banners means large and 2 or more means not.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 切换到横屏时，设置adapter 为大图模式并刷新adapter
            mNoteFeedsAdapter.setWebLargeImgMode(true);
            mNoteFeedsAdapter.notifyDataSetChanged();
        } else {
            // 切换到竖屏时，根据banner数量设置大图模式并刷新adapter
            mNoteFeedsAdapter.setWebLargeImgMode(mNoteFeedsAdapter.getBannerSize() < 2);
            mNoteFeedsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restarts paging from the top. Removing then re-adding the scroll listener restores it after
     * the end-of-list path detached it, without registering it twice. The note and card cursors
     * and mHasMoreCardHolder are reset before the request. mPageBreak and mIsLoading are left as
     * they are, so callers clear them first as needed.
     */
    public final void resetRequestData() {
        mFeedsRv.removeOnScrollListener(mRvOnScrollListener);
        mFeedsRv.addOnScrollListener(mRvOnScrollListener);
        mLastNoteGuid = "";
        mLastCardGuid = "";
        mNoteFeedsAdapter.resetFlags();
        mHasMoreCardHolder = true;
        requestListData(false);
    }

    public final void ifShowFollowersUpMsg() {
        // Called from onResume on every resume except the first, while the fragment is visible.
        EverHubFollowersUpMsg.INSTANCE.ifShowMsg(getActivity());
    }

    public final void launchEverhubSearchActivity() {
        EverHubNoteSearchActivity.launcher(getActivity());
        GATracker.trackEvent("discover", "shitang", "click_search");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A final reading before the maximum position goes out as the value of the show_notecard
        // event.
        mMaxUserViewCount = Math.max(mMaxUserViewCount, mLinearLayoutManager.findLastCompletelyVisibleItemPosition());
        GATracker.trackEvent("discover", "shitang", "show_notecard", mMaxUserViewCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the first resume after creation and any resume while the fragment is not visible.
        if(!mIsInit&& isVisible()) {
            ifShowFollowersUpMsg();
        }
        mIsInit = false;
    }

    /**
     * Runs one feed page request. The HTTP call is enqueued inside an Observable subscribed on the
     * io scheduler, and the parsed body is observed on the main thread. There the reply either
     * restarts paging, is ignored, or is added to the adapter while the cursors advance.
     * fromSwipeRefreshLayout only changes the addData argument, and only with the pull-load flag
     * on.
     */
    public final void requestListData(boolean fromSwipeRefreshLayout) {
        // This is the only guard against overlapping loads. Scroll-to-bottom, retry, swipe refresh
        // and reset can all arrive here. The flag is cleared only in onError, in onComplete, on
        // the login-changed path and on a pull to refresh, which supersedes a request in flight.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // Each call takes a new sequence number, and every observer callback compares it with
        // mRequestSeq. If request 1 is pending and a refresh starts request 2, request 1's onNext,
        // onError and onComplete all return early.
        final int requestSeq = ++mRequestSeq;
        Observable.create(new ObservableOnSubscribe<NoteFeedsModel>() {
            @Override
            public void subscribe(ObservableEmitter<NoteFeedsModel> emitter) throws Exception {
                String serverUrl = Global.accountManager().getAccount().info().getServiceUrl();
                LOGGER.info("serverUrl is " + serverUrl);
                // If reading the token throws, it stays empty and the request still goes out with
                // an empty auth cookie.
                String authToken = "";
                try {
                    authToken = Global.accountManager().getAccount().info().getAuthToken();
                } catch (Exception exception) {
                    LOGGER.error("Got Exception in doPost while building request", exception);
                }
                HttpRequestBaseBuilder builder = HttpRequest.getInstance()
                        .get()
                        .url(serverUrl + "/third/discovery/client/restful/public/v2/discovery/homepage")
                        .header("with-clipper", "true")
                        .header("Cookie", "auth=" + authToken);
                builder.param("notePageSize", String.valueOf(mNoteRequestItemSize));
                builder.param("notePagination.pageSize", String.valueOf(mNoteRequestItemSize));
                builder.param("clientType", String.valueOf(CLIENT_TYPE));
                // The version code falls back to 0 if the package lookup throws; API 28 and above
                // read the long version code, older releases the int field.
                long versionCode = 0L;
                try {
                    PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(Evernote.getEvernoteApplicationContext().getPackageName(), 0);
                    versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.param("versionNumber", String.valueOf(versionCode));
                // Empty cursors are left out, so after a reset the request carries no position at
                // all.
                if (!TextUtils.isEmpty(mPageBreak)) {
                    builder.param("notePagination.pageBreak", String.valueOf(mPageBreak));
                }
                if (!TextUtils.isEmpty(mLastNoteGuid)) {
                    builder.param("lastNoteGuid", mLastNoteGuid);
                }
                if (!TextUtils.isEmpty(mLastCardGuid)) {
                    builder.param("lastCardHolderId", mLastCardGuid);
                }
                builder.param("withCardHolder", String.valueOf(mHasMoreCardHolder));
                builder.param("cardHolderPageSize", String.valueOf(mCardGroupRequestSize));
                // The enqueue callbacks drive the emitter, so the Observable ends only when the
                // HTTP call answers or the 60-second timeout fires.
                builder.enqueue(new HttpRequestResponse() {
                            @Override
                            public void onSuccess(int code, String content) {
                                LOGGER.info("everhub_list_data 请求结束：" + content);
                                // A superseded request leaves the views to the latest one.
                                if (requestSeq == mRequestSeq) {
                                    mNetErrorLayout.setVisibility(View.GONE);
                                    mFeedsRv.setVisibility(View.VISIBLE);
                                }
                                // Gson parses the whole body into the model; onNext then runs on
                                // the main thread, followed by onComplete.
                                emitter.onNext(new Gson().fromJson(content, NoteFeedsModel.class));
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(int code, String content) {
                                LOGGER.info("everhub_list_data 请求异常：" + content);
                                // A failure is passed on as a bare Throwable, so onError logs a
                                // null message and clears the loading state while the cursors stay
                                // put.
                                emitter.onError(new Throwable());
                                if (requestSeq == mRequestSeq) {
                                    mNetErrorLayout.setVisibility(View.VISIBLE);
                                    mFeedsRv.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .timeout(60 * 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NoteFeedsModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NoteFeedsModel noteFeedsModel) {
                        // A reply from a superseded request is discarded before any cursor or
                        // adapter change.
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        // LOGIN_STATUS_CHANGED discards the page and restarts from the top.
                        // Clearing mIsLoading first lets resetRequestData's new request pass the
                        // guard, and its higher sequence makes this stream's onComplete a no-op.
                        if (noteFeedsModel.commonResponse != null
                                && !TextUtils.isEmpty(noteFeedsModel.commonResponse.commonCode)
                                && noteFeedsModel.commonResponse.commonCode.equals("LOGIN_STATUS_CHANGED")) {
                            mPageBreak = "";
                            mIsLoading = false;
                            resetRequestData();
                            return;
                        }
                        // A page missing either list is dropped without touching the cursors;
                        // onComplete still clears the loading flag.
                        if (noteFeedsModel.blogNote == null || noteFeedsModel.cardHolder == null) {
                            LOGGER.info("obnevio_feeds onNext ：userHomePageInfo is null");
                            return;
                        }
                        if (noteFeedsModel.notePagination != null) {
                            mPageBreak = noteFeedsModel.notePagination.pageBreak;
                        }
                        mNoteFeedsAdapter.addData(fromSwipeRefreshLayout && ConfigurationManager.getInstance().getConfig("discovery_home_list_pull_loadMore_enabled", false), noteFeedsModel);
                        // Latches false: after the server reports no more card holders, later
                        // pages send withCardHolder=false until resetRequestData.
                        if (mHasMoreCardHolder) {
                            mHasMoreCardHolder = noteFeedsModel.hasMoreCardHolder;
                        }
                        LOGGER.info("everhub_request suc ：noteFeedsModel.blogNote : " + noteFeedsModel.blogNote.size());
                        LOGGER.info("everhub_request suc ：noteFeedsModel.cardGroupInfo : " + noteFeedsModel.cardHolder.size());

                        // The cursors advance to the last item of each non-empty list; an empty
                        // list leaves the previous cursor in place.
                        if (noteFeedsModel.blogNote != null && noteFeedsModel.blogNote.size() != 0) {
                            mLastNoteGuid = noteFeedsModel.blogNote.get(noteFeedsModel.blogNote.size() - 1).noteGuid;
                        }
                        if (noteFeedsModel.cardHolder != null && noteFeedsModel.cardHolder.size() != 0) {
                            mLastCardGuid = String.valueOf(noteFeedsModel.cardHolder.get(noteFeedsModel.cardHolder.size() - 1).CardHolderId);
                        }
                        // In pull-load mode an exhausted list clears its cursor, so the next load
                        // starts that list over. In the default mode an empty page break tells the
                        // adapter there is no more and detaches the scroll listener, so scrolling
                        // stops requesting until resetRequestData re-adds it.
                        if (ConfigurationManager.getInstance().getConfig("discovery_home_list_pull_loadMore_enabled", false)) {
                            if (noteFeedsModel.notePagination != null && TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak)) {
                                mLastNoteGuid = "";
                            }
                            if (!noteFeedsModel.hasMoreCardHolder) {
                                mLastCardGuid = "";
                            }
                        } else {
                            mNoteFeedsAdapter.setHasMore(noteFeedsModel.notePagination != null && !TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak));
                            if (noteFeedsModel.notePagination != null && TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak)) {
                                mFeedsRv.removeOnScrollListener(mRvOnScrollListener);
                            }
                        }
                        LOGGER.info("obnevio_feeds onNext ：" + noteFeedsModel.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGGER.info("obnevio_feeds 请求结束 onError ：" + e.getMessage());
                        // Also reached when no reply arrives within the 60-second timeout; a
                        // superseded request leaves the spinner and flag to the newer one.
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        mIsLoading = false;
                    }

                    @Override
                    public void onComplete() {
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        // Hides the spinner and reopens the loading guard only for the current
                        // request.
                        mSwipeRefreshLayout.setRefreshing(false);
                        mIsLoading = false;
                    }
                });
    }

    /**
     * Get interestTags to show userSurvey
     */
    public final void requestUserSurveyData() {
        // Token errors are swallowed, leaving an empty auth header.
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
        }
        // Unlike the feed request, the token goes in an auth header rather than a cookie.
        HttpRequest.getInstance().get()
                .header("auth", authToken)
                .url(Global.accountManager().getAccount().info().getServiceUrl() + "/third/discovery/client/restful/public/blog-user/tags-of-interest")
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onSuccess(int code, String content) {
                        LOGGER.info("requestUserSurveyData : " + content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            JSONObject commonRes = jsonObject.getJSONObject("commonResponse");
                            // Only a commonCode of NOT_INITIALIZED opens the survey. A malformed
                            // body or missing field throws JSONException, which is only printed,
                            // and a failed request does nothing.
                            boolean isInterestTagsEmpty = commonRes.getString("commonCode").equals("NOT_INITIALIZED");
                            if (isInterestTagsEmpty) {
                                displayUserSurveyDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String content) {

                    }
                });
    }


    /**
     * Inflates the survey from its ViewStub only when the config lists at least one interest tag
     * option; an empty or null list returns without showing anything.
     */
    public void displayUserSurveyDialog() {
        if (EverhubConfigManager.getInstance().getEverhubConfig().tagOfInterestOption == null || EverhubConfigManager.getInstance().getEverhubConfig().tagOfInterestOption.size() == 0) {
            return;
        }
        ViewStub viewStub = (ViewStub) mRoot.findViewById(R.id.everhub_user_survey_view_stub);

        // The reference is kept so onConfigurationChanged can forward orientation changes to the
        // dialog.
        mEverhubUserSurveyDialog = (EverhubUserSurveyDialog) viewStub.inflate().findViewById(R.id.survey_dialog);
        mEverhubUserSurveyDialog.setOnDialogClickListener(new EverhubUserSurveyDialog.OnRefreshNotifyListener() {
            @Override
            public void onRefresh() {
                // Only the page break is cleared here; if a load is still in flight,
                // requestListData's guard returns without starting the reload.
                mPageBreak = "";
                resetRequestData();
            }
        });
    }

}
