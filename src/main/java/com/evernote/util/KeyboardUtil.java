/*
 * Picks keyboard-specific workarounds from the current soft keyboard and wraps the platform input
 * method service to record show and hide calls. sKeyboardContingency rebuilds its value when it
 * expires by reading the default_input_method secure setting and matching it against a prefix
 * list. getCurrentKeyboardContingency reads that value, and callers test its bits through the
 * execute* methods. RECENTLY_TOGGLED_KEYBOARD is shared state: the show and hide methods of
 * LoggedInputMethodManager set it, its expiry resets it to NONE, and isKeyboardRecentlyShown and
 * isKeyboardRecentlyHidden read it. The static show and hide helpers go straight to the platform
 * manager from SystemService and log failures instead of throwing.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.help.ExpiringValue;
import com.evernote.help.TimeExpiringValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class KeyboardUtil {

  public static final Logger LOGGER = Logger.getLogger("KeyboardUtil");

  // CONSTANTS for adding extra bitwise controls over different keyboard contingencies
  public static final int BIT_REPLACE_OBJ_IN_EXTRACTED_TEXT = 1;
  public static final int BIT_REPLACE_OBJ_BEFORE_TEXT = 1 << 1;
  public static final int BIT_REPLACE_OBJ_AFTER_TEXT = 1 << 2;
  public static final int BIT_CONSOLIDATE_DELETES_BEFORE_LOLLIPOP_ONLY = 1 << 3;
  public static final int BIT_PERFORM_FINISH_COMPOSING_TEXT_ON_EDITOR_ACTION = 1 << 4;
  public static final int BIT_COMBINE_AFTER_DELETE = 1 << 5;
  public static final int BIT_SYNCHRONOUS_COMMIT = 1 << 6;
  //Use BitMaskUtil.hasFlagsOr

  public static final int BIT_RESET_COMPOSING_TEXT_BEFORE_SET = BIT_PERFORM_FINISH_COMPOSING_TEXT_ON_EDITOR_ACTION;

  /**
   * These package names are compared as prefixes of the default_input_method value, which has the
   * form package/class; SAMSUNG_KEYBOARD includes the class part, so it matches only that
   * component.
   */
  public static final String SWYPE = "com.nuance.swype";
  public static final String SWIFTKEY = "com.touchtype.swiftkey";
  public static final String GOOGLE_LATIN = "com.android.inputmethod.latin";
  public static final String GOOGLE_LATIN_2 = "com.google.android.inputmethod.latin";
  public static final String TOUCHPAL = "com.cootek.smartinput";
  public static final String SAMSUNG_KEYBOARD = "com.sec.android.inputmethod/.SamsungKeypad";

  /**
   * True only while the marker still holds HIDDEN_KEYBOARD after a hide through
   * LoggedInputMethodManager; hideKeyboardWithToken calls the platform manager directly and does
   * not set it.
   */
  public static boolean isKeyboardRecentlyHidden() {
    return RECENTLY_TOGGLED_KEYBOARD.get().equals(RecentKeyboardInteraction.HIDDEN_KEYBOARD);
  }

  public static boolean isKeyboardRecentlyShown() {
    return RECENTLY_TOGGLED_KEYBOARD.get().equals(RecentKeyboardInteraction.SHOWN_KEYBOARD);
  }

  /**
   * NONE is the resting value that the expiry hook restores.
   */
  public enum RecentKeyboardInteraction {
    NONE, SHOWN_KEYBOARD, HIDDEN_KEYBOARD
  }

  /**
   * The 500 goes to the same constructor parameter as secondsToMillis(30) below, so it is 500 ms.
   * Overriding expire to set NONE keeps an old show or hide from being reported after that time.
   */
  public static final TimeExpiringValue<RecentKeyboardInteraction> RECENTLY_TOGGLED_KEYBOARD =
    new TimeExpiringValue<RecentKeyboardInteraction>(500L) {
      @Override
      public synchronized void expire() {
        setValue(RecentKeyboardInteraction.NONE);
      }
    };

  /**
   * Registered as the change listener of sKeyboardContingency, so each transition is logged with
   * the IME string current at that moment.
   */
  public static final TimeExpiringValue.OnValueChangeListener<KeyboardContingency> mOnValueChangeListener =
    new TimeExpiringValue.OnValueChangeListener<KeyboardContingency>() {
      @Override
      public void onValueChange(KeyboardContingency before, KeyboardContingency after) {
        LOGGER.debug("Contingency changed!: " + before + " -> " + after + "///ime:" + getIme());
      }
    };

  /**
   * Lifetime of 30 000 ms. The value is never set from outside in the shown code; expire
   * recomputes it from the current IME setting.
   */
  public static ExpiringValue<KeyboardContingency> sKeyboardContingency =
    new TimeExpiringValue<KeyboardContingency>(TimeUtils.secondsToMillis(30), mOnValueChangeListener
    ) {
      // Order matters because expire stops at the first prefix match; a new entry whose prefix is
      // also a prefix of an existing one must go after the more specific one.
      public List<Pair<String, KeyboardContingency>> mKeyboardList = new ArrayList<Pair<String, KeyboardContingency>>() {{
        add(new Pair<>(SWIFTKEY, KeyboardContingency.IN_EXTRACTED_TEXT));
        add(new Pair<>(SWYPE, KeyboardContingency.IN_EXTRACTED_TEXT));
        add(new Pair<>(GOOGLE_LATIN, KeyboardContingency.GOOGLE_KEYBOARD_CONTINGENCY));
        add(new Pair<>(GOOGLE_LATIN_2, KeyboardContingency.GOOGLE_KEYBOARD_CONTINGENCY));
        add(new Pair<>(TOUCHPAL, KeyboardContingency.CONSOLIDATE_DELETES));
        add(new Pair<>(SAMSUNG_KEYBOARD, KeyboardContingency.SYNCHRONOUS_COMMIT));
      }};

      @Override
      public synchronized void expire() {
        // Example: an ime string beginning with the SWIFTKEY package scans past no earlier entry
        // and sets IN_EXTRACTED_TEXT; a string beginning with the GOOGLE_LATIN_2 package skips the
        // first three and sets GOOGLE_KEYBOARD_CONTINGENCY.
        final String ime = KeyboardUtil.getIme();
        LOGGER.debug("ime " + ime);
        for (Pair<String, KeyboardContingency> item : mKeyboardList) {
          if (ime.startsWith(item.first)) {
            setValue(item.second);
            return;
          }
        }
        // With no prefix match the mask is 0, so every execute* method returns false.
        setValue(KeyboardContingency.NONE);
      }
    };

  public static KeyboardContingency getCurrentKeyboardContingency() {
    return sKeyboardContingency.get();
  }

  /**
   * Each constant carries a bitmask, and each execute* method tests one bit with
   * BitMaskUtil.hasFlagsOr. Example: GOOGLE_KEYBOARD_CONTINGENCY is 2 + 32 + 16 = 50, so
   * executeObjReplacementInBeforeText, executeResetComposingText and
   * executeFinishComposingTextOnEditorAction are true, while the after-text, extracted-text and
   * synchronous-commit checks are false.
   */
  public enum KeyboardContingency {

    NONE(0),
    IN_EXTRACTED_TEXT(BIT_REPLACE_OBJ_IN_EXTRACTED_TEXT),
    /**
     * Adding behaves like OR only because the bits differ; adding the same flag twice would carry
     * into a higher bit.
     */
    GOOGLE_KEYBOARD_CONTINGENCY(BIT_REPLACE_OBJ_BEFORE_TEXT + BIT_COMBINE_AFTER_DELETE + BIT_RESET_COMPOSING_TEXT_BEFORE_SET),
    AFTER_TEXT(BIT_REPLACE_OBJ_AFTER_TEXT),
    CONSOLIDATE_DELETES(BIT_CONSOLIDATE_DELETES_BEFORE_LOLLIPOP_ONLY),
    SYNCHRONOUS_COMMIT(BIT_SYNCHRONOUS_COMMIT);

    private final int mMask;

    KeyboardContingency(int mask) {
      this.mMask = mask;
    }

    public boolean executeFinishComposingTextOnEditorAction() {
      return BitMaskUtil.hasFlagsOr(mMask, BIT_PERFORM_FINISH_COMPOSING_TEXT_ON_EDITOR_ACTION);
    }

    public boolean executeObjReplacementInAfterText() {
      return BitMaskUtil.hasFlagsOr(mMask, BIT_REPLACE_OBJ_AFTER_TEXT);
    }

    public boolean executeObjReplacementInBeforeText() {
      return BitMaskUtil.hasFlagsOr(mMask, BIT_REPLACE_OBJ_BEFORE_TEXT);
    }

    public boolean executeObjReplacementInExtractedText() {
      return BitMaskUtil.hasFlagsOr(mMask, BIT_REPLACE_OBJ_IN_EXTRACTED_TEXT);
    }

    public boolean executeResetComposingText() {
      return BitMaskUtil.hasFlagsOr(mMask, BIT_RESET_COMPOSING_TEXT_BEFORE_SET);
    }

    public boolean executeSynchronousCommit() {
      return BitMaskUtil.hasFlagsOr(mMask, BIT_SYNCHRONOUS_COMMIT);
    }
  }

  /**
   * Reads the selected input method from Settings.Secure through the application context, so it
   * works without an Activity.
   */
  public static String getIme() {
    return Settings.Secure.getString(Evernote.getEvernoteApplicationContext().getContentResolver(), "default_input_method");
  }

  public static void hideKeyboardOnLaunch(@NonNull Activity activity) {
    Window window = activity.getWindow();
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }

  /**
   * True for any keyboard configuration other than KEYBOARD_NOKEYS, including KEYBOARD_UNDEFINED.
   */
  public static boolean hasHardwareKeyboard(Context context) {
    return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
  }

  /**
   * Returns false for a null activity or a missing content view; true means only that a hide
   * request was made, not that a keyboard was showing.
   */
  public static boolean hideKeyboardWithContentView(Activity activity) {
    if (activity == null) {
      return false;
    }
    final View contentView = activity.findViewById(android.R.id.content);
    if (contentView == null) {
      return false;
    }
    hideKeyboardWithView(activity, contentView);
    return true;
  }

  public static boolean hideKeyboardWithCurrentFocus(@NonNull final Activity activity) {
    return hideKeyboardWithCurrentFocus(activity, true);
  }

  /**
   * When nothing has focus and alwaysCreateView is set, a new View that belongs to no window is
   * used, so the call still returns true. With alwaysCreateView false and no focus, nothing is
   * sent and false is returned.
   */
  public static boolean hideKeyboardWithCurrentFocus(@NonNull final Activity activity, boolean alwaysCreateView) {
    View focusView = activity.getCurrentFocus();
    if (focusView == null && alwaysCreateView) {
      focusView = new View(activity);
    }
    if (focusView != null) {
      hideKeyboardWithView(activity, focusView);
      return true;
    }
    return false;
  }

  public static void hideKeyboardWithToken(@NonNull final Context context, @NonNull final IBinder windowToken) {
    hideKeyboardWithToken(context, windowToken, 0);
  }

  /**
   * Exceptions from the service lookup or the hide are logged and swallowed. The flags pass
   * through unchanged, and the two-argument overload passes 0.
   */
  public static void hideKeyboardWithToken(@NonNull final Context context, @NonNull final IBinder windowToken,
                                           final int flags) {
    try {
      LOGGER.debug("hideKeyboardWithToken()");
      InputMethodManager imm = SystemService.inputMethodManager(context);
      imm.hideSoftInputFromWindow(windowToken, flags);
    } catch (Exception e) {
      LOGGER.error("hideKeyboardWithToken(): Failed.", e);
    }
  }

  /**
   * The keyboard is hidden for the window identified by the view's window token.
   */
  public static void hideKeyboardWithView(@NonNull final Context context, @NonNull final View contentView) {
    hideKeyboardWithToken(context, contentView.getWindowToken());
  }

  /**
   * The view requests focus first so that it is the focused view when the show is requested. A
   * null view skips the focus step and still reaches showSoftInput, and any exception is logged.
   */
  public static void showKeyboard(@NonNull final Context context, final View view) {
    try {
      if (view != null) {
        if (!view.hasFocus()) {
          view.requestFocus();
        }
      }
      final InputMethodManager imm = SystemService.inputMethodManager(context);
      imm.showSoftInput(view, 0);
    } catch (final Exception e) {
      LOGGER.error("showKeyboard(): Failed.", e);
    }
  }

  /**
   * The Runnable is posted on the main looper, so this can be called from any thread. The context
   * is read from the view when the Runnable runs, and no handle is returned, so the post cannot be
   * cancelled.
   */
  public static void showKeyboardDelayed(final View view, final long delayMs) {
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showKeyboard(view.getContext(), view);
      }
    }, delayMs);
  }

  /**
   * Delegates every call to mImm. The show and hide variants first record the marker in
   * RECENTLY_TOGGLED_KEYBOARD; all other calls pass straight through.
   */
  public static class LoggedInputMethodManager {

    /**
     * This flag checks isInternalBuild only. It gates just the BRIDGE warnings in the two-argument
     * show and hide.
     */
    public static final boolean DEBUG = Global.features().isInternalBuild();

    public static final Logger LOGGER = Logger.getLogger(LoggedInputMethodManager.class);

    public InputMethodManager mImm;

    public LoggedInputMethodManager(InputMethodManager imm) {
      mImm = imm;
    }

    public void displayCompletions(View view, CompletionInfo[] completions) {
      mImm.displayCompletions(view, completions);
    }

    public InputMethodSubtype getCurrentInputMethodSubtype() {
      return mImm.getCurrentInputMethodSubtype();
    }

    public List<InputMethodInfo> getEnabledInputMethodList() {
      return mImm.getEnabledInputMethodList();
    }

    public List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi, boolean allowsImplicitlyEnabledSubtypes) {
      return mImm.getEnabledInputMethodSubtypeList(imi, allowsImplicitlyEnabledSubtypes);
    }

    public List<InputMethodInfo> getInputMethodList() {
      return mImm.getInputMethodList();
    }

    public InputMethodSubtype getLastInputMethodSubtype() {
      return mImm.getLastInputMethodSubtype();
    }

    public Map<InputMethodInfo, List<InputMethodSubtype>> getShortcutInputMethodsAndSubtypes() {
      return mImm.getShortcutInputMethodsAndSubtypes();
    }

    public void hideSoftInputFromInputMethod(IBinder token, int flags) {
      // The marker is set before delegating, so it is recorded even if the platform call throws.
      KeyboardUtil.RECENTLY_TOGGLED_KEYBOARD.setValue(RecentKeyboardInteraction.HIDDEN_KEYBOARD);
      mImm.hideSoftInputFromInputMethod(token, flags);
    }

    public boolean hideSoftInputFromWindow(IBinder windowToken, int flags) {
      if (DEBUG) {
        LOGGER.warn("##### BRIDGE: hideSoftInputFromWindow(): ");
      }
      KeyboardUtil.RECENTLY_TOGGLED_KEYBOARD.setValue(RecentKeyboardInteraction.HIDDEN_KEYBOARD);
      return mImm.hideSoftInputFromWindow(windowToken, flags);
    }

    public boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
      KeyboardUtil.RECENTLY_TOGGLED_KEYBOARD.setValue(RecentKeyboardInteraction.HIDDEN_KEYBOARD);
      return mImm.hideSoftInputFromWindow(windowToken, flags, resultReceiver);
    }

    public void hideStatusIcon(IBinder windowToken) {
      mImm.hideStatusIcon(windowToken);
    }

    public boolean isAcceptingText() {
      return mImm.isAcceptingText();
    }

    public boolean isActive() {
      return mImm.isActive();
    }

    public boolean isActive(View view) {
      return mImm.isActive(view);
    }

    public boolean isFullscreenMode() {
      return mImm.isFullscreenMode();
    }

    public boolean isWatchingCursor(View view) {
      return mImm.isWatchingCursor(view);
    }

    public void restartInput(View view) {
      mImm.restartInput(view);
    }

    public void sendAppPrivateCommand(View view, String action, Bundle data) {
      mImm.sendAppPrivateCommand(view, action, data);
    }

    public void setAdditionalInputMethodSubtypes(String imiId, InputMethodSubtype[] subtypes) {
      mImm.setAdditionalInputMethodSubtypes(imiId, subtypes);
    }

    public void setInputMethod(IBinder token, String id) {
      mImm.setInputMethod(token, id);
    }

    public void setInputMethodAndSubtype(IBinder token, String id, InputMethodSubtype subtype) {
      mImm.setInputMethodAndSubtype(token, id, subtype);
    }

    public void showInputMethodAndSubtypeEnabler(String imiId) {
      mImm.showInputMethodAndSubtypeEnabler(imiId);
    }

    public void showInputMethodPicker() {
      mImm.showInputMethodPicker();
    }

    public boolean showSoftInput(View view, int flags) {
      if (DEBUG) {
        LOGGER.warn("##### BRIDGE: showInput(): ");
      }
      KeyboardUtil.RECENTLY_TOGGLED_KEYBOARD.setValue(RecentKeyboardInteraction.SHOWN_KEYBOARD);
      return mImm.showSoftInput(view, flags);
    }

    public boolean showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
      KeyboardUtil.RECENTLY_TOGGLED_KEYBOARD.setValue(RecentKeyboardInteraction.SHOWN_KEYBOARD);
      return mImm.showSoftInput(view, flags, resultReceiver);
    }

    public void showSoftInputFromInputMethod(IBinder token, int flags) {
      KeyboardUtil.RECENTLY_TOGGLED_KEYBOARD.setValue(RecentKeyboardInteraction.SHOWN_KEYBOARD);
      mImm.showSoftInputFromInputMethod(token, flags);
    }

    public void showStatusIcon(IBinder windowToken, String packageName, int resId) {
      mImm.showStatusIcon(windowToken, packageName, resId);
    }

    public boolean switchToLastInputMethod(IBinder token) {
      return mImm.switchToLastInputMethod(token);
    }

    public boolean switchToNextInputMethod(IBinder token, boolean onlyCurrentIme) {
      return mImm.switchToNextInputMethod(token, onlyCurrentIme);
    }

    /**
     * Toggles leave the marker unchanged, so isKeyboardRecentlyShown and isKeyboardRecentlyHidden
     * do not reflect them.
     */
    public void toggleSoftInput(int showFlags, int hideFlags) {
      mImm.toggleSoftInput(showFlags, hideFlags);
    }

    public void toggleSoftInputFromWindow(IBinder windowToken, int showFlags, int hideFlags) {
      mImm.toggleSoftInputFromWindow(windowToken, showFlags, hideFlags);
    }

    public void updateCursor(View view, int left, int top, int right, int bottom) {
      mImm.updateCursor(view, left, top, right, bottom);
    }

    public void updateExtractedText(View view, int token, ExtractedText text) {
      mImm.updateExtractedText(view, token, text);
    }

    public void updateSelection(View view, int selStart, int selEnd, int candidatesStart, int candidatesEnd) {
      mImm.updateSelection(view, selStart, selEnd, candidatesStart, candidatesEnd);
    }

    public void viewClicked(View view) {
      mImm.viewClicked(view);
    }
  }
}
