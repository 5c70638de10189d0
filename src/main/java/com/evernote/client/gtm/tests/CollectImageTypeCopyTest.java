/*
 * Split test choosing among five image-type copy variants for the Collect feature. Each group
 * wraps a CollectImageTypeCopyGroup and takes its name from that group, and the default is
 * A_DOC_PHOTO. A device is included only when the separate Collect test puts it in a group with
 * Collect enabled.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import com.evernote.android.collect.app.CollectImageTypeCopyGroup;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class CollectImageTypeCopyTest extends BaseTest<CollectImageTypeCopyTest.TestGroup> {
    public CollectImageTypeCopyTest() {
        super(TestId.COLLECT_IMAGE_TYPE_COPY, TestGroup.class);
    }

    @NonNull
    public static TestGroup getCollectTestGroup() {
        // Delegates to TestGroups, which is expected to return this test's default group rather
        // than null.
        return TestGroups.getEnabledTestGroupNonNull(TestId.COLLECT_IMAGE_TYPE_COPY);
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_DOC_PHOTO;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Devices in CollectTest's A_CONTROL group (Collect disabled) are excluded from this test.
        return CollectTest.getCollectTestGroup().isCollectEnabled();
    }

    public enum TestGroup implements BaseTestGroupInterface {
        A_DOC_PHOTO(CollectImageTypeCopyGroup.A_DOC_PHOTO),
        B_SCANNED_PHOTO(CollectImageTypeCopyGroup.B_SCANNED_PHOTO),
        C_CLEANED_PHOTO(CollectImageTypeCopyGroup.C_CLEANED_PHOTO),
        D_SCANNED_ORIGINAL(CollectImageTypeCopyGroup.D_SCANNED_ORIGINAL),
        E_CLEANED_ORIGINAL(CollectImageTypeCopyGroup.E_CLEANED_ORIGINAL);

        private final CollectImageTypeCopyGroup mCollectImageTypeCopyGroup;

        TestGroup(@NonNull CollectImageTypeCopyGroup collectImageTypeCopyGroup) {
            mCollectImageTypeCopyGroup = collectImageTypeCopyGroup;
        }

        @NonNull
        public CollectImageTypeCopyGroup getCollectImageTypeCopyGroup() {
            return mCollectImageTypeCopyGroup;
        }

        @Override
        public String getGroupName() {
            // The group name comes from the wrapped CollectImageTypeCopyGroup, so renaming a group
            // there changes how stored or remote group names match here.
            return mCollectImageTypeCopyGroup.getGroupName();
        }
    }
}
