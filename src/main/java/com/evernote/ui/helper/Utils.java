/*
 * Collects static helpers shared across the UI: display metrics and dp/px conversion, keyboard
 * focus, username and password checks, size and hash formatting, device accounts, sign-in and
 * version checks, sync-broadcast parsing, location queries, uri typing, cursor copying, batched
 * inserts and files handed to other apps. Most helpers take the application context from the app's
 * static accessor rather than from a caller, so they work without an activity. createNewFile and
 * the voice helpers share getTempDir and getSharedDir and pick free names through uniqueFile, and
 * toUri exposes the result either as a file uri or through FILE_PROVIDER_AUTHORITY. An instance
 * only wraps mContext for isNetworkUnreachable.
 */
package com.evernote.ui.helper;

import com.evernote.exceptions.ResultNotReadyException;
import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.evernote.Evernote;
import com.evernote.PresenterIntent;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.gtm.TestId;
import com.evernote.constants.ServiceURLs;
import com.evernote.enml.ENMLInfo;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Screen, network, file, keyboard and validation helpers shared by the UI. An instance wraps a
 * context for the presenters that take their helpers as constructor arguments.
 */
public class Utils {
    public static final Logger LOGGER = Logger.getLogger(Utils.class);

    /** The app's FileProvider authority (the same one the share code uses). */
    public static final String FILE_PROVIDER_AUTHORITY = "com.obnevio.everconnection";

    /**
     * A single shared no-op for callers that must pass a Runnable.
     */
    public static final Runnable EMPTY_RUNNABLE = new Runnable() {
        @Override
        public void run() {
        }
    };

    /** Password length limits, as shown by the registration messages. */
    public static final int PASSWORD_MIN_LENGTH = 6;
    /**
     * Checked by validatePassword on the password as used; exactly 64 characters is still valid.
     */
    public static final int PASSWORD_MAX_LENGTH = 64;
    /**
     * Applies to usernames only; input containing @ is checked against EMAIL_PATTERN alone.
     */
    public static final int USERNAME_MAX_LENGTH = 64;

    /** Lower-case letters, digits, "_" and "-"; starts and ends with a letter or digit. */
    public static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-z0-9]([a-z0-9_-]*[a-z0-9])?$");
    /**
     * Anchors ENMLInfo.EMAIL_REGEX at both ends, so matches() rejects an address with anything
     * before or after it.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^" + ENMLInfo.EMAIL_REGEX + "$");
    /** Printable ASCII without spaces. */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^[\\x21-\\x7e]+$");

    /** Kilometres per degree of latitude (and of longitude at the equator). */
    public static final double KM_PER_DEGREE = 111.32;

    /**
     * validateUsername returns INVALID_EMAIL only for input that contains @.
     */
    public enum UsernameValidity {
        VALID, INVALID_USERNAME, INVALID_EMAIL
    }

    /**
     * validateUsername checks in this order: EMPTY, INVALID for trimmed spaces, TOO_SHORT,
     * TOO_LONG, then INVALID for characters. So "a b" reports TOO_SHORT, not INVALID.
     */
    public enum PasswordValidity {
        VALID, EMPTY, TOO_SHORT, TOO_LONG, INVALID
    }

    /** Thrown when a network call is attempted while the network is unreachable. */
    public static class NetworkException extends IOException {
        public NetworkException(String message) {
            super(message);
        }
    }

    /** The upload quota of the current cycle. */
    public static class QuotaInfo {
        /** A premium user whose remaining upload is below this (bytes) is near the quota. */
        public static final long NEAR_QUOTA_PREMIUM_THRESHOLD = 1024L * 1024L * 1024L;
        /** Percentage from which a basic or plus user is near the quota. */
        public static final int NEAR_QUOTA_PERCENTAGE = 75;

        /**
         * Bytes uploaded so far in the current cycle.
         */
        public long currentUpload;
        /**
         * Bytes allowed per cycle. Zero or less means no limit is known, and both quota checks
         * then stay false.
         */
        public long uploadLimit;
        /**
         * Epoch milliseconds when the cycle ends, copied from getUploadCycleEndMS.
         */
        public long cycleEndTime;
        /** Milliseconds since the premium subscription expired, or -1 when it has not. */
        public long msPremiumLost = -1;

        /**
         * Integer division truncates and the result is capped at 100. E.g. 750 of 1000 gives 75,
         * and 1200 of 1000 gives 100.
         */
        public int getFullPercentage() {
            if (uploadLimit <= 0) {
                return 0;
            }
            return (int) Math.min(100, currentUpload * 100 / uploadLimit);
        }

        /**
         * Already reached when usage equals the limit, e.g. 1000 of 1000.
         */
        public boolean isQuotaReached(AppAccountInfo info) {
            return uploadLimit > 0 && currentUpload >= uploadLimit;
        }

        /**
         * Based on the percentage alone, e.g. 749 of 1000 gives 74 and is not near, while 750
         * gives 75 and is.
         */
        public boolean isNearQuota(AppAccountInfo info) {
            return getFullPercentage() >= NEAR_QUOTA_PERCENTAGE;
        }
    }

    public final Context mContext;

    public Utils(Context context) {
        mContext = context;
    }

    /**
     * Uses the wrapped context; a null one falls back to the application context in the static
     * form.
     */
    public boolean isNetworkUnreachable() {
        return isNetworkUnreachable(mContext);
    }

    // ---------------------------------------------------------------- threads

    public static boolean isMainThread() {
        // Compares the calling thread's looper with the main one. A thread without a looper gets
        // null here, so it never counts as the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void assertNotUIThread() {
        if (isMainThread()) {
            throw new IllegalStateException("must not be called on the UI thread");
        }
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkUnreachable(Context context) {
        // A null context falls back to the application context, so callers without one can still
        // ask.
        if (context == null) {
            context = Evernote.getEvernoteApplicationContext();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network. A network that exists
        // but is not connected also counts as unreachable.
        return info == null || !info.isConnected();
    }

    // ---------------------------------------------------------------- screen

    public static DisplayMetrics getDisplayMetrics() {
        // Read from the application context's resources, so no activity is needed.
        return Evernote.getEvernoteApplicationContext().getResources().getDisplayMetrics();
    }

    public static float getDisplayDensity() {
        return getDisplayMetrics().density;
    }

    public static int getDisplayWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Same value as getDisplayWidth, returned as a float.
     */
    public static float getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Same value as getScreenHeight.
     */
    public static float getDeviceHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Rounded through pxToDp, e.g. 1080 px at density 3 gives 360.
     */
    public static int getScreenWidthInDpi() {
        return convertToDp(getDisplayMetrics().widthPixels);
    }

    public static int getScreenHeightInDpi() {
        return convertToDp(getDisplayMetrics().heightPixels);
    }

    /**
     * @throws ResultNotReadyException while the window is not laid out yet
     */
    public static int getWindowWidthInDpi(Activity activity) throws ResultNotReadyException {
        // The decor view gets a width only after the first layout pass. Before that the caller
        // gets ResultNotReadyException and has to ask again later.
        View decor = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        if (decor == null || decor.getWidth() <= 0) {
            throw new ResultNotReadyException();
        }
        return convertToDp(decor.getWidth());
    }

    public static int convertToPx(int dp) {
        // Widens to float so both overloads round the same way.
        return convertToPx((float) dp);
    }

    public static int convertToPx(float dp) {
        return dpToPx(dp, getDisplayDensity());
    }

    /**
     * Draws content as a QR code in colorBlack on colorWhite, at least width x height pixels (larger when the code
     * needs more modules). A null or empty characterSet, errorCorrectionLevel ("L", "M", "Q" or "H") or margin (the
     * quiet zone in modules) keeps the ZXing default. Returns null for empty content, a size below 1 or a failed
     * encoding.
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int width, int height, @Nullable String characterSet,
                                            @Nullable String errorCorrectionLevel, @Nullable String margin,
                                            int colorBlack, int colorWhite) {
        // Returns early, so ZXing is never asked to encode nothing or to fill a bitmap of zero
        // size.
        if (TextUtils.isEmpty(content) || width < 1 || height < 1) {
            return null;
        }
        // Only the hints actually supplied go into the map, so any hint left out keeps ZXing's
        // default.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        if (!TextUtils.isEmpty(characterSet)) {
            hints.put(EncodeHintType.CHARACTER_SET, characterSet);
        }
        if (!TextUtils.isEmpty(errorCorrectionLevel)) {
            hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        }
        if (!TextUtils.isEmpty(margin)) {
            // The margin goes in as a string that ZXing parses as an integer. A non-numeric value
            // throws NumberFormatException, which is an IllegalArgumentException and is caught
            // below, as is an unknown error correction level.
            hints.put(EncodeHintType.MARGIN, margin);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The matrix can be larger than requested when the code needs more modules, so the
            // bitmap takes the matrix size rather than width and height.
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                for (int x = 0; x < matrixWidth; x++) {
                    // Row-major order, index y * width + x, matching the stride of matrixWidth
                    // passed to setPixels.
                    pixels[y * matrixWidth + x] = matrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            // ARGB_8888 keeps the two colours exactly as passed, alpha included.
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            LOGGER.error("createQRCodeBitmap failed", e);
            return null;
        }
    }

    public static int convertToDp(int px) {
        // Rounded, e.g. 15 px at density 1.5 gives 10 dp.
        return pxToDp(px, getDisplayDensity());
    }

    public static float convertSpToPx(int sp) {
        // The SP unit uses the display's scaled density, so the user's font size setting changes
        // the result.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics());
    }

    /** Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px. */
    public static int dpToPx(float dp, float density) {
        return Math.round(dp * density);
    }

    public static int pxToDp(int px, float density) {
        // Rounds to the nearest dp, e.g. 100 px at density 2.625 gives 38.
        return Math.round(px / density);
    }

    public static float getFloat(Context context, int resId) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows a reference to its final value, which has to be a float
        // resource for getFloat to be meaningful.
        context.getResources().getValue(resId, value, true);
        return value.getFloat();
    }

    public static boolean isPaddingUniform(View view) {
        int left = view.getPaddingLeft();
        // True only when all four paddings equal the left one.
        return left == view.getPaddingRight() && left == view.getPaddingTop() && left == view.getPaddingBottom();
    }

    public static void setTaskDescription(Activity activity) {
        // ActivityManager.TaskDescription exists only from Lollipop, so earlier versions return
        // without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        TypedValue value = new TypedValue();
        // Takes the theme's colorPrimary, or black when the theme does not define it.
        int color = activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                ? value.data : Color.BLACK;
        // A task color must be opaque.
        color |= 0xFF000000;
        // The application label, not the activity's own label, titles the task.
        CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        activity.setTaskDescription(new ActivityManager.TaskDescription(label == null ? null : label.toString(), null, color));
    }

    // ---------------------------------------------------------------- keyboard

    public static void setKeyboardFocus(EditText editText) {
        setKeyboardFocus(editText, 0);
    }

    /** Focuses the field and shows the keyboard after delayMs (the field must be laid out first). */
    public static void setKeyboardFocus(final EditText editText, int delayMs) {
        // Focus is taken at once. Only the keyboard waits, posted to the view's queue, so it runs
        // after the work already pending there.
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(editText);
            }
        }, delayMs);
    }

    /** Shows the keyboard at once and again after delayMs, in case the first request came too early. */
    public static void setKeyboardFocusFast(final EditText editText, int delayMs) {
        editText.requestFocus();
        showKeyboard(editText);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(editText);
            }
        }, delayMs);
    }

    public static void focusOnEditText(EditText editText) {
        focusOnEditText(editText, 0);
    }

    /** Like setKeyboardFocus, and puts the cursor at the end of the text. */
    public static void focusOnEditText(EditText editText, int delayMs) {
        // Null text counts as empty, so the cursor goes to position 0.
        editText.setSelection(editText.getText() == null ? 0 : editText.getText().length());
        setKeyboardFocus(editText, delayMs);
    }

    public static void cancelKeyboardFocus(EditText editText) {
        // Focus is cleared before hiding, so the field stops taking key input. The window token
        // ties the hide request to the field's window.
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request the system may decline, which is why setKeyboardFocusFast
            // asks twice.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---------------------------------------------------------------- validation

    public static UsernameValidity validateUsername(String usernameOrEmail) {
        // Null, empty or blank input is reported as an invalid username, never as an invalid
        // e-mail.
        if (usernameOrEmail == null || usernameOrEmail.trim().isEmpty()) {
            return UsernameValidity.INVALID_USERNAME;
        }
        String value = usernameOrEmail.trim();
        // Any @ makes the input an e-mail, so "a@" gives INVALID_EMAIL rather than
        // INVALID_USERNAME.
        if (value.indexOf('@') >= 0) {
            return EMAIL_PATTERN.matcher(value).matches() ? UsernameValidity.VALID : UsernameValidity.INVALID_EMAIL;
        }
        // Matched in lower case, so upper-case letters pass. The limit applies to the trimmed
        // value, e.g. 65 characters fail.
        if (value.length() > USERNAME_MAX_LENGTH || !USERNAME_PATTERN.matcher(value.toLowerCase(Locale.US)).matches()) {
            return UsernameValidity.INVALID_USERNAME;
        }
        return UsernameValidity.VALID;
    }

    /**
     * @param password the password as used (usually trimmed)
     * @param nonTrimmedPassword the password as typed; leading or trailing spaces make it invalid
     */
    public static PasswordValidity validatePassword(String password, String nonTrimmedPassword) {
        // Null and empty both give EMPTY.
        if (TextUtils.isEmpty(password)) {
            return PasswordValidity.EMPTY;
        }
        // A password that differs from the typed form, i.e. spaces at either end were removed, is
        // INVALID before its length is checked.
        if (nonTrimmedPassword != null && !nonTrimmedPassword.equals(password)) {
            return PasswordValidity.INVALID;
        }
        if (password.length() < PASSWORD_MIN_LENGTH) {
            return PasswordValidity.TOO_SHORT;
        }
        if (password.length() > PASSWORD_MAX_LENGTH) {
            return PasswordValidity.TOO_LONG;
        }
        // The pattern rejects spaces, control characters and any non-ASCII letter such as é.
        if (!PASSWORD_PATTERN.matcher(password).matches()) {
            return PasswordValidity.INVALID;
        }
        return PasswordValidity.VALID;
    }

    // ---------------------------------------------------------------- text

    /** Formats a byte count, e.g. 512 gives "512 B", 1536 gives "1.5 KB", 3 MiB gives "3.0 MB". */
    public static String getFriendlySize(long bytes) {
        // Below 1024 the count is shown in whole bytes, without a decimal.
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 while a larger unit remains. Past TB the number just grows, e.g. 2048
        // TiB gives "2048.0 TB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot on every device locale.
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** A bracketed list of SQL parameter markers, e.g. 3 values give "(?,?,?)". */
    public static String getParamString(List<String> values) {
        // An empty list gives "()".
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(')').toString();
    }

    public static boolean stringContains(String text, String part) {
        // Null for either argument gives false instead of throwing.
        return text != null && part != null && text.contains(part);
    }

    public static String md5(String text) {
        // 32 hex digits is the full 128-bit MD5 value.
        return digest("MD5", text, 32);
    }

    public static String sha1(String text) {
        // 40 hex digits is the full 160-bit SHA-1 value.
        return digest("SHA-1", text, 40);
    }

    public static String digest(String algorithm, String text, int hexLength) {
        if (text == null) {
            return null;
        }
        try {
            // Hashes the UTF-8 bytes of the text.
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            // Signum 1 reads the hash as a positive number, and toString(16) drops leading zero
            // digits, which the loop puts back. E.g. a hash starting with byte 0x0a would
            // otherwise lose its first digit.
            StringBuilder hex = new StringBuilder(new BigInteger(1, hash).toString(16));
            while (hex.length() < hexLength) {
                hex.insert(0, '0');
            }
            return hex.toString();
        } catch (Exception e) {
            // An unavailable algorithm or charset gives null, the same as null input.
            LOGGER.error("digest failed", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- device

    public static String getDeviceId() {
        // ANDROID_ID read from the secure settings through the application context's content
        // resolver.
        return Settings.Secure.getString(Evernote.getEvernoteApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isSamsungDevice() {
        // Compares the manufacturer string case-insensitively.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getCurrentProcessName(Context context) {
        // Looks for the current pid among the running processes. Returns null when the service or
        // the list is missing or does not contain it.
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** The e-mail addresses of the device's accounts, comma separated ("" when there are none: LoginFragment splits it). */
    public static String getDeviceEmails() {
        return TextUtils.join(",", getDeviceEmailSet());
    }

    /** The device e-mail addresses that no account of the app uses yet. */
    public static List<String> getUnusedEmailsList() {
        // Account e-mails are lower-cased before removal because the device set holds lower-cased
        // addresses. The set has no duplicates, so removing one occurrence is enough.
        List<String> unused = new ArrayList<>(getDeviceEmailSet());
        for (AppAccount account : Global.accountManager().getAccounts()) {
            String email = account.info().getUserEmail();
            if (email != null) {
                unused.remove(email.toLowerCase(Locale.US));
            }
        }
        return unused;
    }

    public static Set<String> getDeviceEmailSet() {
        // LinkedHashSet keeps the accounts' order and merges names that differ only in case.
        Set<String> emails = new LinkedHashSet<>();
        try {
            Account[] accounts = android.accounts.AccountManager.get(Evernote.getEvernoteApplicationContext()).getAccounts();
            for (Account account : accounts) {
                // Keeps only account names that match EMAIL_PATTERN as a whole.
                if (EMAIL_PATTERN.matcher(account.name).matches()) {
                    emails.add(account.name.toLowerCase(Locale.US));
                }
            }
        } catch (SecurityException e) {
            // Without permission to read accounts the set stays empty instead of failing.
            LOGGER.warn("no permission to read the device accounts");
        }
        return emails;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0: only whether the package exists is checked.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isCallable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities with the default category, which is what
        // startActivity resolves for an implicit intent.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service or null text returns false, and the clipboard is left
        // untouched.
        if (clipboard == null || text == null) {
            return false;
        }
        // The clip is stored with a null label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    // ---------------------------------------------------------------- app life cycle

    /**
     * @return true if an account is logged in; otherwise the sign-in screen is started and false
     * is returned
     */
    public static boolean isLoggedInOrLaunchLogin(Activity activity, int requestCode, boolean invokedFromThirdParty) {
        // Passes the activity's own intent, so that screen reopens after sign-in instead of the
        // home screen.
        return isLoggedInOrLaunchLogin(activity, requestCode, invokedFromThirdParty, activity.getIntent(), false);
    }

    public static boolean isLoggedInOrLaunchLogin(Activity activity, int requestCode, boolean invokedFromThirdParty,
                                                  Intent preservedIntent) {
        return isLoggedInOrLaunchLogin(activity, requestCode, invokedFromThirdParty, preservedIntent, false);
    }

    /**
     * @param preservedIntent started after a successful sign-in in place of the home screen
     * @param forceNoHome     true to return to the caller after the sign-in instead of opening any screen
     */
    public static boolean isLoggedInOrLaunchLogin(Activity activity, int requestCode, boolean invokedFromThirdParty,
                                                  @Nullable Intent preservedIntent, boolean forceNoHome) {
        // Only the current account from the account manager is checked.
        if (Global.accountManager().getAccount().isLoggedIn()) {
            return true;
        }
        Intent intent = new Intent(activity, LandingActivityV7.class);
        // The preserved intent rides as an extra of the landing screen's intent. forceNoHome and
        // the third-party flag are always added, even when false.
        if (preservedIntent != null) {
            intent.putExtra("EXTRA_PRESERVED_INTENT", preservedIntent);
        }
        intent.putExtra(LandingActivity.EXTRA_FORCE_NO_HOME, forceNoHome);
        intent.putExtra("FROM_THIRD_PARTY_APP", invokedFromThirdParty);
        // A positive request code lets the caller receive the sign-in result. 0 or less starts the
        // screen without waiting for a result.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        return false;
    }

    public static void launchUserGuidelinesWebActivity(Activity activity) {
        AppAccount account = Global.accountManager().getAccount();
        // The guidelines URL is derived from the current account's service URL.
        String url = ServiceURLs.getUserGuidelinesUrl(account.info().getServiceUrl());
        activity.startActivity(WebActivity.createWebActivityIntent(activity, Uri.parse(url)));
    }

    public static void killEvernote(Activity activity) {
        // All activities of the affinity finish before the process is killed, so no back stack is
        // left to restore.
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }

    public static void restartEvernote(Activity activity) {
        // The launch intent can be null; the app then only exits.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK opens the launcher activity in a fresh task. It has to be
            // started before the process is killed on the next line.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        killEvernote(activity);
    }

    /** The storage card went away: nothing can be read any more, so the app closes. */
    public static void handleSDCardExit(final Activity activity, Handler handler) {
        // Posted through the given handler, so the exit runs on that handler's thread after the
        // message currently being handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                killEvernote(activity);
            }
        });
    }

    /** True when the version threshold of the split test differs from the one last shown. */
    public static boolean hasVersionThresholdChanged() {
        // The threshold from split testing is compared with the value last stored under
        // APP_VERSION_THRESHOLD. An empty current value never counts as a change.
        String current = SplitTesting.getInstance().getValue(TestId.APP_VERSION_THRESHOLD, true, false);
        String shown = Preferences.getPreferences(Evernote.getEvernoteApplicationContext())
                .getString("APP_VERSION_THRESHOLD", null);
        return !TextUtils.isEmpty(current) && !TextUtils.equals(current, shown);
    }

    /** True when the installed version code is below the version threshold of the split test. */
    public static boolean appUpdateNeeded(Context context) {
        // E.g. version code 120 with threshold "150" gives true.
        return isVersionBelow(getVersionCode(context),
                SplitTesting.getInstance().getValue(TestId.APP_VERSION_THRESHOLD, true, false));
    }

    public static boolean isVersionBelow(long versionCode, String threshold) {
        if (TextUtils.isEmpty(threshold)) {
            return false;
        }
        try {
            // The threshold is trimmed and parsed as a long. A non-number counts as not below,
            // e.g. "abc" gives false.
            return versionCode < Long.parseLong(threshold.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From P the long version code also holds the major part. Earlier versions only have
            // the int versionCode.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 on lookup failure makes isVersionBelow true for any positive threshold.
            return 0;
        }
    }

    /** Opens the store page of the app when the installed version is below the threshold. */
    public static void updateAppIfNeeded(Activity activity) {
        if (!appUpdateNeeded(activity)) {
            return;
        }
        // The store page is opened only if some activity can handle the market uri.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (isCallable(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    public static String getPdfTrialKey() {
        return "PDF_TRIAL_END";
    }

    public static boolean fragmentClassHasUniqueIntents(String fragmentClassName) {
        // Matches by the end of the class name, so any class whose name ends with either suffix
        // counts.
        return fragmentClassName != null && (fragmentClassName.endsWith("NoteListFragment")
                || fragmentClassName.endsWith("NotebookFragment"));
    }

    /** Same action, data, type, component, categories and extras. */
    public static boolean equals(Intent a, Intent b) {
        if (a == null || b == null) {
            // Two nulls are equal, and one null is not equal to anything.
            return a == b;
        }
        // filterEquals ignores extras, so the extras are compared separately.
        return a.filterEquals(b) && equals(a.getExtras(), b.getExtras());
    }

    public static boolean equals(Bundle a, Bundle b) {
        if (a == null || b == null) {
            // A null bundle equals an empty one, so an intent with no extras equals one with an
            // empty extras bundle.
            return (a == null || a.isEmpty()) && (b == null || b.isEmpty());
        }
        // Both bundles must have exactly the same keys before any value is compared.
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (String key : a.keySet()) {
            Object va = a.get(key);
            Object vb = b.get(key);
            // Nested bundles are compared recursively because Bundle does not override equals.
            if (va instanceof Bundle && vb instanceof Bundle) {
                if (!equals((Bundle) va, (Bundle) vb)) {
                    return false;
                }
            } else if (va == null ? vb != null : !va.equals(vb)) {
                return false;
            }
        }
        return true;
    }

    public static Intent createIntentFromPresenterIntent(PresenterIntent presenterIntent) {
        Intent intent = new Intent(presenterIntent.action);
        // Only Integer, Long and Boolean keep their type. Any other non-null value is put as its
        // toString, and null values are dropped.
        for (Map.Entry<String, Object> extra : presenterIntent.extras.entrySet()) {
            Object value = extra.getValue();
            if (value instanceof Integer) {
                intent.putExtra(extra.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(extra.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(extra.getKey(), (Boolean) value);
            } else if (value != null) {
                intent.putExtra(extra.getKey(), value.toString());
            }
        }
        return intent;
    }

    public static void printExtrasFromIntent(Intent intent) {
        // Logs every extra at debug level using the value's toString; a null intent or an intent
        // without extras logs one line.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            LOGGER.debug("printExtrasFromIntent: no extras");
            return;
        }
        for (String key : extras.keySet()) {
            LOGGER.debug("printExtrasFromIntent: " + key + " = " + extras.get(key));
        }
    }

    /** An intent that turns the note at the position into a task in the system task app. */
    public static Intent getTaskifyIntent(AppAccount account, NotesHelper helper, int position, String linkedNotebookGuid) {
        // An implicit intent; nothing here checks that any app handles it.
        Intent intent = new Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY");
        String guid = helper.getGuid(position);
        intent.putExtra(Intent.EXTRA_SUBJECT, helper.getTitle(position));
        // The note's content uri comes from the linked-notes table or the notes table, depending
        // on whether a linked notebook guid is given.
        Uri noteUri = Uri.withAppendedPath(linkedNotebookGuid != null
                ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI, guid);
        intent.putExtra(Intent.EXTRA_TEXT, noteUri.toString());
        if (linkedNotebookGuid != null) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
        }
        // Tags the intent with the account, so the account the note belongs to travels with it.
        Global.accountManager().putAccount(intent, account);
        return intent;
    }

    /** Stores the sync progress carried by a sync broadcast in the account's sync status. */
    public static void parseSyncStatus(Intent intent) {
        // Takes the account named in the broadcast, or else the current one. Nothing is stored for
        // a missing or logged-out account.
        AppAccount account = Global.accountManager().getAccount(intent);
        if (account == null) {
            account = Global.accountManager().getAccount();
        }
        if (account == null || !account.isLoggedIn()) {
            return;
        }
        String action = intent.getAction();
        // Started gives 0, a chunk gives its percentage, done gives 100, and an error gives -1
        // with the low-memory flag and message. Any other action is ignored.
        SyncStatus status;
        if ("com.obnevio.everconnection.action.SYNC_STARTED".equals(action)) {
            status = new SyncStatus(account, 0, SyncStatus.STATUS_INPROGRESS, false, null, null);
        } else if ("com.obnevio.everconnection.action.CHUNK_DONE".equals(action)) {
            // Missing extras default to 0, which getChunkProgress turns into 100 because max is
            // then not above start.
            status = new SyncStatus(account, getChunkProgress(intent.getIntExtra("start_usn", 0),
                    intent.getIntExtra("usn", 0), intent.getIntExtra("max_usn", 0)),
                    SyncStatus.STATUS_INPROGRESS, false, null, intent.getStringExtra("notebook_name"));
        } else if ("com.obnevio.everconnection.action.SYNC_DONE".equals(action)) {
            status = new SyncStatus(account, 100, SyncStatus.STATUS_DONE, false, null, null);
        } else if ("com.obnevio.everconnection.action.SYNC_ERROR".equals(action)) {
            status = new SyncStatus(account, -1, SyncStatus.STATUS_FAILED,
                    intent.getBooleanExtra("EXTRA_LOW_MEMORY", false), intent.getStringExtra("message"), null);
        } else {
            return;
        }
        account.info().setSyncStatus(status);
    }

    /** Percentage of a chunk range done, e.g. start 100, usn 150, max 200 gives 50. */
    public static int getChunkProgress(int startUsn, int usn, int maxUsn) {
        // An empty or reversed range counts as complete, and this check also keeps the division
        // below from dividing by zero.
        if (maxUsn <= startUsn) {
            return 100;
        }
        // Clamped to 0..100, e.g. a usn past max gives 100 and one below start gives 0.
        return Math.max(0, Math.min(100, (usn - startUsn) * 100 / (maxUsn - startUsn)));
    }

    // ---------------------------------------------------------------- quota

    public static QuotaInfo getQuotaInfo(AppAccountInfo info) {
        QuotaInfo quota = new QuotaInfo();
        quota.currentUpload = info.getUploadedSize();
        quota.uploadLimit = info.getUploadLimit();
        quota.cycleEndTime = info.getUploadCycleEndMS();
        long expired = info.getPremiumExpiredTime();
        long now = System.currentTimeMillis();
        // Set only when the expiry time lies in the past, e.g. an expiry 1000 ms ago gives 1000. A
        // future or unset expiry stays -1.
        quota.msPremiumLost = expired > 0 && expired <= now ? now - expired : -1;
        return quota;
    }

    // ---------------------------------------------------------------- location

    /** A search-grammar box of distKm around the point, north/south/west/east. */
    public static String getLocationBasedQuery(double latitude, double longitude, int distKm) {
        // The same degree delta is used for latitude and longitude, e.g. 10 km gives about 0.0898
        // degrees. A degree of longitude shrinks away from the equator, so the box is narrower in
        // km than it is tall.
        double delta = distKm / KM_PER_DEGREE;
        // Locale.US keeps the dot as decimal separator, so the numbers read the same whatever the
        // device locale.
        return String.format(Locale.US, "-latitude:%.6f latitude:%.6f longitude:%.6f -longitude:%.6f",
                latitude + delta, latitude - delta, longitude - delta, longitude + delta);
    }

    /** The radius in km of a box built by getLocationBasedQuery, from its longitude span. */
    public static int getLocationRadius(double longitudeWest, double longitudeEast) {
        // Reverses the longitude delta of getLocationBasedQuery, e.g. west 0 and east 0.1797 give
        // round(0.08985 * 111.32) = 10.
        return (int) Math.round(Math.abs(longitudeEast - longitudeWest) / 2 * KM_PER_DEGREE);
    }

    public static String getLocationName(Context context, double latitude, double longitude) {
        try {
            // Geocoder's lookup blocks the calling thread; a single result is enough.
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // Uses the locality, or the administrative area when the locality is missing.
                String name = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                if (name != null) {
                    return name;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the coordinates are returned instead.
            LOGGER.warn("getLocationName failed: " + e);
        }
        // Four decimals with a dot, e.g. 1.5 and -2.25 give "1.5000, -2.2500".
        return String.format(Locale.US, "%.4f, %.4f", latitude, longitude);
    }

    /**
     * The name of the centre of a box given as four query values in the order of
     * getLocationBasedQuery: north latitude, south latitude, west longitude, east longitude.
     */
    public static String getLocationName(Context context, double north, double south, double west, double east) {
        // Names the midpoint of the box's latitudes and of its longitudes.
        return getLocationName(context, (north + south) / 2, (west + east) / 2);
    }

    // ---------------------------------------------------------------- uris

    public static boolean isEvernoteUri(Uri uri) {
        // True only for content uris of the app's own provider authority.
        return uri != null && "content".equals(uri.getScheme()) && EvernoteContract.AUTHORITY.equals(uri.getAuthority());
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equals(uri.getScheme());
    }

    public static boolean isFileUri(String uri) {
        // The string form checks only the prefix, without parsing the uri.
        return uri != null && uri.startsWith("file://");
    }

    public static boolean isCacheUri(Uri uri) {
        // Only file uris that have a path can be cache uris.
        if (!isFileUri(uri) || uri.getPath() == null) {
            return false;
        }
        Context context = Evernote.getEvernoteApplicationContext();
        // Prefix match of the path against the internal cache folder and, when there is one, the
        // external cache folder.
        return uri.getPath().startsWith(context.getCacheDir().getAbsolutePath())
                || (context.getExternalCacheDir() != null
                && uri.getPath().startsWith(context.getExternalCacheDir().getAbsolutePath()));
    }

    public static boolean isMediaStoreUri(Uri uri) {
        // True for any uri of the media store authority, whatever its scheme.
        return uri != null && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    public static boolean isImageUri(Uri uri) {
        return hasMimePrefix(uri, "image/");
    }

    public static boolean isAudioUri(Uri uri) {
        return hasMimePrefix(uri, "audio/");
    }

    public static boolean isVideoUri(Uri uri) {
        return hasMimePrefix(uri, "video/");
    }

    public static boolean hasMimePrefix(Uri uri, String prefix) {
        // A null type is never a match.
        String type = getType(uri);
        return type != null && type.startsWith(prefix);
    }

    /** The mime type of a content uri from its provider, of other uris from the file extension. */
    public static String getType(Uri uri) {
        if (uri == null) {
            return null;
        }
        // For content uris the provider's answer wins; a failing or null answer falls back to the
        // extension.
        if ("content".equals(uri.getScheme())) {
            try {
                String type = Evernote.getEvernoteApplicationContext().getContentResolver().getType(uri);
                if (type != null) {
                    return type;
                }
            } catch (Exception e) {
                LOGGER.warn("getType failed for " + uri);
            }
        }
        // The extension is read from the uri string and lower-cased before lookup, e.g. PHOTO.JPG
        // gives image/jpeg. No extension gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    // ---------------------------------------------------------------- cursors and database

    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) {
        // Copies the current row column by column according to its type, so integers stay longs
        // and blobs stay byte arrays. Any other type is copied as a string.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(column);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(column, cursor.getBlob(i));
                    break;
                default:
                    values.put(column, cursor.getString(i));
                    break;
            }
        }
    }

    public static String getStringFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column or SQL NULL gives null.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static int getIntFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column or SQL NULL gives 0, the same as a stored 0.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    /** Turns a linked-note row into a personal-note row (the linked notebook column goes). */
    public static ContentValues linkedNoteToNote(AppAccount account, ContentValues linkedNote) {
        // Copies the values, so the caller's row keeps its linked notebook column.
        ContentValues note = new ContentValues(linkedNote);
        note.remove("linked_notebook_guid");
        return note;
    }

    /** Rows gathered before bulkInsert writes them without being forced. */
    public static final int BULK_INSERT_BATCH_SIZE = 50;

    /**
     * Writes the gathered rows in one call once there are BULK_INSERT_BATCH_SIZE of them, or at
     * once when force is true; written rows are removed from the list, so the caller can keep
     * adding to it and flush the rest with force at the end.
     *
     * @return the number of rows written (0 while the batch is not full)
     */
    public static int bulkInsert(AppAccount account, List<ContentValues> rows, boolean force, Uri uri) {
        // While the batch is not due nothing is written, and the rows stay in the list for the
        // next call.
        if (!shouldWriteBatch(rows, force)) {
            return 0;
        }
        // All gathered rows go in a single call, and the list is cleared after it returns,
        // whatever count the write helper reports.
        int count = account.getWriteHelper().bulkInsert(uri, rows.toArray(new ContentValues[0]));
        rows.clear();
        return count;
    }

    public static boolean shouldWriteBatch(List<ContentValues> rows, boolean force) {
        // Null or empty lists never write, even when forced. E.g. 49 rows wait without force, and
        // the 50th row triggers the write.
        return rows != null && !rows.isEmpty() && (force || rows.size() >= BULK_INSERT_BATCH_SIZE);
    }

    // ---------------------------------------------------------------- files

    public static File getTempDir() {
        Context context = Evernote.getEvernoteApplicationContext();
        // Uses the external cache when it exists, else the internal one. mkdirs returns false for
        // a folder that already exists, so its result is not checked.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        dir.mkdirs();
        return dir;
    }

    public static File getSharedDir(String sub) {
        Context context = Evernote.getEvernoteApplicationContext();
        // The named subfolder under the external files folder when it exists, else under the
        // internal one.
        File base = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        File dir = new File(base, sub);
        dir.mkdirs();
        return dir;
    }

    public static File createTempFile() throws IOException {
        // The default name is "temp" plus random digits with a .tmp suffix.
        return File.createTempFile("temp", ".tmp", getTempDir());
    }

    public static File createTempFile(String name) throws IOException {
        return createTempFile(name, null);
    }

    public static File createTempFile(String prefix, String suffix) throws IOException {
        // File.createTempFile needs a prefix of at least three characters, so a short one gets
        // "tmp" in front, e.g. "a" becomes "tmpa" and null becomes "tmp". A null suffix gives
        // ".tmp".
        if (prefix == null || prefix.length() < 3) {
            prefix = "tmp" + (prefix == null ? "" : prefix);
        }
        return File.createTempFile(prefix, suffix, getTempDir());
    }

    /**
     * Creates an empty file.
     *
     * @param shared true for the app's files folder (reachable through the FileProvider), false
     *               for the cache
     */
    public static File createNewFile(String fileName, boolean shared) throws IOException {
        File dir = shared ? getSharedDir("files") : getTempDir();
        // uniqueFile picks a name that is not taken, so an existing file is never reused. A false
        // result from createNewFile is accepted only if the file exists anyway.
        File file = uniqueFile(dir, fileName);
        if (!file.createNewFile() && !file.exists()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    /**
     * Creates an empty file for another app to write (camera, contacts ...).
     *
     * @param fileName name, or null to build one from the mime type
     * @return a FileProvider uri when shared, else a file uri; null when the file cannot be created
     */
    public static Uri createNewFile(@Nullable String fileName, String mimeType, boolean shared) {
        if (TextUtils.isEmpty(fileName)) {
            String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            // Without a name, the file gets a timestamp plus the extension MimeTypeMap gives for
            // the type, e.g. image/jpeg adds .jpg. An unknown type adds no extension.
            fileName = timestamp() + (extension == null ? "" : "." + extension);
        }
        try {
            // The file always goes in the shared files folder. shared only chooses between a
            // FileProvider uri and a file uri, and an IOException gives null.
            return toUri(createNewFile(fileName, true), shared);
        } catch (IOException e) {
            return null;
        }
    }

    public static Uri createNewPictureFile(boolean shared) throws IOException {
        // Like createNewFile above, the picture file always lives in the shared files folder;
        // shared only decides the uri form.
        return toUri(createNewFile("IMG_" + timestamp() + ".jpg", true), shared);
    }

    public static Uri toUri(File file, boolean shared) {
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths.
        return shared ? FileProvider.getUriForFile(Evernote.getEvernoteApplicationContext(), FILE_PROVIDER_AUTHORITY, file)
                : Uri.fromFile(file);
    }

    public static String createNewVoiceFileName() {
        // Timestamps have millisecond precision, so two names made in the same second still
        // differ.
        return "VOICE_" + timestamp() + ".m4a";
    }

    public static String createNewAmrVoiceFileName() {
        return "VOICE_" + timestamp() + ".amr";
    }

    /** @return the path of a new empty voice file (voice folder of the files folder when shared) */
    public static String createNewVoiceFile(String fileName, boolean shared) throws IOException {
        // The voice subfolder of the files folder when shared, else the temp folder; uniqueFile
        // keeps an existing recording from being reused.
        File dir = shared ? getSharedDir("voice") : getTempDir();
        File file = uniqueFile(dir, fileName);
        file.createNewFile();
        return file.getAbsolutePath();
    }

    /** @return the path of a new segment file in the voice segment folder, for merging later */
    public static String createVoiceFolder(String fileName, boolean shared) throws IOException {
        // Segments go to voice/segments under the files folder when shared, else to voice_segments
        // under the temp folder.
        File dir = shared ? getSharedDir("voice/segments") : new File(getTempDir(), "voice_segments");
        dir.mkdirs();
        File file = uniqueFile(dir, fileName);
        file.createNewFile();
        return file.getAbsolutePath();
    }

    /**
     * Appends the recorded segments into target. AMR segments each start with the 6-byte
     * "#!AMR\n" header, which is kept only once.
     */
    public static void mergeRecordFiles(File target, List<File> segments) throws IOException {
        // US-ASCII makes the header exactly six bytes.
        byte[] amrHeader = "#!AMR\n".getBytes("US-ASCII");
        // Opened without append, so the target is truncated and rewritten on each call.
        OutputStream out = new FileOutputStream(target);
        try {
            boolean first = true;
            byte[] buffer = new byte[8192];
            for (File segment : segments) {
                // Null or missing segments are skipped and do not count as the first one, so the
                // next real segment keeps its header.
                if (segment == null || !segment.exists()) {
                    continue;
                }
                InputStream in = new FileInputStream(segment);
                try {
                    // The first segment is copied whole, header included.
                    if (!first) {
                        byte[] head = new byte[amrHeader.length];
                        int n = in.read(head);
                        // Head bytes that are not the full AMR header, e.g. after a short read or
                        // in another format, are written back so nothing is dropped.
                        if (n > 0 && !(n == head.length && java.util.Arrays.equals(head, amrHeader))) {
                            out.write(head, 0, n);
                        }
                    }
                    int read;
                    // Copies the rest of the segment in 8 KiB chunks until read reports the end.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                // Cleared only after a segment was actually copied.
                first = false;
            }
        } finally {
            out.close();
        }
    }

    public static File uniqueFile(File dir, String fileName) {
        File file = new File(dir, fileName);
        // dot > 0 treats a name starting with a dot, like .nomedia, as having no extension, so it
        // becomes .nomedia(1).
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : "";
        // Numbers up from 1 until a free name is found, e.g. a.jpg taken gives a(1).jpg, then
        // a(2).jpg.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + extension);
        }
        return file;
    }

    public static String timestamp() {
        // A new formatter on each call means no SimpleDateFormat is shared between threads.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- bitmaps

    /**
     * JPEG bytes of the bitmap of at most maxBytes, lowering the quality step by step (a share
     * thumbnail must stay below the size the share target accepts).
     */
    public static byte[] getBitmapByteArray(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Starts at full quality and lowers it by 10 per pass, down to 10. The last result is
        // returned even if it is still above maxBytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /** The bitmap scaled down until its JPEG bytes fit in maxBytes. */
    public static Bitmap getCompressBitmap(Bitmap bitmap, int maxBytes) {
        Bitmap result = bitmap;
        // Each pass compresses at full quality with no size cap, only to measure the bytes. A
        // bitmap that already fits is returned unchanged.
        while (getBitmapByteArray(result, Integer.MAX_VALUE).length > maxBytes
                && result.getWidth() > 1 && result.getHeight() > 1) {
            // Integer halving, e.g. 800x600 becomes 400x300; a side of 3 becomes 1, after which
            // the loop stops.
            result = Bitmap.createScaledBitmap(result, result.getWidth() / 2, result.getHeight() / 2, true);
        }
        return result;
    }
}
