/*
 * A single public flag that stays false until the poster sets it.
 */
package com.obnevio.share.bean;

/**
 * Posted on RxBus when a share channel has answered; the share dialog closes when {@link #isShareSuccess}.
 */
public class ShareBusBean {

    public boolean isShareSuccess;
}
