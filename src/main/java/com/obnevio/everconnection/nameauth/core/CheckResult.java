/*
 * Serializable outcome of a check: an integer code where ACTION_RESULT_OK (-1) means success, an
 * optional message and a list of image byte arrays. Being Serializable lets it travel as an intent
 * extra, which is how ResultAct receives it under the key "result".
 */
package com.obnevio.everconnection.nameauth.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckResult implements Serializable {
    //成功
    public static final int ACTION_RESULT_OK = -1;
    public static final int RECHECK_CODE = 256;


    private static final long serialVersionUID = 1L;

    private String msg;

    /**
     * 验证结果
     * -1：验证成功
     * 其他：失败
     */
    private int code;

    /**
     * Starts empty, but the constructors and setImages can replace it with any list, null
     * included.
     */
    private List<byte[]> images = new ArrayList<byte[]>();

    public CheckResult(int code, String msg){
        this.code = code;
        this.msg = msg;
    }

    public CheckResult(int code, String msg, List<byte[]> images){
        this(code, msg);
        this.images = images;
    }


    /**
     * Has no code parameter, so it always records success (-1).
     */
    public CheckResult(String msg, List<byte[]> images){
        this(ACTION_RESULT_OK, msg);
        this.images = images;
    }

    public int getCode() {
        return code;
    }
    public List<byte[]> getImages() {
        return images;
    }

    public String getMsg() {
        // Maps a null message to an empty string, so callers can pass the result straight to a
        // TextView.
        return msg == null ? "" : msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setImages(List<byte[]> images) {
        this.images = images;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
