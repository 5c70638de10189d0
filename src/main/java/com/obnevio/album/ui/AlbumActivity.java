/*
 * Shows device images in a grid, lets the user tick up to a limit, preview them and return the
 * ticked files to the caller. onCreate reads the limit and GIF flag from the intent, builds the
 * views, then either asks for storage permission or has the presenter load media; populateData
 * fills the folder list and shows the first folder. mCheckedList is the shared selection: the item
 * checkbox, the preview result and the finish menu all read or replace it, and refreshSelectCount
 * keeps the toolbar subtitle and preview button in step with it. Folder switching goes through
 * AlbumFolderDialog, which reports the picked index to refreshFolderAlbumFiles.
 */
package com.obnevio.album.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.DpUtil;
import com.evernote.util.ToastUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.common.collect.Lists;
import com.obnevio.album.R;
import com.obnevio.album.adapter.AlbumFileAdapter;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.album.bean.PreviewFile;
import com.obnevio.album.callback.LimitCountListener;
import com.obnevio.album.callback.OnCheckedClickListener;
import com.obnevio.album.callback.OnItemClickListener;
import com.obnevio.album.mvp.AlbumContract;
import com.obnevio.album.mvp.AlbumPresenter;
import com.obnevio.album.widget.divider.Api21ItemDivider;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends EvernoteFragmentActivity implements AlbumContract.View {

    public static final Logger LOGGER = Logger.getLogger(AlbumActivity.class);

    public static final int COUNT_1 = 1;

    /**
     * 多个图片
     */
    public static final String EXTRA_PREVIEW_IMAGES = "EXTRA_PREVIEW_IMAGES";

    /**
     * 多个图片
     */
    public static final String EXTRA_CHECKED_IMAGES = "EXTRA_CHECKED_IMAGES";

    /**
     * 可选择图片最大数量，默认最大为9张
     */
    public static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";

    /**
     * 忽略GIF
     */
    public static final String EXTRA_IGNORE_GIF = "EXTRA_IGNORE_GIF";

    /**
     * 预览界面请求码
     */
    public static final int REQUEST_CODE_PREVIEW = 100;

    /**
     * Grid column count, passed to both the layout manager and the adapter so they agree on the
     * number of columns.
     */
    public int mColumnCount = 3;

    public RecyclerView mRecyclerView;
    public TextView mSwitchBtn;
    public TextView mPreviewBtn;
    public LinearLayout mLoadingLayout;

    /**
     * Index into mAlbumFolders of the folder on screen; it starts at 0, the folder populateData
     * displays first.
     */
    public int mCurrentFolder;

    public GridLayoutManager mLayoutManager;

    public AlbumFileAdapter mAlbumAdapter;

    public AlbumFolderDialog mFolderDialog;

    public List<AlbumFolder> mAlbumFolders;

    /**
     * Current selection; it stays null until populateData or the first check creates it, which is
     * why every reader null-checks it.
     */
    public ArrayList<AlbumFile> mCheckedList;

    /**
     * Selection limit, overwritten in onCreate from EXTRA_MAX_COUNT, again defaulting to 9.
     */
    public int mLimitCount = 9;

    //是否从图片识别按钮进入相册选择页面
    public boolean mFromOcr = false;

    /**
     * Read from EXTRA_IGNORE_GIF in onCreate and handed to the presenter, which passes it on to
     * the media reader.
     */
    public boolean mIgnoreGif = false;

    public AlbumContract.Presenter mAlbumPresenter;

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * 获取屏幕方向
     */
    public final int getOrientation(Configuration configuration) {
        // Portrait maps to a vertical grid and landscape to a horizontal one; any other
        // orientation value throws AssertionError.
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return RecyclerView.VERTICAL;

            case Configuration.ORIENTATION_LANDSCAPE:
                return RecyclerView.HORIZONTAL;

            default:
                throw new AssertionError("This should not be the case.");
        }
    }


    @Override
    public void initToolbar() {
        // mToolbar is not declared here, so it comes from the base activity.
        mToolbar = (Toolbar) findViewById(R.id.album_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow finishes without calling setResult, so the caller receives no selection.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs before initView, so mCheckedList is still null and the subtitle shows 0 against
        // mLimitCount, which onCreate has already read from the intent.
        refreshToolbarSubtitle();
    }

    public final void initView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.album_recycler_view);
        mSwitchBtn = (TextView) findViewById(R.id.album_footer_btn_switch);
        mPreviewBtn = (TextView) findViewById(R.id.album_footer_btn_preview);
        mLoadingLayout = (LinearLayout) findViewById(R.id.album_loading_layout);

        mLayoutManager = new GridLayoutManager(this, mColumnCount);

        mAlbumAdapter = new AlbumFileAdapter(this, mColumnCount);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Both spacing arguments of the divider get the same pixel value.
        int spacing = getResources().getDimensionPixelSize(com.obnevio.everconnection.R.dimen.album_4_dp);

        mRecyclerView.addItemDecoration(new Api21ItemDivider(Color.TRANSPARENT, spacing, spacing));

        mRecyclerView.setAdapter(mAlbumAdapter);

        // The selection is still null here, so the button starts with a count of 0.
        refreshPreviewBtnCount();

        mSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderDialog();
            }
        });

        //选择图片
        mAlbumAdapter.setOnCheckedClickListener(new OnCheckedClickListener() {
            @Override
            public void onCheckedClick(AlbumFile albumFile, LimitCountListener listener) {
                if (albumFile == null) {
                    return;
                }
                // Unchecking removes the file from the selection and clears its flag; checking is
                // refused once the selection already holds mLimitCount files.
                if (albumFile.isChecked()) {
                    if (mCheckedList != null && mCheckedList.size() > 0) {
                        mCheckedList.remove(albumFile);
                    }
                    albumFile.setChecked(false);
                } else {
                    //已选图片数量 大于等于 设置的最大数量
                    if (mCheckedList != null && mCheckedList.size() >= mLimitCount) {
                        // With mLimitCount 9 and 9 files chosen, a tenth tap reports
                        // onThreshold(false), shows the limit toast and leaves the file unchecked.
                        if (listener != null) {
                            listener.onThreshold(false);
                        }
                        ToastUtils.showToast(getString(com.obnevio.everconnection.R.string.album_toast_max_n, mLimitCount));
                        return;
                    }
                    // The selection list is created lazily on the first successful check.
                    if (mCheckedList == null) {
                        mCheckedList = Lists.newArrayList();
                    }
                    albumFile.setChecked(true);
                    mCheckedList.add(albumFile);
                }
                // Both successful paths refresh the counts and only then report onThreshold(true).
                refreshSelectCount();
                if (listener != null) {
                    listener.onThreshold(true);
                }
            }
        });

        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview button opens only when something is selected, and it previews just
                // the selected files, starting at the first.
                if (mCheckedList != null && mCheckedList.size() > 0) {
                    openPreview(false, 0);
                }
            }
        });

    }

    /**
     * @param isFolder 从文件夹打开预览，还是从已选列表打开预览
     * @param position 点击第几个图片
     */
    public final void openPreview(boolean isFolder, int position) {
        // Packs either every file of the current folder or a copy of the selection, together with
        // the selection and the limit, into a parcelable PreviewFile, then starts PreviewActivity
        // for a result handled in onActivityResult.
        PreviewFile previewFile = new PreviewFile();
        ArrayList<AlbumFile> albumFiles = Lists.newArrayList();
        if (isFolder) {
            // An empty folder list leaves the preview list empty instead of indexing out of range.
            if (mAlbumFolders.size() > 0) {
                albumFiles.addAll(mAlbumFolders.get(mCurrentFolder).getAlbumFiles());
            }
        } else {
            // This branch needs mCheckedList to be non-null; the preview button checks that before
            // calling.
            albumFiles.addAll(mCheckedList);
        }
        previewFile.addAllFiles(albumFiles);
        previewFile.addCheckedFiles(mCheckedList);
        previewFile.setCurrentPosition(position);
        previewFile.setLimitCount(mLimitCount);
        Intent intent = new Intent(AlbumActivity.this, PreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_IMAGES, previewFile);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    public final void initFooterView() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results from either request are ignored, so backing out of preview keeps the
        // previous selection.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PREVIEW:
                // The preview screen returns its edited selection in the same PreviewFile extra it
                // was started with.
                PreviewFile previewFile = data.getParcelableExtra(EXTRA_PREVIEW_IMAGES);
                if (previewFile != null) {
                    // The returned selection replaces mCheckedList outright, and its size is not
                    // checked against mLimitCount here.
                    mCheckedList = previewFile.getCheckedFiles();
                    if (mAlbumFolders.size() == 0) {
                        return;
                    }
                    // Only the current folder's files get their checked flags resynced; files of
                    // other folders are not touched here.
                    ArrayList<AlbumFile> albumFiles = mAlbumFolders.get(mCurrentFolder).getAlbumFiles();
                    if (albumFiles != null && albumFiles.size() > 0) {
                        for (AlbumFile file : albumFiles) {
                            if (mCheckedList == null || mCheckedList.size() == 0) {
                                file.setChecked(false);
                            } else {
                                // Membership relies on AlbumFile.equals to match the returned
                                // files against this folder's files.
                                file.setChecked(mCheckedList.contains(file));
                            }
                        }
                        // The counts are refreshed only when the current folder has files.
                        refreshSelectCount();
                    }
                    if (mAlbumAdapter != null) {
                        mAlbumAdapter.setAlbumFile(albumFiles);
                        mAlbumAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // 权限说明页面请求码
            case PermissionExplanationActivity.REQUEST_CODE:
                // The explanation screen reports which explanation it showed through the
                // EXTRA_EXPLANATION extra.
                PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity.Explanation) data
                        .getSerializableExtra("EXTRA_EXPLANATION");
                // Returning from either storage explanation retries loading through the presenter.
                if (explanation == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED ||
                        explanation == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED) {
                    if (mAlbumPresenter != null) {
                        mAlbumPresenter.loadData();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the first visible item across the orientation switch: the orientation changes, the
        // adapter is set again so the items are rebound, and the grid scrolls back to the saved
        // position.
        int currentPosition = mLayoutManager.findFirstVisibleItemPosition();
        mLayoutManager.setOrientation(getOrientation(newConfig));
        mRecyclerView.setAdapter(mAlbumAdapter);
        mLayoutManager.scrollToPosition(currentPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.album_menu_album, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAlbumPresenter != null) {
            // Detaching clears the presenter's view reference, so a scan that finishes after
            // destroy does not reach this activity.
            mAlbumPresenter.detach();
            mAlbumPresenter = null;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(inMultiWindowMode, newConfig);
        // The new window width is converted from dp to pixels for the adapter, and every cell is
        // then redrawn.
        mAlbumAdapter.setWidth(DpUtil.dip2px(this, newConfig.screenWidthDp));
        mAlbumAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.album_menu_finish) {
            // Finish returns the selection under EXTRA_CHECKED_IMAGES with RESULT_OK; an empty or
            // null selection only shows a toast and keeps the screen open.
            if (mCheckedList != null && mCheckedList.size() > 0) {
                // This limit check is needed because onActivityResult replaces the list with
                // whatever the preview returns, bypassing the per-tap limit.
                if (mCheckedList.size() > mLimitCount) {
                    ToastUtils.showToast(getString(com.obnevio.everconnection.R.string.album_toast_max_n, mLimitCount));
                    return true;
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(EXTRA_CHECKED_IMAGES, mCheckedList);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showToast(com.obnevio.everconnection.R.string.ocr_toast_please_select_one_item);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity);
        ActionBarUtil.setStatusBarColor(this, getResources().getColor(com.obnevio.everconnection.R.color
                .ocr_color_green));

        // Extras are read before initToolbar so the first subtitle already uses the requested
        // limit.
        Intent intent = getIntent();
        if (intent != null) {
            mFromOcr = intent.getBooleanExtra("EXTRA_FROM_OCR", false);
            mLimitCount = intent.getIntExtra(EXTRA_MAX_COUNT, 9);
            mIgnoreGif = intent.getBooleanExtra(EXTRA_IGNORE_GIF, false);
        }

        initToolbar();
        initView();
        initFooterView();

        // The folder list must exist before any data arrives, since populateData appends to it and
        // the folder dialog reads it.
        mAlbumFolders = Lists.newArrayList();

        // The presenter is created before the permission branch because onRequestPermissionsResult
        // and the explanation result also call its loadData.
        mAlbumPresenter = new AlbumPresenter(this, this, mIgnoreGif);

        // Without storage permission, loading waits for the permission result or a return from the
        // explanation screen.
        if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, this);
        } else {
            mAlbumPresenter.loadData();
        }
    }

    @Override
    public void populateData(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        //图片数据
        if (albumFolders != null) {
            // Folders are appended to the existing list rather than replacing it.
            mAlbumFolders.addAll(albumFolders);
        }

        //已选择图片
        mCheckedList = checkedFiles;
        // A null checked list becomes an empty one so later size checks and adds work.
        if (mCheckedList == null) {
            mCheckedList = Lists.newArrayList();
        }

        if (mAlbumAdapter != null) {
            // Shows folder 0, matching the initial mCurrentFolder; this indexes albumFolders
            // directly, so it needs that list to be non-null and non-empty.
            mAlbumAdapter.setAlbumFile(albumFolders.get(0).getAlbumFiles());
            mAlbumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent explanationIntent = null;
        switch (PermissionManager.instance().permissionGranted(Permission.STORAGE, permissions, grantResults)) {
            // GRANTED loads data and then falls through into default; EXPLAIN and DENIED each
            // start the explanation screen, whose result arrives in onActivityResult under its
            // REQUEST_CODE.
            case GRANTED:
                if (mAlbumPresenter != null) {
                    mAlbumPresenter.loadData();
                }
            default: // fall out
                break;

            case EXPLAIN:
                explanationIntent = PermissionExplanationActivity.createIntent(this,
                        PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                break;

            case DENIED:
                explanationIntent = PermissionExplanationActivity.createIntent(this,
                        PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                break;
        }
        if (explanationIntent != null) {
            startActivityForResult(explanationIntent, PermissionExplanationActivity.REQUEST_CODE);
        }
    }

    public final void showFolderDialog() {
        // The dialog is skipped when the only folder has no files.
        if (mAlbumFolders.size() == 1 && CollectionUtils.isEmpty(mAlbumFolders.get(0).getAlbumFiles())) {
            //只有一个文件夹,且图片为空
            return;
        }
        // The dialog is built once and reused; it copies the folder list at construction, so it
        // holds the folders loaded by the time of the first tap.
        if (mFolderDialog == null) {
            mFolderDialog = new AlbumFolderDialog(AlbumActivity.this, mAlbumFolders, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    refreshFolderAlbumFiles(position);
                }
            });
        }
        if (!mFolderDialog.isShowing()) {
            mFolderDialog.show();
        }
    }

    public final void refreshFolderAlbumFiles(int position) {
        // mCurrentFolder is set even when there are no folders; the later readers check the list
        // size before indexing.
        mCurrentFolder = position;
        if (mAlbumFolders.size() == 0) {
            return;
        }
        AlbumFolder albumFolder = mAlbumFolders.get(position);
        // The switch button is relabelled with the picked folder's name.
        mSwitchBtn.setText(albumFolder.getName());
        if (mAlbumAdapter != null) {
            mAlbumAdapter.setAlbumFile(albumFolder.getAlbumFiles());
            mAlbumAdapter.notifyDataSetChanged();
            // The grid returns to the top because it now shows a different folder.
            mRecyclerView.scrollToPosition(0);
        }
    }

    public final void refreshSelectCount() {
        refreshToolbarSubtitle();
        refreshPreviewBtnCount();
    }

    public final void refreshToolbarSubtitle() {
        // A null selection counts as 0; with 3 chosen and a limit of 9, the format string receives
        // 3 and 9.
        mToolbar.setSubtitle(getString(R.string.album_toolbar_sub_title, mCheckedList != null ? mCheckedList.size() : 0, mLimitCount));
    }

    public final void refreshPreviewBtnCount() {
        mPreviewBtn.setText(getString(R.string.album_btn_right_choose_x, mCheckedList != null ? mCheckedList.size() : 0));
    }
}
