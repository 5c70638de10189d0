/*
 * A chainable builder around one Intent that targets an activity class through the application
 * context. Each with method changes that same Intent and returns this. The extra setters skip null
 * values, so the key stays absent rather than holding null. start and startForResult launch the
 * Intent as built so far, and getBoolean reads a flag with a null-safe fallback.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;

import java.io.Serializable;
import java.util.ArrayList;

public class IntentHelper {

    public final Intent mIntent;

    public IntentHelper(Class<? extends Activity> clazz) {
        mIntent = new Intent();
        mIntent.setClass(Evernote.getEvernoteApplicationContext(), clazz);
    }

    public static IntentHelper forActivity(Class<? extends Activity> clazz) {
        return new IntentHelper(clazz);
    }

    public IntentHelper(Class<? extends Activity> clazz, Intent intent) {
        // This copies the given intent's contents, and the target component is then replaced with
        // clazz.
        mIntent = new Intent(intent);
        mIntent.setClass(Evernote.getEvernoteApplicationContext(), clazz);
    }

    /**
     * This returns the live Intent rather than a copy, so later with calls still change it.
     */
    public Intent get() {
        return mIntent;
    }

    public void start(Context context) {
        context.startActivity(mIntent);
    }

    public void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(mIntent, requestCode);
    }

    public void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(mIntent, requestCode);
    }

    /**
     * A null account leaves the intent unchanged.
     */
    public IntentHelper withAccount(@Nullable AppAccount appAccount) {
        if (appAccount != null) {
            Global.accountManager().putAccount(mIntent, appAccount);
        }
        return this;
    }

    public IntentHelper withData(Uri data) {
        mIntent.setData(data);
        return this;
    }

    public IntentHelper withExtra(String key, Serializable value) {
        if (value != null) {
            mIntent.putExtra(key, value);
        }
        return this;
    }

    public IntentHelper withExtra(String key, String value) {
        if (value != null) {
            mIntent.putExtra(key, value);
        }
        return this;
    }

    public IntentHelper withExtra(String key, Parcelable value) {
        if (value != null) {
            mIntent.putExtra(key, value);
        }
        return this;
    }

    public IntentHelper withExtra(String key, ArrayList<? extends Parcelable> value) {
        if (value != null) {
            mIntent.putParcelableArrayListExtra(key, value);
        }
        return this;
    }

    public IntentHelper withFlag(int flag) {
        mIntent.addFlags(flag);
        return this;
    }

    /**
     * Returns defaultValue both when the intent is null and when the key is missing.
     */
    public static boolean getBoolean(@Nullable Intent intent, @NonNull String key, boolean defaultValue) {
        return intent != null
                ? intent.getBooleanExtra(key, defaultValue)
                : defaultValue;
    }
}
