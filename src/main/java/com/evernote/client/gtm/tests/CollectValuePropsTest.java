/*
 * Split test choosing the title and body text for the Collect card, with A_COLLECT_SAVE as the
 * default. Each group holds a name plus two string resource ids. The static getters look up the
 * enabled group through TestGroups and return that group's resources. Devices take part only when
 * CollectTest has Collect enabled for them.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.StringRes;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.obnevio.everconnection.R;

public class CollectValuePropsTest extends BaseTest<CollectValuePropsTest.TestGroup> {
    public CollectValuePropsTest() {
        super(TestId.COLLECT_VALUE_PROPS, TestGroup.class);
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_COLLECT_SAVE;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Ties inclusion to CollectTest, so devices in the Collect control group do not join this
        // test.
        return CollectTest.getCollectTestGroup().isCollectEnabled();
    }

    public static int getBodyResId() {
        // Casts the value returned by TestGroups to this test's enum. getTitleResId below works
        // the same way for the title.
        return ((TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.COLLECT_VALUE_PROPS)).getBodyResId();
    }

    public static int getTitleResId() {
        return ((TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.COLLECT_VALUE_PROPS)).getTitleResId();
    }

    public enum TestGroup implements BaseTestGroupInterface {
        /**
         * The third and fourth arguments are the title and body resources. For example,
         * B_SaveCollect pairs collect_save_text_photos with collect_card_description, while
         * C_CollectCollect reuses A's title with that same body.
         */
        A_COLLECT_SAVE("A_CollectSave", R.string.card_collect_title, R.string.card_collect_body),
        B_SAVE_COLLECT("B_SaveCollect", R.string.collect_save_text_photos, R.string.collect_card_description),
        C_COLLECT_COLLECT("C_CollectCollect", R.string.card_collect_title, R.string.collect_card_description),
        D_FIND_COLLECT("D_FindCollect", R.string.collect_find_photos, R.string.collect_card_description);

        private final String mGroupName;
        private final int mTitleResId;
        private final int mBodyResId;

        TestGroup(String groupName, @StringRes int titleResId, @StringRes int bodyResId) {
            mGroupName = groupName;
            mTitleResId = titleResId;
            mBodyResId = bodyResId;
        }

        public int getBodyResId() {
            return mBodyResId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getTitleResId() {
            return mTitleResId;
        }
    }
}
