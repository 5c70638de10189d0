package com.evernote.engine.oem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.CommonEngine;
import com.evernote.http.RequestBuilderHelper;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.PCodeManager;
import com.evernote.util.SystemUtils;
import com.evernote.util.http.EvernoteOkHttpClient;
import com.evernote.util.http.UserAgentInterceptor;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The engine for all things OEM-related. This class makes calls to the OEM endpoint to see if there
 * are any in-app messages that need showing and then calls the {@link OEMEngineMessageActivity} passing
 * it the HTML to be displayed.
 */
public class OEMEngine extends CommonEngine<OEMEngine.OEMEngineInterface>
{
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    public static final Logger LOGGER = Logger.getLogger(OEMEngine.class);

    public static final String PROD_URL = "https://evernote.com/android/oem/";

    public static final String STAGE_URL = "https://stage-corp.evernote.com/android/oem/";

    /**
     * Non-null while a refresh request is pending or cached for delivery.
     */
    public Single<Boolean> mRefreshObs = null;

    /**
     * 5000 ms, which is five seconds.
     */
    public static final long DELAY_TIME_FOR_LOADING = 5000L;

    /**
     * Holds at most one message. Each handled response replaces it.
     */
    public OEMResponse mOEMResponse;

    public boolean mIsShowingMessage;

    public static OEMEngine sInstance;

    /**
     * Synchronized lazy creation, so only one instance exists, and the breadcrumb is logged only
     * on first creation.
     */
    public static synchronized OEMEngine getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new OEMEngine();
            BreadcrumbLogger.logOEMEngineCrumb("constructor");
        }
        return sInstance;
    }

    @VisibleForTesting
    public boolean accountPreconditionPassed()
    {
        // refreshing is only allowed with at most one account
        if(Global.accountManager().numberOfAccounts() < 2)
        {
            // True for zero or one account. Two or more accounts block refreshing and showing.
            return true;
        }
        return false;
    }

    public final boolean allRefreshPreconditionsPassed(@NonNull String source, @Nullable Context context)
    {
        // The checks run in order and stop at the first failure. The context null check must come
        // before the network check, which needs the context.
        if(!allowedToRun())
        {
            LOGGER.error(source + " - allowedToRun() returned false; returning false");
            return false;
        }

        // No request is made until the user has agreed to data usage.
        if(SystemUtils.needToBlockDataUsage())
        {
            LOGGER.warn(source + " - user hasn't agreed to data usage yet; returning false");
            return false;
        }

        if(context == null)
        {
            LOGGER.error(source + " - activity is null; returning false");
            return false;
        }

        if(Utils.isNetworkUnreachable(context))
        {
            LOGGER.debug(source + " - network is unreachable; returning false");
            return false;
        }

        if(!accountPreconditionPassed())
        {
            LOGGER.debug(source + " - not more than one account allowed; returning false");
            return false;
        }

        return true;
    }

    /**
     * Used to check if the OEM engine should run or not.
     */
    public final boolean allowedToRun()
    {
        // the stored state decides whether the OEM engine may run
        if(!OEMEngineStateHelper.allowOEMEngineToRun())
        {
            LOGGER.debug("allowedToRun - allowOEMEngineToRun() returned false; returning false");
            return false;
        }

        return true;
    }

    /**
     * Checks that mOEMResponse is not null and then loops through all the registered
     * {@link OEMEngineInterface}s telling them that we are done refreshing so they can update the
     * UI as needed. If an implementation believes it can use this result it will return true from
     * {@link OEMEngineInterface#doneRefreshing()}.
     */
    public final void attemptToShowOEMResponse()
    {
        if(mOEMResponse == null)
        {
            LOGGER.error("attemptToShowOEMResponse - mOEMResponse is null; aborting");
            return;
        }

        LOGGER.debug("attemptToShowOEMResponse - interface list is empty = " + isEngineInterfaceListEmpty());

        boolean interfaceHandledResponse = false;
        List<OEMEngineInterface> interfaceList = getEngineInterfaceList();
        // Walks the interface list back to front. The first interface that returns true from
        // doneRefreshing ends the loop, so entries later in the list take precedence.
        Collections.reverse(interfaceList);
        for(OEMEngineInterface eInterface : interfaceList)
        {
            // try-catch in case bad things happen so we keep looping as best we can
            try
            {
                // let the interface know we are done refreshing OEM messages so it can work
                // with the results however it desires
                if(eInterface.doneRefreshing())
                {
                    interfaceHandledResponse = true;
                    // Only one interface handles a response. Interfaces earlier in the list are
                    // not called once one has accepted it.
                    break;
                }
            }
            catch(Exception e)
            {
                LOGGER.error("attemptToShowOEMResponse - exception thrown calling refreshDone on OEMEngineInterface: ", e);
                // A throwing interface is logged with the "_error" suffix and counted as not
                // handling the response. The loop then moves on to the next interface.
                logToAnalytics(mOEMResponse.getMessageId(), "_error");
            }
        }

        if(interfaceHandledResponse)
        {
            LOGGER.debug("attemptToShowOEMResponse - OEM response was handled");
        }
        else
        {
            LOGGER.error("attemptToShowOEMResponse - OEM response was NOT handled!");
        }
    }

    /**
     * Clears mOEMResponse if it is no longer applicable for the given auth state.
     */
    public void cleanUpCachedResponses(boolean loggedIn)
    {
        // Reads the field once, so the null check and the applicability check see the same
        // response.
        OEMResponse oemResponse = mOEMResponse;
        if(oemResponse == null)
        {
            LOGGER.debug("cleanUpCachedResponses - no cached OEMResponse; aborting");
            return;
        }

        // if the message should no longer be shown then toss it
        if(!oemResponse.isMessageApplicableForUserAuthState(loggedIn))
        {
            LOGGER.debug("cleanUpCachedResponses - message no longer valid for auth state; clearning mOEMResponse");
            // A response that no longer fits the current login state is dropped rather than kept
            // for later.
            mOEMResponse = null;
            return;
        }

        LOGGER.debug("cleanUpCachedResponses - no cleaning needed");
    }

    @Override
    public Logger getLogger()
    {
        return LOGGER;
    }

    public String getBaseUrl()
    {
        String url;
        // The stage URL is used only when all three hold: a non-public build, an internal build,
        // and the test preference. Every other case uses production.
        if(!Evernote.isPublicBuild() &&
           Global.features().isInternalBuild() &&
           Pref.Test.USE_STAGE_OEM_ENVIRONMENT.getValue())
        {
            url = STAGE_URL;
        }
        else
        {
            url = PROD_URL;
        }

        return url;
    }

    /**
     *
     * @return the {@link Request.Builder} after adding the URL, the Accept-Language,
     * and adding the Authorization header if the user was logged in
     */
    public final Request.Builder constructRefreshRequest(@NonNull Context context, @Nullable String lastMessage, boolean checkForMessages)
    {
        Uri.Builder uriBuilder = Uri.parse(getBaseUrl()).buildUpon();

        // A null or empty lastMessage leaves out the message parameter entirely.
        if(!TextUtils.isEmpty(lastMessage))
        {
            uriBuilder.appendQueryParameter("message", lastMessage);
        }

        if(checkForMessages)
        {
            uriBuilder.appendQueryParameter("check_has_messages", "true");
        }

        final AppAccount account = Global.accountManager().getAccount();
        // Sent as the text "true" or "false".
        uriBuilder.appendQueryParameter("logged_in", "" + account.isLoggedIn());

        // add Evernote UA info to the URL
        uriBuilder.appendQueryParameter("user_agent", UserAgentInterceptor.getUserAgentString());
        uriBuilder.appendQueryParameter("oem_user_agent", PCodeManager.getInstance(context).getOEMUserAgent());

        String urlString = uriBuilder.toString();

        LOGGER.debug("constructRefreshRequest - target url = " + urlString);

        String authToken = null;
        if(account.isLoggedIn())
        {
            // The auth token is read only for a logged-in account. Otherwise null is passed to the
            // request helper.
            authToken = account.info().getAuthToken();
        }

        // create the request and add in the headers needed to process the request
        Request.Builder builder = RequestBuilderHelper.createRequestBuilder(urlString, authToken)
                                  .addHeader("Accept-Language", LocaleUtil.getLocale().toString());

        return builder;
    }

    /**
     * Records a preload event for the given messageId:
     * <p>
     *     app_communication, and_oem_preload, messageId
     * </p>
     */
    public void logPreloadEventToAnalytics(@NonNull String messageId)
    {
        GATracker.trackDataWarehouseEvent("app_communication", "and_oem_preload", messageId);
    }

    /**
     * Log an event for a particular message with a particular suffix.
     * <p>
     *     Logged-in: app_communication, and_oem_fle, messageId_suffix
     * </p>
     * <p>
     *     Logged-out: app_communication, and_oem_reg, messageId_suffix
     * </p>
     */
    public void logToAnalytics(@NonNull String messageId, @NonNull String suffix)
    {
        final boolean loggedIn = Global.accountManager().isLoggedIn();
        // The category reflects the login state at the moment of logging, not at fetch time. For
        // example, id "abc" with suffix "_error" while logged out is logged as and_oem_reg,
        // "abc_error".
        String category = loggedIn ? "and_oem_fle" : "and_oem_reg";
        GATracker.trackDataWarehouseEvent("app_communication", category, messageId + suffix);
    }

    /**
     * Checks for messages from the OEM endpoint without recording that check in the OEMEngineClock
     * nor does this method parse any received responses.
     */
    public Single<Boolean> checkForMessages(final Context context)
    {
        return Single.create(new SingleOnSubscribe<Boolean>()
        {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception
            {
                final long startTime = System.currentTimeMillis();
                boolean hasMessages = false;
                try
                {
                    // debug sleep time
                    if(Global.features().isInternalBuild() && !Global.accountManager().isLoggedIn())
                    {
                        Pref.StringPref pref = Pref.Test.OEM_ENGINE_CHECK_MESSAGES_DELAY_MS;
                        // Test-only delay in milliseconds. It defaults to 0, and only a positive
                        // value sleeps. It applies only on internal builds while logged out.
                        final int delay = pref.getIntValue(0);
                        if(delay > 0)
                        {
                            LOGGER.warn("checkForMessages - sleeping = " + delay);
                            Thread.sleep(delay);
                        }
                    }

                    // No lastMessage is sent, and check_has_messages=true is added to the query.
                    Request.Builder refreshRequest = constructRefreshRequest(context, null, true);
                    if(Global.features().isInternalBuild())
                    {
                        LOGGER.debug("checkForMessages - url = " + refreshRequest.build().toString());
                    }

                    Response response = Global.httpClient().newCall(refreshRequest.build()).execute();

                    // Any successful HTTP status counts as having messages. The body is never
                    // parsed, and the clock is not touched.
                    if(response != null && response.isSuccessful())
                    {
                        hasMessages = true;
                    }

                    EvernoteOkHttpClient.closeResponse(response);

                    LOGGER.debug("checkForMessages - hasMessages = " + hasMessages);
                    emitter.onSuccess(hasMessages);
                }
                catch(Throwable ex)
                {
                    // tryOnError avoids an undeliverable-error failure when the subscriber has
                    // already been disposed. The onErrorReturn below turns any error into false,
                    // so this Single never fails.
                    emitter.tryOnError(ex);
                }
                finally
                {
                    LOGGER.debug("checkForMessages - entire call took = " + (System.currentTimeMillis() - startTime));
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .onErrorReturn(new Function<Throwable, Boolean>()
        {
            @Override
            public Boolean apply(Throwable throwable) throws Exception
            {
                LOGGER.error("checkForMessages - exception thrown: ", throwable);
                return false;
            }
        });
    }

    public void deregisterInterfacer(String key)
    {
        LOGGER.debug("deregisterInterfacer - called with key = " + key);
        removeEngineCallbackInterface(key);
    }

    /**
     * Checks the refresh preconditions, that we are not logged in and that the OEMEngineClock
     * allows a refresh.
     */
    public boolean shouldExtendLoadingForLanding(Context activity)
    {
        if(Global.features().isDevBuild())
        {
            LOGGER.debug("shouldExtendLoadingForLanding - called from: " + SystemUtils.getCurrentStackTraceAsString(3));
        }

        if(!allRefreshPreconditionsPassed("shouldExtendLoadingForLanding", activity))
        {
            LOGGER.debug("shouldExtendLoadingForLanding - all refresh preconditions did not pass; returning false");
            return false;
        }

        // only extend the loading when nobody is logged in
        if(Global.accountManager().isLoggedIn())
        {
            // Extending the landing load applies only when nobody is logged in.
            LOGGER.debug("shouldExtendLoadingForLanding - someone is logged in; returning false");
            return false;
        }

        // Unlike refresh, this has no way to bypass the clock.
        boolean canRefresh = OEMEngineClock.getInstance().allowedToRefresh();
        if(!canRefresh)
        {
            LOGGER.debug("shouldExtendLoadingForLanding - OEMEngineClock says we cannot refresh; aborting");
            return false;
        }

        return true;
    }

    public void registerInterfacer(String key, OEMEngineInterface ieInterface)
    {
        LOGGER.debug("registerInterfacer - called with key = " + key);
        addEngineCallbackInterface(key, ieInterface);
    }

    /**
     * @return boolean indicating whether we have a cached OEM response
     */
    public boolean hasCachedOEMResponse()
    {
        return (mOEMResponse != null);
    }

    /**
     * @return boolean indicating whether blocking of original OEM activations is currently turned on
     * or not.
     */
    public boolean blockNativePromoActivation()
    {
        // The value is only logged, and only on internal builds. It is returned either way.
        final boolean blockNativeActivation = OEMEngineStateHelper.blockOriginalPromoActivation();

        if(Global.features().isInternalBuild())
        {
            LOGGER.debug("blockNativePromoActivation - returning " + blockNativeActivation);
        }

        return blockNativeActivation;
    }

    /**
     * Builds on top of {@link #refresh(Context, String, boolean)}
     */
    public synchronized Single<Boolean> refresh(Context context, String lastMessage)
    {
        // Delegates with ignoreOEMChecks false, so the clock is respected.
        return refresh(context, lastMessage, false);
    }

    /**
     * This method calls the backend endpoint to see if there is any OEM HTML to display and if it is valid
     * OEM HTML. The passed in lastMessage parameter is sent to the server as the previous message.
     *
     * @param context the Context used for the preconditions and for building the request
     * @param lastMessage the last OEM message that was shown to the user
     * @param ignoreOEMChecks boolean indicating whether the normal OEM checks in OEMEngineClock should
     *                        be ignored (true) or considered (false)
     *
     * @return a Single to observe
     */
    public synchronized Single<Boolean> refresh(final Context context, final String lastMessage, final boolean ignoreOEMChecks)
    {
        if(Global.features().isDevBuild())
        {
            final String stackTrace = SystemUtils.getCurrentStackTraceAsString(3);
            LOGGER.debug("refresh - called with message = " + lastMessage + "; from: " + stackTrace);
        }

        if(!allRefreshPreconditionsPassed("shouldExtendLoadingForLanding", context))
        {
            LOGGER.debug("shouldExtendLoadingForLanding - all refresh preconditions did not pass; aborting");
            return Single.just(false);
        }

        // shortcut the loading if we already have an OEM response that we know we can show
        OEMResponse cachedResponse = mOEMResponse;
        // A cached showable message is offered to the interfaces before the clock check, so it can
        // appear even when the clock forbids a refresh. False is returned because no network
        // refresh took place.
        if(cachedResponse != null && cachedResponse.okToShowHTML())
        {
            LOGGER.debug("refresh - the cached mOEMResponse is okay to show so shortcutting to showing that now");
            attemptToShowOEMResponse();
            return Single.just(false);
        }

        // With ignoreOEMChecks true, only the clock check is bypassed. The preconditions above and
        // the cached-response shortcut still apply.
        if(!OEMEngineClock.getInstance().allowedToRefresh())
        {
            if(!ignoreOEMChecks)
            {
                LOGGER.debug("refresh - OEMEngineClock says we cannot refresh; aborting");
                return Single.just(false);
            }
            LOGGER.warn("refresh - OEMEngineClock says we cannot refresh but ignoreOEMChecks param is true; continuing");
        }

        // ok so we know we can make a request and are okay with the data we have so assume we need to go
        // out and actually attempt a refresh here if we are not already doing so
        if(mRefreshObs == null)
        {
            LOGGER.debug("refresh - called");
            BreadcrumbLogger.logOEMEngineCrumb("startRefresh");

            // The network call runs only once something subscribes, and cache() shares that one
            // result with every subscriber. Until a subscriber receives the result, later refresh
            // calls return this same Single instead of starting a second request.
            mRefreshObs = Single.fromCallable(new Callable<Boolean>()
            {
                @Override
                public Boolean call() throws Exception
                {
                    final long startTime = System.currentTimeMillis();
                    Response response = null;
                    try
                    {
                        // debug sleep time
                        if(Global.features().isInternalBuild() && !Global.accountManager().isLoggedIn())
                        {
                            Pref.StringPref pref = Pref.Test.OEM_ENGINE_GET_MESSAGE_DELAY_MS;
                            final int delay = pref.getIntValue(0);
                            if(delay > 0)
                            {
                                LOGGER.warn("refresh - sleeping = " + delay);
                                Thread.sleep(delay);
                            }
                        }

                        Request.Builder refreshRequest = constructRefreshRequest(context, lastMessage, false);
                        if(Global.features().isInternalBuild())
                        {
                            LOGGER.debug("refresh - url = " + refreshRequest.build().toString());
                        }

                        response = Global.httpClient().newCall(refreshRequest.build()).execute();

                        if(response == null || !response.isSuccessful())
                        {
                            LOGGER.warn("refresh - response is null or not successful; aborting");
                            return false;
                        }

                        // parse the response and update the engine state from it
                        OEMResponse oemResponse = new OEMResponse(response);

                        handleOEMResponse(oemResponse);
                    }
                    catch(Exception e)
                    {
                        LOGGER.error("refresh - exception thrown: ", e);
                        return false;
                    }
                    finally
                    {
                        LOGGER.debug("refresh - entire call took = " + (System.currentTimeMillis() - startTime));
                        BreadcrumbLogger.logOEMEngineCrumb("finallyRefresh");
                        // Runs in finally, so the refresh time is recorded for failed,
                        // unsuccessful and exception-throwing attempts as well as successful ones.
                        // The early return false for a bad response also passes through here.
                        OEMEngineClock.getInstance().refreshLastRefreshTime();
                        EvernoteOkHttpClient.closeResponse(response);
                    }

                    // True only means the request succeeded and the response went through
                    // handleOEMResponse. It does not mean a message was kept or shown.
                    return true;
                }
            })
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(false)
            .cache()
            .doOnEvent(new BiConsumer<Object, Throwable>()
            {
                @Override
                public void accept(Object o, Throwable throwable) throws Exception
                {
                    // Runs for each subscriber once the cached result arrives and clears the
                    // field, so the next refresh call can start a new request. Because it sits
                    // after cache(), it does not repeat the call.
                    mRefreshObs = null;
                }
            });
        }
        else
        {
            LOGGER.debug("refresh - already refreshing; aborting");
        }

        return mRefreshObs;
    }

    /**
     * Used to actually parse the response and update state as needed.
     *
     * <ul>
     *     <li>
     *         Set OEMEngineClock refresh rate
     *     </li>
     *     <li>
     *         Set OEMEngineStateHelper state to indicate whether we should block native promo
     *         activations or not
     *     </li>
     *     <li>
     *         Set OEMEngineStateHelper state to indicate whether we should block native onboarding
     *         or not
     *     </li>
     *     <li>
     *         Set OEMEngineStateHelper state to indicate whether the OEM engine may run
     *     </li>
     * </ul>
     *
     * @param oemResponse a generated OEMResponse object; null is ignored
     */
    public final void handleOEMResponse(@Nullable OEMResponse oemResponse)
    {
        if(oemResponse == null)
        {
            LOGGER.error("handleOEMResponse - oemResponse is null; aborting");
            return;
        }

        if(!oemResponse.responseOk())
        {
            LOGGER.warn("handleOEMResponse - oemResponse.responseOk() returned false; aborting");
            return;
        }

        // if server tells us to change the OEM refresh rate do that now
        OEMEngineClock.getInstance().setNewRefreshRate(oemResponse.getRefreshRate());

        // set the state for original OEM Promo activation getting blocked or not
        OEMEngineStateHelper.setBlockOriginalPromoActivation(oemResponse.shouldBlockOriginalOEMActivation());

        // set the state for native Onboarding getting blocked or not
        OEMEngineStateHelper.setBlockNativeOnboarding(oemResponse.shouldBlockNativeOnboarding());

        // update whether this OEM engine should be allowed to run or not
        boolean allowRunning = oemResponse.allowOEMEngineToRun();
        // The refresh rate and both block flags above are stored before the run check below. A
        // response that stops message handling still applies them.
        OEMEngineStateHelper.setAllowOEMEngineToRun(allowRunning);

        // disallow the OEM engine from actually showing things if we shouldn't show them
        if(!allowedToRun())
        {
            LOGGER.error("handleOEMResponse - allowedToRun() returned false; aborting");
            return;
        }

        // if somebody is using a debug setting to load test HTML instead of a server-driven
        // message then load it up and override any existing HTML and create a new messageId
        // so that it doesn't seem like we already saw this message id
        if(Pref.Test.USE_TEST_HTML_OEM_ENGINE.getValue())
        {
            // The test HTML replaces the server HTML. A random message id is set so that a
            // previously shown id does not suppress it.
            final String html;
            if(Global.accountManager().getAccount().isLoggedIn())
            {
                html = loadTestHtml("test_oem_engine_logged_in.html");
            }
            else
            {
                html = loadTestHtml("test_oem_engine_logged_out.html");
            }

            oemResponse.overrideHtml(html);
            oemResponse.setRandomMessageId();
        }

        // a previously kept message that was not shown gets replaced by the new one
        if(mOEMResponse != null)
        {
            LOGGER.warn("handleOEMResponse - we already had a valid OEM message that we did not show; overwriting it");
        }

        // handle the incoming HTML and messageId combination
        if(oemResponse.okToShowHTML())
        {
            // Three outcomes, and each one replaces mOEMResponse. A showable response is kept and
            // offered to the interfaces. A response with HTML that is not showable yet is kept for
            // later. A response with no HTML clears the cache.
            LOGGER.debug("handleOEMResponse - okToShowHTML returned true");
            mOEMResponse = oemResponse;
            attemptToShowOEMResponse();
        }
        else if(!TextUtils.isEmpty(oemResponse.getHTML()))
        {
            LOGGER.debug("handleOEMResponse - okToShowHTML returned false and HTML is not empty so not attempting to show message right now");
            mOEMResponse = oemResponse;
        }
        else
        {
            LOGGER.debug("handleOEMResponse - okToShowHTML returned false and HTML is empty so not keeping the response in memory");
            mOEMResponse = null;
        }
    }

    /**
     * Records whether a message is currently being shown.
     *
     * @param messageId String
     * @param isShowingMessage boolean
     */
    public synchronized void setMessageShowing(String messageId, boolean isShowingMessage)
    {
        if(DEBUG)
        {
            LOGGER.debug("setMessageShowing - messageId = " + messageId + "; showingMessage = " + isShowingMessage);
        }

        // showMostRecentOEMResponse reads this flag to decide whether another message may be
        // opened.
        mIsShowingMessage = isShowingMessage;

        // remember that this message id has been shown
        if(isShowingMessage)
        {
            // The id is recorded only when showing starts. Passing false does not undo the record.
            OEMEngineStateHelper.messageIdShown(messageId);
        }
    }

    /**
     * Try and show the most recently cached OEM response. If it is successfully shown then this
     * method returns true; else false.
     * <p>
     *     If we are already showing a message then we don't try and show another.
     * </p>
     *
     * @param context Context to use to start an activity
     * @param caller String representing the object that is calling this method
     * @return boolean indicating success (true) or failure (false)
     */
    public synchronized boolean showMostRecentOEMResponse(@NonNull Context context, @NonNull String caller)
    {
        LOGGER.debug("showMostRecentOEMResponse - called from caller = " + caller);

        boolean handledOEMResponse = false;
        try
        {
            // figure out if the response exists and we believe that it isn't already expired
            OEMResponse cachedResponse = mOEMResponse;
            final boolean responseOk = (cachedResponse != null && cachedResponse.okToShowHTML());
            LOGGER.debug("showMostRecentOEMResponse - responseOk = " + responseOk + "; mIsShowingMessage = " + mIsShowingMessage);

            // The account count is checked again here because accounts may have been added since
            // the response was fetched. mIsShowingMessage keeps a second message from opening over
            // one already on screen.
            if(responseOk && !mIsShowingMessage && accountPreconditionPassed())
            {
                // issue request to start activity
                LOGGER.debug("showMostRecentOEMResponse - going to show OEMREsponse in a OEMEngineMessageActivity");
                // Reads the field under this method's lock. The cache is cleared only after
                // startActivity returns, so a failed start keeps the message for a later attempt,
                // and a started one is never shown again from the cache.
                Intent intent = OEMEngineMessageActivity.generateIntent(context, mOEMResponse);
                context.startActivity(intent);

                // throw away the HTML after it has been passed to the child Activity
                mOEMResponse = null;
                handledOEMResponse = true;
            }
            else
            {
                LOGGER.debug("showMostRecentOEMResponse - skipping showing a message this time");
            }
        }
        catch(Exception e)
        {
            LOGGER.error("showMostRecentOEMResponse - exception thrown: ", e);
        }

        return handledOEMResponse;
    }

    /**
     * Convenience method to call this class to clear the OEMEngine state
     */
    public void wipeOEMEngineState()
    {
        LOGGER.debug("wipeOEMEngineState - called");

        // Resets the clock first, then drops the cached message, then clears the stored preference
        // files.
        OEMEngineClock.getInstance().resetTimeLastRefreshed("wipeOEMEngineState");

        // toss any saved HTML
        mOEMResponse = null;

        // wipe any Prefs stored in individual files
        Preferences.clear(Evernote.getEvernoteApplicationContext(), "OEMEngineClock");
        // These names must match the files the clock and state helper store under. Otherwise their
        // stored state survives the wipe.
        Preferences.clear(Evernote.getEvernoteApplicationContext(), "OEMEngineStateFile");
    }

    /**
     * Callback for components that want to be told when a refresh is done.
     */
    public interface OEMEngineInterface extends CommonEngine.CommonEngineInterface
    {
        /**
         * @return boolean which indicates whether the implementing class has taken control
         * of showing of the message
         */
        boolean doneRefreshing();
    }
}
