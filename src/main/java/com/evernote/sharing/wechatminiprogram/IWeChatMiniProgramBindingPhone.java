/*
 * Contract with two calls, bind and unbind, that take no arguments and return nothing.
 */
package com.evernote.sharing.wechatminiprogram;

public interface IWeChatMiniProgramBindingPhone {
    void bind();
    void unbind();
}
