/*
 * Plain holder with two fields, the publicKey string and the expireTime long.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * RSA public key (Base64 X.509) used to encrypt trade passcodes, and its expiry in epoch millis.
 */
public class RsaPrivateKey {
    public String publicKey;
    public long expireTime;
}
