package com.evernote.publicinterface

import android.net.Uri
import com.evernote.client.AppAccount
import com.evernote.util.TextUtil
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class WorkspaceLinkHelper(val account: AppAccount) {

    val SPACE_LINK_REGEX = ".+//[^/]+/shard/s.*/space/\\d+/.*"
    val SPACE_NATIVE_LINK_SCHEME = "evernote:///space"

    /**
     * Converts a "space" native link to a "space" web link.
     * We make the assumption that the account which opened the link is the same one that shared it.
     */
    fun convertSpaceNativeLinkToWeb(linkUri: String): Single<String> =
        Single.fromCallable {
            val uri = Uri.parse(linkUri)
            // The prefix check is case-sensitive and runs on the raw string.
            if (!linkUri.startsWith(SPACE_NATIVE_LINK_SCHEME)) {
                throw Exception("Cannot convert space native link to web (invalid link): $linkUri")
            }

            uri.pathSegments.let {
                if (it.size > 3) {
                    val (_, userId, shardId, spaceGuid) = it
                    if (!TextUtil.isEmpty(userId) && !TextUtil.isEmpty(shardId) && !TextUtil.isEmpty(spaceGuid)) {
                        // Only the guid is passed on. The user and shard ids are just checked for
                        // emptiness; the web link takes both from the current account.
                        spaceGuid
                    } else {
                        throw Exception("Cannot convert space native link to web (invalid segments): $linkUri")
                    }
                } else {
                    throw Exception("Cannot convert space native link to web (too few segments): $linkUri")
                }
            }
        }.flatMap {
            // Exceptions thrown above reach subscribers as onError, and no web link is built.
            createSpaceWebLink(it)
        }.subscribeOn(
            Schedulers.io()
        )

    /**
     * Creates a native space link in the form <scheme>/<ownerId>/<shardId>/<spaceGuid>.
     */
    fun createSpaceNativeLink(spaceGuid: String): Single<String> =
        Single.fromCallable {
            // Without a business session, userId and shardId are null, and the link contains the
            // text "null" in their place.
            val businessSession = account.session().getBusinessSession()
            val userId = businessSession?.user?.id
            val shardId = businessSession?.user?.shardId
            val link = "$SPACE_NATIVE_LINK_SCHEME/$userId/$shardId/$spaceGuid"

            // Level 3 is android.util.Log.DEBUG.
            if (Timber.isLoggable(3, null)) {
                Timber.rawLog(3, null, null, "createSpaceNativeLink()::$link")
            }
            link
        }.subscribeOn(Schedulers.io()
        )

    /**
     * Creates a space web link from pre-existing shardId, ownerId and spaceGuid
     */
    fun createSpaceWebLink(shardId: String, ownerId: String, spaceGuid: String): String =
        "${account.info().bootstrapServerUrl}/shard/$shardId/space/$ownerId/$spaceGuid".let {
            if (Timber.isLoggable(3, null)) {
                Timber.rawLog(3, null, null, "createSpaceWebLink()::$it")
            }
            it
        }

    /**
     * Determines whether the given Uri is a space link.
     */
    fun isSpaceUri(uri: Uri?): Boolean {
        if (uri != null) {
            if (uri.toString().startsWith(EvernoteContract.EVERNOTE_SCHEME_URI.toString())
                || uri.toString().startsWith(EvernoteContract.OBNEVIO_SCHEME_URI.toString())
                || uri.toString().startsWith("https://")
            ) {
                uri.pathSegments?.let {
                    // Requires at least four segments, with "space" first, ignoring case.
                    return it.size > 3 && "space".equals(it[0], true)
                }
            }
        }

        return false
    }

    /**
     * Determines whether the given Uri is a web space link.
     */
    fun isWebSpaceLink(uri: Uri?): Boolean = Regex(SPACE_LINK_REGEX).matches(uri.toString())

    /**
     * Creates a web space link.
     */
    fun createSpaceWebLink(spaceGuid: String): Single<String> =
        Single.fromCallable {
            val businessSession = account.session().getBusinessSession()
            val shardId = businessSession?.user?.shardId
            val ownerId = businessSession?.user?.id
            // Null ids become "null" through toString().
            createSpaceWebLink(shardId.toString(), ownerId.toString(), spaceGuid)
        }.subscribeOn(
            Schedulers.io()
        )
}
