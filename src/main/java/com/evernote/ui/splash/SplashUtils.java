/*
 * Prepares a splash bitmap for display and sizes its ImageView to match. getClippedBmp trims a
 * very wide image to the screen width around its center. It then sets the view's ConstraintLayout
 * dimension ratio from the screen on expanded tablets, or from the bitmap in portrait, and returns
 * the bitmap to draw.
 */
package com.evernote.ui.splash;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.evernote.util.TabletUtil;

public final class SplashUtils {
    public static final Logger LOGGER = Logger.getLogger(SplashUtils.class);

    public static Bitmap getClippedBmp(final ImageView imageView, Bitmap resultBmp) {
        if (resultBmp == null) {
            return null;
        }
        LOGGER.debug("originalBitmap width = " + resultBmp.getWidth() + ", height = " + resultBmp.getHeight());

        //过高图片处理
        Bitmap highBmp = null;
        int proportion = resultBmp.getWidth() / resultBmp.getHeight();
        if (proportion < 1) {
            highBmp = resultBmp;
        }
        resultBmp = highBmp == null ? resultBmp : highBmp;

        //过宽图片处理
        Bitmap clipBmp = null;
        // Integer division, so proportion reaches 2 only when the width is at least twice the
        // height; for example 3000x1000 gives 3.
        proportion = resultBmp.getWidth() / resultBmp.getHeight();
        if (proportion >= 2) {
            //宽高比足够大, 需要对图片进行裁剪
            final int screenWidth = Utils.getDisplayWidth();
            int gapX = 0;
            if (resultBmp.getWidth() > screenWidth) {
                // A 3000-wide bitmap on a 1080-wide screen gives gapX = 960, so the crop keeps a
                // 1080-wide band from column 960. A bitmap no wider than the screen keeps gapX 0
                // and is copied whole.
                gapX = (resultBmp.getWidth() - screenWidth) / 2;
            }
            //此处以resultBmp和screenWidth各自的一半为参考
            clipBmp = Bitmap.createBitmap(resultBmp, gapX, 0, resultBmp.getWidth() - (gapX * 2),
                resultBmp.getHeight());
        }
        resultBmp = clipBmp == null ? resultBmp : clipBmp;

        //修改容器宽高比
        LOGGER.debug("resultBmp width = " + resultBmp.getWidth() + ", height = " + resultBmp.getHeight());
        float widthRatio = 1.0f;
        float heightRatio = 1.0f;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        if (layoutParams == null) {
            // New params get a 0 by 0 size so the constraints and the dimension ratio set the
            // size, pinned to the parent (id 0) on the left, right and top.
            layoutParams = new ConstraintLayout.LayoutParams(0, 0);
            layoutParams.leftToLeft = 0;
            layoutParams.rightToRight = 0;
            layoutParams.topToTop = 0;
        }
        // In landscape when not expanded, neither branch runs, so the ratio already on the params
        // is kept.
        if (TabletUtil.isExpandedState()) {
            //平板展开态适配
            heightRatio = Utils.getDeviceHeight();
            // The ratio is 1.2 screen widths over the device height, so the view comes out wider
            // than the screen.
            widthRatio = Utils.getDisplayWidth() * 1.2f;
            layoutParams.dimensionRatio = String.valueOf(widthRatio/heightRatio);
        } else if (Evernote.getEvernoteApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //平板折叠态和手机适配
            float mWidthRatio = resultBmp.getWidth() * 1.0f;
            float mHeightRatio = resultBmp.getHeight();
            // For example, a 1080x1920 bitmap gives the ratio string 0.5625.
            layoutParams.dimensionRatio = String.valueOf(mWidthRatio / mHeightRatio);
        }
        LOGGER.debug("dimensionRatio = " + layoutParams.dimensionRatio);
        imageView.setLayoutParams(layoutParams);
        return resultBmp;
    }
}
