/*
 * Records, in the app's shared preferences, which feature-discovery hints the user has finished,
 * keyed by the FD_ constants or by keys built with promo(). getPreferences caches a single
 * SharedPreferences instance for all calls. markComplete stores the current time under a key, and
 * isComplete reports true once any value other than -1 is stored there.
 */
package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Preferences;

/*
The purpose of this class is to keep track of new features that we want to make users aware of.  Once the user has 
tried the feature of interest (or viewed any followup UI related to the feature discovery) we want to stop making 
the feature discovery UI visible.  

A feature counts as discovered once a completion time has been stored for it in the shared preferences.
*/
public class FeatureDiscoveryUtil {

    // Shared Preferences
    public static SharedPreferences sPrefs;
    public static final int FEATURE_DISCOVERY_VERSION = 2;

    // Feature Discovery Prefs
    public static final String FD_INK = "fd_ink";
    public static final String FD_INK_NAV = "fd_ink_nav";
    public static final String FD_INK_TAP_TO_EDIT = "fd_ink_tap_edit";
    public static final String FD_NEW_LIST = "fd_markup_list";
    public static final String FD_SUBLISTS = "fd_sublists";
    public static final String FD_NEW_AUDIO = "fd_new_audio";
    public static final String FD_NEW_PHOTO = "fd_new_photo";
    public static final String FD_NEW_SKITCH = "fd_new_skitch";
    public static final String FD_SMART_NOTEBOOK = "fd_smart_notebook";
    public static final String FD_SHARE_NOTEBOOK = "fd_share_notebook";
    public static final String FD_SAVE = "fd_save";
    public static final String FD_CONTEXT_CARDS = "fd_context_card";
    public static final String FD_VIDEO_CAPTURE = "fd_video_capture";

    public static final String FD_PROMO = "fd_promo";

    /**
     * Double-checked locking loads the preferences once; the Context of the first call decides
     * which preferences are used, and later contexts are ignored.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (null == sPrefs) {
            synchronized (FeatureDiscoveryUtil.class) {
                if (null == sPrefs) {
                    sPrefs = Preferences.getPreferences(context);
                }
            }
        }
        return sPrefs;
    }

    public static boolean isComplete(Context context, String feature) {
        SharedPreferences prefs = getPreferences(context);

        // -1 is the default for a missing key, so any stored long, such as the timestamp
        // markComplete writes, counts as complete.
        long fdVersion = prefs.getLong(feature, -1);
        return (fdVersion != -1);
    }

    public static void markComplete(Context context, String feature) {
        SharedPreferences prefs = getPreferences(context);
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // isComplete sees the key right away.
        prefs.edit().putLong(feature, System.currentTimeMillis()).apply();
    }

    public static String promo(String promoCode) {
        // For example, promo("ABC") gives "fd_promo_ABC".
        return FD_PROMO + "_" + promoCode;
    }
}
