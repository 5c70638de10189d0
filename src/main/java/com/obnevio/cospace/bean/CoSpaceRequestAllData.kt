/*
 * Mutable holder for one space ID, which stays empty until a caller assigns it.
 */
package com.obnevio.cospace.bean

class CoSpaceRequestAllData {

    var spaceId = ""

}
