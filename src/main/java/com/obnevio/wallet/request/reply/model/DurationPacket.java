/*
 * Plain sale entry with product code, name, price and discountPrice, plus a selected flag.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * A transcription duration packet on sale. duration is in seconds, prices in cents.
 */
public class DurationPacket {
    public String productCode;
    public String name;
    public int duration;
    public int price;
    public int discountPrice;
    public boolean selected;
}
