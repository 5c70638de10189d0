/*
 * Reports which offline notebooks prompt the device should see, from its group in the offline
 * notebooks test: none for CONTROL, or a prompt in the create dialog, on the empty state or after
 * creation. Each check reads the group afresh, and the empty-state and after-creation checks also
 * require that the account is not paying. CONTROL is the default.
 */
package com.evernote.client.gtm.tests;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class OfflineNotebooksTest extends BaseTest<OfflineNotebooksTest.TestGroup> {

    public static final Logger LOGGER = Logger.getLogger("OfflineNotebooksTest");
    private static final boolean DEBUG = !Evernote.isPublicBuild();

    public enum TestGroup implements BaseTestGroupInterface {
        CONTROL("A_control_holdout"),
        ON_CREATE_DIALOG("B_create_dialog"),
        ON_EMPTY_STATE("C_empty_state"),
        PROMPT_AFTER_CREATION("D_after_creation");
        public String mGroupName;

        TestGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public OfflineNotebooksTest() {
        super(TestId.OFFLINE_NOTEBOOKS, TestGroup.class);
    }

    private static TestGroup getEnabledGroup() {
        return (TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.OFFLINE_NOTEBOOKS);
    }

    public static boolean isPromptAfterCreation() {
        // A paying account makes this false even inside the group, while isShowOnCreateDialog has
        // no such check.
        return TestGroup.PROMPT_AFTER_CREATION.equals(getEnabledGroup()) && !hasPayingAccount();
    }

    public static boolean isControl() {
        // Calling equals on the constant gives false rather than throwing if the lookup ever
        // returns null.
        return TestGroup.CONTROL.equals(getEnabledGroup());
    }

    public static boolean isShowOnCreateDialog() {
        return TestGroup.ON_CREATE_DIALOG.equals(getEnabledGroup());
    }

    public static boolean isShowOnEmptyState() {
        return TestGroup.ON_EMPTY_STATE.equals(getEnabledGroup()) && !hasPayingAccount();
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.CONTROL;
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
