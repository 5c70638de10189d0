package com.obnevio.utils

import android.content.Context
import ext.android.content.isNightModeEnabled

// Read as a property where the theme is chosen.
internal val Context.isNightModeEnabled: Boolean
    get() = isNightModeEnabled()
