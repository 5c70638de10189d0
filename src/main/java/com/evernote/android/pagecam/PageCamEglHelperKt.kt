/*
 * Package-level constants, including CAT, the logger PageCamEglHelper writes to.
 */
@file:JvmName("PageCamEglHelperKt")

package com.evernote.android.pagecam

import net.vrallev.android.cat.CatLog
import net.vrallev.android.cat.instance.CatSimple

const val VERBOSE = true
val CAT: CatLog = CatSimple("PageCamEglHelper")
