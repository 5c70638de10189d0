/*
 * Runs the launch splash screen. It shows a splash image or an ad with a skip countdown, runs the
 * launch-blocking work (a data-usage consent dialog and an OEM engine refresh capped at five
 * seconds), and then forwards to the main activity once the user has agreed to the privacy policy.
 * Two gates control the handoff. resumeMainLaunchFlow takes effect once, guarded by an atomic
 * flag, whether it is reached from onCreate or after the blocking tasks complete. The splash stage
 * ends when notifyMainActivityLock sets mIsSplashFinished and wakes a background thread waiting on
 * MAIN_ACTIVITY_LOCK. Each presenter and ad callback reaches that notify directly, through a timer
 * or after a configured delay, and a clicked deep link travels to the main activity as an intent
 * extra.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.android.rx.RxCache;
import com.evernote.android.rx.Transformers;
import com.evernote.client.BootstrapUtils;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.engine.EngineBroker;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.messages.EvernoteEmployeeDialogActivity;
import com.evernote.ui.ads.AdsCoordinator;
import com.evernote.ui.ads.AdsListModel;
import com.evernote.ui.ads.MediaResDownloader;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.splash.ISplashView;
import com.evernote.ui.splash.SplashPresenter;
import com.evernote.ui.splash.SplashUtils;
import com.evernote.util.ChinaUtils;
import com.evernote.util.EDAMUsage;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.TextUtil;
import com.evernote.util.ThreadUtil;
import com.evernote.util.WidgetTracker;
import com.evernote.util.http.NetworkRestrictions;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.IPrivacyAgreeListener;
import com.obnevio.privacy.PrivacyUtil;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Acts at once as the splash view driven by SplashPresenter, the click listener for the skip and
 * not-interested buttons, and the receiver of ad-data callbacks; several of those callbacks may
 * arrive off the UI thread, which is why they post their view changes.
 */
public class HomeActivity extends BetterActivity implements ISplashView, View.OnClickListener, AdsCoordinator.OnAdsDataCallBack {

    public static final Logger LOGGER = Logger.getLogger(HomeActivity.class);

    /**
     * True on non-public builds; only gates extra debug logging in onCreate and onStart.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * Saved-state key recording that the main activity was started for a result in multi-window
     * mode; when a restored bundle carries it, redirectToMainActivity finishes instead of
     * launching the main activity again.
     */
    public static final String CREATED_IN_MULTIWINDOW_SI = "CREATED_IN_MULTIWINDOW_SI";

    /**
     * RxCache key for the launch-blocking completable; createTasksBlockingLaunch looks it up first
     * and returns any cached value instead of building a new refresh chain.
     */
    public static final String SPLASH_SCREEN_NETWORK_OBSERVABLE = "SplashScreenNetworkObservable";

    /**
     * Request code used when the main activity is started in multi-window mode; onActivityResult
     * finishes this activity for any result.
     */
    public static final int MULTI_WINDOW_REQUEST_CODE = 2000;

    /**
     * Intent extra carrying mClickedLink to the main activity; the value is null unless a
     * deep-link ad was clicked.
     */
    public static final String ADS_LINK_EXTRA = "ads_clicked_link";

    public SplashPresenter mSplashPresenter;

    public ImageView mResImg;

    public TextView mSkipBtn;

    public TextView mNotInterestBtn;

    /**
     * Set once an ad has been placed in the image view; display then keeps the ad views and
     * cancels the splash animation rather than drawing the splash bitmap over the ad.
     */
    public boolean mIsAdImgSet;

    /**
     * Kept together with mAdMediaType so onConfigurationChanged can reload the ad for the new
     * orientation.
     */
    public File mAdFile;

    public int mAdMediaType;

    /**
     * True while the privacy dialog is open; it stops goToMainActivity and showPrivacyDialogIfNeed
     * from opening a second one, and both dialog callbacks clear it.
     */
    public boolean mIsShowPrivacy = false;

    /**
     * Set by the download callback; the download timeout in displayAd reads it to decide whether
     * to give up on the ad.
     */
    public boolean isAdResLoaded = false;

    public static final long SPLASH_LOGO_ANIM_DUR = 300L;
    public static final long SPLASH_RES_ANIM_DUR = 300L;
    /**
     * Set by adFailed; a download that finishes afterwards is dropped so a late ad never appears
     * after the fallback started.
     */
    public boolean mStageDisplayError = false;
    /**
     * Set when the window leaves multi-window mode, so the following display call shows the image
     * without the fade-in.
     */
    public boolean mDisplayWithoutAnim = false;

    /**
     * True while a web page opened from an ad is in front; notifyMainActivityLock still marks the
     * stage finished but does not wake the waiter until onResume clears this flag and notifies
     * again.
     */
    public boolean mIsGotoAdLink = false;
    // Waited on before going to the main activity; notified once the splash / ad stage is finished
    public static final Object MAIN_ACTIVITY_LOCK = new Object();

    @Inject
    public GooglePlayServicesResolver mResolver;

    /**
     * Makes resumeMainLaunchFlow one-shot, since both onCreate and getProviderUpdateCompletable
     * can reach it.
     */
    public AtomicBoolean mHasResumedMainLaunchFlow = new AtomicBoolean(false);

    /**
     * Set when the main activity is started for a result in multi-window mode, and written to
     * saved state in onSaveInstanceState.
     */
    public boolean mStartedInMultiWindow;

    /**
     * Constraint group that shows or hides all the ad views together.
     */
    public Group mAdsViewGroup;

    /**
     * Shown after the user refuses the privacy policy; showPrivacyDialogIfNeed makes a click on it
     * reopen the dialog.
     */
    public View mPrivacyPolicyMask;

    /**
     * Drives the ad display time; the skip and not-interested clicks cancel it, and onDestroy
     * cancels and clears it.
     */
    public CountDownTimer mCountDownTimer;

    /**
     * Deep link of a clicked ad, forwarded to the main activity by realGoToMainActivity.
     */
    public String mClickedLink;

    /**
     * Set by notifyMainActivityLock; the waiting thread loops on it, so a notify that happens
     * before the wait starts is not lost.
     */
    public boolean mIsSplashFinished = false;

    /**
     * Reports to the base activity that this screen needs no signed-in account.
     */
    @Override
    public boolean isLoginRequired() {
        return false;
    }

    /**
     * Mutable holder written from inside refreshOEM's operators so the timeout and error handler
     * can tell which step produced a value; null means that step never emitted.
     */
    public static class RefreshOEMReturnValues {
        public Boolean mRefreshCallbackCalled = null;
        public Boolean mHasMessagesReturnValue = null;
    }

    /**
     * Builds the data-usage consent dialog. OK records consent and starts the blocking tasks,
     * while Exit finishes the activity. Because the dialog cannot be cancelled, the user must
     * choose one. Other ids go to the base class.
     */
    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog;
        switch (id) {
            case FragmentIDs.FragmentDialogs.CHINA_DATA_LAUNCH:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.china_network_dialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ChinaUtils.saveUserAgreedToNetworkUse(HomeActivity.this);
                                performTasksBlockingLaunch();
                            }
                        })
                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create();
                break;
            default:
                return super.buildDialog(id);
        }
        return dialog;
    }

    /**
     * True only when no account is logged in and bootstrap information is not yet available. For
     * example, a logged-out user with no bootstrap gives true, which extends the landing screen.
     */
    public static boolean needBootstrap() {
        boolean isLogin = Global.accountManager().isLoggedIn();

        return !isLogin && !BootstrapUtils.isBootstrapAvailable();
    }

    /**
     * Opens an ad link. A supported deep link goes through EngineUrlHelper when an account is
     * logged in, and any other case opens the web activity. An empty link does nothing, and a null
     * intent is not started.
     */
    public static void processAdsLink(Context context, String link) {
        if (TextUtil.isEmpty(link)) {
            return;
        }
        Intent intent;
        if (EngineUrlHelper.isSupportedDeepLink(link) && Global.accountManager().isLoggedIn()) {
            intent = EngineUrlHelper.getIntentForDeepLink(Global.accountManager().getAccount(), context, link);
        } else {
            intent = WebActivity.createWebActivityIntent(context, Uri.parse(link));
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the injected fields are set before any
        // base-class setup.
        Components.INSTANCE.find(this, HomeActivityComponent.class).inject(this);

        Intent intentFromStart = getIntent();
        // Only a launcher start (ACTION_MAIN) is reported to NetworkRestrictions as an app launch.
        if (intentFromStart != null && Intent.ACTION_MAIN.equals(intentFromStart.getAction())) {
            NetworkRestrictions.instance().onAppLaunched();
        }

        // Outside the expanded tablet state the screen is locked to portrait;
        // onConfigurationChanged reapplies the same rule.
        if (!TabletUtil.isExpandedState()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        Intent newIntent = getIntent();

        // A brought-to-front intent means an existing task is coming forward; this splash finishes
        // at once and none of the setup below runs.
        if ((newIntent != null) && ((newIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            finish();
            return;
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_layout);

        mPrivacyPolicyMask = findViewById(R.id.privacy_policy_mask);

        mResImg = findViewById(R.id.res_img);
        // Until an ad arrives, a click on the image only records analytics; setAdOnClickEvent
        // later replaces this listener.
        mResImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.trackEvent("launch_screen", "click_launch_screen", "");
            }
        });
        mSkipBtn = findViewById(R.id.skip_btn);
        mNotInterestBtn = findViewById(R.id.not_interest);
        mSkipBtn.setOnClickListener(this);
        mNotInterestBtn.setOnClickListener(this);
        mAdsViewGroup = findViewById(R.id.ads_view_group);

        // In multi-window mode the animation is skipped. The image becomes GONE rather than
        // INVISIBLE, because INVISIBLE keeps its space so it can fade in later.
        boolean isInMultiWindowMode = getIsInMultiWindowMode();
        boolean playAnim = !isInMultiWindowMode;

        mResImg.setVisibility(playAnim ? View.INVISIBLE : View.GONE);
        // Attached before display so the presenter can call back into display, displayAd and the
        // other ISplashView methods.
        mSplashPresenter = new SplashPresenter();
        mSplashPresenter.attach(this);

        if (playAnim) {
            mAdsViewGroup.setVisibility(View.VISIBLE);
            mSplashPresenter.display();
        } else {
            mAdsViewGroup.setVisibility(View.INVISIBLE);
        }

        // Both the ad views and the not-interested button start hidden here; displayAd or
        // displayCachedAd shows them once an ad is ready.
        mNotInterestBtn.setVisibility(View.GONE);
        mAdsViewGroup.setVisibility(View.GONE);

        // Ends the splash stage after the configured splash_stay_dur (1000 ms by default),
        // whatever the ad callbacks have done by then.
        mResImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyMainActivityLock();
            }
        }, ConfigurationManager.getInstance().getConfig("splash_stay_dur", 1000L));

        WidgetTracker.trackOpenApp(newIntent);

        // After a process kill and relaunch with bootstrap available, the saved state goes
        // straight into the launch flow so a multi-window restore can be detected.
        if (savedInstanceState != null && BootstrapUtils.isBootstrapAvailable()) {
            // In this case the app was killed and is being relaunched so we should run through the process routing
            resumeMainLaunchFlow(savedInstanceState);
            return;
        } else {
            boolean blockUsage = ChinaUtils.needToBlockDataUsage(this);
            boolean shouldExtend = OEMEngine.getInstance().shouldExtendLoadingForLanding(getApplicationContext());

            // Any one condition keeps the landing screen up until the blocking tasks finish. For
            // example, when data use is not blocked, the OEM engine asks for no extension and a
            // user is logged in, this is false and the flow resumes at once.
            boolean extendLanding = blockUsage || shouldExtend || needBootstrap();

            // Start the engines on a background thread after a delay
            final Runnable taskInOnCreate = () -> {
                LOGGER.debug("onCreate - calling fireUpEngines");
                EngineBroker.fireUpEngines(HomeActivity.this);
            };
            // The engines start 1500 ms later on a background thread, independent of the redirect.
            ThreadUtil.runAfterDelayOnBackgroundThread(1500, taskInOnCreate);

            if (DEBUG) {
                LOGGER.debug("onCreate - blockUsage = " + blockUsage + "; shouldExtend = " + shouldExtend
                        + "; extendLanding = " + extendLanding);
            }

            if (!extendLanding) {
                // otherwise the flow is resumed by getProviderUpdateCompletable once the blocking tasks are done
                resumeMainLaunchFlow(null);
            }
        }
    }

    /**
     * True only when a restored bundle exists and carries the multi-window flag.
     */
    public final boolean previouslyStartedFromMultiwindow(@Nullable Bundle bundleFromRestore) {
        return bundleFromRestore != null && bundleFromRestore.getBoolean(CREATED_IN_MULTIWINDOW_SI);
    }

    @TargetApi(Build.VERSION_CODES.N)

    /**
     * Redirects to the main activity if everything is in place.
     * Otherwise, finishes. Should generally be called only from the
     * UI thread!
     *
     * @param bundleFromRestore the (possibly null) bundle from a possible Instance Restore
     */
    public void redirectToMainActivity(@Nullable Bundle bundleFromRestore) {
        // There are three outcomes. The activity finishes when the redirect is suppressed or it
        // was restored after a multi-window launch. It waits off the UI thread for the splash
        // stage when that has not ended and the launch did not come from a browser scheme.
        // Otherwise it goes to the main activity at once.
        Intent intent = getIntent();

        // Skip the redirect if the caller explicitly asked for it
        boolean forceNoGatekeeper =
                intent.getBooleanExtra("EXTRA_FORCE_NO_REDIRECT_TO_MAIN", false);

        if (forceNoGatekeeper || previouslyStartedFromMultiwindow(bundleFromRestore)) {
            finish();
        } else if (!mIsSplashFinished && !SplashPresenter.isFromBrowserScheme) {
            LOGGER.info("ads_flow 等待广告处理逻辑完成");
            ThreadUtil.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    // Waiting under the same monitor that notifyMainActivityLock uses is required
                    // for wait and notifyAll. The loop re-checks the flag, so an early notify or a
                    // spurious wakeup cannot cause a missed or premature exit. An interrupt ends
                    // the wait and still proceeds.
                    synchronized (MAIN_ACTIVITY_LOCK) {
                        try {
                            while (!mIsSplashFinished) {
                                MAIN_ACTIVITY_LOCK.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Switches back to the UI thread because goToMainActivity starts
                        // activities and may show a dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goToMainActivity();
                            }
                        });
                    }
                }
            });
        } else {
            LOGGER.info("ads_flow 初始化完毕，开始尝试跳主页");
            goToMainActivity();
            LOGGER.info("ads_flow 直接跳主页");
        }
    }

    /**
     * Proceeds only after privacy consent. Without consent it opens the dialog unless one is
     * already showing, and the dialog's agree callback then calls realGoToMainActivity.
     */
    public final void goToMainActivity() {
        if (PrivacyUtil.checkIsAgree()) {
            realGoToMainActivity();
        } else if (!mIsShowPrivacy) {
            showPrivacyDialogIfNeed();
        }

    }

    public final void realGoToMainActivity() {
        LOGGER.info("splash_time : 开始跳转主页 " + System.currentTimeMillis());
        Intent intent = new Intent("com.obnevio.everconnection.action.DUMMY_ACTION");

        // Carries the clicked deep link, or null, to the main activity.
        intent.putExtra(ADS_LINK_EXTRA, mClickedLink);

        intent.setClass(this, NavigationManager.Main.getActivityClass());
        // In multi-window mode the main activity is started for a result and this activity stays
        // alive until onActivityResult; otherwise it finishes right after starting the main
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.isInMultiWindowMode()) {
            mStartedInMultiWindow = true;
            startActivityForResult(intent, MULTI_WINDOW_REQUEST_CODE);
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The immersive flags are reapplied on every resume because the system bars can come back
        // while the activity is in the background.
        hideStatusAndNaviBar();
        EDAMUsage.getInstance().loginInfoEvent(getAccount());

        // On return from an ad's web page, the flag is cleared first so the notify below is not
        // deferred again; this releases the waiting redirect.
        if (mIsGotoAdLink) {
            mIsGotoAdLink = false;
            notifyMainActivityLock();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persists the multi-window launch so a restored instance finishes instead of launching
        // the main activity a second time.
        outState.putBoolean(CREATED_IN_MULTIWINDOW_SI, mStartedInMultiWindow);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. Repeats are harmless for the launch flow: the blocking completable
        // is looked up in RxCache first, and resumeMainLaunchFlow acts once.
        if (ChinaUtils.needToBlockDataUsage(this)) {
            if (DEBUG) {
                LOGGER.debug("onStart - showing DATA_LAUNCH dialog");
            }
            betterShowDialog(FragmentIDs.FragmentDialogs.CHINA_DATA_LAUNCH);
        } else {
            performTasksBlockingLaunch();
        }
    }

    /**
     * Runs the blocking tasks while visible, then resumes the launch flow on the main thread.
     * Errors are swallowed so a failed refresh never stalls the chain.
     */
    public final void performTasksBlockingLaunch() {
        // don't resume the provider update completable until the network is done
        createTasksBlockingLaunch()
                .compose(Transformers.bindCompletableWhileVisible(this))
                .andThen(getProviderUpdateCompletable())
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Returns the cached completable for the tasks that block launch, creating and caching it if needed.
     */
    public Completable createTasksBlockingLaunch() {
        // Used only for the debug log below.
        boolean extendLoadForLanding =
                OEMEngine.getInstance().shouldExtendLoadingForLanding(Evernote.getEvernoteApplicationContext())
                        || needBootstrap();

        LOGGER.debug("createTasksBlockingLaunch - shouldExtend = " + extendLoadForLanding);

        Completable oemEngineCompletable = RxCache.getCompletable(SPLASH_SCREEN_NETWORK_OBSERVABLE);
        if (oemEngineCompletable == null) {
            // Errors are logged and turned into completion, and the work runs on the io scheduler.
            // cache() shares a single upstream run with every later subscriber, ignoreElements
            // returns a Completable, and the result is stored under the RxCache key.
            oemEngineCompletable = HomeActivity.refreshOEM()
                    .onErrorComplete(new Predicate<Throwable>() {
                        @Override
                        public boolean test(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                            LOGGER.error("createTasksBlockingLaunch - error", throwable);
                            return true;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .toObservable()
                    .cache()
                    .ignoreElements()
                    .compose(Transformers
                            .putCompletableInRxCache(SPLASH_SCREEN_NETWORK_OBSERVABLE, this, true));
        }

        return oemEngineCompletable;
    }

    /**
     * Refreshes the OEM Engine and checks it for messages.
     *
     * @return completes on the first result, on timeout or on error
     */
    public static Completable refreshOEM() {
        LOGGER.debug("oemEngineObservable(): start");

        // Shared by the operators below and read by the error handler after a timeout.
        final RefreshOEMReturnValues result = new RefreshOEMReturnValues();

        // Emits only when the refresh reports true, and records that success in the holder.
        Maybe<Boolean> refreshObs = OEMEngine.getInstance().refresh(Evernote.getEvernoteApplicationContext(),
                "HomeActivity")
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Boolean thisBoolean) throws Exception {
                        LOGGER.debug("refreshObs(): filter:" + thisBoolean);
                        return thisBoolean;
                    }
                })
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Boolean thisBoolean) throws Exception {
                        LOGGER.debug("refreshObs/refreshSuccess - OEMEngine - " + thisBoolean);
                        if (thisBoolean) {
                            result.mRefreshCallbackCalled = true;
                        }
                        return thisBoolean;
                    }
                });

        // Records whatever the message check returned, then passes the value on only when there
        // are no messages.
        Maybe<Boolean> messageCheckObs = OEMEngine.getInstance()
                .checkForMessages(Evernote.getEvernoteApplicationContext())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Boolean thisBoolean)
                            throws Exception {
                        result.mHasMessagesReturnValue = thisBoolean;
                        LOGGER.debug(
                                "messageCheckObs/checkHasMessagesCompleted - OEMEngine - mHasMessagesReturnValue = " +
                                        result.mHasMessagesReturnValue);
                        return thisBoolean;
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Boolean thisBoolean) throws Exception {
                        // only passes when there are no messages
                        LOGGER.debug("messageCheckObs(): filter:" + !thisBoolean);
                        return !thisBoolean;
                    }
                });

        LOGGER.debug("oemEngineObservable(): observables constructed");

        // The first value from either source wins: a successful refresh or a "no messages" result.
        // If neither emits within 5000 ms, the timeout error is logged and turned into completion.
        // If both finish empty first, firstElement completes with no timeout.
        return Maybe.merge(refreshObs, messageCheckObs)
                .firstElement()
                .timeout(5000, TimeUnit.MILLISECONDS)
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        LOGGER.debug("oemEngineObservable(): done");
                    }
                })
                .onErrorComplete(new Predicate<Throwable>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        LOGGER.error("oemEngineObservable(): error", throwable);
                        // The message check never answered within the timeout.
                        if (result.mHasMessagesReturnValue == null) {
                            LOGGER.debug("createTasksBlockingLaunch/run - OEMEngine - after delay mHasMessagesReturnValue is null");
                            OEMEngine.getInstance()
                                    .logPreloadEventToAnalytics("check_message_timeout");
                        }

                        // The check reported messages, but no successful refresh arrived in time
                        // to fetch them.
                        if (result.mHasMessagesReturnValue != null && result.mHasMessagesReturnValue && result
                                .mRefreshCallbackCalled == null) {
                            LOGGER.debug("createTasksBlockingLaunch/run - OEMEngine - after delay we were told we had " +
                                    "messages but did not get the messages in time");
                            OEMEngine.getInstance().logPreloadEventToAnalytics("get_message_timeout");
                        }
                        // Every error is swallowed, so callers only ever see completion.
                        return true;
                    }
                }).ignoreElement();
    }

    /**
     * Resumes the rest of the process of main launch. Only the first call has any effect.
     *
     * @param savedInstanceState the (possibly null) restored state, passed on to {@link #redirectToMainActivity(Bundle)}
     */
    public void resumeMainLaunchFlow(final @Nullable Bundle savedInstanceState) {
        // Only internal builds throw when called off the main thread; other builds continue.
        if (!Utils.isMainThread() && Global.features().isInternalBuild()) {
            //for developer debug
            throw new RuntimeException("resumeMainLaunchFlow must be called on UI thread");
        }

        // getAndSet is atomic, so exactly one caller sees false and proceeds; every later call
        // returns here.
        if (mHasResumedMainLaunchFlow.getAndSet(true)) {
            LOGGER.debug("resumeMainLaunchFlow - already called so ignoring call");
            return;
        }
        LOGGER.debug("resumeMainLaunchFlow - running");
        // Redirect
        redirectToMainActivity(savedInstanceState);
        // Runs after the redirect has been started or scheduled.
        EvernoteEmployeeDialogActivity.launchIfNeeded(this);
    }

    public final Completable getProviderUpdateCompletable() {
        // fromAction defers the work until subscription, and subscribeOn moves it to the main
        // thread, which satisfies the thread check in resumeMainLaunchFlow.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LOGGER.debug("getProviderUpdateCompletable(): done!!");
                resumeMainLaunchFlow(null);
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Multi-window mode exists from Nougat on; earlier versions always report false.
     */
    public final boolean getIsInMultiWindowMode() {
        if (SystemUtils.isNougatOrGreater()) {
            return this.isInMultiWindowMode();
        } else {
            return false;
        }
    }

    /**
     * Returns the image's current constraint params, or new 0×0 params pinned to the parent's
     * left, right and top; in ConstraintLayout a 0 size means "match constraints".
     */
    public final ConstraintLayout.LayoutParams getResImgLp() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mResImg.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ConstraintLayout.LayoutParams(0, 0);
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        return layoutParams;
    }

    @Override
    public void display(Bitmap resource) {
        // A null or zero-sized bitmap hides the image and skips both the animation and analytics.
        if (resource == null || resource.getWidth() == 0 || resource.getHeight() == 0) {
            mResImg.setVisibility(View.GONE);
            return;
        }

        // The animation is built at most once, because a non-null animatorSet skips this block. It
        // is also skipped in multi-window mode and after a redisplay that follows leaving
        // multi-window mode.
        if (!mDisplayWithoutAnim && animatorSet == null) {
            if (getIsInMultiWindowMode()) {
                // no animation in multi-window mode
            } else {
                // The set works as a trigger. When it ends, its listener runs the 0→1 alpha fade
                // over 300 ms, making the image visible as the fade starts. Cancelling the set
                // also cancels the fade.
                animatorSet = new AnimatorSet();
                ObjectAnimator resAlpha = ObjectAnimator.ofFloat(mResImg, View.ALPHA, 0, 1);

                animatorSet.setDuration(SPLASH_RES_ANIM_DUR);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        resAlpha.setDuration(SPLASH_RES_ANIM_DUR);
                        resAlpha.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                mResImg.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                LOGGER.info("splash_time : 动画播放完成 " + System.currentTimeMillis());
                            }
                        });
                        resAlpha.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        resAlpha.cancel();
                    }

                });
                animatorSet.start();
                LOGGER.info("splash_time : 闪屏动画开始 " + System.currentTimeMillis());
            }
        }

        LOGGER.info("ads_flow 设置原开屏资源");
        // When an ad is already showing, its views stay visible and the splash animation is
        // cancelled, so the splash bitmap is never drawn over the ad.
        if (mIsAdImgSet) {
            mAdsViewGroup.setVisibility(View.VISIBLE);
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            LOGGER.info("ads_flow 展示广告的时候，取消动画效果");
        } else {
            // Draws the splash bitmap after clipping it to the image view.
            Glide.with(mResImg)
                    .load(SplashUtils.getClippedBmp(mResImg, resource))
                    .into(mResImg);
            mAdsViewGroup.setVisibility(View.GONE);
        }

        // Records analytics only once the user has agreed to the privacy policy.
        if (PrivacyUtil.checkIsAgree()) {
            GATracker.trackEvent("launch_screen", "show_launch_screen", "");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the timer stops onFinish from calling notifyMainActivityLock after the
        // activity is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // Stops any pending fade on the destroyed view.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        if (mSplashPresenter != null) {
            mSplashPresenter.detach();
        }

        MediaResDownloader.getInstance().lazyDownload();

    }

    @Override
    public void displayAd(final int mediaType, final String imgUrl, final String link, final boolean showNotInterest, final AdsCoordinator.CallBack callBack) {
        // Downloads the ad media. On success the ad is shown on the UI thread and its countdown
        // starts; on failure the splash falls back through adFailed.
        MediaResDownloader.getInstance().startDownload(imgUrl, new MediaResDownloader.CallBack() {
            @Override
            public void onResourceReady(final File file) {
                // Set before the error check so a timeout that has not yet fired will not call
                // adFailed as well.
                isAdResLoaded = true;
                // adFailed already ran, whether from the timeout or a failure, so this late file
                // is dropped.
                if (mStageDisplayError) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LOGGER.info("ads_flow 下载广告资源成功");
                        mAdFile = file;
                        mAdMediaType = mediaType;
                        setAdOnClickEvent(link);
                        mIsAdImgSet = true;
                        mAdsViewGroup.setVisibility(View.VISIBLE);
                        GATracker.trackEvent("YX_Ads", "show_Ads", "");
                        if (showNotInterest) {
                            mNotInterestBtn.setVisibility(View.VISIBLE);
                        } else {
                            mNotInterestBtn.setVisibility(View.GONE);
                        }
                        // An image is decoded and clipped to the view. A GIF instead gets
                        // centre-crop in portrait and top-start fit in landscape, and plays once.
                        if (AdsListModel.AdsModel.isImage(mediaType)) {
                            Bitmap resource = BitmapFactory.decodeFile(file.getPath());
                            Glide.with(mResImg)
                                    .load(SplashUtils.getClippedBmp(mResImg, resource))
                                    .into(mResImg);
                        } else {
                            if (Evernote.getEvernoteApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                mResImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else {
                                mResImg.setScaleType(ImageView.ScaleType.FIT_START);
                            }
                            Glide.with(mResImg).asGif().load(file)
                                    .listener(new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // One loop makes the GIF play a single time; returning
                                            // false lets Glide still set the drawable on the view.
                                            resource.setLoopCount(1);
                                            return false;
                                        }
                                    })
                                    .into(mResImg);
                        }
                        // The coordinator is told the ad is visible before the display countdown
                        // begins.
                        callBack.onAdShown();

                        startAdCountDowntimer();
                    }
                });
            }


            @Override
            public void onLoadFailed() {
                adFailed();
            }
        });

        // give up on the ad if the download takes too long
        mResImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdResLoaded) {
                    LOGGER.info("ads_flow 下载超时，终止展示广告");
                    adFailed();
                }
            }
        }, ConfigurationManager.getInstance().getConfig("ads_download_timeout", 3000L));
    }

    /**
     * Shows an ad whose media file is already cached.
     *
     * @param mediaType        media type of the ad
     * @param file             cached media file
     * @param link             link opened when the ad is clicked
     * @param showNotInterest  whether the "not interested" button is shown
     */
    @Override
    public void displayCachedAd(final int mediaType, final File file, final String link, final boolean showNotInterest) {
        // Repeats displayAd's display steps for an already cached file. There is no download, no
        // timeout and no onAdShown callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LOGGER.info("ads_flow displayCachedAd");
                mAdFile = file;
                mAdMediaType = mediaType;
                setAdOnClickEvent(link);
                mIsAdImgSet = true;
                mAdsViewGroup.setVisibility(View.VISIBLE);
                GATracker.trackEvent("YX_Ads", "show_Ads", "");
                if (showNotInterest) {
                    mNotInterestBtn.setVisibility(View.VISIBLE);
                } else {
                    mNotInterestBtn.setVisibility(View.GONE);
                }
                if (AdsListModel.AdsModel.isImage(mediaType)) {
                    Bitmap resource = BitmapFactory.decodeFile(file.getPath());
                    Glide.with(mResImg)
                            .load(SplashUtils.getClippedBmp(mResImg, resource))
                            .into(mResImg);
                } else {
                    if (Evernote.getEvernoteApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mResImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        mResImg.setScaleType(ImageView.ScaleType.FIT_START);
                    }
                    LOGGER.info("ads_flow displayCachedAd 开始加载有缓存的gif");
                    Glide.with(mResImg).asGif().load(file)
                            .listener(new RequestListener<GifDrawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                    LOGGER.info("ads_flow displayCachedAd 加载gif失败 " + e.getMessage());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                    LOGGER.info("ads_flow displayCachedAd 加载gif成功");
                                    resource.setLoopCount(1);
                                    return false;
                                }
                            })
                            .into(mResImg);
                }

                startAdCountDowntimer();
            }
        });
    }

    /**
     * Counts down the ad display time, updating the skip button.
     */
    public final void startAdCountDowntimer() {
        // Uses ads_display_time (3000 ms by default) with a tick every 500 ms.
        long time = ConfigurationManager.getInstance().getConfig("ads_display_time", 3000L);
        mCountDownTimer = new CountDownTimer(time, 500) {

            @Override
            public void onFinish() {
                // The countdown ending finishes the splash stage.
                notifyMainActivityLock();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining seconds up. For example, 2499 ms gives ceil(2.499) = 3, so
                // the button shows 3 until the value drops to 2000 ms or below.
                long showTime = (long) Math.ceil(millisUntilFinished * 1.0f / 1000);
                LOGGER.info("ads_flow startAdCountDowntimer " + showTime + " " + millisUntilFinished);
                // Zero is never written to the button.
                if (showTime > 0) {
                    mSkipBtn.setText(getString(R.string.ad_skip, showTime));
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void adFailed() {
        LOGGER.info("ads_flow adFailed");
        // The flag makes a download that finishes later be dropped.
        mStageDisplayError = true;
        // The hide is posted to the view's thread because this callback may come from the
        // downloader's thread.
        mResImg.post(new Runnable() {
            @Override
            public void run() {
                mAdsViewGroup.setVisibility(View.GONE);
            }
        });
        // Waits no_ad_display_waiting_time (500 ms by default), then ends the splash stage.
        mResImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyMainActivityLock();
            }
        }, ConfigurationManager.getInstance().getConfig("no_ad_display_waiting_time", 500L));
    }

    @Override
    public void noAdToShow() {
        LOGGER.info("ads_flow noAdToShow");
        // Posted because this callback may arrive off the UI thread.
        mResImg.post(new Runnable() {
            @Override
            public void run() {
                mAdsViewGroup.setVisibility(View.GONE);
            }
        });
        LOGGER.info("ads_flow noAdToShow 等待时长 " + ConfigurationManager.getInstance().getConfig("no_ad_display_waiting_time", 500L));
        // The delayed notify is scheduled from the UI thread, after the same configured wait as
        // adFailed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mResImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LOGGER.info("ads_flow noAdToShow post delay ");
                        notifyMainActivityLock();
                    }
                }, ConfigurationManager.getInstance().getConfig("no_ad_display_waiting_time", 500L));
            }
        });
    }

    public final void notifyMainActivityLock() {
        LOGGER.info("ads_flow start to notifyMainActivityLock");
        // The flag is set before the ad-link check. Even when the wake-up is deferred, a later
        // redirectToMainActivity goes straight on instead of starting a new wait.
        mIsSplashFinished = true;
        if (mIsGotoAdLink) {
            LOGGER.info("ads_flow notifyMainActivityLock return");
            return;
        }
        // notifyAll must hold the monitor; it wakes any thread waiting in redirectToMainActivity.
        synchronized (MAIN_ACTIVITY_LOCK) {
            LOGGER.info("ads_flow notifyMainActivityLock notify");
            MAIN_ACTIVITY_LOCK.notifyAll();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Multi-window mode hides the image. Leaving it shows the image again and redraws it
        // without the fade.
        mResImg.setVisibility(isInMultiWindowMode ? View.GONE : View.VISIBLE);
        if (!isInMultiWindowMode) {
            mDisplayWithoutAnim = true;
            mSplashPresenter.display();
        } else {
            mDisplayWithoutAnim = false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the multi-window launch uses a result, so any result ends the splash.
        finish();
    }

    /**
     * Created once in display; cancelled there when an ad takes over, and again in onDestroy.
     */
    public AnimatorSet animatorSet;

    @Override
    public void onClick(View v) {
        // Both buttons stop the countdown and end the splash stage; they differ only in the
        // analytics event they record.
        switch (v.getId()) {
            case R.id.not_interest:
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                notifyMainActivityLock();
                GATracker.trackEvent("YX_Ads", "click_Ads_nomore", "");
                break;
            case R.id.skip_btn:
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                notifyMainActivityLock();
                GATracker.trackEvent("YX_Ads", "click_Ads_pass", "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the portrait lock whenever the configuration changes outside the expanded
        // state.
        if (!TabletUtil.isExpandedState()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Reloads a shown ad for the new configuration. An image is clipped again to the view's
        // new size, and a GIF gets the scale type that matches the new orientation.
        if (mAdFile != null) {
            if (AdsListModel.AdsModel.isImage(mAdMediaType)) {
                Bitmap resource = BitmapFactory.decodeFile(mAdFile.getPath());
                Glide.with(mResImg)
                        .load(SplashUtils.getClippedBmp(mResImg, resource))
                        .into(mResImg);
            } else {
                if (Evernote.getEvernoteApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mResImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    mResImg.setScaleType(ImageView.ScaleType.FIT_START);
                }
                Glide.with(mResImg).asGif().load(mAdFile)
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                resource.setLoopCount(1);
                                return false;
                            }
                        })
                        .into(mResImg);
            }
        }

    }

    /**
     * Replaces the analytics-only click listener. An empty link only records the click. A
     * supported deep link is stored and ends the stage, so the main activity receives it. Any
     * other link opens the web activity in a new task and sets mIsGotoAdLink, which holds the
     * splash until onResume.
     */
    public final void setAdOnClickEvent(final String link) {
        mResImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.trackEvent("YX_Ads", "click_Ads", "");
                if (TextUtil.isEmpty(link)) {
                    return;
                }
                if (EngineUrlHelper.isSupportedDeepLink(link)) {
                    // deep links are handed to the main activity
                    mClickedLink = link;
                    notifyMainActivityLock();
                } else {
                    mIsGotoAdLink = true;
                    Intent intent = WebActivity.createWebActivityIntentFromAds(HomeActivity.this, Uri.parse(link));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

    }

    public final void hideStatusAndNaviBar() {
        View decorView = getWindow().getDecorView();
        // Hides both system bars and lays content out beneath them; the sticky immersive flag lets
        // the bars reappear briefly on a swipe and hide again.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(option);
    }

    /**
     * Show the privacy pop-up if the user has not agreed to the privacy policy.
     */
    public final void showPrivacyDialogIfNeed() {
        // Nothing to do if the user has already agreed to the privacy policy.
        if (PrivacyUtil.checkIsAgree()) {
            return;
        }

        // The dialog is already open.
        if (mIsShowPrivacy) {
            return;
        }
        // The mask stays hidden while the dialog is up. The listener set next lets a click on the
        // mask, shown after a refusal, reopen the dialog.
        mPrivacyPolicyMask.setVisibility(View.GONE);
        this.mPrivacyPolicyMask.setOnClickListener(v ->
                showPrivacyDialogIfNeed()
        );
        mIsShowPrivacy = true;

        // Agreeing continues to the main activity. Refusing shows the mask and clears the flag so
        // a click on the mask can reopen the dialog.
        PrivacyUtil.INSTANCE.privacyDialog(this, new IPrivacyAgreeListener() {
            @Override
            public void agree() {
                realGoToMainActivity();
                mIsShowPrivacy = false;
            }

            @Override
            public void refuse() {
                mPrivacyPolicyMask.setVisibility(View.VISIBLE);
                mIsShowPrivacy = false;
            }
        });
    }

}
