/*
 * Contract for posting a named service request with positional arguments.
 */
package com.obnevio.profile.presenter

interface IProfileServicePresenter {

    fun httpRequestPost(url: String, vararg strings: Any?)
}
