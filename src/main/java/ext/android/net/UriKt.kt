@file:JvmName("UriKt")

package ext.android.net

import android.net.Uri

/**
 * Returns the query parameter value for the first query parameter name that matches the specified
 * name ignoring the case, or `null` if the query parameter doesn't exist.
 *
 * @param param the query parameter name to check.
 *
 * @return the value of first query parameter that matches [param] ignoring the case if it exists.
 */
fun Uri.getQueryParameterIgnoreCase(param: String): String? =
    queryParameterNames.find { it.equals(param, ignoreCase = true) }
        ?.let { getQueryParameter(it) }
