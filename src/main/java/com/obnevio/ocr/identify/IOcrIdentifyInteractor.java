/*
 * Contract for an OCR backend: it fetches the quota, starts recognition for one image, for a batch
 * or as a retry, and cancels work through detach. Results come back through the two nested
 * callback interfaces.
 */
package com.obnevio.ocr.identify;

import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrLimitResultBean;

import java.util.List;

public interface IOcrIdentifyInteractor {
    /**
     * 请求ocr配额
     * @param callback 配额结果回调
     */
    void fetchQuota(IOcrLimitCallback callback);

    /**单个图片识别*/
    void startIdentify(String path);

    /**
     * Images are handled in list order, and each produces its own identifyResult call.
     */
    void startBatchIdentify(List<String> paths);

    /**用于重试*/
    void startRetry(OcrImage ocr);

    /**
     * Cancels the requests this interactor still has pending.
     */
    void detach();

    /**
     * Exactly one of the two methods is called for each quota request.
     */
    interface IOcrLimitCallback {
        void getQuotaSuccess(OcrLimitResultBean ocrLimitResultBean);
        void getQuotaFail(int statusCode);
    }

    interface IOcrIdentifyCallback {
        /**
         * 识别结果回调
         * @param statusCode ocr请求状态码
         * @param path 原图片路径
         * @param content 返回结果bean
         */
        void identifyResult(int statusCode, String path, OcrImage content);
    }
}
