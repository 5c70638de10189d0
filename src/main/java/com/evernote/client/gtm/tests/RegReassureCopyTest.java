/*
 * Defines the registration reassurance-copy split test, which maps each group to an optional
 * string resource id; A_CONTROL maps to null. Static helpers fetch the device's enabled group
 * through TestGroups and expose its name or string id. Devices join only when
 * RegAllocationTimeoutTest.isExperimentsGroup returns true, and C_SIGNUP_FREE is the default.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.Nullable;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.obnevio.everconnection.R;

public class RegReassureCopyTest extends BaseTest<RegReassureCopyTest.TestGroup> {

    public RegReassureCopyTest() {
        super(TestId.REGISTRATION_REASSURE_COPY, TestGroup.class);
    }

    public static String getGroupName() {
        return TestGroups.getEnabledTestGroupNonNull(TestId.REGISTRATION_REASSURE_COPY).getGroupName();
    }

    @Nullable
    public static Integer getStringId() {
        // The control group yields null here, so callers must check before resolving a string; a
        // group of another enum type would fail the cast with ClassCastException.
        return ((TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.REGISTRATION_REASSURE_COPY)).getStringId();
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return RegAllocationTimeoutTest.isExperimentsGroup();
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.C_SIGNUP_FREE;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        A_CONTROL("A_Control", null), // Control, no reassurance text
        B_SIGNUP_LOGIN("B_SignupLogin", R.string.signup_or_login),
        C_SIGNUP_FREE("C_SignupFree", R.string.signup_free);

        private String mGroupName;
        private Integer mStringId;

        /**
         * The id is held as an Integer rather than an int so the control constant can carry null.
         */
        TestGroup(String groupName, Integer stringId) {
            mGroupName = groupName;
            mStringId = stringId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public Integer getStringId() {
            return mStringId;
        }
    }
}
