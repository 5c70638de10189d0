/*
 * Shows a list of AlbumFile items as square cells in a RecyclerView grid. Each cell has an image
 * loaded through GlideUtil and a checkbox icon that reflects the item's checked state. Cell size
 * comes from the stored width, the column count and a fixed padding, and it is recomputed on every
 * bind. Tapping a checkbox hands the file to the registered OnCheckedClickListener together with a
 * LimitCountListener. When that callback reports the limit, the icon is redrawn from the file's
 * checked state. setAlbumFile replaces the list contents but does not itself notify the
 * RecyclerView.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.arch.log.compat.Logger;
import com.google.common.collect.Lists;
import com.obnevio.album.R;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.callback.LimitCountListener;
import com.obnevio.album.callback.OnCheckedClickListener;
import com.obnevio.album.util.DpUtil;
import com.obnevio.album.util.GlideUtil;

import java.util.List;

public class AlbumFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final Logger LOGGER = Logger.getLogger(AlbumFileAdapter.class);

    @NonNull
    public List<AlbumFile> mAlbumFiles;
    public int mColumnCount;
    public Context mContext;
    public OnCheckedClickListener mOnCheckedClickListener;
    public float mWidth;

    public AlbumFileAdapter(Context context, int columnCount) {
        mContext = context;
        mAlbumFiles = Lists.newArrayList();

        mColumnCount = columnCount;
        // The starting width is the configuration's screen width in dp passed through
        // DpUtil.dip2px. setWidth can replace it later.
        mWidth = DpUtil.dip2px(context, context.getResources().getConfiguration().screenWidthDp);
    }

    @Override
    public int getItemCount() {
        return mAlbumFiles == null ? 0 : mAlbumFiles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumFile albumFile = mAlbumFiles.get(position);
        // A null entry returns early and leaves the holder unbound.
        if (albumFile == null) {
            return;
        }

        float allWidth = mWidth;
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.album_4_dp);
        // The cast holds because onCreateViewHolder only ever creates ImageHolder instances.
        ImageHolder imageHolder = (ImageHolder) holder;
        ViewGroup.LayoutParams layoutParams = imageHolder.mLayout.getLayoutParams();
        // The column count must be positive, since integer division by zero throws. Example: width
        // 1080, padding 12 and 4 columns give (1080 - 12*5) / 4 = 1020 / 4 = 255 pixels per side.
        layoutParams.width = layoutParams.height = (int) (allWidth - padding * (mColumnCount + 1)) / mColumnCount;
        imageHolder.mLayout.setLayoutParams(layoutParams);

        GlideUtil.showImage(imageHolder.mImage, albumFile.getUriString());

        refreshCheckbox(albumFile, imageHolder);

        // The listener is replaced on every bind, so it always captures this position's file.
        imageHolder.mCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCheckedClickListener != null) {
                    mOnCheckedClickListener.onCheckedClick(albumFile, new LimitCountListener() {
                        @Override
                        public void onThreshold(boolean isLimit) {
                            // The icon is redrawn here only when the limit is reported.
                            if (isLimit) {
                                refreshCheckbox(albumFile, (ImageHolder) holder);
                            }
                        }
                    });

                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_item_all_files, parent, false);
        return new ImageHolder(view);
    }

    /**
     * Chooses the selected or unselected drawable from albumFile.isChecked().
     */
    public final void refreshCheckbox(AlbumFile albumFile, @NonNull ImageHolder imageHolder) {
        int resId = albumFile.isChecked() ? R.drawable.vd_album_select : R.drawable.vd_album_unselect;
        imageHolder.mCheckbox.setImageResource(resId);
    }

    /**
     * Keeps the same list instance and copies the new items into it.
     */
    public void setAlbumFile(@NonNull List<AlbumFile> albumFiles) {
        mAlbumFiles.clear();
        mAlbumFiles.addAll(albumFiles);
    }

    public void setOnCheckedClickListener(OnCheckedClickListener listener) {
        this.mOnCheckedClickListener = listener;
    }

    /**
     * Only cells bound after this call use the new width.
     */
    public void setWidth(float width) {
        mWidth = width;
        Log.d("AlbumFileAdapter_set", mWidth + " ");
    }

    /**
     * The views are looked up once per holder and reused on every rebind.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mLayout;
        public ImageView mImage;
        public ImageView mCheckbox;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.album_item_layout);
            mImage = itemView.findViewById(R.id.album_item_imge);
            mCheckbox = itemView.findViewById(R.id.album_item_check_box);
        }
    }
}
