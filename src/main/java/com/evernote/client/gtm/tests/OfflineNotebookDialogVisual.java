/*
 * Selects the layout for the offline notebook dialog card from the device's group in the dialog
 * visual test: the centered card for A_CONTROL, a system-dialog variant for B_SYSTEM and a
 * custom-dialog variant for C_VISUAL. getLayoutId reads the group on each call rather than caching
 * it.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.obnevio.everconnection.R;

public class OfflineNotebookDialogVisual extends BaseTest<OfflineNotebookDialogVisual.TestGroup> {
    public enum TestGroup implements BaseTestGroupInterface {
        A_CONTROL("A_Control", R.layout.large_message_card_centered),
        B_SYSTEM("B_System", R.layout.large_message_card_centered_system_dialog),
        C_VISUAL("C_Visual", R.layout.large_message_card_centered_custom_dialog);

        private final String mGroupName;
        /**
         * Layout resource id shown for this group.
         */
        private final int mLayout;

        TestGroup(String name, int layout) {
            mGroupName = name;
            mLayout = layout;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getLayout() {
            return mLayout;
        }
    }

    public OfflineNotebookDialogVisual() {
        super(TestId.OFFLINE_NOTEBOOKS_DIALOG_VISUAL, TestGroup.class);
    }

    public static int getLayoutId() {
        return getEnabledGroup().getLayout();
    }

    public static TestGroup getEnabledGroup() {
        return (TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.OFFLINE_NOTEBOOKS_DIALOG_VISUAL);
    }

    public static boolean isControlGroup() {
        // OfflineNotebookImageTest checks this to pick its control images, so the groups of the
        // two tests combine.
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
