/*
 * Contract for cancelling a note's publication and checking whether a note is published, with
 * results delivered through callbacks.
 */
package com.obnevio.supernote.note.presenter

interface IPublishPresenter {

    fun cancelPublishNote(authToken:String?,noteGuid:String?,cancelSuccess: () -> String,cancelFailed: (errMsg:String?) -> String)

    fun checkNoteIsPublished(guid:String?,hasPublished :(Boolean?)->String)

}
