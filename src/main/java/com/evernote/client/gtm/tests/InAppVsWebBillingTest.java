/*
 * Decides whether web billing should be forced instead of in-app billing by reading the device's
 * group in the in-app versus web billing test. The static isForceWebBillingEnabled looks the group
 * up once through TestGroups and keeps the answer in a static field, so later calls return the
 * same value for the rest of the process.
 */
package com.evernote.client.gtm.tests;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class InAppVsWebBillingTest extends BaseTest<InAppVsWebBillingTest.TestGroup> {

    public static final Logger LOGGER = Logger.getLogger(InAppVsWebBillingTest.class);
    /**
     * Cache for isForceWebBillingEnabled: null means not yet computed, and once it is set to true
     * or false this class never resets it.
     */
    private static Boolean sForceWebBillingEnabled = null;

    public enum TestGroup implements BaseTestGroupInterface {
        BILLING_CONTROL("A_control"),
        WEB_BILLING("B_webbilling");
        public String mGroupName;

        TestGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public InAppVsWebBillingTest() {
        super(TestId.IAP_VS_WEB_BILLING, TestGroup.class);
    }

    public static boolean isForceWebBillingEnabled() {
        if (sForceWebBillingEnabled != null) {
            if (DEBUG) {
                LOGGER.debug("isForceWebBillingEnabled - returning cached value = " + sForceWebBillingEnabled);
            }
        } else {
            TestGroup enabledTestGroupStatic = (TestGroup) TestGroups.getEnabledTestGroupStatic(TestId.IAP_VS_WEB_BILLING);
            if (enabledTestGroupStatic != null) {
                if (DEBUG) {
                    LOGGER.debug("isForceWebBillingEnabled - enabled test name = " + enabledTestGroupStatic.name());
                }
                // Only WEB_BILLING yields true; BILLING_CONTROL yields false.
                sForceWebBillingEnabled = TestGroup.WEB_BILLING.equals(enabledTestGroupStatic);
            } else {
                if (DEBUG) {
                    LOGGER.warn("isForceWebBillingEnabled - getEnabledTestGroup returned null; setting sForceWebBillingEnabled to false and returning");
                }
                // A missing group is cached as false, so no later lookup is tried even if a group
                // becomes available afterwards.
                sForceWebBillingEnabled = false;
            }
        }
        return sForceWebBillingEnabled;
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.BILLING_CONTROL;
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
