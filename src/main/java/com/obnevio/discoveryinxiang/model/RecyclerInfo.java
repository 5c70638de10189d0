/*
 * data is untyped, so each reader casts it to the model its type implies.
 */
package com.obnevio.discoveryinxiang.model;

/**
 * One row of a mixed list: type picks the view holder, data is the row's model.
 */
public class RecyclerInfo {
    public int type;
    public Object data;
}
