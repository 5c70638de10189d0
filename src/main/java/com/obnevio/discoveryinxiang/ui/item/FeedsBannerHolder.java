/*
 * Sizes a banner row when it is created. On a phone outside web-large mode, the row is narrowed to
 * a fixed share of the screen and the image uses a taller aspect ratio; otherwise the row keeps
 * its width and the image uses a wider, flatter ratio. adaptSize runs from the constructor and
 * reads existing layout params, so the view must already carry them.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.helper.Utils;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

public class FeedsBannerHolder extends RecyclerView.ViewHolder {

    public ImageView banner;
    public boolean mIsWebLargeImgMode;

    public FeedsBannerHolder(@NonNull View itemView, boolean isWebLargeCardMode) {
        super(itemView);
        mIsWebLargeImgMode = isWebLargeCardMode;
        banner = itemView.findViewById(R.id.banner);
        adaptSize();
    }

    public final void adaptSize() {
        // Both conditions must hold for the narrow card style; a tablet or web-large mode takes
        // the else branch.
        if (!TabletUtil.isTablet() && !mIsWebLargeImgMode) {
            ViewGroup.LayoutParams rootViewParams = itemView.getLayoutParams();
            // On a 1080 px wide display this gives (int)(943.92) = 943 px, and the 2.1 ratio below
            // then makes the banner about 449 px tall.
            rootViewParams.width = (int)(Utils.getDisplayWidth() * 0.874f);
            itemView.setLayoutParams(rootViewParams);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)banner.getLayoutParams();
            params.dimensionRatio = "2.1";
            banner.setLayoutParams(params);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)banner.getLayoutParams();
            // Keeps the row's existing width and only makes the image flatter, width to height
            // 3.376 to 1.
            params.dimensionRatio = "3.376";
            banner.setLayoutParams(params);
        }
    }
}
