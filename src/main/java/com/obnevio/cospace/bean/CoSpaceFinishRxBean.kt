package com.obnevio.cospace.bean

/**
 * Posted on RxBus to close the co-space screens (e.g. when the space is no longer available to the user).
 */
class CoSpaceFinishRxBean
