/*
 * Base class whose code string subclasses such as PromotionBannerReply inherit and check.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * Common part of the wallet replies: the server's result code, for example "SUCCESS" or
 * "PAY_FAILED".
 */
public class Reply {

    public String code;

}
