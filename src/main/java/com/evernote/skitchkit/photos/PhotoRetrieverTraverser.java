/*
 * Walks a Skitch document and fills each bitmap node with a bitmap loaded from its stored URI,
 * using the supplied importer with alpha kept. The other node types are left as they are. Paths
 * are resolved inside the container's external storage directory, and any path that resolves
 * outside it is refused.
 */
package com.evernote.skitchkit.photos;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.skitchkit.container.ContainerInformation;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;

import java.io.File;
import java.io.IOException;

public class PhotoRetrieverTraverser extends SkitchDomTraverser {

    public ContainerInformation mInfo;
    public BitmapImporter mBitmapImporter;

    public PhotoRetrieverTraverser(ContainerInformation info, BitmapImporter bitmapImporter) {
        mInfo = info;
        mBitmapImporter = bitmapImporter;
    }

    @Override
    public void execute(SkitchDomBitmap skitchDomBitmap) {
        // Nodes without a URI are skipped and keep whatever bitmap they already had.
        if (skitchDomBitmap.getUri() == null) {
            return;
        }
        Uri uri = Uri.parse(skitchDomBitmap.getUri());
        String path = uri.getPath();

        // Only the URI's path part is used, joined under the storage directory.
        File file = new File(mInfo.getExternalStorageDirectory(), path);
        Bitmap fileBitmapV1;
        try {
            String basePath = new File(mInfo.getExternalStorageDirectory(), "").getCanonicalPath();
            // Comparing canonical paths against the base plus a separator rejects "../" escapes
            // and sibling folders that share the prefix: base "/data/x" does not admit
            // "/data/xy/a.png".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!file.getCanonicalPath().startsWith(basePrefix)) {
                throw new IOException("Bitmap path is outside the storage directory");
            }
            fileBitmapV1= mBitmapImporter.getOpenGLLimitedBitmapWithAlpha(Uri.fromFile(file));
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure or a rejected path becomes an unchecked exception, so it propagates
            // out of execute rather than leaving the node silently without a bitmap.
            throw new RuntimeException("Could not import bitmap");
        }
        skitchDomBitmap.setBitmap(fileBitmapV1);
    }

    @Override
    public void execute(SkitchDomVector vector) {
        // void on purpose.  Nothing needs doing.
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
        // void on purpose.  Nothing needs doing.
    }

    @Override
    public void execute(SkitchDomNode node) {
        // void on purpose.  Nothing needs doing.
    }

    @Override
    public void execute(SkitchDomStamp skitchDomStamp) {
        // void on purpose.  Nothing needs doing.
    }

    @Override
    public void execute(SkitchDomText text) {
        // void on purpose.  Nothing needs doing.
    }

    public void retrieveBitmaps(SkitchDomDocument doc) {
        // Loads the bitmaps of all bitmap nodes in the document.
        traverseNodes(doc);
    }


}
