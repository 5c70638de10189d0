/*
 * Validation outcomes for a workspace: none, or a badly formatted name or description.
 */
package com.evernote.database.dao

enum class WorkspaceValidationError {
    NO_ERROR,
    BAD_DATA_FORMAT_NAME,
    BAD_DATA_FORMAT_DESC
}
