/*
 * One page of Trade entries, with the pageToken for the next page.
 */
package com.obnevio.wallet.request.transcirption;

import com.obnevio.wallet.request.reply.model.Trade;

import java.util.List;

public class TradeListReply {

    public List<Trade> data;
    public String pageToken;

}
