/*
 * Keeps the account's local message and identity tables in step with the server, working on the
 * account's writable SQLite database inside a transaction on a background thread. One path prunes
 * messages that carry a fixed marker text, then drops threads left without messages and points
 * each remaining thread at a message id. A second path collects identities whose name is empty,
 * posts their user ids to the profile service, and writes the returned nicknames back. A third
 * path writes one attachment row and reports completion through a callback.
 */
package com.obnevio.profile.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import com.evernote.util.Global
import com.evernote.util.ServerUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import com.obnevio.profile.bean.FetchUsersInfoById
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread

/**
 * As an AnkoLogger, the object supplies the info() calls and the loggerTag used for logging below.
 */
object ProfileDbUtil : AnkoLogger {

    /**
     * Column and table names shared by the delete and replace calls below.
     */
    const val MESSAGE_ID = "message_id"
    const val MESSAGE_ATTACHMENTS = "message_attachments"
    const val TABLE_NAME = "messages"


    /**
     * Deletes unsupported messages, then removes empty message threads and
     * points the remaining ones at their last message.
     */
    @SuppressLint("Recycle")
    fun dataBaseUpdateForMessageList() {
        // Both phases share one transaction, so a failure outside the per-row try blocks rolls
        // back every delete and update made so far.
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = Global.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()
                var cr: Cursor? = db.rawQuery("SELECT * from $TABLE_NAME", null)
                if (cr?.moveToFirst() == true) {
                    while (!cr.isAfterLast) {
                        try {
                            // Columns are read by position, so this relies on message_id being
                            // column 0 and the content being column 4 of the messages table.
                            val messageId = cr.getString(0)
                            val content = cr.getString(4)
                            if (!TextUtils.isEmpty(content)) {
                                if (content.contains("<msg>当前版本不支持此功能")) {
                                    val whereArgs = arrayOf(messageId)
                                    //删除当前消息
                                    db.delete(TABLE_NAME, "$MESSAGE_ID = ?", whereArgs)
                                }
                            }
                        } catch (e: Exception) {
                            info(e.toString())
                        } finally {
                            // Advancing in finally means a row that throws is logged and skipped
                            // rather than looping forever.
                            cr.moveToNext()
                        }
                    }
                }
                // Closed before the variable is reused for the threads query.
                cr?.close()
                cr = db.rawQuery("SELECT * from message_threads", null)
                if (cr?.moveToFirst() == true) {
                    while (!cr.isAfterLast) {
                        try {
                            val messageId: String = cr.getString(0)
                            info(messageId)
                            // Counts the messages still in this thread after the pruning above,
                            // with the thread id taken from column 0 of message_threads.
                            val cr1: Cursor = db.rawQuery("SELECT * from messages WHERE message_thread_id = $messageId", null)
                            info("${cr1.count}")
                            if (cr1.count == 0) {
                                val whereArgs = arrayOf(messageId)
                                db.delete("message_threads", "message_thread_id = ?", whereArgs)
                            } else {
                                // The update only runs when a last row exists. Column 0 of that
                                // row, in the query's natural order, becomes last_read_message_id.
                                if (cr1.moveToLast()) {
                                    val values = ContentValues()
                                    val idLast = cr1.getString(0)
                                    values.put("last_read_message_id", idLast)
                                    db.update("message_threads", values, "message_thread_id = ?", arrayOf(messageId))
                                }
                            }
                            cr1.close()
                        } catch (e: Exception) {
                            info(e.toString())
                        } finally {
                            cr.moveToNext()
                        }
                    }
                }

                cr?.close()
                // Reached only when no exception escaped. Otherwise endTransaction at the end
                // discards the changes.
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()

            } finally {
                db?.endTransaction()
            }
        }
    }

    fun fetchUsersInfoByIdInsertInentities() {
        // When the account is logged out nothing is queried and no request is sent.
        if (!Global.accountManager().account.isLoggedIn) return
        val userIds = JsonArray()
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = Global.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()
                val cr: Cursor = db.rawQuery("SELECT * from identities", null)
                if (cr.moveToFirst()) {
                    while (!cr.isAfterLast) {
                        try {
                            // Column 6 is read as the user id and column 2 as the name. Only
                            // identities with an empty name are queued for lookup.
                            val user_id: String = cr.getString(6)
                            val userName: String = cr.getString(2)
                            if (TextUtils.isEmpty(userName)) {
                                info("userId --- $user_id")
                                // Linear scan to skip duplicates. For example, ids 7, 7, 9 produce
                                // the array [7, 9].
                                if (userIds.none { element ->
                                            element.asString == user_id
                                        }) {
                                    userIds.add(user_id)
                                }

                            }
                        } catch (e: Exception) {
                            info(e.toString())
                        } finally {
                            cr.moveToNext()
                        }
                    }
                }
                // The identities scan only reads, so committing here changes no data.
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                info(e.toString())
            } finally {
                //结束事务
                db?.endTransaction()
            }
            // Runs after the transaction has ended, even if the scan failed. An empty array then
            // makes requestHttp return early.
            uiThread { requestHttp(userIds) }
        }
    }

    /**
     * Builds a JSON body with the ids under "Id", the account token and needAuditNickname set to
     * false. It posts the body to the account's service URL, and the callback fires
     * asynchronously.
     */
    fun requestHttp(jsonArray: JsonArray) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, jsonArray.toString())
        }
        // With no ids there is nothing to resolve, so no request is made.
        if (jsonArray.size() == 0) {
            return
        }
        val serviceUrl = (Global.accountManager().account.info().serviceUrl)
                .plus("/third/profile/fetchUsersInfoById")
        val json = JsonObject()
        json.add("Id", jsonArray)
        val token = Global.accountManager().account.authToken
        json.addProperty("token", token)
        json.addProperty("needAuditNickname", false)

        HttpRequest.getInstance()
                .post()
                .url(serviceUrl)
                .json(json)
                .enqueue(object : HttpRequestResponse() {
                    override fun onSuccess(statusCode: Int, response: String?) {
                        try {
                            // A null data or contactedUsers makes insertInentities throw on its !!
                            // operator. That exception is caught here and only logged.
                            val data = Gson().fromJson(response, FetchUsersInfoById::class.java)
                            insertInentities(data)
                        } catch (e: Exception) {
                            info(e.toString())
                        }

                    }

                    override fun onFailure(statusCode: Int, error: String?) {

                    }

                })
    }

    /**
     * Lets the caller learn that an attachment insert attempt is over, whether or not it
     * succeeded.
     */
    interface IMessageAttachmentsInsertCallback {
        fun finish()
    }

    fun insertMessageAttachment(guid: String, shard_id: String, user_id: Int, callbackI: IMessageAttachmentsInsertCallback) {
        // With an empty shard id, finish() is called at once on the caller's thread and nothing is
        // written.
        if (TextUtils.isEmpty(shard_id)) {
            callbackI.finish()
            return
        }
        doAsync {
            try {
                val db = Global.accountManager().account.databaseHelper.writableDatabase
                try {
                    db.beginTransaction()
                    val values = ContentValues()
                    values.put("guid", guid)
                    // The message and thread ids and the ordering are fixed at 0. Only the guid,
                    // shard, user and the URLs derived from the shard vary.
                    values.put("message_id", 0)
                    values.put("message_thread_id", 0)
                    values.put("ordering", 0)
                    values.put("shard_id", shard_id)
                    values.put("type", 1)
                    values.put("user_id", user_id)
                    values.put("note_store_url", ServerUtils.getNoteStoreUrl(shard_id))
                    values.put("web_prefix_url", ServerUtils.getWebPreFixUrl(shard_id))
                    values.put("snippet", "")
                    // replace inserts the row, or replaces an existing row that conflicts on a
                    // unique key.
                    db.replace(MESSAGE_ATTACHMENTS, null, values)
                    db.setTransactionSuccessful()
                    // finish() is posted to the UI thread on success and on each failure path, so
                    // the caller hears back once per call.
                    uiThread {
                        callbackI.finish()
                    }
                } catch (e: Exception) {
                    uiThread {
                        callbackI.finish()
                    }
                }
                db.endTransaction()
            } catch (e: Exception) {
                uiThread {
                    callbackI.finish()
                }
            }
        }
    }


    fun insertInentities(fetchUsersInfoById: FetchUsersInfoById) {
        val list = fetchUsersInfoById.data?.contactedUsers!!
        // Starts one background task per returned user. Each task scans the whole identities table
        // in its own transaction.
        for (index in 0 until list.size) {
            doAsync {
                val bean = fetchUsersInfoById.data?.contactedUsers!![index]
                var db: SQLiteDatabase? = null
                try {
                    db = Global.accountManager().account.databaseHelper.writableDatabase
                    db.beginTransaction()
                    val cr: Cursor = db.rawQuery("SELECT * from identities", null)
                    if (cr.moveToFirst()) {
                        while (!cr.isAfterLast) {
                            try {
                                val user_id: String = cr.getString(6)
                                if (user_id == bean.userId) {
                                    // Name fallback order is nickname, then email, then phone. For
                                    // example, an empty nickname with email a@b gives a@b. If all
                                    // three are empty, the name is written as an empty string.
                                    var userName: String = ""

                                    if (!TextUtils.isEmpty(bean.nickName)) {
                                        userName = bean.nickName!!
                                    }

                                    if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(bean.email)) {
                                        userName = bean.email!!
                                    }

                                    if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(bean.phone)) {
                                        userName = bean.phone!!
                                    }
                                    if (!TextUtils.isEmpty(userName)) {
                                        info("userName --- $userName")
                                    }

                                    val values = ContentValues()
                                    values.put("name", userName)
                                    db.update("identities", values, "user_id = ?", arrayOf(user_id))
                                    // The transaction is marked successful only when some identity
                                    // row matched this user, and endTransaction then commits the
                                    // update.
                                    db.setTransactionSuccessful()
                                }
                            } catch (e: Exception) {
                                info(e.toString())
                            } finally {
                                cr.moveToNext()
                            }

                        }
                    }
                    cr.close()
                } catch (e: Exception) {
                    info(e.toString())
                } finally {
                    db?.endTransaction()
                }
            }
        }
    }


}
