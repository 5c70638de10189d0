/*
 * Common supertype for Retrofit API interfaces such as RealNameApi.
 */
package com.obnevio.everconnection.nameauth.network.http

interface BaseApi {
    companion object
}
