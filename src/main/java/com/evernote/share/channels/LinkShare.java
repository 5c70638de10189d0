/*
 * Copies the share's target URL to the clipboard instead of opening another app, so it reports
 * installed every time and needs no setup.
 */
package com.evernote.share.channels;

import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.Utils;

public class LinkShare extends BaseShare {
    public String message;

    @Override
    public boolean isChannelInstalled() {
        return true;
    }

    @Override
    public void realShare() {
        Utils.copyTextToClipboard(activity, message);

    }

    @Override
    public void dataPrepare(ShareInfo data) {
        message = data.targetUrl;
    }

    @Override
    public void init() {

    }

    @Override
    public void onGATrackerEvent() {
    }
}
