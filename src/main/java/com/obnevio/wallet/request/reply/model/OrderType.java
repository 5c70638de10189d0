/*
 * Two order kinds with codes 0 and 1; any new kind needs code 2 and must be declared last.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * Order parcels write type() and read it back as an index into values(), so each code equals its
 * ordinal.
 */
public enum OrderType {
    BALANCE_DEPOSIT(0),
    PURCHASE_PRODUCT(1);

    private final int type;

    OrderType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }
}
