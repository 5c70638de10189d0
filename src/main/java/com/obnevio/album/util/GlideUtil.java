/*
 * Loads an image into an ImageView with Glide, either from a URL string or from a drawable
 * resource id. Both overloads apply the same options: the default album drawable as placeholder
 * and error image, center-crop, no memory cache, and disk caching of the transformed resource
 * only. Glide.with(imageView) ties each request to that view, so a new load on the same view
 * replaces the earlier one.
 */
package com.obnevio.album.util;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.album.R;

public class GlideUtil {

    public static void showImage(ImageView imageView, String url) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.vd_album_default)
                .error(R.drawable.vd_album_default)
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(imageView).load(url).apply(requestOptions).into(imageView);
    }

    public static void showImage(ImageView imageView, @DrawableRes Integer rid) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.vd_album_default)
                .error(R.drawable.vd_album_default)
                .centerCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(imageView).load(rid).apply(requestOptions).into(imageView);
    }

}
