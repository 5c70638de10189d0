/*
 * Decides whether three time-limited promotions should appear: a replaced entrance icon, a popup
 * and an entrance red dot. Each check reads an on/off flag from ConfigurationManager, then a start
 * and end time that isEffectiveDate parses with simple24HourFormat. The icon and popup checks then
 * pull image URLs out of a JSON payload. changeEntranceIcon and showPopup store their results in
 * this object's mutable fields as a side effect, so code reading those fields must call the
 * matching check first. Pref values record the last payload or time window seen, and counters
 * reset when that configuration changes.
 */
package com.obnevio.discoveryinxiang

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.config.ConfigurationManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import timber.log.Timber

object EverhubDoubleEleven {

    // ===配置字段 begin===
    const val EVERHUB_ENTRANCE_RED_SHOW: String = "everhub_entrance_red_show"
    const val EVERHUB_ENTRANCE_RED_START: String = "everhub_entrance_red_start"
    const val EVERHUB_ENTRANCE_RED_END: String = "everhub_entrance_red_end"
    const val EVERHUB_ENTRANCE_ICON_SHOW: String = "everhub_entrance_icon_show"
    const val EVERHUB_ENTRANCE_ICON_START: String = "everhub_entrance_icon_start"
    const val EVERHUB_ENTRANCE_ICON_END: String = "everhub_entrance_icon_end"
    const val EVERHUB_ENTRANCE_ICON_SOURCEURL: String = "everhub_entrance_icon_sourceurl"
    const val EVERHUB_POP_SHOW: String = "everhub_pop_show"
    const val EVERHUB_POP_START: String = "everhub_pop_start"
    const val EVERHUB_POP_END: String = "everhub_pop_end"
    const val EVERHUB_POP_SOURCEURL: String = "everhub_pop_sourceurl"
    const val EVERHUB_POP_COUNT: String = "everhub_pop_count"
    const val EVERHUB_POP_INTERVAL: String = "everhub_pop_interval"
    // ===配置字段 end===

    @JvmField
    val simple24HourFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Milliseconds from now until the icon end time; it is set only after both icon URLs are
     * found.
     */
    var changeLong: Long = 0//图标变更倒计时
    /**
     * If JSON parsing throws, both URL fields keep whatever an earlier call stored.
     */
    var unselectedUrl = ""
    var selectedUrl = ""


    /**
     * Returns true only when the flag is on, now is inside the time window, both URLs are
     * non-empty and the end time is still ahead; on the way it updates the URL fields, changeLong
     * and the stored payload.
     */
    fun changeEntranceIcon(): Boolean {
        val changeIcon = ConfigurationManager.getInstance()
            .getConfig(EVERHUB_ENTRANCE_ICON_SHOW, false)

        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "entranceIcon: changeIcon = $changeIcon")
        }
        if (!changeIcon) {
            return false
        }

        val startTime = ConfigurationManager.getInstance()
            .getConfig(EVERHUB_ENTRANCE_ICON_START, "")
        val endTime = ConfigurationManager.getInstance()
            .getConfig(EVERHUB_ENTRANCE_ICON_END, "")

        // An empty or malformed time string fails to parse, so a missing start or end turns the
        // icon off.
        val effectiveDate = isEffectiveDate(startTime, endTime)
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "entranceIcon: startTime = $startTime, endTime = $endTime, isEffective = $effectiveDate")
        }
        if (!effectiveDate) {
            return false
        }

        val sourceUrl = ConfigurationManager.getInstance()
            .getConfig(EVERHUB_ENTRANCE_ICON_SOURCEURL, "")
        if (TextUtils.isEmpty(sourceUrl)) {
            return false
        } else {
            try {
                // The path is unselected or selected, then the size from getIconSize, then
                // "light", then "phone"; a missing level makes optJSONObject return null, the
                // chained call throws, and the catch below swallows it.
                val jsonObject = JSONObject(sourceUrl)
                val iconSize = getIconSize()
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "IconSize iconSize = $iconSize")
                }
                /***************************================
                 * unselect上层的key为"unselected" select上层的key为"selected"
                 * 下层的size key为"1x"/"2x"/"3x"/"4x"
                 * 然后是背景类型("light")
                 * 然后是设备类型("phone")
                 ***************************================*/
                unselectedUrl = jsonObject.optJSONObject("unselected")
                        .optJSONObject(iconSize).optJSONObject("light")
                        .optString("phone")
                selectedUrl = jsonObject.optJSONObject("selected")
                        .optJSONObject(iconSize).optJSONObject("light")
                        .optString("phone")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "entranceIcon: unselectedUrl = $unselectedUrl, selectedUrl = $selectedUrl")
            }
            if (unselectedUrl.isEmpty() || selectedUrl.isEmpty()) {
                return false
            }



            // Writes the raw payload only when it differs from the stored one.
            if (sourceUrl != Pref.EVERHUB_ENTRANCE_ICON_URL.value) {
                Pref.EVERHUB_ENTRANCE_ICON_URL.value = sourceUrl
            }

            val date: Date
            //距离结束时间还有多久
            date = try {
                simple24HourFormat.parse(endTime)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            val currentDate = Date()
            // For example, an end time two hours away gives 7,200,000. If now equals the end time
            // exactly, isEffectiveDate passes but changeLong is 0, so the method returns false.
            changeLong = date.time - currentDate.time
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "entranceIcon: changeLong = $changeLong")
            }
            if (changeLong > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Maps screen density to a payload size key: 640 dpi and up gives "4x", 480 to 639 gives "3x",
     * 320 to 479 gives "2x", and anything lower gives "1x". For example, 440 dpi gives "2x".
     */
    fun getIconSize(): String {
        //判断当前手机屏幕size
        val application = Evernote.getEvernoteApplicationContext()
        val displayMetrics = application.resources.displayMetrics
        val densityDpi = displayMetrics.densityDpi
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "IconSize densityDpi = $densityDpi")
        }
        return if (densityDpi >= 320 * 2) {
            "4x"
        } else if (densityDpi >= 160 * 3) {
            "3x"
        } else if (densityDpi >= 160 * 2) {
            "2x"
        } else {
            "1x"
        }
    }

    /**
     * Returns false when either string fails to parse; otherwise now must lie strictly between
     * start and end, or match one of them to the millisecond. If start is after end, the result is
     * false except on an exact match.
     */
    fun isEffectiveDate(currentStartTime: String, currentEndTime: String): Boolean {
        val calendar = Calendar.getInstance()
        val currentDate: Date = calendar.time
        val startDate: Date
        val endDate: Date
        //配置 开始 结束时间
        try {
            startDate = simple24HourFormat.parse(currentStartTime)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        try {
            endDate = simple24HourFormat.parse(currentEndTime)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // The parsed times have minute precision, so equality holds only on that exact
        // millisecond; the range test below handles every other case.
        if (currentDate.time == startDate.time || currentDate.time == endDate.time) {
            return true
        }

        val begin = Calendar.getInstance()
        begin.time = startDate

        val end = Calendar.getInstance()
        end.time = endDate

        // For example, with start 10:00 and end 12:00, a time of 11:30 gives true and 12:01 gives
        // false.
        return calendar.after(begin) && calendar.before(end)
    }

    /**
     * The popup URLs always come from the "3x" entry, whatever the screen density.
     */
    var portraitUrl = ""
    var landscapeUrl = ""
    var totalCount = 0//总弹出次数
    /**
     * Minutes, converted from the configured hours.
     */
    var interval = 0L //弹出间隔(分钟)
    /**
     * Returns true when the popup is enabled and inside its window, both URLs exist, the show
     * count is below totalCount, it has not already shown, and enough time has passed since the
     * last dismissal.
     */
    fun showPopup(): Boolean {
        val popupShow = ConfigurationManager.getInstance().getConfig(EVERHUB_POP_SHOW, false)
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "popup: showPopup = $popupShow")
        }
        if (!popupShow) {
            return false
        }
        val startTime = ConfigurationManager.getInstance().getConfig(EVERHUB_POP_START, "")
        val endTime = ConfigurationManager.getInstance().getConfig(EVERHUB_POP_END, "")

        val effectiveDate = isEffectiveDate(startTime, endTime)
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "popup: startTime = $startTime, endTime = $endTime, isEffective = $effectiveDate")
        }
        if (!effectiveDate) {
            return false
        }
        val sourceUrl = ConfigurationManager.getInstance()
            .getConfig(EVERHUB_POP_SOURCEURL, "")

        if (TextUtils.isEmpty(sourceUrl)) {
            return false
        }
        try {
            val jsonObject = JSONObject(sourceUrl)
            portraitUrl = jsonObject.optJSONObject("portrait")
                    .optJSONObject("3x")
                    .optJSONObject("light")
                    .optString("phone")
            landscapeUrl = jsonObject.optJSONObject("landscape")
                    .optJSONObject("3x")
                    .optJSONObject("light")
                    .optString("phone")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "popup: portraitUrl = $portraitUrl, landscapeUrl = $landscapeUrl")
        }
        if (portraitUrl.isEmpty() || landscapeUrl.isEmpty()) {
            return false
        }

        //重置弹过次数
        if (sourceUrl != Pref.EVERHUB_POPUP_ICON_URL.value) {
            // A new payload clears the dismiss time, count and shown flag. A dismiss time of 0
            // makes the interval check below pass at once.
            Pref.EVERHUB_POPUP_ICON_URL.value = sourceUrl
            Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.value = 0L
            Pref.EVERHUB_POPUP_SHOW_COUNT.value = 0
            Pref.EVERHUB_POPUP_SHOW.value = false
        }
        val hasShowCount = Pref.EVERHUB_POPUP_SHOW_COUNT.value
        // The default of 0 means a missing count config blocks the popup, because any stored count
        // is at least 0.
        totalCount = ConfigurationManager.getInstance()
            .getConfig(EVERHUB_POP_COUNT, 0)

        //配置间隔单位为小时，换算成分钟
        interval = ((ConfigurationManager.getInstance()
            .getConfig(EVERHUB_POP_INTERVAL, "")
            .toFloatOrNull() ?: 0f) * 60).toLong()

        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "popup: hasShowCount = $hasShowCount, totalCount = $totalCount, interval = $interval")
        }
        // This object only reads or resets the show count; nothing here increases it.
        if (hasShowCount >= totalCount) {
            return false
        }

        // Once this flag is set, it blocks the popup until a different payload resets it above.
        if (Pref.EVERHUB_POPUP_SHOW.value) {//已经弹过
            return false
        }

        // This local value shadows the field, so this.interval below refers to the configured
        // minutes. For example, "1.5" hours becomes 90 minutes; a dismissal 100 minutes ago gives
        // 6,000,000 ms, which is more than 5,400,000, so the result is true. An empty or
        // non-numeric config becomes 0.
        val interval = Date().time - Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.value

        return interval > this.interval * 60 * 1000

    }

    /**
     * 入口小红点
     */
    fun showRedPoint(): Boolean {
        // Shows the red dot at most once for each distinct start and end pair, and only inside
        // that window.
        val redShow = ConfigurationManager.getInstance()
            .getConfig(EVERHUB_ENTRANCE_RED_SHOW, false)
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "redPoint: showRedPoint = $redShow")
        }
        if (!redShow) {
            return false
        }
        val dateTimeStr = Pref.EVERHUB_RED_POINT_START_END.value
        // The stored value has the form "start/end", as written below; the config times contain no
        // slash, so the split yields exactly those two parts.
        val storedDateTime = dateTimeStr.split("/")
        val storedStartTime = storedDateTime[0]
        val storedEndTime = storedDateTime[1]


        val currentStartTime = ConfigurationManager.getInstance()
            .getConfig(EVERHUB_ENTRANCE_RED_START, "")
        val currentEndTime = ConfigurationManager.getInstance()
            .getConfig(EVERHUB_ENTRANCE_RED_END, "")

        val effectiveDate = isEffectiveDate(currentStartTime, currentEndTime)
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "redPoint: startTime = $currentStartTime, endTime = $currentEndTime, isEffective = $effectiveDate")
        }
        if (!effectiveDate) {
            return false
        }

        //判断新配置不等，就把次数置0
        if (currentStartTime != storedStartTime || currentEndTime != storedEndTime) {
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "redPoint: new value")
            }
            Pref.EVERHUB_RED_POINT_START_END.value = "$currentStartTime/$currentEndTime"
            Pref.EVERHUB_RED_POINT_SHOW_COUNT.value = 0
        }

        // The count is only read or reset here, so the method keeps returning true while it stays
        // 0.
        if (Pref.EVERHUB_RED_POINT_SHOW_COUNT.value >= 1) {
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "redPoint: already shown")
            }
            //显示过就不再显示
            return false
        }
        return true
    }
}
