/*
 * Maps each client platform to a fixed integer code, which equals its declaration position.
 */
package com.obnevio.wallet.request.reply.model;

public enum ClientType {

    UNDEFINED(0),
    WEB(1),
    IOS(2),
    ANDROID(3);

    public final int clientType;

    ClientType(int clientType) {
        this.clientType = clientType;
    }

}
