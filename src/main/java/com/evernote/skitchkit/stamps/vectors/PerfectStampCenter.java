/*
 * Supplies a fixed vector glyph for StampCenter to draw. Unlike its sibling classes it builds the
 * outline from explicit moveTo and cubicTo calls rather than parsed path text. It also centers the
 * outline with its own (-9, -9) translation instead of the inherited mCenteringMatrix, which is
 * left unused here. The result is built once in the constructor and returned unchanged by both
 * getters.
 */
package com.evernote.skitchkit.stamps.vectors;

import android.graphics.Matrix;
import android.graphics.Path;

import com.evernote.skitchkit.views.EnumerablePath;

public class PerfectStampCenter extends StampCenter {

    public EnumerablePath mPath;

    public PerfectStampCenter() {
        mPath = new EnumerablePath();
        // Coordinates sit in a small local frame: the control values span about x -0.174 to 20.083
        // and y -0.424 to 19.717.
        mPath.moveTo(5.052f, 5.498f);
        mPath.cubicTo(5.566f, 5.506f, 5.990f, 5.379f, 6.337f, 5.104f);
        mPath.cubicTo(6.743f, 4.782f, 7.143f, 4.433f, 7.478f, 4.040f);
        mPath.cubicTo(9.035f, 2.202f, 10.828f, 0.712f, 13.230f, 0.144f);
        mPath.cubicTo(15.627f, -0.424f, 18.348f, 0.754f, 19.486f, 2.833f);
        mPath.cubicTo(20.033f, 3.833f, 20.083f, 4.913f, 19.919f, 6.021f);
        mPath.cubicTo(19.730f, 7.283f, 19.229f, 8.417f, 18.490f, 9.445f);
        mPath.cubicTo(17.855f, 10.332f, 17.165f, 11.177f, 16.523f, 12.059f);
        mPath.cubicTo(15.530f, 13.422f, 14.711f, 14.877f, 14.260f, 16.519f);
        mPath.cubicTo(14.101f, 17.100f, 14.084f, 17.689f, 14.133f, 18.287f);
        mPath.cubicTo(14.149f, 18.467f, 14.142f, 18.653f, 14.112f, 18.834f);
        mPath.cubicTo(14.036f, 19.328f, 13.688f, 19.635f, 13.184f, 19.676f);
        mPath.cubicTo(12.662f, 19.717f, 12.155f, 19.615f, 11.667f, 19.441f);
        mPath.cubicTo(9.669f, 18.719f, 7.725f, 17.881f, 5.907f, 16.764f);
        mPath.cubicTo(4.469f, 15.879f, 3.155f, 14.850f, 2.046f, 13.573f);
        mPath.cubicTo(0.982f, 12.348f, 0.207f, 10.973f, 0.041f, 9.331f);
        mPath.cubicTo(-0.174f, 7.174f, 0.410f, 5.275f, 2.034f, 3.781f);
        mPath.cubicTo(2.939f, 2.947f, 4.008f, 2.617f, 5.231f, 2.937f);
        mPath.cubicTo(5.389f, 2.978f, 5.545f, 3.042f, 5.694f, 3.115f);
        mPath.cubicTo(6.106f, 3.314f, 6.383f, 3.624f, 6.421f, 4.096f);
        mPath.cubicTo(6.460f, 4.584f, 6.183f, 4.906f, 5.804f, 5.142f);
        mPath.cubicTo(5.586f, 5.279f, 5.336f, 5.365f, 5.052f, 5.498f);
        // The last curve ends on the start point (5.052, 5.498), and close seals the single
        // subpath.
        mPath.close();
        
        Matrix perfectStampCenteringMatrix = new Matrix();
        // Shifts the outline by (-9, -9), so the start point (5.052, 5.498) becomes (-3.948,
        // -3.502) and the x span becomes about -9.174 to 11.083.
        perfectStampCenteringMatrix.postTranslate(-9, -9);
        mPath.transform(perfectStampCenteringMatrix);
    }

    @Override
    public EnumerablePath getEnumerablePath() {
        return mPath;
    }

    @Override
    public Path getAndroidPath() {
        return mPath.getAndroidPath();
    }
}
