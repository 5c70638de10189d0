package com.evernote.ui.helper;

/**
 * Fields start as false and empty strings rather than null.
 */
public class EnmlParseBean {
    // 是否在下载中
    public Boolean isDownLoadEd = false;

    // 资源 type，如 pdf
    public String type = "";
    public String hash = "";
    // 资源名字  如 111.pdf adfdwt4.pdf
    public String name = "";
}
