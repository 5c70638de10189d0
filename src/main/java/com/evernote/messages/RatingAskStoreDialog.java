/*
 * Asks a user who gave a top rating to rate the app in the store. It logs that the prompt was seen
 * and closes on either button.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.ui.BetterActivity;
import com.obnevio.everconnection.R;

public class RatingAskStoreDialog extends BetterActivity{

    public static final Logger LOGGER = Logger.getLogger(RatingAskStoreDialog.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GATracker.trackEvent("app_rater", "saw_store_prompt", "");
        setContentView(R.layout.ratings_ask_store_dialog_layout);
        findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null intent or a failed start is caught and logged below, and the dialog
                    // still closes.
                    Intent rateAppIntent = MarketUtils.getRateAppIntent(RatingAskStoreDialog.this, MarketUtils.App.EVERNOTE);
                    rateAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rateAppIntent);
                    // Acceptance is logged only after startActivity returns without throwing.
                    GATracker.trackEvent("app_rater", "accepted_store_prompt", "");
                } catch (Exception e) {
                    LOGGER.error("onClick():startActivity error:", e);
                }

                // Outside the try, so the dialog closes whether or not the store opened.
                finish();

            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.trackEvent("app_rater", "dismissed_store_prompt", "");
                finish();
            }
        });


    }


}
