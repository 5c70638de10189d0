/*
 * Shows a sign-in prompt for subscribers inside a LinearLayout whose children are found by
 * resource ID. A caller runs prepareForShowing, which binds the two text views and then hides both
 * for China-profile accounts. Otherwise it picks Japanese or default explanation text, attaches
 * the caller's click listener to the sign-in text and makes both views visible.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class ContextSubscribeForMoreView extends LinearLayout
{
    public TextView mSignInAsSubscriberTextView;
    public TextView mSignInExplanationTextView;

    public final static Logger LOGGER = Logger.getLogger(ContextSubscribeForMoreView.class.getSimpleName());

    public ContextSubscribeForMoreView(Context context)
    {
        super(context);
    }

    public ContextSubscribeForMoreView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContextSubscribeForMoreView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * findViewById only finds these children once the layout holding those IDs has been inflated
     * into this view; before that both fields stay null.
     */
    public final void bindViewElements()
    {
        mSignInAsSubscriberTextView = (TextView) findViewById(R.id.sign_in_as_subscriber_text_view);
        mSignInExplanationTextView = (TextView) findViewById(R.id.sign_in_explanation_text_view);
    }

    /**
     * Rebinds the children on every call, so it can be used without a separate bind step.
     */
    public void prepareForShowing(View.OnClickListener contextItemContainerClickListener)
    {
        bindViewElements();

        // Reads the account attached to this view; for China-profile accounts the view keeps no
        // listener and shows nothing.
        if(ViewUtil.getAccountInView(this).info().isChinaProfile())
        {
            LOGGER.error("prepareForShowing - this view SHOULD NOT be used by YXBJ customers");

            // YXBJ users should never see this view
            mSignInAsSubscriberTextView.setVisibility(GONE);
            mSignInExplanationTextView.setVisibility(GONE);

            return;
        }

        if(LocaleUtil.isLocaleJapanese())
        {
            mSignInExplanationTextView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits_jp));
        }
        else // use non-China string as default
        {
            mSignInExplanationTextView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits));
        }

        // Only the sign-in text is clickable; the explanation text gets no listener.
        mSignInAsSubscriberTextView.setOnClickListener(contextItemContainerClickListener);


        mSignInAsSubscriberTextView.setVisibility(VISIBLE);
        mSignInExplanationTextView.setVisibility(VISIBLE);
    }
}
