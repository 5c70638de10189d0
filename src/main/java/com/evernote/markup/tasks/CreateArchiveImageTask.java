/*
 * Background task that packs an edited image document and a bitmap of it into one archive at an
 * output URI, then broadcasts the outcome. doInBackground prepares the background layer (optional
 * pixelation, cropping, and rewriting changed bitmaps into the resource directory) and fills in
 * missing document metadata. When the frame is small enough it replaces the supplied bitmap with a
 * fresh full-size render, then hands everything to a container writer chosen by compression
 * format. mCompressFormat is shared state: it starts as PNG, may be replaced from the first
 * background bitmap's file, and is read by the writer and by onPostExecute.
 */
package com.evernote.markup.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.evernote.markup.resources.EvernoteResourceInformation;
import com.evernote.skitchkit.container.CompressionFileType;
import com.evernote.skitchkit.container.CompressionFileTypeDeterminer;
import com.evernote.skitchkit.container.ContainerWriterFactoryMethod;
import com.evernote.skitchkit.definitions.SingleDocumentContentScaleFactorGenerator;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.stamps.vectors.VectorStampPackLoader;
import com.evernote.skitchkit.tasks.CropBitmapTool;
import com.evernote.skitchkit.tasks.EngrainPixelateTask;
import com.evernote.skitchkit.tasks.RenderFullSizeBitmapTask;

import ext.android.content.ContextKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class CreateArchiveImageTask extends AsyncTask<Void, Void, Uri> {

    public final Context mContext;
    public final Uri mOutputUri;

    public EvernoteResourceInformation mInfo;
    public SkitchDomDocument mDoc;
    public Bitmap mBitmap;
    public EngrainPixelateTask mPixelateTask;
    public StampPackLoader mStampPackLoader;
    public SkitchDomAdjustedMatrix mMatrix;
    public SingleDocumentContentScaleFactorGenerator mScaleFactorGenerator;
    /**
     * Background bitmaps rewritten after the swap use the detected format, but the first
     * background bitmap is rewritten just before the swap, so it is encoded with the earlier
     * value.
     */
    public CompressionFileType mCompressFormat;
    public CompressionFileTypeDeterminer mDeterminer;

    /**
     * doInBackground may recycle the supplied bitmap, so the caller must not keep using it unless
     * the document frame is larger than 2048 in width or height.
     */
    public CreateArchiveImageTask(Context context, Bitmap bitmap, SkitchDomDocument doc,
            EvernoteResourceInformation info, SkitchDomAdjustedMatrix matrix, Uri outputUri) {
        mStampPackLoader = new VectorStampPackLoader(context.getResources());
        mContext = context;
        mInfo = info;
        mDoc = doc;
        mBitmap = bitmap;
        mPixelateTask = new EngrainPixelateTask();
        mMatrix = matrix;
        mCompressFormat = new CompressionFileType(Bitmap.CompressFormat.PNG);
        mDeterminer = new CompressionFileTypeDeterminer(context);
        mOutputUri = outputUri;
        mScaleFactorGenerator = new SingleDocumentContentScaleFactorGenerator(context.getResources(), matrix);
    }

    private List<String> addAnnotationBitmapResources() throws IOException {
        SkitchDomNodeImpl annotationLayer = mDoc.getAnnotationLayer();
        List<String> listOfAlreadySeenFileNames = new LinkedList<String>();

        if (annotationLayer != null && annotationLayer.hasChildren()) {
            for (SkitchDomNode annotationNode : annotationLayer.getChildren()) {
                if (annotationNode instanceof SkitchDomBitmap) {
                    SkitchDomBitmap annotationBitmap = (SkitchDomBitmap) annotationNode;

                    Uri uri = Uri.parse(annotationBitmap.getUri());
                    String fileName = uri.getPath();
                    fileName = fileName.replace(File.separator, "");
                    if (!listOfAlreadySeenFileNames.contains(fileName)) {
                        writeResourceIfNecessary(annotationBitmap, fileName);
                        listOfAlreadySeenFileNames.add(fileName);
                    }
                }
            }
        }

        return listOfAlreadySeenFileNames;
    }

    /**
     * Adds the package's version name, behind a fixed label, to the document's user-agent history.
     * A NameNotFoundException reaches the catch in doInBackground, and the task then returns null.
     */
    private void addThisToUserHistory() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        String versionName = packageInfo.versionName;
        versionName = "Skitch Android " + versionName;

        mDoc.addToUserAgentHistory(versionName);
    }

    /**
     * Only fills in a missing device scale, so a scale already stored in the document is kept when
     * it is saved again. The value is the display density, for example 2.0 on a screen at twice
     * the baseline density.
     */
    private void setDeviceScale() {
        if (mDoc.getDeviceScale() == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            mDoc.setDeviceScale(density);
        }
    }

    /**
     * Re-encodes the node's current bitmap at quality 85 over the existing resource file, in
     * whatever format mCompressFormat holds at the time of the call.
     */
    private void writeBitmapToFileAgain(SkitchDomBitmap annotationBitmap, File resourceFile) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(resourceFile); //might want to catch this
        Bitmap bitmap = annotationBitmap.getBitmap();
        bitmap.compress(mCompressFormat.getCompressFormat(), 85, fileOutputStream);
        fileOutputStream.close();
    }

    private void writeResourceIfNecessary(SkitchDomBitmap stampedAnnotationNode, String fileName) throws IOException {
        File resource = new File(mInfo.getExternalStorageDirectory(), fileName);
        if (!resource.exists()) {
            //this file hasn't been written yet, so if we have a bitmap, write it
            writeStampToFile(stampedAnnotationNode, resource);
        }
    }

    private void writeStampToFile(SkitchDomBitmap annotationBitmap, File resourceFile) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(resourceFile); //might want to catch this
        Bitmap bitmap = annotationBitmap.getBitmap();
        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fileOutputStream);
        fileOutputStream.close();
    }

    @Override
    public Uri doInBackground(Void... params) {
        SkitchDomNodeImpl backgroundLayer = mDoc.getBackgroundLayer();
        boolean backgroundNeedsRewriting = false;

        try {
            // With more than one background child, pixelation runs over the whole document. Every
            // background bitmap is then rewritten to disk in the loop below, whatever its own
            // rewrite flag says.
            if (backgroundLayer != null && backgroundLayer.hasChildren()) {
                if (backgroundLayer.getChildren().size() > 1) {
                    mPixelateTask.doInBackground(mDoc);
                    backgroundNeedsRewriting = true;
                }
            }

            if (backgroundLayer != null && backgroundLayer.hasChildren()) {
                for (SkitchDomNode node : backgroundLayer.getChildren()) {
                    // Every background child is assumed to be a SkitchDomBitmap. Any other node
                    // type throws ClassCastException, which the outer catch turns into a null
                    // result.
                    SkitchDomBitmap loopNode = (SkitchDomBitmap) node;

                    CropBitmapTool cropBitmapTool = new CropBitmapTool(loopNode);
                    if (cropBitmapTool.bitmapNeedsCropping()) {
                        // A bitmap that needs cropping is either cropped in place or, if the crop
                        // tool says so, removed from the document, skipping the file handling
                        // below.
                        if (cropBitmapTool.shouldBeRemovedFromDocument()) {
                            mDoc.remove(node);
                            continue;
                        }
                        cropBitmapTool.cropBitmap();
                    }

                    Uri uri = Uri.parse(loopNode.getUri());
                    String fileName = uri.getPath();
                    // The resource file name is the URI path with every separator removed, so a
                    // path /res/a.png becomes resa.png inside the resource directory.
                    fileName = fileName.replace(File.separator, "");

                    File resourceFile = new File(mInfo.getExternalStorageDirectory(), fileName);
                    if (backgroundNeedsRewriting || loopNode.isNeedingRewriting()) {
                        writeBitmapToFileAgain(loopNode, resourceFile);
                    }
                    // Only the first background child's resource file decides the compression
                    // format used for the archive and reported in the broadcast.
                    if (node == backgroundLayer.getChildren().get(0)) {
                        mCompressFormat = mDeterminer.getCompressFormat(Uri.fromFile(resourceFile));
                    }
                }
            }

            if (mDoc.getContentScaleFactor() == null) {
                mScaleFactorGenerator.setContentScaleFactor(mDoc);
            }

            setDeviceScale();
            addThisToUserHistory();

            // The stream is opened through the content resolver, so mOutputUri can be any writable
            // URI the resolver supports, not only a file.
            OutputStream outputStream = mContext.getContentResolver().openOutputStream(mOutputUri);

            // For example, a 3000 by 1500 frame keeps the supplied bitmap, while a 2048 by 2048
            // frame goes to the else branch and is rendered again.
            if (mDoc.getFrame().getHeight() > 2048 || mDoc.getFrame().getWidth() > 2048) {
                //leave bitmap alone because it's already the full size bitmap
            } else {
                // The supplied bitmap is recycled to free its pixel memory before the new render
                // replaces it, and mBitmap then refers only to the rendered bitmap.
                mBitmap.recycle();
                mBitmap = new RenderFullSizeBitmapTask(mContext, mStampPackLoader.createStampRenderer()).doInBackground(mDoc);
            }

            ContainerWriterFactoryMethod.create(mCompressFormat.getCompressFormat()).createArchive(mInfo.getExternalStorageDirectory(),
                    mDoc,
                    mBitmap,
                    outputStream);

            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mOutputUri;
    }

    @Override
    public void onPostExecute(Uri result) {
        super.onPostExecute(result);

        Intent createArchiveImage = new Intent("com.evernote.markup.ARCHIVE_IMAGE_CREATED");
        createArchiveImage.putExtra("com.evernote.markup.EXTRA_ORIGINAL_URI", mOutputUri);

        if (result == null) {
            createArchiveImage.putExtra("success", false);
        } else {
            createArchiveImage.putExtra("success", true);
        }

        createArchiveImage.putExtra("compressionFormat", mCompressFormat.getCompressionTypeExtension());
        ContextKt.sendEvernoteBroadcast(mContext, createArchiveImage);
    }
}
