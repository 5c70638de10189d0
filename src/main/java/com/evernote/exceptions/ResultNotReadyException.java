/*
 * Checked exception type with no members of its own beyond Exception.
 */
package com.evernote.exceptions;

public class ResultNotReadyException extends Exception {
}
