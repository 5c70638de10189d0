/*
 * Java wrapper around a native page-camera image library: each non-native method passes the
 * context handle lpCtx to the matching native call. Enums are converted to ints, and int results
 * are turned into PageCamStatus where a status is returned. Images go in raw or compressed,
 * optionally with a quad, are processed with processImage, and results come back as JSON, XML, OCR
 * text, locate flags or image bytes. Subclasses supply setContext.
 */
package com.evernote;

import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.PageCamOutputFormat;
import com.evernote.android.pagecam.PageCamQuad;
import com.evernote.android.pagecam.PageCamStatus;
import com.evernote.android.pagecam.PageCamTransformation;

public abstract class BCTransform {
    /**
     * Explicit int codes that getFullOCR passes to the native OCR call to pick the output mode.
     */
    public enum eOcrOutputSelect {
        FO_WLOC_NONE(0), FO_WLOC_DOC(1), FO_WLOC_ORG(2);

        private final int value;

        eOcrOutputSelect(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Parameter identifiers passed as the Cnt argument of the native context setters; setLogLevel
     * uses EP_MAXLOGLEVEL, whose code is 11.
     */
    public enum eParamType {
        EP_DEFAULT(0),EP_CAMERA(1),EP_HARDWARE(2),EP_LENSPOSITION(3),EP_GYRODATA(4),EP_WBDATA(5),EP_TORCHDATA(6),EP_FLASHDATA(7),
        EP_ADJUSTINGFOCUS(8),
        EP_ACCELEROMETER(9),EP_ROTATIONRATE(10),EP_MAXLOGLEVEL(11);

        private final int value;

        eParamType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Has no explicit codes: getImage sends ordinal(), so reordering or inserting constants
     * changes the numbers the native side receives.
     */
    public enum eBctOutpSelect {
        BCTOUTPSL_ProcDoc,
        BCTOUTPSL_MA_Text,
        BCTOUTPSL_MP_Shared,BCTOUTPSL_MP_SharedText,
        BCTOUTPSL_MP_Private, BCTOUTPSL_MP_PrivateText,
        BCTOUTPSL_ICON_PLAIN,BCTOUTPSL_ICON_POSTER,BCTOUTPSL_ICON_PHOTO,BCTOUTPSL_ICON_POSTIT,
        BCTOUTPSL_3M_HOLDER_0,BCTOUTPSL_3M_HOLDER_1,BCTOUTPSL_3M_HOLDER_2,BCTOUTPSL_3M_HOLDER_3,
        BCTOUTPSL_SOURCE,
        BCTOUTPSL_EOE
    }

    public AutoCaptureState mState;
    /**
     * Starts at 0L and is the context argument that every non-native method here passes unchanged
     * to native code.
     */
    public long lpCtx=0L;

    abstract public void setContext();
    
    public native long PageCamInitN(int bitmask);

    public void setFlags(int bitmask)
    {
        PageCamSetFlagsN(lpCtx, bitmask);
    }

    public void setLogLevel(int LogLevel)
    {
        // Sends the level as an int context parameter keyed by code 11.
        PageCamSetContextIntN(lpCtx, eParamType.EP_MAXLOGLEVEL.getValue(), LogLevel);
    }

    private native void PageCamSetFlagsN(long lpCtx, int bitmask);


    public native void PageCamResetN(long lpCtx);

    public native void PageCamDestroyN(long lpCtx);

    public native int PageCamDocLocateExN(long lpCtx, int[] paramquad);

    private native int PageCamProcessImageN(long lpCtx);

    public int processImage()
    {
        return PageCamProcessImageN(lpCtx);
    }

    public native void PageCamDocLocateN(long lpCtx, int[] ParamQuad);

    /**
     * Takes height before width plus a row stride, the reverse of the width and height order in
     * PageCamSetImageRawN.
     */
    public native int PageCamVideoFrameLocateN(long lpCtx, byte[] rawim, int ImgH, int ImgW, int imgStride, int[] ParamQuad);

    public PageCamStatus setImageRaw(byte[] imgRaw, int imgW, int imgH, PageCamTransformation transform)
    {

        // Width goes before height to match the native signature, and the transformation is sent
        // as its int value.
        return PageCamStatus.fromInt(PageCamSetImageRawN(lpCtx, imgRaw, imgW, imgH, transform.getValue()));
    }

    private native int PageCamSetImageRawN(long lpCtx, byte[] rawim, int ImgW, int ImgH, int transform);

    public PageCamStatus setImageCompressed(byte[] imgComp, PageCamTransformation transform)
    {
        return PageCamStatus.fromInt(PageCamSetImageCompressedN(lpCtx, imgComp, transform.getValue()));
    }
    private native int PageCamSetImageCompressedN(long lpCtx, byte[] imgComp, int transform);

    public void setQuad(PageCamQuad paramquad, int Flags)
    {
        // The quad is sent as the int array from getArray together with the caller's flags.
        PageCamSetQuadN(lpCtx, paramquad.getArray(), Flags);
    }

    private native void PageCamSetQuadN(long lpCtx, int[] paramquad, int Flags);

    private native String PageCamGetJSONN(long lpCtx);

    public String getJSON()
    {
        return PageCamGetJSONN(lpCtx);
    }

    private native String PageCamGetXMLN(long lpCtx);

    public String getXML()
    {
        return PageCamGetXMLN(lpCtx);
    }

    private native String PageCamGetFullOCRN(long lpCtx, int Select);

    public String getFullOCR(eOcrOutputSelect select)
    {
        return PageCamGetFullOCRN(lpCtx, select.getValue());
    }

    private native int PageCamGetLocateFlagsN(long lpCtx);

    public int getLocateFlags()
    {
        return PageCamGetLocateFlagsN(lpCtx);
    }

    public byte[] getImage(PageCamOutputFormat pFormat, eBctOutpSelect select,  int imgSize[], int LibFlags[])
    {
       // Format and selection go as ordinals, so their enum order matters; imgSize and LibFlags
       // are passed straight through as arrays.
       return PageCamGetImageN(lpCtx, pFormat.ordinal(), select.ordinal(), imgSize, LibFlags);
    }

    public native byte[] PageCamGetImageN(long lpCtx, int pFormat, int select, int[] videoResolution, int libFlags[]);

    public native void PageCamSetContextFloatArrayN(long lpCtx, int Cnt, float[] Data);

    public native void PageCamSetContextIntN(long lpCtx, int Cnt, int Data);
}
