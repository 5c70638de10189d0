/*
 * Pairs the created Order with its payment info string; both are null by default.
 */
package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;

/**
 * Reply of a third-party order. payInfo is the JSON text handed to the WeChat or Alipay SDK.
 */
public class OrderWithPayInfo {

    public Order order;
    public String payInfo;

}
