/*
 * Shows a reminder dialog for the subscription tier the user last picked, and either starts a
 * purchase or opens the tier carousel. Plus or Premium styling, tracking context and SKU all come
 * from the promotion id stored in preferences. onCreate binds the views, creates the billing
 * fragment, loads the promotion id, reports the promotion as shown and wires the buttons. onStart
 * subscribes to price events, keeping the latest SKU-to-price map in mSkuToPriceMap, then calls
 * updateUI; onStop disposes that subscription and, when the activity is finishing, reports the
 * dismissal to MessageManager. Upgrade can buy directly only once a price map containing the
 * matching SKU has arrived; otherwise it opens the carousel.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.api.PromotionsAPI;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.utility.PromotionStatus;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.obnevio.everconnection.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubscriptionReminderDialogActivity extends BetterFragmentActivity
{
    public static final Logger LOGGER = Logger.getLogger(SubscriptionReminderDialogActivity.class);

    /**
     * The initial value is overwritten in onCreate by the stored latest_selected_promotion_id, and
     * every later tier choice, tracking context and SKU lookup reads this field.
     */
    public String mPromotionId = "selected_plus_mo";

    public BillingFragmentInterface mBillingFragment;

    public FrameLayout mDialogCover;
    public ImageView mDialogCoverImage;
    public TextView mInfoButton;

    public Disposable mDisposable;

    /**
     * Filled asynchronously by the price subscription made in onStart and null until the first
     * emission. onUpgradeClicked treats null, or a map without the SKU, as a reason to open the
     * carousel instead of buying.
     */
    public Map<String, Price> mSkuToPriceMap;

    @Override
    public String getGAName()
    {
        return "SubscriptionReminderDialogActivity";
    }

    @Override public boolean isPinLockable() { return false; }

    /**
     * The result of reporting the promotion as shown is only logged; a failure changes nothing in
     * the dialog.
     */
    public PromotionsAPI.PromotionsShownInterface mPromotionsShownInterface = new PromotionsAPI.PromotionsShownInterface() {

        @Override
        public void promotionShownSucceeded(List<PromotionStatus> promotionStatusList) {
            LOGGER.debug("mPromotionsShownInterface/promotionShownSucceeded - called");
        }

        @Override
        public void errorReportingPromotionsShown() {
            LOGGER.error("mPromotionsShownInterface/errorReportingPromotionsShown - called");
        }
    };

    /**
     * Any id that is not a Plus promotion, including an unknown or empty one, opens the carousel
     * on Premium. This is also the fallback from onUpgradeClicked, and the dialog itself stays
     * open.
     */
    public void launchTierCarousalActivity() {
        Intent intent;
        if (PromotionsAPI.isPlusPromotionId(mPromotionId)) {
            intent = TierCarouselActivity.generateIntent(getAccount(), this, true, ServiceLevel.PLUS, "ctxt_cartabandon_dialog_plus");
        } else {
            intent = TierCarouselActivity.generateIntent(getAccount(), this, true, ServiceLevel.PREMIUM, "ctxt_cartabandon_dialog_premium");
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results so the billing fragment can finish a purchase started by purchaseItem;
        // the null check matches the guard used everywhere else on this field.
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_reminder_dialog);
        mDialogCover = findViewById(R.id.dialog_cover);
        mDialogCoverImage = findViewById(R.id.dialog_cover_image);
        mInfoButton = findViewById(R.id.info_button);
        mInfoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                launchTierCarousalActivity();
            }
        });

        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, null, "ctxt_cartabandon_dialog_plus");

        mPromotionId = Preferences.getStringValue("latest_selected_promotion_id", "");
        // The stored promotion id is mapped to the id that is reported as shown; when the mapping
        // yields null, nothing is reported.
        String promotionPlacement = PromotionsAPI.getSubscriptionReminderPromotionId(mPromotionId);
        if (promotionPlacement != null) {
            List<String> tempList = Collections.singletonList(promotionPlacement); //copy to list
            PromotionsAPI.promotionsShown(getAccount(), tempList, mPromotionsShownInterface);
        }

        // Records that the upsell was seen, with a Plus or Premium context chosen by the same rule
        // as the carousel.
        GATracker.trackDataWarehouseEvent(
                "upgrade_basic",
                "saw_upsell",
                PromotionsAPI.isPlusPromotionId(mPromotionId) ? "ctxt_cartabandon_dialog_plus"
                        : "ctxt_cartabandon_dialog_premium");

        // "Not now" records set_reminder and closes, and because the activity is finishing, onStop
        // then reports the dialog as dismissed.
        setNegativeButton(R.string.card_not_now, new View.OnClickListener()
          {
              @Override
              public void onClick(View view)
              {
                  GATracker.trackDataWarehouseEvent(
                          "upgrade_basic",
                          "set_reminder",
                          PromotionsAPI.isPlusPromotionId(mPromotionId) ? "ctxt_cartabandon_dialog_plus"
                                  : "ctxt_cartabandon_dialog_premium");
                  finish();
              }
          }
        );

         // Upgrade records accepted_upsell before trying a direct purchase, so the event is logged
         // even when the fallback to the carousel is taken.
         setPositiveButton(R.string.upgrade, new View.OnClickListener()
         {
             @Override
             public void onClick(View view) {
                 GATracker.trackDataWarehouseEvent(
                         "upgrade_basic",
                         "accepted_upsell",
                         PromotionsAPI.isPlusPromotionId(mPromotionId) ? "ctxt_cartabandon_dialog_plus"
                                 : "ctxt_cartabandon_dialog_premium");
                 onUpgradeClicked();
             }
         }
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mBillingFragment != null) {
            // The work is subscribed on the io scheduler and observed on the main thread, so
            // mSkuToPriceMap is written on the same thread as the click handlers that read it.
            // Each emission replaces the whole map.
            mDisposable = mBillingFragment.observePriceEvents()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Map<String, Price>>() {
                        @Override
                        public void accept(Map<String, Price> skuPriceMap) throws Exception {
                            mSkuToPriceMap = skuPriceMap;
                        }
                    });
        }

        // Runs on every start, after the subscription is made; updateUI may finish the activity
        // when the id is neither Plus nor Premium.
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disposing here pairs with subscribing in onStart, so repeated start/stop cycles never
        // stack subscriptions. The last received map stays in mSkuToPriceMap.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }

        // isFinishing separates a real close from the activity merely being stopped, so the
        // dismissal is recorded only when the dialog actually goes away.
        if (isFinishing()) {
            MessageManager.getInstance().dialogDismissed(Messages.Dialog.SUBSCRIPTION_REMINDER_DIALOG, Messages.State.DISMISSED);
        }
    }

    /**
     * Maps the four known promotion ids to billing SKUs, for example "selected_plus_yr" to
     * "plus_1year". Any other id leaves billingSku null.
     */
    public void onUpgradeClicked() {
        String billingSku = null;
        switch (mPromotionId) {
            case ("selected_premium_mo"): {
                billingSku = "premium_1mon";
                break;
            }
            case ("selected_plus_mo"): {
                billingSku = "plus_1mon";
                break;
            }
            case ("selected_premium_yr"): {
                billingSku = "premium_1year";
                break;
            }
            case ("selected_plus_yr"): {
                billingSku = "plus_1year";
                break;
            }
        }

        // Example: tapping Upgrade before the first price event leaves mSkuToPriceMap null, so the
        // carousel opens instead of the purchase flow.
        if (mBillingFragment == null || mSkuToPriceMap == null || billingSku == null
                || !mSkuToPriceMap.containsKey(billingSku)) {
            launchTierCarousalActivity();
            return;
        }
        mBillingFragment.purchaseItem(billingSku, this);
    }

    public void setMessageText(int resid) {
        setMessageText(getString(resid));
    }

    public void setNegativeButton(int resid, View.OnClickListener listener)
    {
        setNegativeButton(getString(resid), listener);
    }

    public void setPositiveButton(int resid, View.OnClickListener listener)
    {
        setPositiveButton(getString(resid), listener);
    }

    public void setTitleText(int resid) {
        setViewText(R.id.title, getString(resid));
    }

    /**
     * The found view is cast to TextView, so the id must name a TextView or a subclass. Setting
     * text also makes the view visible.
     */
    public void setViewText(final int id, CharSequence text)
    {
        View v = findViewById(id);
        ((TextView) v).setText(text);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Styles the dialog for Plus or Premium: title, cover colour, message, image and image size.
     * Any other promotion id finishes the activity. The cast requires the cover image's parent to
     * supply margin layout params.
     */
    public final void updateUI()
    {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mDialogCoverImage.getLayoutParams();
        if (PromotionsAPI.isPlusPromotionId(mPromotionId)) {
            setTitleText(R.string.subscription_reminder_dialog_title_plus);
            mDialogCover.setBackgroundColor(getResources().getColor(R.color.plus_tier_blue));
            setMessageText(getString(R.string.plus_description_gnome));
            mDialogCoverImage.setImageResource(R.drawable.vd_tiers_plus_horizontal);
            layoutParams.width = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_width_plus);
            layoutParams.height = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_height);
            mDialogCoverImage.setLayoutParams(layoutParams);
        } else if (PromotionsAPI.isPremiumPromotionId(mPromotionId)) {
            setTitleText(R.string.subscription_reminder_dialog_title_premium);
            mDialogCover.setBackgroundColor(getResources().getColor(R.color.new_evernote_green));
            setMessageText(getString(R.string.premium_description_gnome));
            mDialogCoverImage.setImageResource(R.drawable.vd_tiers_premium_horizontal);
            layoutParams.width = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_width_premium);
            layoutParams.height = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_height_premium);
            layoutParams.setMargins(0,0,0,0);
        } else {
            finish();
        }
    }

    public void setMessageText(final String message) {
        setViewText(R.id.message, message);
    }

    /**
     * Setting the label through setViewText also makes the button visible before the listener is
     * attached.
     */
    public void setNegativeButton(CharSequence text, View.OnClickListener listener)
    {
        setViewText(R.id.negative_button, text);
        findViewById(R.id.negative_button).setOnClickListener(listener);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener)
    {
        setViewText(R.id.positive_button, text);
        findViewById(R.id.positive_button).setOnClickListener(listener);
    }
}
