/*
 * Reply that wraps an RsaPrivateKey, whose fields are a public key and its expiry, in rsakey.
 */
package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

public class GetRsaPrivateKeyReply {

    public RsaPrivateKey rsakey;

}
