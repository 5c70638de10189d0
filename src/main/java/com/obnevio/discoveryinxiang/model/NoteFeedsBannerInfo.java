/*
 * Holds one banner's fields; type decides how url is opened, and the mobile and desktop images are
 * kept apart.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * A feeds banner. type: 0 web page, 1 official notebook, 2 note, 3 topic, 4 app deep link.
 */
@Keep
public class NoteFeedsBannerInfo {
    public int id;
    public int type;
    public int showOrder;
    public String url;
    public String imageUrlMobile;
    public String imageUrlDesktop;
}
