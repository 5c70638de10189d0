/*
 * Declares no members, so any class can implement it without adding methods.
 */
package com.evernote.ui.helper;

public abstract interface ListItem {

}
