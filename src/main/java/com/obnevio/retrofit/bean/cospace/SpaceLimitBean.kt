/*
 * Adds two mutable fields to the CommonResponseBean fields: a notebook limit and nullable pay
 * walls.
 */
package com.obnevio.retrofit.bean.cospace

import com.obnevio.cospace.bean.PayWalls

/**
 * The limits of one space (the getSpaceLimit reply). A default instance stands for an offline or failed request.
 */
class SpaceLimitBean : CommonResponseBean() {

    /** 250 until the reply sets it, as in SpaceBean. */
    var notebookLimit = 250

    /**
     * Null until set, so readers must handle a bean that has no pay walls.
     */
    var payWalls: PayWalls? = null
}
