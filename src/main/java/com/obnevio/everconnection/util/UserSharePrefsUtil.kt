/*
 * Wraps a SharedPreferences file whose name includes the current account's user id. getInstance
 * checks the current user on every call and reopens the file when the user changes, so each typed
 * getter and setter reads or writes the active user's store. Writes use apply, so they are queued
 * asynchronously rather than confirmed.
 */
package com.obnevio.everconnection.util

import android.content.Context
import android.content.SharedPreferences
import com.evernote.Evernote
import com.evernote.util.Global

object UserSharePrefsUtil {

    /**
     * This is the id the cached instance was opened for, and it stays null until the first
     * getInstance call.
     */
    @JvmField
    var userId: Int? = null
    @JvmField
    var instance: SharedPreferences? = null


    @Synchronized
    fun getInstance(): SharedPreferences {
        //每次都需要判断是不是当前用户，
        //如果是当前用户的话才能去获取当前instance，否则需要重新获取一下
        val currentUserId = Global.accountManager().account.userId
        // A different user, such as id 5 after id 3, switches to EverConnectionSharedPrefs_5.
        // userId must be set before initSharedPreferences reads it.
        if (userId == null || currentUserId != userId) {
            userId = Global.accountManager().account.userId
            instance = initSharedPreferences()
        } else if (instance == null) {
            instance = initSharedPreferences()
        }
        return instance!!
    }


    /**
     * Uses the userId field rather than querying the account, so callers should go through
     * getInstance, which sets it first.
     */
    fun initSharedPreferences(): SharedPreferences {
        return Evernote.getEvernoteApplicationContext()
            .getSharedPreferences("EverConnectionSharedPrefs_$userId", Context.MODE_PRIVATE)
    }

    //=================================public method=======================================

    @JvmStatic
    fun clear() {
        getInstance().edit().clear().apply()
    }

    @JvmStatic
    fun remove(key: String) {
        getInstance().edit().remove(key).apply()
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        getInstance().edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return getInstance().getBoolean(key, defValue)
    }

    @JvmStatic
    fun putInt(key: String, value: Int) {
        getInstance().edit().putInt(key, value).apply()
    }

    @JvmStatic
    fun getInt(key: String, defValue: Int): Int {
        return getInstance().getInt(key, defValue)
    }


    @JvmStatic
    fun putString(key: String, value: String) {
        getInstance().edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getString(key: String): String {
        // Missing keys and stored nulls both come back as an empty string.
        return getInstance().getString(key, "") ?: ""
    }

    @JvmStatic
    fun getString(key: String, defValue: String): String {
        return getInstance().getString(key, defValue) ?: defValue
    }

    @JvmStatic
    fun putLong(key: String, value: Long) {
        getInstance().edit().putLong(key, value).apply()
    }

    @JvmStatic
    fun getLong(key: String, defValue: Long): Long {
        return getInstance().getLong(key, defValue)
    }
}
