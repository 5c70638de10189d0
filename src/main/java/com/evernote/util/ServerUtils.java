/*
 * Builds server URLs: getServerHost picks the base scheme-plus-host, and the other two methods
 * append a shard path to it. OEM builds use the official-notebook server URL, and other builds
 * read the URL from the bootstrap file. A null or empty result from either source falls back to a
 * fixed default.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.client.BootstrapUtils;
import com.evernote.engine.oem.OEMEngineKt;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivityKt;

import org.jetbrains.annotations.NotNull;

/**
 * 构建后台相关请求地址的工具类.
 */
public class ServerUtils {

    /**
     * 获取笔记后台地址
     * @param shard 分片名
     * @return 笔记后台地址
     */
    public static String getNoteStoreUrl(@NotNull String shard){
        // For shard "s1" this gives the host followed by "/shard/s1/notestore". The shard name is
        // inserted as is, without encoding.
        return getServerHost() + "/shard/" + shard + "/notestore";
    }

    /**
     *  返回当前web平台的服务器"协议+域名" 信息
     * @return 服务器地址
     */
    public static String getServerHost() {
        String siteUrl = null;
        if (OEMEngineKt.isOemBuild()) {
            siteUrl = OfficialNotebookWebActivityKt.getOfficialServerUrl();
        }else {
            siteUrl = BootstrapUtils.readBootstrapFile().getChinaServerUrl();
        }
        if(TextUtils.isEmpty(siteUrl)){
                siteUrl = "https://app.notes-service.example";
        }
        return siteUrl;
    }

    /**
     * 获取笔记后台Web前面部分URL
     * @param shard 分片名
     * @return Web前面部分URL
     */
    public static String getWebPreFixUrl(@NotNull String shard){
        // Same shape as the note store URL but ending in a slash, so callers append their own
        // path.
        return getServerHost() + "/shard/" + shard + "/";
    }
}
