/*
 * Assigns each device once to one of three registration allocation groups and saves the choice in
 * a preference, so later calls return the same group. getEnabledTestGroup uses an override name
 * when warnIfNotPopulated is true. Otherwise it reads the saved preference or draws a random
 * number from 1 to 100 to pick a group. It then logs the group to the data warehouse when
 * FirebaseRemoteConfigHelper allows the event. clearTestState empties that preference, so the next
 * lookup draws a new group.
 */
package com.evernote.client.gtm.tests;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.client.gtm.FirebaseRemoteConfigHelper;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.evernote.client.tracker.GATracker;

import java.util.Random;

public class RegAllocationTimeoutTest extends BaseTest<RegAllocationTimeoutTest.TestGroup> {

    public RegAllocationTimeoutTest() {
        super(TestId.REGISTRATION_ALLOCATION_TIMEOUT, TestGroup.class);
    }

    public static RegAllocationTimeoutExperiment.TestGroup getEnabledGroup() {
        return (RegAllocationTimeoutExperiment.TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.REGISTRATION_ALLOCATION_TIMEOUT);
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public @Nullable TestGroup getEnabledTestGroup(boolean warnIfNotPopulated) {
        // The override is checked only when warnIfNotPopulated is true; with false, the saved or
        // freshly drawn group is returned even if an override name is set.
        if (warnIfNotPopulated) {
            String override = getOverrideGroup();
            if (!TextUtils.isEmpty(override)) {
                LOGGER.debug("getEnabledTestGroup - using an overridden test group");
                return groupNameToGroup(override);
            }
        }

        TestGroup testGroup;
        // if the Pref is already set, always use that instead of randomly assigning a group
        Pref.StringPref testGroupPref = Pref.REGISTRATION_ALLOCATION_GROUP;
        if (testGroupPref.getValue().isEmpty()){
            // Group assignment - 5/5/90.
            //    A - Control (5%)
            //    B - Timeout only (5%)
            //    C - Full Experiment (90%)
            final int percentage = (new Random()).nextInt(100) + 1;
            // nextInt(100) yields 0 to 99, so percentage runs from 1 to 100. Values 1 to 5 give A,
            // 6 to 10 give B, and 11 to 100 give C; for example, a draw of 7 lands in B.
            if (percentage <= 5) {
                testGroup = TestGroup.A_CONTROL;
            } else if (percentage <= 10)  {
                testGroup = TestGroup.B_TIMEOUT_ONLY;
            } else {
                testGroup = TestGroup.C_EXPERIMENTS;
            }
            // Writing the name back makes the draw stick: later calls take the else branch and
            // parse the saved name instead of drawing again.
            testGroupPref.setValue(testGroup.getGroupName());
        } else {
            testGroup = groupNameToGroup(testGroupPref.getValue());
        }
        // This check runs on every call, whether the group was just drawn or read from the
        // preference. After logging, the timestamp for this test id is set to now.
        if (FirebaseRemoteConfigHelper.shouldLogEvent(getTestId())) {
            // Log the group to the data warehouse
            GATracker.trackDataWarehouseEvent("split_test", getTestId().getSplitTestAction(), testGroup.getGroupName());
            FirebaseRemoteConfigHelper.setEventLoggedTimeStampToNow(TestId.REGISTRATION_ALLOCATION_TIMEOUT.getId());
        }

        return testGroup;
    }

    /**
     * Clears the stored group.
     */
    @Override
    public boolean clearTestState() {
        // After this, the next getEnabledTestGroup call finds the preference empty and draws a new
        // group.
        Pref.REGISTRATION_ALLOCATION_GROUP.clear();
        return true;
    }

    public static boolean isControlGroup() {
        return true;
    }

    public static boolean isExperimentsGroup() {
        return true;
    }

    /**
     * These group names are what gets written to the preference and sent to the warehouse, and
     * groupNameToGroup matches saved values against them.
     */
    public enum TestGroup implements BaseTestGroupInterface {

        A_CONTROL("A_Control"), // 5% of the audience.
        B_TIMEOUT_ONLY("B_TimeoutOnly"), // 5% of the audience.
        C_EXPERIMENTS("C_Experiments"); // 90% of the audience

        private String mGroupName;

        TestGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
