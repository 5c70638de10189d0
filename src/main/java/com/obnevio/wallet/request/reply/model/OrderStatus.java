/*
 * Status codes 0 to 4 follow declaration order; renaming a constant breaks the name-based Gson
 * mapping, and reordering breaks parcels written with the old indices.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * Order parcels write status() and read it back as an index into values(), so each code equals
 * its ordinal. Gson maps the JSON status by constant name.
 */
public enum OrderStatus {
    UNPAID(0),
    PAID(1),
    FAILED(2),
    EXPIRED(3),
    REFUND(4);

    private final int status;

    OrderStatus(int status) {
        this.status = status;
    }

    public int status() {
        return status;
    }
}
