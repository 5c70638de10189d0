/*
 * Hosts the official notebook page in a WebView, wiring the OfficialNotebook JavaScript bridge,
 * toolbar icons, an error view and the saving dialog. onCreate inflates views, reads the URL from
 * the intent, sets an auth cookie and then loads the page, in that order. A save is a chain of
 * round trips: the bridge delivers note info, the activity asks the page for the resource count
 * and then for each resource by index, and EnmlNoteCreator reports start and finish through
 * callbacks that show or remove the dialog and return the result code to the page. Bridge calls
 * arrive off the UI thread, so view changes and loadUrl calls are posted.
 */
package com.evernote.officialnotebook.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.BootstrapUtils;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.oem.OemEngineHelper;
import com.evernote.officialnotebook.EnmlNoteCreator;
import com.evernote.officialnotebook.jsbridge.OfficialNotebook;
import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.RenderAwareWebViewClient;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.http.UserAgentInterceptor;
import com.obnevio.everconnection.R;
import com.obnevio.share.utils.ShareUtils;

public class OfficialNotebookWebActivity extends LockableActivity implements EnmlNoteCreator.CreateNoteCallback {

    public static final int SHARE_SUMMARY_LENGTH = 200;

    public static final String OFFICIAL_NOTEBOOK_CONFIG_KEY = "officialNotebookEnabled";

    /**
     * getOfficialNotebookUrl puts this prefix in front of the server host and appends the path
     * below.
     */
    public static final String OFFICIAL_NOTEBOOK_HOST = "bitan.";

    public static final String OFFICIAL_NOTEBOOK_URL = "/official/notebooks";

    /**
     * navigation type: go back to last page.
     */
    public static final int NAVIGATION_TYPE_BACK = 0;

    /**
     * navigation type: close current page.
     */
    public static final int NAVIGATION_TYPE_CLOSE = 1;

    /**
     * The webview of official notebook page.
     */
    public WebView webView;

    /**
     * The title of official notebook page.
     */
    public TextView tvTitle;

    /**
     * The icon for closing current page.
     */
    public ImageView ivClose;

    /**
     * The icon for sharing current page.
     */
    public ImageView ivShare;

    /**
     * Shown instead of the WebView when the main frame fails to load; changePageState toggles the
     * two.
     */
    public RelativeLayout rlErrorContainer;

    public TextView tvRefresh;

    /**
     * Start URL from the intent data; the refresh button reloads this one, not the current page.
     */
    public String url;

    /**
     * Replaced on each saveNote and null until the first save, which the resource and cancel paths
     * check.
     */
    public EnmlNoteCreator enmlNoteCreator;

    /**
     * Shared by all instances: finish sets it and onDestroy clears it, so an instance created
     * between those two calls on an earlier one finishes at once in onCreate.
     */
    public static boolean isCreated = false;

    /**
     * Set by main-frame errors so that onPageFinished, which still fires after an error, does not
     * hide the error view again; refresh clears it.
     */
    public boolean isErrorReceived = false;

    /**
     * The url of the page currently shown in the webview.
     */
    public volatile String currentPageUrl;

    /**
     * Created with this instance and registered under the name officialNotebook in initWebView.
     */
    public OfficialNotebook officialNotebook = new OfficialNotebook(this);

    /**
     * Every dialog id gets a SavingDialog; its cancel button stops the running save and removes
     * dialog 830, the same id onCreateStart shows.
     */
    @Override
    public Dialog buildDialog(int id) {
        return new SavingDialog(OfficialNotebookWebActivity.this)
                .setOnCancelClickListener((View.OnClickListener) v -> {
                    cancelCreateNote();
                    betterRemoveDialog(830);
                });
    }

    /**
     * Opens the default official page; when getOfficialNotebookUrl returns an empty string,
     * initData rejects it and calls finish.
     */
    public static Intent createOfficialNotebookIntent(Context context) {
        Intent i = new Intent(context, OfficialNotebookWebActivity.class);
        i.setData(Uri.parse(getOfficialNotebookUrl()));
        return i;
    }

    /**
     * Opens any URL, but the bridge's data calls only act when its host and scheme match the
     * official URL.
     */
    public static Intent createOfficialNotebookIntent(Context context, String url) {
        Intent i = new Intent(context, OfficialNotebookWebActivity.class);
        i.setData(Uri.parse(url));
        return i;
    }

    /**
     * Puts OFFICIAL_NOTEBOOK_HOST in front of the server URL's host and appends
     * OFFICIAL_NOTEBOOK_URL: scheme https with host h gives scheme https, host bitan.h and path
     * /official/notebooks. Anything after the host in the server URL stays between host and path.
     * A server URL that is neither http nor https yields an empty string.
     */
    public static String getOfficialNotebookUrl() {
        String serviceUrl = getServerUrl();
        int protocolLength;
        if (URLUtil.isHttpsUrl(serviceUrl)) {
            protocolLength = "https://".length();
        } else if (URLUtil.isHttpUrl(serviceUrl)) {
            protocolLength = "http://".length();
        } else {
            protocolLength = 0;
        }

        if (protocolLength == 0) {
            return "";
        }

        String protocol = serviceUrl.substring(0, protocolLength);
        String host = serviceUrl.substring(protocolLength);
        return protocol + OFFICIAL_NOTEBOOK_HOST + host + OFFICIAL_NOTEBOOK_URL;
    }

    /**
     * Uses the account's service URL when the OEM engine is enabled, otherwise the China server
     * URL from the bootstrap file; a null or empty result falls back to a fixed default, so the
     * return is never empty.
     */
    public static String getServerUrl() {
        String serverUrl = "";
        if (OemEngineHelper.INSTANCE.isEnabled()) {
            serverUrl = Global.accountManager().getAccount().info().getServiceUrl();
        } else {
            serverUrl = BootstrapUtils.readBootstrapFile().getChinaServerUrl();
        }

        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = "https://app.notes.example";
        }
        return serverUrl;
    }

    /**
     * Does nothing before the first save has created a creator.
     */
    public final void cancelCreateNote() {
        if (enmlNoteCreator != null) {
            enmlNoteCreator.cancelCreateNote();
        }
    }

    public static boolean isOfficialNotebookEnabled() {
        return false;
    }

    /**
     * Shows exactly one of the WebView and the error container.
     */
    public final void changePageState(boolean isShowPage) {
        rlErrorContainer.setVisibility(isShowPage ? View.GONE : View.VISIBLE);
        webView.setVisibility(isShowPage ? View.VISIBLE : View.GONE);
    }

    public void changeNavigationIconType(int navigationIconType) {
        if (ivClose != null) {
            // Posted because bridge calls arrive off the UI thread.
            ivClose.post(new Runnable() {
                @Override
                public void run() {
                    ivClose.setImageResource(R.drawable.ic_action_close);
                }
            });
        }
    }

    public void changeShareIconVisibility(boolean visibility) {
        if (ivShare != null) {
            // INVISIBLE rather than GONE keeps the icon's space in the toolbar layout.
            final int visible = visibility ? View.VISIBLE : View.INVISIBLE;
            ivShare.post(new Runnable() {
                @Override
                public void run() {
                    ivShare.setVisibility(visible);
                }
            });
        }
    }

    /**
     * Sets isCreated before closing; onDestroy clears it again.
     */
    @Override
    public void finish() {
        isCreated = true;
        super.finish();
    }

    /**
     * Back and the close icon both step back through WebView history and close the activity only
     * from the first page.
     */
    public final void finishCurrentPage() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Stores the expected count in the creator, then posts one JavaScript call per index asking
     * the page for that resource, whose result re-enters through the bridge's setNoteResource. A
     * count of 3 runs the page's getNoteResource with 0, 1 and 2; zero or a negative count posts
     * nothing.
     */
    public void getNoteResource(int resourceAmount) {
        if (enmlNoteCreator != null) {
            enmlNoteCreator.setResourceAmount(resourceAmount);
        }

        if (webView != null) {
            for (int i = 0; i < resourceAmount; i++) {
                // Copied into a final local because the Runnable captures it, so each post keeps
                // its own index.
                final int index = i;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The officialNotebook prefix must match the name passed to
                        // addJavascriptInterface, or the result never reaches the bridge.
                        webView.loadUrl(String.format("javascript:officialNotebook.setNoteResource(" +
                                "getNoteResource(%d))", index));
                    }
                });
            }
        }
    }

    /**
     * Must run after setContentView, because findViewById searches that layout; the listeners set
     * here use the fields assigned just above.
     */
    public final void initViews() {
        ivClose = findViewById(R.id.iv_close);
        ivShare = findViewById(R.id.iv_share);
        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.web_view);
        rlErrorContainer = findViewById(R.id.rl_error_container);
        tvRefresh = findViewById(R.id.tv_refresh);

        ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //关闭页面
                GATracker.trackEvent("official_notebook", "close_official_notebook", "");
                finishCurrentPage();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //分享
                GATracker.trackEvent("discover", "click_share", "");
                if (webView != null) {
                    // Runs getShareInfo() in the page and hands its result to the bridge's
                    // setShareInfo, which opens the share dialog.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:officialNotebook.setShareInfo(getShareInfo())");
                        }
                    });
                }
            }
        });

        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    // Cleared before reloading so that a successful reload's onPageFinished shows
                    // the page again.
                    isErrorReceived = false;
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Takes the page URL from the intent data; an invalid one is logged and finish is called.
     */
    public final void initData() {
        url = getIntent().getDataString();
        if (!URLUtil.isValidUrl(url)) {
            LOGGER.error("OfficialNotebookWebActivity::invalid url: " + url);
            finish();
        }
    }

    /**
     * Must run after initData and syncCookie, since it loads url and that request should carry the
     * auth cookie.
     */
    public final void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Fixed at 100 so the system font scale does not change the page's text size.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        // Always fetches from the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString(UserAgentInterceptor.getUserAgentString());
        // The name must match the officialNotebook prefix in every javascript: URL built in this
        // class.
        webView.addJavascriptInterface(officialNotebook, "officialNotebook");
        // Remote debugging of web contents is turned on only for non-public builds on KitKat or
        // later.
        if (SystemUtils.isKitKatOrGreater() && !Evernote.isPublicBuild()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(new RenderAwareWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isErrorReceived) {
                    changePageState(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Stored for the bridge's page check; each start also hides the share icon until
                // the new page asks for it again.
                currentPageUrl = url;
                changeShareIconVisibility(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the error view; a failed image or script
                // leaves the page showing.
                if (request != null && request.isForMainFrame()) {
                    isErrorReceived = true;
                    changePageState(false);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setCustomTitle();
            }
        });
        // Starts with the page visible; a later main-frame error switches to the error container.
        changePageState(true);
        webView.loadUrl(url);
    }

    public final void setCustomTitle() {
        setCustomTitle("");
    }

    /**
     * An empty custom title falls back to the WebView's title, and any title starting with http is
     * shown blank, so a URL never appears as the toolbar title. Does nothing before initViews has
     * set the views.
     */
    public final void setCustomTitle(String customTitle) {
        if (webView != null && tvTitle != null) {
            if (TextUtil.isEmpty(customTitle)) {
                String title = webView.getTitle();
                if (TextUtils.isEmpty(title) || title.startsWith("http")) {
                    tvTitle.setText("");
                } else {
                    tvTitle.setText(webView.getTitle());
                }
            } else {
                if (customTitle.startsWith("http")) {
                    tvTitle.setText("");
                } else {
                    tvTitle.setText(customTitle);
                }
            }
        }
    }

    /**
     * Opens the share dialog only when a target URL is present, changing shareInfo in place: a
     * summary longer than SHARE_SUMMARY_LENGTH keeps its first 200 characters (350 become 200),
     * and a missing summary gets a fixed placeholder. Without a target URL it shows a toast and
     * logs an error.
     */
    public void showShareDialog(ShareInfo shareInfo) {
        if (shareInfo != null && !TextUtil.isEmpty(shareInfo.targetUrl)) {
            if (!TextUtil.isEmpty(shareInfo.summary) && shareInfo.summary.length() > SHARE_SUMMARY_LENGTH) {
                shareInfo.summary = shareInfo.summary.substring(0, SHARE_SUMMARY_LENGTH);
            }
            //摘要信息不一定有，如果为空给个默认的值
            if (TextUtil.isEmpty(shareInfo.summary)) {
                shareInfo.summary = "点击查看更多";
            }
            ShareDialogFragment.startShareDialogFragment(OfficialNotebookWebActivity.this, shareInfo);
        } else {
            ToastUtils.showToast(R.string.processing_share);
            LOGGER.error("OfficialNotebookWebActivity, showShareDialog()::shareInfo is null.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to ShareUtils so share flows started from
        // the dialog receive their results.
        ShareUtils.getInstance().onResultIntent(data);
    }

    @Override
    public void onBackPressed() {
        finishCurrentPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops at once while isCreated is still set by an earlier instance's finish.
        if (isCreated) {
            finish();
            return;
        }
        // Order matters: views before the title, the URL before the WebView, and the cookie before
        // the first load.
        setContentView(R.layout.official_notebook_web_activity);
        initViews();
        initData();
        setCustomTitle();
        syncCookie();
        initWebView();
    }

    /**
     * Called by EnmlNoteCreator when a save ends: removes the saving dialog and passes code to the
     * page's setSaveNoteResult.
     */
    @Override
    public void onCreateFinished(final int code) {
        betterRemoveDialog(830);
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(String.format("javascript:setSaveNoteResult(%d)", code));
                }
            });
        }
    }

    @Override
    public void onCreateStart() {
        // 830: saving dialog
        betterShowDialog(830);
    }

    @Override
    public void onDestroy() {
        // Cleared so a later launch is not finished straight away in onCreate.
        isCreated = false;
        if (webView != null) {
            webView.stopLoading();
            webView.clearView();
        }

        // Removing the decor view's children may throw; the exception is only logged so
        // super.onDestroy still runs.
        try {
            //noinspection ConstantConditions
            ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        } catch (Exception e) {
            LOGGER.warn("onDestroy - exception thrown trying to remove all views on decor view: ", e);
        }
        super.onDestroy();
    }

    /**
     * Starts a save with a new EnmlNoteCreator, replacing any earlier one, with this activity as
     * callback. The page is then asked for its resource count even when noteInfo was null; the
     * count comes back through the bridge's setNoteResourceAmount.
     */
    public void saveNote(NoteInfo noteInfo) {
        if (noteInfo != null) {
            enmlNoteCreator = new EnmlNoteCreator();
            enmlNoteCreator.saveNote(noteInfo.title, noteInfo.notebookGuid, noteInfo.enml, this);
        } else {
            LOGGER.debug("OfficialNotebookWebActivity::saveNote:: notebook info is null.");
        }

        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:officialNotebook.setNoteResourceAmount(getNoteResourceAmount())");
                }
            });
        }
    }

    /**
     * A resource that arrives before any save has created a creator is dropped.
     */
    public void saveResource(Resource resource) {
        if (resource != null && enmlNoteCreator != null) {
            enmlNoteCreator.saveResource(resource);
        }
    }

    /**
     * Sets an auth cookie holding the account's auth token for the service URL, so WebView
     * requests to that URL carry the session; it must run before the first loadUrl.
     */
    public final void syncCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(getAccount().info().getServiceUrl(), "auth=" + getAccount().info().getAuthToken());
    }

}
