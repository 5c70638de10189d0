/*
 * Mutable holder for an article's summary, reading time, character count, image count and rating
 * link.
 */
package com.obnevio.clipper.bean

import androidx.annotation.Keep

@Keep
class AbstractInfoBean {
    //摘要
    var summary: String = ""
    //阅读时长
    var readTime: Int = 0
    //字数
    var characterNumber: String = ""
    //图片数量
    var imageNum: Int = 0
    //评分链接
    var evaluationLink: String = ""
}
