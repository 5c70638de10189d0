/*
 * Renders an SVG resource into a PNG file in the unsaved-notes directory and describes the result
 * as an Icon with its file Uri, MD5 digest, byte size and SVG dimensions. load runs the steps in a
 * fixed order: it parses the SVG, sizes and draws the bitmap, compresses and flushes it to the
 * file, and then hashes the file. formatHash turns such a digest into hex text. Any failure is
 * logged and yields null.
 */
package com.evernote.clipper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import java.io.File;
import java.io.FileOutputStream;

public class SVGIconUtil {

    public static final Logger LOGGER = Logger.getLogger("ClipActivity");

    /**
     * width and height hold the SVG's own bounds, not the pixel size of the PNG that was written.
     */
    public static class Icon {
        public Uri uri;
        public byte[] hash;
        public int size;
        public int width;
        public int height;


        public Icon(Uri u, byte[] h, int s, int w, int hi) {
            uri = u;
            hash = h;
            size = s;
            width = w;
            height = hi;
        }
    }

    public static String formatHash(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (byte aBuffer : buffer) {
            // Each byte becomes exactly two lowercase hex digits, so a 16-byte MD5 gives 32
            // characters and the byte -1 gives "ff".
            sb.append(String.format("%02x", aBuffer));
        }
        return sb.toString();
    }

    public static Icon load(Context context, int resId) {
        FileOutputStream out = null;

        try {
            // 加载SVG资源
            SVG svg = new SVGBuilder()
                    .readFromResource(context.getResources(), resId)
                    .build();

            // 创建临时PNG文件
            File iconFile = new File(Global.file().getUnsavedNotesPath(), resId + ".png");
            // The file is named after the resource id, so loading the same resource again
            // overwrites the earlier PNG.
            out = new FileOutputStream(iconFile);

            // 获取SVG图像的宽度和高度
            RectF svgBounds = svg.getLimits();
            // The bitmap uses the bounds passed through Utils.convertToPx, while the returned Icon
            // keeps the unconverted bounds.
            int width = Utils.convertToPx(svgBounds.width());
            int height = Utils.convertToPx(svgBounds.height());

            // 创建Bitmap并绘制SVG内容
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(svg.getPicture(), new Rect(0, 0, width, height));

            // 将Bitmap保存为PNG文件
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Flushing before hashing makes the MD5 and the file length cover every compressed
            // byte; the stream itself is closed later in finally.
            out.flush();

            // 计算文件的MD5哈希值
            byte[] hash = FileUtils.getFileMD5(iconFile).blockingGet();

            // The casts truncate, so a 23.7-unit-wide SVG is reported as 23.
            return new Icon(Uri.fromFile(iconFile), hash, (int) iconFile.length(),
                    (int) svgBounds.width(), (int) svgBounds.height());
        } catch (Throwable t) {
            LOGGER.error("error attaching illustration to draft", t);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
        }

        // Reached only when an exception was caught above.
        return null;
    }
}
