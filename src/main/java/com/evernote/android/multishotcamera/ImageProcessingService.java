/*
 * Loads an image from a content URI, optionally crops it to a square, rotates it and mirrors it,
 * then writes the result as a JPEG to a file path. Clients bind and all receive the single binder
 * instance, so the synchronized save method runs only one image at a time across all callers. The
 * boolean result reports success; an IOException while reading, decoding or saving is logged and
 * yields false.
 */
package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageType;
import com.evernote.android.multishotcamera.util.BitmapTransformer;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.common.app.connector.EvernoteAppStatelessAdapter;

import java.io.File;
import java.io.IOException;

//region -- 后台任务负责处理图片 --
public class ImageProcessingService extends Service {

    public class ImageProcessingBinder extends IImageProcessingService.Stub {

        @Override
        public synchronized boolean savePhotoNative(String fileUriString, String filePath, int rotation, boolean flip, boolean crop) {
            try {
                byte[] bytes = IoUtil.readStream(getContentResolver().openInputStream(Uri.parse(fileUriString)));
                BitmapTransformer transformer = new BitmapTransformer(BitmapHelper.fromCompressed(bytes).getImageWrapper());

                // Steps run in a fixed order: crop, then rotate, then flip, so the square is cut
                // from the unrotated image.
                if (crop) {
                    transformer.cropSquare();
                }
                if (rotation != 0) {
                    transformer.rotate(rotation);
                }
                if (flip) {
                    transformer.flip(true);
                }

                // Only after every requested transform is applied is the image compressed and
                // written, so a failure leaves nothing half-transformed.
                transformer.compress().apply(ImageType.JPEG).saveTo(new File(filePath));
                return true;
            } catch (IOException e) {
                Logger.e(e, "savePhotoNative");
            }
            return false;
        }
    }

    private final IBinder mBinder = new ImageProcessingBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // The returned value is discarded; the call is made before super.onCreate and before any
        // binder call can arrive.
        EvernoteAppStatelessAdapter.Holder.get(this);
        Logger.d("onCreate() =====================================================");
        super.onCreate();
    }
}
//endregion
