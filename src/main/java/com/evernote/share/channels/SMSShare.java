/*
 * Opens the messaging app through an smsto: intent that names no recipient, with the body
 * prefilled with summary and link joined without a separator.
 */
package com.evernote.share.channels;

import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.tracker.GATracker;
import com.evernote.share.model.ShareInfo;

public class SMSShare extends BaseShare {
    public String message;

    @Override
    public boolean isChannelInstalled() {
        return true;
    }

    @Override
    public void init() {

    }

    @Override
    public void realShare() {
        String smsBody = message;
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        activity.startActivityForResult(intent, 1002);
        // These events fire as soon as the SMS screen is launched, before the user sends or
        // cancels, so they count launches, not delivered messages.
        GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Phone_Share_Success");
        GATracker.trackEvent("SPACE", "Member_from_Phone", "");
    }

    @Override
    public void dataPrepare(ShareInfo data) {
        Evernote.getEvernoteApplicationContext();
        message = (data.summary + data.targetUrl);
    }

    @Override
    public void onGATrackerEvent() {
    }
}
