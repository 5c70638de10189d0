/*
 * Static helpers in three groups: choosing between location fixes, reading and storing the user's
 * country in preferences, and attaching a location to a note. invokeLocationUpdateService hands a
 * note's account, guid, linked flag, Position and Address to EvernoteService in an intent instead
 * of writing at once. updateNoteLocation writes the same values straight into the note row through
 * the account's write helper. The country lookup falls back from the user's choice to a guessed
 * value and then to the device locale.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.constants.PreferenceKeys;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Location fixes, the user's country and the location of notes.
 */
public class LocationUtil {

    protected static final Logger LOGGER = Logger.getLogger(LocationUtil.class);

    /**
     * A fix older than this (in milliseconds) is stale.
     */
    public static final long TWO_MINUTES = 2 * 60 * 1000;

    /**
     * Whether the new fix should replace the current best one: a much newer fix always wins and a
     * much older one always loses; otherwise the more accurate fix wins, and an equally accurate
     * newer fix wins; a newer fix that is less accurate (by at most 200 m) wins only when it comes
     * from the same provider.
     */
    public static boolean isBetterLocation(@NonNull Location location, @Nullable Location currentBestLocation) {
        // With no current fix, any fix is better.
        if (currentBestLocation == null) {
            return true;
        }

        // Location times are milliseconds, so the delta is in ms; e.g. a fix 150000 ms newer is
        // significantly newer and wins at once.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in meters, so smaller is better; the cast truncates toward zero, so
        // a difference below 1 m, such as 0.6, counts as equal.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = TextUtils.equals(location.getProvider(), currentBestLocation.getProvider());

        // E.g. a fix 30 s newer with accuracy 50 against 20 has delta 30, so it is less accurate
        // but not greatly, and it wins only with the same provider. With 300 against 50 the delta
        // is 250 > 200, and it loses.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else {
            // An older fix that is not more accurate always loses here, because isNewer is false.
            return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
        }
    }

    /**
     * Stores the country the user confirmed (an ISO 3166 code).
     */
    public static void setUserCountry(@NonNull Context context, @Nullable String countryCode) {
        // Saved under the confirmed key, which getBestKnownCountry reads first.
        Preferences.getPreferences(context).edit().putString(PreferenceKeys.COUNTRY_USER_CONFIRMED, countryCode).apply();
    }

    /**
     * The confirmed country, else the guessed one, else the country of the default locale.
     */
    @Nullable
    public static String getBestKnownCountry(@NonNull Context context) {
        String country = Preferences.getPreferences(context).getString(PreferenceKeys.COUNTRY_USER_CONFIRMED, null);
        // An empty stored string counts as missing, so the lookup falls through to the next
        // source.
        if (TextUtils.isEmpty(country)) {
            country = Preferences.getPreferences(context).getString(PreferenceKeys.COUNTRY_GUESSED, null);
        }
        if (TextUtils.isEmpty(country)) {
            // getCountry returns an empty string when the locale has no country, so the result may
            // be empty.
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    /**
     * The name of the country in the default locale, e.g. "Germany" for "DE".
     */
    public static String getCountryStringFromCode(@Nullable String countryCode) {
        if (countryCode == null) {
            return "";
        }
        // A locale with an empty language and this country gives a name rendered in the default
        // locale's language.
        return new Locale("", countryCode).getDisplayCountry();
    }

    /**
     * All ISO countries as (display name, code), sorted by display name.
     */
    @NonNull
    public static List<Pair<String, String>> getAllCountries() {
        List<Pair<String, String>> countries = new ArrayList<>();
        // getISOCountries gives the two-letter codes.
        for (String code : Locale.getISOCountries()) {
            countries.add(new Pair<>(getCountryStringFromCode(code), code));
        }
        // Collator compares by the default locale's rules, so accented names sort as users read
        // them rather than by char value.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                return collator.compare(lhs.first, rhs.first);
            }
        });
        return countries;
    }

    /**
     * A geo: intent that shows the point on a map with the title as label.
     */
    @NonNull
    public static Intent launchGoogleMapsAtLocationIntent(double latitude, double longitude, @Nullable String title) {
        // Uri.encode escapes the title so spaces or parentheses cannot break the query; e.g.
        // 48.85, 2.35 and "Home" give geo:48.85,2.35?q=48.85,2.35(Home).
        String label = TextUtils.isEmpty(title) ? "" : "(" + Uri.encode(title) + ")";
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + label);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Asks the service to store the location of the note (see updateNoteLocation).
     */
    public static void invokeLocationUpdateService(@NonNull AppAccount account, String noteGuid, boolean isLinked,
                                                   @NonNull Position position, @NonNull Address address) {
        // The intent names EvernoteService by class, so only that service receives it.
        Intent intent = new Intent(EvernoteService.ACTION_UPDATE_NOTE_LOCATION, null,
                Evernote.getEvernoteApplicationContext(), EvernoteService.class);
        // The account travels in the intent so the service acts for the same account.
        Global.accountManager().putAccount(intent, account);
        intent.putExtra("guid", noteGuid);
        intent.putExtra("is_linked", isLinked);
        // Position and Address are Parcelable, which lets them ride as intent extras.
        intent.putExtra("position", position);
        intent.putExtra("address", address);
        EvernoteService.enqueue(intent);
    }

    /**
     * Writes position and address into the note row and marks it dirty; parts that are not set
     * are cleared. Returns whether a row was updated.
     */
    public static boolean updateNoteLocation(@NonNull AppAccount account, String noteGuid, boolean isLinked,
                                             @NonNull Position position, @NonNull Address address) {
        ContentValues values = new ContentValues();
        // putNulls is true here, so an EMPTY position or unset address parts clear the stored
        // columns instead of leaving old values.
        position.fillIn(values, true);
        address.fillIn(values, true);
        values.put("dirty", true);
        // Linked notes sit under a different content URI, and the guid is appended as the last
        // path segment.
        Uri uri = Uri.withAppendedPath(isLinked ? EvernoteContract.LinkedNotes.CONTENT_URI
                : EvernoteContract.Notes.CONTENT_URI_ACTIVE, noteGuid);
        int updated = account.getWriteHelper().update(uri, values, null, null);
        LOGGER.debug("updateNoteLocation guid=" + noteGuid + " linked=" + isLinked + " updated=" + updated);
        // Zero means no row matched the guid under that URI.
        return updated > 0;
    }
}
