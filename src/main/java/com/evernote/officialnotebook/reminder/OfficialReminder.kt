/*
 * Fetches two server reminders for the logged-in account, one for the official notebook entry and
 * one for its menu, and decides whether each should be shown. Each fetch parses the reply and, for
 * an active reminder whose start time in seconds has passed, keeps that time in memory and calls
 * the caller's refresh callback. The caller then asks the matching isShow method, which compares
 * the kept time with the last time saved as read in shared preferences. The matching click method
 * saves the kept time as read. The kept times start at 0, so nothing shows until a fetch succeeds.
 */
package com.evernote.officialnotebook.reminder

import android.util.Log
import com.evernote.Evernote
import com.evernote.util.Global
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import com.obnevio.utils.SharedPrefUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * <p>
 * 描述：官方笔记本Entry&Menu提醒
 */
object OfficialReminder {
    const val TAG = "OfficialReminder"
    //官方笔记本Entry提醒
    const val SP_LAST_OFFICIAL_REMINDER_STARTTIME = "sp_last_official_reminder_starttime"
    const val OFFICIAL_REMINDER = "/officialNotebook/RESTful/client/v1/reminder/entry/client/4"
    /**
     * Start time in seconds of the latest active entry reminder. Only a successful fetch sets it,
     * and 0 means none is known.
     */
    var CURRENT_OFFICIAL_TIME = 0L

    //官方笔记本Menu入口提醒
    const val SP_LAST_OFFICIAL_REMINDER_STARTTIME_MENU = "sp_last_official_reminder_starttime_menu"
    const val OFFICIAL_REMINDER_MENU = "/officialNotebook/RESTful/client/v1/reminder/menu"
    var CURRENT_OFFICIAL_TIME_MENU = 0L


    /**
     * Saves the in-memory start time as read; if no fetch has succeeded yet, the saved value is 0.
     */
    fun clickOfficialReminder() {
        //表示已读
        SharedPrefUtils.putLong(Evernote.getEvernoteApplicationContext(), SP_LAST_OFFICIAL_REMINDER_STARTTIME, CURRENT_OFFICIAL_TIME)
    }

    fun clickOfficialReminderMenu() {
        //表示已读
        SharedPrefUtils.putLong(Evernote.getEvernoteApplicationContext(), SP_LAST_OFFICIAL_REMINDER_STARTTIME_MENU, CURRENT_OFFICIAL_TIME_MENU)
    }

    /**
     * 获取官方笔记本entry提醒
     *
     * @param callback 回调
     *
     * startTime:开始时间
     * isActive:为false时不做显示
     */
    fun getOfficialReminder(callback: IOfficialReminder) {
        // With no logged-in account no request is sent and the callback never fires.
        if (!Global.accountManager().account.isLoggedIn) return
        val url = Global.accountManager().account.info().serviceUrl + OFFICIAL_REMINDER
        Log.d(TAG + " url:", url)
        HttpRequest.getInstance().get().url(url).enqueue(object : HttpRequestResponse() {
            override fun onFailure(statusCode: Int, error: String) {
                Log.d(TAG + " onFailure:", error)
            }

            override fun onSuccess(statusCode: Int, response: String) {
                // Non-200 replies are dropped without calling the callback.
                if (statusCode != 200) return
                try {
                    val jsonObject = JSONObject(response)
                    // A missing or non-object reminder field ends handling.
                    val reminderObject = jsonObject.optJSONObject("reminder") ?: return
                    // optBoolean yields false and optLong yields 0 when the field is absent, so a
                    // reply without isActive is never shown.
                    val isActive = reminderObject.optBoolean("isActive")
                    val startTime = reminderObject.optLong("startTime")
                    // Times are in seconds, for example: now 5000 and startTime 4000 with isActive
                    // true stores 4000 and refreshes. A startTime of 6000 is ignored and the
                    // earlier value is kept.
                    if (System.currentTimeMillis() / 1000 > startTime && isActive) {
                        //这里才是最新的时间
                        CURRENT_OFFICIAL_TIME = startTime
                        callback.refresh()
                    }
                } catch (e: JSONException) {
                    // Malformed JSON is only printed, and the stored time is left unchanged.
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * 获取官方笔记本Menu入口提醒
     *
     * @param callback 回调
     *
     * startTime:开始时间
     * isActive:为false时不做显示
     */
    fun getOfficialReminderMenu(callback: IOfficialReminder) {
        if (!Global.accountManager().account.isLoggedIn) return
        val url = Global.accountManager().account.info().serviceUrl + OFFICIAL_REMINDER_MENU
        Log.d(TAG + " url:", url)
        HttpRequest.getInstance().get().url(url).enqueue(object : HttpRequestResponse() {
            override fun onFailure(statusCode: Int, error: String) {
                Log.d(TAG + " onFailure:", error)
            }

            override fun onSuccess(statusCode: Int, response: String) {
                if (statusCode != 200) return
                try {
                    val jsonObject = JSONObject(response)
                    val reminderObject = jsonObject.optJSONObject("reminder") ?: return
                    val isActive = reminderObject.optBoolean("isActive")
                    val startTime = reminderObject.optLong("startTime")
                    // Same rule as the entry fetch, but it writes the menu time.
                    if (System.currentTimeMillis() / 1000 > startTime && isActive) {
                        //这里才是最新的时间
                        CURRENT_OFFICIAL_TIME_MENU = startTime
                        callback.refresh()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * With a current time of 4000 and a saved read time of 3000 this returns true. After
     * clickOfficialReminder saves 4000 it returns false until a different start time is fetched.
     */
    fun isShowOfficialReminder(): Boolean {
        val readTime = SharedPrefUtils.getLong(Evernote.getEvernoteApplicationContext(), SP_LAST_OFFICIAL_REMINDER_STARTTIME, 0)
        val nowTime = System.currentTimeMillis() / 1000
        //当前时间大于 返回的startTime，并且和本地时间不同,startTime必须>0
        return nowTime > CURRENT_OFFICIAL_TIME && CURRENT_OFFICIAL_TIME != readTime && CURRENT_OFFICIAL_TIME > 0
    }

    fun isShowOfficialReminderMenu(): Boolean {
        var readTime = SharedPrefUtils.getLong(Evernote.getEvernoteApplicationContext(), SP_LAST_OFFICIAL_REMINDER_STARTTIME_MENU, 0)
        val nowTime = System.currentTimeMillis() / 1000
        // With no saved read time, the current menu time is stored as read. The first menu
        // reminder seen therefore never shows, and only a later, different start time does.
        if (readTime == 0L) {
            SharedPrefUtils.putLong(Evernote.getEvernoteApplicationContext(), SP_LAST_OFFICIAL_REMINDER_STARTTIME_MENU, CURRENT_OFFICIAL_TIME_MENU)
            readTime = CURRENT_OFFICIAL_TIME_MENU
        }
        //当前时间大于 返回的startTime，并且和本地时间不同,startTime必须>0
        return nowTime > CURRENT_OFFICIAL_TIME_MENU && CURRENT_OFFICIAL_TIME_MENU != readTime && CURRENT_OFFICIAL_TIME_MENU > 0
    }

    /**
     * Implemented by callers to redraw once a new start time has been stored.
     */
    interface IOfficialReminder {
        fun refresh()
    }

}
