/*
 * Picks an ordered list of bootstrap server URLs from a caller-supplied service URL, a bootstrap
 * overrides file and the locale, then connects a UserStore client to the first one that answers.
 * connect() walks that list and records which server worked. getBootstrapInfo() connects on
 * demand, fetches the locale-specific bootstrap profiles and wraps them with that server URL.
 * BootstrapInfoWrapper then carries the result along with account-email strings, and can look up
 * login info for an email or user name.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.edam.userstore.GetLoginInfoRequest;
import com.evernote.edam.userstore.LoginInfo;
import com.evernote.edam.userstore.UserStore;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.Login;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.http.EvernoteOkHttpClient;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

public class BootstrapSession {
    public static final String CHINA_BOOTSTRAP_SERVER = "https://app.obnevio.com";
    public static final String US_BOOTSTRAP_SERVER = "https://app.obnevio.com";

    public static final Logger LOGGER = Logger.getLogger(BootstrapSession.class);

    /**
     * All four constants share the language code "zh", so this set holds that one code and any
     * Chinese-language locale matches, whatever its country.
     */
    public static final Set<String> sChinaLocales = Collections.unmodifiableSet(new HashSet<String>() {{
        add(Locale.TRADITIONAL_CHINESE.getLanguage());
        add(Locale.CHINESE.getLanguage());
        add(Locale.CHINA.getLanguage());
        add(Locale.SIMPLIFIED_CHINESE.getLanguage());
    }});

    public static long mNextCheckVersionTime = 0;

    // EITHER a provided service url, or the bootstrap servers chosen by locale and overrides
    public ArrayList<String> mBootstrapServerUrls = new ArrayList<>();

    public String mBootstrapServerUsed;

    // Use this port for the user store connection if positive,
    // else use the default port.
    public int mPort = 0;

    public UserStore.Client mUserStoreClient;
    public boolean mConnected = false;

    public String mUserAgent;

    public BootstrapUtils.BootstrapServerOverrides mOverrides;
    public Locale mLocale;

    public BootstrapSession() {
        this(null, 0);
    }

    public BootstrapSession(String svc, int port) {
        this(svc, port, Locale.getDefault());
    }

    /**
     * A locale from the overrides file wins over the locale argument, and a non-empty svc replaces
     * the locale-based choice entirely. For example, with svc null, locale zh_TW and no overrides,
     * the list becomes the China server followed by the international one.
     */
    public BootstrapSession(String svc, int port, Locale locale) {
        // clear first
        mBootstrapServerUrls.clear();

        // cache overrides if any
        mOverrides = BootstrapUtils.readBootstrapFile();

        // first, determine locale
        if (mOverrides.getLocale() != null) {
            mLocale = mOverrides.getLocale();
        } else {
            mLocale = locale;
        }

        // next, pick bootstrap endpoints; the provided service string wins if not empty
        if (svc == null || svc.length() == 0) {
            if (sChinaLocales.contains(mLocale.getLanguage())) {
                if (!TextUtils.isEmpty(mOverrides.getChinaServerUrl())) {
                    mBootstrapServerUrls.add(mOverrides.getChinaServerUrl());
                    LOGGER.debug("BootstrapSession(): add china server url from overrides");
                } else {
                    mBootstrapServerUrls.add(CHINA_BOOTSTRAP_SERVER);
                    LOGGER.debug("BootstrapSession(): add china bootstrap server");
                }
            }
            if (!TextUtils.isEmpty(mOverrides.getIntlServerUrl())) {
                mBootstrapServerUrls.add(mOverrides.getIntlServerUrl());
                LOGGER.debug("BootstrapSession(): add international server url from overrides");
            } else {
                mBootstrapServerUrls.add(US_BOOTSTRAP_SERVER);
                LOGGER.debug("BootstrapSession(): add international bootstrap server");
            }
        } else {
            // Only reached when svc is non-empty, so a single URL is stored and connect() has no
            // fallback.
            mBootstrapServerUrls.add(svc);
            LOGGER.debug("BootstrapSession(): add provided service url (may be null)");
        }

        mPort = port;

        // Call to get user-agent for unsupported client check
        mUserAgent = EvernoteOkHttpClient.getEvernoteUserAgent();

    }


    // connect to UserStore
    public final void connect() throws Exception {
        File tmpFile = null;
        try {
            // If the temp path cannot be obtained, tmpFile stays null and is still passed to the
            // client factory.
            tmpFile = new File(Global.file().getTempPath(0));
        }
        catch(Exception e) {
            LOGGER.error("BaseSession::error" + e.toString());
        }

        // The counter tells the catch block whether the failing URL was the last one. With two
        // URLs, a failure on the first is logged and the loop moves on; a failure on the second
        // gives attempts 2 >= size 2, so the exception is rethrown.
        int attempts = 0;
        for (String bootstrapServerUrl : mBootstrapServerUrls) {
            attempts++;
            try {
                if (mPort > 0) {
                    mUserStoreClient = EDAMUtil.getUserStoreClient(bootstrapServerUrl, mPort, tmpFile);
                } else {
                    mUserStoreClient = EDAMUtil.getUserStoreClient(bootstrapServerUrl, tmpFile);
                }
                // mConnected and mBootstrapServerUsed are set only after this check passes, so a
                // rejected client version never counts as connected.
                UnsupportedClientChecker.checkForUnsupportedVersion(mUserStoreClient, mUserAgent);
                mConnected = true;
                mBootstrapServerUsed = bootstrapServerUrl;
                return;
            } catch (UnsupportedClientChecker.ClientUnsupportedException clientUnsupportedException) {
                // Rethrown at once so an unsupported-version verdict is not masked by trying the
                // remaining servers.
                throw clientUnsupportedException;
            } catch (Exception e) {
                //unable to reach a bootstrap server;
                //if this was the last url to try, give up
                if (attempts >= mBootstrapServerUrls.size()) {
                    throw e;
                }
                LOGGER.error("Error contacting bootstrap server=" + bootstrapServerUrl, e);
            }
        }
    }

    public void forceRefreshCallToUnsupportedClientChecker() {
        // Public builds return immediately, so the re-check runs only on other builds, and any
        // failure it hits is swallowed.
        if (Evernote.isPublicBuild()) {
            return;
        }
        try {
            UnsupportedClientChecker.checkForUnsupportedVersion(mUserStoreClient, mUserAgent);
        } catch (Exception e) {
            // ignored
        }
    }

    public BootstrapInfoWrapper getBootstrapInfo() throws Exception {
        final Logger logger = LOGGER;
        logger.debug("getBootstrapInfo()");

        String localeTagString;
        // The two branches format the same locale differently: zh_CN becomes "zh-CN" on Lollipop
        // and later, and stays "zh_CN" on earlier versions.
        if (SystemUtils.isLollipopOrGreater()) {
            localeTagString = mLocale.toLanguageTag();
        } else {
            localeTagString = mLocale.toString();
        }

        BootstrapInfo info = null;
        // Only TException is caught here, so other failures from connect() propagate to the
        // caller.
        try {
            if (!mConnected)
                connect();

            logger.debug("getBootstrapInfo(): locale:" + localeTagString);

            if (Pref.Test.DEFAULT_TO_CHINA_PROFILE.getValue()) {
                logger.debug("getBoostrapInfo(): test option for defaulting to china profile is on ");
                info = mUserStoreClient.getYXBootstrapInfo(Locale.CHINA.toString());
                // With exactly two profiles, the second is moved to the front, so [A, B] becomes
                // [B, A]. Other profile counts are left in server order.
                if (info.getProfiles().size() == 2) {
                    logger.debug("getBoostrapInfo(): profile size is 2, switching order of profiles so china is set to the default");
                    BootstrapProfile chinaProfile = info.getProfiles().remove(1);
                    info.getProfiles().add(0, chinaProfile);
                }
            } else {
                info = mUserStoreClient.getYXBootstrapInfo(localeTagString);
            }
        } catch (TException tException) {
            LOGGER.error("error getting yxbootstrap info", tException);
        }

        // Falls back to the standard call when the first request failed with a TException or
        // returned null. If this also fails, info stays null.
        if (info == null) {
            try {
                info = mUserStoreClient.getBootstrapInfo(localeTagString);
            } catch (TException tException) {
                LOGGER.error("error getting bootstrap info", tException);
            }
        }

        // debug print of bootstrap info
        printBootstrapInfo(info);

        // The wrapper is returned even when info is null, so callers must check getBootstrapInfo()
        // on it.
        return new BootstrapInfoWrapper(mBootstrapServerUsed, info);
    }


    // Wrapper class for the bootstrap server url and the bootstrap info
    public static class BootstrapInfoWrapper {
        public String mServerUrl;
        public String mUsedAccountEmails="";
        public String mDeviceAccountEmails="";
        public BootstrapInfo mBootstrapInfo;

        /**
         * Separates "never set" from "set to empty or null", since mUsedAccountEmails starts as an
         * empty string.
         */
        public boolean mAreUsedEmailsSet;

        public BootstrapInfoWrapper(String url, BootstrapInfo info) {
            mServerUrl = url;
            mBootstrapInfo = info;
            mAreUsedEmailsSet = false;
        }

        public BootstrapInfo getBootstrapInfo() {
            return mBootstrapInfo;
        }

        public String getBootstrapServerUrl() {
            return mServerUrl;
        }

        public String getUsedAccountEmails() {
            return mUsedAccountEmails;
        }

        public boolean areUsedEmailsSet() {return mAreUsedEmailsSet; }

        public String getDeviceAccountEmails() {
            return mDeviceAccountEmails;
        }

        public void setBootstrapInfo(BootstrapInfo info) {
            mBootstrapInfo = info;
        }

        public void setBootstrapServerUrl(String url) {
            mServerUrl = url;
        }

        /**
         * Carriage returns and line feeds are stripped so the stored string stays on one line. A
         * null argument is kept as null but still marks the emails as set.
         */
        public void setUsedAccountEmails(String emailString) {
            if(emailString != null){
                emailString = emailString.replace("\r","");
                emailString = emailString.replace("\n","");
                mUsedAccountEmails = emailString;
            } else {
                mUsedAccountEmails = null;
            }
            mAreUsedEmailsSet = true;
        }

        public void setDeviceAccountEmails(String emailString) {
            mDeviceAccountEmails = emailString;
        }

        /**
         * Nothing runs until the Single is subscribed. Each call builds a fresh UserStore client
         * against the host currently selected in Login, not against mServerUrl, and any connection
         * or lookup error reaches the subscriber's error path.
         */
        public Single<LoginInfo> checkEmailExists(@NonNull final String emailOrUserName) {
            return Single.fromCallable(new Callable<LoginInfo>() {
                @Override
                public LoginInfo call() throws Exception {
                    File tmpFile = new File(Global.file().getTempPath(0));
                    String url = Login.getInstance().getSelectedBootstrapServiceHost();
                    LOGGER.debug("checkEmailExists(): " + url);
                    UserStore.Client userStoreClient = EDAMUtil.getUserStoreClient(url, tmpFile);
                    GetLoginInfoRequest request = new GetLoginInfoRequest();
                    request.setUsernameOrEmail(emailOrUserName);

                    return userStoreClient.getLoginInfo(request);
                }
            });
        }
    }

    /**
     * Logs each profile at debug level. A null info logs nothing, and a null profile list logs a
     * single note.
     */
    public void printBootstrapInfo(BootstrapInfo info) {
        if (info == null) {
            return;
        }

        List<BootstrapProfile> profiles = info.getProfiles();
        if (profiles != null) {
            LOGGER.debug("printBootstrapInfo(): Starting");
            for (BootstrapProfile p : profiles) {
                LOGGER.debug("printBootstrapInfo(): " + BootstrapUtils.profileToString(p));
            }
        } else {
            LOGGER.debug("printBootstrapInfo(): Profiles are null");
        }
    }
}
