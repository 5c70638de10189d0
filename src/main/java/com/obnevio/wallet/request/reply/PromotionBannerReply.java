/*
 * Extends Reply for its result code and adds one Banner, a nested holder of the banner's content
 * and link strings.
 */
package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.Reply;

/**
 * Banner shown on the payment screen; counts only when code is "SUCCESS".
 */
public class PromotionBannerReply extends Reply {

    public Banner banner;

    public static class Banner {
        public String bannerContent;
        public String bannerLink;
    }
}
