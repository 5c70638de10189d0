/*
 * Serves registered local files to other apps through content URIs, each share allowing a fixed
 * set of open modes. createUriForFile records a file under a random-id URI in a process-wide map.
 * openFile and query only answer for URIs still in that map, getType falls back to a generic type
 * for others, and stopSharing withdraws a share. attachInfo must run and set the authority before
 * any URI is created.
 */
package com.evernote.android.permission.sharing

import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns

import com.evernote.android.arch.common.BaseContentProvider
import com.evernote.android.arch.common.util.IdGenerator
import com.evernote.android.arch.common.util.MimeTypeFinder
import com.evernote.android.arch.dagger.component.Components

import dagger.Lazy

import java.io.File
import java.io.FileNotFoundException
import java.util.Collections

import javax.inject.Inject

internal class SharingContentProvider : BaseContentProvider() {

    @Inject
    internal lateinit var fileSharingAppAdapter: Lazy<FileSharingAppAdapter>

    @Inject
    internal lateinit var mimeTypeFinder: Lazy<MimeTypeFinder>

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        // The authority is copied into the companion so createUriForFile can build URIs; calling
        // that before the provider attaches fails because the lateinit field is still unset.
        authority = info.authority
    }

    override fun getType(uri: Uri): String {
        // Unregistered URIs get the generic binary type rather than an error; registered ones
        // defer to mimeTypeFinder.
        val file = sharedFiles[uri]?.first ?: return "application/octet-stream"
        return mimeTypeFinder.get().forFile(file)
    }

    override fun onCreate(): Boolean {
        // Fills both Lazy fields; their targets are only resolved on the first get() call.
        Components.findAny(context!!, SharingContentProviderComponent::class.java).inject(this)
        return true
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (file, permission) = sharedFiles[uri] ?: accessDenied(uri)
        // A registered URI still goes to accessDenied if the requested mode, such as "w" on a
        // share whose modes lack it, is not among that share's allowed modes.
        if (mode !in permission.modes) {
            accessDenied(uri)
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val file = sharedFiles[uri]?.first ?: accessDenied(uri)

        // DATA is always in the result: a null projection uses supportedColumns, and a projection
        // without DATA gets it appended, e.g. [_display_name] becomes [_display_name, _data].
        val cols = projection?.run { if (!contains(MediaStore.MediaColumns.DATA)) plus(MediaStore.MediaColumns.DATA) else this }
                ?: supportedColumns
        // Each column maps to one value; anything other than display name and size, DATA included,
        // gets null.
        val values = cols.map { column ->
            when (column) {
                OpenableColumns.DISPLAY_NAME -> fileSharingAppAdapter.get().findFileName(file) ?: file.name
                OpenableColumns.SIZE -> file.length()
                else -> null
            }
        }.toTypedArray()

        // The cursor always holds exactly one row, describing the single shared file.
        return MatrixCursor(cols, 1).apply { addRow(values) }
    }

    companion object {

        lateinit var authority: String

        internal val supportedColumns = arrayOf(
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.DATA)
        /**
         * Keyed by the exact URI returned from createUriForFile and synchronized because provider
         * callbacks and the companion helpers can run on different threads; entries live only in
         * memory until stopSharing removes them.
         */
        private val sharedFiles: MutableMap<Uri, Pair<File, FileSharing.Mode>> = Collections.synchronizedMap(LinkedHashMap())

        internal fun createUriForFile(idGenerator: IdGenerator, file: File, mode: FileSharing.Mode): Uri {
            val uuid = idGenerator.randomUuid()

            // escape the path, but keep the slash between the id and the file name
            val path = Uri.encode("$uuid/${file.name}", "/")
            // Example: id abc and file name "my file.txt" give the path abc/my%20file.txt; the
            // random id makes every call a new key, even for the same file.
            val uri = Uri.Builder().scheme("content").authority(authority).encodedPath(path).build()

            sharedFiles[uri] = file to mode
            return uri
        }

        internal fun getFileByUri(uri: Uri): File? = sharedFiles[uri]?.first

        internal fun stopSharing(uri: Uri) {
            sharedFiles.remove(uri)
        }
    }
}
