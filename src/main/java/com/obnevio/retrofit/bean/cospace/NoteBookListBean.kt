/*
 * Paged notebook response with offset, total and notebook beans; toCoSpaceNoteBookList maps each
 * bean to a CoSpaceNotebook, keeping list order.
 */
package com.obnevio.retrofit.bean.cospace

import com.obnevio.cospace.module.CoSpaceNotebook

import java.io.Serializable

class NoteBookListBean : CommonResponseBean(),Serializable {
    var offset:Int = 0
    var total:Int = 0
    var notebooks:ArrayList<NoteBookBean> = ArrayList()

    companion object{
        fun toCoSpaceNoteBookList(notebooks:ArrayList<NoteBookBean>):ArrayList<CoSpaceNotebook> {
            val list:ArrayList<CoSpaceNotebook> = ArrayList()
            for (notebook in notebooks){
                // Values are passed by position, so their order must follow the CoSpaceNotebook
                // constructor; noteCount is not passed.
                list.add(CoSpaceNotebook(notebook.guid,notebook.name,notebook.spaceId,notebook.createUserId,notebook.updateUserId,notebook.createTime,notebook.updateTime,notebook.hasOuter,notebook.isActive))
            }
            return list
        }
    }
}
