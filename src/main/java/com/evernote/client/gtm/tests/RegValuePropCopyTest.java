/*
 * Defines the registration value-proposition copy split test, in which every group, control
 * included, maps to a string resource id. getStringId returns the enabled group's id as a
 * primitive int, and getGroupName returns its name. Devices join only when
 * RegAllocationTimeoutTest.isExperimentsGroup returns true, and B_COLLECT is the default.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.obnevio.everconnection.R;

public class RegValuePropCopyTest extends BaseTest<RegValuePropCopyTest.TestGroup> {

    public RegValuePropCopyTest() {
        super(TestId.REGISTRATION_VALUE_PROPS_COPY, TestGroup.class);
    }

    public static String getGroupName() {
        return TestGroups.getEnabledTestGroupNonNull(TestId.REGISTRATION_VALUE_PROPS_COPY).getGroupName();
    }

    public static int getStringId() {
        // This returns a primitive int, which works because every constant below supplies a
        // resource id.
        return ((TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.REGISTRATION_VALUE_PROPS_COPY)).getStringId();
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return RegAllocationTimeoutTest.isExperimentsGroup();
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.B_COLLECT;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        A_CONTROL("A_Control", R.string.landing_animated_explanation),
        B_COLLECT("B_Collect", R.string.landing_animated_explanation_collect),
        C_TAKE_NOTES("C_TakeNotes", R.string.landing_animated_explanation_take),
        D_CAPTURE_ACCESS("D_CaptureAccess", R.string.landing_animated_explanation_capture);

        private String mGroupName;
        private int mStringId;

        /**
         * The parameter is an Integer but the field is an int, so each constant must pass a
         * non-null id or unboxing throws NullPointerException when the enum is initialised.
         */
        TestGroup(String groupName, Integer stringId) {
            mGroupName = groupName;
            mStringId = stringId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getStringId() {
            return mStringId;
        }
    }
}
