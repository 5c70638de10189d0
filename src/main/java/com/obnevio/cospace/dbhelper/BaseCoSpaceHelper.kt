/*
 * Wraps one content-URI table of ISpace models in RxJava Observable operations that run through
 * the account's deleteHelper and writeHelper. Each single-row operation is built with
 * Observable.create, so it does nothing until subscribed, then emits one Boolean (true when at
 * least one row was affected, false on null input or any exception) and completes. Subclasses
 * supply spaceIdKey, uniqueWhereClause and isSpaceOwner; uniqueWhereClause is bound either to a
 * model's getUniqueWhereArgs or to a single key string. List variants fan out with flatMap, so
 * subscribers receive one Boolean per element rather than one combined result.
 */
package com.obnevio.cospace.dbhelper

import android.content.ContentValues
import android.net.Uri
import com.evernote.client.AppAccount
import com.evernote.util.accountManager
import com.obnevio.cospace.constant.CoConstant
import com.obnevio.cospace.module.ISpace
import ext.kotlin.toInt
import io.reactivex.Observable

/**
 * CoSpace表对数据的基本操作
 *
 */
abstract class BaseCoSpaceHelper<M : ISpace>(
    var uri: Uri,
    var account: AppAccount = accountManager().account
) {

    /**
     * The JvmName renames the generated getter so it does not clash on the JVM with the explicit
     * getContentUri() below.
     */
    val contentUri: Uri
        @JvmName("contentUriValue")
        get() = uri

    fun getContentUri(): Uri = contentUri

    /**
     * 删除时关联删除
     */
    open fun onCascadeDeletion(model: M): Observable<Boolean> {
        // Default has nothing to cascade and reports success; cascadeDeletion reaches this after
        // its null check.
        return Observable.just(true)
    }

    /**
     * Hook for subclasses to add extra columns to a state change; only changeStateByKey calls it,
     * not changeActiveState or update.
     */
    open fun fillContentValueWhenChangeDataStatus(contentValues: ContentValues?) {

    }

    /**
     * 删除一条数据（插入时接收到is_tombstone=1的数据也走删除流程）
     */
    open fun delete(model: M?): Observable<Boolean> {
        return Observable.create { emitter ->
            try {
                model?.let {
                    val where = uniqueWhereClause
                    // The where-clause placeholders must line up with the model's
                    // getUniqueWhereArgs; success means at least one row was removed.
                    val delete = account.deleteHelper.delete(contentUri, where, it.getUniqueWhereArgs()) > 0
                    emitter.onNext(delete)
                } ?: emitter.onNext(false)
            } catch (e: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    open fun deleteByPrimaryKey(primaryKey: String?): Observable<Boolean> {
        var delete = false
        return Observable.create { emitter ->
            try {
                primaryKey?.let {
                    // uniqueWhereClause is bound to a one-element array here, so the subclass
                    // clause must have exactly one placeholder for this path to work.
                    delete = account.deleteHelper.delete(contentUri, uniqueWhereClause, arrayOf(it)) > 0
                    emitter.onNext(delete)
                } ?: emitter.onNext(false)
            } catch (e: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    fun deleteBySpaceId(spaceId: String?): Observable<Boolean> {
        // A null id short-circuits to false without touching the database.
        if (spaceId == null) {
            return Observable.just(false)
        }
        return Observable.create { emitter ->
            try {
                // Removes every row of the space, not just one; for example, two rows with the
                // same space id give rowCount 2, which emits true.
                val where = spaceIdKey + "=?"
                val rowCount = account.deleteHelper.delete(contentUri, where, arrayOf(spaceId))
                emitter.onNext(rowCount > 0)
            } catch (e: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    fun innerInsert(model: M?): Observable<Boolean> {
        if (model == null) {
            return Observable.just(false)
        }
        return Observable.create { emitter ->
            try {
                // Success is judged only by the insert returning a non-null Uri; the row count is
                // not checked.
                val insertId = account.writeHelper.insert(contentUri, model.toContentValues()) != null
                emitter.onNext(insertId)
            } catch (e: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    /**
     * 插入数据的时候还需要根据is_active来删除数据：
     * 如果接收到的是isActive=0的数据，又不是自己的get，那么本地不应该存isActive为0的数据，所以将其删除
     */
    fun insert(model: M?): Observable<Boolean> {
        if (model == null) {
            return Observable.just(false)
        }
        // Compared with == true, so a null isTombstone is treated as a live record and inserted.
        if (model.isTombstone == true) {
            return delete(model)
        }
        // The insert always runs first. For example, an inactive model that isSpaceOwner reports
        // as not owned is inserted and then deleted, and the delete result replaces the insert
        // result.
        return innerInsert(model).flatMap { ret ->
            if (model.isActive == false) {
                // 对于是别人拿的is_active为0的记录需要删除
                // 对于是我拿的is_active为0的记录需要保留
                isSpaceOwner(model.getCheckSpaceOwnerGuid()).flatMap {
                    if (!it) {
                        delete(model)
                    } else {
                        Observable.just(ret)
                    }
                }
            } else {
                Observable.just(ret)
            }
        }
    }

    fun cascadeDeletion(model: M?): Observable<Boolean> {
        if (model == null) {
            return Observable.just(false)
        }
        return onCascadeDeletion(model)
    }

    fun moveToTrashByKey(value: String?, key: String): Observable<Boolean> {
        // 0 moves rows to trash and 1 restores them, written to the is_active column.
        return changeStateByKey(value, key, 0)
    }

    fun restoreByKey(value: String?, key: String): Observable<Boolean> {
        return changeStateByKey(value, key, 1)
    }

    fun moveToTrash(primaryKey: String?): Observable<Boolean> {
        return changeActiveState(primaryKey, false)
    }

    fun recoverFromTrashOut(primaryKey: String?): Observable<Boolean> {
        return changeActiveState(primaryKey, true)
    }

    open fun moveToTrashBySpaceId(value: String?): Observable<Boolean> {
        return moveToTrashByKey(value, spaceIdKey)
    }

    open fun restoreBySpaceId(value: String?): Observable<Boolean> {
        return restoreByKey(value, spaceIdKey)
    }

    /**
     * Updates every row whose key column equals value. For example, moveToTrashBySpaceId("s1")
     * sets is_active to 0 on all rows of space s1.
     */
    fun changeStateByKey(value: String?, key: String, @CoConstant.CoSpaceActiveState isActive: Int): Observable<Boolean> {
        if (value == null) {
            return Observable.just(false)
        }
        return Observable.create { emitter ->
            try {
                val values = ContentValues()
                values.put(activeColumnName, isActive)
                // Runs after is_active is set, so a subclass hook can add other columns or
                // overwrite it.
                fillContentValueWhenChangeDataStatus(values)
                val where = "$key=?"
                val rowCount = account.writeHelper.update(contentUri, values, where, arrayOf(value))
                emitter.onNext(rowCount > 0)
            } catch (e: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    fun changeActiveState(primaryKey: String?, active: Boolean): Observable<Boolean> {
        if (primaryKey == null) {
            return Observable.just(false)
        }
        return Observable.create { emitter ->
            try {
                val values = ContentValues()
                values.put(activeColumnName, active.toInt())
                val where = uniqueWhereClause
                // Same single-placeholder requirement on uniqueWhereClause as deleteByPrimaryKey.
                val rowCount = account.writeHelper.update(contentUri, values, where, arrayOf(primaryKey))
                emitter.onNext(rowCount > 0)
            } catch (e: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    fun update(model: M?): Observable<Boolean> {
        return Observable.create { emitter ->
            try {
                model?.let {
                    // The full model is rewritten from toContentValues, matched by its unique
                    // where args.
                    val rowCount = account.writeHelper.update(contentUri, it.toContentValues(), uniqueWhereClause, it.getUniqueWhereArgs())
                    emitter.onNext(rowCount > 0)
                } ?: emitter.onNext(false)
            } catch (e: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    open fun deleteByPrimaryKeyList(primaryKeyList: List<String>?): Observable<Boolean> {
        if (primaryKeyList == null) {
            return Observable.just(false)
        }
        // An empty list emits a single true; otherwise one Boolean per key, and any upstream error
        // becomes a final false.
        return Observable.fromIterable(primaryKeyList.filterNotNull())
            .flatMap { primaryKey -> deleteByPrimaryKey(primaryKey) }
            .defaultIfEmpty(true)
            .onErrorReturn { false }
    }

    fun delete(modelList: List<M>?): Observable<Boolean> {
        if (modelList == null) {
            return Observable.just(false)
        }
        // Each model goes through the single delete, so a model with a null lookup still yields
        // false rather than an error.
        return Observable.fromIterable(modelList.filterNotNull())
            .flatMap { primaryKey -> delete(primaryKey) }
            .defaultIfEmpty(true)
            .onErrorReturnItem(false)
    }

    fun update(modelList: List<M>?): Observable<Boolean> {
        if (modelList == null) {
            return Observable.just(false)
        }
        return Observable.fromIterable(modelList.filterNotNull())
            .flatMap { primaryKey -> update(primaryKey) }
            .defaultIfEmpty(true)
            .onErrorReturnItem(false)
    }

    fun insert(modelList: List<M>?): Observable<Boolean> {
        if (modelList == null) {
            return Observable.just(false)
        }
        // Each element takes the full insert path, including tombstone deletion and the owner
        // check for inactive records.
        return Observable.fromIterable(modelList.filterNotNull())
            .flatMap { primaryKey -> insert(primaryKey) }
            .defaultIfEmpty(true)
            .onErrorReturn { false }
    }

    fun moveToTrash(primaryKeyList: List<String>?): Observable<Boolean> {
        if (primaryKeyList == null) {
            // A null list reports true here, unlike the other list methods; an empty list
            // completes without emitting anything, since there is no defaultIfEmpty.
            return Observable.just(true)
        }
        return Observable.fromIterable(primaryKeyList)
            .flatMap { primaryKey -> moveToTrash(primaryKey) }
    }

    abstract fun getSpaceIdKey(): String
    val spaceIdKey: String
        @JvmName("spaceIdKeyValue") get() = getSpaceIdKey()

    val activeColumnName: String
        get() = "is_active"

    // 组件的唯一标记
    abstract fun getUniqueWhereClause(): String
    val uniqueWhereClause: String
        @JvmName("uniqueWhereClauseValue") get() = getUniqueWhereClause()

    /**
     * Decides whether insert keeps an inactive record: true keeps it, false deletes it again.
     */
    abstract fun isSpaceOwner(guid: String?): Observable<Boolean>

}
