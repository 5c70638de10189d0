/*
 * Actions the share dialog asks of its presenter: public sharing per channel, app checks, WeChat
 * sharing and stopping sharing.
 */
package com.obnevio.share.presenter;

import com.evernote.share.channels.ShareChannels;

public interface IShareNotePresenter {

    void  initShareForPublicData(ShareChannels channel);

    boolean isInstallWeChat();

    boolean isInstallQQ();

    void shareToWeChat();

    void stopPublicSharing();
}
