/*
 * Reply that wraps the AccountInfo security state in its account field.
 */
package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.AccountInfo;

public class GetAccountInfoReply {

    public AccountInfo account;

}
