/*
 * Answers device, build and account capability questions for the app. Hardware probes store their
 * result in int fields that start at NOT_CHECKED and then hold AVAILABLE or NOT_AVAILABLE, so each
 * is probed once per field, while build-type checks read ReleaseProperties on every call.
 * isFeatureAvailable maps each FeatureList value to one rule, filling in the current account when
 * none is given, and the any-account and all-account helpers loop over it. The biometrics
 * authenticator is set by member injection after the constructor runs, so the FINGERPRINT rule
 * depends on that injection having happened.
 */
package com.evernote.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.common.MainThreadExecutor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.collect.app.UserNotEligibleReason;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BootstrapUtils;
import com.evernote.client.gtm.DeviceFeatureFilter;
import com.evernote.properties.ReleaseProperties;
import com.evernote.publicinterface.thirdpartyapps.QMemo;
import com.evernote.publicinterface.thirdpartyapps.SNote;
import com.evernote.ui.helper.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * app features utility.
 */
@Singleton
public class AppFeatureUtil implements FeatureUtil {

    public static final Logger LOGGER = Logger.getLogger("FeatureUtil");

    public static final boolean DEBUG = false;

    public final Context mContext;
    public final MainThreadExecutor mMainThreadExecutor;
    /**
     * Read by the RICH_LINKS, APP_INDEXING and OPENID_GOOGLE rules, which each require Play
     * services to be reported as supported.
     */
    public final GooglePlayServicesResolver mPlayServicesResolver;
    /**
     * Not set by the constructor; it is assigned afterwards by AppFeatureUtil_MembersInjector, and
     * the FINGERPRINT case dereferences it.
     */
    @Inject
    @VisibleForTesting
    public BiometricsAuthenticator mBiometricsAuthenticator;

    /**
     * Only stores collaborators; no probing happens here, so every cached hardware flag starts as
     * NOT_CHECKED.
     */
    @Inject
    public AppFeatureUtil(Context context, MainThreadExecutor mainThreadExecutor,
                           GooglePlayServicesResolver playServicesResolver) {
        mContext = context;
        mMainThreadExecutor = mainThreadExecutor;
        mPlayServicesResolver = playServicesResolver;
    }

    /**
     * Tri-state cache codes: NOT_CHECKED means the probe has not run, and the first query replaces
     * it with one of the other two for all later calls.
     */
    public static final int NOT_CHECKED = 0;
    public static final int AVAILABLE = 1;
    public static final int NOT_AVAILABLE = 2;

    /**
     * Camera and menu-key results are cached per instance.
     */
    public int mHasHardwareMenuKey = NOT_CHECKED;
    public int msHasCamera = NOT_CHECKED;
    /**
     * Static, unlike the other two flags, so one microphone probe result is shared by every
     * instance.
     */
    public static int msHasMicrophone = NOT_CHECKED;

    /**
     * Delays only when the HTTP_SLOW test preference is on, and sleepForTesting also requires a
     * dev or CI build.
     */
    @Override
    public void sleepForHTTPTesting(long millis) {
        sleepForTesting(Pref.Test.HTTP_SLOW.getValue(), millis);
    }

    @Override
    public void sleepForTesting(boolean testVal, long millis) {
        // Any exception is swallowed, so an interrupted sleep just ends early and returns
        // normally.
        try {
            if ((isDevBuild() || isCIBuild()) && testVal) {
                // Logs the caller's stack so that injected delays can be traced in dev and CI
                // logs.
                LOGGER.warn("sleepForTesting - called from: " + SystemUtils.getCurrentStackTraceAsString(6));
                Thread.sleep(millis);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public boolean isDevBuild() {
        // Build flags are looked up through the application context on every call, not cached
        // here.
        return ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isDevelopmentBuild();
    }

    @Override
    public boolean isCIBuild() {
        return ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isContinuousIntegrationBuild();
    }

    @Override
    public boolean isCollectAvailable() {
        // Always false, so the COLLECT case of isFeatureAvailable is false whatever
        // getCollectUserNotEligibleReason reports.
        return false;
    }

    @Override
    @Nullable
    public UserNotEligibleReason getCollectUserNotEligibleReason() {
        return Global.collectAvailableHelper().getUserNotEligibleReason();
    }

    @Override
    public boolean isChromebook() {
        final String manufacturer = Build.MANUFACTURER;
        // Either signal suffices: a manufacturer of "chromium" in any letter case, or the ARC
        // device-management system feature.
        if ((manufacturer != null && "chromium".equalsIgnoreCase(manufacturer))
                || Evernote.getEvernoteApplicationContext().getPackageManager()
                .hasSystemFeature("org.chromium.arc.device_management")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasCamera(Context context) {
        // The context of the first call decides the cached answer; the contexts passed to later
        // calls are ignored.
        if (msHasCamera == NOT_CHECKED) {
            msHasCamera = isCameraAvailableAny(context) ? AVAILABLE : NOT_AVAILABLE;
        }
        return msHasCamera == AVAILABLE;
    }

    @Override
    public boolean hasMicrophone(Context context) {
        if (msHasMicrophone == NOT_CHECKED) {
            msHasMicrophone = hasSystemFeature(context, PackageManager.FEATURE_MICROPHONE) ? AVAILABLE : NOT_AVAILABLE;
        }
        return msHasMicrophone == AVAILABLE;
    }

    public final boolean isCameraAvailableAny(Context context) {
        // Automation builds on an emulator report no camera, which also turns off hasCamera,
        // VIDEO_CAPTURE, MULTISHOT_CAMERA and CAMERA there.
        if (isAutomationBuild() && SystemUtils.isEmulator()) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        // Any one of the back, front or "any" camera features counts, so a device with only a
        // front camera returns true.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Back camera only; the post-it, business card and page capture modes all rely on this.
     */
    public final boolean isCameraAvailableBack(Context context) {
        return hasSystemFeature(context, PackageManager.FEATURE_CAMERA);
    }

    @Override
    public boolean hasSystemFeature(Context context, String feature) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(feature);
    }

    @Override
    public boolean isVideoCaptureAccountStatusAppropriate(Context context, AppAccountInfo accountInfo) {
        // Dev builds skip the account check entirely; otherwise a null info gives false, and the
        // account must be non-upgradeable while the promo allows video, e.g. an upgradeable
        // account gives false.
        if (isDevBuild()) {
            return true;
        }
        if (accountInfo == null) {
            return false;
        }
        boolean accountStatus = !accountInfo.isUpgradeable();
        boolean videoPromoSupport = PromoUtil.promoSupportsVideo(context);

        return accountStatus && videoPromoSupport;
    }

    public final boolean isVideoCaptureAvailable(Context context, AppAccountInfo accountInfo) {
        // Both checks always run, so the camera result gets cached even when the account check
        // fails.
        boolean hasCamera = hasCamera(context);
        boolean appropriateAccountStatus = isVideoCaptureAccountStatusAppropriate(context, accountInfo);
        return hasCamera && appropriateAccountStatus;
    }

    @Override
    public boolean haveHardwareMenuKey(Context context) {
        // Tablets are cached as NOT_AVAILABLE without probing; on other devices the answer comes
        // from ViewConfiguration.hasPermanentMenuKey looked up by reflection.
        if (mHasHardwareMenuKey == NOT_CHECKED) {
            boolean doesContainMenuKey;
            if (TabletUtil.isTablet()) {
                doesContainMenuKey = false;
                mHasHardwareMenuKey = NOT_AVAILABLE;
            } else {
                boolean hasDetectedHardwareKey = true;
                Method hasPermanentKey = null;
                try {
                    // A NoSuchMethodException leaves the method null and falls through to the
                    // "assume present" path below.
                    hasPermanentKey = ViewConfiguration.class.getMethod("hasPermanentMenuKey");
                } catch (NoSuchMethodException nsme) {
                    // can't read it
                }
                if (hasPermanentKey != null) {
                    ViewConfiguration config = ViewConfiguration.get(context);
                    try {

                        Object hasKey = hasPermanentKey.invoke(config);
                        // Only a Boolean result is cached as reported; a non-Boolean result or a
                        // failed invoke is treated as undetected.
                        if (hasKey != null && hasKey instanceof Boolean) {
                            doesContainMenuKey = (Boolean) hasKey;
                            mHasHardwareMenuKey = doesContainMenuKey ? AVAILABLE : NOT_AVAILABLE;
                        } else {
                            doesContainMenuKey = true;
                            hasDetectedHardwareKey = false;
                        }
                    } catch (Exception e) {
                        doesContainMenuKey = true;
                        hasDetectedHardwareKey = false;
                    }
                } else {
                    doesContainMenuKey = true;
                    hasDetectedHardwareKey = false;
                }
                // When detection fails, a hardware key is assumed present and cached as AVAILABLE.
                if (!hasDetectedHardwareKey) {
                    mHasHardwareMenuKey = AVAILABLE;
                }
            }
        }
        return mHasHardwareMenuKey == AVAILABLE;
    }

    public final boolean isKindleFireHD() {
        // The manufacturer must equal "Amazon" exactly, matching case, and the model must be in
        // the one-entry list; both must hold.
        final boolean manufacturer = Build.MANUFACTURER.equals("Amazon");
        List<String> kindleFireList = new ArrayList<String>() {
            {
                add("KFTT");
            }
        };
        final boolean kindleModel = kindleFireList.contains(Build.MODEL);
        return manufacturer && kindleModel;
    }

    @Override
    public boolean isPostItCameraAvailable(Context context) {
        // The same rule, a back camera on a device that is not this Kindle model, gates the
        // post-it, business card and page cameras.
        return isCameraAvailableBack(context) && !isKindleFireHD();
    }

    @Override
    public boolean isBusinessCardCameraAvailable(Context context) {
        return isCameraAvailableBack(context) && !isKindleFireHD();
    }

    @Override
    public boolean isPageCameraAvailable(Context context) {
        return isCameraAvailableBack(context) && !isKindleFireHD();
    }

    @Override
    public boolean isMultishotCameraEnabled(Context context) {
        final android.content.SharedPreferences preferences = Preferences.getPreferences(context);
        // A preference toggle that defaults to true when never written; it does not check camera
        // hardware.
        return preferences.getBoolean("ENABLE_MULTISHOT_CAMERA", true);
    }


    @Override
    public boolean isSamsungTablet() {
        return TabletUtil.isTablet() && Utils.isSamsungDevice();
    }

    public final boolean isSkitchAvailable() {
        // By default, it should be always available
        return true;
    }

    /**
     * checks if the account is a staging account
     */
    @Override
    public boolean isStagingAccount(AppAccount account) {
        // Any exception while reading the service URL, including from a null account, leaves
        // accountUrl null, which leads to the bootstrap-file check below.
        boolean result = false;
        String accountUrl = null;
        try {
            accountUrl = account.info().getServiceUrl();
        } catch (Exception e) {
            // do nothing
        }
        if (accountUrl == null) {
            final BootstrapUtils.BootstrapServerOverrides selectedBootstrapServer = BootstrapUtils.readBootstrapFile();
            // With no account URL, only the bootstrap override's international server URL is
            // checked, for the substring "stage" or "app.preprod"; the SERVICE_TYPE test
            // preference is not consulted on this path.
            if (selectedBootstrapServer != null && selectedBootstrapServer.getIntlServerUrl() != null
                    && (selectedBootstrapServer.getIntlServerUrl().contains("stage")
                        || selectedBootstrapServer.getIntlServerUrl().contains("app.preprod"))) {
                result = true;
            }
        } else if (accountUrl != null) {
            if (accountUrl.contains("stage") || accountUrl.contains("app.preprod")) {
                result = true;
            } else {
                // also check server setting debug menu
                final String pref = Pref.Test.SERVICE_TYPE.getValue();
                if (pref != null) {
                    final int prefType = Integer.parseInt(pref);
                    if (prefType == 7) { // 7 is staging server type
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    public final boolean isUserPremiumOrBetter(AppAccount account) {
        // The account must be non-null, since it is dereferenced directly.
        return account.info().isUserPremiumOrBetter();
    }

    public final boolean isUserPlusOrBetter(AppAccount account) {
        return account.info().isUserPlusOrBetter();
    }

    /**
     * Checks whether a feature is available for the given account, or for the current account if none is given.
     * @param context context
     * @param feature feature
     * @param account account, may be null
     * @return true if enabled, else false.
     */
    @Override
    public boolean isFeatureAvailable(Context context, FeatureList feature, @Nullable AppAccount account) {
        // A null account is replaced by the current account, and most cases below then dereference
        // it.
        if (account == null) {
            account = Global.accountManager().getAccount();
        }
        switch (feature) {
            case PDF_ANNOTATION:
            case DOCUMENT_PDF_SEARCH:
            case CONTEXT:
                // These three features require the premium tier or higher.
                return isUserPremiumOrBetter(account);
            case IN_NOTE_SEARCH:
                return true;
            case TYPE_AHEAD_SEARCH:
                return true;
            case RTE_SYNC_V2:
                // Decided by a device feature flag, independent of the account.
                return DeviceFeatureFilter.Feature.RTE_SYNC_V2.isEnabled();
            case VIDEO_CAPTURE:
                return isVideoCaptureAvailable(context, account.info());
            case MULTISHOT_CAMERA:
                // Uses the application context rather than the one passed in, and the result is
                // cached on the first call.
                return hasCamera(Evernote.getEvernoteApplicationContext());
            case CAMERA:
                return isCameraAvailableAny(context);
            case BUSINESS_CARD_CAMERA:
                return isBusinessCardCameraAvailable(context);
            case PAGE_CAMERA:
                return isPageCameraAvailable(context);
            case NEW_DRAWER:
                return true;
            case PRICING_DEBUG_LOGGING:
                return true;
            case AUTO_CAPTURE:
                return true;
            case SKITCH:
                return isSkitchAvailable();
            case POST_IT:
                return isPostItCameraAvailable(context);
            case OFFLINE_NOTEBOOK:
                return isUserPlusOrBetter(account);
            case LOCATION: {
                // True if the GPS or the network provider both exists and is enabled, e.g. no GPS
                // provider but network enabled gives true.
                LocationManager lm = SystemService.locationManager(context);
                boolean player = lm.getProvider(LocationManager.GPS_PROVIDER) != null;
                boolean enabledp = player && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean pnetwork = lm.getProvider(LocationManager.NETWORK_PROVIDER) != null;
                boolean enablednp = pnetwork && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                return (enabledp || enablednp);
            }
            case WEB_CLIPPER:
                return true;
            case RICH_LINKS: {
                // Requires the common editor to be selected, Play services to be supported, and no
                // China profile; the inputs are logged except in internal builds.
                final boolean useCommonEditorPrefValue =
                        Components.INSTANCE.find(context, AppComponent.class)
                                .editorManager().selectedEditor().isCe();
                final boolean hasPlayServices = mPlayServicesResolver.getAvailability().getSupported();
                final boolean isChinaProfile = account.info().isChinaProfile();
                if (!isInternalBuild()) {
                    LOGGER.i("isFeatureAvailable - RICH_LINKS - useCommonEditorPrefValue = " + useCommonEditorPrefValue +
                            "; hasPlayServices = " + hasPlayServices +
                            "; isChina " + isChinaProfile);
                }
                return useCommonEditorPrefValue && hasPlayServices && !isChinaProfile;
            }
            case APP_INDEXING: {
                // The && short-circuits, so the Play services and account checks are skipped when
                // the flag is off.
                return DeviceFeatureFilter.Feature.APP_INDEXING.isEnabled()
                        && mPlayServicesResolver.getAvailability().getSupported()
                        && !account.info().isChinaProfile();
            }
            case OPENID_GOOGLE:
                // Uses the last-selected China profile value rather than isChinaProfile, and logs
                // the decision on every call.
                boolean isChinaProfile = account.info().isChinaProfileLastSelect();
                boolean hasPlayServices = mPlayServicesResolver.getAvailability().getSupported();
                boolean available = !isChinaProfile && hasPlayServices;
                LOGGER.i("isOpenIdAvailable = " + available +
                        ", isChinaProfile = " + isChinaProfile +
                        ", hasPlayServices = " + hasPlayServices);
                return available;

            case CAMERA_PDF_CREATION:
                // Available in every build type except public ones.
                return !isPublicBuild();
            case PUBLIC_LINKS:
                return !account.info().isChinaProfile();
            case FINGERPRINT:
                // Requires the field-injected authenticator to be set.
                return mBiometricsAuthenticator.supported();
            case COLLECT:
                return isCollectAvailable();
            case WORKSPACES:
                // Only business-context accounts qualify; the test preference forces it on,
                // otherwise the last stored CAN_ACCESS_WORKSPACE value decides, and any exception
                // is logged and treated as false.
                if (account.isBusinessContext()) {
                    try {
                        return Pref.Test.FORCE_ENABLE_WORKSPACES.getValue() ||
                                account.pref().CAN_ACCESS_WORKSPACE.getLastValue();
                    } catch (Exception e) {
                        LOGGER.error("isFeatureAvailable: encountered exception:", e);
                    }
                }
                return false;
            case PLUS_TIER:
                return isPlusTierAvailable(account, DeviceFeatureFilter.Feature.PLUS_TIER.isEnabled());
            case SMART_LOCK_SAVE:
                // Dev or CI builds only, and never for a China profile.
                return isUserInternalBuild() && !account.info().isChinaProfile();
            // Any FeatureList value without a case here is unavailable.
            default: return false;
        }
    }

    @Override
    public boolean isFeatureAvailable(FeatureList feature, @Nullable AppAccount account){
        // Convenience overload that uses the application context.
        return isFeatureAvailable(Evernote.getEvernoteApplicationContext(), feature, account);
    }

    @VisibleForTesting
    public boolean isPlusTierAvailable(AppAccount account, boolean isFeatureFlagEnabled) {
        // Either condition suffices, e.g. a non-Plus user with the flag on gets true.
        return account.info().isUserPlus() || isFeatureFlagEnabled;
    }

    @Override
    public boolean isPlusTierAvailable() {
        AppAccount account = Global.accountManager().getAccount();

        return isPlusTierAvailable(account, DeviceFeatureFilter.Feature.PLUS_TIER.isEnabled());
    }

    @Override
    public boolean canSkipFirstWeekNotification(AppAccount account) {
        return false;
    }

    @Override
    public boolean isFeatureAvailableForAnyAccount(FeatureList feature) {
        // Stops at the first account for which the feature is available; with no accounts it
        // returns false.
        Iterator iterator = Global.accountManager().getAccounts().iterator();
        while (iterator.hasNext()) {
            AppAccount account = (AppAccount) iterator.next();
            if (isFeatureAvailable(feature, account)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFeatureAvailableForAllAccounts(FeatureList feature) {
        // Stops at the first failing account, and returns false for an empty account list rather
        // than a vacuous true.
        boolean atLeastOneAccount = false;
        Iterator iterator = Global.accountManager().getAccounts().iterator();
        while (iterator.hasNext()) {
            atLeastOneAccount = true;
            AppAccount account = (AppAccount) iterator.next();
            if (!isFeatureAvailable(feature, account)) {
                return false;
            }
        }
        return atLeastOneAccount;
    }

    @Override
    public boolean isPublicBuild() {
        return ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isPublicBuild();
    }

    @Override
    public boolean isInternalBuild() {
        // Internal covers dev, automation and CI builds, while isUserInternalBuild below leaves
        // out automation.
        return isDevBuild() || isAutomationBuild() || isCIBuild();
    }

    @Override
    public boolean isUserInternalBuild() {
        return isDevBuild() || isCIBuild();
    }

    @Override
    public boolean isAutomationBuild() {
        return ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isAutomationBuild();
    }

    @Override
    public boolean isBetaBuild() {
        return ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isBetaBuild();
    }

    @Override
    public boolean isQMemoEnabled() {
        // Enabled whenever the QMemo singleton exists.
        return QMemo.getInstance() != null;
    }

    @Override
    public boolean isSNoteEnabled() {
        return SNote.getInstance() != null;
    }
}
