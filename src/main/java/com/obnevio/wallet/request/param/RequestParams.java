/*
 * Request parameter holder whose request type defaults to the VOICE_NOTE_APP code.
 */
package com.obnevio.wallet.request.param;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.RequestType;

@Keep
public class RequestParams {

    public int requestType = RequestType.VOICE_NOTE_APP.requestType;
}
