/*
 * Builds the User-Agent value from a prefix, the release revision, the app version code, the
 * locale, the platform release and the device model, caches it per prefix, and stamps it onto
 * outgoing requests. Each interceptor captures the default-prefix string at construction and
 * replaces any existing User-Agent header with it. EvernoteOkHttpClient exposes these strings and
 * installs one shared instance as a network interceptor.
 */
package com.evernote.util.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.properties.ReleaseProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    public static final String USER_AGENT = "User-Agent";
    public static final Logger LOGGER = Logger.getLogger("UserAgentInterceptor");

    /**
     * Keyed by prefix. getUserAgentString fills the entries and nothing here removes them, so a
     * cached string keeps the locale and version from the moment it was built.
     */
    public static Map<String, String> sUserAgentMap = new HashMap<>();

    public final String mUserAgent;

    public static final String YXBJ = "YXBJ";

    public UserAgentInterceptor() {
        mUserAgent = getUserAgentString();
    }

    @Override
    public Response intercept(Chain _chain) throws IOException {
        Request origRequest = _chain.request();
        // Removing before adding leaves exactly one User-Agent value, because addHeader alone
        // would append a second.
        Request newRequest = origRequest.newBuilder().removeHeader(USER_AGENT).addHeader(USER_AGENT, mUserAgent).build();
        return _chain.proceed(newRequest);
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getUserAgentSuffix() {
        final StringBuilder ua = new StringBuilder();
        ua.append("Connection");
        return ua.toString();
    }

    /**
     * Built the same way as getUserAgentString up to the platform release, but without the device
     * model, SDK level or EDAMVersion, and the result is not cached.
     */
    public static String getStandardUserAgentSuffixString() {
        final Context context = Evernote.getEvernoteApplicationContext();
        String userAgent = YXBJ + ' ' + getUserAgentSuffix() + " " + getPlatform() + "/" +
                ReleaseProperties.getInstance(context).getProperty(ReleaseProperties.Property.REVISION);
        try {
            final String pkgName = context.getPackageName();
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            userAgent += "." + pInfo.versionCode;
        } catch (Exception e) {
            //There is nothing we can do, here. So we catch everything.
            //Lets do this silently...
        }
        final Locale defaultLocale = Locale.getDefault();
        if (defaultLocale == null) {
            userAgent = userAgent + " (" + Locale.US + ");";
        } else {
            userAgent = userAgent + " (" + defaultLocale.toString() + "); ";
        }

        //Adding platform info to Standard User Agent String (e.g. " Android/2.3; ")
        userAgent = userAgent + getPlatform() + "/" + Build.VERSION.RELEASE + "; ";
        return userAgent;
    }

    public static String getUserAgentString() {
        return getUserAgentString(YXBJ);
    }

    public static String getUserAgentString(String _prefix) {
        // An empty or null prefix skips the cache and is never stored. A null prefix makes the
        // string begin with "null ".
        if (!TextUtils.isEmpty(_prefix) && sUserAgentMap.containsKey(_prefix)) {
            return sUserAgentMap.get(_prefix);
        }
        final Context context = Evernote.getEvernoteApplicationContext();
        // With prefix YXBJ the result reads "YXBJ Connection Android/<revision>.<versionCode>
        // (<locale>); Android/<release>; <model>/<sdk>; EDAMVersion=V2;".
        String userAgent = _prefix + ' ' + getUserAgentSuffix() + " " + getPlatform() + "/" +
                ReleaseProperties.getInstance(context).getProperty(ReleaseProperties.Property.REVISION);
        // If the package lookup throws, the version code is left out and building continues.
        try {
            final String pkgName = context.getPackageName();
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            userAgent += "." + pInfo.versionCode;
        } catch (Exception e) {
            //There is nothing we can do, here. So we catch everything.
            //Lets do this silently...
        }
        final Locale defaultLocale = Locale.getDefault();
        if (defaultLocale == null) {
            userAgent = userAgent + " (" + Locale.US + ");";
        } else {
            userAgent = userAgent + " (" + defaultLocale.toString() + "); ";
        }

        //Adding platform info to Standard User Agent String (e.g. " Android/2.3; ")
        userAgent = userAgent + getPlatform() + "/" + Build.VERSION.RELEASE + "; ";
        //Adding device information
        userAgent = userAgent + Build.MODEL + "/";
        userAgent += Build.VERSION.SDK_INT + "; " + "EDAMVersion=V2;";

        if (!TextUtils.isEmpty(_prefix)) {
            sUserAgentMap.put(_prefix, userAgent);
        }
        return userAgent;
    }
}
