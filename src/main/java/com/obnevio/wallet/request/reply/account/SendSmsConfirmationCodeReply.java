/*
 * Reply to sending an SMS confirmation code: two throttle flags, tooOften and rateLimitReched,
 * each with an is-getter, plus the code string.
 */
package com.obnevio.wallet.request.reply.account;

/**
 * confirmationCode is only filled outside production.
 */
public class SendSmsConfirmationCodeReply {

    public boolean tooOften;
    public boolean rateLimitReched;
    public String confirmationCode;

    public boolean isTooOften() {
        return tooOften;
    }

    public boolean isRateLimitReched() {
        return rateLimitReched;
    }
}
