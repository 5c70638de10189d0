package com.obnevio.cospace.dbhelper

import com.obnevio.cospace.module.ISpace

// The cascade deletion reads the owning space id of a record through this accessor.
val ISpace.cascadeDeletionSpaceId: String?
    get() = getCascadeDeletionSpaceId()
