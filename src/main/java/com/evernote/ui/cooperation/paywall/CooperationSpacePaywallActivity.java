/*
 * Screen that offers an account upgrade when a cooperation space limit is reached. Callers use one
 * of the static start methods. If the account is upgradeable, the activity is launched with either
 * a ready CoSpacePaywallInfo or a CoSpacePaywallType extra; otherwise a toast is shown instead.
 * onCreate turns the extra into mCoSpacePaywallInfo, finishes at once if none results, logs a page
 * view, and then initView binds the icon and texts. Tapping the upgrade button opens the tier
 * carousel with the info's offer code and logs a click.
 */
package com.evernote.ui.cooperation.paywall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class CooperationSpacePaywallActivity extends EvernoteActivity implements View.OnClickListener{

    /**
     * PAY_WALL_KEY carries a whole CoSpacePaywallInfo and PAY_WALL_TYPE only the enum; onCreate
     * checks PAY_WALL_KEY first, so it wins if both are present.
     */
    public static final String PAY_WALL_KEY = "pay_wall_key";
    public static final String PAY_WALL_TYPE = "pay_wall_type";


    /**
     * Unlike the type-based overload, toastTextResId has no -1 fallback and goes to the toast
     * exactly as given when the account can't upgrade.
     */
    public static void start(Context context, CoSpacePaywallInfo coSpacePaywallInfo, int toastTextResId) {
        if (Global.accountManager().getAccount().info().isUpgradeable()) {
            //如果满足升级条件则打开付费墙，否则不打开
            Intent intent = new Intent(context, CooperationSpacePaywallActivity.class);
            intent.putExtra(PAY_WALL_KEY, coSpacePaywallInfo);
            context.startActivity(intent);
        } else {
            ToastUtils.showToast(toastTextResId);
        }
    }

    /**
     * Passing -1 tells the next overload to choose the toast text from the type.
     */
    public static void start(Context context, CoSpacePaywallType type) {
        start(context, type, -1);
    }

    public static void start(Context context, CoSpacePaywallType type, @StringRes int stringId) {
        if (Global.accountManager().getAccount().info().isUpgradeable()) {
            //如果满足升级条件则打开付费墙，否则不打开
            Intent intent = new Intent(context, CooperationSpacePaywallActivity.class);
            intent.putExtra(PAY_WALL_TYPE, type);
            context.startActivity(intent);
        } else {
            // A caller-given id is always used. With -1, the type chooses the text: SPACE_COUNT
            // gives the space-count premium toast and SHARED_SPACE_COUNT the shared-space one.
            int stringIdToToast = stringId;
            if (stringIdToToast == -1) {
                if (type == CoSpacePaywallType.PAY_WALL_TYPE_SPACE_COUNT) {
                    stringIdToToast = R.string.co_space_pay_wall_space_count_toast_for_premium;
                } else if(type == CoSpacePaywallType.PAY_WALL_TYPE_SHARED_SPACE_COUNT) {
                    stringIdToToast = R.string.co_space_pay_wall_shared_space_toast_for_premium;
                }
            }

            // The value is still -1 only when the type matched neither branch; then no toast is
            // shown.
            if (stringIdToToast == -1) {
                return;
            } else {
                ToastUtils.showToast(stringIdToToast);
            }
        }
    }

    public ImageView mPayWallLogo;
    public TextView mTitle;
    public TextView mSubTitle;
    public View mUpgradeBtn;
    public TextView mUpgradeBtnTitle;

    /**
     * Defaults to SPACE_COUNT and is replaced only for PAY_WALL_TYPE launches, so a screen started
     * with a ready info logs under the space-count event names.
     */
    public CoSpacePaywallType paywallType = CoSpacePaywallType.PAY_WALL_TYPE_SPACE_COUNT;
    public CoSpacePaywallInfo mCoSpacePaywallInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cooperation_space_paywall_layout);
        if (getIntent().hasExtra(PAY_WALL_KEY)) {
            mCoSpacePaywallInfo = (CoSpacePaywallInfo) getIntent().getSerializableExtra(PAY_WALL_KEY);
        } else if (getIntent().hasExtra(PAY_WALL_TYPE)) {
            paywallType = (CoSpacePaywallType) getIntent().getSerializableExtra(PAY_WALL_TYPE);
            mCoSpacePaywallInfo = CoSpacePaywallInfo.getCoSpacePaywallInfoByType(paywallType);
        }

        // This covers a missing extra and a type with no preset; finishing before initView keeps
        // the null info from being read.
        if (mCoSpacePaywallInfo == null) {
            finish();
            return;
        }

        // Every type other than SPACE_COUNT logs under the share-number event name.
        if (paywallType == CoSpacePaywallType.PAY_WALL_TYPE_SPACE_COUNT) {
            GATracker.trackEvent("SPACE", "Space_Number_Paywall", "ShowPage");
        } else {
            GATracker.trackEvent("SPACE", "Space_ShareNumber_Paywall", "ShowPage");
        }

        initView();
    }

    /**
     * Must run after setContentView and after mCoSpacePaywallInfo is set, because it looks up
     * views in that layout and reads resource ids from the info.
     */
    public final void initView() {
        mPayWallLogo = (ImageView) findViewById(R.id.pay_wall_logo);
        mTitle = (TextView) findViewById(R.id.pay_wall_title);
        mSubTitle = (TextView) findViewById(R.id.pay_wall_subtitle);
        mUpgradeBtn = findViewById(R.id.upgrade_btn);
        mUpgradeBtnTitle = (TextView) findViewById(R.id.upgrade_btn_title);

        //init data
        mPayWallLogo.setImageResource(mCoSpacePaywallInfo.mPayWallIconRes);
        mTitle.setText(mCoSpacePaywallInfo.mTitle);
        mSubTitle.setText(mCoSpacePaywallInfo.mSubTitle);
        mUpgradeBtnTitle.setText(mCoSpacePaywallInfo.mUpgradeBtnTxt);

        // Only the upgrade button is wired to this activity's onClick here.
        mUpgradeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The carousel intent asks for the PRO level and carries the offer code from the info,
        // such as the space-count preset's code.
        if (v.getId() == R.id.upgrade_btn) {
            //升级账户
            Intent intentUpgrade = NewTierCarouselActivity.generateIntent(getAccount(),
                    this,
                    true,
                    ServiceLevel.PRO, mCoSpacePaywallInfo.mOfferCode);
            startActivity(intentUpgrade);
            // The paywall stays open after launching the upgrade screen; only the tracking label
            // depends on paywallType.
            if (paywallType == CoSpacePaywallType.PAY_WALL_TYPE_SPACE_COUNT) {
                GATracker.trackEvent("SPACE", "Space_Number_Paywall", "Click_Upgrade_Account");
            } else {
                GATracker.trackEvent("SPACE", "Space_ShareNumber_Paywall", "Click_Upgrade_Account");
            }

        }
    }

    /**
     * Closes the paywall without logging any tracking event.
     */
    public void onCloseClick(View view) {
        this.finish();
    }
}
