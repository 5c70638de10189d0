/*
 * Exposes a read-only subset of note, note attribute and resource data, plus note resource files,
 * to other apps through a content provider. Each query or file request first checks permission
 * through EvernoteProvider. Most paths then fetch the default account and call injectDependencies,
 * so that the account's component fills database and fileHelper before they are read. Queries are
 * chosen by comparing the whole URI string against fixed URIs, and they run through strict
 * SQLiteQueryBuilder instances whose projection maps admit only plain column names. File requests
 * are matched by fileUriMatcher, which attachInfo must fill first, and FileHelper turns them into
 * a path after updatedUri rewrites the authority.
 */
package com.evernote.provider

import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.evernote.AppComponent
import com.evernote.android.account.Account
import com.evernote.android.account.AccountManager
import com.evernote.android.arch.common.BaseContentProvider
import com.evernote.android.arch.dagger.component.Components
import dagger.Lazy
import java.io.File
import java.io.FileNotFoundException
import javax.inject.Inject
import android.database.sqlite.SQLiteDatabase

/**
 * 为第三方应用提供公开的Provider
 */
class ThirdPartyIntegrationProvider : BaseContentProvider() {

    /**
     * Only injectDependencies sets this field, and reading it before then throws because it is
     * lateinit.
     */
    @Inject
    lateinit var database: SQLiteDatabase

    /**
     * Because this is a dagger Lazy, the FileHelper is only built when openFile first calls get().
     */
    @Inject
    lateinit var fileHelper: Lazy<FileHelper>

    /**
     * attachInfo fills this with the authority from ProviderInfo, and until then every URI yields
     * NO_MATCH.
     */
    val fileUriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * The manager is looked up again on every call, and context!! throws if the provider has no
     * context yet.
     */
    fun accountManager(): AccountManager =
            Components.findAny(context!!, AppComponent::class.java).accountManager()

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)

        fileUriMatcher.addURI(info.authority, "notes/*/resources/*", CODE_RESOURCE_FILE)
    }

    /**
     * This must run before database or fileHelper is used. The entry for the account is cast to
     * ThirdPartyIntegrationProviderComponent, so a missing or differently typed entry throws.
     */
    fun injectDependencies(account: Account) {
        val componentMap = accountManager().components
        val component = componentMap[account] as ThirdPartyIntegrationProviderComponent
        component.inject(this)
    }

    @Throws(FileNotFoundException::class)
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
        // A start offset of 0 and a length of -1, which is AssetFileDescriptor.UNKNOWN_LENGTH,
        // expose the whole file returned by openFile.
        return AssetFileDescriptor(openFile(uri, mode), 0, -1)
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Any mode other than exactly "r", such as "rw" or "w", is refused before the permission
        // check runs.
        if ("r" != mode) {
            // no write operations supported, ever
            accessDenied(uri)
        }

        EvernoteProvider.checkPermission(context, uri, mode)

        when (fileUriMatcher.match(uri)) {
            CODE_RESOURCE_FILE -> {
                // accessDenied never returns normally, because it stands in for both an Account
                // and a path, so a missing default account ends the request.
                val account = accountManager().defaultAccount() ?: accessDenied(uri)
                injectDependencies(account)
                // The path is resolved from the URI rewritten by updatedUri, not from the URI the
                // caller passed.
                val path = fileHelper.get().getPath(updatedUri(uri), mode) ?: accessDenied(uri)
                return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
            }
            else -> accessDenied(uri)
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        EvernoteProvider.checkPermission(context, uri, "r")
        // This is an exact string match, so a trailing slash, query parameters or another
        // authority fall through to the null return.
        when (uri.toString()) {
            "content://com.evernote.evernoteprovider/allaccountnotes",
            "content://com.evernote.evernoteprovider/allaccountnotes/contentclass/lg.qmemo" -> {
                val account = accountManager().defaultAccount() ?: return null
                injectDependencies(account)
                // With no projection, a LIMIT 0 query on notes returns no rows but still supplies
                // every column name, and use closes that cursor.
                val columns = projection ?: database.query("notes", null, null, null, null, null, null, "0").use { it.columnNames }
                // The map is sized to at least 16, so three columns still get 16 slots.
                val projMap = LinkedHashMap<String, String>(columns.size.coerceAtLeast(16))
                for (column in columns) {
                    if (!isColumnName(column)) continue
                    // For example, ["title", "linked_notebook_guid"] maps to notes.title and "null
                    // as linked_notebook_guid", so that column is always null in the results.
                    projMap[column] = if (column == "linked_notebook_guid") {
                        "null as $column"
                    } else {
                        "notes.$column"
                    }
                }

                val builder = SQLiteQueryBuilder()
                // Strict mode makes the builder check the selection. Names missing from the
                // projection map, such as a skipped count(*), are refused.
                builder.isStrict = true
                builder.tables = "notes"
                builder.projectionMap = projMap
                // Fixed restriction kept apart from the caller's selection so the selection cannot widen it
                builder.appendWhere("notes.content_class='lg.qmemo' AND notes.is_active=1 AND notes.note_restrictions=0")
                // Group, having and limit are not passed, so the caller controls only the
                // selection, its arguments and the sort order.
                return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder)
            }
            "content://com.evernote.evernoteprovider/noteattrdata" -> {
                val account = accountManager().defaultAccount() ?: return null
                injectDependencies(account)
                // This stays null when projection is null, which leaves an empty projection map.
                var projMap: MutableMap<String, String>? = null
                if (projection != null) {
                    projMap = LinkedHashMap(projection.size.coerceAtLeast(16))
                    for (column in projection) {
                        if (!isColumnName(column)) continue
                        projMap[column] = "note_attribs_map_data.$column"
                    }
                }

                val builder = SQLiteQueryBuilder()
                builder.isStrict = true
                builder.tables = "note_attribs_map_data"
                builder.projectionMap = projMap ?: emptyMap()
                return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder)
            }
            "content://com.evernote.evernoteprovider/resources" -> {
                val account = accountManager().defaultAccount() ?: return null
                injectDependencies(account)
                var projMap: MutableMap<String, String>? = null
                if (projection != null) {
                    projMap = LinkedHashMap(projection.size.coerceAtLeast(16))
                    for (column in projection) {
                        if (!isColumnName(column)) continue
                        projMap[column] = "resources.$column"
                    }
                }

                val builder = SQLiteQueryBuilder()
                builder.isStrict = true
                builder.tables = "resources"
                builder.projectionMap = projMap ?: emptyMap()
                return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder)
            }
            "content://com.evernote.evernoteprovider/preference/username",
            "content://com.evernote.evernoteprovider/preference/is_loggedin" -> {
                // These two URIs are forwarded with the authority rewritten, and no default
                // account lookup or injection happens for them.
                return EvernoteProvider.queryForLegacyAPI(updatedUri(uri))
            }
        }
        // Any URI not listed above ends up here.
        return null

    }

    private fun isColumnName(column: String): Boolean = COLUMN_NAME_PATTERN.matches(column)

    fun updatedUri(uri: Uri): Uri =
            Uri.parse(uri.toString().replace("com.evernote.evernoteprovider", "com.obnevio.everconnection.yinxiangprovider"))

    companion object {

        const val AUTHORITY = "com.evernote.evernoteprovider"
        const val CODE_RESOURCE_FILE = 1

        // Only SQL-style identifiers pass: "note_title2" is accepted, while "title FROM x" and
        // "2col" are not.
        private val COLUMN_NAME_PATTERN = Regex("[A-Za-z_][A-Za-z0-9_]*")
    }
}
