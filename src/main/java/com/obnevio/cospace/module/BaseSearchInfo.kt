package com.obnevio.cospace.module

/**
 * Open, so one result list can hold subclasses; guid and name may be null.
 */
open class BaseSearchInfo(val type: Int, val guid: String?, val name: String?)
