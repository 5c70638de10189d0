package com.obnevio.supernote.enums

enum class FontStyleEnum {
    /** 字体颜色*/
    FONT_COLOR,
    /** 字体大小*/
    FONT_SIZE,
    /** 字体粗细*/
    FONT_WEIGHT,
}
