package com.evernote.util;

import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.client.AppAccount;

import java.util.Map;

/**
 * Writes are buffered in one shared Editor until apply(). Reads go straight to the
 * SharedPreferences, so buffered changes are not seen until apply().
 */
public class SessionTrackerDataProductionContainer implements SessionTracker.SessionTrackerDataContainer {

    public SharedPreferences mSharedPreferences = null;
    public SharedPreferences.Editor mEditor = null;

    /**
     * @deprecated use {@link SessionTrackerDataProductionContainer#SessionTrackerDataProductionContainer(AppAccount)}
     */
    @Deprecated
    public SessionTrackerDataProductionContainer() {
        this.mSharedPreferences =  this.getPreferences(FILE_NAME);
    }

    public SessionTrackerDataProductionContainer(AppAccount appAccount) {
        // Per-account file, named with the account's user id as a prefix.
        this.mSharedPreferences = this.getPreferences(appAccount.getUserId() + "_" + FILE_NAME);
    }

    public final SharedPreferences getPreferences(String name) {
        return Preferences.getPreferences(Evernote.getEvernoteApplicationContext(), name);
    }

    public final void initEditor() {
        if(mEditor != null) {
            return;
        }
        mEditor = this.mSharedPreferences.edit();
    }

    @Override
    public SessionTracker.SessionTrackerDataContainer putInt(String key, int value) {
        this.initEditor();
        this.mEditor.putInt(key, value);
        return this;
    }

    @Override
    public SessionTracker.SessionTrackerDataContainer putLong(String key, long value) {
        this.initEditor();
        this.mEditor.putLong(key, value);
        return this;
    }

    @Override
    public SessionTracker.SessionTrackerDataContainer remove(String key) {
        this.initEditor();
        this.mEditor.remove(key);
        return this;
    }

    @Override
    public SessionTracker.SessionTrackerDataContainer clear() {
        this.initEditor();
        this.mEditor.clear();
        return this;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return this.mSharedPreferences.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return this.mSharedPreferences.getLong(key, defaultValue);
    }

    /**
     * The editor is dropped after applying, so the next write starts a fresh one. Calling apply()
     * with no pending writes does nothing.
     */
    @Override
    public void apply() {
        if (this.mEditor != null) {
            this.mEditor.apply();
            this.mEditor = null;
        }
    }

    /**
     * Copies the values of the shared, pre multi-account preferences into this account's preferences.
     */
    public void upgradeFromPreMultiAcct() {
        // Reads the unprefixed file shared by all accounts and copies its entries into this
        // account's file.
        SharedPreferences pplusPreferences = this.getPreferences(FILE_NAME);
        Map<String, ?> values = pplusPreferences.getAll();
        AppUpgradeHelper.loadAll(this.mSharedPreferences, values);
    }
}
