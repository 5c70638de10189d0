/*
 * Builds the JavaScript that sends one command to the page's quickMemo object and wraps it as a
 * JsCommand with a numbered id. buildJs draws the id from the shared WebViewCommand counter, turns
 * the data into JSON and appends quickMemo.commandExecuted(id) so the page can report that this id
 * finished.
 */
package com.obnevio.everconnection.quicknote.editor

import com.evernote.note.composer.richtext.ce.JsCommand
import com.evernote.note.composer.richtext.ce.WebViewCommand
import com.google.gson.Gson

import java.util.Locale

/**
 * Light Note JS Command Convert
 */
class LightNoteJSCommandConvret(val command: LightNoteCommand, val script: String, val jsId: Int) : JsCommand(script, jsId) {

    enum class LightNoteCommand private constructor(val command: String) {
        /**
         * 1、设置字体大小等初始化
         * 2、根据主题设置改变view背景（黑夜和日间模式）
         * 3、获取用户 身份信息
         */
        SET_UP("setup"),

        /**
         * 主题更改
         */
        CHANGE_THEME("changeTheme"),

        /**
         * 获取editor内容
         */
        CONTENT("content"),
        /**
         * 传递失去焦点命令
         */
        BLUR("blur"),
        /**
         * 传递获取焦点命令
         */
        FOCUS("focus"),

        /**
         * js初始化命令
         */
        INIT("onAppInit"),

        /**
         * 添加到通讯录或者删除
         */
        CONTACT_UPDATE("onContactUpdate"),

        /**
         * 更新时间选取
         */
        TIME_UPDATE("onTimeUpdate"),

        /**
         * 更新地址
         */
        LOCATION_UPDATE("onLocationUpdate"),
        /**
         * 更新关联笔记
         */
        NOTE_UPDATE("onNotesUpdate"),

        /**
         * 删除关联笔记 通知h5
         */
        NOTE_CANCLE("onCancleBindNote"),

        /**
         * 更新黑暗模式
         */
        UPDATE_MODE("onUpdateColorScheme"),

        NOTE_BIND_UPDATE("onUpdateBindNote")
        ;

        /**
         * The command goes in as a quoted string while data is inserted unquoted as a JavaScript
         * expression; null data drops the second argument entirely.
         */
        fun js(functionName: String?, commandStr: String?, data: String?): String {
            return if (data == null) {
                String.format(Locale.US, "quickMemo.%s('%s')", functionName, commandStr)
            } else String.format(Locale.US, "quickMemo.%s('%s', %s)", functionName, commandStr, data)
        }


        fun jsExec(data: String?): String {
            return js("execCommand", command, data)
        }
    }

    companion object {
        fun buildJs(command: LightNoteCommand, data: Any?): LightNoteJSCommandConvret {
            val jsId = WebViewCommand.counter.andIncrement

            val json: String?
            json = (data?.run {
                (this as? String) ?: Gson().toJson(this)
            })

            // For FOCUS with no data and jsId 7 this yields
            // quickMemo.execCommand('focus');quickMemo.commandExecuted(7);
            val script = String.format(Locale.US, "%s;quickMemo.commandExecuted(%d);",
                    command.jsExec(json), jsId)

            return LightNoteJSCommandConvret(command, script, jsId)
        }
    }
}
