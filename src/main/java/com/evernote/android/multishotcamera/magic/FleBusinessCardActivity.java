/*
 * Shows a paywall for business card scanning and finishes with RESULT_OK once the user becomes
 * premium, or with RESULT_CANCELED when they back out or tap the "not a business card" option. The
 * user becomes premium either through a service level change that EvernoteAppHelper reports to
 * mServiceLevelCallback, or through a successful LinkedIn connection result in onActivityResult.
 * onCreate builds the helpers before super.onCreate and sends all button taps to one listener.
 * That listener picks the upsell, free trial or LinkedIn path from the helper's flags, and the
 * paywall is tracked only on the first creation.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.common.app.connector.EvernoteAppStatelessAdapter;
import com.evernote.edam.type.ServiceLevel;

public class FleBusinessCardActivity extends AppCompatActivity {

    /**
     * Request code given to launchConnectWithLinkedIn; onActivityResult acts only on results that
     * carry this code.
     */
    private static final int CONNECT_WITH_LINKED_IN = 0x19c1;

    private static final String EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT";

    private EvernoteAppStatelessAdapter mStatelessAdapter;
    private EvernoteAppHelper mAppHelper;
    private MagicIntent mMagicIntent;

    /**
     * Finishes as premium only when the level actually changed and the helper now reports premium;
     * a repeated report such as BASIC to BASIC leaves the screen open.
     */
    private final EvernoteAppHelper.Callback mServiceLevelCallback = new EvernoteAppHelper.Callback() {
        @Override
        public void onServiceLevelChanged(@NonNull ServiceLevel newServiceLevel, @Nullable ServiceLevel oldServiceLevel) {
            Logger.d("onServiceLevelChanged old %s new %s", oldServiceLevel, newServiceLevel);

            if (newServiceLevel != oldServiceLevel && mAppHelper.isPremium()) {
                finishAsPremium();
            }
        }

        @Override
        public void onServiceConnectionChanged(boolean connected) {
            // ignore
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mStatelessAdapter = EvernoteAppStatelessAdapter.Holder.get(this);
        // mServiceLevelCallback is handed to the helper here, which is how service level changes
        // reach this activity.
        mAppHelper = new EvernoteAppHelper(this, mServiceLevelCallback, ServiceLevel.BASIC, savedInstanceState);
        // Reads the value that createIntent stores under EXTRA_MAGIC_INTENT; it is null if the
        // activity was started without that extra.
        mMagicIntent = getIntent().getParcelableExtra(EXTRA_MAGIC_INTENT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.amsc_fragment_fle_business_card);

        // keep the content below the status bar
        View root = findViewById(R.id.amsc_container);
        // The cast requires the container's layout params to be MarginLayoutParams, otherwise it
        // throws ClassCastException; the status bar height set as top margin offsets the
        // fullscreen layout requested below.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        params.topMargin = ViewUtil.getStatusBarHeight(getResources());
        root.setLayoutParams(params);
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // lay out behind the status bar

        // One listener dispatches on the view id; the go-premium branch checks showIncentive
        // again, so the action always matches the label chosen further down.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.amsc_textView_go_premium) {
                    if (mAppHelper.showIncentive()) {
                        showFreeTrialInterstitial();
                    } else {
                        goPremium();
                    }
                } else if (id == R.id.amsc_textView_linked_in) {
                    signInToLinkedIn();
                } else if (id == R.id.amsc_textView_not_a_business_card) {
                    cancel();
                }
            }
        };

        View linkedInView = findViewById(R.id.amsc_textView_linked_in);
        TextView notBusinessCard = (TextView) findViewById(R.id.amsc_textView_not_a_business_card);
        TextView goPremium = (TextView) findViewById(R.id.amsc_textView_go_premium);

        // These two views always get the listener; the LinkedIn view gets it only when it stays
        // visible.
        goPremium.setOnClickListener(listener);
        notBusinessCard.setOnClickListener(listener);

        if (mAppHelper.showIncentive()) {
            goPremium.setText(R.string.amsc_start_free_trial);
        }

        // INVISIBLE keeps the view's space in the layout, and no listener is attached, so the
        // hidden LinkedIn option cannot be tapped.
        if (mAppHelper.hideLinkedIn() || mAppHelper.showIncentive() || mAppHelper.isLinkedInSignedIn()) {
            linkedInView.setVisibility(View.INVISIBLE);
        } else {
            linkedInView.setOnClickListener(listener);
        }

        // Tracking runs only on a fresh start, so recreation after a configuration change does not
        // count the paywall twice.
        if (savedInstanceState == null) {
            mAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.SAW_UPSELL);
            mAppHelper.getTrackingHelper()
                    .trackEvent("paywall-enforced",
                            "paywall_type",
                            "business_card_scanning",
                            0L);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is treated like "not a business card" and returns RESULT_CANCELED.
        cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results fall through and leave the paywall open.
        switch (requestCode) {
            case CONNECT_WITH_LINKED_IN: {
                if (resultCode == RESULT_OK) {
                    mAppHelper.setLinkedInTrialActive(true);
                    mAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.UNLOCKED_FEATURE);
                    finishAsPremium();
                }
                break;
            }
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishAsPremium() {
        setResult(RESULT_OK);
        finish();
    }

    private void goPremium() {
        mAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.ACCEPTED_UPSELL);
        // Records the accepted upsell, then launches the upsell flow with that event's label.
        mStatelessAdapter.launchUpSell(this, TrackingHelper.UpSellEvent.ACCEPTED_UPSELL.getLabel());
    }

    private void showFreeTrialInterstitial() {
        // Started without a request code, so no result comes back to onActivityResult; a resulting
        // premium level reaches this screen only through mServiceLevelCallback.
        startActivity(mStatelessAdapter.getFreeTrialInterstitialIntent(this));
    }

    private void signInToLinkedIn() {
        mAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.CLICKED_LINKEDIN);
        mStatelessAdapter.launchConnectWithLinkedIn(this, CONNECT_WITH_LINKED_IN);
    }

    /**
     * Callers should build the launch intent here so the extra is stored under the key that
     * onCreate reads.
     */
    public static Intent createIntent(Context context, MagicIntent magicIntent) {
        return new Intent(context, FleBusinessCardActivity.class)
                .putExtra(EXTRA_MAGIC_INTENT, magicIntent);
    }
}
