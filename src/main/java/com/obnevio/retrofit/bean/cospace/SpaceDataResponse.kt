/*
 * Response bundle for a space's notebooks, notes, tombstones and members; each part may be null.
 */
package com.obnevio.retrofit.bean.cospace

class SpaceDataResponse : CommonResponseBean() {

    var notebookList : NoteBookListBean? = null

    var noteList : NotesMetadataListBean? = null

    var tombstoneList : TombstoneListResponse? = null

    var memberList : MemberListBean?= null
}
