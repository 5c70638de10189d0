/*
 * Maps a stamp's name to the view id of its matching stamp-tool button; a null stamp or any name
 * outside the five listed yields 0.
 */
package com.evernote.skitchkit.views;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.SkitchDomStamp;

public class ViewToStampSelector {

    public int getViewIdForSelectedStamp(SkitchDomStamp stamp) {
        if (stamp == null) {
            return 0;
        }
        // Names are compared exactly, in this order, and the first match returns.
        if (stamp.getStampName().equals("com.evernote.skitch.question")) {
            return R.id.stamp_tool_dot_question;
        }
        if (stamp.getStampName().equals("com.evernote.skitch.rejected")) {
            return R.id.stamp_tool_dot_x;
        }
        if (stamp.getStampName().equals("com.evernote.skitch.approved")) {
            return R.id.stamp_tool_dot_check;
        }
        if (stamp.getStampName().equals("com.evernote.skitch.exclaim")) {
            return R.id.stamp_tool_dot_notice;
        }
        if (stamp.getStampName().equals("com.evernote.skitch.perfect")) {
            return R.id.stamp_tool_dot_heart;
        }
        return 0;

    }
}
