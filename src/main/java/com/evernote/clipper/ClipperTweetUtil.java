/*
 * Fetches a tweet's oEmbed HTML over HTTP and pulls links or media out of it, and also tests
 * source strings for Twitter page or pic.twitter.com addresses. getTweetInternalUrl builds on
 * getTweetContent, which builds on getTweetId, so that path makes a blocking network request.
 * getTweetMediaEnml and the isSource checks work only on the strings they are given.
 */
package com.evernote.clipper;

import android.text.TextUtils;
import android.util.Patterns;

import com.evernote.android.arch.log.compat.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ClipperTweetUtil {
  public static final Logger LOGGER = Logger.getLogger("ClipperTweetUtil");

  /**
   * getTweetContent appends the id from getTweetId to this query string as is.
   */
  public static final String TWITTER_OPEN_API = "https://api.twitter.com/1/statuses/oembed.json?id=";
  public static final String TWITTER_HASHTAG_PREFIX = "#";
  public static final String TWITTER_TAG_PREFIX = "@";
  public static final String TWITTER_URL = "twitter.com";
  /**
   * Group 1 captures the href and group 2 the anchor text. The text may not contain '<', so
   * anchors that wrap nested tags do not match.
   */
  public static final String ANCHOR_TAG_PATTERN = "<a[^>]+href=\"([^\"]+)\"[^>]*>([^<]+)</a>";

  public static final String TWITTER_PIC_URL = "pic.twitter.com";
  public static final String TWEET_MEDIA_URL = "twimg.com/media";

  /**
   * @param url tweet url, e.g. "https://twitter.com/someuser/status/12345"
   * @return the oEmbed html of the tweet from its first "<p>" up to the closing "</p>", or null;
   *     it may contain anchors for links, pic.twitter.com images, hashtags and user mentions
   */
  public static String getTweetContent(String url) {
    String tweetId = getTweetId(url);

    try {
      String strUrl = TWITTER_OPEN_API + tweetId;

      HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
      StringBuilder response = new StringBuilder("");

      BufferedReader r = null;
      try {
        // Reads the whole body line by line and joins the lines without separators.
        r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String line;
        while ((line = r.readLine()) != null) {
          response.append(line);
        }
        StringBuilder html = new StringBuilder(new JSONObject(response.toString()).getString("html"));
        // Cuts from the first "<p>" up to, but not including, the first "</p>". If either tag is
        // missing, indexOf gives -1 and substring throws; the outer catch turns that, or a JSON
        // parse failure or a missing "html" key, into a null result.
        return html.substring(html.indexOf("<p>"), html.indexOf("</p>"));
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (r != null) {
          try {
            r.close();
          } catch (IOException ignored) {
          }
        }
      }
    } catch (Exception e) {
      LOGGER.debug("Error getting tweet content", e);
    }
    return null;
  }

  public static String getTweetId(String url) {
    // Takes everything after the last slash, so ".../status/12345" gives "12345". With no slash,
    // the whole string is returned.
    return url.substring(url.lastIndexOf("/") + 1);
  }

  /**
   * @param url tweet url
   * @return for the first anchor in the tweet whose text does not start with "@" or "#": its text if
   *     it contains pic.twitter.com, otherwise its href; the original url if there is no such anchor
   */
  public static String getTweetInternalUrl(String url) {
    String tweetContent = getTweetContent(url);

    if (tweetContent != null && !tweetContent.isEmpty()) {
      Pattern p = Pattern.compile(ANCHOR_TAG_PATTERN);

      Matcher tweetInternalMatcher = p.matcher(tweetContent);
      while (tweetInternalMatcher.find()) {
        String innerUrl = tweetInternalMatcher.group(1);
        String anchorText = tweetInternalMatcher.group(2);

        LOGGER.debug(innerUrl);
        LOGGER.debug(anchorText);

        // Mentions (@) and hashtags (#) are skipped, so the first plain link wins. For an image
        // link, the text is returned because it holds the pic.twitter.com address.
        if (!anchorText.startsWith(TWITTER_TAG_PREFIX) && !anchorText.startsWith(TWITTER_HASHTAG_PREFIX)) {
          if (anchorText.contains(TWITTER_PIC_URL)) {
            return anchorText;
          } else {
            return innerUrl;
          }
        }
      }
    }
    // Falls back to the input when the fetch fails, gives empty content, or has no qualifying
    // anchor.
    return url;
  }

  public static String getTweetMediaEnml(String clippedHtml) {
    if (clippedHtml == null) {
      return "";
    }
    Pattern webUrl = Patterns.WEB_URL;
    String imageUrl = null;
    Matcher tweetUrlMatcher = webUrl.matcher(clippedHtml);
    // Only the first web URL containing "twimg.com/media" is used. When one exists, the whole
    // input is replaced by that image's ENML; otherwise the html is returned unchanged, and null
    // gives "".
    while (tweetUrlMatcher.find()) {
      String tweetMatcherGroup = tweetUrlMatcher.group();
      if (tweetMatcherGroup.contains(TWEET_MEDIA_URL)) {
        imageUrl = tweetMatcherGroup;
        break;
      }
    }
    if (imageUrl != null) {
      clippedHtml = (ClipperUtil.imageUrlToEnml(imageUrl));
    }

    return clippedHtml;
  }

  public static boolean isSourceTwitterPic(ClipInfo info) {
    // Only a WebClipInfo carries a URL to check; any other ClipInfo, including null, yields false.
    return info instanceof WebClipInfo ?
        isSourceTwitterPic(((WebClipInfo) info).getUrl()) :
        false;
  }

  public static boolean isSourceTwitterPic(String mSource) {
    return !TextUtils.isEmpty(mSource) && mSource.contains(TWITTER_PIC_URL);
  }

  public static boolean isSourceTwitter(String mSource) {
    return !TextUtils.isEmpty(mSource) && mSource.contains(TWITTER_URL);
  }
}
