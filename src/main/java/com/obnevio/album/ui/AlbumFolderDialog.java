/*
 * Bottom-sheet list of album folders that reports a newly picked folder index to the listener and
 * then closes. It keeps its own copy of the folder list and the index of the selected row,
 * starting at 0. Picking a different row moves the checked flag to it, redraws the list and calls
 * the listener, while picking the current row again only dismisses.
 */
package com.obnevio.album.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.util.ActionBarUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obnevio.album.R;
import com.obnevio.album.adapter.AlbumFolderAdapter;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.album.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolderDialog extends BottomSheetDialog {

    public Activity mActivity;

    public List<AlbumFolder> mAlbumFolders;

    public AlbumFolderAdapter mFolderAdapter;

    public OnItemClickListener mItemClickListener;

    public AlbumFolder mCurrentFolder;

    public int mCurrentPosition = 0;

    public AlbumFolderDialog(Activity activity, List<AlbumFolder> albumFolders, OnItemClickListener listener) {
        super(activity, R.style.Album_Dialog_Folder);
        mActivity = activity;
        setContentView(R.layout.album_dialog_folder);
        // Tapping outside dismisses the sheet without notifying the listener.
        setCanceledOnTouchOutside(true);
        mAlbumFolders = new ArrayList<>();
        if (albumFolders != null) {
            mAlbumFolders.addAll(albumFolders);
        }
        if (mAlbumFolders.size() > 0) {
            mCurrentFolder = mAlbumFolders.get(mCurrentPosition);
        }
        mItemClickListener = listener;
        // The list view is looked up through the dialog delegate after setContentView has inflated
        // the layout.
        RecyclerView folderList = (RecyclerView) getDelegate().findViewById(R.id.album_folder_list);
        folderList.setLayoutManager(new LinearLayoutManager(getContext()));
        mFolderAdapter = new AlbumFolderAdapter(mActivity, mAlbumFolders);
        mFolderAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mCurrentPosition != position) {
                    for (int i = 0; i < mAlbumFolders.size(); i++) {
                        // Only the list is copied, not the AlbumFolder objects, so these checked
                        // flags also change on the activity's folders.
                        mAlbumFolders.get(i).setChecked(i == position);
                    }
                    mCurrentPosition = position;
                    mFolderAdapter.notifyDataSetChanged();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(view, position);
                    }
                }
                // The sheet closes on every tap, whether or not the selection changed.
                dismiss();
            }
        });
        folderList.setAdapter(mFolderAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is applied to the owning activity when the dialog is created.
        ActionBarUtil.setStatusBarColor(mActivity, mActivity.getResources().getColor(com.obnevio.everconnection.R.color
                .ocr_color_green));
    }

}
