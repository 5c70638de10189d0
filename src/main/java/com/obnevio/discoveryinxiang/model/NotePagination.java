/*
 * Holds a feeds page's cursor and size; pageSize stays 0 until set.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * pageBreak is the cursor of the next page; empty when there is none.
 */
@Keep
public class NotePagination {
    public String pageBreak;
    public int pageSize;
}
