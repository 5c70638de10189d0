/*
 * Serves the calls that the page's script makes into native code. It implements MainAppV2.Iface so
 * that a Thrift processor can hand decoded requests to it: show or dismiss messages, fetch HTML,
 * save state, send analytics events and sync messages with the server. Most methods switch
 * threads. UI work is posted to the main thread, while network work runs on a background thread or
 * an RxJava io scheduler, and the results are passed back to CommEngine rather than returned.
 * mShowingPlacementsSet is the shared record of which placements are on screen: show adds to it
 * only after CommEngine.show succeeds, and dismissMessage, onBackPressed and
 * removePlacementsFromShowingSet take entries out.
 */
package com.evernote.engine.comm;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.communicationengine.clientv2.MainAppV2;
import com.evernote.edam.communicationengine.typesv2.AnalyticsEvent;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.CommEnginePriority;
import com.evernote.edam.communicationengine.typesv2.Config;
import com.evernote.edam.communicationengine.typesv2.MessageRequest;
import com.evernote.edam.communicationengine.typesv2.MessageResponse;
import com.evernote.edam.communicationengine.typesv2.ShowRequest;
import com.evernote.http.RequestBuilderHelper;
import com.evernote.thrift.TException;
import com.evernote.util.ActivityUtil;
import com.evernote.util.Global;
import com.evernote.util.ThreadUtil;
import com.evernote.util.http.EvernoteOkHttpClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommEngineClientHandler implements MainAppV2.Iface {
  public static final Logger LOGGER = Logger.getLogger(CommEngineClientHandler.class);
  /**
   * True in any non-public build; in syncMessages it gates logging of the full server response.
   */
  public static final boolean DEBUG = !Evernote.isPublicBuild();
  public CommEngine mCommEngine;
  /**
   * Placements currently displayed. A placement is added only when CommEngine.show returns true
   * and is removed on dismiss, which keeps a placement from being shown twice or dismissed when it
   * is not showing. show and dismissMessage change it from main-thread runnables.
   */
  public Set<CommEnginePlacement> mShowingPlacementsSet;

  public CommEngineClientHandler(CommEngine commEngine){
    super();
    mShowingPlacementsSet = new HashSet<>();
    mCommEngine = commEngine;
  }

  @Override
  @WorkerThread
  public void dismissMessage(final CommEnginePlacement placement) throws TException {
    LOGGER.debug("dismissMessage - called with placement = " + placement);
    // The membership check runs inside the main-thread runnable, the same thread where show adds
    // placements. A dismiss processed before the matching show runnable has added its placement is
    // therefore ignored with a warning.
    ThreadUtil.runOnMainThread(new Runnable() {
      public void run() {
        // only call dismissMessage if the requested placement is in the set
        if (mShowingPlacementsSet.contains(placement)) {
          mShowingPlacementsSet.remove(placement);
          mCommEngine.dismissMessage(placement);
        } else {
          LOGGER.warn("dismissMessage - mShowingPlacementsSet does not have placement " +
              "in it; not calling dismissMessage!");
        }
      }
    });
  }

  @Override
  @WorkerThread
  public void fetchHtml(final String uri) throws TException {
    // only fetch HTML when the app is in the foreground
    if (ActivityUtil.getAllActiveActivities().isEmpty()) {
      // An empty active-activity list is taken to mean the app is in the background. Nothing is
      // fetched, and htmlFetched is never called for this uri.
      LOGGER.debug("fetchHtml - no active activities so app is likely backgrounded; aborting " +
          "fetch");
      return;
    }

    // The blocking execute call and the body read run off the calling thread. The result reaches
    // the engine only through getCommEngineClient().htmlFetched, not as a return value.
    ThreadUtil.runOnBackgroundThread(new Runnable() {
      public void run() {
        Response response;
        String htmlContent;

        try {
          // Internal builds can pass a local test file name as the uri. Its HTML comes from
          // CommEngine.htmlForTestFile and is delivered without any network call.
          if (Global.features().isInternalBuild() && CommEngine.getInstance().isUriTestFilename(uri)) {
            LOGGER.debug("fetchHtml - uri, " + uri + ", is a test URI; loading HTML from local " +
                "file");
            htmlContent = CommEngine.getInstance().htmlForTestFile(uri);
            mCommEngine.getCommEngineClient().htmlFetched(uri, htmlContent);
            return;
          }

          // create request and HTTP client
          Request.Builder reqBuilder = RequestBuilderHelper.createRequestBuilder(uri);
          OkHttpClient client = EvernoteOkHttpClient.getHttpClient(false, false, true);

          // issue request and get response
          response = client.newCall(reqBuilder.build()).execute();
          // Any code other than exactly 200, including other 2xx codes, ends the fetch with only a
          // log line and no htmlFetched callback.
          if (response == null || response.code() != 200) {
            LOGGER.warn("fetchHtml - response is null or non-200; aborting");
            return;
          }

          // string() reads the whole body into memory; a null or empty result is treated as a
          // failed fetch.
          htmlContent = response.body().string();
          if (TextUtils.isEmpty(htmlContent)) {
            LOGGER.error("fetchHtml - htmlContent is empty; aborting");
            return;
          }

          mCommEngine.getCommEngineClient().htmlFetched(uri, htmlContent);

        } catch (Exception e) {
          // Any network, I/O or callback failure is logged and swallowed, so no htmlFetched call
          // is made for this uri.
          LOGGER.error("fetchHtml - exception thrown: ", e);
        }
      }
    });
  }

  @Override
  @WorkerThread
  public void log(String message) throws TException {
    LOGGER.debug("log - called with message = " + message);
  }

  /**
   * Lets the hosting screen consume a back press while a FULLSCREEN message is shown. It returns
   * true after asking for the dismissal and telling CommEngine the placement was dismissed. It
   * returns false otherwise, so normal back handling continues.
   */
  public boolean onBackPressed() {
    if (mShowingPlacementsSet.contains(CommEnginePlacement.FULLSCREEN)){
      try {
        // dismissMessage only posts the removal, so the set still holds FULLSCREEN until that
        // runnable runs. placementWasDismissed is called right away regardless.
        dismissMessage(CommEnginePlacement.FULLSCREEN);
        mCommEngine.placementWasDismissed(CommEnginePlacement.FULLSCREEN);
        return true;
      } catch (Exception e) {
        LOGGER.warn("onBackPressed - exception thrown: ", e);
        return false;
      }
    }

    return false;
  }

  @Override
  @WorkerThread
  public void placementsAvailable(List<CommEnginePlacement> placements) throws TException {
    try {
      // Copying into a HashSet collapses duplicate placements. A null list makes the HashSet
      // constructor throw, which is caught and logged here.
      mCommEngine.placementsAvailable(new HashSet<>(placements));
    } catch (Exception e) {
      LOGGER.warn("placementsAvailable - exception thrown: ", e);
    }
  }

  /**
   * Feeds a response straight into processServerResponse, skipping syncMessages and the server
   * call entirely.
   */
  public void pushTestMessageResponse(MessageResponse messageResponse){
    mCommEngine.processServerResponse(messageResponse);
  }

  @Override
  @WorkerThread
  public void saveState(byte[] state) throws TException {
    // The state bytes are opaque here; they are handed unchanged to CommEngineStateHelper for
    // storage.
    CommEngineStateHelper.saveState(state);
  }

  @Override
  @WorkerThread
  public void sendAnalyticsEvent(AnalyticsEvent event) throws TException {
    if (event == null) {
      LOGGER.warn("sendAnalyticsEvent - called with null event; aborting");
      return;
    }
    LOGGER.debug("sendAnalyticsEvent - called");
    // Category, action and label are passed unchanged; other fields of the event are not
    // forwarded.
    GATracker.trackDataWarehouseEvent(event.getCategory(),
        event.getAction(),
        event.getLabel());
  }

  @Override
  @WorkerThread
  public void show(final ShowRequest request) throws TException {
    if (request == null) {
      LOGGER.warn("show - called with null request; aborting");
      return;
    }

    // Read before the thread switch and captured as finals for the main-thread runnable.
    final CommEnginePlacement placement = request.getPlacement();
    final CommEnginePriority priority = request.getPriority();
    final String content = request.getHtml();

    LOGGER.debug("show - called with placement = " + placement + "; priority = " + priority);

    // don't call show again if the requested placement is in the set
    if (mShowingPlacementsSet.contains(placement)) {
      LOGGER.warn("show - already showing message for placement = " + placement + "; ignoring " +
          "call to show");
      return;
    }

    ThreadUtil.runOnMainThread(new Runnable() {
      public void run() {
        CommEngine commEngine = mCommEngine;
        if (commEngine == null){
          LOGGER.warn("show - mCommEngine is null; aborting!");
          return;
        }

        // The placement counts as showing only if CommEngine.show reports success. A failed show
        // leaves the set untouched, so a later show for the same placement can try again.
        if (commEngine.show(placement, content, priority)) {
          mShowingPlacementsSet.add(placement);
        } else {
          LOGGER.warn("show - call to commEngine.show() did not successfully show");
        }
      }
    });
  }

  /**
   * Asks CommEngine service for messages
   */
  @WorkerThread
  @Override
  public void syncMessages(final MessageRequest request) throws TException {
    LOGGER.debug("getMessages - called from thread " + Thread.currentThread().getId() + ":" +
        Thread.currentThread().getName());

    // Automation builds never contact the message service.
    if (Global.features().isAutomationBuild()) {
      LOGGER.warn("getMessages - isAutomationBuild() returned true; aborting!");
      return;
    }

    if (request == null){
      LOGGER.warn("getMessages - request is null; aborting!");
      return;
    }

    // The callable runs on an io thread and the result is handled on the main thread. The returned
    // subscription is not kept, so the call cannot be cancelled from here.
    Single.fromCallable(new Callable<MessageResponse>() {
      @Override
      public MessageResponse call() throws Exception {
        // When test injection is allowed and a test message is stored, the stored response
        // replaces the server call, after messages the request already knows have been trimmed
        // from it.
        if (CommEngine.allowedToInjectTestMessages()
              && CommEngine.LAST_TEST_MESSAGE != null) {
            LOGGER.debug("Overriding response using test message");
            return getInjectedMockResponse(request);
        }
        AppAccountInfo accountInfo = Global.accountManager().getAccount().info();
        // Uses the current account's comm-engine URL and auth token. Any exception here, including
        // a TException from the service, arrives as the error argument in accept below.
        return EDAMUtil.getCommunicationEngineClient(accountInfo.getCommEngineUrl()).syncMessages(accountInfo.getAuthToken(), request);
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BiConsumer<MessageResponse, Throwable>() {
          @Override
          public void accept(MessageResponse messageResponse, Throwable error) throws Exception {
            // Errors are only logged; nothing is retried and CommEngine is not told.
            if (error != null) {
              LOGGER.warn("getMessages failed", error);
              return;
            }

            if (messageResponse == null) {
              return;
            }

            try {
              if (DEBUG) {
                LOGGER.debug("getMessages - number of messages returned = " +
                    messageResponse.getMessagesSize());
                LOGGER.debug("getMessages - messageResponse = " +
                    messageResponse.toString());
              }
              if (CommEngine.allowedToInjectTestMessages()) {
                LOGGER.debug("In debug mode, keep cooldown period very low");
                // In test mode the response's config is replaced by a new Config holding only a 10
                // ms cooldown. Any config the response carried is dropped, and messages can be
                // shown again almost at once.
                Config config = new Config();
                config.setCooldownPeriodMillis(10L);
                messageResponse.setConfig(config);
              }
              // Runs on the main thread because of observeOn above.
              if (mCommEngine != null) {
                mCommEngine.processServerResponse(messageResponse);
                LOGGER.debug("getMessages - completed call to processServerResponse");
              } else {
                LOGGER.warn("getMessages - mCommEngine is null; skipping call to " +
                    "processServerResponse");
              }
            } catch (Exception e) {
              LOGGER.error("getMessages - exception thrown processing messages:  ", e);
            }
          }
        });
  }

  /**
   * Only updates the bookkeeping and never calls CommEngine. A null varargs array is ignored, and
   * placements not in the set are no-ops.
   */
  public void removePlacementsFromShowingSet(CommEnginePlacement... placements){
    if (placements == null){
      return;
    }
    for (CommEnginePlacement placement : placements){
      mShowingPlacementsSet.remove(placement);
    }
  }

  public boolean isShowingPlacement(CommEnginePlacement placement){
    return mShowingPlacementsSet.contains(placement);
  }

    /**
     * Stamps the stored test response with the request's guid and removes every message whose key
     * matches a key in request.getKnownMessages(). The static LAST_TEST_MESSAGE is changed in
     * place and returned, so removed messages stay gone for later calls. Example: known keys [a]
     * and test message keys [a, b, a] leave only [b].
     */
    public final MessageResponse getInjectedMockResponse(MessageRequest request) {
        CommEngine.LAST_TEST_MESSAGE.setMessageRequestGuid(request.getGuid());
        for (int messageIndex = 0; messageIndex < request.getKnownMessages().size();
             messageIndex++) {
            // Walks backwards so that removing index i does not shift entries still to be checked.
            // In the example above, index 2 is removed first, then index 0.
            for (int i = CommEngine.LAST_TEST_MESSAGE.getMessagesSize() - 1; i >= 0; i--)
                if (CommEngine.LAST_TEST_MESSAGE.getMessages().get(i).getKey().equals(
                    request.getKnownMessages().get(messageIndex).getKey())) {
                            CommEngine.LAST_TEST_MESSAGE.getMessages().remove(i);
                    }
        }

        return CommEngine.LAST_TEST_MESSAGE;
  }
}
