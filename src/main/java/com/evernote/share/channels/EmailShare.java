/*
 * Sends the share as an email through a system chooser: dataPrepare stores the title and a body
 * made of summary, a space and the link, and realShare fires ACTION_SEND with them. No app check
 * is done, since any chooser target will do.
 */
package com.evernote.share.channels;

import android.content.Intent;

import com.evernote.client.tracker.GATracker;
import com.evernote.share.model.ShareInfo;

public class EmailShare extends BaseShare {

    public String mTitle;
    public String mLink;

    @Override
    public boolean isChannelInstalled() {
        return true;
    }

    @Override
    public void init() {

    }

    @Override
    public void realShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String message = mLink;
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // Started for result with request code 1001, so the system delivers the result to the host
        // activity rather than to this class.
        activity.startActivityForResult(Intent.createChooser(intent, "请选择邮件发送内容"), 1001);

    }

    @Override
    public void dataPrepare(ShareInfo data) {
        mTitle = (data.title);
        mLink = (data.summary + " " + data.targetUrl);
    }

    @Override
    public void onResultIntent(Intent data) {
        GATracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Email_Share_Success");
        GATracker.trackEvent("SPACE", "Member_from_email", "");
    }

    @Override
    public void onGATrackerEvent() {
    }
}
