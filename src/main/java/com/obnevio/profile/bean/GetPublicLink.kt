/*
 * Flat holder with no data wrapper: a code defaulting to 0 and nullable strings for owner, title,
 * content, the links and the other fields.
 */
package com.obnevio.profile.bean

class GetPublicLink:ProfileBaseBean() {
    var code:Int=0

    var owner:String?=null

    var title:String?=null

    var content:String?=null

    var ma:String?=null

    var contentClass:String?=null

    var publicLink:String?=null

    var wechatMiniLink:String?=null

    var rteEditorLink:String?=null
}
