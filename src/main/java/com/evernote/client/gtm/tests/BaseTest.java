/*
 * Base class for split tests whose groups are the constants of an enum. It ties a TestId to a
 * string preference that can hold a manually chosen override group, and maps group names back to
 * enum constants. getEnabledTestGroup tries the override first, then asks TestGroups which group
 * name is enabled; groupNameToGroup falls back to getDefaultGroup for empty or unknown names.
 * Bucket and hash come from SplitTesting, keyed by the test id string and the version-code flag.
 * Static helpers report paying status, and clearSavedTestState runs a subclass's clearTestState
 * only on non-public builds.
 */
package com.evernote.client.gtm.tests;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class BaseTest<T extends BaseTestGroupInterface> implements BaseTestInterface<T> {
    public static final Logger LOGGER = Logger.getLogger(BaseTest.class);
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * This list is unmodifiable and keeps enum declaration order. Order matters because
     * getEnabledTestGroup returns the first group reported as enabled.
     */
    @NonNull
    public final List<T> mTestGroups;

    /**
     * Holds the override group name under a key built from the test id string, with a null
     * default; a null or empty value means no override.
     */
    public Pref.TestStringPref mPref;

    public final TestId mTestId;

    public BaseTest(@NonNull TestId testId, @NonNull Class<T> testGroupClass) {
        mTestId = testId;
        // getTestIdAsString reads mTestId, so mTestId must be assigned on the line above before
        // the preference is built.
        mPref = new Pref.TestStringPref(getTestIdAsString(), null);
        // getEnumConstants may return null, so we have to do this sort of ugly stuff here.
        final T[] testGroups = testGroupClass.getEnumConstants();
        // For a class that is not an enum the list stays empty. In that case getEnabledTestGroup
        // returns null unless an override is set, and groupNameToGroup always returns the default
        // group.
        if (testGroups != null) {
            mTestGroups = Collections.unmodifiableList(Arrays.asList(testGroups));
        } else {
            mTestGroups = Collections.emptyList();
        }
    }

    /**
     * Returns the test group this test says is enabled, or null if none is enabled.
     */
    @Nullable
    public T getEnabledTestGroup(boolean checkOverride) {
        // An override wins over TestGroups. An override naming no known group still resolves to
        // the default group rather than null.
        if (checkOverride) {
            final String overriddenGroup = getOverrideGroup();
            if (!TextUtils.isEmpty(overriddenGroup)) {
                LOGGER.debug("getEnabledTestGroup - using an overridden test group");
                return groupNameToGroup(overriddenGroup);
            }
        }

        try {
            // The default is read once per call, and its name (or null) is passed to every
            // isGroupEnabled check in the loop.
            T defaultGroup = getDefaultGroup();
            // Loop through groups looking for enabled one
            for (T testEnum : mTestGroups) {
                String groupName = testEnum.getGroupName();
                if (TestGroups.isGroupEnabled(getTestId(), groupName, defaultGroup != null ? defaultGroup.getGroupName() : null)) {
                  // Going back through the name returns the first constant with that name, which
                  // is testEnum itself when names are unique.
                  return groupNameToGroup(groupName);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the method falls through to null, the same result as
            // when no group is enabled.
            LOGGER.error("getEnabledTestGroup - exception thrown: ", e);
        }

        return null;
    }

    public List<String> getGroupNames() {
        // If a getGroupName call throws, the names collected before the failure are still
        // returned.
        List<String> names = new ArrayList<>();
        try {
            for (T group : mTestGroups) {
                names.add(group.getGroupName());
            }
        } catch (Exception excp) {
            LOGGER.error("getGroupNames - exception thrown: ", excp);
        }
        return names;
    }

    /**
     * Copies the names into an array in enum order; for AppRaterTest this gives "A_off" then
     * "B_on".
     */
    public CharSequence[] getGroupNamesArray() {
        List<String> names = getGroupNames();
        CharSequence[] result = new CharSequence[names.size()];
        for (int i = 0; i < names.size(); i++) {
            result[i] = names.get(i);
        }
        return result;
    }

    @Nullable
    public String getOverrideGroup() {
        return mPref.getValue();
    }

    public int getTestBucket(Context context) {
        // The bucket depends only on the test id string and on whether the TestId includes the
        // version code in the calculation.
        return SplitTesting.getBucketIdForTest(context, getTestIdAsString(), useVersionCodeInBucketCalculation());
    }

    @NonNull
    public final List<T> getTestGroups() {
        return mTestGroups;
    }

    public long getTestHash(Context context) {
        // Uses the same inputs as getTestBucket but returns SplitTesting's hash instead of a
        // bucket id.
        return SplitTesting.getHashForTestId(context, getTestIdAsString(), useVersionCodeInBucketCalculation());
    }

    @Override
    @NonNull
    public final TestId getTestId() {
        return mTestId;
    }

    public String getTestIdAsString() {
        // The TestId string is the shared key for the override preference and for SplitTesting.
        return getTestId().toString();
    }

    /**
     * Never returns null unless getDefaultGroup does: both an empty name and an unmatched name
     * yield the default group.
     */
    public T groupNameToGroup(@Nullable String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            LOGGER.warn("groupNameToGroup - param groupName is empty; returning default group");
            return getDefaultGroup();
        }

        try {
            for (T testEnum : mTestGroups) {
                if (groupName.equals(testEnum.getGroupName())) {
                    return testEnum;
                }
            }
        } catch (Exception excp) {
            LOGGER.error("groupNameToGroup - exception thrown: ", excp);
        }
        LOGGER.warn("groupNameToGroup - no match found; returning default group");
        return getDefaultGroup();
    }

    /**
     * Returns true if any of the accounts is a paying account.
     */
    public static boolean hasPayingAccount() {
        return isPaying(false);
    }

    public static boolean isCurrentAccountPremiumOrBetter() {
        return Global.accountManager().getAccount().info().isUserPremiumOrBetter();
    }

    public boolean isGroupOverridden() {
        // Uses the same emptiness test as getEnabledTestGroup, so this is true exactly when an
        // override would be used.
        return !TextUtils.isEmpty(mPref.getValue());
    }

    public static boolean isPayingCurrentAccount() {
        return isPaying(true);
    }

    public void setOverrideGroup(String groupOverrideStr) {
        // Storing an empty string has the same effect as clearGroupOverride, because empty values
        // are treated as no override.
        mPref.setValue(groupOverrideStr);
    }

    public boolean useVersionCodeInBucketCalculation() {
        return getTestId().useVersionCodeInBucketCalculation();
    }

    /**
     * With true, only the current account is checked. With false, the loop stops at the first
     * paying account found, and it returns false when there are no accounts.
     */
    private static boolean isPaying(boolean isCurrentAccount) {
        boolean isPayingAccount = false;
        // If isCurrentAccount is true, then don't use account iterator.  Just check the current account.
        if (isCurrentAccount) {
            AppAccountInfo accountInfo = Global.accountManager().getAccount().info();
            isPayingAccount = accountInfo.isPayingUser();
        } else {
            // Loop through all existing accounts, checking if any are paying
            for (AppAccount acct : Global.accountManager().getAccounts()) {
                AppAccountInfo accountInfo = acct.info();
                if (accountInfo.isPayingUser()) {
                    isPayingAccount = true;
                    break;
                }
            }
        }

        return isPayingAccount;
    }

    public void clearGroupOverride() {
        mPref.clear();
    }

    public void clearSavedTestState() {
        // On public builds this returns before any state is touched and shows no toast.
        if (Evernote.isPublicBuild()) {
            LOGGER.warn("clearTestState - called on a public build; aborting!");
            return;
        }
        // The toast text reflects the subclass result: "cleared" when clearTestState returns true,
        // "No test state cleared" otherwise.
        boolean success = clearTestState();
        if (success) {
            ToastUtils.showToast("Test state cleared for test = " + getTestIdAsString());
        } else {
            ToastUtils.showToast("No test state cleared for test = " + getTestIdAsString());
        }
    }

    /**
     * Clears any state saved by this test. Returns true if state was cleared.
     */
    public abstract boolean clearTestState();

    /**
     * Some tests require that analytics should be sent only once for that test.
     * For such tests, this method should be overriden to return true.
     * For all other tests, the default return value is false.
     */
    public boolean sendAnalyticsEventOnlyOnce() {
        // Subclasses such as FirstNoteReminderTest override this to return true.
        return false;
    }

}
