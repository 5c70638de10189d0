/*
 * Resolves which experiment group the current device falls into for a TestId, and whether a named
 * group is active. Group lookups go through the test object that TestId creates. They fall back to
 * the test's default group when the device is excluded, and can cache results per TestId in a
 * shared static map that the synchronized methods guard. The name check instead reads a raw string
 * value from SplitTesting and substitutes a caller-supplied default when none exists. It reports
 * Firebase-flagged matches to the experiment analytics tracker.
 */
package com.evernote.client.gtm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.experiment.ExperimentAnalyticsTracker;
import com.evernote.client.gtm.tests.BaseTest;
import com.evernote.client.gtm.tests.BaseTestGroupInterface;
import com.evernote.util.TextUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class to be used to get the experiment group or bucket associated with a details test Id
 */
public class TestGroups {
    public static final Logger LOGGER = Logger.getLogger(TestGroups.class);
    /**
     * Per-TestId cache of resolved groups, written by the synchronized lookup and emptied by
     * clearCachedValues; a stored null still counts as cached because the lookup tests
     * containsKey, not the value.
     */
    public static final Map<TestId, BaseTestGroupInterface> sTestMap = new HashMap<TestId, BaseTestGroupInterface>();

    /**
     * Holds TestIds already logged as having no value, so the null-value debug line appears once
     * per TestId; clearCachedValues does not reset it.
     */
    public static final Set<TestId> sNullValueSet = new HashSet<TestId>();

    public synchronized static void clearCachedValues() {
        sTestMap.clear();
    }

    @NonNull
    public static <T extends BaseTestGroupInterface> T getEnabledTestGroupNonNull(@NonNull TestId testId) {
        // Null comes back when the test reports no enabled group; the fallback then asks the test
        // for its default, and the debug line below still tolerates a null default.
        BaseTestGroupInterface enabledTestGroup = getEnabledTestGroupStatic(testId);
        if (enabledTestGroup == null) {
            LOGGER.warn("getEnabledTestGroupNonNull - enabledGroup is null for testId = " + testId + "; using getDefaultGroup()");
            BaseTest test = testId.getBaseTest();
            enabledTestGroup = test.getDefaultGroup();
        }
        LOGGER.debug("getEnabledTestGroupNonNull - " + testId + " -> " + (enabledTestGroup == null ? "null" : enabledTestGroup.getGroupName()));
        return (T) enabledTestGroup;
    }

    @Nullable
    public static <T extends BaseTestGroupInterface> T getEnabledTestGroupStatic(@NonNull TestId testId) {
        // Waits for initialization and bypasses the cache entirely, neither reading nor storing a
        // result.
        return getEnabledTestGroupStatic(testId, false);
    }

    @Nullable
    public static <T extends BaseTestGroupInterface> T getEnabledTestGroupStatic(@NonNull TestId testId, boolean cacheResult) {
        return getEnabledTestGroupStatic(testId, true, cacheResult);
    }

    /**
     *
     * @param testId The test Id
     * @param shouldWaitForInit Passed on to the test when looking up its enabled group
     * @param cacheResult True to use and store cached groups
     *
     * @return The TestGroupInterface for this group
     * */
    @Nullable
    public synchronized static <T extends BaseTestGroupInterface> T getEnabledTestGroupStatic(@NonNull TestId testId, boolean shouldWaitForInit, boolean cacheResult) {
        // Uses containsKey rather than a null check so that a cached null result is returned
        // without querying the test again.
        if (cacheResult && sTestMap.containsKey(testId)) {
            return (T) sTestMap.get(testId);
        }
        BaseTest test = testId.getBaseTest();

        // Devices the test excludes always get the test's default group, and the enabled-group
        // lookup below is never reached for them.
        if (!test.shouldIncludeDeviceInTest()) {
            LOGGER.debug("getEnabledTestGroupStatic - user cannot be included for test " + testId + " so returning default group");
            sTestMap.put(testId, test.getDefaultGroup());
            return (T) test.getDefaultGroup();
        }

        BaseTestGroupInterface testGroupInterface = test.getEnabledTestGroup(shouldWaitForInit);
        if (cacheResult) {
            sTestMap.put(testId, testGroupInterface);
        }
        return (T) testGroupInterface;
    }

    public static boolean isGroupEnabled(TestId testId, String groupName, @Nullable String defaultGroup) {
        return isGroupEnabled(testId, groupName, defaultGroup, true);
    }

    public static boolean isGroupEnabled(TestId testId, String groupName, @Nullable String defaultGroup, boolean shouldWaitForInit) {
        final ExperimentAnalyticsTracker analyticsTracker = Components.INSTANCE.find(Evernote.getEvernoteApplicationContext(), AppComponent.class)
                .experimentAnalyticsTracker();
        String value;
        // Both branches fetch the value the same way; an id that is not a v2 test only adds a
        // debug log before the same call.
        if (testId.isV2Test()) {
            value = SplitTesting.getInstance().getValue(testId, true, shouldWaitForInit);
        } else {
            LOGGER.debug("isGroupEnabled - called with unsupported testId = " + testId);
            value = SplitTesting.getInstance().getValue(testId, true, shouldWaitForInit);
        }
        // Example: value "B" with groupName "B" returns true; value null with defaultGroup "A" and
        // groupName "A" returns true; value null with defaultGroup null returns false.
        if (value == null) {
            if (sNullValueSet.add(testId)) {
                LOGGER.debug("isGroupEnabled - null value for testId = " + testId + "; using default = " + defaultGroup);
            }
        } else {
            defaultGroup = value;
        }
        boolean isEnabled = defaultGroup != null && TextUtil.equals(groupName, defaultGroup);
        // Only a matching Firebase-flagged test is tracked, passing its id, the group name, the
        // test's once-only flag and the split-test action.
        if (isEnabled && (testId.isFirebaseTest())) {
            analyticsTracker.trackLegacy(testId.getId(), groupName, testId.getBaseTest().sendAnalyticsEventOnlyOnce(), testId.getSplitTestAction());
        }
        return isEnabled;
    }
}
