/*
 * Stores socket messages for the current account in SQLite and reads them back. Public calls hand
 * the db-level insert, update and query functions to write() or to a fromCallable chain, so the
 * database is also opened off the main thread. Read state and answers live in the JSON of the data
 * column, so changing them means loading the row, editing the decoded Data and writing the JSON
 * back.
 */
package com.obnevio.websocket.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Reads and writes the stored socket messages (the [WebSocketTableUpgrade.TABLE_NAME] table of the account
 * database): one row per message id, its type, and its data as JSON. The work runs on the io scheduler and the
 * callbacks on the main thread.
 */
object WebSocketTableUtil {

    interface IWebSocketTableInsertCallback {
        fun success()
        fun failed()
    }

    interface IWebSocketTableCallback {
        /** The stored messages, the latest stored first. */
        fun getWebSocketReceiveBeanList(list: ArrayList<WebSocketReceiveBean>)
    }

    interface IWebSocketTableUnReadCountCallback {
        fun getWebSocketUnReadCount(unReadCount: Int)
    }

    private val gson = Gson()

    /**
     * Looked up inside each callable, so it runs on the io thread and uses whichever account is
     * current at that moment.
     */
    private fun database(): SQLiteDatabase = Global.accountManager().account.databaseHelper.writableDatabase

    /** Stores [bean], replacing a stored message with the same id. */
    @JvmOverloads
    fun insert(bean: WebSocketReceiveBean, callback: IWebSocketTableInsertCallback? = null) {
        write(callback) { db -> insert(db, bean) }
    }

    /** All stored messages. */
    fun query(callback: IWebSocketTableCallback) {
        Observable.fromCallable { query(database()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.getWebSocketReceiveBeanList(it) }, { e ->
                Timber.e(e, "WebSocketTableUtil query failed")
                // A failed read looks like an empty table to the callback.
                callback.getWebSocketReceiveBeanList(ArrayList())
            })
    }

    /** The number of stored messages not read yet (0 when the table cannot be read). */
    fun queryUnreadCount(callback: IWebSocketTableUnReadCountCallback) {
        // isRead lives in the JSON column, so every row is decoded and counted in memory instead
        // of filtered in SQL.
        Observable.fromCallable { query(database()).count { !it.data.isRead } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.getWebSocketUnReadCount(it) }, { e ->
                Timber.e(e, "WebSocketTableUtil queryUnreadCount failed")
                callback.getWebSocketUnReadCount(0)
            })
    }

    /** Marks the message [id] read. */
    fun updateIsRead(id: String?, callback: IWebSocketTableInsertCallback?) {
        write(callback) { db -> update(db, id) { it.isRead = true } }
    }

    /** Marks every stored message read. */
    fun updateAllIsRead(callback: IWebSocketTableInsertCallback?) {
        write(callback) { db ->
            db.beginTransaction()
            try {
                query(db).forEach { bean ->
                    if (!bean.data.isRead) {
                        bean.data.isRead = true
                        // Rewrites the whole row through insert with REPLACE; rows already read
                        // are skipped.
                        insert(db, bean)
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            // Reports success whatever the single inserts returned; only a throw reaches the
            // callback as failed.
            true
        }
    }

    /** Records the answer to a request message [id] ("1" agreed, "2" refused); the message counts as read. */
    fun updateAgreeOrNot(id: String?, agree: String, callback: IWebSocketTableInsertCallback?) {
        write(callback) { db ->
            update(db, id) {
                // agree is stored as given, with no check against "1" or "2".
                it.agree = agree
                it.isRead = true
            }
        }
    }

    /** Runs [work] on the io scheduler; the callback hears success when it returns true. */
    private fun write(callback: IWebSocketTableInsertCallback?, work: (SQLiteDatabase) -> Boolean) {
        Observable.fromCallable { work(database()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done ->
                if (done) callback?.success() else callback?.failed()
            }, { e ->
                Timber.e(e, "WebSocketTableUtil write failed")
                callback?.failed()
            })
    }

    /**
     * Writes id and type as columns and data as Gson JSON on the caller's thread; -1 from
     * insertWithOnConflict means the row was not stored and gives false.
     */
    fun insert(db: SQLiteDatabase, bean: WebSocketReceiveBean): Boolean {
        val values = ContentValues().apply {
            put(WebSocketTableUpgrade.ID, bean.id)
            put(WebSocketTableUpgrade.TYPE, bean.type)
            put(WebSocketTableUpgrade.DATA, gson.toJson(bean.data))
        }
        return db.insertWithOnConflict(WebSocketTableUpgrade.TABLE_NAME, null, values,
            SQLiteDatabase.CONFLICT_REPLACE) != -1L
    }

    /** Changes the data of the stored message [id]; false when there is no such message. */
    fun update(db: SQLiteDatabase, id: String?, change: (WebSocketReceiveBean.Data) -> Unit): Boolean {
        if (id == null) {
            return false
        }
        // Loaded through query so the JSON is decoded the same way, with a default Data for an
        // unreadable row.
        val bean = query(db, "${WebSocketTableUpgrade.ID}=?", arrayOf(id)).firstOrNull() ?: return false
        // change edits the decoded Data in place; only the DATA column is written back, and id and
        // type stay as they were.
        change(bean.data)
        val values = ContentValues().apply { put(WebSocketTableUpgrade.DATA, gson.toJson(bean.data)) }
        return db.update(WebSocketTableUpgrade.TABLE_NAME, values, "${WebSocketTableUpgrade.ID}=?", arrayOf(id)) > 0
    }

    /**
     * With the defaults every row is read; selection and args go to SQLite as a parameterized
     * where clause.
     */
    fun query(db: SQLiteDatabase, selection: String? = null, args: Array<String>? = null):
        ArrayList<WebSocketReceiveBean> {
        val list = ArrayList<WebSocketReceiveBean>()
        // rowid DESC puts the last inserted row first, and use closes the cursor even when a row
        // throws.
        db.query(
            WebSocketTableUpgrade.TABLE_NAME,
            arrayOf(WebSocketTableUpgrade.ID, WebSocketTableUpgrade.TYPE, WebSocketTableUpgrade.DATA),
            selection, args, null, null, "rowid DESC"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                val bean = WebSocketReceiveBean()
                bean.id = cursor.getString(0) ?: ""
                bean.type = cursor.getString(1) ?: ""
                // A null column or JSON that fails to parse gives a default Data, so one bad row
                // doesn't fail the whole list.
                bean.data = cursor.getString(2)?.let {
                    try {
                        gson.fromJson(it, WebSocketReceiveBean.Data::class.java)
                    } catch (e: Exception) {
                        null
                    }
                } ?: WebSocketReceiveBean.Data()
                list.add(bean)
            }
        }
        return list
    }
}
