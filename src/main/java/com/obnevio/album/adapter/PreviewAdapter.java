/*
 * Pages through AlbumFile entries in a ViewPager, building one full-size AttacherImageView per
 * page and loading the file's path through GlideUtil. Each page gets a PhotoViewAttacher, and its
 * taps and long presses are routed to this adapter. The adapter then forwards them to the click
 * listeners set by callers. The list passed to the constructor is kept by reference.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.util.GlideUtil;
import com.obnevio.album.widget.AttacherImageView;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener,
        View.OnLongClickListener {
    public List<AlbumFile> mAllList;
    public Context mContext;
    public View.OnClickListener mItemClickListener;
    public View.OnClickListener mItemLongClickListener;

    public PreviewAdapter(Context context, List<AlbumFile> allList) {
        this.mContext = context;
        this.mAllList = allList;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view itself, because instantiateItem returns the image view.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mAllList == null ? 0 : mAllList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AttacherImageView imageView = new AttacherImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 设置图片显示模式
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Loads from getPath(), whereas the grid adapter loads from getUriString().
        GlideUtil.showImage(imageView, mAllList.get(position).getPath());

        container.addView(imageView);

        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setOnViewTapListener(this);
        photoViewAttacher.setOnLongClickListener(this);
        // The attacher is stored on the view so the view can reach it later.
        imageView.setAttacher(photoViewAttacher);

        return imageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because each page's key object is its own view.
        return view == object;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true to consume the long press only when a listener is set.
        if (mItemLongClickListener != null) {
            mItemLongClickListener.onClick(v);
            return true;
        }
        return false;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap with no listener set is ignored.
        if (mItemClickListener != null) {
            mItemClickListener.onClick(view);
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setItemLongClickListener(View.OnClickListener listener) {
        this.mItemLongClickListener = listener;
    }
}
