/*
 * Declares an empty class with no members or behavior.
 */
package com.obnevio.retrofit.builder

class RetrofitApiBuilder
