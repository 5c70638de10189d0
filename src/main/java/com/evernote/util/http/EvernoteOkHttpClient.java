/*
 * Builds and caches OkHttp clients keyed by caching, retry, redirect and timeout options, and
 * offers helpers that classify retryable network errors, close responses and return the user-agent
 * string. Each client gets the shared user-agent and progress network interceptors. Privacy,
 * debugging, test and force-network interceptors are added depending on login and consent state,
 * build type and the options. Clients after the first are derived from an already cached one
 * through newBuilder, so they share its connection pool and dispatcher. The cache map is only
 * touched inside the class-locked getHttpClient and clearCachedClients.
 */
package com.evernote.util.http;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.obnevio.foundation.okhttpExtension.ProgressInterceptor;
import com.obnevio.foundation.okhttpExtension.ProgressListener;
import com.obnevio.privacy.PrivacyUtil;
import com.obnevio.privacy.YXPrivacyInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EvernoteOkHttpClient {

    public static final Logger LOGGER = Logger.getLogger(EvernoteOkHttpClient.class);

    public static Interceptor sYXPrivacyInterceptor = new YXPrivacyInterceptor();

    /**
     * OkHttp treats zero as no timeout, so by default reads and writes may wait indefinitely, and
     * only connecting is limited, to 20 seconds.
     */
    public static final long READ_TIMEOUT_SECONDS = 0;
    public static final long WRITE_TIMEOUT_SECONDS = 0;
    public static final long CONNECTION_TIMEOUT_SECONDS = 20;

    public static Interceptor sUserAgentInterceptor = new UserAgentInterceptor();
    public static ProgressInterceptor sProgressInterceptor = new ProgressInterceptor();

    /**
     * Written to the http.keepAliveDuration system property in the static initializer below, in
     * milliseconds.
     */
    public static String KEEP_ALIVE_DURATION = "40000"; // ms
    public static int MAX_RETRY = 2;
    public static Map<String, OkHttpClient> sHttpClients;

    static {
        System.setProperty("http.keepAliveDuration", KEEP_ALIVE_DURATION);
        sHttpClients = new HashMap<>();
    }

    /**
     * Rewrites each request with CacheControl.FORCE_NETWORK so the response comes from the server
     * rather than an HTTP cache. It is added only to clients built with _allowCache false.
     */
    public static Interceptor sForceNetworkInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request newRequest = chain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
            return chain.proceed(newRequest);
        }
    };

    /**
     * Matches SSL failures by message text alone. Any other exception type, or an SSLException
     * with a null message, yields false.
     */
    public static boolean isSSLConnectionResetByPeer(Throwable _e) {
        if (_e instanceof SSLException) {
            String message = _e.getMessage();
            return message != null &&
                    (message.contains("Connection closed by peer") ||
                            message.contains("Connection reset by peer"));
        }
        return false;
    }

    public static String getEvernoteUserAgent() {
        return UserAgentInterceptor.getUserAgentString();
    }

    public static String getEvernoteUserAgent(String _prefix) {
        return UserAgentInterceptor.getUserAgentString(_prefix);
    }

    public static void closeResponse(@Nullable Response _response) {
        try {
            if (_response != null && _response.body() != null) {
                _response.body().close();
            }
        } catch (Exception e) {
            LOGGER.error("closeResponse - exception thrown: " , e);
        }
    }

    /**
     * Checks the throwable and its direct cause, one level only. _e must not be null, since
     * getCause is called on it.
     */
    public static boolean isUnexpectedEndOfStream(Throwable _e) {
        return isUnexpectedEndOfStreamInternal(_e) || isUnexpectedEndOfStreamInternal(_e.getCause());
    }

    public static boolean isUnexpectedEndOfStreamInternal(Throwable _e) {
        if (_e instanceof IOException) {
            String message = _e.getMessage();
            return message != null && message.contains("unexpected end of stream");
        }
        return false;
    }

    /**
     * @return Returns {@code true}, if the throwable is a fixable exception, meaning we could benefit from retrying.
     */
    public static boolean couldBenefitFromRetry(Throwable _throwable) {
        // For example, an IOException wrapping another IOException whose message contains
        // "unexpected end of stream" returns true through the cause check.
        return isSSLConnectionResetByPeer(_throwable) ||
                isUnexpectedEndOfStream(_throwable);
    }

    public static void addProgressListener(Uri _uri, ProgressListener _listener) {
        sProgressInterceptor.addListener(_uri, _listener);
    }

    /**
     * Default client: caching bypassed, retry on connection failure, redirects followed and the
     * default timeouts.
     */
    public static OkHttpClient getHttpClient() {
        return getHttpClient(false, true);
    }

    public static OkHttpClient getHttpClient(boolean _allowCache, boolean _allowRetry) {
        return getHttpClient(_allowCache, _allowRetry, true);
    }

    public static OkHttpClient getHttpClient(final boolean _allowCache, final boolean _allowRetry, final boolean _allowRedirects) {
        return getHttpClient(_allowCache, _allowRetry, _allowRedirects, CONNECTION_TIMEOUT_SECONDS, READ_TIMEOUT_SECONDS, WRITE_TIMEOUT_SECONDS);
    }

    public static synchronized OkHttpClient getHttpClient(final boolean _allowCache,
                                             final boolean _allowRetry,
                                             final boolean _allowRedirects,
                                             final long _connectTimeout,
                                             final long _readTimeout,
                                             final long _writeTimeout) {
        // Concatenates the three flag digits and the three timeouts. With the defaults (false,
        // true, true, 20, 0, 0) the key is "0112000".
        final StringBuilder key = new StringBuilder();
        key.append(_allowCache ? "1" : "0")
                .append(_allowRetry ? "1" : "0")
                .append(_allowRedirects ? "1" : "0")
                .append(_connectTimeout)
                .append(_readTimeout)
                .append(_writeTimeout);

        String optionsKey = key.toString();
        if (!sHttpClients.containsKey(optionsKey)) {
            OkHttpClient.Builder builder;

            // The first client starts from a fresh builder. Later ones copy an existing client to
            // share its resources, which is why inherited interceptors are cleared and retry and
            // redirects are reset to true before this option set is applied.
            if (sHttpClients.size() == 0) {
                builder = new OkHttpClient.Builder();
            } else {
                OkHttpClient clone = sHttpClients.values().iterator().next();
                builder = clone.newBuilder();
                builder.interceptors().clear();
                builder.networkInterceptors().clear();
                builder.retryOnConnectionFailure(true);
                builder.followRedirects(true);
            }

            builder.connectTimeout(_connectTimeout, TimeUnit.SECONDS);
            builder.readTimeout(_readTimeout, TimeUnit.SECONDS);
            builder.writeTimeout(_writeTimeout, TimeUnit.SECONDS);

            // The privacy interceptor is decided only when this option set is first built. A
            // client cached before login or consent keeps it until clearCachedClients empties the
            // map.
            if (!Global.accountManager().isLoggedIn() && !PrivacyUtil.checkIsAgree()) {
                builder.addInterceptor(sYXPrivacyInterceptor);
            }

            builder.addNetworkInterceptor(sUserAgentInterceptor);
            builder.addNetworkInterceptor(sProgressInterceptor);

            try {
                if (Global.features().isDevBuild()) {
                    // Loaded by reflection so the class is needed only when present. A missing
                    // class or failed instantiation is reported and the client is built without
                    // it.
                    Class<?> stethoInterceptorClass = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
                    Interceptor stethoInterceptor = (Interceptor) stethoInterceptorClass.newInstance();
                    builder.addNetworkInterceptor(stethoInterceptor);
                }
            } catch (Throwable t) {
                SystemUtils.reportException(t);
            }

            try {
                // Any failure while reading the build flag or the test preference is reported and
                // skipped, so test setup does not stop client creation.
                if (Global.features().isInternalBuild() && Pref.Test.INSTALL_LOCALHOST_INTERCEPTOR.getValue()) {
                    LOGGER.warn("Installing interceptor for testing");
                    builder.addInterceptor(TestPreferenceActivity.sLocalhostInterceptor);
                }
            } catch (Throwable t) {
                SystemUtils.reportException(t);
            }

            if (!_allowCache) {
                builder.addNetworkInterceptor(sForceNetworkInterceptor);
            }

            // Only switched off here. Otherwise retry stays enabled, either from OkHttp's default
            // or from the reset above.
            if (!_allowRetry) {
                builder.retryOnConnectionFailure(false);
            }

            if (!_allowRedirects) {
                builder.followRedirects(false);
            }

            final OkHttpClient client = builder.build();
            sHttpClients.put(optionsKey, client);
        }
        // Returns the instance stored under this key, so calls with equal options share one client
        // until the cache is cleared.
        return sHttpClients.get(optionsKey);
    }

    /**
     * Makes the next getHttpClient call rebuild clients with the current login, consent and
     * preference state. Clients already handed out are not closed here.
     */
    public static synchronized void clearCachedClients() {
        sHttpClients.clear();
    }
}
