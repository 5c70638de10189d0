/*
 * Lists device features whose on/off state comes from split-test groups. Each enum constant pairs
 * a TestId with a default string and the group value that counts as enabled. isEnabled asks
 * TestGroups for the state and, for features that are not Firebase tests, reports the group entry
 * through SplitTesting when the result differs from the default.
 */
package com.evernote.client.gtm;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.tests.RteSyncTest;

/**
 * <p/>
 * Enums used for filtering SplitTest groups based on device features.
 */
public class DeviceFeatureFilter {
    public static final Logger LOGGER = Logger.getLogger("DeviceFeatureFilter");
    /**
     * Lowercase "false" and "true" match Boolean.toString output, which isEnabled relies on when
     * it compares its result to the default.
     */
    public static final String DISABLED = "false";
    public static final String ENABLED = "true";

    public enum Feature {
        CUSTOM_FONTS(TestId.FEATURE_CUSTOM_FONTS, ENABLED),
        COMMON_EDITOR(TestId.FEATURE_CE, ENABLED),
        APP_INDEXING(TestId.FEATURE_APP_INDEX, ENABLED),
        DYNAMIC_FOREGROUND_SYNC(TestId.DYNAMIC_FOREGROUND_SYNC_ENABLED, ENABLED),
        TEALIUM_ENABLED(TestId.TEALIUM_ENABLED, ENABLED),
        /**
         * The only constant with a specific group name as its enabled value and marked as a
         * Firebase test, so its isEnabled never makes the tracking call.
         */
        RTE_SYNC_V2(TestId.RTE_SYNC_V2, DISABLED, RteSyncTest.TestGroup.B_RTESYNC_2.getGroupName(), true),
        PLUS_TIER(TestId.PLUS_ENABLED, DISABLED);

        public TestId mId;
        public String mDefault;
        public String mEnabledValue;
        public boolean mIsFirebaseTest;

        /**
         * Enum constants are single shared instances, so this changes the default for every later
         * caller in the process.
         */
        public void disable() {
            mDefault = DISABLED;
        }

        Feature(TestId id, String defaultCase) {
            this(id, defaultCase, ENABLED, false);
        }

        Feature(TestId id, String defaultCase, String enabledValue, boolean isFirebaseTest) {
            this.mId = id;
            this.mDefault = defaultCase;
            this.mEnabledValue = enabledValue;
            this.mIsFirebaseTest = isFirebaseTest;
        }

        public String getDefault() {
            return mDefault;
        }

        public TestId getId() {
            return mId;
        }

        public boolean isEnabled() {
            boolean ret = TestGroups.isGroupEnabled(getId(), mEnabledValue, getDefault(), false);
            LOGGER.debug("isEnabled(): " + getId() + "/" + ret);
            // Example: CUSTOM_FONTS defaults to "true"; a false result gives "false", which
            // differs, so the entry is tracked.
            if (!mIsFirebaseTest && !Boolean.toString(ret).equals(getDefault())) {
                //Track the entry to this group to Analytics.
                SplitTesting.getInstance().trackEntryAccessToAnalytics(getId());
            }

            return ret;
        }
    }

}
