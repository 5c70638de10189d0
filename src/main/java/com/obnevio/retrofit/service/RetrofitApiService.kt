/*
 * Declares the cooperation-space HTTP API as a Retrofit interface: each method POSTs a JsonObject
 * body to a fixed relative path with the caller's token in the "auth" header, and returns an
 * Observable of the Gson-parsed response. Proxies come from RetrofitManager, whose base URL these
 * paths resolve against. With RxJava2CallAdapterFactory.create() nothing is sent until
 * subscription, and the call then runs synchronously on the subscribing thread, so callers must
 * choose a scheduler. A non-2xx status reaches subscribers as an HttpException error.
 */
package com.obnevio.retrofit.service

import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.cospace.CommonResponseBean
import com.obnevio.retrofit.bean.cospace.CreateSpaceBean
import com.obnevio.retrofit.bean.cospace.GenerateLinkResponseBean
import com.obnevio.retrofit.bean.cospace.GenerateQrCodeBean
import com.obnevio.retrofit.bean.cospace.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.cospace.MemberListBean
import com.obnevio.retrofit.bean.cospace.NoteBookListBean
import com.obnevio.retrofit.bean.cospace.NotesMetadataListBean
import com.obnevio.retrofit.bean.cospace.SpaceBean
import com.obnevio.retrofit.bean.cospace.SpaceDataResponse
import com.obnevio.retrofit.bean.cospace.SpaceLimitBean
import com.obnevio.retrofit.bean.cospace.SpaceResponse
import com.obnevio.retrofit.bean.cospace.TombstoneListResponse
import com.obnevio.retrofit.bean.cospace.UpdateDataBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Cooperation space endpoints
 */
interface RetrofitApiService {

    /**
     * The path string, not the Kotlin method name, decides the endpoint, and several methods below
     * are named differently from their paths. Every method takes the token first and the body
     * second; Retrofit binds by annotation, not by parameter name, so requestBody versus
     * jsonObject makes no difference.
     */
    @POST("third/cooperation-space/cospace/getSpace")
    fun getSpace(@Header(AUTH) token: String,@Body requestBody: JsonObject): Observable<SpaceResponse>

    @POST("third/cooperation-space/cospace/getSpaceList")
    fun getSpaceList(@Header(AUTH) token: String ,@Body requestBody: JsonObject): Observable<SpaceBean>

    @POST("third/cooperation-space/cospace/getSpaceData")
    fun getSpaceData(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<SpaceDataResponse>

    /**
     * This is one of many endpoints that answer with UpdateDataBean, so changing that class
     * affects every method here that is declared with it.
     */
    @POST("third/cooperation-space/cospace/createSpaceAndNotebooks")
    fun createSpaceAndNotebooks(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    /**
     * Unlike createSpaceAndNotebooks and createNotebook, this call returns CreateSpaceBean.
     */
    @POST("third/cooperation-space/cospace/createSpace")
    fun createSpace(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<CreateSpaceBean>

    @POST("third/cooperation-space/cospace/createNotebook")
    fun createNotebook(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/modifySpaceName")
    fun modifySpaceName(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    /**
     * The Kotlin name spells NoteBook while the path says Notebook; only the path string matters
     * to the server.
     */
    @POST("third/cooperation-space/cospace/modifyNotebookName")
    fun modifyNoteBookName(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/moveInNotebook")
    fun moveInNoteBook(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/moveOutNotebook")
    fun moveOutNoteBook(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    /**
     * moveNoteInSpace and moveNoteAtSpace post to distinct paths and are separate endpoints
     * despite their similar names.
     */
    @POST("third/cooperation-space/cospace/moveNoteInSpace")
    fun moveNoteInSpace(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/moveInNote")
    fun moveInNote(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/moveOutNote")
    fun moveOutNote(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    /**
     * deleteSpace answers with UpdateDataBean while expungeSpace answers with CommonResponseBean,
     * so callers cannot handle the two responses the same way.
     */
    @POST("third/cooperation-space/cospace/deleteSpace")
    fun deleteSpace(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    /**
     * Restores deleted spaces from the trash; the body holds their ids under "spaceIds".
     */
    @POST("third/cooperation-space/cospace/restoreSpace")
    fun restoreSpace(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<SpaceBean>

    @POST("third/cooperation-space/cospace/deleteNotebook")
    fun deleteNoteBook(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/deleteNote")
    fun deleteNote(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    /**
     * This returns CommonResponseBean, unlike expungeNotebook and expungeNote, which return
     * UpdateDataBean.
     */
    @POST("third/cooperation-space/cospace/expungeSpace")
    fun expungeSpace(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<CommonResponseBean>

    @POST("third/cooperation-space/cospace/expungeNotebook")
    fun expungeNotebook(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/expungeNote")
    fun expungeNote(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    /**
     * The Kotlin name carries a Request suffix that the path lacks, and spaceUpdate parses into
     * the same TombstoneListResponse type.
     */
    @POST("third/cooperation-space/cospace/getTombstoneList")
    fun getTombstoneListRequest(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<TombstoneListResponse>

    @POST("third/cooperation-space/cospace/restoreTrash")
    fun restoreTrash(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/expungeTrash")
    fun expungeTrash(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/modifySpaceRole")
    fun modifySpaceRole(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/removeMember")
    fun removeMember(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/stopSpaceShare")
    fun stopSpaceShare(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/restoreNote")
    fun restoreNote(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/moveNoteAtSpace")
    fun moveNoteAtSpace(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    @POST("third/cooperation-space/cospace/invite")
    fun invite(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>

    /**
     * This shares CommonResponseBean with expungeSpace.
     */
    @POST("third/cooperation-space/cospace/exitSpace")
    fun exitSpace(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<CommonResponseBean>

    /**
     * The plural Kotlin name getNotebooksList posts to getNotebookList.
     */
    @POST("third/cooperation-space/cospace/getNotebookList")
    fun getNotebooksList(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<NoteBookListBean>

    /**
     * The method name and the path differ: the server sees getNoteList.
     */
    @POST("third/cooperation-space/cospace/getNoteList")
    fun getNotesMetadataList(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<NotesMetadataListBean>

    /**
     * This posts to getSpaceLimits.
     */
    @POST("third/cooperation-space/cospace/getSpaceLimits")
    fun getSpaceLimitRequest(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<SpaceLimitBean>

    /**
     * This returns JoinPermissionResponseBean, while the modifySpaceJoinPermission endpoint
     * returns UpdateDataBean instead.
     */
    @POST("third/cooperation-space/cospace/getJoinPermission")
    fun getJoinPermission(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<JoinPermissionResponseBean>

    @POST("third/cooperation-space/cospace/getMemberList")
    fun getMemberList(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<MemberListBean>

    /**
     * This posts to generateLink; the QR endpoint below parses into its own GenerateQrCodeBean.
     */
    @POST("third/cooperation-space/cospace/generateLink")
    fun generateSpaceLink(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<GenerateLinkResponseBean>

    @POST("third/cooperation-space/cospace/generateQRcode")
    fun generateQRcode(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<GenerateQrCodeBean>

    /**
     * The response is parsed as TombstoneListResponse, the same class used by getTombstoneList, so
     * a field change in that class must suit both responses.
     */
    @POST("third/cooperation-space/cospace/spaceUpdate")
    fun spaceUpdate(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<TombstoneListResponse>

    /**
     * This is declared with the nested CommonResponseBean.CommonResponseChildBean, so Gson maps
     * the whole response body onto that nested class, not onto CommonResponseBean.
     */
    @POST("third/cooperation-space/cospace/requestJoinSpace")
    fun requestJoinSpace(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<CommonResponseBean.CommonResponseChildBean>

    @POST("third/cooperation-space/cospace/processJoinRequest")
    fun processJoinRequest(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<CommonResponseBean.CommonResponseChildBean>

    /**
     * The method name drops the Space part of its path, modifySpaceJoinPermission.
     */
    @POST("third/cooperation-space/cospace/modifySpaceJoinPermission")
    fun modifyJoinPermission(@Header(AUTH) token: String ,@Body jsonObject: JsonObject): Observable<UpdateDataBean>
    companion object {
        // This must stay a compile-time const because annotation arguments such as @Header(AUTH)
        // accept only constants; changing the value changes the header name sent by every method
        // here.
        const val AUTH = "auth"
    }
}
