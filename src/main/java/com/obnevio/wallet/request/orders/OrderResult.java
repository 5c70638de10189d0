/*
 * Adds one Order field to the common Reply fields; it stays null until set.
 */
package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.Reply;

/**
 * Reply of order creation, order query and balance payment.
 */
public class OrderResult extends Reply {

    public Order order;

}
