/*
 * Exposes a JavaScript bridge that lets the official notebook web page fetch session credentials,
 * save a note with its resources, change toolbar icons and open the share dialog. Each entry point
 * parses a JSON string with Gson into a small model object and forwards it to the owning
 * OfficialNotebookWebActivity. Calls that return account data or create content first check that
 * the activity's current page shares host and scheme with the official notebook URL. WebView runs
 * these methods off the main thread, so the activity methods they call post their view work.
 * Failures are logged at debug level and swallowed, so the page gets no error signal.
 */
package com.evernote.officialnotebook.jsbridge;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.EvernoteSession;
import com.evernote.officialnotebook.model.NavigationIconType;
import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.officialnotebook.model.ResourceAmount;
import com.evernote.officialnotebook.model.ShareIconVisibility;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

public class OfficialNotebook {

    public static final Logger LOGGER = Logger.getLogger(OfficialNotebook.class);

    /**
     * Key names in the JSON object that getUserInfo returns; renaming them changes what the page
     * receives.
     */
    public static final String TOKEN = "token";

    public static final String CONSUMER_KEY = "consumerKey";

    public static final String DEVICE_IDENTIFIER = "deviceIdentifier";

    public Gson gson = new Gson();

    /**
     * Target of every forwarded call; it may be null, and every method checks for that.
     */
    public OfficialNotebookWebActivity officialNotebookWebActivity;

    public OfficialNotebook(OfficialNotebookWebActivity officialNotebookWebActivity) {
        this.officialNotebookWebActivity = officialNotebookWebActivity;
    }

    /**
     * Returns a JSON string with a session token, consumer key and device id, or an empty JSON
     * object when the page check fails or any step throws.
     */
    @JavascriptInterface
    public String getUserInfo() {
        JSONObject jsonObject = new JSONObject();
        String usertToken = "";
        if (officialNotebookWebActivity == null
                || !isOfficialNotebookPage(officialNotebookWebActivity.currentPageUrl)) {
            LOGGER.debug("getUserInfo:: page is not an official notebook page.");
            return jsonObject.toString();
        }
        try {
            String oAuthToken = Global.accountManager().getAccount().session().getAuthenticationToken();
            // Derives a session token from the account's auth token through a user-store call; if
            // this or an earlier step throws, nothing has been put yet and the result stays empty.
            usertToken = Global.accountManager().getAccount().session().getUserStoreClient().createSessionAuthenticationToken(oAuthToken);
            String consumerKey = EvernoteSession.getConsumerKey();
            String deviceIdentifier = Utils.getDeviceId();

            jsonObject.put(TOKEN, usertToken);
            jsonObject.put(CONSUMER_KEY, consumerKey);
            jsonObject.put(DEVICE_IDENTIFIER, deviceIdentifier);
        } catch (Exception e) {
            LOGGER.debug("getUserInfo::exception: " + e);
        }
        return jsonObject.toString();
    }

    /**
     * Compares only host and scheme, ignoring case, port and path, so any page on that host with
     * that scheme passes. A null or empty page URL fails, and so does every URL when
     * getOfficialNotebookUrl returns an empty string, because its host is then null.
     */
    private static boolean isOfficialNotebookPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri officialUri = Uri.parse(OfficialNotebookWebActivity.getOfficialNotebookUrl());
        Uri pageUri = Uri.parse(pageUrl);
        String officialHost = officialUri.getHost();
        String officialScheme = officialUri.getScheme();
        return officialHost != null && officialHost.equalsIgnoreCase(pageUri.getHost())
                && officialScheme != null && officialScheme.equalsIgnoreCase(pageUri.getScheme());
    }

    /**
     * First step of a save: the activity starts note creation and then asks the page for its
     * resource count, which comes back through setNoteResourceAmount.
     */
    @JavascriptInterface
    public void saveNote(String params) {
        if (TextUtils.isEmpty(params)) {
            LOGGER.debug("saveNote:: params is empty.");
            return;
        }

        try {
            // Malformed JSON throws and is caught below; a literal JSON null yields a null object
            // and is skipped.
            NoteInfo noteInfo = gson.fromJson(params, NoteInfo.class);
            if (noteInfo != null && officialNotebookWebActivity != null
                    && isOfficialNotebookPage(officialNotebookWebActivity.currentPageUrl)) {
                officialNotebookWebActivity.saveNote(noteInfo);
            }
        } catch (Exception e) {
            LOGGER.debug("saveNote::exception: " + e);
        }
    }

    /**
     * Second step of a save: passes the count to the activity, which requests each resource by
     * index so they arrive through setNoteResource.
     */
    @JavascriptInterface
    public void setNoteResourceAmount(String params) {
        if (TextUtil.isEmpty(params)) {
            LOGGER.debug("setNoteResourceAmount:: params is empty.");
            return;
        }

        try {
            ResourceAmount resourceAmount = gson.fromJson(params, ResourceAmount.class);
            if (resourceAmount != null && officialNotebookWebActivity != null
                    && isOfficialNotebookPage(officialNotebookWebActivity.currentPageUrl)) {
                officialNotebookWebActivity.getNoteResource(resourceAmount.resourceAmount);
            }
        } catch (Exception e) {
            LOGGER.debug("setNoteResourceAmount::exception: " + e);
        }
    }

    /**
     * Third step of a save: each call delivers one resource, which the activity drops when no save
     * has been started.
     */
    @JavascriptInterface
    public void setNoteResource(String params) {
        if (TextUtil.isEmpty(params)) {
            LOGGER.debug("setNoteResource:: params is empty.");
            return;
        }

        try {
            Resource resource = gson.fromJson(params, Resource.class);
            if (resource != null && officialNotebookWebActivity != null
                    && isOfficialNotebookPage(officialNotebookWebActivity.currentPageUrl)) {
                officialNotebookWebActivity.saveResource(resource);
            }
        } catch (Exception e) {
            LOGGER.debug("setNoteResource::exception: " + e);
        }
    }

    /**
     * Runs on any page, without the page check; the parsed type value is handed to the activity.
     */
    @JavascriptInterface
    public void setNavigationIconType(String params) {
        if (TextUtil.isEmpty(params)) {
            LOGGER.debug("setNavigationIconType:: params is empty.");
            return;
        }

        try {
            NavigationIconType navigationIconType = gson.fromJson(params, NavigationIconType.class);
            if (navigationIconType != null && officialNotebookWebActivity != null) {
                officialNotebookWebActivity.changeNavigationIconType(navigationIconType.type);
            }
        } catch (Exception e) {
            LOGGER.debug("setNavigationIconType::exception: " + e);
        }
    }

    /**
     * Also skips the page check; the activity hides the share icon on every page start, so the
     * icon only shows again after a call with visibility true.
     */
    @JavascriptInterface
    public void setShareIconVisibility(String params) {
        if (TextUtil.isEmpty(params)) {
            LOGGER.debug("setShareIconVisibility:: params is empty.");
            return;
        }

        try {
            ShareIconVisibility shareIconVisibility = gson.fromJson(params, ShareIconVisibility.class);
            if (shareIconVisibility != null && officialNotebookWebActivity != null) {
                officialNotebookWebActivity.changeShareIconVisibility(shareIconVisibility.visibility);
            }
        } catch (Exception e) {
            LOGGER.debug("setShareIconVisibility::exception: " + e);
        }
    }

    /**
     * Reached after a share icon click makes the WebView run getShareInfo() in the page and pass
     * its result here.
     */
    @JavascriptInterface
    public void setShareInfo(String params) {
        if (TextUtil.isEmpty(params)) {
            LOGGER.debug("setShareInfo:: params is empty.");
            return;
        }

        try {
            ShareInfo shareInfo = gson.fromJson(params, ShareInfo.class);
            if (shareInfo != null && officialNotebookWebActivity != null
                    && isOfficialNotebookPage(officialNotebookWebActivity.currentPageUrl)) {
                officialNotebookWebActivity.showShareDialog(shareInfo);
            }
        } catch (Exception e) {
            LOGGER.debug("setShareInfo::exception: " + e);
        }
    }

}
