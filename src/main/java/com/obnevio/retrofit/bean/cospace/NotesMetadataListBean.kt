/*
 * Paged note metadata response; toCoSpaceNote converts each NoteProto into a CoSpaceNote, keeping
 * list order.
 */
package com.obnevio.retrofit.bean.cospace

import com.obnevio.cospace.module.CoSpaceNote

class NotesMetadataListBean : CommonResponseBean(){
    var offset:Int = 0
    var total:Int = 0
    var noteMetadata:ArrayList<NoteProto> = ArrayList()

    companion object {
        fun toCoSpaceNote(noteMetadata:ArrayList<NoteProto>): ArrayList<CoSpaceNote> {
            val list:ArrayList<CoSpaceNote> = ArrayList()
            for (note in noteMetadata){
                // Only identity, sharing and active fields are passed on; updateUserId and
                // updateTs are not given to CoSpaceNote.
                list.add(CoSpaceNote(note.guid,
                note.notebookId,
                note.spaceId,
                note.hasOuterUser,
                note.outerUserCount,
                note.isActive))
            }
            return list
        }
    }
}
