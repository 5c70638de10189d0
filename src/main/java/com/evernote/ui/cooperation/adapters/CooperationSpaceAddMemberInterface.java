/*
 * Callback contract a presenter uses to report invite results and public-link fetches to its view.
 */
package com.evernote.ui.cooperation.adapters;

import com.obnevio.profile.bean.GetPublicLink;

public interface CooperationSpaceAddMemberInterface {
    void onAddMemberFinished(boolean isSucc, int code);
    void onGetPublicLinkReturned(GetPublicLink link);

}
