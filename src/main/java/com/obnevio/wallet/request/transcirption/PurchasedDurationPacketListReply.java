/*
 * One page of UserDurationPacket entries, plus the pageToken string that identifies the following
 * page.
 */
package com.obnevio.wallet.request.transcirption;

import com.obnevio.wallet.request.reply.model.UserDurationPacket;

import java.util.List;

/**
 * pageToken asks for the next page; an empty data list marks the end.
 */
public class PurchasedDurationPacketListReply {

    public List<UserDurationPacket> data;
    public String pageToken;

}
