/*
 * Balance holder with a total, the nonITunesBalanceInCents part, a unit string and
 * previousPayClient.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * Wallet balance; amounts are in cents.
 */
public class BalanceInfo {
    public int totalBalanceInCents;
    public int nonITunesBalanceInCents;
    public String balanceUnit;
    public ClientType previousPayClient;
}
