/*
 * Callbacks through which the member presenter delivers a space's member list and a space id found
 * by note guid.
 */
package com.evernote.ui.cooperation.adapters;

import com.obnevio.cospace.module.CoSpaceMember;

import java.util.List;

public interface CooperationSpaceMemberInterface {

    void onMemberListBackSuccess(List<CoSpaceMember> memberInfos);
    void onSpaceIdBackByGuid(String spaceId);
}
