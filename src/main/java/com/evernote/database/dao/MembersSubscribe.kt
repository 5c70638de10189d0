/*
 * Runs a raw SQL query on the account's writable database and emits one Viewer per row on an
 * RxJava Observable. Columns 0 to 2 give the user id, photo URL and privilege. Each viewer then
 * gets a user-name lookup and a profile email fetch, and a failure in either is only logged, so
 * the row is still emitted. A failure of the query itself goes to the emitter as an error, and
 * completion is signalled in the finally block.
 */
package com.evernote.database.dao

import android.util.Log

import com.evernote.client.AppAccount
import com.evernote.client.UserProfileClient
import com.evernote.ui.avatar.Viewer

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import timber.log.Timber

class MembersSubscribe(private val appAccount: AppAccount, private val sql: String,
                       private val dao: WorkspaceDaoImpl) : ObservableOnSubscribe<Viewer> {
    override fun subscribe(emitter: ObservableEmitter<Viewer>) {
        try {
            val cursor = appAccount.databaseHelper.writableDatabase.rawQuery(sql, emptyArray())
            cursor?.use {
                // An empty result skips the loop and goes straight to completion; the cursor is
                // still closed by use.
                if (cursor.count != 0) {
                    // Checking isDisposed stops reading rows once the subscriber has gone, instead
                    // of walking the whole cursor.
                    while (cursor.moveToNext() && !emitter.isDisposed) {
                        val viewer = Viewer()
                        viewer.mUserId = cursor.getInt(0)
                        viewer.mPhotoUrl = cursor.getString(1)
                        viewer.mPrivilege = cursor.getInt(2)
                        try {
                            viewer.mUserInfo = dao.account.identityUtil().findEvernoteUserName(viewer.mUserId)
                        } catch (e: Exception) {
                            if (Timber.isLoggable(Log.ERROR, null)) {
                                Timber.rawLog(Log.ERROR, null, null, "error getting user info for ${viewer.mUserId}")
                            }
                        }
                        try {
                            val profile = UserProfileClient.getInstance().getProfile(
                                    dao.account,
                                    viewer.mUserId.toString().toInt())
                            // mEmailInfo is set only when the profile carries an email, so
                            // otherwise it keeps whatever Viewer starts with.
                            if (profile.isSetEmail) {
                                viewer.mEmailInfo = profile.email
                            }
                        } catch (e: Exception) {
                            if (Timber.isLoggable(Log.ERROR, null)) {
                                Timber.rawLog(Log.ERROR, null, null, "error getting email info for ${viewer.mUserId}")
                            }
                        }
                        emitter.onNext(viewer)
                    }
                }
            }
        } catch (e: Throwable) {
            emitter.tryOnError(e)
        } finally {
            // After a delivered tryOnError the emitter is disposed, so this skips onComplete in
            // the error case.
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }
    }
}
