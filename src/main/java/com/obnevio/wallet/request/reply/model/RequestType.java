/*
 * Single-constant enum whose public requestType field, 1, is the value sent, not the ordinal 0.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * The requestType code sent with the voice (transcription) requests.
 */
public enum RequestType {
    VOICE_NOTE_APP(1);

    public final int requestType;

    RequestType(int requestType) {
        this.requestType = requestType;
    }
}
