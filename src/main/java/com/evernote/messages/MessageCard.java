/*
 * Builds the view for one in-app message card, either from a Messages.Card (whose CardProducer may
 * supply the icon, title, body and button actions) or from explicit resource ids and text.
 * Constructors and setters fill public fields, and getView reads them to inflate or reuse a
 * layout, color the top bar, load the icon, set the title and body, and wire the dismiss and
 * action buttons to MessageManager, analytics and an optional Dialog. The finished view is tagged
 * with the card, so that on the next call differentTypes can decide whether the view fits the
 * layout getLayoutId picks. Setters that change the look take effect on the next getView call,
 * except setDismissVisibility, which also updates a dismiss view that has already been built.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteTextAppearanceSpan;
import com.evernote.util.BitmapUtil;
import com.evernote.util.TextUtil;
import com.obnevio.everconnection.R;

public class MessageCard implements CardUI {

    public String mTitle;

    public String mBodyText;

    /**
     * Layout resource. A value of 0 lets getLayoutId choose the layout from the card type.
     */
    public int mLayoutId;

    public Activity mActivity;

    public CardActions mCardActions;

    /**
     * Icon, title and body resource ids. getView treats 0 or less as unset: it hides the icon, and
     * it falls back to mTitle and mBodyText for the text.
     */
    public int mIconId;

    public int mTitleId;

    public int mBodyId;

    /**
     * Set by getView. It is null until a view has been built, or when the layout has no dismiss
     * control.
     */
    public View mDismissView;

    public boolean mIsExploreEvernote;

    public boolean mOfflineNotebookCard;

    /**
     * Icon size, applied only when both values are above 0 and converted to pixels through
     * Utils.convertToPx. Otherwise the card's own pixel size is used.
     */
    public int mIconWidth = 0;
    public int mIconHeight = 0;

    /**
     * Colors the top bar only when it is above 0 and the card has no background color of its own.
     * The -1 passed by the five-argument constructor therefore means no color.
     */
    @ColorRes
    public int mBackgroundColor;

    public Runnable mCustomDismissRunnable;

    public boolean mDismissVisibility = true;

    public Dialog mDialog;

    /**
     * Resolved top bar color. It is kept between getView calls, so a call with no color source
     * reuses the last value.
     */
    public int mColor;
    public int mTitleGravity = 0;
    public int mBodyGravity = 0;

    @Nullable
    public CardProducer mProducer;

    public final AppAccount mAccount;
    public final Resources mResources;

    @Nullable
    public Messages.Card mCard;

    @Override
    public Messages.Card getCard() {
        return mCard;
    };

    /**
     * Copies the icon, title and body ids from the card. If a CardProducer is present, it fills
     * any id of 0 or less with the producer's content and always takes the producer's actions. The
     * early returns leave every id at 0, so such a card shows no icon and no text.
     */
    public MessageCard(Activity activity, AppAccount account, Messages.Card card) throws Exception {
        this(activity, account);
        mCard = card;

        // card.getPriority() would throw an NPE if card == null
        if (card == null) {
            return;
        }
        // A priority of 0 leaves the card without content
        if (card.getPriority() == 0) {
            return;
        }

        mIconId = card.getIcon();
        mTitleId = card.getTitle();
        mBodyId = card.getBody();

        mProducer = card.getCardProducer();
        if (mProducer != null) {
            // Example: a card with icon 0 takes the producer's icon, while a card with icon 5
            // keeps 5. For the title and body, a positive id leaves mTitle and mBodyText
            // untouched, because getView resolves the id itself.
            mIconId = mIconId > 0 ? mIconId : mProducer.getIcon(activity, account, card);
            mTitle = mTitleId > 0 ? mTitle : mProducer.getTitle(activity, account, card);
            mBodyText = mBodyId > 0 ? mBodyText : mProducer.getBody(activity, account, card);

            mCardActions = mProducer.getCardActions(activity, account, card);
        }
    }

    public MessageCard(Activity activity, AppAccount account, @LayoutRes int layoutId, String title,
                              @StringRes int bodyId, int iconId) {
        this(activity, account);
        mLayoutId = layoutId;
        mTitle = title;
        mBodyId = bodyId;
        mIconId = iconId;
    }

    public MessageCard(Activity activity, AppAccount account, @StringRes int titleId, @StringRes int bodyId, int iconId) {
        // A background of -1 is never above 0, so getView ignores it.
        this(activity, account, titleId, bodyId, iconId, -1);
    }

    public MessageCard(Activity activity, AppAccount account, @StringRes int titleId, @StringRes int bodyId, int iconId, @ColorRes int backgroundColor) {
        this(activity, account);
        mTitleId = titleId;
        mBodyId = bodyId;
        mIconId = iconId;
        mBackgroundColor = backgroundColor;
    }

    /**
     * Base constructor that every other constructor chains to. Resources are read from the
     * activity once, here.
     */
    public MessageCard(Activity activity, AppAccount account) {
        mResources = activity.getResources();
        mAccount = account;
        this.mActivity = activity;
    }

    public void setActions(CardUI.CardActions cardActions) {
        mCardActions = cardActions;
    }

    public void setImageDimensions(int width, int height) {
        mIconWidth = width;
        mIconHeight = height;
    }

    /**
     * getView only hides the control for a false value and never sets it visible, so this method
     * is what re-shows a control on a view that is already built.
     */
    @Override
    public void setDismissVisibility(boolean visible) {
        mDismissVisibility = visible;
        if (mDismissView != null) {
            mDismissView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setIsExploreEvernote(boolean value) {
        mIsExploreEvernote = value;
    }

    public void setOfflineNotebookCard() {
        mOfflineNotebookCard = true;
    }

    /**
     * An explicit mLayoutId wins. Otherwise the card type picks the layout, and a missing card or
     * any other type falls back to the large centered layout. Example: with mLayoutId 0 and a
     * SMALL card, the result is small_message_card.
     */
    @LayoutRes
    public int getLayoutId() {
        if (mLayoutId != 0) {
            return mLayoutId;
        }

        if (mCard != null) {
            if (mCard.getType() == Messages.CardType.SMALL) {
                return R.layout.small_message_card;
            } else if (mCard.getType() == Messages.CardType.LARGE_CENTERED) {
                return R.layout.large_message_card_centered;
            } else if (mCard.getType() == Messages.CardType.LARGE_BOTTOM_ALIGNED) {
                return R.layout.large_message_card_bottom_aligned;
            }
        }

        return R.layout.large_message_card_centered;
    }

    /**
     * With both strings non-empty, it passes them to TextUtil.getSpannableStringHighlighting with
     * the normal and bold body styles. With only body text, the text is parsed as HTML. Otherwise
     * the view is cleared. The highlighting path does not parse HTML.
     */
    public static void setMessageCardBodyText(Context context, TextView bodyTextView, String bodyText,
                                              String highlightableTxt) {
        if (!TextUtils.isEmpty(bodyText) && !TextUtils.isEmpty(highlightableTxt)) {
            bodyTextView.setText(TextUtil.getSpannableStringHighlighting(bodyText,
                    highlightableTxt, new EvernoteTextAppearanceSpan(
                            context, R.style.message_card_body), new EvernoteTextAppearanceSpan(context,
                            R.style.message_card_body_bold)));
        } else if (!TextUtils.isEmpty(bodyText)) {
            bodyTextView.setText(Html.fromHtml(bodyText));
        } else {
            bodyTextView.setText("");
        }
    }

    @Override
    public View getView(Context context, AppAccountInfo account, ViewGroup parent) {
        return getView(context, account, null, parent);
    }

    @Override
    public View getView(Context context, AppAccountInfo account, View convertView,
                        ViewGroup parent) {
        // A recycled view is reused only when its tagged card type matches the layout chosen now.
        // Otherwise a fresh view is inflated without attaching it to the parent.
        if (null == convertView || differentTypes(convertView, getLayoutId())) {
            convertView = LayoutInflater.from(mActivity).inflate(getLayoutId(), parent, false);
        }

        // The background is reset on every call, so a caller that replaces it, as the dialog does,
        // must do so afterwards.
        convertView.setBackgroundResource(R.drawable.message_card_bg);

        // Every layout used here needs a top_color_bar view, since its background is read without
        // a null check.
        View topColorBar = convertView.findViewById(R.id.top_color_bar);
        // Color priority is the card's own bgColor first, then mBackgroundColor. With neither,
        // mColor keeps its previous value.
        if (mCard != null && mCard.getBgColor() > 0) {
            mColor = mResources.getColor(mCard.getBgColor());

            // A resolved value of -1 is replaced with the transparent color resource.
            if (mColor == -1) {
                mColor = mResources.getColor(R.color.transparent);
            }
        } else if (mBackgroundColor > 0) {
            mColor = mResources.getColor(mBackgroundColor);
        }

        // Only a GradientDrawable background is recolored. Any other drawable stays as the layout
        // defines it.
        Drawable drawable = topColorBar.getBackground();
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(mColor);
        }

        // Looked up again on each call, so later setDismissVisibility calls act on the current
        // view.
        mDismissView = convertView.findViewById(R.id.dismiss);
        if (mDismissView != null) {
            if (!mDismissVisibility) {
                mDismissView.setVisibility(View.GONE);
            }
        }

        TextView titleTextView = convertView.findViewById(com.radaee.R.id.title);
        ImageView img = convertView.findViewById(com.radaee.R.id.icon);

        // Offline notebook cards use a plain image resource at the layout's size. Other cards are
        // sized first and then loaded as SVG.
        if (mIconId > 0) {
            if (mOfflineNotebookCard) {
                img.setImageResource(mIconId);
            } else {
                ViewGroup.LayoutParams params = img.getLayoutParams();
                // Explicit dimensions need both sides above 0. Otherwise each side of the card's
                // pixel pair is applied only when it is above 0, which keeps the layout's value
                // for the other side.
                if (mIconWidth > 0 && mIconHeight > 0) {
                    int iconWidthInPx = Utils.convertToPx(mIconWidth);
                    int iconHeightInPx = Utils.convertToPx(mIconHeight);
                    params.width = iconWidthInPx;
                    params.height = iconHeightInPx;
                } else if (mCard != null) {
                    Pair<Integer, Integer> widthHeightPair = mCard.getIconWidthHeightPx(mActivity);
                    if (widthHeightPair.first > 0) {
                        params.width = widthHeightPair.first;
                    }
                    if (widthHeightPair.second > 0) {
                        params.height = widthHeightPair.second;
                    }
                }

                BitmapUtil.setSvgImage(img, mIconId, mActivity);
            }
        }

        // Visibility is set on every call, so a recycled view that showed an icon hides it when
        // mIconId is 0 or less.
        img.setVisibility(mIconId > 0 ? View.VISIBLE : View.GONE);

        // A positive resource id wins over the plain text field, for both the title and the body.
        String titleToUse = mTitleId > 0 ? mActivity.getString(mTitleId) : mTitle;
        titleTextView.setText(titleToUse);
        if (mTitleGravity != 0) {
            titleTextView.setGravity(mTitleGravity);
        }

        TextView bodyTextView = convertView.findViewById(R.id.text);

        String bodyTxtToUse = mBodyId > 0 ? mActivity.getString(mBodyId) : mBodyText;
        // The producer supplies the text to highlight within the body. Without a producer, the
        // empty string sends setMessageCardBodyText to its non-highlight branches.
        String highlightableTxt = mProducer != null
                ? mProducer.getHighlightableBodyText(mActivity, mAccount, mCard) : "";
        setMessageCardBodyText(mActivity, bodyTextView, bodyTxtToUse, highlightableTxt);

        if (mBodyGravity != 0) {
            bodyTextView.setGravity(mBodyGravity);
        }

        // The listener is replaced on each getView call and reads fields when clicked, so
        // setCustomDismissRunnable or setDialog called after getView still apply.
        if (mDismissView != null) {
            mDismissView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The custom runnable runs first, then the card is dismissed through
                    // MessageManager, then mDialog is closed. With none of them, the click does
                    // nothing.
                    if (mCustomDismissRunnable != null) {
                        mCustomDismissRunnable.run();
                    } else {
                        if (mCard != null) {
                            MessageManager.getInstance().dismissCard(mAccount, mCard);
                        } else if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                }
            });
        }

        if (mCardActions != null) {
            // One listener serves every action button and tells them apart by view id.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card is marked USER_DISMISSED before the action runs.
                    if (mCard != null) {
                        MessageManager.getInstance().setMessageState(mCard,
                                Messages.State.USER_DISMISSED);
                    }
                    // The index is 0 for button or button_0 and 1 for any other view, such as
                    // button_1.
                    int index = 1;
                    if (view.getId() == R.id.button || view.getId() == R.id.button_0) {
                        index = 0;
                    }
                    boolean reloadNeeded = mCardActions.actionTaken(index);

                    // Analytics and reload happen only when a card is present. Explore cards
                    // report action_taken or action_taken_read, based on the state read after it
                    // was set to USER_DISMISSED. Other cards report action_taken_ followed by the
                    // index.
                    if (mCard != null) {
                        if(mIsExploreEvernote) {
                            Messages.State messageState = MessageManager.getInstance().getState(mCard);
                            String action = (messageState != Messages.State.COMPLETE && messageState != Messages.State.DISMISSED)
                                    ? "action_taken" : "action_taken_read";
                            GATracker.trackEvent("explore_evernote", mCard.getId(), action, 0);
                        } else {
                            GATracker.trackEvent("app_communication", mCard.getId(), "action_taken_" + index, 0);
                        }

                        // The return value of actionTaken decides whether MessageManager reloads
                        // the cards.
                        if (reloadNeeded) {
                            MessageManager.getInstance().refreshCards();
                        }
                    }
                }
            };

            View twoButtons = convertView.findViewById(R.id.two_buttons);

            TextView button = (TextView) convertView.findViewById(R.id.button);
            // Two actions show the two_buttons group and hide the single button. One action does
            // the reverse. Any other count leaves button visibility as the layout or an earlier
            // call left it.
            if (mCardActions.size() == 2) {
                twoButtons.setVisibility(View.VISIBLE);
                if (button != null && button.getVisibility() != View.GONE) {
                    button.setVisibility(View.GONE);
                }

                TextView button0 = (TextView) twoButtons.findViewById(R.id.button_0);
                button0.setText(mCardActions.getText(0));
                button0.setOnClickListener(onClickListener);

                TextView button1 = (TextView) convertView.findViewById(R.id.button_1);
                button1.setText(mCardActions.getText(1));
                button1.setOnClickListener(onClickListener);

            } else if (mCardActions.size() == 1) {
                if (twoButtons != null && twoButtons.getVisibility() != View.GONE) {
                    twoButtons.setVisibility(View.GONE);
                }

                button.setVisibility(View.VISIBLE);
                button.setText(mCardActions.getText(0));
                button.setOnClickListener(onClickListener);
            }
        }

        // Alpha is reset first, because a recycled view may still be at 0.5 from an earlier card.
        convertView.setAlpha(1f);
        if (mCard != null) {
            Messages.State state = MessageManager.getInstance().getState(mCard);

            // Set the alpha for Complete and Blocked states
            if (mCard.isFeatureDiscovery()
                    && (state == Messages.State.COMPLETE || state == Messages.State.BLOCKED)) {
                convertView.setAlpha(0.5f);
            }
        }

        // differentTypes reads this tag when the view comes back as convertView. A null card
        // leaves the tag null, which forces a fresh inflate next time.
        convertView.setTag(mCard);

        return convertView;
    }

    /**
     * @param parameterViewType the layout id the convert view should be inflated from
     * @return true if the convert view has no card tag, or its card type does not match the given layout
     */
    public final boolean differentTypes(View convertView, int parameterViewType) {
        // If there is no tag, then it really isn't the same type (i.e. the view is incomplete)
        if (convertView.getTag() == null) {
            return true;
        }
        // Example: a view tagged with a SMALL card, asked for small_message_card, gives false and
        // is reused. A card type outside the three listed also gives false.
        Messages.CardType convertViewType = ((Messages.Card) convertView.getTag()).getType();
        return (convertViewType == Messages.CardType.SMALL && parameterViewType != R.layout.small_message_card) //small type and not viewtype
                || (convertViewType == Messages.CardType.LARGE_CENTERED && parameterViewType != R.layout.large_message_card_centered) //large_center type and not large centered viewtype
                || (convertViewType == Messages.CardType.LARGE_BOTTOM_ALIGNED && parameterViewType != R.layout.large_message_card_bottom_aligned); //large bottom type and not large bottom viewtype
    }

    /**
     * Set the gravity of the title text; 0 keeps the layout's default
     */
    public void setTitleGravity(int gravity) {
        mTitleGravity = gravity;
    }

    /**
     * Set the gravity of the body text; 0 keeps the layout's default
     */
    public void setBodyGravity(int gravity) {
        mBodyGravity = gravity;
    }

    /**
     * Set a custom runnable for when the user clicks on the 'dismiss' graphic, this runnable
     * will be executed instead of 'dismissing' the card
     */
    public void setCustomDismissRunnable(Runnable customDismissRunnable) {
        mCustomDismissRunnable = customDismissRunnable;
    }

    /**
     * This dialog is closed by the dismiss control when neither a custom runnable nor a card is
     * set.
     */
    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

}
