/*
 * Codes run 0 to 3 in declaration order; a new constant must take the next code, or reading a
 * parcel back yields the wrong source.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * Where an order's discount comes from. Order parcels write source() and read it back as an index
 * into values(), so each code equals its ordinal.
 */
public enum DiscountSource {
    NONE(0),
    PROMOTION(1),
    REDEMPTION_CODE(2),
    OFFER_CODE(3);

    private final int source;

    DiscountSource(int source) {
        this.source = source;
    }

    public int source() {
        return source;
    }
}
