/*
 * Shows a premium upsell either below a note or on a settings screen. The child views are bound
 * lazily on first use; a null premium image field is taken to mean none are bound yet. Each
 * prepare method sets which views are visible and then refreshes the explanation text, which
 * depends on the account profile and the locale. The overridden setOnClickListener sends one
 * listener to the image, puck and go-premium views. The dismiss view has its own setter.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.util.BitmapUtil;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class ContextUpsellView extends LinearLayout
{
    public ImageView mContextPremiumImageView;
    public TextView mPremiumPuckTextView;
    public TextView mContextExplanationTextView;
    public TextView mGoPremiumTextView;
    public TextView mDismissTextView;

    public ContextUpsellView(Context context)
    {
        super(context);
    }

    public ContextUpsellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContextUpsellView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lists three of the five children; the explanation and dismiss views are left out, so the
     * shared click listener never reaches them.
     */
    private List<View> getClickableElements()
    {
        ArrayList<View> clickableElements = new ArrayList<View>();
        clickableElements.add(mContextPremiumImageView);
        clickableElements.add(mPremiumPuckTextView);
        clickableElements.add(mGoPremiumTextView);

        return clickableElements;
    }

    public final void bindViewElements()
    {
        mContextPremiumImageView = (ImageView) findViewById(R.id.premium_context_image_view);
        mPremiumPuckTextView = (TextView) findViewById(R.id.premium_puck_text_view);
        mContextExplanationTextView = (TextView) findViewById(R.id.context_explanation_text_view);
        mGoPremiumTextView = (TextView) findViewById(R.id.go_premium_text_view);
        mDismissTextView = (TextView) findViewById(R.id.dismiss_text_view);
    }

    /**
     * The below-note variant hides the illustration and shows the puck, leaving the dismiss view
     * and go-premium text as laid out.
     */
    public void prepareForShowingBelowNote()
    {
        if(mContextPremiumImageView == null) {
            bindViewElements();
        }

        mContextPremiumImageView.setVisibility(GONE);
        mPremiumPuckTextView.setVisibility(VISIBLE);

        refreshContextUpsellText();
    }

    /**
     * The settings variant loads the SVG illustration, hides the puck and dismiss views, and sets
     * an upper-cased upgrade label on the go-premium text.
     */
    public void prepareForShowingInSettings(Context context)
    {
        if(mContextPremiumImageView == null) {
            bindViewElements();
        }

        BitmapUtil.setSvgImage(mContextPremiumImageView, R.raw.context_illo, context);

        mContextPremiumImageView.setVisibility(VISIBLE);
        mPremiumPuckTextView.setVisibility(GONE);
        mDismissTextView.setVisibility(GONE);

        mGoPremiumTextView.setText(R.string.upgrade_to_premium);
        mGoPremiumTextView.setAllCaps(true);

        refreshContextUpsellText();
    }

    /**
     * A China profile takes priority over a Japanese locale; a Japanese-locale China-profile
     * account still gets the China text.
     */
    public final void refreshContextUpsellText(){
        if(ViewUtil.getAccountInView(this).info().isChinaProfile())
        {
            mContextExplanationTextView.setText(getResources().getString(R.string.context_premium_upsell_for_yxbj));
        }
        else if(LocaleUtil.isLocaleJapanese())
        {
            mContextExplanationTextView.setText(getResources().getString(R.string.context_premium_upsell_jp));
        }
        else // use non-China string as default
        {
            mContextExplanationTextView.setText(getResources().getString(R.string.context_premium_upsell));
        }
    }

    /**
     * Does not bind the children itself, so a prepare method or setOnClickListener must have run
     * first or mDismissTextView is still null.
     */
    public void setDismissListener(View.OnClickListener onClickListener)
    {
        mDismissTextView.setOnClickListener(onClickListener);
    }

    /**
     * set a listener for all clickable elements in the Go Premium UI
     * @param contextItemContainerClickListener
     */
    @Override
    public void setOnClickListener(View.OnClickListener contextItemContainerClickListener)
    {
        // The container's own click listener is not set, because super is not called; only the
        // children from getClickableElements receive it.
        if(mContextPremiumImageView == null) {
            bindViewElements();
        }

        for(View view : getClickableElements())
        {
            view.setOnClickListener(contextItemContainerClickListener);
        }
    }
}
