/*
 * Response pairing a space ID with a notebook name, both empty by default.
 */
package com.obnevio.retrofit.bean.cospace

class SpaceNameBean: CommonResponseBean() {
    var spaceId: String = ""
    var notebookName: String = ""
}
