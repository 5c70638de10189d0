/*
 * MVP pairing for the OCR list screen. The presenter mirrors the interactor's operations and adds
 * attach, and the view receives the initial placeholder item and each recognition result.
 */
package com.obnevio.ocr.identify;

import com.obnevio.ocr.bean.OcrImage;

import java.util.List;

public interface OcrListContract {
    interface Presenter {
        void attach(String filePath);

        /**获取剩余使用配额*/
        void fetchQuota(IOcrIdentifyInteractor.IOcrLimitCallback callback);

        void startIdentify(String path);

        void startBatchIdentify(List<String> paths);

        void startRetry(OcrImage ocr);

        void detach();
    }

    interface View extends OcrBaseView<Presenter> {
        void populateData(OcrImage image);

        void identifyResult(int statusCode, String path, OcrImage content);
    }
}
