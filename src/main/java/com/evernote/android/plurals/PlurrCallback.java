/*
 * Lets a caller supply a string value for each requested key.
 */
package com.evernote.android.plurals;

public interface PlurrCallback {
    String getValue(String key);
}
