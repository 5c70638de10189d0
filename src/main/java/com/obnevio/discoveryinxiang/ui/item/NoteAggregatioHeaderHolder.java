/*
 * Shows one header image in a RecyclerView. onBindViewHolder loads the URL with Glide into a
 * custom target and, when the result is a bitmap, rescales it so its width equals the screen width
 * and the aspect ratio stays the same.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

public class NoteAggregatioHeaderHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public Context mcxt;

    public NoteAggregatioHeaderHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageview);
        mcxt = itemView.getContext();
    }

    public void onBindViewHolder(String url) {
        Glide.with(imageView).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load leaves the image view as it was; no error image is set.
                super.onLoadFailed(errorDrawable);

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Other drawables are shown unchanged, since only a BitmapDrawable exposes a
                // Bitmap to scale.
                if (!(resource instanceof BitmapDrawable)) {
                    imageView.setImageDrawable(resource);
                    return;
                }
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                // Scale the image so that its width matches the screen width
                double scale = bitmap.getWidth() * 1f / Utils.getScreenWidth();
                // Both sides are divided by the same factor: a 540x300 bitmap on a 1080-wide
                // screen gives scale 0.5 and a 1080x600 result.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
