/*
 * Reply with public int fields: the available seconds in data, plus two free-trial figures.
 */
package com.obnevio.wallet.request.reply;

/**
 * data is the available transcription time in seconds.
 */
public class GetAvailableTimeReply {

    public int data;
    public int freeTrialAvailableTimes;
    public int freeTrialMaxDuration;

}
