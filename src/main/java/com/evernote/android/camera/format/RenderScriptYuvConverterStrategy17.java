package com.evernote.android.camera.format;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.evernote.android.arch.log.compat.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Converts YUV frames with the RenderScript YUV-to-RGB intrinsic. Allocations and output arrays
 * are cached and rebuilt only when the calling method's size check fails, so a returned array is
 * reused and overwritten by the next call.
 */
public class RenderScriptYuvConverterStrategy17 implements YuvConverter.Strategy {

    public final RenderScript mRenderScript;
    public final ScriptIntrinsicYuvToRGB mScriptIntrinsic;
    public Allocation mAllocationIn;
    public byte[] mRgbaByte;
    public int[] mRgbaInt;
    public Allocation mAllocationOut;
    public Bitmap mOutputBitmap;

    public RenderScriptYuvConverterStrategy17(Context context) {
        mRenderScript = RenderScript.create(context);
        // The intrinsic writes 4-byte pixels (U8_4), one RGBA value per output cell.
        mScriptIntrinsic = ScriptIntrinsicYuvToRGB.create(mRenderScript, Element.U8_4(mRenderScript));
    }

    @Override
    public byte[] convertYuvToJpeg(byte[] yuv, int width, int height, int previewFormat) {
        // Reallocation depends only on the bitmap size. The input allocation keeps the yuv length
        // seen when it was built.
        if (mOutputBitmap == null || mOutputBitmap.getWidth() != width || mOutputBitmap.getHeight() != height) {
            //This is the input buffer, the YUV data, first copy YUV data into allocationIn
            Type.Builder inputBuilder = new Type.Builder(mRenderScript, Element.U8(mRenderScript))
                    .setX(yuv.length);
            mAllocationIn = Allocation.createTyped(mRenderScript, inputBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);


            // The output allocation is where we copy the data from. We need fill it with the data
            // of the output bitmap where we render.
            mOutputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mAllocationOut = Allocation.createFromBitmap(mRenderScript, mOutputBitmap);

            // The intrinsic reads from whatever allocation is set here, so this must follow every
            // new input allocation.
            mScriptIntrinsic.setInput(mAllocationIn);
        }

        mAllocationIn.copyFrom(yuv);

        // Renders into the output allocation; copyTo then moves the pixels into the bitmap that
        // compress reads.
        mScriptIntrinsic.forEach(mAllocationOut);
        mAllocationOut.copyTo(mOutputBitmap);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Quality 100 is the highest JPEG setting.
            mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public int[] convertYuvToRgba(byte[] yuv, int width, int height, int previewFormat) {
        // One int per pixel, e.g. 640x480 gives 307200 ints.
        if (mRgbaInt == null || mRgbaInt.length != (width * height)) {
            mRgbaInt = new int[width * height];
            initRenderScriptAllocation(yuv.length, width, height, Element.U32(mRenderScript));
        }

        runRenderScript(yuv);

        // Copy the data out to an int array.
        mAllocationOut.copyTo(mRgbaInt);
        return mRgbaInt;
    }

    @Override
    public byte[] convertYuvToRgbaByte(byte[] yuv, int width, int height, int previewFormat) {
        // Four bytes per pixel, e.g. 640x480 gives 1228800 bytes.
        if (mRgbaByte == null || mRgbaByte.length != (width * height * 4)) {
            mRgbaByte = new byte[width * height * 4];
            initRenderScriptAllocation(yuv.length, width, height, Element.RGBA_8888(mRenderScript));
        }

        runRenderScript(yuv);

        // Copy the data out to a byte array.
        mAllocationOut.copyTo(mRgbaByte);
        return mRgbaByte;
    }

    /**
     * Replaces both allocations and rebinds the intrinsic input. The output has width x height
     * cells of outputElement.
     */
    public final void initRenderScriptAllocation(int dataLength, int width, int height, Element outputElement) {
        //This is the input buffer, the YUV data, first copy YUV data into allocationIn
        Type.Builder inputBuilder = new Type.Builder(mRenderScript, Element.U8(mRenderScript)).setX(dataLength);
        mAllocationIn = Allocation.createTyped(mRenderScript, inputBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        // The output allocation is where we copy the data from. We need fill it with the data
        // of the output bitmap where we render.
        Type.Builder outputBuilder = new Type.Builder(mRenderScript, outputElement).setX(width).setY(height);
        mAllocationOut = Allocation.createTyped(mRenderScript, outputBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        mOutputBitmap = null;

        mScriptIntrinsic.setInput(mAllocationIn);
    }

    public final void runRenderScript(byte[] yuv) {
        // If the checked copy is rejected, try again with the unchecked method.
        try {
            mAllocationIn.copyFrom(yuv);
        } catch (RSIllegalArgumentException e) {
            Logger.e(e, "Now trying unchecked");
            mAllocationIn.copyFromUnchecked(yuv);
        }

        // Runs after the copy so the intrinsic sees the current frame.
        mScriptIntrinsic.forEach(mAllocationOut);
    }
}
