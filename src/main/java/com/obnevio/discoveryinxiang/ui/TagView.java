/*
 * Inflates the tag_item layout into itself and fills it from a TagInfo, loading the icon URL
 * through Glide and showing the name as text.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.everconnection.R;

public class TagView extends ConstraintLayout {
    public ImageView mIcon;
    public TextView mTag;

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // Passing this as root attaches the inflated children directly, and init runs in every
        // constructor so both fields are set before applyData.
        LayoutInflater.from(getContext()).inflate(R.layout.tag_item, this);
        mIcon = findViewById(com.radaee.R.id.icon);
        mTag = findViewById(R.id.tag_name);
    }

    public void applyData(TagInfo tagInfo) {
        // Null data leaves the current icon and text unchanged.
        if (tagInfo == null) return;
        Glide.with(mIcon).load(tagInfo.iconUrl).into(mIcon);
        // An empty or null name keeps whatever text is already shown.
        if (!TextUtils.isEmpty(tagInfo.name)) {
            mTag.setText(tagInfo.name);
        }
    }
}
