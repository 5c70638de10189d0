/*
 * Plain holder of one bought packet; packetStatus is a raw int, so callers compare it with the
 * codes the class comment lists.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * A duration packet the user bought. packetStatus 0 and 1 are usable; 2 invalid, 3 expired,
 * 4 used up. availableTime is in seconds, expireTimeAt in epoch millis.
 */
public class UserDurationPacket {
    public String name;
    public int packetStatus;
    public long expireTimeAt;
    public int availableTime;
}
