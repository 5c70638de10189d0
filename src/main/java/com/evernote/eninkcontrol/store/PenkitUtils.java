/*
 * Exchanges pen strokes with the pen engine's binary layout and tracks whether that engine can be
 * used. serializeEnt writes paths in the version 6 layout. deserializeEnt reads that layout back
 * by following block lengths and absolute offsets, using readBlock for every length-prefixed read.
 * yxFileToPenKitFile gathers a page's colored strokes into paths and writes them through
 * PenKitSerialize.serializeEntV2 to a file attached to the page. savePenKitPath renders a view's
 * content to an image file. The availability and enabled flags are static, so every caller shares
 * them.
 */
package com.evernote.eninkcontrol.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.PageLayerItemObject;
import com.evernote.eninkcontrol.model.PageLayerObject;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.pageview.HuaWeiView;
import com.evernote.eninkcontrol.reco.penkit.PenkitDataInfo;
import com.evernote.eninkcontrol.reco.penkit.PenkitFileHeader;
import com.evernote.eninkcontrol.reco.penkit.PenkitHeader;
import com.evernote.eninkcontrol.reco.penkit.PenkitKey;
import com.evernote.eninkcontrol.reco.penkit.PenkitPath;
import com.evernote.eninkcontrol.reco.penkit.PenkitPoint;
import com.evernote.eninkcontrol.util.BitmapHelper;
import com.huawei.stylus.penengine.HwPenEngineManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PenkitUtils {

    public static final String PEN_KIT_FILE_BINARY_SAVE = "penkit_binary_save_file_";

    public static final String PEN_KIT_BINARY_LOAD_FILE = "penkit_yx_to_penkit_file_";

    public static final String PEN_KIT_FILE_SNAPSHOT = "penkit_snapshot_file_";

    /**
     * Holds the result of the last engine check; it stays false until isPenKitAvailable(Context)
     * has run.
     */
    public static boolean isPenKitAvailable = false;

    public static boolean enabledPenKit;

    /**
     * Returns the cached flag without asking the engine again.
     */
    public static boolean isPenKitAvailable() {
        return isPenKitAvailable;
    }

    /**
     * Refreshes the cached flag from the engine. If the check throws, the error is logged and the
     * previous value is returned unchanged.
     */
    public static boolean isPenKitAvailable(Context context) {
        try {
            isPenKitAvailable = HwPenEngineManager.isEngineRuntimeAvailable(context);
        } catch (Exception e) {
            Logger.e("PenkitUtils isPenKitAvailable e = " + e);

        }
        return isPenKitAvailable;
    }

    /**
     * Both the engine check and the user setting must be true.
     */
    public static boolean isEnabledPenKit() {
        return isPenKitAvailable && enabledPenKit;
    }

    public static void setEnabledPenKit(boolean enabledPenKit) {
        PenkitUtils.enabledPenKit = enabledPenKit;
    }

    public static final int PEN_KIT_WIDTH = 1000;


    /**
     * Uses the same 64-byte head as serializeEntV2 but with a 12-byte point record (x, y,
     * pressure) and an 8-byte stroke property (color int, size float) taken from each path.
     * IOExceptions reach the caller without being logged.
     */
    public static void serializeEnt(OutputStream out, List<PenkitPath> penPathList, int writeScale) throws IOException {
        if (writeScale == 0) {
            return;
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);

        //write fileFormatHeader
        byte[] fileFormatHeader = new byte[12];
        byte[] formatHeaderContent = "HWPENKITDATA".getBytes();
        System.arraycopy(formatHeaderContent, 0, fileFormatHeader, 0, formatHeaderContent.length < 12 ? formatHeaderContent.length : 12);
        dataOut.write(fileFormatHeader);

        //write headerLen
        int headerLen = 4 * 4 + 8;
        dataOut.writeInt(headerLen);
        //write dataVersion
        dataOut.writeInt(6);
        //write createTime
        dataOut.writeLong(System.currentTimeMillis());
        //write width and height
        dataOut.writeInt(1000);
        dataOut.writeInt(666);

        //write propertyLen
        int propertyLen = 4 * 4;
        dataOut.writeInt(propertyLen);
        // write item table pro size
        dataOut.writeInt(12);
        dataOut.writeInt(8);
        dataOut.writeInt(4);

        //write groupLen
        int allStrokeSize = penPathList.size() * 4 + 8;
        propertyLen = 4 * 3;
        dataOut.writeInt(propertyLen);
        //write groupStrokeCount
        dataOut.writeInt(1);

        //write position of the item info
        int groupLen = 64;
        dataOut.writeInt(groupLen);

        //write item info
        ByteArrayOutputStream strokeInfo = new ByteArrayOutputStream();
        DataOutputStream itemData = new DataOutputStream(strokeInfo);
        //write strokeInfoLen
        groupLen += allStrokeSize;
        itemData.writeInt(allStrokeSize);
        //write strokeCount
        itemData.writeInt(penPathList.size());
        //apply for all strokePro
        ByteArrayOutputStream allPathOut = new ByteArrayOutputStream();
        DataOutputStream allPathData = new DataOutputStream(allPathOut);

        for (PenkitPath path : penPathList) {
            //write strokePos
            itemData.writeInt(groupLen);
            // Each record holds a length int, an appearance char of 1, a type char, then the color
            // int and size float, followed by the points. The 8 bytes after the type form the
            // stroke property block that deserializeEnt reads.
            ByteArrayOutputStream propertyStream = new ByteArrayOutputStream();
            DataOutputStream eachPathData = new DataOutputStream(propertyStream);
            //write isAppearanceStroke
            eachPathData.writeChar(1);
            //write strokeType
            eachPathData.writeChar(path.getPenType());
            eachPathData.writeInt(path.getPenColor());
            eachPathData.writeFloat(path.getPenSize());

            for (PenkitPoint point : path.getSavePoints()) {
                // Coordinates are mapped onto a 1000-unit width: x = 540 with writeScale 1080
                // becomes 540000 / 1080 = 500.
                eachPathData.writeFloat((point.getX() * 1000) / writeScale);
                eachPathData.writeFloat((point.getY() * 1000) / writeScale);
                eachPathData.writeFloat(point.getP());
            }
            byte[] pathData = propertyStream.toByteArray();
            //write strokeLen
            propertyLen = pathData.length + 4;
            eachPathData.close();
            allPathData.writeInt(propertyLen);
            allPathData.write(pathData);

            groupLen += propertyLen;
        }
        dataOut.write(strokeInfo.toByteArray());
        itemData.close();
        byte[] allPath = allPathOut.toByteArray();
        dataOut.write(allPath);
        allPathData.close();

        byte[] bytes = byteOut.toByteArray();
        out.write(bytes);
        byteOut.close();
        dataOut.close();

    }


    /**
     * Reads the layout written by serializeEnt, keeping pos as the absolute offset reached in
     * dataIn so it can skip forward to offsets stored in the data. It never moves backward. Each
     * length field counts its own 4 bytes, so readBlock is asked for length - 4, and a short
     * result raises IOException. Only the header version and the paths are kept, and dataIn is
     * closed on success.
     */
    public static PenkitDataInfo deserializeEnt(DataInputStream dataIn) throws IOException {

        byte[] fileFormatHeader = new byte[12];
        // Only the number of tag bytes is checked, not their content.
        int read = dataIn.read(fileFormatHeader);
        if (read != fileFormatHeader.length) {
            throw new IOException("read FORMAT HEADER err,read len = " + read);
        }

        //header长度
        int headerLen = dataIn.readInt();
        byte[] allHeaderByte = readBlock(dataIn, headerLen - 4);
        read = allHeaderByte.length;
        if (read != headerLen - 4) {
            throw new IOException("read HEADER SIZE err,read len = " + read);
        }
        // current offset in the stream
        int pos = 12 + headerLen;
        ByteArrayInputStream byteIn = new ByteArrayInputStream(allHeaderByte);
        DataInputStream dataInputStream = new DataInputStream(byteIn);
        //数据版本
        int dataVersion = dataInputStream.readInt();
        // 创建时间
        dataInputStream.readLong();
        dataInputStream.readInt();
        dataInputStream.readInt();

        dataInputStream.close();

        //property 大小
        int propertyLen = dataIn.readInt();
        byte[] propertyByte = readBlock(dataIn, propertyLen - 4);
        read = propertyByte.length;
        if (read != propertyLen - 4) {
            throw new IOException("read PROPERTY SIZE err,read len = " + read);
        }
        pos += propertyLen;
        byteIn = new ByteArrayInputStream(propertyByte);
        dataInputStream = new DataInputStream(byteIn);

        //笔迹项目属性
        int allStrokeProSize = dataInputStream.readInt();
        int itemProSize = dataInputStream.readInt();

        dataInputStream.close();

        //笔迹群组信息
        int itemGroupLen = dataIn.readInt();
        byte[] itemGroupLenByte = readBlock(dataIn, itemGroupLen - 4);
        read = itemGroupLenByte.length;
        if (read != itemGroupLen - 4) {
            throw new IOException("read GROUP HEAD SIZE err ,read len = " + read);
        }
        pos += itemGroupLen;
        ByteArrayInputStream headerByteIn = new ByteArrayInputStream(itemGroupLenByte);
        DataInputStream itemGroupIn = new DataInputStream(headerByteIn);
        // The group stroke count is skipped; only the item info position is used.
        itemGroupIn.readInt();

        //寻找下一pos
        int itemAllInfoPos = itemGroupIn.readInt();
        itemGroupIn.close();
        // Skips any gap between the group block and the item info. An offset at or behind pos is
        // ignored.
        if (itemAllInfoPos > pos) {
            int skip = itemAllInfoPos - pos;
            dataIn.skipBytes(skip);
            pos += skip;
        }
        //读笔迹项目信息
        int strokeProLen = dataIn.readInt();
        byte[] strokeProLenByte = readBlock(dataIn, strokeProLen - 4);
        read = strokeProLenByte.length;
        if (read != strokeProLen - 4) {
            throw new IOException("read ITEM HEAD SIZE err,read len = " + read);
        }
        pos += strokeProLen;
        headerByteIn = new ByteArrayInputStream(strokeProLenByte);
        DataInputStream itemAllInfoIn = new DataInputStream(headerByteIn);
        //所有笔迹项目信息
        int allItemCount = itemAllInfoIn.readInt();
        ArrayList<PenkitPath> penPkPathList = new ArrayList<>();

        // Offsets come from the in-memory table, but the records are read one after another from
        // dataIn, so they are expected in increasing order.
        for (int i = 0; i < allItemCount; i++) {
            //单个笔迹项目信息
            int itemPos = itemAllInfoIn.readInt();
            PenkitPath penkitPath = new PenkitPath();
            // The path is added before it is filled, so a record that is not an appearance stroke
            // still yields an empty path and the count matches the table.
            penPkPathList.add(penkitPath);

            if (itemPos > pos) {
                int skip = itemPos - pos;
                dataIn.skipBytes(skip);
                pos += skip;
            }
            int itemLen = dataIn.readInt();
            pos += 4;
            //是否是原生笔迹
            char isAppearancePath = dataIn.readChar();
            pos += 2;
            char strokeType = 0;

            // For any other flag value the rest of the record is not read; a following item's
            // forward skip jumps over it.
            if (isAppearancePath == 1) {
                pos += 2;
                //笔迹类型
                strokeType = dataIn.readChar();
                penkitPath.setPenType(strokeType);
                //逐个读取所有property
                byte[] propertyByteArr = readBlock(dataIn, itemProSize);
                read = propertyByteArr.length;
                if (read != itemProSize) {
                    throw new IOException("read ITEM PRO SIZE err ,read len = " + read);
                }
                pos += itemProSize;
                headerByteIn = new ByteArrayInputStream(propertyByteArr);
                DataInputStream proItemIn = new DataInputStream(headerByteIn);
                int strokeColor = proItemIn.readInt();
                float strokeWidth = proItemIn.readFloat();
                penkitPath.setPenColor(strokeColor);
                penkitPath.setPenSize(strokeWidth);
                proItemIn.close();

                // Points are read until pos reaches the record end: a 40-byte record leaves 24
                // bytes after its 16 head bytes, which is two 12-byte points.
                while (pos < itemPos + itemLen) {
                    // A zero or negative point size would never advance pos, so the loop would not
                    // end; it is rejected here instead.
                    if (allStrokeProSize <= 0) {
                        throw new IOException("read EACH POINT err, point size=" + allStrokeProSize);
                    }
                    byte[] curPointArr = readBlock(dataIn, allStrokeProSize);
                    read = curPointArr.length;
                    if (read != allStrokeProSize) {
                        throw new IOException("read EACH POINT err, read len=" + read);
                    }
                    pos += allStrokeProSize;
                    headerByteIn = new ByteArrayInputStream(curPointArr);
                    DataInputStream pointPro = new DataInputStream(headerByteIn);
                    // Only the first 12 bytes of each point record are used, so from larger point
                    // records only x, y and pressure are kept.
                    float pointX = pointPro.readFloat();
                    float pointY = pointPro.readFloat();
                    float pointP = pointPro.readFloat();
                    pointPro.close();
                    penkitPath.addSavePoint(new PenkitPoint(pointX, pointY, pointP));
                }
            }

        }
        itemAllInfoIn.close();
        PenkitHeader penkitHeader = new PenkitHeader();
        penkitHeader.setPathsCount(penPkPathList.size());
        PenkitFileHeader penkitFileHeader = new PenkitFileHeader();
        penkitFileHeader.setSaveVersion(dataVersion);

        PenkitDataInfo penkitDataInfo = new PenkitDataInfo(penkitFileHeader, penkitHeader, penPkPathList);
        dataIn.close();
        return penkitDataInfo;
    }

    /**
     * Reads up to len bytes in chunks of at most 8192 and stops early at end of stream, so the
     * result can be shorter than len; callers compare its length. The buffer grows only with bytes
     * actually read, so a large length from corrupt data does not allocate that much up front. A
     * length of zero returns an empty array.
     */
    private static byte[] readBlock(DataInputStream in, int len) throws IOException {
        if (len < 0) {
            throw new IOException("invalid block length = " + len);
        }
        byte[] chunk = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                break;
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * Formats the RGB channels as #rrggbb in lowercase, dropping alpha, with each channel padded
     * to two digits; for example, 0xFF0A00FF gives #0a00ff.
     */
    public static String toHexColor(int color) {
        StringBuffer hexColor = new StringBuffer();
        hexColor.append("#");
        String colorR = Integer.toHexString(Color.red(color));
        String colorG = Integer.toHexString(Color.green(color));
        String colorB = Integer.toHexString(Color.blue(color));
        if (colorR.length() == 1) {
            colorR = "0" + colorR;
        }
        if (colorG.length() == 1) {
            colorG = "0" + colorG;
        }
        if (colorB.length() == 1) {
            colorB = "0" + colorB;
        }
        return hexColor.append(colorR).append(colorG).append(colorB).toString();
    }

    /**
     * Each stroke on each layer that has a non-empty path and a nonzero color becomes one path of
     * pen type 2. The list is written through serializeEntV2 with pageWidth as writeScale.
     */
    public static void yxFileToPenKitFile(final Context context, PageObject pageObject, int pageWidth) {
        Map<PenkitKey, List<PenkitPoint>> strokeMap = new HashMap<>();
        for (PageLayerObject layer : pageObject.getPageLayersRef()) {
            List<? extends PageLayerItemObject> items = layer.getLayerItems();
            for (PageLayerItemObject item : items) {
                if (item == null) {
                    Logger.v(String.format("=========== renderPageSurface: item==null"));
                    continue;
                }
                if (item.isStroke()) {
                    PageLayerStrokeObject strokeItem = (PageLayerStrokeObject) item;
                    Path strokePath = strokeItem.getStrokePath();
                    if (strokePath == null || strokePath.isEmpty()) {
                        continue;
                    }
                    int penColor = strokeItem.getColor();
                    // skip strokes without a color
                    if (penColor == 0) {
                        continue;
                    }

                    List<PenkitPoint> strokeList = strokeItem.getStrokeLists();
                    // Strokes whose PenkitKeys are equal keep only the last point list. HashMap
                    // iteration does not follow layer order, so the output order of paths can
                    // differ from the page order.
                    strokeMap.put(new PenkitKey(strokePath, penColor, strokeItem.getFixedWidth()), strokeList);
                }
            }
        }
        List<PenkitPath> penPathList = new ArrayList<>();
        for (Map.Entry<PenkitKey, List<PenkitPoint>> entry : strokeMap.entrySet()) {
            PenkitKey key = entry.getKey();
            List<PenkitPoint> pointList = entry.getValue();
            PenkitPath penkitPath = new PenkitPath();
            penkitPath.setPenType(2);
            penkitPath.setPenColor(key.getPenColor());
            penkitPath.setPenSize(key.getPenSize());
            penkitPath.addSavePoint(pointList);
            penPathList.add(penkitPath);
        }
        try {
            // The FileOutputStream creates or empties the file before serializeEntV2 runs, so a
            // pageWidth of zero leaves an empty file that is still set on the page.
            File mLoadFile = new File(context.getFilesDir(), "penkit_tmp_" + pageObject.getPageName() + ".txt");

            PenKitSerialize.serializeEntV2(new FileOutputStream(mLoadFile), penPathList, pageWidth);
            pageObject.setPenKitFile(mLoadFile);

        } catch (Exception e) {
            // Failures are only logged. If the stream cannot be opened or written, the page keeps
            // whatever pen kit file it had before.
            Logger.e("HuaWeiParentView e = " + e);
        }
    }

    /**
     * Renders the view's content into a bitmap and saves it to file. With an empty content range,
     * a 1 x 1 bitmap is saved so the file is still written.
     */
    public static void savePenKitPath(HuaWeiView mView, File file) {
        Rect rect = mView.getContentRange();

        if (rect.width() > 0 && rect.height() > 0) {
            // The bitmap spans the content width and runs from the top of the page to 40 pixels
            // below the content. For example, rect (100, 200, 500, 600) gives a 400 x 640 bitmap
            // and a source of (100, 0, 500, 640).
            Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height() + rect.top + 40, Bitmap.Config.ARGB_8888);
            mView.getThumbnail(bitmap, new RectF(rect.left, 0, rect.right, rect.bottom + 40));
            if (bitmap != null) {
                BitmapHelper.saveBitmap(bitmap, file, true);
            }
        } else {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                BitmapHelper.saveBitmap(bitmap, file, true);
            }
        }
    }

}
