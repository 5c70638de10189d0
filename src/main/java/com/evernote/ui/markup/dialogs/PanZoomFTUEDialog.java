/*
 * Builds a centered, cancelable spotlight dialog whose bottom section is a WebView playing a local
 * HTML animation from the app's assets, under a move-tool title and message. The constructor calls
 * loadAnimation, which inflates the layout, configures the WebView (JavaScript on, file URL
 * access, automatic images, no zoom or scroll bars) and starts the page load before
 * setBottomLayout attaches the view.
 */
package com.evernote.ui.markup.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.evernote.help.SpotlightDialog;
import com.obnevio.everconnection.R;

public class PanZoomFTUEDialog extends SpotlightDialog
{
    public PanZoomFTUEDialog(Activity activity)
    {
        super(activity);
        LayoutPrefs layoutPrefs = LayoutPrefs.generateDialogCenterCenterPrefs();
        setLayoutPrefs(layoutPrefs);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setTitle(R.string.markup_pdf_title_move_tool);
        setMessage(R.string.markup_pdf_description_move_tool);

        View bottomLayout = loadAnimation();

        setBottomLayout(bottomLayout);
    }

    public final void AllowFileAccessFromFileURLs(WebView webView)
    {
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final View loadAnimation()
    {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.document_fling_animation, null);

        // The cast requires that document_animation is a WebView in document_fling_animation.
        WebView webview = (WebView) v.findViewById(R.id.document_animation);

        webview.getSettings().setJavaScriptEnabled(true);

        AllowFileAccessFromFileURLs(webview);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setSupportZoom(false);

        // Disable scroll bars and interactions
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        // The listener returns true only for ACTION_MOVE, so drags are consumed while down and up
        // events still reach the WebView.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Swallow move events so the animation can't be panned or scrolled
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        webview.loadUrl("file:///android_asset/Pan_Zoom.html");

        return v;
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through cancel() rather than dismiss(), so any registered cancel listener
        // runs.
        cancel();
    }
}
