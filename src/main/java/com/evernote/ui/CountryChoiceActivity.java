/*
 * Shows a dialog asking the user to confirm their country when a stored guess disagrees with the
 * device locale's country. When there is no guess, or the guess matches the locale, the locale
 * country is saved without asking and the activity finishes. Otherwise each of two buttons saves
 * its country code and closes the dialog. Back presses are ignored, so the dialog closes only
 * through a choice or that automatic confirmation.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.location.LocationUtil;
import com.obnevio.everconnection.R;

import java.util.Locale;

public class CountryChoiceActivity extends ENActivity
{
    public static final Logger LOGGER = Logger.getLogger("CountryChoiceActivity");

    /**
     * Posts to the main looper, so callers on any thread can start the dialog.
     */
    public static final void launchActivity(final Context context)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent countryChoiceActivity = new Intent(context, CountryChoiceActivity.class);
                context.startActivity(countryChoiceActivity);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_dialog);
        setButtonText();
    }

    /**
     * Swallowing back leaves the user only the two country buttons as a way out.
     */
    @Override
    public void onBackPressed()
    {
        // ignore
    }

    public final void setButtonText()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A null value means no country guess was ever stored.
        String guessedCountry = prefs.getString("CountryGuessed", null);
        String localeCountry = null;
        // If the locale lookup fails or gives an empty code, the code falls back to Locale.US,
        // which is "US".
        try
        {
            localeCountry = Locale.getDefault().getCountry();
        }
        catch (Exception e)
        {
            LOGGER.error("Error getting country from locale", e);
        }
        if (TextUtils.isEmpty(localeCountry))
        {
            localeCountry = Locale.US.getCountry();
        }
        // For example, a guess of "DE" with locale "DE" is confirmed silently, while a guess of
        // "DE" with locale "FR" shows both countries as buttons.
        if (guessedCountry == null)
        {
            LocationUtil.setUserCountry(this, localeCountry);
            LOGGER.warn("Couldn't guess a country, so setting locale country as confirmed");
            finish();
        }
        else if (guessedCountry.equals(localeCountry))
        {
            LocationUtil.setUserCountry(this, localeCountry);
            LOGGER.info("Country guess matched locale country so setting locale country as confirmed");
            finish();
        }

        findViewById(R.id.update_dialog_text).setVisibility(View.GONE);
        findViewById(R.id.buttons).setVisibility(View.VISIBLE);

        ((Button) findViewById(R.id.guessed_country)).setText(LocationUtil.getCountryStringFromCode(guessedCountry));
        ((Button) findViewById(R.id.locale_country)).setText(LocationUtil.getCountryStringFromCode(localeCountry));

        // A final copy lets the anonymous listener capture the locale code after it was reassigned
        // above.
        final String finalLocaleCountry = localeCountry;
        View.OnClickListener dialogButtonListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Views without an id are ignored by the shared listener.
                if (v.getId() == View.NO_ID) {
                    return;
                }

                // One listener serves both buttons; it tells them apart by view id, saves the
                // matching code and closes the dialog.
                if (v.getId() == R.id.guessed_country)
                {
                    LocationUtil.setUserCountry(CountryChoiceActivity.this, guessedCountry);
                    finish();
                }
                else if (v.getId() == R.id.locale_country)
                {
                    LocationUtil.setUserCountry(CountryChoiceActivity.this, finalLocaleCountry);
                    finish();
                }
            }
        };

        findViewById(R.id.guessed_country).setOnClickListener(dialogButtonListener);
        findViewById(R.id.locale_country).setOnClickListener(dialogButtonListener);
    }
}
