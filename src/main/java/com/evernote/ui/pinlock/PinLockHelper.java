package com.evernote.ui.pinlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.encryption.Base64;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

public class PinLockHelper {
  public static final String TIME_WHEN_BACKGROUNDED = "TIME_WHEN_BACKGROUNDED";
  private static final String TIMEOUT_FILENAME = "pin_timeout_settings";
  public static final int MAX_INCORRECT_ATTEMPTS_ALLOWED = 10;
  public static final String PIN_BONUS = "PIN_BONUS";
  public static final Logger LOGGER = Logger.getLogger(PinLockHelper.class);
  private static final boolean DEBUG = !Evernote.isPublicBuild();
  /**
   * Bonuses are in ms: ANNOTATE_* is 180000, PROFILE_* is 120000, TSD_PURCHASE is 300000 and
   * SNAPSHOT_FROM_WIDGET is 3000.
   */
  private static final int DEFAULT_BONUS = 30 * 1000;
  private static final int MAX_TIMEOUT = 1000 * 60 * 60 * 5;                  // 5 hours
  
  private static boolean sPinLockActivityRunning = false;

  private PinLockHelper() {}
  
  public static enum PinLockBonus {
      FILE_ATTACH(DEFAULT_BONUS),
      SHARE_NOTE(DEFAULT_BONUS),
      START_SKITCH(DEFAULT_BONUS),
      INSTALL_SKITCH(DEFAULT_BONUS),
      ANNOTATE_IMAGE(DEFAULT_BONUS * 6),
      ANNOTATE_PDF(DEFAULT_BONUS * 6),
      PROFILE_TAKE_PICTURE(DEFAULT_BONUS * 4),
      PROFILE_USE_PICTURE_FROM_GALLERY(DEFAULT_BONUS * 4),
      TSD_PURCHASE(DEFAULT_BONUS * 10),
      SNAPSHOT_FROM_WIDGET(DEFAULT_BONUS / 10),
      CLIPPER_EDUCATION(DEFAULT_BONUS),
      CAMERA_PROCESS(500),
      SCREEN_ROTATION_WITH_RECREATE(500);

      private static int sMaxBonus = -1;

      private final int bonusMs;

      PinLockBonus(int bonusMs) {
          this.bonusMs = bonusMs;
      }

      public int bonusValue() {
          return bonusMs;
      }

      public static int maxBonus() {
          // -1 marks the value as not yet computed. Every bonus is positive, so once computed it
          // is never -1 again.
          if (sMaxBonus == -1) {
              for (PinLockBonus b : PinLockBonus.values()) {
                  sMaxBonus = Math.max(sMaxBonus, b.bonusValue());
              }
          }
          return sMaxBonus;
      }
  }

  /**
   * Add a grace period that extends the threshold for when the pinpad will be displayed again
   * @param pinLockBonus the enum value identifying the type of pinlock bonus
   */
  public static void addBonusGracePeriod(PinLockBonus pinLockBonus) {
      if (pinLockBonus == null) {
          LOGGER.error("addBonusGracePeriod - pinLockBonus is null; aborting");
          return;
      }

      if (DEBUG) {
          LOGGER.debug("addBonusGracePeriod - adding attach bonus for " + pinLockBonus.name() + " = " + pinLockBonus.bonusValue());
      }

      // Key this to the current state of the backgrounded time
      Preferences.writeLong(TIMEOUT_FILENAME, PIN_BONUS, pinLockBonus.bonusValue());
      // Stamping now as the background time means the bonus is measured from this moment, on top
      // of the usual timeout.
      Preferences.writeLong(TIMEOUT_FILENAME, TIME_WHEN_BACKGROUNDED, System.currentTimeMillis());
  }

  public static void disable(Context context) {
    // Turns the lock off, resets the timeout to the default resource value and clears the PIN
    // hash.
    Preferences.getPreferences(context).edit().
      putBoolean("PIN_ENABLED", false).
      putString("PIN_TIMEOUT", "" + context.getResources().getInteger(R.integer.pin_lockout_default_time)).
      putString("PIN", null).
      apply();
    ContextKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.everconnection.action.ACTION_PINLOCK_STATE_CHANGE"));
  }

  /**
   * @return 0 when no grace period, otherwise the amount of time to extend the current PIN grace
   */
  public static long getGracePeriod() {
      return Preferences.getLongValue(TIMEOUT_FILENAME, PIN_BONUS, 0);
  }

  /**
   * Get whether the PIN lock feature is present in the current service level AND turned on
   */
  public static boolean isFeatureEnabled() {
    return Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).
        getBoolean("PIN_ENABLED", false);
  }

  public static boolean isPinPadLocked(Context context) {
    return Preferences.getPreferences(context).getBoolean("PINPAD_LOCKED", false);
  }

  public static boolean isPinSet(Context context) {
    // Both a missing and an empty PIN count as not set.
    return !TextUtils.isEmpty(Preferences.getPreferences(context).getString("PIN", null));
  }

  public static boolean isEnabled(String caller) {
    // Default to not bypassing the timeout
    return isEnabled(caller, false);
  }

  /**
   * wipeGracePeriod defaults to true, so every non-bypassed check through these overloads uses up
   * any pending bonus.
   */
  public static boolean isEnabled(String caller, boolean bypassPinTimeout) {
    return isEnabled(caller, bypassPinTimeout, true);
  }

  /**
   * Get whether PIN lock is both available for the current service level and currently on
   * @param caller a string describing the caller (for debugging purposes)
   * @param bypassPinTimeout if this is true, will return true immediately if the PIN lock is available and turned on
   * @return true if the user's PIN lock feature is both available and turned on
   */
  public static boolean isEnabled(String caller, boolean bypassPinTimeout, boolean wipeGracePeriod) {
      if (DEBUG) LOGGER.info("isEnabled - caller = " + caller + "; bypassPinTimeout = " + bypassPinTimeout + "; wipeGracePeriod = " + wipeGracePeriod);

      // Checked first, so bypassPinTimeout never reports the lock as on when the PIN is off.
      if (!isFeatureEnabled()) {
          if (DEBUG) LOGGER.info("isEnabled - PIN lock is not available for current service level OR turned off; returning false");
          return false;
      }

      if (bypassPinTimeout) {
          if (DEBUG) LOGGER.info("isEnabled - PIN lock is enabled and byPassPinTimeout is true; returning true (lock enabled)");
          return true;
      }

      // Otherwise, get whether we are within the grace period
      // isWithinGracePeriodOfBypassingPinLock returns true when the apploader can start without displaying the PIN
      // interface.
      boolean pinIsEnabled = !isWithinGracePeriodOfBypassingPinLock(wipeGracePeriod);

      if (DEBUG) LOGGER.info("isEnabled - PIN lock is enabled; after grace period check, pinIsEnabled = " + pinIsEnabled);
      return pinIsEnabled;
  }

  /**
   * Returns true when the PIN pad can be skipped. The window runs from the stored background time
   * for PIN_TIMEOUT ms, plus PIN_BONUS if it is between 1 and maxBonus(). For example, if
   * backgrounded at T with a timeout of 60000 and a FILE_ATTACH bonus of 30000, the PIN is skipped
   * until T + 90000.
   */
  private static synchronized boolean isWithinGracePeriodOfBypassingPinLock(boolean wipeGracePeriod) {
      long lastBackgroundedTime = Preferences.getLongValue(TIMEOUT_FILENAME, TIME_WHEN_BACKGROUNDED, -1L);

      if (lastBackgroundedTime == -1) {
          if (DEBUG) LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - lastBackgroundedTime is -1; returning false (outside grace period)");
          return false;
      }

      // Check if sysTime < lastBackgroundedTime
      long currentSystemTimeMillis = System.currentTimeMillis();
      // If the clock moved back before the stored time, the PIN is required rather than trusting a
      // window that might never end.
      if (currentSystemTimeMillis < lastBackgroundedTime) {
          if (DEBUG) LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - lastBackgroundedTime is in the future; returning false (outside grace period)");
          return false;
      }

      String pinTimeout = Preferences.getStringValue("PIN_TIMEOUT", null);
      // PIN_TIMEOUT is stored as a string, as disable() writes it, so a non-numeric value makes
      // parseInt throw NumberFormatException.
      long grace = pinTimeout != null ?
              Integer.parseInt(pinTimeout) :
              Evernote.getEvernoteApplicationContext().getResources().getInteger(R.integer.pin_lockout_default_time);
      
      // Check if the timeoutWindow is greater than 5 hours
      if (grace > MAX_TIMEOUT) {
          // We're outside the grace period; return false immediately
          if (DEBUG) LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - timeoutWindow is greater than max allowable setting; returning false (outside grace period)");
          return false;
      }

      long timeoutTime = lastBackgroundedTime + grace;
      // check the PIN_BONUS here
      long bonus = getGracePeriod();
      if (bonus > 0) {
          // maxBonus() is 300000 (TSD_PURCHASE), so a stored bonus larger than that is ignored and
          // only the plain timeout applies.
          if (bonus > PinLockBonus.maxBonus()) {
              // this shouldn't ever really happen.
              if (DEBUG) LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - PIN_BONUS = " + bonus + " is too high; ignoring it");
          } else {
              if (DEBUG) LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - PIN_BONUS = " + bonus + " exists; adding to timeout time");
              timeoutTime += bonus;
          }
      }
      // The bonus has already been read into a local, so it still counts for this check. Wiping
      // makes it one-shot, so the next check without a new bonus uses the plain timeout.
      if (wipeGracePeriod) {
          wipeGracePeriodIfExists();
      }

      if (DEBUG) {
          LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - currentSystemTimeMillis = " + currentSystemTimeMillis + "; timeoutTime = " + timeoutTime);
      }

      // Check if sysTime < timeoutTime
      boolean withinPinBypassWindow = currentSystemTimeMillis < timeoutTime;

      if (withinPinBypassWindow) {
          if (DEBUG) {
              LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - still within PIN bypass window; returning true (inside grace period)");
          }
          return true;
      } else {
          if (DEBUG) {
              LOGGER.debug("isWithinGracePeriodOfBypassingPinLock - outside of PIN bypass window; returning false (outside grace period)");
          }
          //we're outside the bypass threshold, so get rid of the bonus if it's still there
          if (!wipeGracePeriod && bonus > 0) {
              Preferences.writeLong(TIMEOUT_FILENAME, PIN_BONUS, 0);
          }
          return false;
      }
  }

  public static void refreshTimeAppLastActive(BetterFragmentActivity betterFragmentActivity) {
      if (betterFragmentActivity == null) {
          LOGGER.error("refreshTimeAppLastActive - betterFragmentActivity is null; aborting");
          return;
      }

      boolean pinLockable = betterFragmentActivity.isPinLockable();
      refreshTimeLastActive(pinLockable);
  }

  public static void refreshTimeAppLastActive(LockableActivity lockableActivity) {
      if (lockableActivity == null) {
          LOGGER.error("refreshTimeAppLastActive - lockableActivity is null; aborting");
          return;
      }

      boolean pinLockable = lockableActivity.isPinLockable();
      refreshTimeLastActive(pinLockable);
  }

  public static void refreshTimeLastActive(boolean isPinLockable) {
      refreshTimeLastActive(isPinLockable, false);
  }

  public static void refreshTimeLastActive(boolean isPinLockable, boolean forceRefresh) {
      if (!isPinLockable) {
          if (DEBUG) LOGGER.debug("refreshTimeLastActiveImpl - isPinLockable is false; not refreshing time last active");
          return;
      }

      if (forceRefresh && DEBUG) LOGGER.warn("refreshTimeLastActive - forceRefresh is true!");

      // While PinLockActivity is running, the timestamp is not refreshed, so time spent at the pad
      // cannot reopen the bypass window. forceRefresh writes it anyway.
      if (sPinLockActivityRunning && !forceRefresh) {
          if (DEBUG) LOGGER.debug("refreshTimeLastActiveImpl - PinLockActivity is on the activity stack!");
          return;
      }

      long systemTime = System.currentTimeMillis();

      if (DEBUG) {
          LOGGER.debug("refreshTimeLastActiveImpl - writing System.currentTimeMillis() = " + systemTime);
      }

      Preferences.writeLong(TIMEOUT_FILENAME, TIME_WHEN_BACKGROUNDED, systemTime);
  }

  public static void setLockPinPad(Context context, boolean lock) {
    Preferences.getPreferences(context).edit().putBoolean("PINPAD_LOCKED", lock).apply();
  }

  /**
   * Set a new PIN number.
   *
   * @param context  application context
   * @param pinPlain new PIN
   */
  public static void setPin(Context context, String pinPlain) {
    LOGGER.debug("setPin()");
    SharedPreferences sharedPreferences = Preferences.getPreferences(context);
    SharedPreferences.Editor editor = sharedPreferences.edit();

    // generate random secret number if necessary
    String secret = sharedPreferences.getString("PIN_SECRET", null);
    // The secret is created once and reused on later PIN changes; disable() leaves it in place.
    if (secret == null) {
      secret = String.valueOf(new SecureRandom().nextLong());
    }
    editor.putString("PIN_SECRET", secret);

    // set PIN
    byte[] pinHash = Preferences.sha256Hash(pinPlain, secret);
    // If hashing yields null, the PIN and enabled flag are left as they were, but the secret is
    // still saved by apply().
    if (pinHash != null) {
      editor.putBoolean("PIN_ENABLED", true).putString("PIN", Base64.encodeToString(pinHash));
      ContextKt.sendEvernoteBroadcast(context, new Intent("com.obnevio.everconnection.action.ACTION_PINLOCK_STATE_CHANGE"));
      LOGGER.debug("setPin() done");
    }
    editor.apply();
  }

  public static void setPinLockActivityRunning(boolean running) {
    if (DEBUG) {
      LOGGER.debug("setPinLockActivityRunning: running:" + running + " from:\n");
    }

    sPinLockActivityRunning = running;
  }

  /**
   * Verify PIN number
   *
   * @param context  application context to get the hashed PIN
   * @param pinPlain unhashed PIN string
   * @return <code>true</code> if the PIN matches
   */
  public static boolean verifyPin(Context context, String pinPlain) {
    SharedPreferences sharedPreferences = Preferences.getPreferences(context);
    String secret = sharedPreferences.getString("PIN_SECRET", null);

    byte[] enteredPinHashed = null;
    byte[] originalPinHashed = null;
    try {
      String pinStored = sharedPreferences.getString("PIN", null);
      if (pinStored != null) {
        originalPinHashed = Base64.decode(pinStored);
      }
    } catch (Exception e) {
      LOGGER.error(e.toString(), e);
    }

    // Hashing only runs when a stored hash exists to compare against.
    if (originalPinHashed != null) {
      enteredPinHashed = Preferences.sha256Hash(pinPlain, secret);
    }

    // False when no PIN is stored, when decoding fails, or when the hash is null.
    // ByteBuffer.equals compares the remaining bytes of both buffers.
    return enteredPinHashed != null && ByteBuffer.wrap(enteredPinHashed).equals(ByteBuffer.wrap(originalPinHashed));
  }

  public static void wipeGracePeriodIfExists() {
      if (DEBUG) {
          LOGGER.debug("We're back to the app. Checking if we have a grace period to wipe");
      }

      // Only a positive bonus is overwritten, so the write is skipped when there is nothing
      // pending.
      final long grace = getGracePeriod();
      if (grace > 0) {
          if (DEBUG) {
              LOGGER.debug("Grace period found, wiping");
          }

          Preferences.writeLong(TIMEOUT_FILENAME, PIN_BONUS, 0);
      } else {
          if (DEBUG) {
              LOGGER.debug("No grace period, nothing to wipe");
          }
      }
  }
}
