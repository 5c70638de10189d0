package com.evernote.config.constants;

/**
 * @Description: Configuration of EverHub.
 *
 **/
public class EverHubConstants {

    /**
     * Is the EverHub entrance header of the homepage visible ?
     */
    public static final String DISCOVERY_HOMEPAGE_VISIBLE = "discovery_homepage_visible";

    /**
     * Is the Feed list visible ?
     */
    public static final String DISCOVERY_FEED_VISIBLE = "discovery_feed_visible";

    /**
     * Is user able to load more in the home list from "pull up the screen" gesture ?
     */
    public static final String DISCOVERY_HOME_LIST_PULL_LOADMORE_ENABLED = "discovery_home_list_pull_loadMore_enabled";

    /**
     * Is user able to find the author of a public note from the top right more menu while viewing it ?
     */
    public static final String DISCOVERY_NOTE_AUTHOR_DIALOG_ENABLED = "discovery_note_author_dialog_enabled";
}
