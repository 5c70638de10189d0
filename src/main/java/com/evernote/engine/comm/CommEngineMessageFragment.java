package com.evernote.engine.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.engine.CommonEngine;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.RenderAwareWebViewClient;
import com.obnevio.everconnection.R;

/***
 * This fragment is used by the {@link CommEngineMessageActivity} to render a {@link CommEnginePlacement#FULLSCREEN FULLSCREEN} message.
 */
public class CommEngineMessageFragment extends EvernoteFragment
{
    public static final Logger LOGGER = Logger.getLogger(CommEngineMessageFragment.class);

    /**
     * These keys are fragment-argument keys. They are separate from the activity's intent extras
     * even though the strings match.
     */
    public static final String EXTRA_PLACEMENT = "EXTRA_PLACEMENT";
    public static final String EXTRA_HTML_CONTENT = "EXTRA_HTML_CONTENT";

    public WebView mWebView;

    public CommEnginePlacement mPlacement;

    /***
     * This variable is set to true after the onCreateView method has set up the {@link #mWebView} and its {@link RenderAwareWebViewClient}.
     */
    public boolean mInitializationComplete;

    /**
     * Values go into the arguments Bundle so they survive when the framework recreates the
     * fragment. placement must be non-null.
     */
    public static CommEngineMessageFragment newInstance(CommEnginePlacement placement, String htmlContent)
    {
        CommEngineMessageFragment commEngineMessageFragment = new CommEngineMessageFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_HTML_CONTENT, htmlContent);
        arguments.putInt(EXTRA_PLACEMENT, placement.getValue());
        commEngineMessageFragment.setArguments(arguments);
        return commEngineMessageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.comm_engine_message_fragment, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.comm_engine_message_web_view);

        mPlacement = CommEnginePlacement.findByValue(getArguments().getInt(EXTRA_PLACEMENT));
        String htmlContent = getArguments().getString(EXTRA_HTML_CONTENT);

        // JavaScript is enabled before the content loads so that scripts in the message HTML run.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new RenderAwareWebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every navigation from the message is routed through EngineUrlHelper. FULLSCREEN
                // is fixed here regardless of mPlacement.
                return EngineUrlHelper.overrideUrlLoadingForCommEngine(CommEngineMessageFragment.class.getSimpleName(), mActivity.getAccount(), mActivity, CommEnginePlacement.FULLSCREEN, url);
            }
        });

        // The base URL gives the inline HTML an origin, and relative links inside it resolve
        // against that origin.
        mWebView.loadDataWithBaseURL(CommonEngine.COMM_ENGINE_BASE_URL, htmlContent, "text/html", "UTF-8", null);

        // This is set only after the client and content are in place. Until then
        // simulateClickOnLink refuses.
        mInitializationComplete = true;

        return rootView;
    }

    /***
     * This method will simulate a click on a link inside of the {@link CommEngineMessageFragment}.  The links do not have to be visible.
     * @param urlLink - link to simulate a user clicking on in a webView.
     * @return - true if the simulated click was posted, false if it was not.
     */
    public boolean simulateClickOnLink(String urlLink)
    {
        if(mWebView == null)
        {
            LOGGER.warn("simulateClickOnLink - mWebView is null; returning false");
            return false;
        }

        if(!mInitializationComplete)
        {
            LOGGER.warn("simulateClickOnLink - mInitializationComplete is false; returning false");
            return false;
        }

        // The helper runs later through mHandler, so a true return means the click was posted, not
        // that it was handled. mActivity is read when the runnable runs.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                EngineUrlHelper.overrideUrlLoadingForCommEngine(CommEngineMessageFragment.class.getSimpleName(), mActivity.getAccount(), mActivity, CommEnginePlacement.FULLSCREEN, urlLink);
            }
        });

        return true;
    }

    @Override
    public String getFragmentName()
    {
        return CommEngineMessageFragment.class.getSimpleName();
    }

    @Override
    public int getDialogId()
    {
        return 0;
    }
}
