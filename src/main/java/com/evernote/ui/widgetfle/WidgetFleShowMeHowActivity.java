/*
 * Shows a how-to screen of four step texts for the widget flow, opened from page 4's banner. It
 * logs a screen view only on a fresh start, sets the orientation rule, swaps in device-specific
 * step texts when the device check passes, and offers two exits: close just finishes, while
 * go-to-home opens the home screen, sets result 1 and finishes.
 */
package com.evernote.ui.widgetfle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.ENActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActivityUtil;
import com.obnevio.everconnection.R;

public class WidgetFleShowMeHowActivity extends ENActivity {

    public static final Logger LOGGER = Logger.getLogger("WidgetFleShowMeHowActivity");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state means the activity was recreated, so the screen view is logged once per
        // visit.
        if (null == savedInstanceState) {
            GATracker.trackDataWarehouseScreenView("/widget_fle/showmehow");
        }

        ActivityUtil.setOrientationPhonePortraitTabletLandscape(this);

        setContentView((R.layout.activity_widget_show_me_how));

        // When the Utils device check returns true, all four step texts are replaced with
        // device-specific strings.
        if (Utils.isSamsungDevice()) {
            ((TextView) findViewById(R.id.description_text1)).setText(getString(R.string.widget_fle_howto_step1_samsung));
            ((TextView) findViewById(R.id.description_text2)).setText(getString(R.string.widget_fle_howto_step2_samsung));
            ((TextView) findViewById(R.id.description_text3)).setText(getString(R.string.widget_fle_howto_step3_samsung));
            ((TextView) findViewById(R.id.description_text4)).setText(getString(R.string.widget_fle_howto_step4_samsung));
        }

        View closeButton = findViewById(R.id.widget_showmehow_close_button);
        View goToHomeScreenButton = findViewById(R.id.go_to_home_screen_button);

        // Close button only closes activity
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LOGGER.debug("User clicked on the x button to exit the ShowMeHow activity");
                finish();
                GATracker.trackDataWarehouseEvent("widget", "FLE", "widget_fle_show_me_how_close_button");
            }
        });

        //Goes to home screen and closes activity
        goToHomeScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LOGGER.debug("User clicked on 'Go to Home Screen'");

                // ACTION_MAIN with CATEGORY_HOME opens the home screen app; setResult(1) tells the
                // opener, which used request code 0, that the user went home.
                Intent mainScreenIntent = new Intent(Intent.ACTION_MAIN);
                mainScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainScreenIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(mainScreenIntent);
                setResult(1);
                finish();
                GATracker.trackDataWarehouseEvent("widget", "FLE", "widget_fle_go_to_home_screen_button");
            }
        });

    }
}
