/*
 * Shows the post-purchase summary for an upgrade. It fills order text fields from its argument
 * bundle and styles the logo and phone-binding banner by the purchased service level. The banner
 * is shown only when the account has no stored mobile number and an extra check passes. The two
 * buttons then either start a sync and close the host activity, or open the mobile-binding page
 * and close it.
 */
package com.evernote.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.astuetz.PagerSlidingTabStrip$$ExternalSyntheticOutline0;
import com.evernote.Evernote;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.TextUtil;
import com.obnevio.everconnection.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.scannable.ScannableDeeplinkManager;

/**
 * 购买成功后的界面
 */

public class PaymentFinishFragment extends EvernoteFragment implements View.OnClickListener {

    /**
     * Argument keys read by initView: RECURRING is a boolean and SERVICE_LEVEL a serializable
     * ServiceLevel, while the rest are strings.
     */
    public static final String ORDER_NUMBER = "ORDER_NUMBER";
    public static final String COMBO_NAME = "COMBO_NAME";
    public static final String COMBO_PRICE = "COMBO_PRICE";
    public static final String TOTAL_PRICE = "TOTAL_PRICE";
    public static final String RECURRING = "RECURRING";
    public static final String SERVICE_LEVEL = "SERVICE_LEVEL";

    /**
     * No arguments are attached here, so the caller must set them before the view is created, or
     * initView shows nothing.
     */
    public static PaymentFinishFragment createInstance() {
        PaymentFinishFragment paymentFinishFragment = new PaymentFinishFragment();
        return paymentFinishFragment;
    }

    public final void initView(View view) {
        Bundle args = getArguments();
        // Returning here also skips the click listeners and the deep-link notification, leaving
        // the buttons inert.
        if (args == null) {
            return;
        }

        String orderNumber = args.getString(ORDER_NUMBER);
        String orderName = args.getString(COMBO_NAME);
        String comboPrice = args.getString(COMBO_PRICE);
        String dealPrice = args.getString(TOTAL_PRICE);
        // A missing RECURRING key reads as false and shows the no string.
        String recurring = getResources().getString(args.getBoolean(RECURRING) ?
                R.string.yx_payment_yes : R.string.yx_payment_no);

        // The id and value arrays are parallel: index 2, for example, puts the combo price into
        // payment_combo_price, so both arrays must keep the same order and length.
        int[] idArray = {R.id.payment_order_number, R.id.payment_combo_title, R.id.payment_combo_price,
                R.id.payment_total_price, R.id.payment_recurring_value};
        String[] infoArray = {orderNumber, orderName, comboPrice, dealPrice, recurring};

        for (int i = 0; i < idArray.length; i++) {
            int resId = idArray[i];
            TextView info = view.findViewById(resId);
            info.setText(infoArray[i]);
        }

        // 根据serviceLevel，动态更改样式
        ServiceLevel serviceLevel = (ServiceLevel) args.getSerializable(SERVICE_LEVEL);
        final int titleColor;
        final @DrawableRes
        int logoResId;
        final String upgradeSource;

        if (serviceLevel == ServiceLevel.PLUS) {
            titleColor = getResources().getColor(R.color.payment_plus_title_color);
            logoResId = R.drawable.plus_upgrade;
            upgradeSource = "upgrade_plus";
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            titleColor = getResources().getColor(R.color.payment_premium_title_color);
            logoResId = R.drawable.premium_upgrade;
            upgradeSource = "upgrade_premium";
        } else {
            // Any other level, including a missing one read as null, gets the pro colour, logo and
            // tracking source.
            titleColor = getResources().getColor(R.color.payment_pro_text_color);
            logoResId = R.drawable.pro_upgrade;
            upgradeSource = "upgrade_pro";
        }

        ((ImageView) view.findViewById(R.id.payment_finish_logo)).setImageResource(logoResId);
        ((TextView) view.findViewById(R.id.payment_finish_binding_mobile)).setTextColor(titleColor);
        LinearLayout mobileBindingLayout = ((LinearLayout) view.findViewById(R.id.payment_success_binding_container));
        mobileBindingLayout.setBackgroundColor(titleColor);

        // 判断本地有没有手机号
        boolean shouldShow = TextUtil.isEmpty(getAccount().info().getUserMobile()) && PagerSlidingTabStrip$$ExternalSyntheticOutline0.m();
        // Both conditions on the line above must hold for the banner to show; otherwise it is GONE
        // and takes no space.
        mobileBindingLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        // The label records whether the banner was shown, under the category chosen by service
        // level above.
        GATracker.trackEvent(upgradeSource, "show_success_purchase_page", shouldShow ? "without_phone_number" : "with_phone_number");

        view.findViewById(R.id.payment_begin_use_button).setOnClickListener(this);
        view.findViewById(R.id.payment_finish_binding_mobile).setOnClickListener(this);
        ScannableDeeplinkManager.INSTANCE.handlePaySuccessful(mActivity);
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.payment_begin_use_button:
                // Reads the account's current level rather than the SERVICE_LEVEL argument; only
                // PRO changes the category, so PLUS also logs upgrade_premium.
                ServiceLevel serviceLevel = getAccount().info().getServiceLevel();
                String trackerAction = "upgrade_premium";
                if (serviceLevel == ServiceLevel.PRO) {
                    trackerAction = "upgrade_pro";
                }
                GATracker.trackEvent(trackerAction, "skip_adding_phone_number", "");

                Context appContext = Evernote.getEvernoteApplicationContext();
                // The application context is used so the sync request does not depend on the
                // activity finished next.
                SyncService.startSync(appContext,
                        new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                        "Upgrade to premium(2)," + getClass().getName());
                mActivity.finish();
                break;
            case R.id.payment_finish_binding_mobile:
                // Logged under upgrade_premium whatever level was bought.
                GATracker.trackEvent("upgrade_premium", "click_adding_phone_number", "");
                LoginUtils.startBindMobileWebActivity(getActivity());
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        View rootView = inflater.inflate(R.layout.layout_payment_finish_fragment, container, false);

        initView(rootView);

        return rootView;
    }
}
