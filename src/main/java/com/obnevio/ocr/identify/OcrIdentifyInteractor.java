/*
 * Sends images one at a time to a remote text-recognition endpoint and reports each outcome as an
 * OcrImage, and separately fetches the user's quota. Each request builds its URL from the account
 * service URL plus BASE_URL and an endpoint suffix, puts auth fields in a JSON body and enqueues a
 * POST tagged with this object, so onCancelRequest can cancel them together. A batch runs strictly
 * in sequence: each image's handler, on success, failure or send error, reports to the callback
 * and then requests the next index.
 */
package com.obnevio.ocr.identify;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.ocr.bean.OcrIdentifyResult;
import com.obnevio.ocr.bean.OcrIdentifyResultBean;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.bean.OcrResult;
import com.obnevio.ocr.util.OcrUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class OcrIdentifyInteractor implements IOcrIdentifyInteractor {
    public static final Logger LOGGER = Logger.getLogger(OcrIdentifyInteractor.class);
    /**
     * Full endpoints are the service URL followed by BASE_URL and then BASE_URL_OCR or
     * BASE_URL_LIMIT.
     */
    public static final String BASE_URL = "/third/ocr/v1";
    public static final String BASE_URL_OCR = "/ocr";
    public static final String BASE_URL_LIMIT = "/getLimit";
    /**
     * The recognition paths call this without a null check, so recognition needs the constructor
     * that takes a listener.
     */
    public IOcrIdentifyCallback interactor;

    /**
     * Leaves interactor unset; fetchQuota does not use it.
     */
    public OcrIdentifyInteractor() {
    }

    public OcrIdentifyInteractor(IOcrIdentifyCallback listener) {
        interactor = listener;
    }

    @Override
    public void fetchQuota(final IOcrLimitCallback callback) {
        getQuota(callback);
    }

    /**
     * A quota result passes two checks, the HTTP code and then the code inside the JSON envelope,
     * and getQuotaFail receives whichever code failed. For example, HTTP 200 with envelope code
     * 11429 gives getQuotaFail(11429), and a parse exception reports the HTTP code.
     */
    public void getQuota(final IOcrLimitCallback callback) {
        HttpRequestResponse response = new HttpRequestResponse() {

            public void onSuccess(int code, String responseBody) {
                LOGGER.debug("getQuotaSuccess response=" + responseBody);
                try {
                    if (code != 200) {
                        callback.getQuotaFail(code);
                        return;
                    }

                    // The TypeToken keeps the generic argument, so Gson builds content as an
                    // OcrLimitResultBean and not as a map.
                    Type type = new TypeToken<OcrResult<OcrLimitResultBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    OcrResult<OcrLimitResultBean> ocrResult = gson.fromJson(responseBody, type);
                    // Success needs envelope code 200 and a non-null content. A 200 with null
                    // content goes to getQuotaFail(200).
                    if (ocrResult.getCode() == 200 && ocrResult.getContent() != null) {
                        callback.getQuotaSuccess(ocrResult.getContent());
                    } else {
                        callback.getQuotaFail(ocrResult.getCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.getQuotaFail(code);
                }
            }

            public void onFailure(int code, String error) {
                LOGGER.debug(Thread.currentThread()
                        .getName() + "onFailure ;" + "error=" + error);
                callback.getQuotaFail(code);
            }

        };
        // Any exception while reading the account, building the JSON or enqueuing is reported as
        // STATUS_CODE_EXTERNAL_SYSTEM_ERROR and is not rethrown.
        try {
            String url = Global.accountManager()
                    .getAccount()
                    .info()
                    .getServiceUrl() + BASE_URL + BASE_URL_LIMIT;
            org.json.JSONObject json = new org.json.JSONObject();
            WechatLoginPresenter.appendReqAuth(json);
            //此为账户认证信息
            json.put("authToken", Global.accountManager()
                    .getAccount()
                    .getAuthToken());
            // The tag lets onCancelRequest cancel this request.
            HttpRequest.getInstance()
                    .post()
                    .tag(this)
                    .url(url)
                    .json(json)
                    .enqueue(response);

        } catch (Exception e) {
            e.printStackTrace();
            callback.getQuotaFail(OcrHttpStatusCode.STATUS_CODE_EXTERNAL_SYSTEM_ERROR);
        }
    }

    /**
     * 生成识别失败状态的图片对象
     * @param ocr 原始对象，可能为null
     * @return 类型为识别失败的新对象
     */
    @NotNull
    public final OcrImage createErrorOcrImage(String path, OcrImage ocr) {
        OcrImage image = new OcrImage();
        // Only the selection flag is copied from the original. The thumbnail is always regenerated
        // from path, even when the original already has one.
        boolean isSelected = ocr == null ? false : ocr.isSelected();
        image.setSelected(isSelected);
        image.setImagePath(path);
        image.setThumbnail(getThumbnail(path));
        image.setText(null);
        image.setType(OcrIdentifyType.IDENTIFY_FAIL);
        return image;
    }

    @Override
    public void detach() {
        onCancelRequest();
    }

    /**
     * The target size comes from the ocr_thumbnail_width and ocr_thumbnail_height dimension
     * resources, in pixels, and is passed to OcrUtil.getImageThumbnail.
     */
    public Bitmap getThumbnail(String imagePath) {
        Resources res = Evernote.getEvernoteApplicationContext().getResources();
        int w = res.getDimensionPixelSize(R.dimen.ocr_thumbnail_width);
        int h = res.getDimensionPixelSize(R.dimen.ocr_thumbnail_height);
        return OcrUtil.getImageThumbnail(imagePath, w, h);
    }

    /**
     * 取消网络请求
     */
    public void onCancelRequest() {
        // Cancels by the tag that every quota and recognition post from this instance carries.
        HttpRequest.getInstance()
                .cancel(this);
    }

    /**
     * 上一个请求完成后请求下一个。
     * 该方法请求队列中下一个图片，并通过index，队列控制递归触发
     * @param index 上一个请求的图片的索引
     * @param paths 图片路径集合
     */
    public final void requestForNext(int index, List<String> paths) {
        int nextIndex = index + 1;
        // With three paths, index 0 and then 1 request images 1 and 2; index 2 gives 3, which is
        // not below the size, so the batch ends. A negative index fails the greater-than-zero
        // test.
        if (nextIndex > 0 && paths != null && nextIndex < paths.size()) {
            requestOcrForSingleImage(paths, nextIndex);
        }
    }

    /**
     * @param paths 图片路径集合
     * @param index 标记此次请求的图片在集合中的索引
     */
    public final void requestOcrForSingleImage(List<String> paths, int index) {
        // Batch form: with no original object, the path comes from paths.get(index).
        requestOcrForSingleImage(null, paths, index);
    }

    @Override
    public void startBatchIdentify(List<String> paths) {
        // A null or empty list starts nothing and produces no callback.
        if (paths == null || paths.size() == 0) {
            return;
        }

        // Only the first image is requested here; the others follow through requestForNext from
        // each response handler.
        requestOcrForSingleImage(paths, 0);
    }

    @Override
    public void startIdentify(String path) {
        // A single path runs as a one-element batch, so it ends after one response.
        List<String> paths = Lists.newArrayList();
        paths.add(path);
        startBatchIdentify(paths);
    }

    @Override
    public void startRetry(OcrImage ocr) {
        // paths is null, so the path comes from ocr, the original's selection and thumbnail carry
        // into the result, and no next request follows.
        requestOcrForSingleImage(ocr, null, 0);
    }

    /**
     * @param originalOcr 旧结构数据，可能为null
     * @param paths 图片路径集合，当originalOcr不为空时可以为null
     * @param index 标记此次请求的图片在集合中的索引，当originalOcr不为空时应该为0
     */
    public final void requestOcrForSingleImage(final OcrImage originalOcr, final List<String> paths, final int index) {
        // Either originalOcr or paths must be non-null. With paths, index must be in range, or get
        // throws before any request is sent.
        final String path = originalOcr == null ? paths.get(index) : originalOcr.getImagePath();
        HttpRequestResponse response = new HttpRequestResponse() {
            @Override
            public void onSuccess(int code, String responseBody) {
                LOGGER.debug("onSuccess ; " + "code=" + code + ", response=" + responseBody);

                // An empty body is treated as a transport failure, so the item gets an error image
                // and the batch still moves on.
                if (TextUtil.isEmpty(responseBody)) {
                    onFailure(code, "empty response body");
                    return;
                }

                StringBuilder textBuilder = new StringBuilder();
                OcrImage ocrImage = new OcrImage();
                ocrImage.setImagePath(path);
                boolean isSelected = originalOcr == null ? false : originalOcr.isSelected();
                ocrImage.setSelected(isSelected);
                // On retry the existing thumbnail is reused; in a batch it is built from the file.
                // The type stays 0, IDENTIFYING, unless a branch below sets it.
                Bitmap bitmap = originalOcr == null ? getThumbnail(path) : originalOcr.getThumbnail();
                ocrImage.setThumbnail(bitmap);

                try {
                    //当前状态码不为success时：通常为网络请求异常(如出现请求超过4M{@link OcrHttpStatusCode#STATUS_CODE_EXCEED_4MB}/无网络等)
                    if (code != 200) {
                        GATracker.trackEvent("ocr", "failed_ocr", "");
                        ocrImage.setType(OcrIdentifyType.IDENTIFY_FAIL);
                        // Every early return still runs the finally block, which delivers ocrImage
                        // and moves to the next image.
                        return;
                    }

                    Type type = new TypeToken<OcrResult<OcrIdentifyResult>>() {
                    }.getType();
                    Gson gson = new Gson();
                    OcrResult<OcrIdentifyResult> ocrResult = gson.fromJson(responseBody, type);
                    //当前状态码不为success时：通常为服务器异常(如服务器响应超时/系统错误/入参校验等)
                    if (ocrResult == null//数据异常
                            || ocrResult.getCode() != 200//返回码异常
                            || ocrResult.getContent() == null//数据异常
                            || TextUtil.isEmpty(ocrResult
                                    .getContent()
                                    .getResult())) {//数据异常
                        GATracker.trackEvent("ocr", "failed_ocr", "");
                        ocrImage.setType(OcrIdentifyType.IDENTIFY_FAIL);
                        return;
                    }

                    String resultStr = ocrResult
                            .getContent()
                            .getResult();
                    // The content's result field is itself a JSON string, so it is parsed a second
                    // time into OcrIdentifyResultBean.
                    OcrIdentifyResultBean ocrResultBean = gson.fromJson(resultStr, OcrIdentifyResultBean.class);
                    if (ocrResultBean == null || ocrResultBean.getWordsResult() == null) {
                        GATracker.trackEvent("ocr", "failed_ocr", "");
                        ocrImage.setType(OcrIdentifyType.IDENTIFY_FAIL);
                        return;
                    }

                    // Success is tracked once the words list exists, even if it turns out to be
                    // empty.
                    GATracker.trackEvent("ocr", "success_ocr", "");
                    List<OcrIdentifyResultBean.WordsResult> words = ocrResultBean.getWordsResult();
                    //识别结果为空/无结果
                    if (words.size() == 0) {
                        ocrImage.setType(OcrIdentifyType.IDENTIFY_NULL_CONTENT);
                        return;
                    }

                    // Each recognized line is followed by a newline, so lines "ab" and "cd" give
                    // "ab\ncd\n".
                    for (OcrIdentifyResultBean.WordsResult wordsResult : words) {
                        textBuilder.append(wordsResult.getWords());
                        textBuilder.append("\n");
                    }

                    boolean isEmpty = TextUtil.isEmpty(textBuilder.toString());
                    if (!isEmpty) {
                        ocrImage.setType(OcrIdentifyType.IDENTIFY_SUCCESS);
                        ocrImage.setText(textBuilder.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GATracker.trackEvent("ocr", "failed_ocr", "");
                    // Any parse or runtime error marks the item failed, and the finally block
                    // still reports it.
                    ocrImage.setType(OcrIdentifyType.IDENTIFY_FAIL);
                } finally {
                    // The callback gets the HTTP code even when the envelope code signalled
                    // failure, so the outcome should be read from the content's type.
                    interactor.identifyResult(code, path, ocrImage);
                    if (paths != null) {
                        requestForNext(index, paths);
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                LOGGER.debug("statusCode=" + code + "onFailure ;" + "error=" + error);
                GATracker.trackEvent("ocr", "failed_ocr", "");
                // A transport failure builds an error image that keeps only the selection flag,
                // reports the HTTP code and still moves the batch on.
                OcrImage ocrImage = createErrorOcrImage(path, originalOcr);
                interactor.identifyResult(code, path, ocrImage);
                if (paths != null) {
                    requestForNext(index, paths);
                }
            }
        };

        try {
            String url = Global.accountManager()
                    .getAccount()
                    .info()
                    .getServiceUrl() + BASE_URL + BASE_URL_OCR;
            // The image at path is encoded through OcrUtil and sent as the image field. A failure
            // here, for example an unreadable file, goes to the catch below.
            String path64 = OcrUtil.encodeImg2Base64(path);
            org.json.JSONObject json = new org.json.JSONObject();
            WechatLoginPresenter.appendReqAuth(json);
            //此为账户认证信息
            json.put("authToken", Global.accountManager()
                    .getAccount()
                    .getAuthToken());
            json.put("image", path64);
            // Unlike the quota call, the JSON is turned into a string and sent with isBody(true).
            HttpRequest.getInstance()
                    .post()
                    .tag(this)
                    .url(url)
                    .isBody(true)
                    .body(json.toString())
                    .enqueue(response);
            // This event is tracked only after enqueue returns without throwing.
            GATracker.trackEvent("ocr", "send_a_photo", "");
        } catch (Exception e) {
            e.printStackTrace();
            OcrImage ocrImage = createErrorOcrImage(path, originalOcr);
            // When the request can't be built or enqueued, the item is reported with
            // STATUS_CODE_EXTERNAL_SYSTEM_ERROR and the next image is requested right away on the
            // same call stack.
            interactor.identifyResult(OcrHttpStatusCode.STATUS_CODE_EXTERNAL_SYSTEM_ERROR, path, ocrImage);
            if (paths != null) {
                requestForNext(index, paths);
            }
        }
    }
}
