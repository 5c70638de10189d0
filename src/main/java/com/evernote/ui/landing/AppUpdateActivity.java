/*
 * Shows an app-update prompt. Each time the screen resumes, it stores a preference flag saying the
 * reminder was shown and logs a "shown" event. Its two buttons log "dismiss" or "update", and both
 * then finish the activity; only the update button first hands off to
 * MarketUtils.updateCurrentApp.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.Preferences;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.GATracker;
import com.evernote.common.util.MarketUtils;
import com.obnevio.everconnection.R;

public class AppUpdateActivity extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.app_update_activity);
    // Must follow setContentView, because findViewById searches the inflated layout and would find
    // no buttons before it.
    setButtonListeners();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      // The shared PermissionManager sees the result before the default Activity handling runs.
      PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // This runs on every resume, not just on first creation, so returning to the screen writes the
    // flag and logs "shown" again.
    Preferences.writeBoolean("APP_UPDATE_REMINDER_SHOWN", true);
    GATracker.trackEvent("app_update", "unregistered_users_update_dialog", "shown");
  }

  public final void setButtonListeners()
  {
    findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GATracker.trackEvent("app_update", "unregistered_users_update_dialog", "dismiss");
        finish();
      }
    });

    findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GATracker.trackEvent("app_update", "unregistered_users_update_dialog", "update");
        MarketUtils.updateCurrentApp(AppUpdateActivity.this);
        finish();
      }
    });
  }
}
