/*
 * Shows one OEM engine message, carried in as a parcelled OEMResponse, as HTML in a
 * JavaScript-enabled WebView. The page loads only after the account's auth cookie step completes.
 * Every link the page tries to open goes through overrideUrlLoading, which hands it to
 * EngineUrlHandlerHelper and closes the screen when asked or when nothing handled it. Lifecycle
 * callbacks report the message to OEMEngine as showing or hidden, and shown, clicked and dismissed
 * events go to its analytics logging. A missing or failed response finishes the activity
 * immediately.
 */
package com.evernote.engine.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.engine.EngineUrlHandlerHelper;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.RenderAwareWebViewClient;
import com.evernote.util.Global;
import com.evernote.util.URLUtil;
import com.evernote.util.WebViewLogUtil;
import com.obnevio.everconnection.R;

import io.reactivex.functions.Action;

public class OEMEngineMessageActivity extends BetterFragmentActivity
{

    public static final Logger LOGGER = Logger.getLogger(OEMEngineMessageActivity.class);
    public static final boolean DEBUG = Global.features().isInternalBuild();

    public static final String EXTRA_OEM_RESPONSE = "EXTRA_OEM_RESPONSE";

    public WebView mWebView;
    public OEMResponse mOEMResponse;
    
    /**
     * The response travels as a Parcelable extra, so onCreate receives a copy rebuilt through
     * OEMResponse's Parcel constructor.
     */
    public static Intent generateIntent(Context context, OEMResponse oemResponse)
    {
        Intent intent = new Intent(context, OEMEngineMessageActivity.class);
        intent.putExtra(EXTRA_OEM_RESPONSE, oemResponse);
        return intent;
    }

    @Override
    public void onBackPressed()
    {
        // Pressing back counts as dismissing the message, and the dismissal is logged before the
        // activity closes.
        OEMEngine.getInstance().logToAnalytics(mOEMResponse.getMessageId(), "_dismissed");
        super.onBackPressed();
    }

    @Override
    public String getGAName()
    {
        return "OEMEngineMessageActivity";
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oem_engine_message_activity);

        mOEMResponse = getIntent().getParcelableExtra(EXTRA_OEM_RESPONSE);

        // A response whose body failed to parse as JSON is not shown; responseOk reports that
        // parse flag.
        if (mOEMResponse != null && mOEMResponse.responseOk())
        {
            mWebView = (WebView) findViewById(R.id.oem_engine_message_web_view);
            mWebView.getSettings().setJavaScriptEnabled(true);

            // Internal builds attach debug logging to the WebView but still route link clicks
            // through overrideUrlLoading, so link behaviour is the same on both paths.
            if (Global.features().isInternalBuild())
            {
                WebViewLogUtil.enableDebugLogging(mWebView, "OEMEngineMessageActivity", new WebViewLogUtil.OverrideUrlLoadingInterface()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        return OEMEngineMessageActivity.this.overrideUrlLoading(view, url);
                    }
                });
            }
            else
            {
                mWebView.setWebViewClient(new RenderAwareWebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        return OEMEngineMessageActivity.this.overrideUrlLoading(view, url);
                    }
                });
            }

            // The HTML is loaded inside the completion action, so it starts only after the auth
            // cookie has been set for this account. The base URL from OEMEngine gives relative
            // links in the HTML a host to resolve against.
            Global.cookieUtil().setAuthCookie("OEMEngineMessageActivity", getAccount()).subscribe(new Action()
            {
                @Override
                public void run() throws Exception
                {
                    if (DEBUG)
                    {
                        LOGGER.debug("onCreate - isAuthCookieSet = " + Global.cookieUtil().isAuthCookieSet(getAccount()));
                    }

                    mWebView.loadDataWithBaseURL(OEMEngine.getInstance().getBaseUrl(),
                            mOEMResponse.getHTML(),
                            "text/html", "UTF-8", null);
                }
            });

            // Only a fresh creation logs "_shown". A recreated activity, for instance after
            // rotation, has saved state and is not counted a second time.
            if (savedInstanceState == null)
            {
                OEMEngine.getInstance().logToAnalytics(mOEMResponse.getMessageId(), "_shown");
            }
        } 
        else
        {
            LOGGER.error("onCreate - oemResponse is null or not okay; finishing activity now");
            finish();
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        if(mOEMResponse != null) 
        {
            // Marks this message as showing while the activity is visible; onStop clears the mark
            // when it is hidden.
            OEMEngine.getInstance().setMessageShowing(mOEMResponse.getMessageId(), true);
        }
    }
    
    @Override 
    public void onStop()
    {
        super.onStop();
        
        if(mOEMResponse != null) 
        {
            OEMEngine.getInstance().setMessageShowing(mOEMResponse.getMessageId(), false);
        }
    }

    public boolean overrideUrlLoading(WebView view, String url)
    {
        LOGGER.debug("overrideUrlLoading - url  = " + url);

        // Any navigation attempt from the page counts as a click on this message.
        OEMEngine.getInstance().logToAnalytics(mOEMResponse.getMessageId(), "_clicked");

        final boolean urlContainsCloseCommand = EngineUrlHelper.urlContainsCloseQueryParam(url);

        // The close parameter is stripped so the handler sees the target URL without it, and the
        // flag is kept to decide afterwards whether to close.
        if (urlContainsCloseCommand)
        {
            url = URLUtil.removeQueryParamsFromUrl(url, "close");
        }

        final boolean handled = EngineUrlHandlerHelper.handleUrl(this, url, getAccount(),
                EngineUrlHelper.CallingEngine.OEM, LOGGER);
        LOGGER.debug("overrideUrlLoading - handled = " + handled + "; urlContainsCloseCommand = " + urlContainsCloseCommand);

        // For example, a URL carrying close that the handler accepts is acted on and then the
        // screen closes; a URL that no handler accepts also closes the screen.
        if (!handled || urlContainsCloseCommand)
        {
            finish();
        }

        // Returning true stops the WebView from loading the URL itself, so the message page never
        // navigates away.
        return true;
    }

}
