/*
 * Dagger module that supplies ClaimContactUtilImpl wherever a ClaimContactUtil is requested.
 */
package com.evernote.messaging

import dagger.Binds
import dagger.Module

@Module
internal abstract class ClaimContactUtilModule {
    @Binds
    abstract fun bindClaimContactUtil(claimContactUtil: ClaimContactUtilImpl): ClaimContactUtil
}
