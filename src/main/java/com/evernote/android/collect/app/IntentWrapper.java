/*
 * Pairs an Intent with whether it targets an activity or a service, so send can launch it through
 * the matching Context call.
 */
package com.evernote.android.collect.app;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.common.app.connector.EvernoteAppStatelessAdapter;

public class IntentWrapper {
  public final Intent mIntent;
  public final Type mType;

  public IntentWrapper(Intent intent, Type type) {
    mIntent = intent;
    mType = type;
  }

  public Intent getIntent() {
    return mIntent;
  }

  public Type getType() {
    return mType;
  }

  public void send(@NonNull Context context, @Nullable Intent original) {
    // Before launch, copyAccount is applied from the original intent to the wrapped one; a null
    // original skips this step and the intent is sent as is.
    if (original != null) {
      EvernoteAppStatelessAdapter.Holder.get(context)
          .copyAccount(original, mIntent);
    }

    switch (mType) {
      case ACTIVITY:
        context.startActivity(mIntent);
        break;
      case SERVICE:
        context.startService(mIntent);
        break;
      default:
        throw new IllegalStateException("not implemented");
    }
  }

  public enum Type {
    ACTIVITY, SERVICE
  }
}
