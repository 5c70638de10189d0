package com.evernote.config.constants;

/**
 * @Description: Configurations of Adding Calendar Event.
 *
 **/
public class AddCalendarEventConstants {
    /**
     * No default is defined here; callers pass one to getConfig.
     */
    public static final String ADD_CALENDAR_EVENT = "add_calendar_event";
}
