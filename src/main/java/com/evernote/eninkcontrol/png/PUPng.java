/*
 * Reads and writes extra chunks in PNG files: page metadata (raw or gzipped), UUID-keyed resources
 * and JSON signatures. Every path goes through PNGChunkWalker. Readers build it with no output, so
 * unrelated chunks are skipped. Writers give it the output, so untouched chunks are copied byte
 * for byte while new chunks are written at the walker's position. copyRest then adds the held
 * descriptor and the rest of the input. Each written chunk is a 4-byte big-endian length, the
 * 4-byte name, the data and a 4-byte CRC.
 */
package com.evernote.eninkcontrol.png;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.bplist.BPListEncoder;
import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.store.PageFilesHelper;
import com.evernote.eninkcontrol.util.BytesHelper;
import com.evernote.eninkcontrol.util.CRCOutputStream;
import com.evernote.eninkcontrol.util.FileHelper;
import com.evernote.eninkcontrol.util.GZipHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class PUPng {
    public static String TAG = "PUPng";

    public static final byte[] PAGE_META_CHUNK_NAME = BytesHelper.toBytes("enIp");
    public static final byte[] PAGE_META_ZIP_CHUNK_NAME = BytesHelper.toBytes("enIz");
    public static final byte[] PAGE_RESOURCE_CHUNK_NAME = BytesHelper.toBytes("enIr");
    public static final byte[] PAGE_SIGNATURE_CHUNK_NAME = BytesHelper.toBytes("enIs");
    public static final byte[] PAGE_HUAWEI_SIGNATURE_CHUNK_NAME = BytesHelper.toBytes("enHw");
    public static final byte[] END_CHUNK_NAME = BytesHelper.toBytes("IEND");

    /**
     * While true, createPageResDataFileWithSignature writes metadata gzipped under the enIz name
     * instead of raw under enIp.
     */
    public static final boolean GZIP_METADATA = true;

    public static void createPageResDataFileWithSignature(File fileSrc, byte[] pageMeta, JSONObject jsonSignature,
                                                          File fileDest) throws Exception {
        PUPng.createPageResDataFileWithSignature(fileSrc, pageMeta, jsonSignature, fileDest,
                PAGE_SIGNATURE_CHUNK_NAME);
    }


    /**
     * The buffered stream is closed by the overload it is handed to when that walk returns
     * normally.
     */
    public static boolean expandPageResource(File fileSrc, File pageObjDir, String pageTag) throws Exception {
        return expandPageResource(new BufferedInputStream(new FileInputStream(fileSrc), 8192), pageObjDir, pageTag);
    }

    public static JSONObject extractHuaweiPageSignature(InputStream in) throws IOException, JSONException {
        return extractSignature(in, PAGE_HUAWEI_SIGNATURE_CHUNK_NAME);
    }

    public static JSONObject extractPageSignature(InputStream in) throws IOException, JSONException {
        return extractSignature(in, PAGE_SIGNATURE_CHUNK_NAME);
    }

    /**
     * Returns null when the chunk is absent. Otherwise the data is decoded as UTF-8, and invalid
     * JSON throws JSONException.
     */
    public static JSONObject extractSignature(InputStream in, byte[] signatureChunk) throws IOException, JSONException {
        byte[] signatureData = getChunkData(in, signatureChunk);
        if (signatureData == null) {
            return null;
        }
        return new JSONObject(new String(signatureData, "UTF-8"));
    }

    /**
     * The read-only walker stops just past the matching descriptor, so the next bytes on in are
     * the chunk data, read directly from in. Returns null for a null stream or a missing chunk,
     * and a short read throws. The stream is left open.
     */
    public static byte[] getChunkData(InputStream in, byte[] chunkName) throws IOException {
        if (in == null) return null;

        PNGChunkWalker pcw = PNGChunkWalker.locateChunkPNG(in, null, chunkName, false);
        if (pcw == null) {
            return null;
        }

        byte[] chunkData = readBytes(in, pcw._currChunkLen, pcw._buf);
        if (chunkData.length != pcw._currChunkLen) {
            throw new IOException("file is corrupted - chunk data  could not be read");
        }
        return chunkData;
    }

    private static byte[] readBytes(InputStream in, int len, byte[] buf) throws IOException {
        if (len < 0) {
            throw new IOException("file is corrupted - invalid chunk length");
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, buf.length));
        int remaining = len;
        while (remaining > 0) {
            int n = FileHelper.safeRead(in, buf, 0, Math.min(remaining, buf.length));
            if (n <= 0) {
                break;
            }
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    /**
     * Only the gzipped chunk is looked up here; an enIp chunk is not consulted.
     */
    public static byte[] getPageMetaData(InputStream in) throws IOException {
        byte[] gzippedMeta = getChunkData(in, PAGE_META_ZIP_CHUNK_NAME);
        return GZipHelper.decompress(gzippedMeta);
    }

    /**
     * Copies the signature and every chunk before the first enIp chunk to outputFile. A found enIp
     * chunk is skipped so the new one replaces it. Otherwise the walker is on the end chunk, and
     * the new chunk goes just before it. enIz chunks are copied unchanged.
     */
    public static boolean replaceTagMetaData(InputStream inputFile, OutputStream outputFile, BPListObject metadata) throws IOException {
        if (inputFile == null) return false;

        byte[] chunkName = PAGE_META_CHUNK_NAME;
        PNGChunkWalker pcw = PNGChunkWalker.locateChunkPNG(inputFile, outputFile, chunkName, true);
        if (pcw == null) {
            return false;
        }
        if (pcw.isPageUnzippedMetaChunk()) {
            pcw.nextChunkNoCopy();
        }
        CRC32 crc = new CRC32();

        byte[] buf = new byte[4];
        BPListEncoder bplEncoder = new BPListEncoder(metadata);
        // The length precedes the data, so it comes from the encoder before encoding rather than
        // from buffering the output.
        int metaLen = bplEncoder.calcEncodedSize();
        BytesHelper.writeBigEndianInt(metaLen, buf, 0);
        outputFile.write(buf);

        outputFile.write(chunkName);
        // crc is handed to the wrapper around outputFile, and its value is written after the
        // encoded data.
        bplEncoder.encodeToStream(new CRCOutputStream(outputFile, crc));
        BytesHelper.writeBigEndianInt((int) crc.getValue(), buf, 0);
        outputFile.write(buf);

        pcw.copyRest();
        return true;
    }

    /**
     * Copies fileSrc to fileDest, dropping unzipped meta and both kinds of signature chunk. A
     * signature chunk named signatureName and then a meta chunk are written just before the end
     * chunk. A zipped meta chunk already present is dropped as well. Both streams are
     * closed on every path.
     */
    public static void createPageResDataFileWithSignature(File fileSrc, byte[] pageMeta, JSONObject jsonSignature,
                                                           File fileDest, byte[] signatureName) throws Exception {
        InputStream in = new BufferedInputStream(new FileInputStream(fileSrc), 16384);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(fileDest), 16384);
        PNGChunkWalker pcw = new PNGChunkWalker(in, out);

        try {
            // Each pass looks at the chunk whose descriptor is held. Dropped chunks are skipped
            // without writing anything, and all others are copied whole by nextChunk.
            while (true) {
                // drop existing meta and signature chunks
                if (pcw.isPageUnzippedMetaChunk() || pcw.isPageZippedMetaChunk() || pcw.isPageSignatureChunk() || pcw.isPageHuaweiSignatureChunk()) {
                    pcw.nextChunkNoCopy();
                    continue;
                }
                /// append signature and meta chunks before the end chunk
                if (pcw.isEndChunk()) {
                    // Example: a 40-byte signature JSON adds 4 + 4 + 40 + 4 = 52 bytes. The CRC
                    // here is computed over the data bytes alone.
                    CRC32 crc = new CRC32();
                    byte[] buf = new byte[4];
                    byte[] chunkData = jsonSignature.toString().getBytes("UTF-8");
                    BytesHelper.writeBigEndianInt(chunkData.length, buf, 0);
                    out.write(buf);

                    out.write(signatureName);
                    out.write(chunkData);
                    crc.update(chunkData);
                    BytesHelper.writeBigEndianInt((int) crc.getValue(), buf, 0);
                    out.write(buf);

                    // Without the reset, the meta chunk's CRC would continue from the signature's
                    // value.
                    crc.reset();
                    chunkData = GZIP_METADATA ? GZipHelper.compress(pageMeta, 0, pageMeta.length) : pageMeta;
                    BytesHelper.writeBigEndianInt(chunkData.length, buf, 0);
                    out.write(buf);

                    out.write(GZIP_METADATA ? PAGE_META_ZIP_CHUNK_NAME : PAGE_META_CHUNK_NAME);

                    CRCOutputStream crcout = new CRCOutputStream(out, crc);
                    crcout.write(chunkData);

                    BytesHelper.writeBigEndianInt((int) crc.getValue(), buf, 0);
                    out.write(buf);

                    // Writes the end chunk's descriptor, then its CRC and anything after it.
                    pcw.copyRest();

                    return;
                }
                if (!pcw.nextChunk()) {
                    break;
                }
            }
            throw new RuntimeException("Could not find PNG_End_chunk to append page data");
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Extracts chunks into files that PageFilesHelper names from pageObjDir and pageTag, stopping
     * at the end chunk. Returns true only if an enIp or enIz chunk was seen, and a later meta
     * chunk overwrites the file an earlier one wrote. Each branch consumes the whole chunk
     * including its CRC, so the loop always advances.
     */
    public static boolean expandPageResource(InputStream ins, File pageObjDir, String pageTag) throws Exception {
        byte[] buf = new byte[16];
        PNGChunkWalker pcw = new PNGChunkWalker(ins, null);

        File f;
        boolean rv = false;
        while (!pcw.isEndChunk()) {
            if (pcw.isPageUnzippedMetaChunk()) {
                f = PageFilesHelper.getPageMetaFile(pageObjDir, pageTag);
                OutputStream outs1 = new BufferedOutputStream(new FileOutputStream(f), 8192);

                // An empty enIp chunk throws, because nextChunkWithCopyRestData requires data
                // left.
                pcw.nextChunkWithCopyRestData(outs1);
                outs1.close();
                rv = true;
                continue;
            } else if (pcw.isPageZippedMetaChunk()) {
                f = PageFilesHelper.getPageMetaFile(pageObjDir, pageTag);
                OutputStream outs1 = new BufferedOutputStream(new FileOutputStream(f), 8192);

                byte[] zippedMeta = pcw.nextChunkWithCopyRestDataToArray();
                GZipHelper.decompress(zippedMeta, outs1, null);
                outs1.close();
                rv = true;
                continue;
            } else if (pcw.isPageResourceChunk()) {
                // The UUID is two big-endian longs, most significant first. A resource chunk of 16
                // bytes or fewer throws: a shorter one fails here, and exactly 16 leaves nothing
                // for the copy.
                pcw.readChunkPortion(buf, 16);
                long lo = BytesHelper.readBigEndianLong(buf, 0);
                long li = BytesHelper.readBigEndianLong(buf, 8);
                UUID uuid = new UUID(lo, li);
                Logger.v("============= expandPageResource(): RESOURCE UUID=" + uuid.toString());
                f = PageFilesHelper.getPageResFile(pageObjDir, pageTag, uuid.toString());
                OutputStream outs1 = new BufferedOutputStream(new FileOutputStream(f), 8192);
                pcw.nextChunkWithCopyRestData(outs1);
                outs1.close();
                continue;
            } else {
                // The walker has no output, so this skips the chunk.
                pcw.nextChunk();
                continue;
            }
        }

        ins.close();
        return rv;
    }
}
