/*
 * Picks the illustration drawable for the offline notebook card. Devices in B_DEVICES always get
 * one illustration; for A_CONTROL the image also depends on the dialog visual test group and on
 * whether TiersNoPlusTest disables the Plus tier, giving four possible control images.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.obnevio.everconnection.R;

public class OfflineNotebookImageTest extends BaseTest<OfflineNotebookImageTest.TestGroup> {
    public enum TestGroup implements BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_DEVICES("B_Devices");

        private final String mGroupName;

        TestGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public OfflineNotebookImageTest() {
        super(TestId.OFFLINE_NOTEBOOKS_IMAGES, TestGroup.class);
    }

    public static int getDrawableId() {
        if(isControlGroup()) {
            // Control in both this test and the dialog test uses the premium images; control here
            // with any other dialog group uses the plus images.
            if (OfflineNotebookDialogVisual.isControlGroup()) {
                // Example: both tests in control with the Plus tier disabled gives the green
                // premium image; with Plus enabled, the blue one.
                return TiersNoPlusTest.disablePlusTier() ?
                        R.drawable.vd_travel_with_everything_premium_green :
                        R.drawable.vd_travel_with_everything_premium_330x147_blue;
            }
            return TiersNoPlusTest.disablePlusTier() ?
                    R.drawable.vd_travel_with_everything_plus_330_x_147_green :
                    R.drawable.vd_travel_with_everything_plus_330_x_147_blue;
        }

        return R.drawable.vd_offline_notebook_illo;
    }

    public static TestGroup getEnabledGroup() {
        return (TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.OFFLINE_NOTEBOOKS_IMAGES);
    }

    public static boolean isControlGroup() {
        return getEnabledGroup() == TestGroup.A_CONTROL;
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_CONTROL;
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
