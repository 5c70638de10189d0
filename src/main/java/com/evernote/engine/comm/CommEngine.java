/*
 * Runs a JavaScript messaging engine inside a hidden WebView as a lazily created singleton, and
 * calls it through a Thrift SharedAPIV2 client over a JS transport. initialize checks the context,
 * account and flags, waits on a background thread, then posts internalInitialize to the main
 * thread; that builds the WebView, installs the JS bridge and loads the bundled page, and
 * onPageFinished sends the InitializeRequest before setting mInitialized. Placement and
 * user-action calls reach the JS engine only once that flag is set. show and dismissMessage pass
 * each request to the registered callback interfaces, and a renderer crash shuts the engine down
 * and starts it again.
 */
package com.evernote.engine.comm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.edam.communicationengine.clientv2.SharedAPIV2;
import com.evernote.edam.communicationengine.typesv2.CommEngineClientType;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.CommEnginePriority;
import com.evernote.edam.communicationengine.typesv2.Config;
import com.evernote.edam.communicationengine.typesv2.DebugParams;
import com.evernote.edam.communicationengine.typesv2.InAppMessage;
import com.evernote.edam.communicationengine.typesv2.InitializeRequest;
import com.evernote.edam.communicationengine.typesv2.MessageContent;
import com.evernote.edam.communicationengine.typesv2.MessageResponse;
import com.evernote.engine.CommonEngine;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.ui.RenderAwareWebViewClient;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.URLUtil;
import com.obnevio.everconnection.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommEngine extends CommonEngine<CommEngineCallbackInterface> implements CommEngineCallbackInterface {

	public static final Logger LOGGER = com.evernote.android.arch.log.compat.Logger.getLogger(CommEngine.class);

	public static final boolean USE_LOCAL_COMM_ENGINE = false;
	/**
	 * Milliseconds the background thread in initialize sleeps before it checks login and starts
	 * internalInitialize.
	 */
	public static final int TIME_BEFORE_INIT_COMM_ENGINE = 3500;
	/**
	 * Page loaded into the WebView at the end of internalInitialize; its onPageFinished sends the
	 * InitializeRequest.
	 */
	public static final String BUNDLED_COMM_ENGINE_PATH = "file:///android_asset/comm_engine.html";
	/**
	 * Sent as nativeClientVersion in every InitializeRequest.
	 */
	public static final int COMM_ENGINE_NATIVE_CLIENT_VERSION = 1;

	/**
	 * Name the bridge is exposed under to page scripts; shutdown removes the interface by this
	 * same name.
	 */
	public static final String COMMS_ENGINE_JS_KEY = "commsEngine";

	//Filenames of the bundled test content
	public static final String TEST_CONTENT_FULLSCREEN_AUTOMATION = "test_comm_automation_fullscreen.html";
	public static final String TEST_CONTENT_FULLSCREEN = "test_comm_fullscreen.html";
	public static final String TEST_CONTENT_CARD = "test_comm_card.html";
	public static final String TEST_CONTENT_BANNER = "test_comm_banner.html";

	/**
	 * Sent as supportedPlacements in the InitializeRequest.
	 */
	public static final List<CommEnginePlacement> SUPPORTED_PLACEMENTS =
			Arrays.asList(CommEnginePlacement.FULLSCREEN, CommEnginePlacement.BANNER, CommEnginePlacement.CARD);

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	public static CommEngine sInstance;
	/**
	 * Built lazily by getCommEngineClient around whatever mWebView is at that moment; shutdown
	 * nulls it so the next use binds to the new WebView.
	 */
	public SharedAPIV2.Client mCommEngineClient;
	/**
	 * volatile because internalInitialize assigns it on the main thread while shutdown clears it
	 * from whichever thread calls it.
	 */
	public volatile WebView mWebView;
	public CommEngineJavascriptBridge mCommEngineJavascriptBridge;
	/**
	 * Holds the last response built by createAndPushTestMessage, stored before the initialization
	 * check so it is kept even when it cannot be pushed.
	 */
	public static  MessageResponse LAST_TEST_MESSAGE = null;

	/**
	 * Query parameter that preprocessUrl reports to the engine and strips from the URL.
	 */
	public static final String USER_ACTION_QUERY_PARAM_KEY = "userAction";

	/**
	 * Replaced as a whole by placementsAvailable and read by isMessageAvailableForPlacement; both
	 * lock on the set itself.
	 */
	public final Set<CommEnginePlacement> mPlacementsWithMessages = new HashSet<CommEnginePlacement>();

	public static boolean allowedToInjectTestMessages() {
		return Pref.Test.ALLOW_INJECTING_COMM_ENGINE_MESSAGES.getValue();
	}

	/**
	 * synchronized so that two threads calling at once cannot each create an instance.
	 */
	public synchronized static CommEngine getInstance() {
		if (sInstance == null) {
			sInstance = new CommEngine();
		}
		return sInstance;
	}

	public static int getInitializationDelay() {
		return TIME_BEFORE_INIT_COMM_ENGINE;
	}

	/*
	 * Public methods
	 */
	public void addCommEngineCallbackInterface(String className, CommEngineCallbackInterface commEngineCallbackInterface) {
		super.addEngineCallbackInterface(className, commEngineCallbackInterface);
	}

	/**
	 * Only CARD and BANNER are removed, so a FULLSCREEN entry stays; nothing happens when no
	 * client handler is available.
	 */
	public void cleanUpAfterEmbeddedViewParentOnDestroy() {

		LOGGER.warn("cleanUpAfterEmbeddedViewParentOnDestroy - called");
		CommEngineClientHandler commEngineClientHandler = getClientHandler();
		if (commEngineClientHandler != null) {
			commEngineClientHandler.removePlacementsFromShowingSet(CommEnginePlacement.CARD, CommEnginePlacement.BANNER);
		}
	}

	/**
	 * Removes only the given placement from the showing set; the exception is logged and not
	 * rethrown.
	 */
	public void cleanUpFollowingException(Exception e, CommEnginePlacement placement) {
		LOGGER.warn("cleanUpFollowingException - called with exception: ", e);
		CommEngineClientHandler commEngineClientHandler = getClientHandler();
		if (commEngineClientHandler != null) {
			commEngineClientHandler.removePlacementsFromShowingSet(placement);
		}
	}

	/**
	 * Returns whether or not the CommEngine has been initialized, without triggering initialization.
	 *
	 * @return whether or not the CommEngine has been fully initialized
	 */
	public boolean commEngineInitialized() {
		// Passing null means this check never starts initialization.
		return commEngineInitialized(null);
	}

	/**
	 * Builds one IMMEDIATE message with a fresh GUID key and a 100 ms cooldown, then pushes it
	 * straight through the client handler. Returns false on public builds or before
	 * initialization. Returns true once the push is attempted, even if it threw, because the
	 * exception is only logged.
	 */
	public boolean createAndPushTestMessage(CommEnginePlacement placement, String templateUri, String messageKey, @Nullable Activity activity) {
		if (Evernote.isPublicBuild()) {
			LOGGER.warn("createAndPushTestMessage - this method cannot be called on public builds");
			return false;
		}
		MessageContent content = new MessageContent();
		content.setTemplateUri(templateUri);
		InAppMessage message = new InAppMessage();
		message.setKey(Evernote.generateGuid());
		message.setPriority(CommEnginePriority.IMMEDIATE);
		message.setPlacement(placement);
		message.setContent(content);
		message.setOffline(false);
		message.setExpires(2000000000000L);
		MessageResponse response = new MessageResponse();
		response.addToMessages(message);
		Config config = new Config();
		config.setCooldownPeriodMillis(100L);
		response.setConfig(config);
		LAST_TEST_MESSAGE = response;
		if (!getInstance().commEngineInitialized()) {
			ToastUtils.showToast("CommEngine is not yet initialized! Queued the test message for next sync.");
			return false;
		}
		try {
			CommEngineClientHandler clientHandler = getClientHandler(activity);
			clientHandler.pushTestMessageResponse(response);

		} catch (Exception e) {
			LOGGER.error("createAndPushTestMessage - exception thrown:  ", e);
		}
		ToastUtils.showToast("Injected message for placement = " + placement.name());
		return true;
	}

	/**
	 * Asks each registered interface in reverse of the order getEngineInterfaceList returns; the
	 * first one that returns true ends the loop. Returns false before initialization or when none
	 * accepts.
	 */
	@Override
	public boolean dismissMessage(CommEnginePlacement placement) {
		LOGGER.debug("dismissMessage - called for placement = " + placement);
		if (!commEngineInitialized()) {
			LOGGER.warn("dismissMessage - commEngineInitialized returned false; returning false");
			return false;
		}

		List<CommEngineCallbackInterface> callbackInterfaceList = getEngineInterfaceList();
		Collections.reverse(callbackInterfaceList);

		for (CommEngineCallbackInterface commEngineCallbackInterface : callbackInterfaceList) {
			if (commEngineCallbackInterface.dismissMessage(placement)) {
				return true;
			}
		}
		LOGGER.error("dismissMessage - no interface handled dismissing the message; returning false");
		return false;
	}


	/**
	 * Creates the client once over a transport bound to the current WebView and reuses it until
	 * shutdown clears it.
	 */
	public SharedAPIV2.Client getCommEngineClient() {
		if (mCommEngineClient == null) {
			if (DEBUG) {
				LOGGER.debug("getCommEngineClient - initializing mCommEngineClient");
			}
			CommEngineJSTransport transport = new CommEngineJSTransport(mWebView);
			TBinaryProtocol protocol = new TBinaryProtocol(transport);
			mCommEngineClient = new SharedAPIV2.Client(protocol);
		}
		return mCommEngineClient;
	}

	@Override
	public Logger getLogger() {
		return LOGGER;
	}

	public String htmlForTestFile(String filename) {
		return CommonEngine.loadTestHtml(filename);
	}

	/**
	 * Starts initialization without blocking. The guards run in order: context, account, already
	 * initialized, in-progress flag, engine URL. Every early return after the in-progress flag is
	 * taken clears it again so that a later call can retry.
	 */
	public void initialize(Context context) {

		LOGGER.debug("initialize - called");

		if (context instanceof Activity) {
			// The application context replaces an Activity so the WebView built later is not tied
			// to an Activity.
			context = Evernote.getEvernoteApplicationContext();
		}
		if (context == null) {
			LOGGER.warn("initialize - context is null; aborting!");
			return;
		}

		final AppAccountInfo accountInfo = Global.accountManager().getAccount().info();
		if (accountInfo == null) {
			LOGGER.warn("initialize - accountInfo is null (probably not logged in yet); aborting!");
			return;
		}

		if (mInitialized) {
			LOGGER.warn("initialize - already initialized; aborting!");
			return;
		}

		// Prevent concurrent initialization from multiple threads
		if (mInitializationInProgress.getAndSet(true)) {
			LOGGER.warn("initialize - initialization already in progress; aborting!");
			return;
		}

		if (!accountInfo.isCommEngineUrlSet()) {
			LOGGER.debug("initialize - isCommEngineUrlSet() returned false; aborting");
			// Releasing the flag here lets a later call try again once the account has an engine
			// URL.
			mInitializationInProgress.set(false);
			return;
		}

		// Once set, commEngineInitialized(activity) stops starting initialize on its own.
		mInitializeCalled = true;

		final Context fContext = context;

		new Thread(
				new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(TIME_BEFORE_INIT_COMM_ENGINE);
						} catch (Exception e) {
							LOGGER.error("initialize - exception thrown while sleeping thread: ", e);
						}

						// On this path mInitializeCalled stays true, so an Activity passed later
						// will not start initialization again.
						if (!EngineControllerTest.enginesAllowedToInitialize()) {
							LOGGER.debug("initialize - EngineControllerTest does not allow initialization; aborting");
							mInitializationInProgress.set(false);
							return;
						}

						if (!Global.accountManager().isLoggedIn()) {
							LOGGER.debug("initialize - no user currently logged in; aborting");
							mInitializationInProgress.set(false);
							// Resetting mInitializeCalled lets the next call that passes an
							// Activity retry after a login.
							mInitializeCalled = false;
							return;
						}

						// Posted to the main thread because the WebView has to be created and used
						// on the UI thread.
						mMainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									internalInitialize(fContext);
								} catch (Throwable e) {
									LOGGER.error("internalInitialize - throwable thrown initializing: ", e);
									mErrorInitializing = true;
								}

								// Cleared once internalInitialize returns, but mInitialized is
								// only set later in onPageFinished, so commEngineInitialized keeps
								// returning false until the page has loaded.
								mInitializationInProgress.set(false);
							}
						});
					}
				}
		).start();
	}

	/**
	 * Sets up the WebView, its clients and the JS bridge, then loads the bundled page.
	 * Initialization completes asynchronously in onPageFinished.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void internalInitialize(final Context context) throws Exception {

		mWebView = new WebView(context);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Sends page console output to the debug log; returning true marks each message as
		// handled.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				LOGGER.debug("onConsoleMessage - consoleMessage = " + consoleMessage.message() + "; from line = " +
						consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
				return true;
			}
		});

		final Resources resources = context.getResources();
		// Read once here and captured for the InitializeRequest built in onPageFinished.
		final String uiLanguage = resources.getString(R.string.ui_language);
		mWebView.setWebViewClient(new RenderAwareWebViewClient() {

			// Restarts the engine after a renderer crash. shutdown resets mInitialized, so the
			// initialize guards let the restart through.
			@Override
			public boolean handleRenderCrash() {
				super.handleRenderCrash();
				shutdown();
				initialize(context);
				return true;
			}

			@Override
			public boolean handleRenderGone() {
				super.handleRenderGone();
				shutdown();
				initialize(context);
				return true;
			}

			// mInitialized is set only if the initialize call to the JS engine returns without
			// throwing. If it throws, the error is logged and every gated method keeps returning
			// early.
			@Override
			public void onPageFinished(WebView view, String url) {

				LOGGER.debug("onPageFinished - url = " + url);

				try {
					InitializeRequest initReq = new InitializeRequest();
					initReq.setClientType(CommEngineClientType.ANDROID_NEW);
					initReq.setSupportedPlacements(SUPPORTED_PLACEMENTS);
					// Saved engine state is handed back so the JS engine can resume from it.
					initReq.setSavedState(CommEngineStateHelper.getState());
					initReq.setLocale(LocaleUtil.getLocale().toString());
					initReq.setUiLanguage(uiLanguage);
					initReq.setNativeClientVersion(COMM_ENGINE_NATIVE_CLIENT_VERSION);

					// Internal builds enable every debug log plus frequent syncs, and
					// alwaysProcessServerResponse follows the test-injection preference.
					if (Global.features().isInternalBuild()) {
						initReq.setDebugParams(new DebugParams());
						initReq.getDebugParams().setApiLogging(true);
						initReq.getDebugParams().setDataLogging(true);
						initReq.getDebugParams().setStateLogging(true);
						initReq.getDebugParams().setSyncLogging(true);
						initReq.getDebugParams().setFrequentSyncs(true);

						// Fetch local debug override of commengine server re injecting test message
						boolean injectTestMessage = CommEngine.allowedToInjectTestMessages();

						// Set the flag
						initReq.getDebugParams().setAlwaysProcessServerResponse(injectTestMessage);

						LOGGER.debug("onPageFinished - request = " + initReq.toString());
					}

					getCommEngineClient().initialize(initReq);

					mInitialized = true;
				} catch (Exception e) {
					LOGGER.error("onPageFinished - exception thrown initializing comm engine:  ", e);
				}
			}

			// Returning false lets the WebView load every URL itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}
		});

		if (DEBUG && SystemUtils.isKitKatOrGreater()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

		// The bridge gets this engine so page scripts can call back into it; it also supplies the
		// client handler returned by getClientHandler.
		mCommEngineJavascriptBridge = new CommEngineJavascriptBridge(this);
		mWebView.addJavascriptInterface(mCommEngineJavascriptBridge, COMMS_ENGINE_JS_KEY);
		// Passing true also drops cached files on disk, so the bundled page is loaded fresh.
		mWebView.clearCache(true);

		Evernote.isPublicBuild();
		if (DEBUG) {
			LOGGER.debug("internalInitialize - loading bundled CommEngine");
		}
		mWebView.loadUrl(BUNDLED_COMM_ENGINE_PATH);
	}

	/**
	 * Reports whether the last set given to placementsAvailable contained the placement; null
	 * gives false.
	 */
	public boolean isMessageAvailableForPlacement(@Nullable CommEnginePlacement placement) {
		if (placement == null) {
			LOGGER.warn("isMessageAvailableForPlacement - placement passed is null; returning false");
			return false;
		}
		synchronized (mPlacementsWithMessages) {
			return mPlacementsWithMessages.contains(placement);
		}
	}

	/**
	 * Returns false for a null placement or when no client handler is available (not initialized,
	 * or no bridge).
	 */
	public boolean isShowingPlacement(@Nullable CommEnginePlacement placement) {
		if (placement == null) {
			LOGGER.warn("isShowingPlacement - placement is null; returning false");
			return false;
		}

		CommEngineClientHandler commEngineClientHandler = getClientHandler();

		if (commEngineClientHandler == null) {
			LOGGER.warn("isShowingPlacement - commEngineClientHandler is null; returning false");
			return false;
		}

		return commEngineClientHandler.isShowingPlacement(placement);
	}

	/**
	 * Exact matches against the four bundled test filenames only; null or empty gives false.
	 */
	public boolean isUriTestFilename(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return false;
		}

		return TEST_CONTENT_FULLSCREEN_AUTOMATION.equals(uri) || TEST_CONTENT_FULLSCREEN.equals(uri) ||
				TEST_CONTENT_CARD.equals(uri) || TEST_CONTENT_BANNER.equals(uri);
	}

	/**
	 * False when no handler exists; otherwise the handler decides whether it consumed the back
	 * press.
	 */
	public boolean onBackPressed() {
		CommEngineClientHandler commEngineClientHandler = getClientHandler();

		return commEngineClientHandler != null && commEngineClientHandler.onBackPressed();

	}

	/**
	 * Forwards to the JS engine; this does nothing before initialization, and exceptions are
	 * logged and swallowed.
	 */
	public void placementIsVisible(CommEnginePlacement placement) {

		LOGGER.debug("placementIsVisible - called");

		if (!commEngineInitialized()) {
			LOGGER.warn("placementIsVisible - commEngineInitialized returned false; aborting!");
			return;
		}

		try {
			getCommEngineClient().placementIsVisible(placement);
		} catch (Exception e) {
			LOGGER.error("placementIsVisible - exception thrown:  ", e);
		}
	}

	/**
	 * Same gating and error handling as placementIsVisible.
	 */
	public void placementWasDismissed(CommEnginePlacement placement) {
		LOGGER.debug("placementWasDismissed - called");
		if (!commEngineInitialized()) {
			LOGGER.warn("placementWasDismissed - commEngineInitialized returned false; aborting!");
			return;
		}

		try {
			getCommEngineClient().placementWasDismissed(placement);
		} catch (Exception e) {
			LOGGER.error("placementWasDismissed - exception thrown:  ", e);
		}
	}

	/**
	 * Same gating and error handling as placementIsVisible.
	 */
	public void placementWillNotBeVisible(CommEnginePlacement placement) {

		LOGGER.debug("placementWillNotBeVisible - called");

		if (!commEngineInitialized()) {
			LOGGER.warn("placementWillNotBeVisible - commEngineInitialized returned false; aborting!");
			return;
		}

		try {
			getCommEngineClient().placementWillNotBeVisible(placement);
		} catch (Exception e) {
			LOGGER.error("placementWillNotBeVisible - exception thrown:  ", e);
		}
	}

	/**
	 * Replaces rather than merges: after {CARD} and then {BANNER}, only BANNER is available. A
	 * null set is ignored and the previous contents stay.
	 */
	public void placementsAvailable(@Nullable Set<CommEnginePlacement> availablePlacements) {

		if (availablePlacements == null) {
			LOGGER.warn("placementsAvailable - placements passed is null; aborting");
			return;
		}

		synchronized (mPlacementsWithMessages) {
			mPlacementsWithMessages.clear();
			mPlacementsWithMessages.addAll(availablePlacements);
		}
	}

	/**
	 * If the URL carries a userAction parameter, reports it to the engine and returns the URL
	 * without that parameter. For example, a URL with userAction=close sends userAction(placement,
	 * "close") and comes back without that parameter. Before initialization the URL is returned
	 * unchanged and nothing is reported. If an exception occurs, the URL is returned as it stood
	 * at that point.
	 */
	@Nullable
	public String preprocessUrl(CommEnginePlacement placement, String url) {

		if (!commEngineInitialized()) {
			LOGGER.warn("preprocessUrl - commEngineInitialized returned false; returning original url passed");
			return url;
		}

		if (TextUtils.isEmpty(url)) {
			LOGGER.warn("preprocessUrl - url is null or 0-length; returning the original (empty) url passed");
			return url;
		}


		LOGGER.debug("preprocessUrl - called");

		try {
			Map<String, String> queryParams = URLUtil.getQueryParams(url);
			String userAction = queryParams.get(USER_ACTION_QUERY_PARAM_KEY);

			if (!TextUtils.isEmpty(userAction)) {
				if (DEBUG) {
					LOGGER.debug("preprocessUrl - userAction = " + userAction + "; placement = " + placement + "; url = " + url);
				}
				getCommEngineClient().userAction(placement, userAction);
				url = URLUtil.removeQueryParamsFromUrl(url, USER_ACTION_QUERY_PARAM_KEY);
			}
		} catch (Exception e) {
			LOGGER.error("preprocessUrl - exception thrown:  ", e);
		}


		return url;
	}

	/**
	 * Passes a server response to the JS engine; nothing happens before initialization.
	 */
	public void processServerResponse(MessageResponse messageResponse) {
		LOGGER.debug("processServerResponse - called");
		if (!commEngineInitialized()) {
			LOGGER.warn("processServerResponse - commEngineInitialized returned false; aborting!");
			return;
		}

		try {
			getCommEngineClient().processServerResponse(messageResponse);
        } catch (Exception e) {
            LOGGER.error("processServerResponse - exception thrown processing messages:  ", e);
		}
	}

	public void removeCommEngineCallbackInterface(String className) {
		super.removeEngineCallbackInterface(className);
	}

	public void requestPlacement(@NonNull Set<CommEnginePlacement> placements, @Nullable Activity activity) {
		// Passing a non-null activity starts initialization of the engine if it hasn't been started yet;
		// the placements are only requested once the engine is initialized.

		if (!commEngineInitialized(activity)) {
			LOGGER.warn("requestPlacement - commEngineInitialized returned false; aborting!");
			return;
		}

		LOGGER.debug("requestPlacement - called");

		try {
			// An exception stops the loop, so the placements after the one that failed are not
			// requested.
			for (CommEnginePlacement placement : placements) {
				getCommEngineClient().requestPlacement(placement);
			}
		} catch (Exception e) {
			LOGGER.error("requestPlacement - exception thrown:  ", e);
		}
	}

	/**
	 * Tries each registered interface in reverse list order, logging breadcrumbs before and after
	 * each attempt. The first interface that returns true ends the loop.
	 */
	@Override
	public boolean show(CommEnginePlacement placement, String uriStr, CommEnginePriority priority) {

		LOGGER.debug("show - called for placement = " + placement);

		if (!commEngineInitialized()) {
			LOGGER.warn("show - commEngineInitialized returned false; returning false");
			return false;
		}

		List<CommEngineCallbackInterface> callbackInterfaceList = getEngineInterfaceList();
		Collections.reverse(callbackInterfaceList);

		for (CommEngineCallbackInterface commEngineCallbackInterface : callbackInterfaceList) {
			BreadcrumbLogger.logCommEnginePreShow(placement.toString());
			boolean shown = commEngineCallbackInterface.show(placement, uriStr, priority);
			BreadcrumbLogger.logCommEnginePostShow(placement.toString(), shown);
			if (shown) {
				return true;
			}
		}

		LOGGER.warn("show - no interface handled showing the message; returning false");

		return false;
	}

	/**
	 * Stops only if super.shutdown succeeds. Fields are cleared at once, but the WebView teardown
	 * is posted to the main thread using a captured reference, so a new WebView assigned meanwhile
	 * is not touched. mInitialized is reset even when no WebView exists.
	 */
	@Override
	public boolean shutdown() {
		if (!super.shutdown()) {
			LOGGER.error("shutdown - super.shutdown() returned false so aborting shutdown");
			return false;
		}

		if (mWebView != null) {
			final WebView oldWebView = mWebView;
			mWebView = null;
			mCommEngineClient = null;

			try {
				mMainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						oldWebView.stopLoading();
						oldWebView.removeJavascriptInterface(COMMS_ENGINE_JS_KEY);
						oldWebView.setWebChromeClient(null);
						oldWebView.setWebViewClient(null);
						// A blank page is loaded before destroy so the engine page is unloaded
						// first.
						oldWebView.loadUrl("about:blank");
						oldWebView.destroy();
					}
				});
			} catch (Exception e) {
				LOGGER.error("shutdown - exception thrown shutting down: ", e);
			}
		} else {
			LOGGER.warn("shutdown - mWebView was already null; skipping shutdown of mWebView");
		}
		mInitialized = false;

		return true;
	}

	/**
	 * With a non-null Activity, this starts initialize when initialize has not been called and
	 * none is in progress. Because initialize is asynchronous, the call that starts it still
	 * returns false. mErrorInitializing overrides mInitialized.
	 */
	public final boolean commEngineInitialized(@Nullable Activity activity) {
		if (!mInitializeCalled && activity != null) {
			if (!mInitializationInProgress.get()) {
				LOGGER.debug("commEngineInitialized - mInitializeCalled is false; calling initialize now");
				initialize(activity);
			}
		}

		if (mErrorInitializing) {
			LOGGER.debug("commEngineInitialized - mErrorInitializing is true; returning false");
			return false;
		}

		return mInitialized;
	}

	/**
	 * Checks readiness without starting initialization.
	 */
	@Nullable
	public final CommEngineClientHandler getClientHandler() {
		return getClientHandler(null);
	}

	/**
	 * Returns null until the engine is initialized and the bridge exists; a non-null Activity may
	 * start initialization first.
	 */
	@Nullable
	public final CommEngineClientHandler getClientHandler(@Nullable Activity activity) {
		if (!commEngineInitialized(activity)) {
			LOGGER.warn("getClientHandler - commEngineInitialized returned false; returning null");
			return null;
		}

		if (mCommEngineJavascriptBridge == null) {
			LOGGER.warn("getClientHandler - mCommEngineJavascriptBridge is null; returning null");
			return null;
		}

		return mCommEngineJavascriptBridge.getCommEngineClientHandler();
	}

}
