/*
 * Runs OCR on a single image without a list screen. The constructor builds an OcrListPresenter
 * that reports back to this object. startIdentify hands one path to the presenter. identifyResult
 * closes the loading dialog. On code 200 it opens the detail screen over the activity currently on
 * screen. For any other code it passes the path to OcrEngine's status-code handling.
 */
package com.obnevio.ocr.ui;

import android.app.Activity;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.Global;
import com.google.common.collect.Lists;
import com.obnevio.ocr.OcrEngine;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.identify.OcrListContract;
import com.obnevio.ocr.identify.OcrListPresenter;
import com.obnevio.ocr.note.LoadingDialogListener;

import java.util.List;

/**
 * OCR预处理模块（发起单个图片识别的请求）
 */
public class OcrIdentifyPreprocessor implements OcrListContract.View {

    public static final Logger LOGGER = Logger.getLogger(
	    OcrIdentifyPreprocessor.class);

    public OcrListPresenter presenter;

    public LoadingDialogListener loadingDialogListener;

    public OcrIdentifyPreprocessor(LoadingDialogListener loadingDialogListener) {
	this.loadingDialogListener = loadingDialogListener;
	presenter = new OcrListPresenter(this);
    }

    public void startIdentify(String imagePath) {
        presenter.startIdentify(imagePath);
    }

    /**
     * Unused here. Single results come through identifyResult.
     */
    @Override
    public void populateData(OcrImage data) {
    }

    @Override
    public void identifyResult(int code, String path, OcrImage data) {
	LOGGER.debug("identifyResult");
	// The loading dialog is dismissed for every result, whether it succeeded or failed.
	if (loadingDialogListener != null) {
	    loadingDialogListener.dismissLoading();
	}
	// Only code 200 counts as success.
	if (code == 200) {
	    //识别成功
	    Activity resumeActivity = Global.visibility().getActivityOnScreen();
	    // With no activity on screen, the successful result is not shown.
	    if (resumeActivity != null) {
		//基于识别结果，打开编辑框页面
		OcrIdentifyDetailActivity.launchOcrDetailActivity(
			resumeActivity, data, true, false);
	    }
	}
	//识别异常时的处理，直接让引擎去做
	else {
	    // The single failed path is wrapped in a list for the engine's handler.
	    List<String> list = Lists.newArrayList();
	    list.add(path);
	    OcrEngine.getInstance().handleHttpStatusCode(code, list, true);
	}
    }

    @Override
    public void setPresenter(OcrListContract.Presenter presenter) {
    }

}
