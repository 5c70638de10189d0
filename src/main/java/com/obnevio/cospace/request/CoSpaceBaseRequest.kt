/*
 * Builds JSON request bodies for the collaboration-space API and keeps a local record of each
 * space's update counts in shared preferences. That record is one JSON document holding a list of
 * per-space entries. Every writer reads the whole document, changes or adds one entry (or
 * several), and writes the whole document back. Writers do this while holding the lock on the
 * CoSpaceBaseRequest class object, so that two writers cannot interleave their read and write
 * steps. The class also checks whether a request may be sent (login, feature switch, network) and
 * supplies the current session token as an Observable.
 */
package com.obnevio.cospace.request

import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.cospace.bean.SpaceProto
import com.obnevio.retrofit.bean.cospace.SpaceBean
import com.obnevio.retrofit.callback.IRetrofitAnyCallback
import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler
import com.obnevio.share.utils.ShareUtils
import com.obnevio.utils.SharedPrefUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info

/**
 * Open so request classes can extend it and share the body builder, the update-count store and the
 * pre-request checks; the uppercase values below are request body field names.
 */
open class CoSpaceBaseRequest : AnkoLogger {
    //空间
    val SPACE_ID = "spaceId"
    //时间戳
    val TIMESTAMP = "timestamp"
    val KEY = "key"
    //用户id
    val REQUEST_USER_ID = "requestUserId"
    //手机号
    val PHONE = "phone"
    //邮件
    val EMAIL = "email"
    //角色
    val ROLE = "role"
    //更新数
    val UPDATE_COUNT = "updateCount"
    //Space 本地资料
    val CLIENT_SPACE_IDS = "clientSpaceIds"
    //偏移量
    val OFFSET = "offset"
    //文件实体
    val ENTITY_LIST_DATA = "entityListData"
    //目标笔记本guid
    val TARGET_NOTE_BOOK_GUID = "targetNotebookGuid"
    //笔记guid
    val NOTE_GUID = "noteGuid"


    /**
     * Numeric codes for entity kinds, where 0 means no valid entity.
     */
    object EntityType {
        // Invalid Entity ==> 0
        const val ENTITY_NONE: Int = 0

        // Space Entity ==> 1
        const val SPACE: Int = 1

        // Space Note Book Entity ==> 2
        const val SPACE_NOTEBOOK: Int = 2

        // Space Note Entity ==> 3
        const val SPACE_NOTE: Int = 3

        // Space Member Entity ==> 4
        const val SPACE_MEMBER: Int = 4

        // Space Tombstone Entity ==> 5
        const val SPACE_TOMBSTONE: Int = 5
    }

    /**
     * Serializes with a fresh Gson each call; a serialization failure is logged and yields an
     * empty string rather than an exception.
     */
    fun beanToJson(person: Serializable): String {
        val result: String
        try {
            val gson = Gson()
            result = gson.toJson(person)
        } catch (e: Exception) {
            info(e.toString())
            // Any write that stores this empty result causes the next querySpaceUpdateCount to
            // start from an empty record.
            return ""
        }
        return result
    }

    /**
     * Returns null both when parsing throws and when Gson yields null, which it does for an empty
     * string; callers must supply their own fallback.
     */
    fun <T> jsonToBean(json: String, classOfT: Class<T>): T? {
        return try {
            val gson = Gson()
            return gson.fromJson(json, classOfT)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 封装网络请求的通用请求参数
     */
    fun createBody(vararg bodyPairs: Pair<String, Any>): JsonObject {
        // Values are added in argument order, so a repeated key keeps the later value. Values of
        // any type not matched below, such as Double or a data object, are silently left out of
        // the body.
        val map = JsonObject()

        bodyPairs.forEach {
            val any = it.second

            when (any) {
                is String -> {
                    map.addProperty(it.first, any)
                }
                is Int -> {
                    map.addProperty(it.first, any)
                }
                is Boolean -> {
                    map.addProperty(it.first, any)
                }
                is Long -> {
                    map.addProperty(it.first, any)
                }
                is JsonObject -> {
                    map.add(it.first, any)
                }
                is JsonArray -> {
                    map.add(it.first, any)
                }
            }
        }

        return map
    }

    //协作空间更新数
    private val CO_SPACE = "sp_co_space"
    /**
     * Resolves to "sp_co_space_space_update_count", the single preferences key under which the
     * whole update-count record is stored.
     */
    private val SPACE_UPDATE_COUNT = "${CO_SPACE}_space_update_count"


    /**
     * 插入或更新所属空间的所有单间updateCount，
     */
    fun updateAllUpdateCount(spacebean: SpaceProto?) {
        // A null space changes nothing and schedules no work.
        if (spacebean == null) {
            return
        }

        try {
            // The read, merge and write run on a background thread, so this returns before the
            // values are stored, and a query made right after may still see the old counts.
            doAsync {
                // Locks on the class object rather than the instance, so writers on different
                // CoSpaceBaseRequest objects are serialized too.
                synchronized(CoSpaceBaseRequest::class.java) {
                //空间更新数存储
                val databean = querySpaceUpdateCount()
                var isSelected = false
                // Entries match by space guid; TextUtils.equals treats two nulls as equal, so a
                // null guid matches an entry whose spaceId is null.
                databean.spaces.firstOrNull {
                    TextUtils.equals(spacebean.guid, it.spaceId)
                }?.let {
                    // Overwrites the four counts unconditionally, even with lower values, and
                    // leaves tombstoneUpdateCount as it was.
                    it.spaceUpdateCount = spacebean.spaceUpdateCount
                    it.noteBookUpdateCount = spacebean.notebooksUpdateCount
                    it.notesMetaUpdateCount = spacebean.notesUpdateCount
                    it.memberUpdateCount = spacebean.membersUpdateCount

                    isSelected = true
                }

                if (!isSelected) {
                    val updateCountChild = SpaceUpdateDatabean.UpdateCountChild().apply {
                        spaceId = spacebean.guid
                        spaceUpdateCount = spacebean.spaceUpdateCount
                        noteBookUpdateCount = spacebean.notebooksUpdateCount
                        notesMetaUpdateCount = spacebean.notesUpdateCount
                        memberUpdateCount = spacebean.membersUpdateCount
                    }
                    databean.spaces.add(updateCountChild)
                }

                // The full record, including unchanged entries for other spaces, is written back
                // in one string.
                SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
                }
            }

        } catch (e: Exception) {
            info(e.toString())
            // On failure the stored record is replaced with an empty string, which drops the saved
            // counts for every space.
            SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, "")
        }
    }

    /**
     * 插入空间列表updateCount多值
     */
    fun insertCoSpaceUpdateCount(spaceBean: SpaceBean) {
        try {
            // Runs on the calling thread, unlike updateAllUpdateCount and insertSpaceUpdateCount.
            synchronized(CoSpaceBaseRequest::class.java) {
            val databean = querySpaceUpdateCount()
            // Only spaceUpdateCount is set for each listed space; other counts of existing entries
            // are untouched, and new entries start them at 0. Everything is written once after the
            // loop.
            spaceBean.space.forEach {
                var isSelected = false
                databean.spaces.firstOrNull { space ->
                    TextUtils.equals(it.guid, space.spaceId)
                }?.let { space ->
                    space.spaceUpdateCount = it.spaceUpdateCount
                    isSelected = true
                }

                if (!isSelected) {
                    val updateCountChild = SpaceUpdateDatabean.UpdateCountChild().apply {
                        spaceId = it.guid
                        spaceUpdateCount = it.spaceUpdateCount
                    }
                    databean.spaces.add(updateCountChild)
                }
            }
            SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
            }
        } catch (e: Exception) {
            info(e.toString())
            // As in updateAllUpdateCount, a failure wipes the stored counts for every space.
            SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, "")
        }
    }

    /**
     * 插入单间UpdateCount
     */
    fun insertSpaceUpdateCount(spaceId: String, updateCount: Int) {
        // Asynchronous, and the catch is inside the lock, so a failure is only logged and leaves
        // the stored record as it was.
        doAsync {
            synchronized(CoSpaceBaseRequest::class.java) {
            try {
                //空间更新数存储
                val databean = querySpaceUpdateCount()
                var isSelected = false
                databean.spaces.firstOrNull {
                    TextUtils.equals(spaceId, it.spaceId)
                }?.let {
                    // A plain overwrite, so a lower count replaces a higher one.
                    it.spaceUpdateCount = updateCount
                    isSelected = true
                }

                if (!isSelected) {
                    val updateCountChild = SpaceUpdateDatabean.UpdateCountChild().apply {
                        this.spaceId = spaceId
                        spaceUpdateCount = updateCount
                    }
                    databean.spaces.add(updateCountChild)
                }

                SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
            } catch (e: Exception) {
                info(e.toString())
            }
            }
        }
    }

    /**
     * 插入笔记Meta Count
     */
    fun insertNotesUpdateCount(spaceId: String, updateCount: Int) {
        try {
            synchronized(CoSpaceBaseRequest::class.java) {
            //空间更新数存储
            val databean = querySpaceUpdateCount()
            var isSelected = false
            databean.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }?.let {
                // Counts only move upward: with 5 stored, an update of 3 is ignored and nothing is
                // written, while 7 replaces it and is saved.
                if (it.notesMetaUpdateCount < updateCount) {
                    it.notesMetaUpdateCount = updateCount
                    SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
                }
                isSelected = true
            }

            // A new entry gets only this count; its other counts stay at their default of 0.
            if (!isSelected) {
                val updateCountChild = SpaceUpdateDatabean.UpdateCountChild().apply {
                    this.spaceId = spaceId
                    notesMetaUpdateCount = updateCount
                }
                databean.spaces.add(updateCountChild)
                SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
            }

            }
        } catch (e: Exception) {
            info(e.toString())
        }
    }

    /**
     * 插入笔记本Count
     */
    fun insertNoteBooksUpdateCount(spaceId: String?, updateCount: Int) {
        try {
            synchronized(CoSpaceBaseRequest::class.java) {
            //空间更新数存储
            val databean = querySpaceUpdateCount()
            var isSelected = false
            databean.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }?.let {
                // Same raise-only rule as for notes; spaceId may be null here, and then it matches
                // an entry with a null spaceId.
                if (it.noteBookUpdateCount < updateCount) {
                    it.noteBookUpdateCount = updateCount
                    SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
                }
                isSelected = true
            }

            if (!isSelected) {
                val updateCountChild = SpaceUpdateDatabean.UpdateCountChild().apply {
                    this.spaceId = spaceId
                    noteBookUpdateCount = updateCount
                }
                databean.spaces.add(updateCountChild)
                SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
            }

            }
        } catch (e: Exception) {
            info(e.toString())
        }
    }

    /**
     * 插入成员Count
     */
    fun insertMembersUpdateCount(spaceId: String, updateCount: Int) {
        try {
            synchronized(CoSpaceBaseRequest::class.java) {
            //空间更新数存储
            val databean = querySpaceUpdateCount()
            var isSelected = false
            databean.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }?.let {
                // Raise-only, as for notes and notebooks.
                if (it.memberUpdateCount < updateCount) {
                    it.memberUpdateCount = updateCount
                    SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
                }
                isSelected = true
            }

            if (!isSelected) {
                val updateCountChild = SpaceUpdateDatabean.UpdateCountChild().apply {
                    this.spaceId = spaceId
                    memberUpdateCount = updateCount
                }
                databean.spaces.add(updateCountChild)
                SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
            }

            }
        } catch (e: Exception) {
            info(e.toString())
        }
    }

    /**
     * 插入TombstoneCount
     */
    fun insertTombstoneUpdateCount(spaceId: String, updateCount: Int) {
        try {
            synchronized(CoSpaceBaseRequest::class.java) {
            //空间更新数存储
            val databean = querySpaceUpdateCount()
            var isSelected = false
            databean.spaces.firstOrNull {
                TextUtils.equals(spaceId, it.spaceId)
            }?.let {
                // Raise-only, as for the other per-kind counts.
                if (it.tombstoneUpdateCount < updateCount) {
                    it.tombstoneUpdateCount = updateCount
                    SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
                }
                isSelected = true
            }

            if (!isSelected) {
                val updateCountChild = SpaceUpdateDatabean.UpdateCountChild().apply {
                    this.spaceId = spaceId
                    tombstoneUpdateCount = updateCount
                }
                databean.spaces.add(updateCountChild)
                SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(databean))
            }

            }
        } catch (e: Exception) {
            info(e.toString())
        }
    }

    /**
     * Returns -1 when no entry exists for the space, but 0 when the entry exists and this count
     * was never set. For example, after insertNotesUpdateCount("a", 4) alone, this returns 0 for
     * "a" and -1 for "b".
     */
    fun querySpaceItUpdateCount(spaceId: String?): Int {
        try {
            val databean = querySpaceUpdateCount()
            for (i in 0 until databean.spaces.size) {
                // Kotlin == compares string contents and is null-safe, so this matches the same
                // way TextUtils.equals does in the writers.
                if (databean.spaces[i].spaceId == spaceId) {
                    return databean.spaces[i].spaceUpdateCount
                }
            }
        } catch (e: Exception) {
            info(e.toString())
        }

        // Also reached after a logged failure, so -1 can mean either a missing entry or an error.
        return -1
    }

    /**
     * Same lookup as querySpaceItUpdateCount, returning the notes count, -1 when no entry exists,
     * and 0 when the entry exists but the count was never set.
     */
    fun queryNotesUpdateCount(spaceId: String?): Int {
        try {
            val databean = querySpaceUpdateCount()
            for (i in 0 until databean.spaces.size) {
                if (databean.spaces[i].spaceId == spaceId) {
                    return databean.spaces[i].notesMetaUpdateCount
                }
            }
        } catch (e: Exception) {
            info(e.toString())
        }

        return -1
    }

    fun queryNoteBooksUpdateCount(spaceId: String?): Int {
        try {
            val databean = querySpaceUpdateCount()
            for (i in 0 until databean.spaces.size) {
                if (databean.spaces[i].spaceId == spaceId) {
                    return databean.spaces[i].noteBookUpdateCount
                }
            }
        } catch (e: Exception) {
            info(e.toString())
        }

        return -1
    }

    fun queryMembersUpdateCount(spaceId: String?): Int {
        try {
            val databean = querySpaceUpdateCount()
            for (i in 0 until databean.spaces.size) {
                if (databean.spaces[i].spaceId == spaceId) {
                    return databean.spaces[i].memberUpdateCount
                }
            }
        } catch (e: Exception) {
            info(e.toString())
        }

        return -1
    }

    /**
     * Same lookup as above, for the tombstone count.
     */
    fun queryTombstoneUpdateCount(spaceId: String?): Int {
        try {
            val databean = querySpaceUpdateCount()
            for (i in 0 until databean.spaces.size) {
                if (databean.spaces[i].spaceId == spaceId) {
                    return databean.spaces[i].tombstoneUpdateCount
                }
            }
        } catch (e: Exception) {
            info(e.toString())
        }

        return -1
    }

    /**
     * 读取本地保存的空间更新数，读取失败时返回空对象
     */
    fun querySpaceUpdateCount(): SpaceUpdateDatabean {
        // Reads without taking the class lock, so a read that runs during a write sees whichever
        // full string was stored last.
        val json = SharedPrefUtils.getString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, "")
        // A missing key, an empty string or unparsable JSON all give an empty record, and writers
        // start again from it.
        return jsonToBean(json, SpaceUpdateDatabean::class.java) ?: SpaceUpdateDatabean()
    }

    /**
     * Persisted as JSON through Gson; spaces holds at most one entry per spaceId as long as every
     * change goes through the writers above, which search before adding.
     */
    class SpaceUpdateDatabean : Serializable {
        //空间
        val spaces = ArrayList<UpdateCountChild>()

        /**
         * All counts default to 0, which the query methods return for an entry whose count was
         * never written.
         */
        class UpdateCountChild : Serializable {
            //空间id
            var spaceId: String? = null
            //空间updateCount
            var spaceUpdateCount = 0
            //笔记本updateCount
            var noteBookUpdateCount = 0
            //笔记updateCount
            var notesMetaUpdateCount = 0
            //成员updateCount
            var memberUpdateCount = 0
            //tombstone updateCount
            var tombstoneUpdateCount = 0
        }
    }

    /**
     * When the network is unreachable, reports NETWORK_CONNECT_ERROR to the callback (if any) and
     * returns true; otherwise it does not touch the callback.
     */
    fun isNetworkUnreachable(callback: IRetrofitAnyCallback? = null): Boolean {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return true
        }

        return false
    }

    /**
     * Same check for the other callback type.
     */
    fun isNetworkUnreachable(callback: IRetrofitCallback? = null): Boolean {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return true
        }

        return false
    }

    /**
     * Checks run in order and stop at the first that fails, so the callback receives at most one
     * failure.
     */
    fun isCoSpaceCanBeRequest(callback: IRetrofitAnyCallback? = null): Boolean {
        when {
            // Login and feature-switch failures call failed with null instead of an error, then
            // fall through to return false below.
            !isLoggedIn() -> callback?.failed(null)
            !isCoSpaceEnable() -> callback?.failed(null)
            isNetworkUnreachable(callback) -> return false
            else -> {
                return true
            }
        }
        // Reached only after the login or feature-switch branch has reported its failure.
        return false
    }

    fun isLoggedIn(): Boolean {
        return Global.accountManager().account.isLoggedIn
    }

    private fun isCoSpaceEnable(): Boolean {
        return CooperationSpaceListFragment.isCoSpaceEnable()
    }

    fun md5(string: String): String {
        return ShareUtils.getInstance().md5(string)
    }

    fun sessionObservable(): Observable<String> {
        // Emits the account's current auth token once, then completes. Emission runs on the main
        // thread and observers are called on the io scheduler. The fallback token in
        // onErrorReturnItem is read when this method is called, not when an error occurs.
        return Observable.create<String> {
            it.onNext(Global.accountManager().account.authToken)
            it.onComplete()
        }.observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(Global.accountManager().account.authToken)
    }
}
