/*
 * Plain holder of one tag's id, name, two image urls and summary.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

@Keep
public class TagInfo {
    public int id;
    public String name;
    public String iconUrl;
    public String clientImageUrl;
    public String summary;
}
