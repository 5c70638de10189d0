/*
 * Enumerates the experiments and remote keys the app reads, pairing each key string with an
 * optional BaseTest subclass and a few flags. The integer constructor argument marks Firebase
 * tests, the trailing boolean marks pre-registration tests, and a leading boolean turns on
 * version-code bucketing. TestGroups calls getBaseTest to reach a test's group logic, and it uses
 * isV2Test, isFirebaseTest and getSplitTestAction when checking and tracking groups. Entries with
 * a null class are plain keys: they have no test object and are neither v2 nor Firebase tests.
 */
package com.evernote.client.gtm;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.tests.AppRaterTest;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.BaseTest;
import com.evernote.client.gtm.tests.BillingPresentationExperiment;
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment;
import com.evernote.client.gtm.tests.CollectImageTypeCopyTest;
import com.evernote.client.gtm.tests.CollectTest;
import com.evernote.client.gtm.tests.CollectValuePropsTest;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.client.gtm.tests.FreeTrialGlobalExperiment;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.gtm.tests.InkSharedBufferTest;
import com.evernote.client.gtm.tests.NoMaybeLaterExperiment;
import com.evernote.client.gtm.tests.NoteChoiceScreenTest;
import com.evernote.client.gtm.tests.OfflineNotebookCopyTest;
import com.evernote.client.gtm.tests.OfflineNotebookDialogVisual;
import com.evernote.client.gtm.tests.OfflineNotebookImageTest;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.client.gtm.tests.PremiumEducationReminderTest;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegValuePropCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.gtm.tests.RteSyncTest;
import com.evernote.client.gtm.tests.SkittleExperimentGroups;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.gtm.tests.UpgradeIconColorTest;
import com.evernote.client.gtm.tests.UpgradeInTopDrawerTest;

/**
 * Enum class for holding the test ids for the different tests in the application
 * Whenever creating a new test, make sure to add a test id here
 */
public enum TestId {

    /**
     * Entries passing 1 are Firebase tests; those that also pass true are pre-registration tests,
     * whose split-test action gets a "+" prefix.
     */
    FREE_TRIALS_WITH_BASIC("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", FreeTrialPlacementWithBasicExperiment.class, 1),
    BILLING_PRESENTATION("DRDNOTE_27022_BillingPresentation", BillingPresentationExperiment.class, 1),
    FREE_TRIALS_GLOBAL("DRDNOTE_27015_FreeTrialGlobal", FreeTrialGlobalExperiment.class, 1),
    HVA_CAROUSEL("DRDNOTE_29043_HvaCarousel", HvaCarouselExperiment.class, 1),
    FORMATTING_BAR_EXPERIMENT("DRDNOTE_28351_NewFormattingBar", FormattingBarExperiment.class, 1),
    SKITTLE_EXPERIMENT_GROUPS("DRDNOTE_28759_SkittleExperimentGroup", SkittleExperimentGroups.class, 1),
    NO_MAYBE_LATER_EXPERIMENT("DRDNOTE_28308_NoMaybeLater", NoMaybeLaterExperiment.class, 1),
    COLLECT_BACKWARDS_SCANNING_EXPERIMENT("DRDNOTE_28338_BackwardsScan", CollectBackwardsScanningExperiment.class, 1),
    AUTOFILL_EXPERIMENT("DRDNOTE_28241_Autofill", AutofillTest.class, 1),
    REGISTRATION_ALLOCATION_TIMEOUT("DRDNOTE_26668_RegAllocationTimeout", RegAllocationTimeoutExperiment.class, 1, true),
    PREMIUM_EDUCATION_REMINDER("DRDNOTE_27121_PremiumEducationReminder", PremiumEducationReminderTest.class, 1),
    PREMIUM_EDUCATION_POST_CONVERSION("DRDNOTE_27120_PremiumEducationPostConversion", PremiumEducationPostConversionTest.class, 1),
    COLLECT_TEST("DRDNOTE_26451_AndroidCollect_v2", CollectTest.class, 1),
    QUOTA_CHOICE_SCREEN("DRDNOTE_26173_QuotaChoiceScreen_v2", QuotaChoiceScreenTest.class, 1),
    NOTE_CHOICE_SCREEN("DRDNOTE_26213_NoteChoiceScreen_v2", NoteChoiceScreenTest.class, 1),
    OFFLINE_NOTEBOOKS_COPY("DRDNOTE_26568_OfflineNotebookCopy", OfflineNotebookCopyTest.class, 1),
    OFFLINE_NOTEBOOKS_IMAGES("DRDNOTE_26567_OfflineNotebookImages", OfflineNotebookImageTest.class, 1),
    OFFLINE_NOTEBOOKS_DIALOG_VISUAL("DRDNOTE_26566_OfflineNotebookDialogVisual", OfflineNotebookDialogVisual.class, 1),
    REGISTRATION_REASSURE_COPY("DRDNOTE_26556_RegReassureCopy", RegReassureCopyTest.class, 1, true),
    REGISTRATION_VALUE_PROPS_COPY("DRDNOTE_26557_RegValuePropCopy", RegValuePropCopyTest.class, 1, true),
    REGISTRATION_IMAGES("DRDNOTE_26558_RegImages", RegImagesTest.class, 1, true),
    REGISTRATION_VISUAL_CLEANUP("DRDNOTE_26555_RegVisualCleanup", RegVisualCleanupTest.class, 1, true),
    TIERS_SINGLE_VIEW_TRANSITION("DRDNOTE_26477_TiersSingleViewTransition", TiersSingleViewTransitionTest.class, 1),
    TIERS_NO_PLUS("DRDNOTE_26559_TiersNoPlus", TiersNoPlusTest.class, 1),
    TIERS_DEVICE_FEATURE_HIGHLIGHT("DRDNOTE_26476_TiersDeviceFeatureHighlight", TiersDeviceFeatureHighlightTest.class, 1),
    TIERS_VISUAL_CHANGES("DRDNOTE_26475_TiersVisualChanges", TiersVisualChangesTest.class, 1),
    TIERS_PRICE_CTA("DRDNOTE_26473_TiersPriceCTA", TiersPriceCtaTest.class, 1),
    COLLECT_IMAGE_TYPE_COPY("DRDNOTE_26627_CollectImageTypeCopy", CollectImageTypeCopyTest.class, 1),
    COLLECT_VALUE_PROPS("DRDNOTE_26626_CollectValueProps", CollectValuePropsTest.class, 1),
    FIRST_NOTE_REMINDER_EXPERIMENT("DRDNOTE_26360_FLEReminder", FirstNoteReminderTest.class, 1),
    UPGRADE_ICON_COLOR("DRDNOTE_25982_PermUpgradeColor", UpgradeIconColorTest.class, 1),
    UPGRADE_IN_TOP_DRAWER("DRDNOTE_25983_PermUpgradeTopDrawer", UpgradeInTopDrawerTest.class, 1),
    OFFLINE_NOTEBOOKS("DRDNOTE_24611_v2", OfflineNotebooksTest.class, 1),
    /**
     * IAP_VS_WEB_BILLING, APP_RATER_TEST and ENGINE_CONTROLLER have a class but no Firebase flag,
     * so they are the only entries for which isV2Test returns true.
     */
    IAP_VS_WEB_BILLING("conv_drd_webBilling_DRDNOTE-19975_v1", InAppVsWebBillingTest.class),
    /**
     * The boolean here selects the version-code constructor, making this the only entry whose
     * useVersionCodeInBucketCalculation returns true.
     */
    APP_RATER_TEST("flag_drd_appRater_DRDNOTE-19940",AppRaterTest.class, true),
    /**
     * Null-class entries get null from getBaseTest, so TestGroups lookups that call methods on the
     * test object need an entry with a class.
     */
    DUMMY_FOR_REGRESSION("regression",null),
    PURCHASE_ELIGIBILITY("PlusToPremium", null),
    FEATURE_CUSTOM_FONTS("feature_custom_fonts", null),
    FEATURE_CE("feature_ce", null),
    FEATURE_APP_INDEX("feature_app_index", null),
    APP_INDEX_SERVICE_PERIOD("app_index_service_period", null),
    TEALIUM_ENABLED("tealium_enabled", null),
    RTE_SYNC_V2("DRDNOTE_27394_rte_sync_v2", RteSyncTest.class, 1),
    ENGINE_CONTROLLER("flag_drd_commEngine_DRDNOTE-20204", EngineControllerTest.class),
    INK_SHARED_BUFFER_ENABLED("DRDNOTE_26749", InkSharedBufferTest.class, 1),
    PLUS_ENABLED("plus_enabled", null),
    APP_VERSION_THRESHOLD("app_version_threshold",null),
    INACTIVITY_SYNC_TIMEOUT("inactivity_sync_timeout_days", null),
    DYNAMIC_FOREGROUND_SYNC_ENABLED("dynamic_foreground_sync_enabled", null);

    public static final Logger LOGGER = Logger.getLogger("TestId");

    /**
     * Set only through the three-argument boolean constructor; every other constructor path passes
     * false.
     */
    private final boolean mUseVersionCodeInBucketCalculation;

    private final String mId;
    private final Class<? extends BaseTest> mTestClass;

    /**
     * Lazily created test instance shared by every user of this constant; it is not final because
     * getBaseTest fills it on first use.
     */
    private BaseTest<?> mTest;
    private final boolean mIsFireBaseTest;

    private final boolean mIsPreRegistrationTest;

    /**
     * Every constructor delegates down to the five-argument form, with version bucketing and
     * pre-registration defaulting to false and the Firebase flag to 0.
     */
    TestId(String id) {
        this(id, null);
    }

    TestId(String id, Class<? extends BaseTest> testClass) {
        this(id, testClass, false);
    }

    TestId(String id, Class<? extends BaseTest> testClass, boolean useVersionCodeInBucketCalculation) {
        this(id, testClass, useVersionCodeInBucketCalculation, 0, false);
    }

    TestId(String id, Class<? extends BaseTest> testClass, int isFirebaseTest) {
        this(id, testClass, false, isFirebaseTest, false);
    }

    TestId(String id, Class<? extends BaseTest> testClass, int isFirebaseTest, boolean isPreRegistrationTest) {
        this(id, testClass, false, isFirebaseTest, isPreRegistrationTest);
    }

    TestId(String id, Class<? extends BaseTest> testClass, boolean useVersionCodeInBucketCalculation, int isFirebaseTest, boolean isPreRegistrationTest) {
        this.mId = id;
        this.mTestClass = testClass;
        this.mUseVersionCodeInBucketCalculation = useVersionCodeInBucketCalculation;
        // Any value other than 1, including the 0 passed by the boolean-only constructors, leaves
        // the Firebase flag off.
        this.mIsFireBaseTest = isFirebaseTest == 1;
        this.mIsPreRegistrationTest = isPreRegistrationTest;
    }

    public BaseTest getBaseTest() {
        // The instance is built through the class's no-argument constructor on the first call; if
        // construction throws, the error is logged, mTest stays null and the next call tries
        // again.
        if (mTest == null && mTestClass != null) {
            try {
                mTest = mTestClass.newInstance();
            } catch (Exception e) {
                LOGGER.error("getBaseTest - failed to create object for " + mTestClass, e);
            }
        }
        return mTest;
    }

    /**
     * This key string is what TestGroups passes to analytics tracking as the test id.
     */
    public String getId() {
        return mId;
    }

    /**
     * Example: REGISTRATION_IMAGES yields "+DRDNOTE_26558_RegImages", while COLLECT_TEST yields
     * "DRDNOTE_26451_AndroidCollect_v2" unchanged.
     */
    public String getSplitTestAction() {
        return mIsPreRegistrationTest ? ("+" + mId) : mId;
    }

    public boolean isFirebaseTest() {
        return mIsFireBaseTest;
    }

    public boolean isV2Test() {
        // True only when a test class exists and the Firebase flag is off, so Firebase tests and
        // class-less keys both return false.
        return mTestClass != null && mIsFireBaseTest == false;
    }

    @Override
    public String toString() {
        // Returns the raw key rather than the constant name, so log lines that concatenate a
        // TestId show the experiment id.
        return mId;
    }

    /**
     * Returns true when the version of the app should be used as an input to calculate the
     * bucket for this test.
     */
    public boolean useVersionCodeInBucketCalculation() {
        return mUseVersionCodeInBucketCalculation;
    }
}
