/*
 * Two update-time sort orders, descending by default; inverted swaps one for the other.
 */
package com.evernote.database.dao

enum class WorkspaceItemOrder {
    UPDATED_ASC,
    UPDATED_DESC;

    fun inverted(): WorkspaceItemOrder = when (this) {
        UPDATED_ASC -> UPDATED_DESC
        UPDATED_DESC -> UPDATED_ASC
    }

    companion object {
        val DEFAULT = UPDATED_DESC
    }
}
