/*
 * Supplies the current time in milliseconds through an interface.
 */
package com.evernote.util;

public interface Time {
    long currentTimeMillis();
}
