/*
 * Stores locally captured page HTML in the app cache and loads it back into a WebView. writeData
 * writes one file per uuid, holding an optional base URL followed by the HTML. An instance built
 * with that uuid reads the file in prepareDownload, splits the two parts and derives the host. It
 * renders the page in load and deletes the file in cleanUp. getHost, getUserAgent and load only
 * see the file's data after prepareDownload has run.
 */
package com.evernote.clipper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LocalClipInfo extends ClipInfo {
  public static final Logger LOGGER = Logger.getLogger("LocalClipInfo");
  public static final String LOCAL_FILE = "local file";
  public static final String LOCAL_CLIP_DIR_NAME = "local-web-clipper";
  public static final String MIME_TYPE = "text/html";
  public static final String ENCODING = "UTF-8";

  public final String mUuid;
  public String mHtml;
  public String mHost;
  public String mBaseUrl;

  public LocalClipInfo(AppAccount mAccount, String url, String title, String contentClass, String mLocalClipUuid) {
    super(mAccount, url, title, contentClass, ClipType.LOCAL);
    mUuid = mLocalClipUuid;
    // Stays "local file" unless prepareDownload finds a base URL.
    mHost = LOCAL_FILE;
  }

  public static File getLocalClipDir() {
    Context context = Evernote.getEvernoteApplicationContext();
    return new File(context.getCacheDir(), LOCAL_CLIP_DIR_NAME);
  }

  public static File getLocalClipFile(String uuid) {
    return new File(getLocalClipDir(), uuid + ".html");
  }

  public static Pair<String, String> readLocalClipInfo(String uuid) throws IOException {
    File localClipFile = getLocalClipFile(uuid);
    StringBuilder mStringBuilder = FileUtils.readFromFile(localClipFile);
    int startIndex = mStringBuilder.indexOf("<html");
    if (startIndex > 0) {
      return Pair.create(
          mStringBuilder.substring(0, startIndex),
          mStringBuilder.substring(startIndex, mStringBuilder.length())
      );
    } else {
      return Pair.<String, String>create(null, mStringBuilder.toString());
    }
  }

  public static void writeData(String uuid, String baseUrl, CharSequence htmlContent) {
    File file = getLocalClipFile(uuid);
    File localClipDir = file.getParentFile();
    OutputStream mOutput = null;
    try {
      // Creation failures become an IOException that is caught below, so writeData never throws;
      // it only logs.
      if (!localClipDir.exists() && !localClipDir.mkdirs()) {
        throw new IOException();
      }
      if (!file.exists() && !file.createNewFile()) {
        throw new IOException();
      }
      mOutput = new FileOutputStream(file);
      if (!TextUtils.isEmpty(baseUrl)) {
        mOutput.write(baseUrl.getBytes());
      }

      int firstTenChars = Math.min(10, htmlContent.length());
      // Only the exact prefix "<html>" counts as already wrapped. Anything else, including empty
      // content, gets an html/head/body wrapper, which also gives readLocalClipInfo its "<html"
      // split point.
      boolean needHtmlTags = !htmlContent.subSequence(0, firstTenChars).toString().startsWith("<html>");

      if (needHtmlTags) {
        mOutput.write("<html><head></head><body>".getBytes());
      }
      int buff = 1024 * 4;
      // Converts the content 4096 chars at a time, so a large CharSequence is never turned into
      // one String.
      for (int i = 0, length = htmlContent.length(); i < length; i += buff) {
        int end = Math.min(i + buff, length);
        mOutput.write(htmlContent.subSequence(i, end).toString().getBytes());
      }
      if (needHtmlTags) {
        mOutput.write("</body></html>".getBytes());
      }
      mOutput.flush();
    } catch (IOException e) {
      LOGGER.error("Could not write local clip info", e);
    } finally {
      if (mOutput != null) {
        try {
          mOutput.close();
        } catch (IOException ignore) {
        }
      }
    }
  }

  @Override
  public void prepareDownload() throws IOException {
    Pair<String, String> localClipInfo = readLocalClipInfo(mUuid);
    mBaseUrl = localClipInfo.first;
    mHtml = localClipInfo.second;
    if (!TextUtils.isEmpty(mBaseUrl)) {
      // ClipperUtil takes the host from the base URL, with "local file" as the fallback.
      mHost = ClipperUtil.getHostFromUrl(mBaseUrl, LOCAL_FILE);
    }
  }

  @Override
  public void cleanUp() throws IOException {
    File localClipFile = getLocalClipFile(mUuid);
    // Fails when the file cannot be deleted, including when it is already gone.
    if (!localClipFile.delete()) {
      throw new IOException("could not delete file");
    }
  }

  @Override
  public String getHost() {
    return mHost;
  }

  @Nullable
  @Override
  public String getUserAgent() {
    return ClipperUtil.getRecommendedUserAgent(mBaseUrl);
  }

  @Override
  public void load(WebView webView) {
    if (TextUtils.isEmpty(mBaseUrl)) {
      // Without a base URL, the HTML loads as plain data; with one, relative links and resources
      // resolve against it.
      webView.loadData(mHtml, MIME_TYPE, ENCODING);
    } else {
      webView.loadDataWithBaseURL(mBaseUrl, mHtml, MIME_TYPE, ENCODING, null);
    }
  }
}
