/*
 * Preference activity that holds a chosen AppAccount and shares it with an
 * AppAccountProviderPlugin. Every start-activity override passes its intent through the plugin's
 * addAccountIfNecessary before launching it. New intents reach the plugin before the superclass
 * sees them, and permission results go to PermissionManager before normal handling.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;

/**
 * An activity to show preferences.
 */
public class EnPreferenceActivity extends AppCompatPreferenceActivity
    implements AppAccountProviderPlugin.AccountDependent {

  public final static Logger LOGGER = Logger.getLogger(EnPreferenceActivity.class);

  /**
   * Starts as the global account manager's current account until setAccount replaces it.
   */
  @NonNull private AppAccount mAccount = Global.accountManager().getAccount();
  private final AppAccountProviderPlugin<EnPreferenceActivity> mAccountProviderPlugin = new AppAccountProviderPlugin<>(this);

  @Override
  public final void setAccount(@NonNull AppAccount account, boolean recreate) {
    // The account is stored before the plugin is told, so getAccount already returns the new
    // account while the plugin handles it.
    mAccount = account;
    mAccountProviderPlugin.setAccount(account, recreate);
  }

  @Override
  @NonNull
  public final AppAccount getAccount() {
    return mAccount;
  }

  @Override
  public void startActivities(Intent[] intents, Bundle options) {
    for (Intent intent : intents) {
      // Each intent in the array is passed to the plugin; the array itself, not a returned intent,
      // is what reaches the superclass.
      mAccountProviderPlugin.addAccountIfNecessary(intent);
    }
    super.startActivities(intents, options);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
    super.startActivityForResult(mAccountProviderPlugin.addAccountIfNecessary(intent), requestCode, options);
  }

  @Override
  public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
    super.startActivityFromChild(child, mAccountProviderPlugin.addAccountIfNecessary(intent), requestCode, options);
  }

  @Override
  public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
    return super.startActivityIfNeeded(mAccountProviderPlugin.addAccountIfNecessary(intent), requestCode, options);
  }

  @CallSuper
  @Override
  public void onNewIntent(Intent intent) {
    // The plugin sees the new intent before the superclass handles it.
    mAccountProviderPlugin.onNewIntent(intent);
    super.onNewIntent(intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Reports that this activity listens to account changes; the matching onActiveAccountChanged
   * callback is left empty here.
   */
  @Override public boolean isListeningToAccountChanges() {
    return true;
  }

  @Override public void onActiveAccountChanged(@NonNull AppAccount account) {

  }
}
