/*
 * Helpers that prepare image files for OCR upload. encodeImg2Base64 repeatedly halves the image
 * with compressImage, which rewrites the file in place as JPEG, until the file is within 4 MiB. It
 * then Base64-encodes a quality-75 JPEG of it and keeps halving while the string is still 4 MiB or
 * more. getImageThumbnail decodes a downsampled bitmap and center-crops it to an exact size. The
 * string constants are intent extra keys and an HTML blank line.
 */
package com.obnevio.ocr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.evernote.android.encryption.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class OcrUtil {

    public static final int MAX_COUNT_OF_OCR_PER = 9;
    /**
     * HTML for one empty line in note content.
     */
    public static final String BLANK_LINE = "<div><br/></div>";
    public static final String EXTRA_OCR_IMGS = "EXTRA_OCR_IMGS";
    public static final String EXTRA_OCR_ONE_IMG = "EXTRA_OCR_ONE_IMG";
    public static final String EXTRA_FROM_SNAPSHOT = "EXTRA_FROM_SNAPSHOT";
    public static final String EXTRA_FROM_NOTE = "EXTRA_FROM_NOTE";

    /**
     * 4 MiB, that is 4,194,304; used as the limit for both the file length and the Base64 string
     * length.
     */
    public static final int IMG_MAX_SIZE = 1024 * 1024 * 4;
    public static final int ONE_MB = 1024 * 1024;

    /**
     * 压缩图片方法
     *
     * @param inSampleSize 比例，这个数字越大，图片会越模糊
     */
    public static void compressImage(File file, int inSampleSize) {
        Bitmap image;
        //图片解析成Bitmap对象
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds设回true了
        newOpts.inJustDecodeBounds = true;
        // First pass with inJustDecodeBounds only reads the image size; the second pass decodes
        // pixels at 1/inSampleSize of each side.
        BitmapFactory.decodeFile(file.getAbsolutePath(), newOpts);
        newOpts.inJustDecodeBounds = false;
        // A value of 2 halves each side, for example 4000x3000 becomes 2000x1500, about a quarter
        // of the pixels.
        newOpts.inSampleSize = inSampleSize;
        image = BitmapFactory.decodeFile(file.getAbsolutePath(), newOpts);

        //压缩好比例大小后再进行质量压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //以100的质量进行压缩
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            // Overwrites the source file in place. Write errors are logged and rethrown.
            FileOutputStream fos = new FileOutputStream(file);
            // The file now holds JPEG data whatever its original format was.
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static String encodeImg2Base64(String imgPath) {
        File file = new File(imgPath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try {
            // Each pass halves both sides and rewrites the file, and the loop then checks the new
            // file length.
            while (file.length() > IMG_MAX_SIZE) {//压缩
                compressImage(file, 2);
            }
            // The string comes from a fresh quality-75 re-encode, so its byte count differs from
            // the file checked above; Base64 adds about a third, so roughly 3 MiB of JPEG reaches
            // the 4 MiB limit.
            String base64String = getBase64String(file);
            if (!TextUtils.isEmpty(base64String)) {
                while (base64String.length() >= IMG_MAX_SIZE) {
                    compressImage(file, 2);
                    base64String = getBase64String(file);
                }
            }
            return base64String;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将图片以75的质量压缩为JPEG后转成Base64
     *
     * @param file 文件
     */
    @NotNull
    public static String getBase64String(File file) throws IOException {
        if (file == null) return null;

        // Decodes at full resolution, because the caller has already shrunk the file on disk.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        byte[] bytes = baos.toByteArray();
        baos.flush();
        baos.close();

        return Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
    }

    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 获取这个图片的宽和高，注意此处的bitmap为null
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // 设置为false,解析Bitmap对象加入到内存中
        options.inJustDecodeBounds = false;
        // Integer division gives how many times the image exceeds the target, for example
        // 4000x3000 into 200x200 gives hRatio 15 and wRatio 20.
        int hRatio = options.outHeight / height;
        int wRatio = options.outWidth / width;
        // 取较小的比例作为采样率
        if (wRatio >= hRatio) {
            // The smaller ratio is used, 15 in that example, so both sides stay at least as large
            // as the target; a ratio of 0 means the image is already smaller, and 1 is used
            // instead.
            options.inSampleSize = hRatio > 0 ? hRatio : 1;
        } else {
            options.inSampleSize = wRatio > 0 ? wRatio : 1;
        }
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // Scales and center-crops to exactly width by height; OPTIONS_RECYCLE_INPUT frees the
        // intermediate decoded bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

}
