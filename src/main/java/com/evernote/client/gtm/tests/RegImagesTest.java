/*
 * Defines the registration-images split test, in which each group carries an optional drawable
 * resource and the control group carries none. Static helpers look up the device's enabled group
 * through TestGroups and return its name or its drawable id. A device is included only when both
 * RegVisualCleanupTest.showVisualChange and RegAllocationTimeoutTest.isExperimentsGroup return
 * true. The default group is D_OBJECTS_1.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.obnevio.everconnection.R;

public class RegImagesTest extends BaseTest<RegImagesTest.TestGroup> {

    public RegImagesTest() {
        super(TestId.REGISTRATION_IMAGES, TestGroup.class);
    }

    public static String getGroupName() {
        return TestGroups.getEnabledTestGroupNonNull(TestId.REGISTRATION_IMAGES).getGroupName();
    }

    @DrawableRes
    @Nullable
    public static Integer getImageDrawableId() {
        // The cast needs TestGroups to return this class's enum for this test id. The result is
        // null for A_CONTROL, so callers must check it before using it as a drawable.
        return ((TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.REGISTRATION_IMAGES)).getDrawableId();
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return RegVisualCleanupTest.showVisualChange() && RegAllocationTimeoutTest.isExperimentsGroup();
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.D_OBJECTS_1;
    }

    public static boolean isControlGroup() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        /**
         * This null drawable is why getDrawableId and getImageDrawableId are marked nullable.
         */
        A_CONTROL("A_Control", null), // Control
        B_WOMAN("B_Woman", R.drawable.auth_illustration_collect),
        C_MAN("C_Man", R.drawable.auth_illustration_take),
        D_OBJECTS_1("D_Objects1", R.drawable.auth_illustration_objects),
        E_OBJECTS_2("E_Objects2", R.drawable.auth_illustration_objectscapture);

        private String mGroupName;
        private Integer mDrawableId;

        TestGroup(String groupName, Integer drawableId) {
            mGroupName = groupName;
            mDrawableId = drawableId;
        }

        @Nullable
        public Integer getDrawableId() {
            return mDrawableId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
