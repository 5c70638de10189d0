/*
 * Split test deciding whether the Collect feature is on, with A_CONTROL (off) as the default and
 * B_COLLECT (on). Each group wraps a CollectSplitTestGroup, from which it takes its name, and
 * records whether Collect is enabled. Other Collect tests read isCollectEnabled from the group to
 * decide whether a device joins them.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import com.evernote.android.collect.app.CollectSplitTestGroup;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class CollectTest extends BaseTest<CollectTest.TestGroup> {
    public CollectTest() {
        super(TestId.COLLECT_TEST, TestGroup.class);
    }

    @NonNull
    public static CollectTest.TestGroup getCollectTestGroup() {
        // Called by CollectImageTypeCopyTest and CollectValuePropsTest in their inclusion checks.
        return TestGroups.getEnabledTestGroupNonNull(TestId.COLLECT_TEST);
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // No additional requirements
        return true;
    }

    public enum TestGroup implements BaseTestGroupInterface {
        /**
         * Only B_COLLECT sets the enabled flag, so A_CONTROL devices are left out of the dependent
         * Collect tests.
         */
        A_CONTROL(CollectSplitTestGroup.A_CONTROL, false),
        B_COLLECT(CollectSplitTestGroup.B_COLLECT, true);

        private final CollectSplitTestGroup mCollectGroup;
        private final boolean mCollectEnabled;

        TestGroup(CollectSplitTestGroup collectSplitTestGroup, boolean collectEnabled) {
            mCollectGroup = collectSplitTestGroup;
            mCollectEnabled = collectEnabled;
        }

        public CollectSplitTestGroup getCollectGroup() {
            return mCollectGroup;
        }

        @Override
        public String getGroupName() {
            return mCollectGroup.getGroupName();
        }

        public boolean isCollectEnabled() {
            return mCollectEnabled;
        }
    }
}
