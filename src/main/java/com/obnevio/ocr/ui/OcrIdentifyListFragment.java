/*
 * Shows the results of a batch OCR in a RecyclerView and saves the selected ones as notes.
 * initData reads image paths from the intent, creates an OcrListPresenter, attaches the first path
 * and starts batch recognition. The presenter reports back through identifyResult. A known path
 * replaces its entry and appends a placeholder for the next path, and an unknown path is appended.
 * images is the adapter's source list and notifyRecyclerView pushes it. Text edited on the detail
 * screen returns through onActivityResult. The presenter is detached in onDestroy.
 */
package com.obnevio.ocr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ToastUtils;
import com.google.common.collect.Lists;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.OcrEngine;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.identify.OcrListContract;
import com.obnevio.ocr.identify.OcrListPresenter;

import java.util.ArrayList;
import java.util.List;

public class OcrIdentifyListFragment extends EvernoteFragment implements
	View.OnClickListener, OcrListContract.View {

    public static final String TAG = "OcrIdentifyListFragment";

    public static final Logger LOGGER = Logger.getLogger(
	    OcrIdentifyListFragment.class);

    public OcrIdentifyListActivity mActivity;

    public View rootView;
    public RecyclerView mRecyclerView;
    public OcrListAdapter mAdapter;
    public OcrListPresenter presenter;
    public Toolbar mToolbar;

    //Toolbar右侧的按钮
    public TextView mSelectBtn;
    //Fragment总底部的按钮
    public TextView mSaveBtn;

    //给adapter的源数据
    public List<OcrImage> images = Lists.newArrayList();
    //图片路径，用于循环识别
    public List<String> allPaths = Lists.newArrayList();

    /**
     * Stays null unless initData found at least one path.
     */
    public OcrListPresenter getPresenter() {
	return presenter;
    }

    /**
     * Appends without checking for duplicates, unlike identifyResult.
     */
    @Override
    public void populateData(OcrImage data) {
	//识别结果直接添加进集合
	images.add(data);
	//刷新adapter
	notifyRecyclerView(images);
    }

    @Override
    public int getDialogId() {
	return 0;
    }

    @Override
    public String getFragmentName() {
	return TAG;
    }

    /**
     * Ignored. The presenter is created in initData instead.
     */
    @Override
    public void setPresenter(OcrListContract.Presenter presenter) {
    }

    public boolean isFromNote = false;

    public boolean isFromNote() {
	return isFromNote;
    }

    public final void initData() {
	// Both lists are cleared so that rebuilding the view starts again from the intent's paths.
	images.clear();
	allPaths.clear();

	if (mActivity != null) {
	    Intent intent = mActivity.getIntent();
	    if (intent == null) {
		return;
	    }

	    List<String> imgPaths = intent.getStringArrayListExtra(
		    "EXTRA_OCR_IMGS");
	    isFromNote = intent.getBooleanExtra("EXTRA_FROM_NOTE", false);

	    // With no paths there is no presenter and nothing is recognized.
	    if (imgPaths != null && imgPaths.size() > 0) {
		allPaths.addAll(imgPaths);

		//首先初始化presenter，识别显示第一个即可
		presenter = new OcrListPresenter(this);
		// The first path is attached before the batch starts, so that image is identified and
		// shown first.
		presenter.attach(imgPaths.get(0));
		//开始判断并设置临时图片和资源图片，然后开始循环请求去识别其余的图片
		presenter.startBatchIdentify(imgPaths);
	    }
	}
    }

    public final void initToolbar() {
	mToolbar = mActivity.findViewById(R.id.toolbar_ocr_identify_list);
	mActivity.setSupportActionBar(mToolbar);
	mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	mSelectBtn = mActivity.findViewById(R.id.toolbar_right_btn_select);

	mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		mActivity.onBackPressed();
	    }
	});
	mSelectBtn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Flips one flag and applies it to every image, whatever each one's current selection is.
		isClickSelectAll = !isClickSelectAll;
		for (OcrImage image : images) {
		    image.setSelected(isClickSelectAll);
		}
		mSelectBtn.setText(isClickSelectAll ?
			R.string.ocr_toolbar_btn_unselect_all : R.string
				.ocr_toolbar_btn_select_all);
		notifyRecyclerView(images);
	    }
	});
    }

    //后续所有需要刷新recyclerView的都调用这个方法
    public final void notifyRecyclerView(List<OcrImage> data) {
	// Does nothing before initRecyclerView has created the adapter.
	if (mAdapter != null) {
	    mAdapter.setData(data);
	    mAdapter.notifyDataSetChanged();
	}
    }

    public final void initRecyclerView() {
	mRecyclerView = rootView.findViewById(R.id.ocr_identify_list);
	LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
		getActivity());
	mAdapter = new OcrListAdapter(this);
	mRecyclerView.setLayoutManager(linearLayoutManager);
	mRecyclerView.setAdapter(mAdapter);
    }

    public final void initFooter() {
	mSaveBtn = rootView.findViewById(R.id.btn_save_to_note);
	// Save stays disabled until refreshBtn or refreshSaveBtnStatus enables it.
	mSaveBtn.setEnabled(false);
	mSaveBtn.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(
	    @NonNull LayoutInflater inflater,
	    @Nullable ViewGroup container,
	    @Nullable Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.ocr_identify_list_fragment,
		container, false);
	// The recycler view is built before initData, so the adapter exists for any result the
	// presenter delivers.
	initToolbar();
	initFooter();
	initRecyclerView();
	initData();
	return rootView;
    }

    public boolean isClickSelectAll = false;

    /**
     * Example: with three images all selected, the button reads "unselect all". If one is
     * unselected, it reads "select all". An empty list counts as all selected. The flag is set to
     * true here but never cleared.
     */
    public void refreshSelectBtnText() {
	boolean isAllSelected = true;
	for (OcrImage image : images) {
	    if (!image.isSelected()) {
		isAllSelected = false;
		break;
	    }
	}
	if (isAllSelected) {
	    isClickSelectAll = true;
	}
	if (mSelectBtn != null) {
	    mSelectBtn.setText(isAllSelected ?
		    R.string.ocr_toolbar_btn_unselect_all : R
			    .string.ocr_toolbar_btn_select_all);
	}
    }

    @Override
    public void onAttach(Context context) {
	super.onAttach(context);
	this.mActivity = (OcrIdentifyListActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	GATracker.trackEvent("ocr", "success_batch_ocr", "batch_ocr");
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	if (presenter != null) {
	    // Detaching stops the presenter from calling back into a destroyed fragment.
	    presenter.detach();
	    presenter = null;
	}
    }

    @Override
    public void onClick(View v) {
	if (v == null) {
	    return;
	}

	int id = v.getId();
	switch (id) {
	    //保存到笔记
	    case R.id.btn_save_to_note:
		GATracker.trackEvent("ocr", "save_to_note", "batch_ocr");
		// Keeps the list order of the selected images.
		ArrayList<OcrImage> list = Lists.newArrayList();
		for (OcrImage image : images) {
		    if (image.isSelected()) {
			list.add(image);
		    }
		}
		// Nothing is selected, so nothing is sent to the engine.
		if (list.isEmpty()) {
		    ToastUtils.showToast(R.string.ocr_toast_please_select_one_item);
		    break;
		}
		//使用单例进行保存动作
		OcrEngine.getInstance().saveNote(list);
		break;
	    default:
		break;
	}
    }

    @Override
    public void identifyResult(int code, String imgPath, OcrImage data) {
	LOGGER.debug("identifyResult");
	// A result without data or without a path leaves the list unchanged.
	if (data == null || TextUtils.isEmpty(imgPath)) {
	    return;
	}

	//判断当前adapter还有没有这个图片
	List<String> imagePaths = Lists.newArrayList();
	for (OcrImage item : images) {
	    imagePaths.add(item.getImagePath());
	}

	// Example: with allPaths [a, b, c] and images [placeholder a], a result for a replaces index 0
	// and appends a placeholder for b. A later result for b replaces index 1 and appends one for
	// c.
	if (imagePaths.contains(imgPath)) {
	    //说明是个更新操作
	    int index = imagePaths.indexOf(imgPath);

	    //用新数据把原数据替换掉
	    images.set(index, data);

	    //继续添加临时占位数据（临时占位也可以交给presenter去做）
	    if (allPaths.size() > index + 1) {
		String nextPath = allPaths.get(index + 1);
		if (!imagePaths.contains(nextPath)) {
		    OcrImage ocrImage = presenter.getInitOcrImage(nextPath);
		    if (ocrImage != null) {
			images.add(ocrImage);
		    }
		}
	    }
	} else {
	    //列表中还没有这张图片，直接添加
	    images.add(data);
	}
	notifyRecyclerView(images);
    }

    /**
     * Enables both the select button and the save button. Neither is disabled again in this class.
     */
    public void refreshBtn() {
	refreshSelectBtnStatus();
	refreshSaveBtnStatus();
    }

    public final void refreshSelectBtnStatus() {
	if (mSelectBtn != null) {
	    mSelectBtn.setEnabled(true);
	}
    }

    public final void refreshSaveBtnStatus() {
	if (mSaveBtn != null) {
	    mSaveBtn.setEnabled(true);
	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Any result other than the detail screen's code is ignored.
	if (resultCode == OcrIdentifyDetailActivity.RESULT_CODE_OCR) {
	    if (data == null) {
		return;
	    }

	    //首先获取详情Activity返回的ocrImage对象
	    OcrImage ocrImage = data.getParcelableExtra("EXTRA_OCR_ONE_IMG");

	    //拷贝一份adapter的data
	    List<OcrImage> temp = Lists.newArrayList();
	    // temp holds the same objects as images, so setText below changes both lists.
	    temp.addAll(images);

	    //判断当前数据和原始是否一致，如果不同则更新对应item
	    boolean isNeedNotifyAdapter = false;
	    for (int i = 0; i < images.size(); i++) {
		OcrImage image = images.get(i);
		// Matches on image path. Only the first entry whose text differs is updated.
		if (image != null && TextUtils.equals(image.getImagePath(), ocrImage.getImagePath())
			&& !TextUtils.equals(image.getText(), ocrImage.getText())) {
		    //替换原来的数据，并刷新adapter
		    image.setText(ocrImage.getText());
		    //替换
		    temp.set(i, image);
		    isNeedNotifyAdapter = true;
		    break;
		}
	    }
	    //重新给adapter赋值
	    if (isNeedNotifyAdapter) {
		notifyRecyclerView(temp);
	    }
	}
    }
}
