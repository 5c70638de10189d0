/*
 * Supplies the current wall-clock time in milliseconds from the system clock.
 */
package com.evernote.util;

public class AppTime implements Time {

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
