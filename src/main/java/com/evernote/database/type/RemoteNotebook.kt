/*
 * Models one row of a remote-notebook table as a data class with mutable, nullable properties,
 * built either through the primary constructor's defaults or from the current row of a database
 * Cursor. The Cursor constructor reads each snake_case column by name into its property, turning
 * 0/1 integers into booleans and a stored code into a SubscriptionSettings value. The companion's
 * CONVERTER wraps that constructor so generic cursor-reading code can build instances, with the
 * cursor already positioned on a row.
 */
package com.evernote.database.type

import android.database.Cursor
import com.evernote.android.data.Converter
import com.evernote.android.room.types.sync.SubscriptionSettings

/**
 * Every property except subscriptionSettings defaults to null, so an instance built without a
 * cursor marks unset fields with null; subscriptionSettings falls back to
 * SubscriptionSettings.NONE instead.
 */
data class RemoteNotebook(
    var guid: String? = null,
    var usn: Int? = null,
    var shareName: String? = null,
    var userName: String? = null,
    var shardId: String? = null,
    var sharedNotebookGlobalId: String? = null,
    var uri: String? = null,
    var uploaded: Long? = null,
    var syncMode: Int? = null,
    var notebookGuid: String? = null,
    var noteStoreUrl: String? = null,
    var webPrefixUrl: String? = null,
    var stack: String? = null,
    var dirty: Boolean? = null,
    var permissions: Int? = null,
    var businessId: Int? = null,
    var subscriptionSettings: SubscriptionSettings = SubscriptionSettings.NONE,
    var areSubscriptionSettingsDirty: Boolean? = null,
    var shareId: Int? = null,
    var userId: Int? = null,
    var needsCatchUp: Boolean? = null,
    var noteCount: Int? = null,
    var nbOrder: Long? = null,
    var linkedUpdateCount: Int? = null,
    var contact: String? = null,
    var userLastUpdated: Int? = null,
    var publishedToBusiness: Boolean? = null,
    var shareNameDirty: Boolean? = null,
    var stackDirty: Boolean? = null,
    var downloaded: Boolean? = null,
    var nameStringGroup: String? = null,
    var nameNumVal: Int? = null,
    var stackStringGroup: String? = null,
    var stackNumVal: Int? = null,
    var remoteSource: Int? = null,
    var notebookUsn: Int? = null,
    var serviceUpdated: Long? = null,
    var serviceCreated: Long? = null,
) {
    /**
     * Reads only the cursor's current row and never moves the cursor, and every column named here
     * must be in the query's projection, since getColumnIndex returns -1 for an absent name.
     * Because getInt and getLong return primitives, the numeric and boolean properties come out
     * non-null; only the String ones can be null. A flag is true only for the value 1, so a stored
     * 2 yields false. An unknown subscription code, where findByValue returns null, becomes NONE.
     * sharedNotebookGlobalId is read from the share_key column.
     */
    constructor(c: Cursor) : this(
        guid = c.getString(c.getColumnIndex("guid")),
        usn = c.getInt(c.getColumnIndex("usn")),
        shareName = c.getString(c.getColumnIndex("share_name")),
        userName = c.getString(c.getColumnIndex("user_name")),
        shardId = c.getString(c.getColumnIndex("shard_id")),
        sharedNotebookGlobalId = c.getString(c.getColumnIndex("share_key")),
        uri = c.getString(c.getColumnIndex("uri")),
        uploaded = c.getLong(c.getColumnIndex("uploaded")),
        syncMode = c.getInt(c.getColumnIndex("sync_mode")),
        notebookGuid = c.getString(c.getColumnIndex("notebook_guid")),
        noteStoreUrl = c.getString(c.getColumnIndex("notestore_url")),
        webPrefixUrl = c.getString(c.getColumnIndex("web_prefix_url")),
        stack = c.getString(c.getColumnIndex("stack")),
        dirty = c.getInt(c.getColumnIndex("dirty")) == 1,
        permissions = c.getInt(c.getColumnIndex("permissions")),
        businessId = c.getInt(c.getColumnIndex("business_id")),
        subscriptionSettings = SubscriptionSettings.findByValue(c.getInt(c.getColumnIndex("subscription_settings"))) ?: SubscriptionSettings.NONE,
        areSubscriptionSettingsDirty = c.getInt(c.getColumnIndex("are_subscription_settings_dirty")) == 1,
        shareId = c.getInt(c.getColumnIndex("share_id")),
        userId = c.getInt(c.getColumnIndex("user_id")),
        needsCatchUp = c.getInt(c.getColumnIndex("needs_catch_up")) == 1,
        noteCount = c.getInt(c.getColumnIndex("note_count")),
        nbOrder = c.getLong(c.getColumnIndex("nb_order")),
        linkedUpdateCount = c.getInt(c.getColumnIndex("linked_update_count")),
        contact = c.getString(c.getColumnIndex("contact")),
        userLastUpdated = c.getInt(c.getColumnIndex("user_last_updated")),
        publishedToBusiness = c.getInt(c.getColumnIndex("published_to_business")) == 1,
        shareNameDirty = c.getInt(c.getColumnIndex("share_name_dirty")) == 1,
        stackDirty = c.getInt(c.getColumnIndex("stack_dirty")) == 1,
        downloaded = c.getInt(c.getColumnIndex("downloaded")) == 1,
        nameStringGroup = c.getString(c.getColumnIndex("name_string_group")),
        nameNumVal = c.getInt(c.getColumnIndex("name_num_val")),
        stackStringGroup = c.getString(c.getColumnIndex("stack_string_group")),
        stackNumVal = c.getInt(c.getColumnIndex("stack_num_val")),
        remoteSource = c.getInt(c.getColumnIndex("remote_source")),
        notebookUsn = c.getInt(c.getColumnIndex("notebook_usn")),
        serviceUpdated = c.getLong(c.getColumnIndex("service_updated")),
        serviceCreated = c.getLong(c.getColumnIndex("service_created")),
    )

    /**
     * Holds the shared cursor-to-object mapping, so callers do not write their own.
     */
    companion object {

        // @JvmField exposes CONVERTER to Java as a plain static field rather than a getter on the
        // companion; each use builds a new instance from the current row.
        @JvmField
        val CONVERTER: Converter<RemoteNotebook> = Converter { RemoteNotebook(it) }
    }
}
