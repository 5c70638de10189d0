/*
 * Exception carrying a WorkspaceValidationError so a caller can tell which check failed.
 */
package com.evernote.database.dao

class WorkspaceValidationException(val error: WorkspaceValidationError) : Exception()
