/*
 * Companion extension properties return getInstance() of CoSpaceMemberRequest and
 * CoSpaceRestfulRequest, and getSpace returns a SpaceBean's list; every access reads the member
 * anew, with no caching here.
 */
package com.obnevio.cospace.util

import com.obnevio.cospace.bean.SpaceProto
import com.obnevio.cospace.request.CoSpaceMemberRequest
import com.obnevio.cospace.request.CoSpaceRestfulRequest
import com.obnevio.retrofit.bean.cospace.SpaceBean

// The space helpers reach the shared request objects and the space list through these accessors.
val CoSpaceMemberRequest.Companion.instance: CoSpaceMemberRequest
    get() = CoSpaceMemberRequest.getInstance()

val CoSpaceRestfulRequest.Companion.instance: CoSpaceRestfulRequest
    get() = CoSpaceRestfulRequest.getInstance()

fun SpaceBean.getSpace(): ArrayList<SpaceProto> = space
