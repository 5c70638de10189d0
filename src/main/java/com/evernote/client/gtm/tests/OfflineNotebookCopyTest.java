/*
 * Picks the title and body string resources for the work-from-anywhere card according to the
 * device's group in the offline notebooks copy test. Each group carries four resource ids, a
 * normal and a premium version of both title and body, and getTitleId and getBodyId choose between
 * them by asking TiersNoPlusTest whether the Plus tier is disabled. A_CONTROL is the default
 * group.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.obnevio.everconnection.R;

public class OfflineNotebookCopyTest extends BaseTest<OfflineNotebookCopyTest.TestGroup> {

    public enum TestGroup implements BaseTestGroupInterface {
        A_CONTROL("A_Control",
                R.string.card_work_from_anywhere_title,
                R.string.card_work_from_anywhere_title_premium,
                R.string.card_work_from_anywhere_body,
                R.string.card_work_from_anywhere_body),
        B_SIMPLE("B_Simple",
                R.string.card_work_from_anywhere_title_simple,
                R.string.card_work_from_anywhere_title_simple,
                R.string.card_work_from_anywhere_body_simple,
                R.string.card_work_from_anywhere_body_simple_premium),
        C_EMOTIONAL("C_Emotional",
                R.string.card_work_from_anywhere_title_emotional,
                R.string.card_work_from_anywhere_title_emotional,
                R.string.card_work_from_anywhere_body_emotional,
                R.string.card_work_from_anywhere_body_emotional_premium),
        D_NOTEBOOK_NAME("D_NotebookName",
                R.string.card_work_from_anywhere_title_notebook,
                R.string.card_work_from_anywhere_title_notebook,
                R.string.card_work_from_anywhere_body_notebook,
                R.string.card_work_from_anywhere_body_emotional_premium);

        private final String mGroupName;
        private final int mTitle;
        private final int mBody;
        private final int mTitleCopyPremium;
        private final int mBodyCopyPremium;

        /**
         * Arguments come in the order title, premium title, body, premium body, which differs from
         * the field order, so the assignments go by name rather than by position.
         */
        TestGroup(String name, int title, int titleCopyPremium, int body, int bodyCopyPremium) {
            mGroupName = name;
            mTitle = title;
            mBody = body;
            mTitleCopyPremium = titleCopyPremium;
            mBodyCopyPremium = bodyCopyPremium;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getTitleId() {
            return mTitle;
        }

        public int getBodyId() {
            return mBody;
        }

        public int getTitleCopyPremium() {
            return mTitleCopyPremium;
        }

        public int getBodyCopyPremium() {
            return mBodyCopyPremium;
        }
    }

    public OfflineNotebookCopyTest() {
        super(TestId.OFFLINE_NOTEBOOKS_COPY, TestGroup.class);
    }

    public static int getTitleId() {
        // For example, in B_SIMPLE this returns the simple title whether or not the Plus tier is
        // disabled, since that group repeats one id for both slots.
        return TiersNoPlusTest.disablePlusTier() ? getEnabledGroup().getTitleCopyPremium() : getEnabledGroup().getTitleId();
    }

    public static int getBodyId() {
        // In B_SIMPLE with the Plus tier disabled this returns the simple premium body; otherwise
        // it returns the simple body.
        return TiersNoPlusTest.disablePlusTier() ? getEnabledGroup().getBodyCopyPremium() : getEnabledGroup().getBodyId();
    }

    public static TestGroup getEnabledGroup() {
        // The cast assumes the stored group belongs to this enum.
        return (TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.OFFLINE_NOTEBOOKS_COPY);
    }

    public static boolean isNotebookNameGroup() {
        // True only for D_NOTEBOOK_NAME.
        return getEnabledGroup() == TestGroup.D_NOTEBOOK_NAME;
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
