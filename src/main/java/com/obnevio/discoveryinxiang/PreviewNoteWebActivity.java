/*
 * Shows a server-rendered preview of one note in a WebView and lets the user publish it or change
 * its snapshot image. The note GUID arrives in the intent data. It is appended to a preview URL
 * built from the account's service host, and it is reused when a cropped image is uploaded. Native
 * buttons drive the page by running discoveryBridge.exec commands. The page calls back through the
 * discoveryHandlers object to hide the guide cover, report that its scripts are ready, report
 * publish results and open the image cropper. A freshman check decides whether the guide cover
 * stays visible, and the server result waits for the page to mount before it asks the page to open
 * its instructions.
 */
package com.obnevio.discoveryinxiang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.http.UserAgentInterceptor;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the preview page, listens for clicks on its toolbar views and receives both the local and
 * the server result of the freshman check.
 */
public class PreviewNoteWebActivity extends LockableActivity implements View.OnClickListener, FreshmanChecker.OnFreshCheckedListener {

    /**
     * Read from the intent data in onCreate; when it is empty, onActivityResult ignores crop
     * results.
     */
    public String mNoteGuid;
    public WebView webView;
    /**
     * Guide overlay above the page; it is hidden for non-freshmen, when the server check fails, or
     * when the page reports that the agree button was tapped.
     */
    public View mCover;
    /**
     * Set from the JavaScript bridge once the page's scripts are ready; onServerCheckedResult
     * polls it before sending any command to the page.
     */
    public boolean mIsPageLoaded;

    public static final String PREF_PREVIEW_NOTE = "pref_preview_note";
    public static final String PREF_KEY_IS_FRESHMAN = "pref_key_is_freshman";

    /**
     * The GUID is stored as the intent's data URI rather than as an extra, so onCreate reads it
     * back with getDataString.
     */
    public static Intent createPreviewNoteIntent(Context context, String noteGuid) {
        Intent intent = new Intent(context, PreviewNoteWebActivity.class);
        intent.setData(Uri.parse(noteGuid));
        return intent;
    }

    /**
     * Wires the toolbar clicks, configures the WebView, exposes the bridge object and loads the
     * preview page, then starts the freshman check, whose callbacks arrive on this activity.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_note_web_activity);

        webView = findViewById(R.id.web_view);
        mCover = findViewById(R.id.cover);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        findViewById(R.id.title_explain).setOnClickListener(this);
        findViewById(R.id.publish).setOnClickListener(this);
        // Wide viewport with overview mode fits the page to the screen width, and a fixed text
        // zoom of 100 stops the system font scale from resizing the page text; caching is off, so
        // each load fetches the current preview.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString(UserAgentInterceptor.getUserAgentString());
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Page scripts reach the handlers as window.discoveryHandlers, so this name must match
        // what the page calls.
        webView.addJavascriptInterface(new DiscoveryHandlers(), "discoveryHandlers");

        mNoteGuid = getIntent().getDataString();
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getPreViewHost().concat("/everhub/preview/").concat(mNoteGuid));


        //新手引导
        final FreshmanChecker freshmanChecker = new FreshmanChecker();
        freshmanChecker.checkIfFreshman(this);

    }

    public static String getPreViewHost() {
        String host = Global.accountManager().getAccount().info().getServiceUrl();
        if (host.contains("stage")) {
            StringBuilder sb = new StringBuilder();
            String[] hosts = host.split("\\.");
            for (int i = 0; i < hosts.length; i++) {
                if (i == 0) {
                    sb.append(hosts[i]).append("-www");
                } else {
                    sb.append(hosts[i]);
                }
                // Puts the dot back between segments and skips it after the last one, so no
                // trailing dot is added.
                if (i != hosts.length - 1) {
                    sb.append(".");
                }
            }
            return sb.toString();
        } else {
            return host.replace("app", "www");
        }
    }

    /**
     * Uploads the cropped file as a multipart form. When a response arrives, the page is told to
     * use the returned public URL as the note's snapshot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (TextUtils.isEmpty(mNoteGuid)) {
            return;
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final File file = new File(result.getUri().getPath());
                String auth;
                // If the token cannot be read, the upload still goes out, with an empty auth
                // header.
                try {
                    auth = Global.accountManager().getAccount().info().getAuthToken();
                } catch (Exception e) {
                    LOGGER.error("Got Exception in doPost while building request", e);
                    auth = "";
                }

                // Metadata sent with the file; the JSON is serialized into a single string form
                // field, not a nested part.
                JSONObject serviceDataJSON = new JSONObject();
                try {
                    serviceDataJSON.put("noteGuid", mNoteGuid);
                    serviceDataJSON.put("mime", "image/png");
                    serviceDataJSON.put("extension", "png");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                RequestBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), requestBody)
                        .addFormDataPart("serviceType", "2")
                        .addFormDataPart("serviceData", serviceDataJSON.toString())
                        .build();
                // The upload goes to the raw service URL, not the www host built by
                // getPreViewHost.
                final Request request = new Request.Builder()
                        .url(getAccount().info().getServiceUrl() + "/files/common-services/uploaded/single")
                        .header("auth", auth)
                        .post(multipartBody)
                        .build();

                OkHttpClient client = new OkHttpClient();
                // enqueue runs the call on OkHttp's worker threads, so the callback below must not
                // touch views directly.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LOGGER.error("Upload Img failed. " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() == null) {
                            return;
                        }
                        // A response body can be read only once, so its text is kept in a local
                        // for both logging and parsing.
                        String string = response.body().string();
                        LOGGER.error("Upload Img success. " + string);
                        String url = null;
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            // optString yields an empty string when the key is absent; if parsing
                            // throws, url stays null, and String.valueOf turns it into the text
                            // "null" before it is sent.
                            url = jsonObject.optString("publicAccessUrl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LOGGER.error("Upload Img url : " + url);
                        if (webView != null) {
                            final String finalUrl = url;
                            // WebView methods must run on the thread that owns the view, so the
                            // call is posted there; JSONObject.quote escapes the URL into a valid
                            // JavaScript string literal.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("discoveryBridge.exec('changeSnapShot'," + JSONObject.quote(String.valueOf(finalUrl)) + ")", null);
                                }
                            });
                        }

                        // The cropped file is deleted only after a response has been handled.
                        boolean delete = file.delete();
                        LOGGER.error("Temp Img file is del : " + delete);
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Back press does not close the activity directly; it asks for confirmation through the same
     * dialog as the back button.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                GATracker.trackEvent("discover", "note_preview", "click_close");
                showQuitDialog();
                break;
            // The title and the explanation text share one branch, and both reopen the guide.
            case R.id.title:
            case R.id.title_explain:
                //点击引导文字
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtil.hideKeyboardWithContentView(PreviewNoteWebActivity.this);
                            //显示引导层
                            mCover.setVisibility(View.VISIBLE);
                            webView.loadUrl("javascript:discoveryBridge.exec('openInstruction')");
                        }
                    });
                }
                break;
            case R.id.publish:
                //点击发布
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            GATracker.trackEvent("discover", "note_preview", "click_publish");
                            // Publishing happens inside the page, and the outcome comes back
                            // through processPublishResult.
                            webView.loadUrl("javascript:discoveryBridge.exec('publishBlogNote')");
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    public class DiscoveryHandlers {

        @JavascriptInterface
        public void didTapInstructionAgreeButton() {
            //用户点击引导层按钮，关闭引导层
            webView.post(new Runnable() {
                @Override
                public void run() {
                    mCover.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void previewPageMounted() {
            //js初始化完成，页面可以处理js事件
            LOGGER.info("previewPageMounted");
            mIsPageLoaded = true;
        }

        /**
         * Receives the publish status string from the page. SUCCESS shows a toast and starts the
         * home page after one second, REJECTED_BY_AUTO_AUDIT shows a busy toast, and any other
         * value shows nothing. Every case then finishes the activity.
         */
        @JavascriptInterface
        public void processPublishResult(final String statusCode) {
            Logger.i("statusCode: " + statusCode);
            if (TextUtils.equals(statusCode, "SUCCESS")) {
                //发布成功
                ToastUtils.showToast(R.string.note_feeds_publish_success);
                // finish below runs at once, so the home page starts about one second after this
                // activity begins finishing.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomePageActivity.start(PreviewNoteWebActivity.this);
                    }
                }, 1000);
            } else if (TextUtils.equals(statusCode, "REJECTED_BY_AUTO_AUDIT")) {
                //系统忙，稍后再试
                ToastUtils.showToast(R.string.note_feeds_publish_error_sys_busy);
            }
            finish();
        }

        @JavascriptInterface
        public void showImagePicker() {
            Logger.i("PreviewNoteWebActivity:showImagePicker");
            // Opens the cropper with guidelines and a fixed 295:200 aspect ratio; its result
            // returns to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(295, 200)
                    .setCropMenuCropButtonTitle(getString(R.string.complete))
                    .start(PreviewNoteWebActivity.this);
        }
    }

    /**
     * Exit is bound to the negative button and cancel to the positive one, and only exit finishes
     * the activity.
     */
    public final void showQuitDialog() {
        final ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
        builder.setMessage(R.string.note_feeds_preview_quit_dialog_title)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    /**
     * Only hides the cover for non-freshmen; for a freshman, the cover keeps the visibility set by
     * the layout until the server result arrives.
     */
    @Override
    public void onLocalCheckedResult(boolean isFreshMan) {
        if (!isFreshMan) {
            mCover.setVisibility(View.GONE);
        }
    }

    /**
     * Waits one second, then re-posts itself every second until previewPageMounted sets
     * mIsPageLoaded. Only then does it set the cover and pass the freshman flag to
     * openInstruction. While the page has not mounted, the retries keep going.
     */
    @Override
    public void onServerCheckedResult(boolean isFreshMan) {
        LOGGER.info("feeds_preview isFreshman : " + isFreshMan);

        if (webView != null) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsPageLoaded) {
                        //页面未加载完成时每秒重试
                        webView.postDelayed(this, 1000);
                    } else {
                        mCover.setVisibility(isFreshMan ? View.VISIBLE : View.GONE);
                        webView.loadUrl("javascript:discoveryBridge.exec('openInstruction', " + isFreshMan + ")");
                    }
                }
            }, 1000);
        }


    }

    /**
     * A failed server check hides the cover, so the page stays usable without the guide.
     */
    @Override
    public void onServerCheckerFail() {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    mCover.setVisibility(View.GONE);
                }
            });
        }
    }
}
