/*
 * Stands in for IdentityUtil where identity features are unavailable: every override logs the same
 * warning and then returns a neutral value instead of doing a lookup or update. Queries give empty
 * results (Maybe.empty, NameSearchResult.EMPTY, an empty SparseArray, null), boolean checks give
 * false, and numeric results give 0. Calls that would change state, such as setRecipientBlocked or
 * clearIdentityInfo, change nothing, so callers see no blocked recipients and no cached contacts.
 * The class holds no fields, so its methods may be called in any order.
 */
package com.evernote.messaging

import android.graphics.drawable.Drawable
import android.util.Log
import android.util.SparseArray
import com.evernote.edam.type.ContactType
import io.reactivex.Maybe
import io.reactivex.Single
import timber.log.Timber

/**
 * Implementation that only logs a warning when it is called.
 */
class IdentityUtilNoOp : IdentityUtil() {

    override fun findUserId(hint: String?): Maybe<Int> {
        logWarnMessage()
        return Maybe.empty()
    }

    override fun findNames(contacts: List<MessageContact>, nameType: NameType, padResults: Boolean): NameSearchResult {
        logWarnMessage()
        return NameSearchResult.EMPTY
    }

    override fun findName(search: IdentitySearch, defaultName: String): String? {
        logWarnMessage()
        return null
    }

    override fun filterUnknownContacts(contacts: List<MessageContact>, createUnknownContact: Boolean, fillInContactName: Boolean, nameType: NameType) {
        logWarnMessage()
    }

    /**
     * Wraps a fresh empty SparseArray in a Single, so subscribers get a success with no names
     * rather than an error.
     */
    override fun findMissingNames(userIds: Set<Int>): Single<SparseArray<String>> {
        logWarnMessage()
        return Single.just(SparseArray())
    }

    override fun findProfilePicture(search: IdentitySearch): Drawable? {
        logWarnMessage()
        return null
    }

    override fun findProfilePictureUrl(search: IdentitySearch): String? {
        logWarnMessage()
        return null
    }

    /**
     * Emits an empty string because a Single must carry a value and cannot complete empty.
     */
    override fun emitProfileUrl(): Single<String> {
        logWarnMessage()
        return Single.just("")
    }

    override fun hasBlockedRecipients(): Boolean {
        logWarnMessage()
        return false
    }

    override fun isRecipientBlocked(userId: Int): Boolean {
        logWarnMessage()
        return false
    }

    override fun isRecipientInSameBusiness(userId: Int): Boolean {
        logWarnMessage()
        return false
    }

    override fun setRecipientBlocked(userId: Int, blocked: Boolean): Boolean {
        logWarnMessage()
        return false
    }

    /**
     * Gives 0 for every user, which fits isRecipientBlocked always answering false.
     */
    override fun getBlockedTime(userId: Int): Long {
        logWarnMessage()
        return 0
    }

    override fun setRecipientBlockedCache(userId: Int, isBlocked: Boolean) {
        logWarnMessage()
    }

    override fun clearIdentityInfo() {
        logWarnMessage()
    }

    override fun initUsersContactsCache() {
        logWarnMessage()
    }

    override fun refreshUsersContactsCache() {
        logWarnMessage()
    }

    override fun initBlockedCache() {
        logWarnMessage()
    }

    override fun resolveIdentityToUserId(invitedIdentity: Long): Int {
        logWarnMessage()
        return 0
    }

    override fun uploadProfilePicture(image: ByteArray): Boolean {
        logWarnMessage()
        return false
    }

    /**
     * Keeps the base signature's Exception declaration, though this body never throws.
     */
    @Throws(Exception::class)
    override fun setFullName(fullName: String, category: String) {
        logWarnMessage()
    }

    override fun isMe(contactId: String, contactType: ContactType): Boolean {
        logWarnMessage()
        return false
    }

    /**
     * Returns 0 without checking that the two lists have the same size.
     */
    override fun setRecipientsBlocked(userIdList: List<Int>, blockedList: List<Boolean>): Int {
        logWarnMessage()
        return 0
    }

    override fun isContactInSameBusiness(contactId: String, contactType: ContactType): Boolean {
        logWarnMessage()
        return false
    }

    /**
     * Logs at WARN with no tag and no throwable, and only when Timber reports WARN as loggable.
     */
    private fun logWarnMessage() {
        if (Timber.isLoggable(Log.WARN, null)) {
            Timber.rawLog(Log.WARN, null, null, "Called on no-op identity util")
        }
    }
}
