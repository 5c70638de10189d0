/*
 * Shows a dismissible card explaining the context feature, with a tappable learn-more link.
 * prepareForDisplay binds the child views and picks the background and title for the post-premium
 * or regular variant. It then chooses the body text by account profile and locale and wires up the
 * link and the dismiss button. Both taps report to a listener registered through setInterface,
 * which is held only weakly; taps arriving before setInterface, or after the listener is
 * collected, are ignored.
 */
package com.evernote.context;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.BitmapUtil;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.lang.ref.WeakReference;

public class ContextEducationCard extends FrameLayout {

    public static final Logger LOGGER = Logger.getLogger("ContextEducationCard");


    /**
     * Listener for the card's two actions: the learn-more link and the dismiss button.
     */
    public interface ContextEducationCardInterface {

        void learnMoreClicked();
        void contextEducationDismissed();
    }

    public ImageView                                   mBackgroundImageView;
    public ImageView                                   mDismissImageView;
    public ImageView                                   mEducationImageView;
    public TextView                                    mEducationTextView;
    /**
     * Weak so the card does not keep its listener alive; null until setInterface is called.
     */
    public WeakReference<ContextEducationCardInterface> mInterfaceReference;
    public TextView                                    mTitleTextView;

    public ContextEducationCard(Context context) {

        super(context);

    }



    /**
     * Looks up the child views; it runs at the start of every prepareForDisplay call, so the
     * layout must already be inflated.
     */
    public final void bindViewElements() {

        mBackgroundImageView = (ImageView) findViewById(R.id.education_card_background_image_view);
        mTitleTextView = (TextView) findViewById(R.id.context_education_title_text_view);
        mEducationImageView = (ImageView) findViewById(R.id.context_education_image_view);
        mEducationTextView = (TextView) findViewById(R.id.context_education_text_view);
        mDismissImageView = (ImageView) findViewById(R.id.dismiss_image_view);

    }



    public ContextEducationCard(Context context, AttributeSet attrs) {

        super(context, attrs);

    }



    public ContextEducationCard(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }


    
    /**
     * Must run after inflation, which is the order ContextCardCreator uses.
     */
    public void prepareForDisplay(Context pContext, boolean pIsPostPremium) {

        bindViewElements();


        if (pIsPostPremium) {

            ViewUtil.setBackground(mBackgroundImageView, getResources().getDrawable(R.drawable.education_dialog));

            mTitleTextView.setText(R.string.context_education_post_premium_title);

        }
        else {

            ViewUtil.setBackground(mBackgroundImageView, getResources().getDrawable(R.drawable.context_description_dropper));

            mTitleTextView.setText(R.string.stay_informed_context);

        }


        BitmapUtil.setSvgImage(mEducationImageView, R.raw.context_illo, pContext);


        final String learnMoreTextSendFor = getResources().getString(R.string.learn_more_period);
        String showFullTextSendFor = "";


        // A China profile takes precedence over the Japanese locale. Each of the six possible
        // bodies ends with a space and the learn-more text.
        boolean isChinaProfile = ViewUtil.getAccountInView(this).info().isChinaProfile();

        if (pIsPostPremium) {

            if (isChinaProfile) {
                showFullTextSendFor =
                        getResources().getString(R.string.context_education_post_premium_yxbj) + " " + learnMoreTextSendFor;
            }
            else if (LocaleUtil.isLocaleJapanese()) {
                showFullTextSendFor =
                        getResources().getString(R.string.context_education_post_premium_jp) + " " + learnMoreTextSendFor;
            }
            else {
                showFullTextSendFor =
                        getResources().getString(R.string.context_education_post_premium) + " " + learnMoreTextSendFor;
            }

        }
        else {

            if (isChinaProfile) {
                showFullTextSendFor = getResources().getString(R.string.context_education_yxbj) + " " + learnMoreTextSendFor;
            }
            else if (LocaleUtil.isLocaleJapanese()) {
                showFullTextSendFor = getResources().getString(R.string.context_education_jp) + " " + learnMoreTextSendFor;
            }
            else {
                showFullTextSendFor =
                        getResources().getString(R.string.context_education) + " " + learnMoreTextSendFor;
            }

        }

        SpannableString ss = new SpannableString(showFullTextSendFor);
        // When there is no listener, or it has been collected, the tap is logged as a warning and
        // goes nowhere.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {

                LOGGER.debug("prepareForDisplay/clickableSpan/onClick - called");

                if (mInterfaceReference == null) {
                    LOGGER.warn("prepareForDisplay/clickableSpan/onClick - mInterfaceReference is null");
                    return;
                }

                ContextEducationCardInterface cardInterface = mInterfaceReference.get();

                if (cardInterface != null) {
                    cardInterface.learnMoreClicked();
                }
                else {
                    LOGGER.warn("prepareForDisplay/clickableSpan/onClick - weak reference does not contain interface");
                }

            }

        };

        // indexOf finds the first occurrence, which is never after the appended copy, so index is
        // never -1. If the body itself contains the learn-more wording, the link starts there and
        // covers everything after it.
        int index = showFullTextSendFor.indexOf(learnMoreTextSendFor);
        ss.setSpan(clickableSpan, index, showFullTextSendFor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mEducationTextView.setText(ss);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        mEducationTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mDismissImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View pV) {

                LOGGER.debug("prepareForDisplay/mDismissImageView/onClick - called");

                // Unlike the link, a dismiss tap without a listener is dropped without a warning.
                if (mInterfaceReference == null) {
                    return;
                }

                ContextEducationCardInterface cardInterface = mInterfaceReference.get();

                if (cardInterface != null) {
                    cardInterface.contextEducationDismissed();
                }

            }

        });

    }



    /**
     * Can be called before or after prepareForDisplay, since both click handlers read the
     * reference only when tapped.
     */
    public void setInterface(ContextEducationCardInterface pContextEducationCardInterface) {

        mInterfaceReference = new WeakReference<ContextEducationCardInterface>(pContextEducationCardInterface);
    }

}
