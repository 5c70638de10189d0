/*
 * BillingPreference whose storage is the shared no-op SharedPreferences instance.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.client.AppAccount;
import com.evernote.util.SharedPreferencesNoOp;

public class BillingPreferenceNoOp extends BillingPreference {

    public BillingPreferenceNoOp() {
        // Nulls work here because the base constructor's getSharedPreference call reaches the
        // override below, which ignores them.
        super(null, null);
    }

    @Override
    public SharedPreferences getSharedPreference(Context context, AppAccount account) {
        return SharedPreferencesNoOp.INSTANCE;
    }
}
