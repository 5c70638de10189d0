/*
 * Shows the account's connected-services web page in a WebView and turns Google sign-in links on
 * that page into native flows. onCreate resolves the account from the activity's intent.
 * onCreateView inflates the layout, configures the WebView, builds a Google API client when Play
 * Services is supported, sets an auth cookie and only then loads the page. Links to the Google
 * OAuth v2 endpoint start the native Google sign-in, whose result in onActivityResult is sent to
 * the association call, reported in a snackbar, and followed by a page reload. Other Google OAuth
 * links request a Drive token instead. The isExited flag, set in onDestroy, keeps late WebView
 * callbacks from touching the progress bar.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Optional;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.util.Global;
import com.evernote.util.GoogleIdUtil;
import com.evernote.util.SnackbarUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.everconnection.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class ConnectedAccountsPreferenceFragment extends EvernotePreferenceFragment {

  /**
   * Request code passed to startActivityForResult for the Google sign-in intent and matched again
   * in onActivityResult.
   */
  public static final int GOOGLE_OPEN_ID_RESULT = 500;

  public AppAccount mAccount;
  public static final Logger LOGGER = Logger.getLogger(ConnectedAccountsPreferenceFragment.class);

  public WebView mWebView;
  public Handler mHandler = new Handler(Looper.getMainLooper());
  public Intent mIntent;
  public GoogleApiClient mGoogleApiClient;
  public Context applicationContext;
  public boolean isExited;
  public ProgressBar progressBar;
  public ProgressDialog progressDialog;

  /**
   * Returns null when the account has no info; otherwise a service URL S becomes S +
   * "/ConnectedServices.action?layout=android".
   */
  public String getConnectedAccountsUrl() {

    if (mAccount.info() == null) {
      return null;
    }
    return mAccount.info().getServiceUrl() + "/ConnectedServices.action?layout=android";
  }

  /**
   * Creates the client lazily, only once, and only when the Play Services resolver reports
   * support; otherwise returns null, which callers treat as "no native Google sign-in". Connection
   * failures and suspensions are only logged.
   */
  @Nullable
  public GoogleApiClient getGoogleApiClient() {
    if (mGoogleApiClient == null &&
        Components.INSTANCE.find(mActivity, AppComponent.class)
            .googlePlayServicesResolver().getAvailability().getSupported()) {

      mGoogleApiClient = GoogleIdUtil.getUnmanagedGoogleApiClient(
          mActivity, connectionResult -> LOGGER.error(
              "initGoogleSignInButton.onConnectionFailed(): " +
                  connectionResult.getErrorMessage() + " " +
                  connectionResult.getErrorCode()),
          new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
              LOGGER.debug("initGoogleSignInButton.onConnected()");
            }

            @Override
            public void onConnectionSuspended(int i) {
              LOGGER.error("initGoogleSignInButton.onConnectionSuspended()");
            }
          });
    }

    return mGoogleApiClient;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == GOOGLE_OPEN_ID_RESULT) {
      final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      // The token payload read from the intent feeds both background tasks below: the association
      // call and the email lookup.
      if (result.isSuccess()) {
        LOGGER.debug("onActivityResult(): " + result.getStatus());
        final String payload = GoogleIdUtil.getInstance().getTokenPayload(data);
        // call associate API
        Single<Optional<EDAMErrorCode>> associateObs =
            Single.<Optional<EDAMErrorCode>>fromCallable(
                () -> {
                  LOGGER.debug("associateObs()");
                  // Returning an empty Optional marks success; exceptions are turned into an error
                  // code by onErrorReturn, so this Single emits a value instead of failing.
                  EvernoteService.associateOpenId(EvernoteService.getSession(mAccount),
                      payload, false);

                  return Optional.empty();
                })
                .onErrorReturn(ex -> {
                  // Only EDAMUserException carries a usable code; any other exception is reported
                  // as UNKNOWN.
                  EDAMErrorCode errorCode = (ex instanceof EDAMUserException) ? ((EDAMUserException) ex).getErrorCode() : EDAMErrorCode.UNKNOWN;
                  return Optional.of(errorCode);
                })
                .subscribeOn(Schedulers.io());

        // parse email
        Single<String> getEmailObs =
            Single.fromCallable(() -> {
              LOGGER.debug("getEmailObs()");
              String email = GoogleIdUtil.getInstance().getEmail(payload);
              // A null email is replaced with "" because RxJava 2 rejects null values from
              // fromCallable.
              return email == null ? "" : email;
            })
                .subscribeOn(Schedulers.io());

        // zip waits for both io-thread tasks and pairs the error code (null on success) with the
        // email; the result is observed on the main thread because it updates views.
        Single.zip(associateObs, getEmailObs, (optionalErrorCode, email) -> {
          LOGGER.debug("combine results: " + optionalErrorCode.orNull() + " for email:" + email);
          return new Pair<>(optionalErrorCode.orNull(), email);
        })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                (associateResult) -> {
                  EDAMErrorCode errorCode = associateResult.first;
                  String email = associateResult.second;
                  LOGGER.debug("associate results: " + errorCode + " for email:" + email);
                  // A null error code means the association succeeded.
                  if (errorCode == null) {
                    SnackbarUtils.showSnackbar(mWebView, R.string.sso_snackbar_success, 0);
                  } else {
                    switch (errorCode) {
                      case OPENID_ALREADY_TAKEN:
                        // The conflict message embeds the email, so the user sees which Google
                        // address is already linked.
                        String openIdAlreadyTakenMessage = Evernote.getEvernoteApplicationContext()
                            .getString(R.string.sso_snackbar_associate_conflict, email);
                        SnackbarUtils.showSnackbar(mWebView, openIdAlreadyTakenMessage, 0);
                        break;
                      default:
                        SnackbarUtils.showSnackbar(mWebView, R.string.sso_snackbar_associate_failure, 0);
                    }
                  }
                  // Reloads after every outcome so the page shows the current link state.
                  reloadPage();
                });

      } else if (resultCode != Activity.RESULT_CANCELED) {
        // Reached for failed results other than a user cancel; a cancelled sign-in shows nothing.
        LOGGER.error("onActivityResult(): " + result.getStatus());
        SnackbarUtils.showSnackbar(mWebView, R.string.sso_snackbar_associate_failure, 0);
      }
    }
    // The parent still receives every result, including the sign-in one handled above.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applicationContext = mActivity.getApplicationContext();
    mIntent = mActivity.getIntent();

    // Falls back to the active account; if neither exists, onCreateView returns no view.
    mAccount = Global.accountManager().getAccountOrActive(mIntent);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    if (mAccount == null)
      return null;

    View view = inflater.inflate(R.layout.web_activity, container, false);
    mWebView = (WebView) view.findViewById(R.id.web_view);
    progressBar = (ProgressBar) view.findViewById(R.id.load_progress);

    // Must run after mWebView and progressBar are assigned, since the clients it installs use
    // both.
    setupWebView();
    progressDialog = new ProgressDialog(mActivity);
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progressDialog.setMessage(getString(R.string.processing));

    // Building the client here lets onStart, which follows onCreateView, connect it.
    getGoogleApiClient();

    // Computed before the asynchronous cookie step and may be null if the account has no info.
    final String finalUrl = getConnectedAccountsUrl();

    // The page loads only after the auth cookie is set, and only if the fragment is still attached
    // and the WebView exists.
    Global.cookieUtil().setAuthCookie("connected accounts pref", mAccount)
        .subscribe(new Action() {
          @Override
          public void run() throws Exception {
            if (getActivity() != null && mWebView != null) {
              mWebView.loadUrl(finalUrl);
            }
          }
        });

    return view;
  }

  @Override
  public void onDestroy() {
    // Flagged before super so WebView callbacks arriving during teardown skip UI updates.
    isExited = true;
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    GATracker.trackPageView("/connectedAcctSettings");
  }

  @Override
  public void onStart() {
    super.onStart();
    // Connection is tied to the start/stop lifecycle and skipped when no client was built.
    if (mGoogleApiClient != null) {
      mGoogleApiClient.connect();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (mGoogleApiClient != null) {
      mGoogleApiClient.disconnect();
    }
  }

  /**
   * Recomputes the URL each time, so it picks up the account's current service URL.
   */
  public final void reloadPage() {
    mWebView.loadUrl(getConnectedAccountsUrl());
  }

  public final void setupWebView() {
    final WebSettings settings = mWebView.getSettings();
    // JavaScript and DOM storage are enabled for the web page, and caching is disabled so each
    // load comes from the network.
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    mWebView.setWebViewClient(new RenderAwareWebViewClient());
    CookieManager.getInstance().setAcceptCookie(true);
    mWebView.setWebViewClient(new RenderAwareWebViewClient() {

      @Override
      public void onPageFinished(WebView view, String url) {
        // Hides the progress bar only while the fragment is alive; the parent handler still runs
        // either way.
        if (!isExited) {
          progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Load errors are only logged; the page is left as is.
        LOGGER.error("onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
      }

      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        LOGGER.debug("shouldOverrideUrlLoading: " + url);
        // After exit the WebView handles the URL itself.
        if (isExited) {
          return false;
        }
        if (url != null) {
          // The v2 prefix must be checked first, because a v2 URL also starts with the broader
          // OAuth prefix tested next.
          if (url.startsWith("https://accounts.google.com/o/oauth2/v2")) {
            GATracker.trackEvent("settings", "openid", "google_openid_on");
            if (getGoogleApiClient() != null) {
              try {
                // Signing out clears the previously chosen Google account before the new sign-in
                // intent is built; a failure here is logged and ignored.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
              } catch (Exception e) {
                LOGGER.error("Unable to sign out of Google API Client but its not mission-critical.", e);
              }
              final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(getGoogleApiClient());
              startActivityForResult(signInIntent, GOOGLE_OPEN_ID_RESULT);
              // Returning true stops the WebView from loading the Google URL; without a client,
              // false lets it load normally.
              return true;
            }
            return false;
          } else if (url.startsWith("https://accounts.google.com/o/oauth2")) {
            // Non-v2 OAuth links request a Drive token natively; the result is posted to the
            // main-thread handler because it may reload the WebView.
            GoogleDrive.getAuthToken(mActivity, mAccount, true, true, new GoogleDrive.BaseDriveResultCallback() {
              @Override
              public void onResult(final GoogleDrive.DriveResult result) {
                super.onResult(result);
                try {
                  mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      // A token means the connection succeeded, so the page is reloaded; otherwise
                      // an error toast explains the failure.
                      if (result.authToken != null) {
                        reloadPage();
                      } else {
                        GoogleDrive.showConnectionErrorToast(result);
                      }
                    }
                  });
                } catch (final Exception e) {
                  LOGGER.error("Error handling response");
                }
              }

              @Override
              public String getAuthLabel() {
                return "settings";
              }

            });
            return true;
          } else if (url.endsWith("ConnectedServices.action")) {
            // Only tracked; the URL still loads in the WebView because the method falls through to
            // false.
            GATracker.trackEvent("settings", "openid", "google_openid_off");
          }
        }

        return false;
      }
    });

    mWebView.setWebChromeClient(mWebChromeClient);
  }

  /**
   * Shows the progress bar with the current value below 100 and hides it at 100 or more; for
   * example, 45 shows the bar at 45. Any exception is logged instead of propagating.
   */
  public WebChromeClient mWebChromeClient = new WebChromeClient() {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      try {
        super.onProgressChanged(view, newProgress);
        if (isExited) {
          return;
        }
        if (newProgress >= 100) {
          progressBar.setVisibility(View.GONE);
        } else {
          progressBar.setVisibility(View.VISIBLE);
          progressBar.setProgress(newProgress);
        }
      } catch (Exception e) {
        LOGGER.error("onProgressChanged", e);
      }
    }
  };
}
