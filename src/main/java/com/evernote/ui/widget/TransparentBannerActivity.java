/*
 * Base activity that hosts a single banner, supplied by the subclass, inside the banner_container
 * frame of its layout. onCreate places the banner there, stretched to full width and sized to its
 * own height.
 */
package com.evernote.ui.widget;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.everconnection.R;

public abstract class TransparentBannerActivity extends EvernoteFragmentActivity {

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.transparent_banner_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The lookup runs after super.onCreate, so the content view is expected to be in place by
        // then.
        FrameLayout bannerHost = (FrameLayout)findViewById(R.id.banner_container);
        FrameLayout.LayoutParams layoutPrams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        EvernoteBanner banner = provideBanner(bannerHost);
        bannerHost.addView(banner, layoutPrams);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture)
    {
    }

    /**
     * The returned banner is added by onCreate, so an implementation must not attach it itself;
     * addView throws if the child already has a parent.
     */
    abstract public EvernoteBanner provideBanner(ViewGroup container);


}
