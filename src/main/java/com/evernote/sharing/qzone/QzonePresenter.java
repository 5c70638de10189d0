/*
 * Shares the current note to a Qzone blog through the QQ SDK and drives the share dialog shown
 * around it. handleShareToQzone either logs in through the shared Tencent instance or shows the
 * share dialog, whose confirm button starts a background task via okClicked. That task renders the
 * note to HTML, uploads supported images, swaps their URLs into the img tags, builds and caches
 * the form bodies, then fetches a one-time token and posts the blog. The stored dialog field is
 * reused for the progress and result layouts. The token fields, the three cache strings, and the
 * cancel flags are shared state read across these steps.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.AndroidDisplayAdapter;
import com.evernote.android.edam.AndroidResourceAdapter;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.utility.EventLogShareNoteRequest;
import com.evernote.edam.utility.Utility;
import com.evernote.enml.ENMLToHTML;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpsellUtil;
import com.evernote.util.http.UserAgentInterceptor;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obnevio.everconnection.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Qzone 分享Fragment对应的Presenter类.
 */

public class QzonePresenter implements QzoneTaskContract.Presenter, QzoneTaskContract.DialogPresenter {
    public static final Logger LOGGER = Logger.getLogger(QzonePresenter.class);

    public static final String QQSDK_APPID = "YOUR_QQ_APP_ID";
    public static final String QZONE_APPKEY = "YOUR_QZONE_APP_KEY";

    /**
     * The user's openId is appended directly to this URL in uploadResourcesToQQ, so it must keep
     * ending in a query value.
     */
    public static final String IMAGE_URL = "https://api.urlshare.cn/qzone/upload?pf=qzone&appid=qzone&openkey=qzone";
    public static final String BLOG_URL_PATH = "/v3/blognew/open_add_blog";
    public static final String BLOG_TOKEN_PATH = "/v3/token/once";
    public static final String BLOG_URL = "https://api.urlshare.cn/v3/blognew/open_add_blog";
    public static final String BLOG_TOKEN_ONCE = "https://api.urlshare.cn/v3/token/once";
    public static final String CHARSET = "utf-8";
    public static final String CONTENT_TYPE = "multipart/form-data";
    /**
     * Milliseconds; used as the read timeout for the blog post and as both connect and read
     * timeout for image uploads.
     */
    public static final int TIME_OUT = 60000;
    public static final int BLOG_UPLOAD_OK = 0;
    public static final int BLOG_UPLOAD_EXEPTION = -1;
    /**
     * Compared against QzoneResult.subcode, not code, in notifyUser.
     */
    public static final int CONTENT_EXCEED = -4005;

    /**
     * Multipart lines end in CRLF. Each part starts with PREFIX + BOUNDARY, and the body ends with
     * PREFIX + BOUNDARY + PREFIX.
     */
    public static final String LINE_END = "\r\n";
    public static final String PREFIX = "--";
    /**
     * Generated once when the class loads, so every image upload in the process shares the same
     * boundary.
     */
    public static final String BOUNDARY = UUID.randomUUID().toString();

    /**
     * Form bodies built by uploadNoteToQzone and reused by sendBlog on a retry. hasBlogCache
     * treats the cache as present only when all three are non-null.
     */
    public String encDataCache;
    public String tokenSourceCache;
    public String tokenSourceEncCache;

    /**
     * notifyUser starts a fresh QQ login when the blog response code equals this or QQ_NEED_LOGIN.
     */
    public static final int QQ_NOT_LOGIN = -4001;
    public static final int QQ_NEED_LOGIN = -3000;
    public static final int QQ_LOGIN_NOT_MATCH = -4001;

    public static final String SHARE_QZONE = "share_qzone";

    /**
     * Set by createShareDialog. cancelClicked, duringPublish and notifyUser replace its content or
     * dismiss it, so they need it created first.
     */
    public Dialog dialog;
    public static final String QZONE_EVENTLOG_SECRET = "YOUR_EVENTLOG_SECRET";
    public static final String QZONE_SHARE_FLAG = "QZONE_SHARE_FLAG";
    public static final String QZONE_OPENID_KEY = "QZONE_OPENID_KEY";
    public static final String QZONE_OPENKEY_KEY = "QZONE_OPENKEY_KEY";

    public QzoneTaskContract.View fragment;
    /**
     * Set by the progress dialog's cancel button and checked in sendBlog just before the body is
     * written. onPostExecute resets it.
     */
    public boolean needCancel = false;
    /**
     * Set by sendBlog when it honours needCancel, so onPostExecute can tell a user cancel from
     * another null result and show the toast.
     */
    public boolean isCancelDone = false;

    /**
     * Stored by okClicked and reused when the republish button or a completed re-login resends the
     * post.
     */
    public int permission; //可见范围

    /**
     * Loaded from Preferences by checkToken or set by saveAuthToken, then read when building the
     * token and blog bodies and the image upload control JSON.
     */
    public String accessToken;
    public String openId;

    /**
     * Static, so it is created by the first presenter and shared by every later one in the
     * process.
     */
    public static Tencent mTencent;
    /**
     * Holds the latest publish task; each publishClicked replaces it with a new one.
     */
    public EvernoteAsyncTask<Void, Void, Integer> qzoneShareTask;

    @Override
    public void cancelClicked() {
        dialog.dismiss();
    }

    @Override
    public String getTitle() {
        if (fragment != null) {
            return fragment.getTitle();
        }
        return null;
    }

    @Override
    public String getContent() {
        if (fragment != null) {
            // The snippet comes from the account's note store, keyed by the fragment's note guid.
            AppAccount account = fragment.getAccount();
            String noteGuid = fragment.getNoteGuid();
            return account.notes().getSnippet(noteGuid);
        }
        return null;
    }

    /**
     * Parsed blog-post response. code 0 is treated as success by notifyUser; BLOG_UPLOAD_EXEPTION
     * (-1) marks local failures and a non-200 HTTP status is stored as the code itself.
     */
    public class QzoneResult {
        public int code;
        public int subcode;
        public String msg;

        /**
         * optInt yields 0 for a missing key, so a JSON reply without "code" counts as success,
         * while text that is not JSON sets code to -1 and leaves subcode 0.
         */
        public void setResult(final String result) {
            try {
                JSONObject json = new JSONObject(result);
                code = json.optInt("code");
                subcode = json.optInt("subcode");
                msg = json.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                code = BLOG_UPLOAD_EXEPTION;
            }
        }

    }

    public QzonePresenter(final QzoneTaskContract.View fragment) {
        this.fragment = fragment;
        // The SDK instance is created only when none exists yet, using the application context.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQSDK_APPID, fragment.getActivity().getApplicationContext(), "com.obnevio.everconnection");
        }
    }

    @Override
    public void handleShareToQzone() {
        if (!checkToken()) {
            loginToQQ();
        } else {
            showShareDialog();
        }
    }

    /**
     * Replaces the src of every img whose name attribute is a key in imageUrls. getImageUrls keys
     * the map by the file MD5 from QZoneUtil.getFileMd5, so only tags named with that value are
     * rewritten. With a null or empty map, the input string is returned untouched and not
     * re-serialized.
     */
    public final String insertImageUrls(String html, Map<String, String> imageUrls) {
        if (Global.features().isDevBuild()) {
            LOGGER.debug("qzone:html content is:" + html);
        }
        Document doc;

        try {
            doc = Jsoup.parse(html);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure falls back to an empty document instead of throwing.
            doc = new Document("");
        }

        if (imageUrls != null && imageUrls.size() != 0) {
            Elements elements = doc.getElementsByTag("img");
            for (Element ele : elements) {
                String imageKey = ele.attr("name");
                String imageUrl = imageUrls.get(imageKey);
                // Images whose upload produced no URL keep their original src.
                if (!TextUtil.isEmpty(imageUrl)) {
                    ele.attr("src", imageUrl);
                }
            }

            return doc.html();
        } else {
            return html;
        }

    }

    /**
     * Pass-through step between image substitution and upload; it returns its input unchanged.
     */
    public final String prettyHtml(String oriHtml) {
        return oriHtml;
    }

    /**
     * Swaps the open share dialog to the progress layout; called from onPreExecute on the UI
     * thread before the background work starts.
     */
    public final void duringPublish() {
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.qzone_share_dialog_progress, null);
        dialog.setContentView(view);

        View cancelview = view.findViewById(R.id.qzone_cancelsend);

        cancelview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // This only flags the request. sendBlog stops before writing the body, but an
                // upload already in progress is not interrupted.
                needCancel = true;
                dialog.dismiss();
            }
        });
    }

    /**
     * Converts the fragment's ENML to HTML with QzoneENMLTagWriter. It returns null when reading
     * the ENML fails, and also when the transform throws, which doInBackground reports as code -1.
     */
    public final String getHtmlContent() {
        String html = null;
        ENMLToHTML translator = null;
        try {
            html = fragment.getEnml();
            translator = new ENMLToHTML();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        QzoneENMLTagWriter renderer = new QzoneENMLTagWriter(new AndroidResourceAdapter(Evernote.getEvernoteApplicationContext(), null, false, null), new AndroidDisplayAdapter(Evernote.getEvernoteApplicationContext()));
        String htmlContent = null;
        try {
            htmlContent = translator.transform(html, null, renderer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return htmlContent;
    }

    /**
     * All three strings are set together in uploadNoteToQzone, so a partial cache never occurs.
     * Requiring all three still makes a partly cleared state count as empty.
     */
    public final boolean hasBlogCache() {
        return encDataCache != null && tokenSourceCache != null && tokenSourceEncCache != null;
    }

    /**
     * Forces the next publish to rebuild the HTML and re-upload images instead of resending the
     * stored body.
     */
    public final void clearBlogCache() {
        encDataCache = null;
        tokenSourceEncCache = null;
        tokenSourceCache = null;
    }

    /**
     * Exports each attachment that QZoneUtil.attachmentTypeSupported accepts into the cache's
     * qzone folder, then uploads each exported file. It returns a map from file MD5 to hosted
     * image URL for insertImageUrls.
     */
    public final HashMap<String, String> getImageUrls() {
        HashMap<String, String> imgs = new HashMap<String, String>();
        ArrayList<Attachment> allAttachments = fragment.getResourcesForExport();
        ArrayList<String> resourcePaths = new ArrayList<String>();

        AppAccount account = fragment.getAccount();
        String updatedGuid = EvernoteService.getUpdatedGuid(account, fragment.getNotebookGuid(), 0);

        File dir = new File(fragment.getActivity().getCacheDir(), "/qzone");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        for (Attachment a : allAttachments) {
            // Unsupported attachment types are never exported, so their img tags keep their
            // original source.
            if (!QZoneUtil.attachmentTypeSupported(a)) {
                continue;
            }
            String path = FileUtils.exportResource(account, fragment.getActivity(), updatedGuid, a.getUri().toString(), fragment.isLinked(), dir.getPath(), true);
            resourcePaths.add(path);
        }

        for (String path : resourcePaths) {
            // An export that returned an empty path is skipped.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File mediaFile = new File(path);

            try {
                // A failing upload is only logged, so one bad image does not abort the share; its
                // tag simply keeps its old src.
                uploadResourcesToQQ(mediaFile, imgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return imgs;
    }

    /**
     * Both the openId and the token must be non-empty; either missing sends the caller to the QQ
     * login.
     */
    public boolean checkToken() {
        openId = Preferences.getStringValue(QZONE_OPENID_KEY, "");
        accessToken = Preferences.getStringValue(QZONE_OPENKEY_KEY, "");

        if (TextUtil.isEmpty(openId) || TextUtil.isEmpty(accessToken)) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the exported image files from the qzone cache folder; notifyUser calls it only after
     * a successful post.
     */
    public final void clearCache() {
        File dir = new File(fragment.getActivity().getCacheDir(), "/qzone");
        File[] files = dir.listFiles();
        for(File file:files){
            file.delete();
        }
    }

    public void notifyUser(UiError err) {

    }

    /**
     * Replaces the dialog content with the result layout. For example, code 0 shows the success
     * pane, while code -1 with subcode 0 shows the failure pane and records the shared flag
     * "fail,-1,0".
     */
    public void notifyUser(QzoneResult result) {
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.qzone_share_dialog_result, null);
        dialog.setContentView(view);
        if (result.code == 0) {
            // The event log call goes over the network, so it runs on its own thread rather than
            // the UI thread.
            new Thread() {
                @Override
                public void run() {
                    triggerEventLog(true);
                }
            }.start();

            GATracker.trackEvent("share", "share_success", SHARE_QZONE, 1L);
            fragment.setSharedFlag("success," + result.code + "," + result.subcode);

            View resultOk = view.findViewById(R.id.qzone_result_ok);
            View resultFail = view.findViewById(R.id.qzone_result_fail);

            resultOk.setVisibility(View.VISIBLE);
            resultFail.setVisibility(View.GONE);

            // Image files are deleted only on success, so a failed share leaves them for
            // inspection or reuse.
            clearCache();

            View okBtn = view.findViewById(R.id.qzone_ok);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    // Clearing here makes the next share of this presenter build a new body.
                    clearBlogCache();
                }
            });

        } else {
            new Thread() {
                @Override
                public void run() {
                    triggerEventLog(false);
                }
            }.start();

            fragment.setSharedFlag("fail," + result.code + "," + result.subcode);

            GATracker.trackEvent("share", "share_failed", SHARE_QZONE + ":" + result.code + "," + result.subcode, 1L);

            View resultOk = view.findViewById(R.id.qzone_result_ok);
            View resultFail = view.findViewById(R.id.qzone_result_fail);
            resultOk.setVisibility(View.GONE);
            resultFail.setVisibility(View.VISIBLE);

            View republish = view.findViewById(R.id.qzone_republish);

            republish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Passes the stored permission field. Whether the body is resent or rebuilt
                    // depends on what the branches below left in the blog cache.
                    publishClicked(permission);
                }
            });

            View cancel = view.findViewById(R.id.qzone_cancelfail);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    clearBlogCache();
                }
            });

            // A content-too-large reply clears the cache, so a republish renders and uploads the
            // note again.
            if (result.subcode == CONTENT_EXCEED) {
                TextView desc = (TextView) view.findViewById(R.id.qzone_result_fail_desc);
                desc.setText(R.string.qzone_pulbish_content_exceed);
                clearBlogCache();
            } else if (result.code == QQ_NEED_LOGIN || result.code == QQ_NOT_LOGIN) {
                loginToQQ();
            } else {
               clearBlogCache();
            }
        }
    }

    /**
     * Starts the QQ SDK login with scope "all" on the fragment's activity; the result comes back
     * through the listener callbacks.
     */
    public final void loginToQQ() {
        IUiListener authListener = new IUiListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete(Object arg0) {
                if (Global.features().isDevBuild()) {
                    LOGGER.debug("qqLogin: complete with:" + arg0.toString());
                }
                GATracker.trackEvent("share", "authorized_qq_success", SHARE_QZONE, 1L);
                // The SDK result is cast to JSONObject; saveAuthToken stores the new token and
                // openId before either branch below publishes.
                saveAuthToken((JSONObject) arg0);
                // With a cached body left by a login-required failure, the post is rebuilt with the
                // new token and resent using the stored permission instead of reopening the share
                // dialog.
                if (!hasBlogCache()) {
                    showShareDialog();
                } else {
                    clearBlogCache();
                    publishClicked(permission);
                }
            }

            @Override
            public void onError(UiError uiError) {
                // Forwarded to notifyUser(UiError), whose body is empty, so a login error leaves
                // the dialog as it is.
                notifyUser(uiError);
            }

            @Override
            public void onWarning(int code) {
            }

        };
        mTencent.login(fragment.getActivity(), "all", authListener);
    }

    /**
     * Reads access_token and openid. If openid is missing, the JSONException is logged after
     * accessToken has already changed, and neither preference is written.
     */
    public void saveAuthToken(JSONObject result) {

        try {
            String token = result.getString("access_token");
            this.accessToken = token;
            result.optLong("expires_in");
            String openId = result.getString("openid");
            this.openId = openId;

            // Persisting both values lets a later checkToken skip the login.
            Preferences.writeString(QZONE_OPENID_KEY, openId);
            Preferences.writeString(QZONE_OPENKEY_KEY, accessToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the share outcome through the utility service, signed with a hash of the logged
     * fields plus QZONE_EVENTLOG_SECRET. Any failure, including network errors, is only logged.
     */
    public final void triggerEventLog(boolean success) {

        final String t = "QZone";
        final int identityType = 0;
        try {
            String authToken = fragment.getAccount().session().getAuthenticationToken();
            final int noteOrRepoOwnerId = fragment.getAccount().getUserId();
            final String noteGuid = fragment.getNoteGuid();
            final long timeStamp = System.currentTimeMillis();

            // For owner 123, note "abc", success and timestamp 1000, the hashed text is
            // "123abcQZone011000" followed by the secret; the fields must keep this order to match
            // the request built below.
            String data = (noteOrRepoOwnerId + noteGuid + t + identityType + (success ? "1" : "0") + timeStamp + QZONE_EVENTLOG_SECRET);
            String md5 = EDAMUtil.bytesToHex(EDAMUtil.hash(data));

            Utility.Client client = UpsellUtil.getUtilityClient(fragment.getAccount());

            EventLogShareNoteRequest request = new EventLogShareNoteRequest();
            request.setNoteOwnerId(noteOrRepoOwnerId);
            request.setNoteGuid(noteGuid);
            request.setQualifier(t);
            request.setIdentityId(identityType);
            request.setSuccess(success);
            request.setTimeStamp(timeStamp);
            request.setAuthToken(authToken);
            request.setSign(md5);
            request.setUserAgent(UserAgentInterceptor.getUserAgentString());
            client.insertShareNoteEventLog(request);

            LOGGER.info("insert share_note_to_qqzone event log ok");

        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.info("insert share_note_to_qqzone event log failed");
        }


    }

    @Override
    public Dialog createShareDialog() {
        // Storing the dialog lets the publish and result steps reuse the same window.
        Dialog dialog = new YXQzoneDialogBuilder(this, fragment.getActivity()).create();
        this.dialog = dialog;
        return dialog;
    }

    /**
     * Showing goes through the fragment with a fixed dialog id rather than building the dialog
     * here.
     */
    public final void showShareDialog() {
        fragment.betterShowDialog(3440);
    }

    /**
     * Runs the whole publish on the thread-pool executor. Inside doInBackground, permission is
     * this method's argument, which shadows the field, so the post uses the value passed in.
     */
    public final void publishClicked(int permission) {
        qzoneShareTask = new EvernoteAsyncTask(fragment.getActivity()) {
            @Override
            public void onPostExecute(Object result) {
                // Reset first so a later publish is not stopped by a stale cancel request.
                needCancel = false;
                // A null result comes from a cancel check, either in sendBlog or in
                // doInBackground; the toast appears only when sendBlog set isCancelDone.
                if (result == null) {
                    LOGGER.info("cancel qzone:onPostExecute get:" + isCancelDone);
                    if (isCancelDone) {
                       ToastUtils.showToast(R.string.qzone_cancelsend_msg);
                    }
                    isCancelDone = false;
                   return;
                }

                super.onPostExecute(result);
                notifyUser((QzoneResult)result);
                isCancelDone = false;
            }

            @Override
            public void onPreExecute() {
                duringPublish();
            }

            @Override
            public QzoneResult doInBackground(final Object... args) {
                // The three cached strings let a retry skip HTML rendering and image uploads.
                // Retries come from the republish button. They only re-fetch a one-time token and
                // post the stored body. A re-login clears the cache first, so the body is rebuilt
                // with the new token. The cache is filled in uploadNoteToQzone before the first send.
                if (!hasBlogCache()) {
                    // Rendering happens before any network call, so a note that cannot be
                    // converted fails fast with code -1.
                    String htmlContent = getHtmlContent();
                    if (htmlContent == null) {
                        QzoneResult failed = new QzoneResult();
                        failed.code = BLOG_UPLOAD_EXEPTION;
                        return failed;
                    }

                    // Uploads every supported image, which can take a long time; the cancellation
                    // check follows so a cancelled task skips the post.
                    HashMap<String, String> imgs = getImageUrls();

                    if (isCancelled()) {
                        return null;
                    }

                    String htmlNew = insertImageUrls(htmlContent, imgs);

                    String fullHtml = prettyHtml(htmlNew);

                    LOGGER.debug("QzonePresenter:" + fullHtml);

                    if (isCancelled()) {
                        return null;
                    }

                    // This path builds and caches the three form bodies before sending.
                    return uploadNoteToQzone(fullHtml, permission);
                } else {
                    // Reuses the cached bodies and fetches only a fresh one-time token.
                    return sendBlog();
                }
            }
        };
        // executeOnExecutor with THREAD_POOL_EXECUTOR allows this task to run alongside other
        // async tasks.
        qzoneShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds three form strings and caches them before sending: a raw token source that gets
     * signed, its URL-encoded twin that is sent to the token endpoint, and the encoded blog body.
     * Keys are appended in alphabetical order, and both token strings list the same keys in the
     * same order.
     */
    public final QzoneResult uploadNoteToQzone(String content, int permission) {
        String title = fragment.getTitle();
        String category = "个人日志";
        String inCharset = CHARSET;
        String outCharset = CHARSET;

        HashMap<String, String> photoInfo = new HashMap<String, String>();
        String appid = QQSDK_APPID;
        String format = "json";
        String pf = "wanba_ts";
        String userip = "";

        // Values here are unencoded, because getTokenOnce signs this exact text.
        StringBuffer tokenSource = new StringBuffer();
        tokenSource.append("accesstoken=" + accessToken);
        tokenSource.append("&appid=" + appid);
        tokenSource.append("&format=" + format);
        tokenSource.append("&openid=" + openId);
        tokenSource.append("&pf=" + pf);
        tokenSource.append("&userip=" + userip);

        // userip is empty, so it is appended without encoding in both token strings.
        StringBuffer tokenSourceEnc = new StringBuffer();
        tokenSourceEnc.append("accesstoken=" + QZoneUtil.getEncodedUrl(accessToken));
        tokenSourceEnc.append("&appid=" + QZoneUtil.getEncodedUrl(appid));
        tokenSourceEnc.append("&format=" + QZoneUtil.getEncodedUrl(format));
        tokenSourceEnc.append("&openid=" + QZoneUtil.getEncodedUrl(openId));
        tokenSourceEnc.append("&pf=" + QZoneUtil.getEncodedUrl(pf));
        tokenSourceEnc.append("&userip=" + userip);

        StringBuffer encData = new StringBuffer();
        // Newlines in the HTML become spaces before encoding, so the blog body carries no line
        // breaks.
        content = content.replace("\n", " ");
        encData.append("accesstoken=" + QZoneUtil.getEncodedUrl(accessToken));
        encData.append("&appid=" + QZoneUtil.getEncodedUrl(appid));
        encData.append("&category=" + QZoneUtil.getEncodedUrl(category));
        encData.append("&format=" + QZoneUtil.getEncodedUrl(format));
        encData.append("&html=" + QZoneUtil.getEncodedUrl(content));
        encData.append("&inCharset=" + QZoneUtil.getEncodedUrl(inCharset));
        encData.append("&openid=" + QZoneUtil.getEncodedUrl(openId));
        encData.append("&outCharset=" + QZoneUtil.getEncodedUrl(outCharset));
        encData.append("&pf=" + QZoneUtil.getEncodedUrl(pf));
        encData.append("&rightType=" + QZoneUtil.getEncodedUrl(permission+""));
        encData.append("&title=" + QZoneUtil.getEncodedUrl(title));
        encData.append("&userip=");
        // The cache is filled before sendBlog, so a failed send can be retried from these strings.
        encDataCache = encData.toString();
        tokenSourceCache = tokenSource.toString();
        tokenSourceEncCache = tokenSourceEnc.toString();
        return sendBlog();
    }

    /**
     * Posts the cached body plus a fresh tokenSignature as a form. It returns null only when a
     * user cancel is honoured, a parsed QzoneResult for a 200 reply, or the HTTP status, or -1 for
     * I/O errors and empty replies.
     */
    public final QzoneResult sendBlog() {

        QzoneResult result = new QzoneResult();

        try {
            // A new one-time token is fetched for every send, including retries from the cache.
            String token = getTokenOnce(tokenSourceCache, tokenSourceEncCache);
            token = QZoneUtil.getEncodedUrl(token);
            String url = BLOG_URL;
            // encDataCache already ends in "&userip=", so the token follows it as one more
            // parameter.
            String encDataSend = encDataCache + "&tokenSignature=" + token;

            URL uri = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
            connection.setReadTimeout(TIME_OUT);
            connection.getConnectTimeout();
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Charset", CHARSET);
            connection.setRequestProperty("Accept-Charset", CHARSET);
            connection.setRequestProperty("connection", "keep-alive");

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

            // The check sits after the connection and output stream are opened but before any
            // bytes are written, so a cancel here sends no blog.
            if (needCancel) {
                isCancelDone = true;
                LOGGER.info("cancel qzone:sendBlog get:"+isCancelDone);
                return null;
            }
            dos.write(encDataSend.getBytes());
            dos.flush();
            dos.close();

            int res = connection.getResponseCode();
            // A non-200 status becomes the result code directly. For example, 500 gives code 500,
            // which notifyUser records as "fail,500,0".
            if (res == HttpURLConnection.HTTP_OK) {
                String resultStr = QZoneUtil.getResultFromConnection(connection);
                LOGGER.debug("qzone: qzone publish with result:" + resultStr);

                if (TextUtil.isEmpty(resultStr)) {
                    result.code = BLOG_UPLOAD_EXEPTION;
                } else {
                    result.setResult(resultStr);
                }

            } else {
                // An HTTP status never matches the login codes, so this path always takes
                // notifyUser's final failure branch and clears the cache.
                result.code = res;
            }

            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result.code = BLOG_UPLOAD_EXEPTION;
        } catch (IOException e) {
            e.printStackTrace();
            result.code = BLOG_UPLOAD_EXEPTION;
        }
        return result;
    }

    /**
     * Signs the raw token source, then sends the encoded source plus sig as a GET query. It
     * returns data.token only when the reply is 200, is JSON, and has code 0; every other case
     * returns null.
     */
    public final String getTokenOnce(String tokenSource, String tokenSourceEnc) {

        String signatrue = QZoneUtil.getSignature(tokenSource);

        // Maps '_' and '-' back to the standard Base64 characters '/' and '+' before the signature
        // is URL-encoded.
        signatrue = signatrue.replace('_', '/').replace('-', '+');

        signatrue = QZoneUtil.getEncodedUrl(signatrue);

        // The signature is computed over tokenSource but sent next to tokenSourceEnc, so both must
        // describe the same parameters.
        String param = tokenSourceEnc + "&sig=" + signatrue;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(BLOG_TOKEN_ONCE + "?" + param);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            int res = connection.getResponseCode();

            if (res == HttpURLConnection.HTTP_OK) {
                String resultBack = QZoneUtil.getResultFromConnection(connection);
                LOGGER.debug("qzone get tokenonce result:" + resultBack);
                if (TextUtil.isEmpty(resultBack)) {
                    return null;
                }

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(resultBack);
                    int code = jsonObject.optInt("code");
                    // Any non-zero code fails the token request, even when data is present.
                    if (code != 0) {
                        return null;
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null && data.has("token")) {
                        return data.optString("token");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                connection.disconnect();
                return null;
            } else {
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends one image as multipart form data: a "control" part with the JSON from
     * QZoneUtil.getControlJson, then the file bytes, then the closing boundary. On a 200 reply
     * carrying data.sAdaptUrl_640, it stores that URL under the file's MD5 in imgs.
     */
    public void uploadResourcesToQQ(final File file, final HashMap<String, String> imgs) throws Exception {
        String uin = openId;
        // The openId is appended directly after the fixed query string, as the value's suffix.
        String clientInfo = IMAGE_URL + uin;
        String md5NoTrunc = QZoneUtil.getFileMd5(file);
        // The MD5 computed here doubles as the map key that insertImageUrls matches against img
        // name attributes.
        JSONObject json = QZoneUtil.getControlJson(file, md5NoTrunc, openId, accessToken);
        URL url = new URL(clientInfo);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(TIME_OUT);
        connection.setConnectTimeout(TIME_OUT);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setRequestProperty("Charset", CHARSET);
        connection.setRequestProperty("connection", "keep-alive");
        connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        // The same BOUNDARY must appear in this header and in every part delimiter written below.
        connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

        // The control part's headers end with a blank line, and the JSON follows as the part body.
        StringBuffer part = new StringBuffer();
        part.append(PREFIX).append(BOUNDARY).append(LINE_END);
        part.append("Content-Disposition:form-data; name=\"control\"").append(LINE_END);
        part.append(LINE_END);

        dos.write(part.toString().getBytes());
        dos.write(json.toString().getBytes());

        // The leading CRLF ends the control part before the next boundary line.
        StringBuffer partFile = new StringBuffer();
        partFile.append(LINE_END).append(PREFIX).append(BOUNDARY).append(LINE_END);
        partFile.append("Content-Disposition:form-data; name=\"file\"; filename=\"" + file.getName() + "\"").append(LINE_END);
        partFile.append("Content-Type:application/octet-stream").append(LINE_END);
        partFile.append(LINE_END);
        dos.write(partFile.toString().getBytes());
        InputStream is = new FileInputStream(file);
        byte[] buffer = new byte[1024 * 8];
        int len = 0;
        long total = file.length();
        while ((len = is.read(buffer)) != -1) {
            dos.write(buffer, 0, len);
        }
        is.close();

        // The file bytes are followed by CRLF and the closing boundary, which ends with PREFIX, to
        // finish the multipart body.
        dos.write(LINE_END.getBytes());
        byte[] endBytes = (PREFIX + BOUNDARY + PREFIX).getBytes();
        dos.write(endBytes);
        int res = connection.getResponseCode();
        // A non-200 reply leaves resultBack null. Any exception from the parse below propagates to
        // getImageUrls, which skips that image.
        String resultBack = res == HttpURLConnection.HTTP_OK ? QZoneUtil.getResultFromConnection(connection) : null;
        JSONObject data = new JSONObject(resultBack).optJSONObject("data");
        if (data != null && data.has("sAdaptUrl_640")) {
            imgs.put(md5NoTrunc, data.optString("sAdaptUrl_640"));
        }

    }

    /**
     * Starts the publish with the chosen visibility and keeps it in the field for later republish
     * and re-login retries.
     */
    @Override
    public void okClicked(final int permission) {
        publishClicked(permission);
        this.permission = permission;
    }
}
