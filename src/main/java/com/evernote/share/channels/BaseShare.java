/*
 * Defines the flow every share channel follows. startShare stores the activity, fires the tracking
 * hook and lets the subclass set up its SDK. If the target app is missing it stops with the
 * channel's not-installed toast; otherwise it builds the payload from ShareInfo and sends it. The
 * activity field is the state that subclasses read across these steps, so it must be set before
 * any of them run. Outcomes come back through onResultIntent and the toast helpers, while the byte
 * and file helpers turn the drawable thumbnail or given bytes into data for SDKs that need a
 * thumbnail.
 */
package com.evernote.share.channels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * description : 分享基类
 */
public abstract class BaseShare {
    /**
     * 32 << 10 is 32768 bytes, the cap on the decoded pixel bytes that getLauncherBitmapByteArray
     * scales the thumbnail toward.
     */
    public final static int MAX_SIZE_THUMBNAIL_BYTE = 32 << 10;
    /**
     * 64 << 10 is 65536 bytes.
     */
    public final static int MAX_SIZE_WECHAT_MOMENT_SHARE_BYTES = 64 << 10;
    public static final String SHARE_IMAGE_FILE_NAME = "share_thumbnail.png";
    public static final Logger LOGGER = Logger.getLogger(BaseShare.class);
    /**
     * Set on each startShare call and null before the first one; subclasses read it in init, the
     * install check, realShare and their result callbacks.
     */
    public Activity activity;

    public void startShare(Activity activity, ShareChannels channel, ShareInfo data) {
        this.activity = activity;
        // Setup runs before the install check because the QQ and WeChat checks need the SDK object
        // that init creates.
        onGATrackerEvent();
        init();
        if (!isChannelInstalled()) {
            ToastUtils.showToast(channel.notInstalled);
            return;
        }
        dataPrepare(data);
        realShare();
    }

    /**
     * 上报分享统计事件
     */
    public abstract void onGATrackerEvent();

    /**
     * 如果某些可选分享channel不需要通过系统安装应用，重载此方法
     *
     * @return 若第三方应用已安装，返回true;否则false
     */
    public abstract boolean isChannelInstalled();

    /**
     * 向第三方应用提交分享请求
     */
    public abstract void realShare();

    /**
     * 初始化第三方应用环境，如Tencent、WbSDK等
     */
    public abstract void init();

    /**
     * 准备分享数据
     *
     * @param data ShareInfo
     */
    public abstract void dataPrepare(ShareInfo data);


    /**
     * 处理分享结果的Intent
     *
     * @param intent Intent
     */
    public void onResultIntent(Intent intent) {
    }

    public void showShareCancelToast() {
        ToastUtils.showToast(R.string.share_cancel);
    }

    public void showShareSuccessToast() {
        ToastUtils.showToast(R.string.share_success);
    }

    public void showShareFailedToast() {
        ToastUtils.showToast(R.string.share_failed);
    }

    /**
     * Encodes as lossless PNG into memory, so the quality value has no effect; any exception,
     * including a null bitmap, is logged and gives a null result that callers must handle.
     */
    public final byte[] getBitmapByteArray(Bitmap bitmap) {
        byte[] result = null;
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            result = output.toByteArray();
        } catch (Exception ex) {
            LOGGER.error("Bitmap to byte array got exception: " + ex);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    LOGGER.error("Close output stream got exception: " + ex);
                }
            }
        }
        return result;
    }

    public byte[] getLauncherBitmapByteArray() {
        Bitmap originBitmap = BitmapFactory.decodeResource(Evernote.getEvernoteApplicationContext().getResources(),
                R.drawable.ic_share_thumbnail);
        // The cap applies to the decoded pixel buffer, not to the PNG bytes returned, so the
        // encoded size can be smaller or larger than 32768.
        if (originBitmap.getByteCount() > MAX_SIZE_THUMBNAIL_BYTE) {
            double multipleOrigin = 1.0 * originBitmap.getByteCount() / MAX_SIZE_THUMBNAIL_BYTE;
            // Dividing both sides by the square root of the overshoot divides the area, and so the
            // pixel bytes, by the whole overshoot: a 200x200 ARGB_8888 bitmap holds 160000 bytes,
            // ratio 4.88, root 2.21, giving 90x90 and 32400 bytes.
            double multipleFinal = Math.sqrt(multipleOrigin);
            originBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (originBitmap.getWidth() / multipleFinal),
                    (int) (originBitmap.getHeight() / multipleFinal), true);
        }
        return getBitmapByteArray(originBitmap);
    }

    /**
     * Each call writes originData over the fixed-name file, so a filled file from an earlier share
     * is replaced. Null originData writes the launcher thumbnail. Returns null on any exception.
     */
    public File getLocalImageFile(byte[] originData) {
        File targetFile = null;
        BufferedOutputStream bos = null;
        try {
            targetFile = new File(Global.file().getExternalTempPath(0), SHARE_IMAGE_FILE_NAME);
            // If the file still does not exist after this, nothing is written but the non-null
            // File is still returned.
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            if (targetFile.exists()) {
                byte[] shareData = originData;
                if (null == shareData) {
                    shareData = getLauncherBitmapByteArray();
                }
                bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                // If the fallback thumbnail came back null, write throws, the catch below logs it
                // and the method returns null.
                bos.write(shareData);
                bos.flush();
            }
        } catch (Exception ex) {
            LOGGER.error("GetLocalImageFile got exception: " + ex);
            targetFile = null;
        } finally {
            // Closing releases the file handle even after a failed write; a close failure is only
            // logged and does not change the returned file.
            if (null != bos) {
                try {
                    bos.close();
                } catch (Exception ex) {
                    LOGGER.error("GetLocalImageFile got exception: " + ex);
                }
            }
        }
        return targetFile;
    }
}
