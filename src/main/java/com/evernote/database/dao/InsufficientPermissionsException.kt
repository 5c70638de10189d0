/*
 * Exception with no message or cause, so only its type carries meaning.
 */
package com.evernote.database.dao

class InsufficientPermissionsException: Exception()
