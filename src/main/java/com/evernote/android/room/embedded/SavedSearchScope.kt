package com.evernote.android.room.embedded

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SavedSearchScope(
        /**
         * Whether this search scope should include business notes.
         */
        @ColumnInfo(name = "is_business")
        val isBusiness: Boolean,
        /**
         * Whether this search scope should include personal linked notebooks.
         */
        @ColumnInfo(name = "is_personal_linked_notebooks")
        val isPersonalLinkedNotebooks: Boolean = false,
        /**
         * Whether this search scope should include the account.
         */
        @ColumnInfo(name = "is_include_account")
        val includesAccount: Boolean = false
) : Parcelable {
        /**
         * Room ignores this constructor and builds rows through the primary one. This one creates
         * a scope with all three flags set to false.
         */
        @Ignore
        constructor() : this(false)
}
