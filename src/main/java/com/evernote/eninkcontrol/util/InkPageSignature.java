/*
 * Describes an ink page by name, width and height, converts it to and from a JSONObject, and
 * recovers it from a PNG image. The two extractInkPageSignature overloads open either a file path
 * or a content Uri, pass the stream to readInkPageSignature and close it afterwards.
 * readInkPageSignature reads the signature from PNG metadata through PUPng when the static
 * USE_METADATA_TO_STORE_SIGNATURE switch is set. Otherwise it buffers the whole image in memory
 * and tries two PUPng extractors in turn. Every extraction path returns null instead of throwing,
 * both for a non-PNG type and for any failure.
 */
package com.evernote.eninkcontrol.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.png.PUPng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class InkPageSignature {
    public static final String TAG = "InkPageSignature";
    /**
     * Global mutable switch, read on every readInkPageSignature call, so changing it affects every
     * later extraction in the process.
     */
    public static       boolean USE_METADATA_TO_STORE_SIGNATURE = false;

    public String mPageName;
    public float  mPageWidth;
    public float  mPageHeight;
    /**
     * Set to true only by readInkPageSignature, when the extractor it tries first produced the
     * JSON; both constructors leave it false and toJSON does not write it.
     */
    public boolean isHuaweiSignature = false;

    public InkPageSignature(String strPageName, float width, float height) {
        this.mPageName = strPageName;
        this.mPageWidth = width;
        this.mPageHeight = height;
    }

    /**
     * Compatibility ignores mPageName and needs exact float equality of both sizes, so 800.0 and
     * 800.0001 differ; null is never compatible.
     */
    public boolean isInkBlockCompatible(InkPageSignature pOther) {
        return (pOther != null) &&
               (pOther.mPageWidth == this.mPageWidth) && (pOther.mPageHeight == this.mPageHeight);
    }

    public static final String META_ATTR_NAME   = "name";
    public static final String META_ATTR_WIDTH  = "width";
    public static final String META_ATTR_HEIGHT = "height";

    /**
     * A null name is left out rather than stored, and the JSON constructor reads a missing name
     * back as null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject pJO = new JSONObject();
        if (this.mPageName != null) {
            pJO.put(META_ATTR_NAME, this.mPageName);
        }
        pJO.put(META_ATTR_WIDTH, this.mPageWidth);
        pJO.put(META_ATTR_HEIGHT, this.mPageHeight);
        return pJO;
    }

    /**
     * The name is optional, but a missing or non-numeric width or height makes getDouble throw
     * JSONException; a null pJO throws NullPointerException, which readInkPageSignature's catch
     * turns into a null result.
     */
    public InkPageSignature(JSONObject pJO) throws JSONException {
        this.mPageName = pJO.optString(META_ATTR_NAME, null);
        this.mPageWidth = (float)pJO.getDouble(META_ATTR_WIDTH);
        this.mPageHeight = (float)pJO.getDouble(META_ATTR_HEIGHT);
    }

    /**
     * The caller's MIME type, not the file contents, decides whether the file is read at all; a
     * missing file or any read error is logged and yields null, and an opened stream is closed in
     * finally.
     */
    public static InkPageSignature extractInkPageSignature(Context pCtx,
                                                           final String strImageFileName,
                                                           final String strImageMimeType) {
        InkPageSignature pInkPageSignature = null;
        if ((pCtx != null) && (strImageFileName != null) &&
            "image/png".equalsIgnoreCase(strImageMimeType)) {
            InputStream pIs = null;
            try {
                File pFile = new File(strImageFileName);
                pIs = new FileInputStream(pFile);
                pInkPageSignature = readInkPageSignature(pCtx, pIs, strImageMimeType);
            } catch (Exception pExc) {
                Logger.v("-------------- extractPageSignature() Exception:", pExc);
                pInkPageSignature = null;
            } finally {
                if (pIs != null) {
                    try {
                        pIs.close();
                    } catch (IOException pExc) {
                    }
                }
            }
        }
        return pInkPageSignature;
    }

    public static InkPageSignature extractInkPageSignature(Context pCtx,
                                                           final Uri pImageUri,
                                                           final String strImageMimeType) {
        InkPageSignature  pInkPageSignature = null;
        if ((pCtx != null) && (pImageUri != null) &&
            "image/png".equalsIgnoreCase(strImageMimeType)) {
            InputStream pIs = null;
            try {
                // openInputStream can return null or throw; a null stream makes
                // readInkPageSignature return null, and a thrown exception is logged and also
                // gives null.
                pIs = pCtx.getContentResolver().openInputStream(pImageUri);
                pInkPageSignature = readInkPageSignature(pCtx, pIs, strImageMimeType);
            } catch (Exception pExc) {
                Logger.v("-------------- extractPageSignature() Exception:", pExc);
                pInkPageSignature = null;
            } finally {
                if (pIs != null) {
                    try {
                        pIs.close();
                    } catch (IOException pExc) {
                    }
                }
            }
        }
        return pInkPageSignature;
    }

    public static InkPageSignature readInkPageSignature(Context pCtx, InputStream pIs, 
                                                         final String strImageMimeType) {
        InkPageSignature  pInkPageSignature = null;
        
        //Only PNG images are checked for a page signature.
        if ((pCtx == null) || (pIs == null))
        	return null;
	    if (!"image/png".equalsIgnoreCase(strImageMimeType)){
	    	return null;
	    }
        if (pCtx != null && pIs != null) {
            try {
                if (USE_METADATA_TO_STORE_SIGNATURE) {
                    // If PUPng returns null here, the JSONObject constructor throws and the catch
                    // below turns that into a null result.
                    JSONObject pJO = PUPng.extractPageSignature(pIs);
                    pInkPageSignature = new InkPageSignature(pJO);
                } else {
                    // A stream can be read only once, so it is copied into memory and each
                    // extractor below can parse it from its first byte; the whole image stays in
                    // memory meanwhile.
                    ByteArrayOutputStream byteArrayOS = cloneInputStream(pIs);
                    
                    //Try the Huawei handwriting signature first, then fall back to the original one
                    JSONObject pJO = null;
                    boolean hasExtractHuaweiHandWriteSignature = false;
                    if (byteArrayOS != null) {
                        // The extractor tried first wins, and only its success sets
                        // isHuaweiSignature; if both return null, no signature is built.
                        pJO = tryExtractHuaweiHandWriteSignature(byteArrayOS);
                        if (pJO == null) {
                            pJO = tryExtractOriginalSignature(byteArrayOS);
                        }
                        else {
                            hasExtractHuaweiHandWriteSignature = true;
                        }
                    }

                    if (pJO != null) {
                        pInkPageSignature = new InkPageSignature(pJO);
                        pInkPageSignature.isHuaweiSignature = hasExtractHuaweiHandWriteSignature;
                    }
                }
            } catch (Exception pExc) {
                Logger.e("-------------- extractPageSignature() Exception:", pExc);
                pInkPageSignature = null;
            }
        }
        return pInkPageSignature;
    }
    
    /**
     * Reads 1024-byte chunks until read returns -1 and leaves input open for the caller to close;
     * an IOException prints its trace and returns null, which readInkPageSignature treats as no
     * signature.
     */
    public static ByteArrayOutputStream cloneInputStream(InputStream input) {
	    try {
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    byte[] buffer = new byte[1024];
		    int len;
		    while ((len = input.read(buffer)) > -1 ) {
			    baos.write(buffer, 0, len);
		    }
		    baos.flush();
		    return baos;
	    } catch (IOException e) {
		    e.printStackTrace();
		    return null;
	    }
    }

    /**
     * Each call copies the buffer with toByteArray and wraps it in a fresh ByteArrayInputStream,
     * so it does not disturb the other extractor; any exception is logged and mapped to null.
     */
    @Nullable
    public static JSONObject tryExtractHuaweiHandWriteSignature(ByteArrayOutputStream baos) {
        try {
            return PUPng.extractHuaweiPageSignature(new ByteArrayInputStream(baos.toByteArray()));
        } catch (Exception e) {
            Logger.e(e, "try extract huawei hand write signature error,may not huawei hand write");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same copy-and-parse pattern with PUPng.extractPageSignature; a null from PUPng is
     * passed straight through.
     */
    @Nullable
    public static JSONObject tryExtractOriginalSignature(ByteArrayOutputStream baos) {
        try {
            return PUPng.extractPageSignature(new ByteArrayInputStream(baos.toByteArray()));
        } catch (Exception e) {
            Logger.e(e, "try extract original hand write signature error,may not hand write");
            e.printStackTrace();
            return null;
        }
    }
}//InkPageSignature
