/*
 * Decides whether the ink shared buffer is on. Internal and beta builds always get it, while other
 * builds get it only when the shared-buffer test assigns the ON group; devices default to OFF.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.evernote.util.Global;

public class InkSharedBufferTest extends BaseTest<InkSharedBufferTest.TestGroup> {

    public enum TestGroup implements BaseTestGroupInterface {
        ON("on"),
        OFF("off");

        public String mGroupName;

        TestGroup(String name) {
            mGroupName = name;
        }

        public String getGroupName() {
            return mGroupName;
        }
    }

    public InkSharedBufferTest() {
        super(TestId.INK_SHARED_BUFFER_ENABLED, TestGroup.class);
    }

    private static OfflineNotebooksTest.TestGroup getEnabledGroup() {
        return (OfflineNotebooksTest.TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.INK_SHARED_BUFFER_ENABLED);
    }

    public static boolean isEnabled(){
        // The build-type check comes first, so these builds skip the test lookup entirely and
        // always return true.
        if(Global.features().isInternalBuild() || Global.features().isBetaBuild()){
            //always enabled
            LOGGER.debug("internal or beta build, shared buffer is on");
            return true;
        } else {
            // Comparing by reference is sound for enum constants; any group other than ON,
            // including the OFF default, gives false.
            return TestGroups.getEnabledTestGroupNonNull(TestId.INK_SHARED_BUFFER_ENABLED) == TestGroup.ON;
        }
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.OFF;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

}
