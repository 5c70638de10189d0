/*
 * Shows the account's Evernote e-mail address on a settings screen and lets the user add it to the
 * device contacts. onResume finishes the activity if the account is no longer valid; otherwise it
 * starts listening to the account's info preferences and refreshes the entry. onPause stops
 * listening, so updates arrive only while the screen is resumed. A change to the last-refresh-time
 * key runs fillAccountInfo again through mHandler.
 */
package com.evernote.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.obnevio.everconnection.R;

public class EmailPreferenceFragment extends EvernotePreferenceFragment {
  public static final Logger LOGGER = Logger.getLogger(EmailPreferenceFragment.class);
  public Handler mHandler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    GATracker.trackEvent("settings", "account", "add_evernote_email", 0L);

    addPreferencesFromResource(R.xml.email_preferences);
    fillAccountInfo();
  }

  @Override
  public void onPause() {
    super.onPause();
    getAccount().info().unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!getAccount().isValid()) {
      mActivity.finish();
      return;
    }
    getAccount().info().registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    fillAccountInfo();
  }

  public void fillAccountInfo() {
    final String enEmail;
    String unknown = mActivity.getResources().getString(R.string.unknown);

    String email = getAccount().info().getUserEvernoteEmail();

    // An empty address is replaced by the localized unknown text, and the check below then skips
    // all setup. An address that happens to equal that text is treated the same way.
    if (TextUtils.isEmpty(email)) {
      email = unknown;
    }
    enEmail = email;

    if (!enEmail.equals(unknown)) {
      Preference accountNamePreference;
      accountNamePreference = findPreference("AddEmailToContacts");
      accountNamePreference.setSummary(enEmail);
      accountNamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          try {
            int sdkVersion = Build.VERSION.SDK_INT;
            LOGGER.info("sdkVersion=" + sdkVersion);

            // Opens an insert-contact screen prefilled with a fixed account name and the address.
            // If no app handles the intent, the error is logged and the click still counts as
            // handled.
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, getString(R.string.evernote_account));
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, enEmail);
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            LOGGER.error("Couldn't start Contacts App", e);
          }
          return true;
        }
      });

      // This is disabled only once a real address is known.
      EvernotePreferenceActivity.disablePreference(this, "EmailMessage");
    }
  }

  public SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener =
      (sharedPreferences, key) -> {
        if ("last_user_refresh_time".equals(key)) {
          // Posting to mHandler runs the refresh later on that handler's looper instead of inside
          // the preference callback.
          mHandler.post(EmailPreferenceFragment.this::fillAccountInfo);
        }
      };
}
