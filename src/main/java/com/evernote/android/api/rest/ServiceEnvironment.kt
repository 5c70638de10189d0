/*
 * Lists the hosts the REST client can target, one per environment. Production, stage and
 * preproduction use one domain, and a production host plus twelve stage hosts use a second domain.
 * Only bare host names are stored, without scheme or path.
 */
package com.evernote.android.api.rest

enum class ServiceEnvironment(val serviceHost: String) {
    PROD("www.evernote.com"),
    STAGE("stage.evernote.com"),
    PREPROD("app.preprod.evernote.com"),

    PROD_YX("app.obnevio.com"),
    STAGE_YX("stage.obnevio.com"),
    STAGE1_YX("stage-1.obnevio.com"),
    STAGE2_YX("stage-2.obnevio.com"),
    STAGE3_YX("stage-3.obnevio.com"),
    STAGE4_YX("stage-4.obnevio.com"),
    STAGE5_YX("stage-5.obnevio.com"),
    STAGE6_YX("stage-6.obnevio.com"),
    STAGE7_YX("stage-7.obnevio.com"),
    STAGE8_YX("stage-8.obnevio.com"),
    STAGE9_YX("stage-9.obnevio.com"),
    STAGE10_YX("stage-10.obnevio.com"),
    STAGE11_YX("stage-11.obnevio.com");


}
