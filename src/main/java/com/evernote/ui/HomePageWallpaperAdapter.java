/*
 * A RecyclerView adapter that shows wallpaper URLs as rounded thumbnails loaded with Glide, each
 * with a dot that marks the selection. Tapping a thumbnail stores its index and rebinds every row,
 * so only that row's dot is selected. getTargetBgUrl then returns the chosen URL.
 */
package com.evernote.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.sina.weibo.sdk.utils.UIUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class HomePageWallpaperAdapter extends RecyclerView.Adapter {
  public List<String> mBgUrls = new ArrayList<>();
  // 待设置背景的索引
  public int mLatestSelectedDotIndex = -1;

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new HomePageWallpaperViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_wallpaper_item, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    HomePageWallpaperViewHolder wallpaperViewHolder = (HomePageWallpaperViewHolder) holder;
    // The corner radius is 4dp, converted to pixels for the thumbnail's context.
    RequestOptions myOptions = new RequestOptions()
        .transform(new RoundedCorners(
            UIUtils.dip2px(4, wallpaperViewHolder.wallpaperBg.getContext())));
    Glide.with(wallpaperViewHolder.wallpaperBg)
        .load(mBgUrls.get(position))
        .apply(myOptions)
        .transition(new DrawableTransitionOptions().crossFade())
        .into(wallpaperViewHolder.wallpaperBg);
    wallpaperViewHolder.dot.setSelected(mLatestSelectedDotIndex == position);
    // The bound position is captured so the click listener records the index this row had when it
    // was bound.
    final int curIndex = position;
    wallpaperViewHolder.wallpaperBg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mLatestSelectedDotIndex = curIndex;
        // A full refresh is needed so the previously selected row's dot is cleared as well.
        HomePageWallpaperAdapter.this.notifyDataSetChanged();
      }
    });
  }

  @Override
  public int getItemCount() {
    return mBgUrls.size();
  }

  /**
   * The given list is copied into the adapter's own list; callers must notify the adapter
   * themselves to redraw. The selected index is not reset.
   */
  public void setBgUrls(List<String> bgUrls) {
    mBgUrls.clear();
    mBgUrls.addAll(bgUrls);
  }

  public String getTargetBgUrl() {
    // Out-of-range indexes return null. For example, index -1 with no selection, or index 3 after
    // the list shrank to 2 URLs.
    if (mLatestSelectedDotIndex >= 0 && mLatestSelectedDotIndex < mBgUrls.size()) {
      return mBgUrls.get(mLatestSelectedDotIndex);
    }
    return null;
  }

  public static class HomePageWallpaperViewHolder extends RecyclerView.ViewHolder {
    public ImageView wallpaperBg;
    public ImageView dot;

    public HomePageWallpaperViewHolder(@NonNull View itemView) {
      super(itemView);
      wallpaperBg = itemView.findViewById(R.id.wallpaper_bg);
      dot = itemView.findViewById(R.id.dot);
    }
  }
}
