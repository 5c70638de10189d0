/*
 * A runtime qualifier that marks the Retrofit instance built for downloading the remote CE page.
 */
package com.evernote.android.ce.downloader

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented

@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@Qualifier
@MustBeDocumented
annotation class CeUrlResolver
