/*
 * Plain settings holder whose defaults make a new instance usable at once: cardHolderInterval
 * starts at 3, while tagOfInterestOption stays null until a list is set.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Discovery settings from the server; the defaults hold until the config is loaded (and for keys
 * the reply leaves out).
 */
@Keep
public class EverhubConfig {
    /**
     * Notes shown between two card groups. The feeds divide by it, so it is never 0; 3 until the
     * server says otherwise.
     */
    public int cardHolderInterval = 3;
    public List<String> tagOfInterestOption;
}
