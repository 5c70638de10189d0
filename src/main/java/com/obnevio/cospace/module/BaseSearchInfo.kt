/*
 * Carries an integer type plus overridable, nullable guid and name.
 */
package com.obnevio.cospace.module

open class BaseSearchInfo(val type: Int, open val guid: String?, open val name: String?)
