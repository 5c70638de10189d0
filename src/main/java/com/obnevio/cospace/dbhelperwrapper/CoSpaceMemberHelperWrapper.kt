/*
 * Reads collaboration-space member data through CoSpaceMemberHelper. The two lookups run on the io
 * scheduler, deliver on the main thread, and replace errors with -1 or an empty list. The
 * partition method adds no scheduler or error handling of its own.
 */
package com.obnevio.cospace.dbhelperwrapper

import com.obnevio.cospace.dbhelper.CoSpaceMemberHelper
import com.obnevio.cospace.module.CoSpaceMember

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Collections

object CoSpaceMemberHelperWrapper {

    /**
     * Splits allMemberList into members whose userId is in the space's member ids (first) and all
     * others (second). For example, members u1 and u2 checked against {u1} give ([u1], [u2]). A
     * null guid, or a null or empty list, skips the query and emits two empty lists.
     */
    fun distinctInAndExMemberList(spaceGuid: String?, allMemberList: List<CoSpaceMember>?):
            Observable<Pair<List<CoSpaceMember>, List<CoSpaceMember>>> {
        return if (spaceGuid != null && !allMemberList.isNullOrEmpty()) {
            return CoSpaceMemberHelper().listMemberUserIdBySpaceId(spaceGuid)
                    .map { given ->
                        allMemberList.partition { member ->
                            member.userId in given
                        }
                    }
        } else {
            Observable.just(Pair(Collections.emptyList(), Collections.emptyList()))
        }
    }

    fun getRoleBySpaceId(spaceId: String?): Observable<Int?> {
        return CoSpaceMemberHelper().getRoleBySpaceIdAndUserId(spaceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(-1)
    }

    fun listCoSpaceMemberBySpaceId(spaceId: String?): Observable<List<CoSpaceMember>> {
        return CoSpaceMemberHelper().listMemberBySpaceId(spaceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Collections.emptyList())
    }

}
