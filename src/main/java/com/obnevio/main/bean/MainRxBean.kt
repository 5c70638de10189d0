/*
 * Holds an integer event code, with companion constants for account switch, tab double-tap back to
 * top, and tab search click.
 */
package com.obnevio.main.bean

class MainRxBean {
    var code = 0

    companion object {
        /**
         * 切换账号
         */
        const val MAIN_ACCOUNT_SWITCH = 1

        /**
         * 双击 tab,返回到顶部
         */
        const val MAIN_TAB_BACK_TO_TOP = 2

        /**
         * 点击 tab 上的搜索加号
         */
        const val MAIN_TAB_CLICK_SEARCH = 3
    }

}
