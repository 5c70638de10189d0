/*
 * Contract with two calls, shared and unshare, that take no arguments and return nothing.
 */
package com.evernote.sharing.wechatminiprogram;

public interface IWeChatMiniProgramNoteSharing {

    void shared();

    void unshare();
}
