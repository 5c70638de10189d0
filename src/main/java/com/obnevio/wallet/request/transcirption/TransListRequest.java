/*
 * Request body with a page size, a requestType code such as RequestType.VOICE_NOTE_APP's 1, and
 * pageToken.
 */
package com.obnevio.wallet.request.transcirption;

/**
 * Page request of the transcription lists; a null pageToken asks for the first page.
 */
public class TransListRequest {

    public int pageSize;
    public int requestType;
    public String pageToken;

}
