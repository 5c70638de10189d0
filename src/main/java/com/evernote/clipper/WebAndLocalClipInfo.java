/*
 * Combines a web clip and a local-file clip into one ClipInfo that tries the web source first and
 * falls back to the local path. The base class's attempt counter picks which child answers each
 * delegated call, and each child gets two attempts. cleanUp is passed on to both children.
 */
package com.evernote.clipper;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AppAccount;
import com.evernote.enml.ENMLInfo;

import java.io.IOException;

public class WebAndLocalClipInfo extends ClipInfo {

    public final ClipInfo[] mClipInfos;
    public final int ATTEMPTS_PER_CLIP_INFO = 2;

    public WebAndLocalClipInfo(@NonNull AppAccount account, @NonNull String locator, @Nullable String title,
                               @NonNull String globalServiceUrl, @Nullable String sourceUrl, @NonNull String localPath) {
        super(account, locator, title, globalServiceUrl, ClipType.FULL_PAGE_AND_LOCAL);
        // Order matters: index 0 (web) serves attempts 0 and 1, and index 1 (local) serves
        // attempts 2 and 3.
        mClipInfos = new ClipInfo[2];
        mClipInfos[0] = new WebClipInfo(account, locator, title, globalServiceUrl, ClipType.FULL_PAGE, sourceUrl);
        mClipInfos[1] = new LocalClipInfo(account, locator, title, globalServiceUrl, localPath);
    }

    @Override
    public void cleanUp() throws Exception {
        for (ClipInfo info : mClipInfos) {
           info.cleanUp();
        }
    }

    public final int getIndex() {
        // Integer division maps attempt counts 0 and 1 to 0, and 2 and 3 to 1. A count of 4 or
        // more would index past the array, so attempts must stay below getMaxAttempts.
        return mAttemptCount / ATTEMPTS_PER_CLIP_INFO;
    }

    @Override
    public String getHost() {
        return mClipInfos[getIndex()].getHost();
    }

    @Override
    public int getMaxAttempts() {
        // 2 children times 2 attempts each gives 4.
        return mClipInfos.length * ATTEMPTS_PER_CLIP_INFO;
    }

    @Override
    public String getUrl() {
        return  mClipInfos[getIndex()].getUrl();
    }

    @Override
    public String getUserAgent() {
        return  mClipInfos[getIndex()].getUserAgent();
    }

    @Override
    public boolean isContentGoodEnough(@Nullable String content) {
        // For the web child, content passes if its plain text from ENMLInfo is non-empty, and a
        // parse IOException counts as not good enough. The local child uses the base rule.
        if (mClipInfos[getIndex()] instanceof WebClipInfo) {
            try {
                ENMLInfo enmlInfo = new ENMLInfo();
                return !TextUtils.isEmpty(enmlInfo.getTextOnly(content));
            } catch (IOException e) {
                return false;
            }
        }
        return super.isContentGoodEnough(content);
    }

    @Override
    public void load(WebView webView) {
        mClipInfos[getIndex()].load(webView);
    }

    @Override
    public void prepareDownload() throws Exception {
        mClipInfos[getIndex()].prepareDownload();
    }
}
