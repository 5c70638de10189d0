/*
 * Response carrying a group of space IDs, an empty array by default.
 */
package com.obnevio.retrofit.bean.cospace

class SpaceIdGroupBean: CommonResponseBean() {
    var spaceIds : Array<String> = arrayOf()
}
