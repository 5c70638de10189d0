/*
 * Connects an OCR list view to an OcrIdentifyInteractor and registers itself as the interactor's
 * result callback. View actions are forwarded to the interactor, and each result is passed back to
 * the view unchanged. attach only builds a placeholder item for a path and issues no request.
 */
package com.obnevio.ocr.identify;

import android.text.TextUtils;

import com.obnevio.ocr.bean.OcrImage;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OcrListPresenter implements OcrListContract.Presenter, IOcrIdentifyInteractor.IOcrIdentifyCallback {
    public OcrIdentifyInteractor manager;
    public OcrListContract.View view;

    public OcrListPresenter(OcrListContract.View view) {
        this.view = view;
        // Passing this as the listener routes every recognition result through identifyResult
        // below.
        manager = new OcrIdentifyInteractor(this);
    }

    @Override
    public void attach(String dir) {
        OcrImage image = getInitOcrImage(dir);
        // An empty or null path produces no placeholder, and the view is not called.
        if (image == null) {
            return;
        }
        view.populateData(image);
    }

    @Override
    public void detach() {
        manager.detach();
        // manager is null after this, so detach must be the last call on this presenter.
        manager = null;
    }

    @Override
    public void fetchQuota(IOcrIdentifyInteractor.IOcrLimitCallback callback) {
        manager.fetchQuota(callback);
    }

    @Nullable
    public OcrImage getInitOcrImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        OcrImage ocr = new OcrImage();
        ocr.setSelected(false);
        ocr.setImagePath(imagePath);
        ocr.setText(null);
        // The placeholder is marked IDENTIFYING and has no thumbnail; the result object from the
        // interactor later carries one.
        ocr.setType(OcrIdentifyType.IDENTIFYING);
        return ocr;
    }

    @Override
    public void identifyResult(int statusCode, String path, OcrImage content) {
        view.identifyResult(statusCode, path, content);
    }

    @Override
    public void startIdentify(String path) {
        manager.startIdentify(path);
    }

    @Override
    public void startBatchIdentify(List<String> paths) {
        manager.startBatchIdentify(paths);
    }

    @Override
    public void startRetry(OcrImage ocr) {
        manager.startRetry(ocr);
    }
}
