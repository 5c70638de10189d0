/*
 * Empty ThirtyInch presenter declared with a raw view type.
 */
package com.evernote.sharing.profile;

import net.grandcentrix.thirtyinch.TiPresenter;

public class ProfileTiSendSharePresenter extends TiPresenter {
}
