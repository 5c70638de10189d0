/*
 * Wraps the list of DurationPacket entries, which is null until set.
 */
package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.DurationPacket;

import java.util.List;

public class DurationPacketListReply {

    public List<DurationPacket> data;

}
