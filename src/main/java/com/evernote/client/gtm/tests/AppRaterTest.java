/*
 * Decides whether the in-app rating message may be enabled for an account. The first gate is the
 * split-test group, which must be ELIGIBLE; the default group is NOT_ELIGIBLE. After that, six
 * usage conditions must all hold. Their inputs are the current version's install time from
 * preferences, the message's last-shown time from MessageManager, the session count from the
 * account's session tracker, and the login date and note count from the account info.
 * clearTestState resets the stored shown times so the conditions can be exercised again.
 */
package com.evernote.client.gtm.tests;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.util.TimeUtils;

public class AppRaterTest extends BaseTest<AppRaterTest.TestGroup> {
  public static final Logger LOGGER = Logger.getLogger("AppRaterTest");
  private static final boolean DEBUG = !Evernote.isPublicBuild();

  public AppRaterTest() {
    super(TestId.APP_RATER_TEST, TestGroup.class);
  }

  private static TestGroup getAppRaterEnabledTestGroup() {
    return TestGroups.getEnabledTestGroupNonNull(TestId.APP_RATER_TEST);
  }

  public static boolean shouldEnableAppRaterMessage(Context context, AppAccount account, Messages.Message appRaterMessage) {
    // The group is checked before anything else, so devices outside the ELIGIBLE group return
    // false without touching account data or preferences.
    if (!TestGroup.ELIGIBLE.equals(getAppRaterEnabledTestGroup())) {
      if (DEBUG) {
        LOGGER.debug("shouldEnableAppRaterMessage - not in ELIGIBLE group; returning false");
      }
      return false;
    }

    AppAccountInfo accountInfo = account.info();
    if (accountInfo == null) {
      LOGGER.warn("shouldEnableAppRaterMessage - accountInfo is null; returning false");
      return false;
    }

    // Use the install time of the current app version rather than of the app itself
    final long lastVersionInstallTime = Preferences.getPreferences(context).getLong("LAST_VERSION_INSTALL_TIME", 0);
    final long appRaterMessageLastShownTime = MessageManager.getInstance().getTime(appRaterMessage);
    // If LAST_VERSION_INSTALL_TIME was never written it reads as 0, so the version-age check
    // counts from the epoch and passes.
    final long currentTime = System.currentTimeMillis();

    // The day count comes from TimeUtils on the elapsed milliseconds. For example, a version
    // installed 10 days ago gives 10, which meets the 7-day minimum, while 6 days does not.
    boolean startedUsingAppVersionMoreThan7DaysAgo = (TimeUtils.millisToDays(currentTime - lastVersionInstallTime) >= 7);

    // The comparison is >= 3 on the session tracker's count for the window 7, so exactly three
    // sessions already qualify.
    boolean moreThan3SessionsInLastWeek = account.sessionTracker().getNumberOfSessions(7) >= 3;

    // The comparison is strict: a login exactly 30 days ago fails, while 31 days passes.
    boolean moreThan30DaysSinceLogin = TimeUtils.millisToDays(currentTime - accountInfo.getLoginDate()) > 30L;

    // The account needs at least 11 notes; exactly 10 fails.
    boolean hasMoreThan10Notes = accountInfo.getNumberOfNotes() > 10;

    // A last-shown time at or before this version's install time means the message has not
    // appeared since the version was installed. Equal times count as not shown.
    boolean hasNotBeenShownMessageForThisVersion = appRaterMessageLastShownTime <= lastVersionInstallTime;

    // This check is independent of the version check above. Even after a new install, the message
    // stays off until more than 180 days have passed since it was last shown.
    boolean hasBeenMoreThan180DaysSinceLastShown = (TimeUtils.millisToDays(currentTime - appRaterMessageLastShownTime) > 180L);

    // All six conditions are ANDed, so any single false one keeps the message disabled.
    final boolean shouldEnable = startedUsingAppVersionMoreThan7DaysAgo && moreThan3SessionsInLastWeek && moreThan30DaysSinceLogin &&
        hasMoreThan10Notes && hasNotBeenShownMessageForThisVersion && hasBeenMoreThan180DaysSinceLastShown;

    // The diagnostic output runs only on non-public builds and has no effect on the returned
    // value.
    if (DEBUG) {
      LOGGER.debug("shouldEnableAppRaterMessage - TimeUtils.millisToDays(System.currentTimeMillis() - lastVersionInstallTime) = " +
          TimeUtils.millisToDays(System.currentTimeMillis() - lastVersionInstallTime));
      LOGGER.debug("shouldEnableAppRaterMessage - startedUsingAppVersionMoreThan7DaysAgo = " + startedUsingAppVersionMoreThan7DaysAgo);
      LOGGER.debug("shouldEnableAppRaterMessage - SessionTracker.getInstance().getNumberOfSessions(7) = " + account.sessionTracker().getNumberOfSessions(7));
      LOGGER.debug("shouldEnableAppRaterMessage - moreThan3SessionInLastWeek = " + moreThan3SessionsInLastWeek);
      LOGGER.debug("shouldEnableAppRaterMessage - TimeUtils.millisToDays(System.currentTimeMillis() - accountInfo.getLoginDate()) = " +
          TimeUtils.millisToDays(System.currentTimeMillis() - accountInfo.getLoginDate()));
      LOGGER.debug("shouldEnableAppRaterMessage - moreThan30DaysSinceLogin = " + moreThan30DaysSinceLogin);
      LOGGER.debug("shouldEnableAppRaterMessage - accountInfo.getNumberOfNotes() = " + accountInfo.getNumberOfNotes());
      LOGGER.debug("shouldEnableAppRaterMessage - hasMoreThan10Notes = " + hasMoreThan10Notes);
      LOGGER.debug("shouldEnableAppRaterMessage - MessageManager.getInstance().getTime(appRaterMessage) = " + MessageManager.getInstance().getTime(appRaterMessage));
      LOGGER.debug("shouldEnableAppRaterMessage - hasNotBeenShownMessageForThisVersion = " + hasNotBeenShownMessageForThisVersion);
      LOGGER.debug("shouldEnableAppRaterMessage - shouldEnable = " + shouldEnable);
    }
    return shouldEnable;
  }

  @Override
  public TestGroup getDefaultGroup() {
    return TestGroup.NOT_ELIGIBLE;
  }

  @Override
  public boolean shouldIncludeDeviceInTest() {
    // No additional requirements
    return true;
  }

  @Override
  public boolean clearTestState() {
    // Clear the App Rater last-shown time
    MessageManager.getInstance().setTime(Messages.Card.RATE_OVERALL, 0);
    MessageManager.getInstance().clearLastShownTimePrefs(true, false);
    // Returning true makes BaseTest.clearSavedTestState show its "cleared" toast.
    return true;
  }

  /**
   * TestGroups maps these group names to constants by matching A_off and B_on exactly, so each
   * name must stay unique within the enum.
   */
  public enum TestGroup implements BaseTestGroupInterface {
    // Group names must be unique and should be named like this:  A_foo, B_bar, C_baz, etc.
    NOT_ELIGIBLE("A_off"),
    ELIGIBLE("B_on");

    public String mGroupName;

    TestGroup(String groupName) {
        mGroupName = groupName;
    }

    @Override
    public String getGroupName() {
      return mGroupName;
    }
  }
}
