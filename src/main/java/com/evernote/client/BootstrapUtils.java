/*
 * Reads and applies bootstrap configuration, which is the set of server profiles that decide which
 * service hosts an account talks to. readBootstrapFile builds a shared override object, either
 * hard-coded for test builds or parsed from a JSON file on external storage, and stores it in the
 * static sBootstrapServerOverrides. setAccountBootstrapProfile later reads that static field, so
 * it only matches override URLs after readBootstrapFile has run. updateBootstrapInfoForAccount
 * fetches fresh profiles through BootstrapSession, picks one, and copies its settings into
 * AppAccountInfo through setAccountBootstrapProfile. Both setAccountBootstrapProfile and
 * updateBootstrapInfoForAccount use the package versionCode, which limits re-bootstrapping to once
 * per build.
 */
package com.evernote.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BootstrapSession.BootstrapInfoWrapper;
import com.evernote.client.UnsupportedClientChecker.ClientUnsupportedException;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.edam.userstore.BootstrapSettings;
import com.evernote.edam.userstore.LocalizedString;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.helper.Login;
import com.evernote.util.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BootstrapUtils {

    public static final Logger LOGGER = Logger.getLogger(BootstrapUtils.class);
    
    /**
     * Profile name compared exactly in updateBootstrapInfoForAccount. When an account has no
     * stored profile name, this name is skipped so the first other profile is chosen.
     */
    public static final String CHINA_PROFILE = "Evernote-China";

    public static final String EN_MSG_KEY = "EN";
    public static final String YX_MSG_KEY = "YX";
    
    /**
     * Picks the Chinese text only when the application's current locale language is "zh", whatever
     * the country (zh_TW also qualifies). Every other language gets the English text. Returns null
     * for a null input, or whatever the chosen getter returns.
     */
    public static String getLocalizedMsgByKey(LocalizedString localizedString) {
        if (localizedString == null) {
            return null;
        }

        String localizedMsg = null;
        Resources res = Evernote.getEvernoteApplicationContext().getResources();
        Configuration config = res.getConfiguration();
        if (config.locale.getLanguage().equals("zh")) {
            localizedMsg = localizedString.getZh();
        } else {
            localizedMsg = localizedString.getEn();
        }

        return localizedMsg;
    }

    /**
     * True only when the last bootstrap result held in Login has at least one profile. Every link
     * in the chain is null-checked, so a missing wrapper, info or list all yield false.
     */
    public static boolean isBootstrapAvailable() {
        BootstrapInfoWrapper bootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();
        return bootstrapInfoWrapper != null && bootstrapInfoWrapper.getBootstrapInfo() != null &&
                bootstrapInfoWrapper.getBootstrapInfo().getProfiles() != null && bootstrapInfoWrapper.getBootstrapInfo().getProfiles().size() != 0;
    }
    
    /**
     * Production means the override file named BOOTSTRAP_OVERRIDE_FILENAME is absent from the
     * external Evernote directory. If that directory lookup throws FileNotFoundException, the flag
     * stays false, so the method reports production.
     */
    public static boolean isProduction() {
        boolean isProduction = false;
        try {
            isProduction = new File(Global.file().getEvernoteExternalPath(), BOOTSTRAP_OVERRIDE_FILENAME).exists();
        } catch (FileNotFoundException e){
            e.printStackTrace();
        }
        return !isProduction;
    }

    /**
     * Replaced with a new object on every readBootstrapFile call. It stays null until the first
     * call, and setAccountBootstrapProfile skips its override check while it is null.
     */
    public static BootstrapServerOverrides sBootstrapServerOverrides;

    public static class BootstrapServerOverrides {
        
        public String mIntlServerUrl;
        public String mChinaServerUrl;

        public Locale mLocale;

        public void setIntlServerUrl(String intlServerUrl) {
            this.mIntlServerUrl = intlServerUrl;
        }

        public void setChinaServerUrl(String chinaServerUrl) {
            this.mChinaServerUrl = chinaServerUrl;
        }

        /**
         * Leaves the current locale unchanged when lang is null. A null country gives a
         * language-only locale.
         */
        public void setLocale(String lang, String country) {
            if (lang != null) {
                if (country != null) {
                    mLocale = new Locale(lang, country);
                } else {
                    mLocale = new Locale(lang);
                }

            }
        }

        public String getIntlServerUrl() {
            return mIntlServerUrl;
        }

        public String getChinaServerUrl() {
            return mChinaServerUrl;
        }

        public Locale getLocale() {
            return mLocale;
        }
    }

    public static final String BOOTSTRAP_OVERRIDE_FILENAME = "bootstrap";

    /**
     * Builds a log-friendly "name serviceHost" string. A null profile gives "null", and a profile
     * without settings gives "name no settings?".
     */
    public static String profileToString(BootstrapProfile profile) {
        String description = "null";
        if (profile != null) {
            BootstrapSettings settings = null;
            description = profile.getName() + " ";
            if ((settings = profile.getSettings()) != null) {
                description += settings.getServiceHost();
            } else {
                description += "no settings?";
            }
        }
        return description;
    }

    /**
     * Synchronized because each call swaps in a new shared override object before filling it.
     */
    public static synchronized BootstrapServerOverrides readBootstrapFile() {
        FileReader fileReader = null;
        sBootstrapServerOverrides = new BootstrapServerOverrides();
        
        // Hard code the bootstrap server map
        // to the test server for the stage build
        String testBuild = ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getProperty("testBuild");
        // Any non-empty testBuild property short-circuits the method. Both URLs point at the stage
        // servers, the locale stays unset and the file is never opened.
        if (!TextUtils.isEmpty(testBuild)) {
            sBootstrapServerOverrides.setIntlServerUrl("https://stage.intl.example");
            sBootstrapServerOverrides.setChinaServerUrl("https://stage.cn.example");

            return sBootstrapServerOverrides;
        }

        try {
            File bootstrapFile = new File(Global.file().getEvernoteExternalPath(), BOOTSTRAP_OVERRIDE_FILENAME);
            fileReader = new FileReader(bootstrapFile);
            char[] buffer = new char[1024];
            StringBuilder sb = new StringBuilder();
            // Reads the whole file in 1024-char chunks until read returns -1. An empty file leaves
            // every override null.
            while (true) {
                int n = fileReader.read(buffer);
                if (n == -1)
                    break;
                sb.append(buffer, 0, n);
            }
            if (sb.length() > 0) {
                String json = sb.toString();
                LOGGER.info("bootstrap json: " + json);
                // Non-JSON content throws here and is caught by the general Exception handler
                // below. The overrides then stay at whatever was already set, which is nothing at
                // this point.
                JSONObject jo = new JSONObject(json);
                String url = null;
                // Each key sits in its own try block, so a missing "intl" (getString throws
                // JSONException) does not stop "china" or the locale from being read.
                try {
                    if ((url = jo.getString("intl")) != null) {
                        LOGGER.info("intl server url=" + url);
                        if (!url.contains("http")) {
                            url = "https://" + url;
                        }
                        sBootstrapServerOverrides.setIntlServerUrl(url);
                    }
                } catch (JSONException e) {
                    LOGGER.warn("Error parsing JSON", e);
                }

                try {
                    if ((url = jo.getString("china")) != null) {
                        LOGGER.info("china server url=" + url);
                        if (!url.contains("http")) {
                            url = "https://" + url;
                        }
                        sBootstrapServerOverrides.setChinaServerUrl(url);
                    }
                } catch (JSONException e) {
                    LOGGER.warn("Error parsing JSON", e);
                }


                try {
                    String lang = jo.optString("lang");
                    LOGGER.info("lang=" + lang);
                    // optString returns an empty string for a missing "lang", so the locale is
                    // simply skipped. The early return hands back the same object the end of the
                    // method would.
                    if (TextUtils.isEmpty(lang)) {
                        return sBootstrapServerOverrides;
                    }
                    // Unlike lang, country is required once lang is present. If it is missing,
                    // getString throws and no locale is set, even though setLocale itself would
                    // accept a null country.
                    String country = jo.getString("country");
                    LOGGER.info("country=" + country);
                    sBootstrapServerOverrides.setLocale(lang, country);

                } catch (JSONException e) {
                    LOGGER.warn("Error parsing JSON", e);
                }
            }
        } catch (FileNotFoundException e) {
            LOGGER.debug("bootstrap file does not exist, using default location.");
        } catch (IOException e) {
            LOGGER.error("Unable to read bootstrap file.", e);
        } catch(Exception e) {
            LOGGER.error("Error in bootstrap file format",e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                }
            }
        }
        return sBootstrapServerOverrides;
    }

    /**
     * Copies one profile's settings into the account, passing false to each setter and then
     * writing once through persist(). The result is always true. The profile and info must be
     * non-null, and profile.getSettings() must be non-null, because all three are dereferenced
     * without checks.
     */
    public static boolean setAccountBootstrapProfile(Context ctx, AppAccountInfo info, BootstrapProfile profile,
            String bootstrapServerUrl) {
        boolean res = true;
        
        LOGGER.debug("setAccountBootstrapProfile()::info" + info.getUserId() + "::bootstrapServerUrl=" + bootstrapServerUrl + "::profile=" + profile.getName());
        BootstrapSettings settings = profile.getSettings();

        if (sBootstrapServerOverrides != null) {
            // The bootstrap server itself is stored only when it equals one of the override URLs,
            // with port 0. Any other server URL leaves the stored bootstrap server unchanged.
            if (bootstrapServerUrl != null &&
                    (bootstrapServerUrl.equals(sBootstrapServerOverrides.getIntlServerUrl())
                    || bootstrapServerUrl.equals(sBootstrapServerOverrides.getChinaServerUrl()
                )
                    )) {
                info.setBootstrapServerInfo(bootstrapServerUrl, 0, false);
            }
        }

        info.setBootstrapProfileName(profile.getName(), false);

        String serviceHost = settings.getServiceHost();
        // The service host is stored exactly as received, while the service URL set below gets the
        // https prefix added here when no scheme is present.
        info.setServiceHost(serviceHost, false);

        if (serviceHost != null && !serviceHost.startsWith("http")) {
            // The service host may come back without a scheme; add the https prefix.
            serviceHost = "https://" + serviceHost;
        }

        String webUiUrl = settings.getWebUiUrl();
        // An empty web UI URL keeps the previously stored value instead of clearing it.
        if (!TextUtils.isEmpty(webUiUrl)) {
            info.setWebUiUrl(webUiUrl, false);
        }

        info.setServiceUrl(serviceHost, false);
        info.setEmailGateway(settings.getAccountEmailDomain(), false);
        info.setMarketingUrl(settings.getMarketingUrl(), false);
        info.setSupportUrl(settings.getSupportUrl(), false);
        info.setCardscanUrl(settings.getCardscanUrl(), false);
        info.setFacebookEnabled(settings.isEnableFacebookSharing(), false);
        info.setTwitterEnabled(settings.isEnableTwitterSharing(), false);
        info.setNoteSharingEnabled(settings.isEnableSingleNoteSharing(), false);
        info.setNotebookSharingEnabled(settings.isEnableSharedNotebooks(), false);
        info.setGiftSubscriptionsEnabled(settings.isEnableGiftSubscriptions(), false);
        info.setSponsoredAccountsEnabled(settings.isEnableSponsoredAccounts(), false);
        try {
            // Records the current versionCode, which updateBootstrapInfoForAccount compares later
            // to skip a repeat bootstrap. If the lookup fails, the old version stays and the other
            // settings are still persisted.
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int appVersion = pinfo.versionCode;
            info.setBootstrapAppVersion(appVersion, false);
        } catch (Exception e) {
            LOGGER.error("error getting app version to set for bootstrap caching", e);
        }
        info.persist();
        LOGGER.debug("setAccountBootstrapProfile() resulting AppAccountInfo=" + info);
        return res;
    }
    
    public static boolean switchProfile() {
        // Treats position 0 as the non-China profile and any other position as China, then selects
        // the opposite. Position 0 becomes 1, and positions 1 or 2 both become 0.
        boolean toChina = 0 != Login.getInstance().getSelectedBootstrapProfilePos();

        // flip the bit
        toChina = !toChina;
        Login.getInstance().selectBootstrapProfile(toChina ? 1 : 0);
        return true;
    }
    
    /**
     * Returns true only when a matching profile was found and applied. It returns false for a null
     * info, an account already bootstrapped for this versionCode, a null or empty result, or no
     * matching profile. ClientUnsupportedException is passed to the caller, and every other
     * failure is logged and yields false.
     */
    public static boolean updateBootstrapInfoForAccount(Context ctx, AppAccountInfo info) throws ClientUnsupportedException {
        if (null == info) {
            LOGGER.error("updateBootstrapInfoForAccount() info is null");
            return false;
        }
        
        // check to see if this account has already been bootstrapped for this build
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int appVersion = pinfo.versionCode;
            // If the package lookup throws, this check is skipped and the update goes ahead
            // anyway.
            if (info.getBootstrapAppVersion() == appVersion) {
                // already updated for this app version
                return false;
            }
        } catch (Exception e) {
            LOGGER.error("error getting app version to set for bootstrap updating", e);
        }
        
        String bootstrapProfileName = info.getBootstrapProfileName();
        // without a stored profile name, the first non-China profile is taken
        boolean noProfileName = false;
        String bootstrapHost = null;
        if (TextUtils.isEmpty(bootstrapProfileName)) {
            // we shouldnt be in this state in this code path. run the bootstrap again to get it correct.
            LOGGER.error("updateBootstrapInfoForAccount() current bootstrap profile name is not set");
            // set bootstrapHost to the stage url, if appropriate
            if ("https://stage.intl.example".equals(info.getServiceUrl())) {
                bootstrapHost = "https://stage.intl.example";
            }
            noProfileName = true;
        } else {
            noProfileName = false;
        }

        LOGGER.debug("updateBootstrapInfoForAccount() attempt to update info before=" + info);
        
        String bootstrapServer = info.getBootstrapServerUrl();
        if (null == bootstrapHost) {
            bootstrapHost = bootstrapServer;
        }

        // The stored port is used even when the host came from the stage fallback.
        int port = info.getBootstrapServerPort();
        BootstrapSession boot = new BootstrapSession(bootstrapHost, port);

        try {            
            BootstrapInfoWrapper bootstrapInfoWrapper = boot.getBootstrapInfo();
            if (null == bootstrapInfoWrapper || bootstrapInfoWrapper.getBootstrapInfo() == null) {
                LOGGER.error("updateBootstrapInfoForAccount() bootstrapInfo is null");
                return false;
            }
            List<BootstrapProfile> profiles = bootstrapInfoWrapper.getBootstrapInfo().getProfiles();
            if (profiles != null) {
                for (BootstrapProfile profile: profiles) {
                    // Without a stored name, the first profile not named CHINA_PROFILE wins. With
                    // a name, the match ignores case, so "evernote" matches "Evernote".
                    if (noProfileName) {
                        if (!CHINA_PROFILE.equals(profile.getName())) {
                            setAccountBootstrapProfile(ctx, info, profile, bootstrapInfoWrapper.getBootstrapServerUrl());
                            LOGGER.debug("updateBootstrapInfoForAccount() success! " + info);
                            return true;
                        }
                    } else {
                        if (bootstrapProfileName.equalsIgnoreCase(profile.getName())) {
                            setAccountBootstrapProfile(ctx, info, profile, bootstrapInfoWrapper.getBootstrapServerUrl());
                            LOGGER.debug("updateBootstrapInfoForAccount() success! " + info);
                            return true;
                        }
                    }
                }
            } else {
                LOGGER.error("updateBootstrapInfoForAccount() profiles is null");
            }
        } catch (ClientUnsupportedException ex) {
            // adding a catch here because this will be smothered by the next clause
            throw ex;
        } catch (Exception ex) {
            LOGGER.error("updateBootstrapInfoForAccount() failed", ex);

        }
        return false;
    }

    public static boolean userHasMultipleBootstrapProfiles() {
        BootstrapInfoWrapper bootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();
        return bootstrapInfoWrapper != null && bootstrapInfoWrapper.getBootstrapInfo() != null &&
                bootstrapInfoWrapper.getBootstrapInfo().getProfiles() != null && bootstrapInfoWrapper.getBootstrapInfo().getProfiles().size() > 1;
    }
}
