/*
 * Callback through which an implementor is told it has become visible.
 */
package com.evernote.ui;

public interface ViewPagerSelectedInterface {

    void notifyVisible();

}
