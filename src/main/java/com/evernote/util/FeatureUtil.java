package com.evernote.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.android.collect.app.UserNotEligibleReason;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;

/**
 * Single entry point for build-type, device-capability and per-account feature checks. Callers
 * reach it through Global.features().
 */
public interface FeatureUtil {

    /**
     * Keys accepted by both isFeatureAvailable overloads and by the account-wide checks below.
     */
    enum FeatureList {
        VIDEO_CAPTURE,
        CAMERA,
        SKITCH,
        MULTISHOT_CAMERA,
        PAGE_CAMERA,
        TYPE_AHEAD_SEARCH,
        POST_IT,
        WEB_CLIPPER,
        NEW_DRAWER,
        BUSINESS_CARD_CAMERA,
        OFFLINE_NOTEBOOK,
        CONTEXT,
        DOCUMENT_PDF_SEARCH,
        PDF_ANNOTATION,
        PRICING_DEBUG_LOGGING,
        RENAME_THREADS,
        AUTO_CAPTURE,
        LOCATION,
        RICH_LINKS,
        COLLECT,
        IN_NOTE_SEARCH,
        SMART_LOCK_SAVE,
        APP_INDEXING,
        OPENID_GOOGLE,
        CAMERA_PDF_CREATION,
        PUBLIC_LINKS,
        FINGERPRINT,
        WORKSPACES,
        RTE_SYNC_V2,
		PLUS_TIER
    }

    /**
     * Checks building type.
     * @return boolean, true if build is public.
     */
    boolean isPublicBuild();

    /**
     * Checks building type.
     * @return boolean, true if build is beta.
     */
    boolean isBetaBuild();

    /**
     * Checks building type.
     * @return boolean, true if build is dev.
     */
    boolean isDevBuild();

    /**
     * Checks building type.
     *
     * @return boolean, true if build is dev (automation).
     */
    boolean isAutomationBuild();

    /**
     * Checks building type.
     *
     * @return boolean, true if build is cibuild.
     */
    boolean isCIBuild();

    /**
     * Checks building type.
     *
     * @return boolean, true if it is our internal build.
     */
    boolean isInternalBuild();

    /**
     * Checks building type.
     *
     * @return boolean, true if it is our users testing the internal build.
     */
    boolean isUserInternalBuild();

    /**
     * Checks if AppAccount is linked to staging account service.
     *
     * @param account - AppAccount to check.
     * @return boolean, true if AppAccount is linked to staging service.
     */
    boolean isStagingAccount(AppAccount account);

    /**
     * Checks if user can proceed to using multishot camera.
     *
     *
     * @return boolean.
     */
    boolean isMultishotCameraEnabled(Context context);

    /**
     * Checks whether S Note is enabled.
     *
     * @return boolean
     */
    boolean isSNoteEnabled();

    /**
     * Checks whether the app should show an option to enable QMemo.
     *
     * @return boolean
     */
    boolean isQMemoEnabled();

    /**
     * Checks if the device is a samsung tablet device
     * @return boolean, true if it is
     *
     */
    boolean isSamsungTablet();

    /**
     * Checks if the device is a chromebook
     *
     * @return boolean, true if it is
     */
    boolean isChromebook();

    /**
     * Returns true if the device supports a camera
     *
     * @param context
     * @return true if the device supports a camera
     */
    boolean hasCamera(Context context);

    /**
     * Returns true if the device supports a microphone
     *
     * @param context
     * @return true if the device supports a microphone
     */
    boolean hasMicrophone(Context context);

    /**
     * Checks if device supports Business Card Camera.
     * @param context  Context for checking system features.
     * @return boolean true if device can use Business Card Camera
     */
    boolean isBusinessCardCameraAvailable(Context context);

    /**
     * Checks if device supports Post-it Camera.
     * @param context Context for checking system features
     * @return boolean true if device can use Post-it Camera
     */
    boolean isPostItCameraAvailable(Context context);

    /**
     * Checks if device supports Page Camera
     *
     * @param context Context for checking system features
     * @return boolean true if device can use Page Camera
     */
    boolean isPageCameraAvailable(Context context);

    /**
     * Checks if the specified feature is available for the given account.
     *
     * @param context Context for checking system features.
     * @param feature Feature to check for.
     * @param account The account to check, may be null.
     * @return true if the feature should be available
     */
    boolean isFeatureAvailable(Context context, FeatureList feature, @Nullable AppAccount account);

    /**
     * Checks if the specified feature is available for the given account.
     *
     * @param feature Feature to check for.
     * @param account The account to check, may be null.
     * @return true if the feature should be available
     */
    boolean isFeatureAvailable(FeatureList feature, @Nullable AppAccount account);

    /**
     * Checks whether the device has a hardware menu key.
     * @return boolean true if the device has a hardware menu key
     */
    boolean haveHardwareMenuKey(Context context);

    /**
     * Checks whether the account's service configuration allows video capture.
     *
     * @param appAccountInfo accountinfo object to examine for service configuration
     * @return true if this service exists and is configured for video capture
     */
    boolean isVideoCaptureAccountStatusAppropriate(Context context, AppAccountInfo appAccountInfo);

    /**
     * Account-wide forms of isFeatureAvailable that take no single account. Going by their names,
     * one asks about every account and the other about at least one; with a single account the two
     * should agree.
     */
    boolean isFeatureAvailableForAllAccounts(FeatureList feature);
    boolean isFeatureAvailableForAnyAccount(FeatureList feature);

    /**
     * Both take a delay in slowTime. sleepForTesting also takes the on/off flag as an argument, so
     * a call site can pass its setting through without checking it first.
     */
    void sleepForHTTPTesting(long slowTime);

    void sleepForTesting(boolean slowTesting, long slowTime);

    /**
     * Takes a raw system feature name, so it can test features that have no dedicated has...
     * method here.
     */
    boolean hasSystemFeature(Context context, String feature);

    /**
     * Check if collect is officially available.
     * @return <code>true</code> if Evernote Collect was published.
     */
    boolean isCollectAvailable();

    /**
     * Takes a single account, unlike the account-wide checks above.
     */
    boolean canSkipFirstWeekNotification(AppAccount account);

    /**
     * Takes no account or Context. Compare it with isFeatureAvailable(PLUS_TIER, account) when the
     * answer must depend on a specific account.
     */
    boolean isPlusTierAvailable();

    /**
     * May return null, so callers must check before use. Read it together with
     * isCollectAvailable().
     */
    @Nullable
    UserNotEligibleReason getCollectUserNotEligibleReason();
}
