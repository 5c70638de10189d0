/*
 * Holds a page name for page-view tracking; toString renders it as "Page: " followed by the name.
 */
package com.evernote.skitchkit.analytics;

public class TrackerPage {

    public String mPageName;

    public TrackerPage(String activityName){
        this.mPageName = activityName;
    }

    public String getPageName(){
        return mPageName;
    }

    @Override
    public String toString(){
        return "Page: " + mPageName;
    }

}
