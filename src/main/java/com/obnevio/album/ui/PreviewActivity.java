/*
 * Shows the album files passed in the launching intent as swipeable pages and lets the user check
 * or uncheck each one, then returns the updated set when done is tapped. onCreate reads the
 * PreviewFile extra (or falls back to an empty one), binds the views and listeners, then attaches
 * the adapter and jumps to the stored position. The single mPreviewFile holds the full list, the
 * checked list, the current position and a limit, and every handler reads or writes it. Page
 * changes write the position back, and select taps update both the file's flag and the checked
 * list before the toolbar text is recomputed.
 */
package com.obnevio.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ActionBarUtil;
import com.obnevio.album.R;
import com.obnevio.album.adapter.PreviewAdapter;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.PreviewFile;

public class PreviewActivity extends EvernoteFragmentActivity {

    public static final Logger LOGGER = Logger.getLogger(PreviewActivity.class);

    public Toolbar mToolbar;
    public TextView mFinishBtn;
    public ViewPager mViewPager;
    public TextView mSelectBtn;

    public PreviewFile mPreviewFile = null;

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_preview_activity);
        ActionBarUtil.setStatusBarColor(this,
                getResources().getColor(com.obnevio.everconnection.R.color.album_bg_transparent_gray));
        // Order matters: initView already reads mPreviewFile for the toolbar text, and initAdapter
        // needs mViewPager, which initView looks up.
        initData();
        initView();
        initAdapter();
    }

    public final void initData() {
        Intent intent = getIntent();
        mPreviewFile = intent.getParcelableExtra("EXTRA_PREVIEW_IMAGES");
        // With no extra, an empty PreviewFile keeps later reads off a null reference;
        // initSelectBtn then returns early on the empty list.
        if (mPreviewFile == null) {
            mPreviewFile = new PreviewFile();
        }
    }

    public final void initView() {
        mToolbar = findViewById(R.id.preview_toolbar);
        mFinishBtn = findViewById(R.id.preview_toolbar_btn_finish);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSelectBtn = findViewById(R.id.preview_footer_btn_select);
        mViewPager = findViewById(R.id.preview_view_pager);
        // Title is the 1-based position over the total, e.g. position 0 of 5 files shows "1/5".
        refreshToolbarText();
        initSelectBtn();

        // Keeps the stored position in step with swipes so the select button and title follow the
        // visible page.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);
                LOGGER.d("onPageSelected position=" + i);
                onCurrentChange(i);
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller receives RESULT_CANCELED and no extra.
                finish();
            }
        });

        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sent back under the same key it arrived with, so the caller reads the result the
                // same way it built the request.
                intent.putExtra("EXTRA_PREVIEW_IMAGES", mPreviewFile);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a null entry in the list only; the index comes from the
                // stored current position.
                AlbumFile albumImage = mPreviewFile.getAllFiles().get(mPreviewFile.getCurrentPosition());
                if (albumImage == null) {
                    return;
                }

                // The flag and the checked list change together, so the count on the done button
                // matches the checked flags.
                if (albumImage.isChecked()) {
                    mPreviewFile.getCheckedFiles().remove(albumImage);
                    albumImage.setChecked(false);
                } else {
                    albumImage.setChecked(true);
                    mPreviewFile.getCheckedFiles().add(albumImage);
                }

                refreshSelectBtn(albumImage);
                refreshToolbarText();

            }
        });
    }

    /**
     * Avoids calling get on an empty list.
     */
    public final void initSelectBtn() {
        if (mPreviewFile.getAllFiles().isEmpty()) {
            return;
        }

        refreshSelectBtn(mPreviewFile.getAllFiles().get(mPreviewFile.getCurrentPosition()));
    }

    public final void initAdapter() {
        PreviewAdapter previewAdapter = new PreviewAdapter(PreviewActivity.this, mPreviewFile.getAllFiles());
        previewAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        previewAdapter.setItemLongClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // More than 3 files keeps 3 pages alive on each side (e.g. 10 files gives 3); exactly 3
        // files gives 2; 2 or fewer leave ViewPager's default.
        if (previewAdapter.getCount() > 3) {
            mViewPager.setOffscreenPageLimit(3);
        } else if (previewAdapter.getCount() > 2) {
            mViewPager.setOffscreenPageLimit(2);
        }

        mViewPager.setAdapter(previewAdapter);
        mViewPager.setCurrentItem(mPreviewFile.getCurrentPosition(), true);
    }

    public final void onCurrentChange(int currentPosition) {
        mPreviewFile.setCurrentPosition(currentPosition);
        refreshSelectBtn(mPreviewFile.getAllFiles().get(currentPosition));
        refreshToolbarText();
    }

    public final void refreshSelectBtn(AlbumFile albumImage) {
        if (albumImage == null) {
            return;
        }

        // A checked file shows the select icon and an unchecked one the unselect icon, placed on
        // the left of the button.
        Drawable drawable = albumImage.isChecked() ?
                getResources().getDrawable(com.obnevio.everconnection.R.drawable.vd_album_select) :
                getResources().getDrawable(com.obnevio.everconnection.R.drawable.vd_album_unselect);
        mSelectBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public final void refreshToolbarText() {
        mToolbar.setTitle(mPreviewFile.getCurrentPosition() + 1 + "/" + mPreviewFile.getAllFiles().size());
        // The done label is formatted with the checked count and the limit, e.g. 2 checked with a
        // limit of 9 passes (2, 9).
        mFinishBtn.setText(getString(R.string.album_done, mPreviewFile.getCheckedFiles().size(), mPreviewFile.getLimitCount()));
    }
}
