/*
 * Backs member management for a cooperation space. Static helpers translate between numeric space
 * roles, indices in role pickers and note privilege levels. Instance methods forward rename, role
 * change, removal, permission, deletion and exit requests to the space request singletons, and
 * read counts, ownership and settings from the local store. Local reads pass the value to success
 * and turn any error into failed(null), which drops its cause. getSpaceMemberList first refreshes
 * the space from the server, then reads members from the local store on either outcome and
 * delivers them to the view held in mFragment.
 */
package com.evernote.ui.cooperation.adapters;

import android.util.Log;

import com.evernote.Evernote;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceHelperWrapper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceMemberHelperWrapper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.cospace.module.CoSpaceMember;
import com.obnevio.cospace.request.CoSpaceMemberRequest;
import com.obnevio.cospace.request.CoSpaceRequest;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CooperationSpaceMemberPresenter {
    public CooperationSpaceMemberInterface mFragment;

    /**
     * canShareSpaceNote relies on lower numbers being higher roles. 8 is not a role: it tells
     * updateSpaceMemberRole to remove the member.
     */
    public static final int SPACE_CREATOR = 1;
    public static final int SPACE_MANAGER = 2;
    public static final int SPACE_CONTENT_MANAGER = 3;
    public static final int SPACE_EDITOR = 4;
    public static final int SPACE_MEMBER = 5;
    public static final int SPACE_MEMBER_REMOVE = 8;

    public CooperationSpaceMemberPresenter(CooperationSpaceMemberInterface fragment) {
        mFragment = fragment;
    }

    /**
     * Index in the role picker: 0 for manager-level roles, 1 for editor or member, 2 for anything
     * else, a null role included.
     */
    public static int getSelectionFromRole(Integer role) {
        if (role == null) {
            return 2;
        }
        switch (role) {
            case SPACE_EDITOR:
            case SPACE_MEMBER:
                return 1;
            case SPACE_MANAGER:
            case SPACE_CONTENT_MANAGER:
            case SPACE_CREATOR:
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Maps a role to the ordinal of a note privilege level. The creator and both manager kinds get
     * full access, an editor gets modify, and a member, null or any other value gets read.
     */
    public static int getPermissionFromRole(Integer role) {
        if (role == null) {
            return NewSharingPresenter.PrivilegeLevel.READ_NOTE.ordinal();
        }
        switch (role) {
            case SPACE_MANAGER:
            case SPACE_CONTENT_MANAGER:
            case SPACE_CREATOR:
                return NewSharingPresenter.PrivilegeLevel.FULL_ACCESS.ordinal();
            case SPACE_EDITOR:
                return NewSharingPresenter.PrivilegeLevel.MODIFY_NOTE.ordinal();
            default:
                return NewSharingPresenter.PrivilegeLevel.READ_NOTE.ordinal();
        }
    }


    /**
     * Turns a picker index back into a role, but it is not an exact inverse of
     * getSelectionFromRole. An editor (4) shows as index 1, yet saving index 1 yields member (5),
     * and index 0 always yields content manager. Any other index returns the removal value 8; a
     * null selection throws on unboxing.
     */
    public static int getRoleFromSelection(Integer selection) {
        switch (selection) {
            case 0:
                return SPACE_CONTENT_MANAGER;
            case 1:
                return SPACE_MEMBER;
            default: //kick out
                return 8;
        }
    }

    /**
     * Four-slot variant for space notebooks. Here the content manager groups with the editor,
     * while getSelectionFromRole puts it with the managers; null or unknown roles take index 3.
     */
    public static int getSelectionFromRoleInSpaceNotebook(Integer role) {
        if (role == null) {
            return 3;
        }
        switch (role) {
            case SPACE_MANAGER:
            case SPACE_CREATOR:
                return 0;
            case SPACE_CONTENT_MANAGER:
            case SPACE_EDITOR:
                return 1;
            case SPACE_MEMBER:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Reads the count from the local store. The value goes to success, and any error becomes
     * failed(null), so callers never see its cause.
     */
    public static void getCurrentUserSharedSpaceCount(IRetrofitAnyCallback callback) {
        CoSpaceHelperWrapper.INSTANCE.getCurrentUserSharedSpaceCount().subscribe(new io.reactivex.functions.Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                callback.success(integer);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                callback.failed(null);
            }
        });
    }

    /**
     * Same pattern as above: ownership as a Boolean on success, failed(null) on any error.
     */
    public void getIsSpaceOwner(String spaceId, IRetrofitAnyCallback callback) {
        CoSpaceHelperWrapper.INSTANCE.isSpaceOwner(spaceId).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean isOwner) throws Exception {
                callback.success(isOwner);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                callback.failed(null);
            }
        });
    }

    /**
     * Static pass-through; the server result reaches only the callback.
     */
    public static void renameSpace(String spaceId, String name, IRetrofitCallback callback) {
        CoSpaceRequest.Companion.getInstance().modifySpaceName(spaceId, name, callback);
    }

    /**
     * Reads the note's total user count from local data, with the same success and failed(null)
     * pattern.
     */
    public void getSpaceNoteTotalShareCount(String noteGuid, IRetrofitAnyCallback callback) {
        CoSpaceNoteHelperWrapper.INSTANCE.getTotalUserCountByNoteGuid(noteGuid).subscribe(new io.reactivex.functions.Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                callback.success(integer);
            }

        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                callback.failed(null);
            }
        });
    }

    public void getSpaceIdByNoteGuid(String noteGuid, IRetrofitAnyCallback callback) {
        CoSpaceNoteHelperWrapper.INSTANCE.getSpaceIdByNoteGuid(noteGuid)
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        callback.success(s);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.failed(null);
                    }
                });
    }

    /**
     * The creator, both manager kinds and the editor (1-4) may share; a member (5) and the removal
     * value 8 may not.
     */
    public static final boolean canShareSpaceNote(int nowRole) {
        return nowRole < 5;
    }


    public void updateSpaceMemberRole(String spaceId, int accountId, int role, IRetrofitCallback callback) {
        // The removal value 8, which getRoleFromSelection returns for any index past 1, removes
        // the member instead of changing the role.
        if (role == SPACE_MEMBER_REMOVE) {
            CoSpaceMemberRequest.Companion.getInstance().removeMember(spaceId, accountId, callback);
        } else {
            CoSpaceMemberRequest.Companion.getInstance().modifySpaceRole(spaceId, accountId, role, callback);
        }
    }

    public void updateSpacePermissionSetting(String spaceId, int currentPermission, IRetrofitCallback callback) {
        CoSpaceRequest.Companion.getInstance().modifyJoinPermission(spaceId, currentPermission, callback);
    }

    public void removeSpace(String spaceId, IRetrofitCallback callback) {
        CoSpaceRequest.Companion.getInstance().deleteSpace(spaceId, callback);
    }

    public void stopSharing(String spaceId, IRetrofitCallback callback) {
        CoSpaceRequest.Companion.getInstance().stopSpaceShare(spaceId, callback);
    }

    public void quitSharing(String spaceId, int quitAccountId, IRetrofitCallback callback) {
        // The exit endpoint takes the account id as a string, hence the conversion.
        CoSpaceMemberRequest.Companion.getInstance().exitSpace(spaceId, quitAccountId + "", callback);
    }

    /**
     * Reads the space's join permission from the local store; this is the setting that
     * updateSpacePermissionSetting sends to the server.
     */
    public void getSpaceShareLinkSetting(String spaceId, IRetrofitAnyCallback callback) {
        CoSpaceHelperWrapper.INSTANCE.getJoinPermissionBySpaceId(spaceId).subscribe(new io.reactivex.functions.Consumer<Integer>() {
            @Override
            public void accept(Integer permission) throws Exception {
                callback.success(permission);
            }

        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                callback.failed(null);
            }
        });
    }

    public void getSpaceMemberList(String spaceId) {
        // The server call only refreshes data. On both outcomes the list itself comes from the
        // local store, so the view still gets the cached members when the request fails.
        CoSpaceRequest.Companion.getInstance().getSpaceDetailData(spaceId, new IRetrofitCallback() {
            @Override
            public void failed(@NotNull ExceptionHandler.ResponseThrowable ex) {
                // Code 11005 also raises an auth-error notification; any exception from that is
                // swallowed so the list still loads.
                if(ex.getCode() == 11005) {
                    try {
                        NotificationUtil.notifyAuthError(Evernote.getEvernoteApplicationContext(), Global.accountManager().getAccount());
                    } catch (Exception e) {
                    }
                }
                CoSpaceMemberHelperWrapper.INSTANCE.listCoSpaceMemberBySpaceId(spaceId).subscribe(new Consumer<List<CoSpaceMember>>() {
                    @Override
                    public void accept(List<CoSpaceMember> memberInfos) throws Exception {
                        mFragment.onMemberListBackSuccess(getActiveMembers(memberInfos));
                        Log.d("CoSpaceMemberPresenter", "getSpaceMemberList return:"+ memberInfos.size());
                    }
                });
            }

            @Override
            public void success() {
                CoSpaceMemberHelperWrapper.INSTANCE.listCoSpaceMemberBySpaceId(spaceId).subscribe(new Consumer<List<CoSpaceMember>>() {
                    @Override
                    public void accept(List<CoSpaceMember> memberInfos) throws Exception {
                        mFragment.onMemberListBackSuccess(getActiveMembers(memberInfos));
                        Log.d("CoSpaceMemberPresenter", "getSpaceMemberList return:"+ memberInfos.size());
                    }
                });
            }
        });
    }

    /**
     * Copies every entry into a new list without filtering; null or empty input yields an empty
     * list, so the view never receives null.
     */
    public List<CoSpaceMember> getActiveMembers(List<CoSpaceMember> memberInfos) {
        List<CoSpaceMember> activeMember = new ArrayList<>();
        if(memberInfos != null && memberInfos.size() > 0) {
            for(CoSpaceMember member : memberInfos) {
                activeMember.add(member);
            }
        }
        return activeMember;
    }
}
