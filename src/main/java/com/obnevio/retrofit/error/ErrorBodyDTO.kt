/*
 * Gson target for an HTTP error body that has errMsg and errCode string fields.
 */
package com.obnevio.retrofit.error

class ErrorBodyDTO {
    var errMsg: String? = null
    var errCode: String? = null
}
