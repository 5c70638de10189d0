/*
 * Turns local files, or compat content URIs that name note resources, into shareable URIs from
 * SharingContentProvider and attaches them to intents with matching grant flags. shareCompat
 * matches the URI against the patterns registered in init. It rebuilds the on-disk path under
 * filesDir from the user, the notes directory and the note GUID, and falls back to a draft copy
 * before passing the File to share. shareInIntent and shareInIntentCompat feed the resulting URI
 * and a guessed MIME type into setSharingContentInIntent. The matcher is filled once at
 * construction and only read afterwards.
 */
package com.evernote.android.permission.sharing

import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri

import com.evernote.android.arch.common.util.IdGenerator
import com.evernote.android.arch.common.util.MimeTypeFinder

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FileSharing @Inject
internal constructor(
        private val context: Context,
        private val idGenerator: IdGenerator,
        private val mimeTypeFinder: MimeTypeFinder,
        private val appAdapter: FileSharingAppAdapter) {

    @Suppress("MemberVisibilityCanBePrivate")
    enum class Mode(internal val modes: List<String>, internal val intentFlags: Int) {
        READ(listOf("r"), Intent.FLAG_GRANT_READ_URI_PERMISSION),
        WRITE(listOf("r", "w", "wt", "wa", "rw", "rwt"), Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private companion object {
        private const val CODE_RESOURCE_FILE: Int = 1
        private const val CODE_RESOURCE_FILE_USER: Int = 2
        private const val CODE_RESOURCE_GUID: Int = 3
    }

    // match returns one of the CODE_ constants, or NO_MATCH, which falls through to the
    // file-scheme branch.
    private val compatUriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    fun getFileByUri(uri: Uri) = SharingContentProvider.getFileByUri(uri)

    // Only notes and linkednotes can reach this, because the registered patterns contain those
    // literal segments.
    private fun getNotesDirectory(segment: String): String = when (segment) {
        "notes" -> getNotesDirectory(false)
        "linkednotes" -> getNotesDirectory(true)
        else -> throw NotImplementedError("Missing path segment $segment")
    }

    private fun getNotesDirectory(linked: Boolean): String {
        return if (linked) "linked/notes" else "notes"
    }

    // The URI is set both as data and as EXTRA_STREAM so receivers that read either one find it;
    // addFlags keeps any flags the caller already set.
    private fun setSharingContentInIntent(intent: Intent, shareUri: Uri, mode: Mode, mimeType: String?) {
        intent.setDataAndType(shareUri, mimeType)
        intent.addFlags(mode.intentFlags)
        intent.putExtra(Intent.EXTRA_STREAM, shareUri)
    }

    fun share(file: File, mode: Mode = Mode.READ) = SharingContentProvider.createUriForFile(idGenerator, file, mode)

    // For notes/abc123/resources/r9 with userId 5, the path becomes
    // filesDir/user-5/notes/abc/abc123/r9.dat, where the first three GUID characters form a bucket
    // directory. A note GUID shorter than three characters throws StringIndexOutOfBoundsException.
    fun shareCompat(userId: Int, uri: Uri, mode: Mode = Mode.READ): Uri {
        val file: File = when (compatUriMatcher.match(uri)) {
            CODE_RESOURCE_FILE -> {
                // The segments are [notes, guid, resources, resource], and index 2 is the literal
                // resources.
                val notesDirectory = getNotesDirectory(uri.pathSegments[0])
                val noteGuid = uri.pathSegments[1]
                val resourceGuid = uri.pathSegments[3]
                File(context.filesDir, "user-$userId/$notesDirectory/${noteGuid.substring(0, 3)}/$noteGuid/$resourceGuid.dat")
            }
            // The user/<id> prefix shifts every index by two, so the resource name is at index 5.
            CODE_RESOURCE_FILE_USER -> {
                val pathUserId = uri.pathSegments[1]
                verifyUserId(userId, pathUserId)

                val notesDirectory = getNotesDirectory(uri.pathSegments[2])
                val noteGuid = uri.pathSegments[3]
                val resourceName = uri.pathSegments[5]
                File(context.filesDir, "user-$userId/$notesDirectory/${noteGuid.substring(0, 3)}/$noteGuid/$resourceName.dat")
            }
            CODE_RESOURCE_GUID -> {
                val pathUserId = uri.pathSegments[1]
                verifyUserId(userId, pathUserId)

                val resourceGuid = uri.pathSegments[3]
                // An unknown resource throws with no message; the file is named by the resource
                // hash, not by its GUID.
                val sharingResource = appAdapter.findNoteGuidForResource(userId, resourceGuid)
                        ?: throw IllegalArgumentException()
                val noteGuid = sharingResource.noteGuid
                val notesDirectory = getNotesDirectory(sharingResource.linked)
                val resourceName = sharingResource.hash
                File(context.filesDir, "user-$userId/$notesDirectory/${noteGuid.substring(0, 3)}/$noteGuid/$resourceName.dat")
            }
            else -> {
                // Unmatched URIs are accepted only as file-scheme paths, which are used as they
                // stand, outside the per-user layout.
                when (uri.scheme) {
                    "file" -> File(uri.path!!)
                    else -> throw IllegalArgumentException("Unknown uri type for $uri")
                }
            }
        }

        if (file.exists()) {
            return share(file, mode)
        } else {
            // check for draft
            val draft = File(file.parent, "draft/${file.name}")
            // For .../abc123/r9.dat the draft is .../abc123/draft/r9.dat; when both are missing,
            // only the original path is reported.
            if (draft.exists()) {
                return share(draft, mode)
            } else {
                throw IllegalArgumentException("The file doesn't exist, $file")
            }
        }
    }

    private fun verifyUserId(userId: Int, pathUserId: String) {
        // A non-numeric path segment throws NumberFormatException from toInt before the comparison
        // is made.
        if (userId != pathUserId.toInt()) {
            throw IllegalArgumentException("The given user ID $userId doesn't match the user ID $pathUserId in the given uri")
        }
    }

    // Resolves the compat uri to the local file without sharing it.
    fun shareCompat(userId: Int, uri: Uri): File {
        // A two-argument call binds here rather than to the Uri-returning overload, because Kotlin
        // prefers the candidate that needs no default arguments. shareInIntentCompat passes mode
        // explicitly to reach the other one.
        val file: File = when (compatUriMatcher.match(uri)) {
            CODE_RESOURCE_FILE -> {
                val notesDirectory = getNotesDirectory(uri.pathSegments[0])
                val noteGuid = uri.pathSegments[1]
                val resourceGuid = uri.pathSegments[3]
                File(context.filesDir, "user-$userId/$notesDirectory/${noteGuid.substring(0, 3)}/$noteGuid/$resourceGuid.dat")
            }
            CODE_RESOURCE_FILE_USER -> {
                val pathUserId = uri.pathSegments[1]
                verifyUserId(userId, pathUserId)

                val notesDirectory = getNotesDirectory(uri.pathSegments[2])
                val noteGuid = uri.pathSegments[3]
                val resourceName = uri.pathSegments[5]
                File(context.filesDir, "user-$userId/$notesDirectory/${noteGuid.substring(0, 3)}/$noteGuid/$resourceName.dat")
            }
            CODE_RESOURCE_GUID -> {
                val pathUserId = uri.pathSegments[1]
                verifyUserId(userId, pathUserId)

                val resourceGuid = uri.pathSegments[3]
                val sharingResource = appAdapter.findNoteGuidForResource(userId, resourceGuid)
                        ?: throw IllegalArgumentException()
                val noteGuid = sharingResource.noteGuid
                val notesDirectory = getNotesDirectory(sharingResource.linked)
                val resourceName = sharingResource.hash
                File(context.filesDir, "user-$userId/$notesDirectory/${noteGuid.substring(0, 3)}/$noteGuid/$resourceName.dat")
            }
            else -> {
                when (uri.scheme) {
                    "file" -> File(uri.path!!)
                    else -> throw IllegalArgumentException("Unknown uri type for $uri")
                }
            }
        }

        if (file.exists()) {
            return file
        } else {
            // check for draft
            val draft = File(file.parent, "draft/${file.name}")
            if (draft.exists()) {
                return draft
            } else {
                throw IllegalArgumentException("The file doesn't exist, $file")
            }
        }
    }

    // The default mimeType is computed per call from the file, and a null type is still passed on
    // to setDataAndType.
    fun shareInIntent(intent: Intent, file: File, mode: Mode = Mode.READ, mimeType: String? = mimeTypeFinder.forFile(file)) =
            setSharingContentInIntent(intent, share(file, mode), mode, mimeType)

    // The MIME type is guessed from the compat URI itself, not from the resolved file.
    fun shareInIntentCompat(intent: Intent, userId: Int, uri: Uri, mode: Mode = Mode.READ, mimeType: String? = mimeTypeFinder.forUri(uri)) =
            setSharingContentInIntent(intent, shareCompat(userId, uri, mode), mode, mimeType)

    fun stopSharing(uri: Uri) = SharingContentProvider.stopSharing(uri)

    // Both notes patterns share one code, as do both user patterns; the handlers tell them apart
    // by reading the directory segment.
    init {
        compatUriMatcher.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/*/resources/*", CODE_RESOURCE_FILE)
        compatUriMatcher.addURI("com.obnevio.everconnection.yinxiangprovider", "user/*/notes/*/resources/*", CODE_RESOURCE_FILE_USER)
        compatUriMatcher.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/*/resources/*", CODE_RESOURCE_FILE)
        compatUriMatcher.addURI("com.obnevio.everconnection.yinxiangprovider", "user/*/linkednotes/*/resources/*", CODE_RESOURCE_FILE_USER)
        compatUriMatcher.addURI("com.obnevio.everconnection.yinxiangprovider", "user/*/resources/*", CODE_RESOURCE_GUID)
    }
}
