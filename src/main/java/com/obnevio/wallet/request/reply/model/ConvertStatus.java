/*
 * Each constant's converStatus equals its ordinal, so adding or reordering constants must keep the
 * codes 0, 1, 2 in declaration order.
 */
package com.obnevio.wallet.request.reply.model;

/**
 * Conversion state of a transcription trade. Callers compare Trade.convertStatus both with
 * converStatus and with ordinal(), so the two are equal.
 */
public enum ConvertStatus {
    CONVERTING(0),
    COMPLETE(1),
    CONVERT_FAILED(2);

    public final int converStatus;

    ConvertStatus(int converStatus) {
        this.converStatus = converStatus;
    }
}
