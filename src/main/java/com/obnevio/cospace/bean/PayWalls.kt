/*
 * Holds one optional PayWallProto per tier. Each starts null, so readers must handle tiers that
 * were never filled.
 */
package com.obnevio.cospace.bean

import java.io.Serializable

class PayWalls : Serializable {
    var cospaceBasic: PayWallProto? = null
    var cospaceBusiness: PayWallProto? = null
    var cospacePlus: PayWallProto? = null
    var cospacePremium: PayWallProto? = null
    var cospaceProfessional: PayWallProto? = null
}
