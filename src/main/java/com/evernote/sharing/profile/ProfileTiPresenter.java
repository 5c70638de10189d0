/*
 * Empty ThirtyInch presenter bound to the ISendMessageView view.
 */
package com.evernote.sharing.profile;

import com.evernote.sharing.ISendMessageView;

import net.grandcentrix.thirtyinch.TiPresenter;

public class ProfileTiPresenter extends TiPresenter<ISendMessageView> {
}
