/*
 * Builds a test Intent for the business-card flow by saving a given bitmap as a PNG under the app
 * cache directory and attaching a MagicImageResult that holds the current time and that file's
 * path. The private helper writes the file, and the public method then fetches the business-card
 * intent from the Evernote app adapter and puts the result in as an extra.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.common.app.connector.EvernoteAppStatelessAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TestDataFactory {

    private TestDataFactory() {
    }

    private static MagicImageResult createBusinessCardResult(Context context, Bitmap bitmap) throws IOException {
        File dir = new File(context.getCacheDir(), "test/magic-camera");
        File fileResult = new File(dir, "test_business_card.png");

        // The directory is created on first use, and an IOException with no message is thrown if
        // it cannot be made.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException();
            }
        }

        if (!fileResult.exists()) {
            if (!fileResult.createNewFile()) {
                throw new IOException();
            }
        }

        FileOutputStream out = null;
        try {
            // An existing file is reused, and opening the stream overwrites its old contents.
            out = new FileOutputStream(fileResult);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            return new MagicImageResult(System.currentTimeMillis(), fileResult.getAbsolutePath());
        } finally {
            // The stream is closed in finally, so it is released even when compressing throws.
            IoUtil.close(out);
        }
    }

    public static Intent createMagicBusinessCardIntent(@NonNull Context context, Bitmap bitmap) throws IOException {
        MagicImageResult magicImageResult = createBusinessCardResult(context, bitmap);
        Intent intent = EvernoteAppStatelessAdapter.Holder.get(context).getBusinessCardIntent(context);
        // The receiver must read the result under this exact extra key.
        intent.putExtra("MAGIC_IMAGE_RESULT", magicImageResult);

        return intent;
    }
}
