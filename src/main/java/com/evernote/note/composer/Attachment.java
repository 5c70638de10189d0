/*
 * Wraps a draft resource (an image, recording, video, ink note or other file) for the note
 * composer and fills in the display fields the editor needs. The URI constructors call init(),
 * which derives the mime type, attachment type, MD5 hash, file name, byte length and a size or
 * duration text by querying the URI's content provider or, failing that, by reading it as a local
 * file. Thumbnails are decoded lazily by getBitmap and cached in mBitmap, keyed by the last
 * requested bounds. Reads of Evernote URIs tied to a note are bracketed by DraftManager
 * lockEditing/unlockEditing calls. The toCommonEditor methods serialize the result for the editor,
 * and writeToParcel and the Parcel constructor carry the subclass fields in a fixed order.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.AndroidDisplayAdapter;
import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Utils;
import com.evernote.util.DraftFileUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.JSONBuilder;
import com.evernote.util.MimeUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.ossupport.BitmapHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnevio.everconnection.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates a resource.
 */
public class Attachment extends DraftResource {

  public static final Logger LOGGER = Logger.getLogger("Attachment");

  /**
   * Evaluated when the class loads, so the Evernote application context and its resources must
   * already exist before any Attachment code runs.
   */
  public static final int BITMAP_WIDTH = (int) Evernote.getEvernoteApplicationContext().getResources().getDimension(R.dimen.note_editor_attachment_width);
  public static final int BITMAP_HEIGHT = (int) Evernote.getEvernoteApplicationContext().getResources().getDimension(R.dimen.note_editor_attachment_height);

  /**
   * A caller passing this type has it replaced by findType() in each constructor that runs init()
   * or the type check.
   */
  public static final int TYPE_UNKNOWN = 0;

  /** Image attached from the camera. */
  public static final int TYPE_NEW_IMAGE = 1;

  /** Voice recording made by voice recorder attached to note. */
  public static final int TYPE_NEW_VOICE = 2;

  /** Video attached from the camera. */
  public static final int TYPE_NEW_VIDEO = 3;

  /** Image from the data store/cache. */
  public static final int TYPE_IMAGE = 4;

  /** Video from the data store/cache. */
  public static final int TYPE_VIDEO = 5;

  /** Voice recording from the data store/cache. */
  public static final int TYPE_AUDIO = 6;

  /** File of any kind from the data store/cache. */
  public static final int TYPE_FILE = 7;

  /** Skitched image made by attached to note. */
  public static final int TYPE_NEW_SKITCH = 8;

  /** Postit note made by attached to note. */
  public static final int TYPE_NEW_POST_IT = 9;

  /** For .doc, .pdf, .xls files from the data store/cache */
  public static final int TYPE_DOCUMENT = 10;

  /** For ink-notes note */
  public static final int TYPE_INK = 11;

  /** For archive type resource */
  public static final int TYPE_ARCHIVE = 12;

  // resource state
  public static final String UPLOADING = "uploading";
  public static final String UPLOADED = "uploaded";

  // Map used to correct for camera rotations (see findCorrectiveRotation, below)
  public static final int[] INVERSE_ORIENTATIONS = {};

  /**
   * One of the TYPE_ constants; it chooses the projection, the thumbnail branch and which naming
   * rules init() applies.
   */
  public int mType;
  /**
   * Display text for the size or duration; while init() runs it can briefly hold a raw byte count
   * or a millisecond duration before being reformatted.
   */
  public String mMetaInfo;
  /**
   * Cached thumbnail; valid only for the bounds stored in mLastBitmapWidth and mLastBitmapHeight.
   */
  public Bitmap mBitmap;
  public int mLastBitmapWidth;
  public int mLastBitmapHeight;
  /**
   * Set to true by isSupportedUri() and never reset there; it is parcelled and gates video
   * thumbnail decoding in getBitmap.
   */
  public boolean mbIsSupportedUri = false;
  public Context mContext;
  /**
   * Passed to the image thumbnail decoder as the rotation to apply.
   */
  public int mCorrectiveRotation;
  /**
   * Recording marks, written as text and time pairs into the editor JSON when non-empty.
   */
  public List<RecordMark> mark;

  /**
   * Static nested class to hold projection constants.
   */
  public static final class Projection {

    /**
     * Mirrors the column order of Images for Evernote provider URIs, reusing "filename" for the
     * title, display name and data slots.
     */
    public static final String[] Evernote = { "filename", "filename", "length",
        "mime", "filename", "width",
        "height", };

    /**
     * Only the image projection carries width and height, which init() reads by column name for
     * image types.
     */
    @SuppressLint("InlinedApi")
    public static final String[] Images = {MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, };

    public static final String[] Audio = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA, };

    public static final String[] Video = {MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA, };
  }

  /**
   * Reads in exactly the order writeToParcel writes: the superclass fields, a 0/1 flag for meta
   * info, the meta info if the flag is 1, the type, then the supported-URI flag.
   */
  public Attachment(Parcel source) {
    super(source);

    // The context is not parcelled, so a restored instance always uses the application context.
    mContext = Evernote.getEvernoteApplicationContext();

    int isMetaInfo = source.readInt();
    if (isMetaInfo == 1) {
      mMetaInfo = source.readString();
    }
    mType = source.readInt();
    mbIsSupportedUri = source.readInt() > 0;
  }

  /**
   * May open streams and query the database, hence the worker-thread requirement; it always runs
   * the cache check.
   */
  @WorkerThread
  public Attachment(Context context, int type, String metaInfo, DraftResource inRes) throws IOException {
    this(context, type, metaInfo, inRes, true);
  }

  /**
   * @param isChecked whether to check that an image resource is cached
   */
  public Attachment(Context context, int type, String metaInfo, DraftResource inRes, boolean isChecked)
      throws IOException {
    // Copies an existing draft resource and does not run init(), so the hash, file name and length
    // come from inRes.
    super(inRes);
    mType = type;
    mContext = context;

    mMetaInfo = metaInfo;

    // Decided from the mime type, not from mType, because the type may still be unknown here.
    boolean isImage = !TextUtils.isEmpty(inRes.mMime) && inRes.mMime.startsWith("image/");
    // check resource file and signature
    if (isChecked && !inRes.mbCached && isImage && inRes.getAccount() != null) { // check if res is cached
      // For an uncached image with an account, opening the stream proves the data is readable; a
      // null stream aborts construction with an IOException.
      InputStream in = mContext.getContentResolver().openInputStream(inRes.getUri());
      if (null == in) {
        throw new IOException("res not cached");
      } else {
        // The stored resource is looked up only to copy an ink signature, which later makes
        // findType() return TYPE_INK.
        Resource res = DraftEditHelper.getResource(inRes.getAccount(), inRes.mGuid, inRes.mIsLinked);
        try {
          in.close();
        } catch (IOException e) {
          LOGGER.error("Attachment()", e);
        }

        if (null != res && null != res.mInkSignature) {
          mInkSignature = res.mInkSignature;
          LOGGER.debug("Attachment(): found new ink, assigning ink");
        }
      }
    }

    // Runs after the ink signature check so a resource with a signature becomes TYPE_INK.
    if (mType == TYPE_UNKNOWN) {
      mType = findType();
    }

    if (mMetaInfo == null) {
      String fs = Utils.getFriendlySize(mLength);
      if (fs != null) {
        mMetaInfo = fs;
      }
    }

    // Dimensions are decoded only when the copied resource has no width; any failure is logged and
    // leaves width and height at zero.
    if (mWidth == 0 && isImage) {
      try {
        String noteGuid = mNoteGuid;
        BitmapFactory.Options opts;
        // Reads of an Evernote URI belonging to a note happen while that note's editing lock is
        // held; the finally block releases it even if decoding throws.
        if (Utils.isEvernoteUri(getUri()) && noteGuid != null) {
          try {
            DraftManager.getInstance().lockEditing(noteGuid);
            opts = BitmapHelper.getImageDimensions(mContext, getUri());
          } finally {
            DraftManager.getInstance().unlockEditing(noteGuid);
          }
        } else {
          opts = BitmapHelper.getImageDimensions(mContext, getUri());
        }
        if (opts != null) {
          mWidth = opts.outWidth;
          mHeight = opts.outHeight;
        }
      } catch (Exception ex) {
        LOGGER.error("exception while reading width/height", ex);
      }
    }
  }

  public Attachment(Context context, Uri uri, String mime) throws IOException {
    this(context, uri, Attachment.TYPE_UNKNOWN, null, mime, -1, null, null);
  }

  public Attachment(Context context, Uri uri, int type, String mime) throws IOException {
    this(context, uri, type, null, mime, -1, null, null);
  }

  /**
   * Builds from a raw URI; a length of -1 means unknown and is later filled from the provider, the
   * file or FileUtils.getFileLength.
   */
  public Attachment(Context context, Uri uri, int assetType, String filename, String newMimeType,
      long length, String desc, byte[] hash) throws IOException {
    super(uri, hash, newMimeType);
    mType = assetType;
    mFileName = filename;
    mMetaInfo = desc;
    mLength = length;
    mContext = context;
    init();
  }

  /**
   * Copies inRes, then overrides mime, type, name, length and description before init() derives
   * whatever is still missing.
   */
  public Attachment(Context context, DraftResource inRes, int assetType, String filename, String newMimeType,
      long length, String desc) throws IOException {
    super(inRes);

    mMime = newMimeType;
    mType = assetType;
    mFileName = filename;
    mMetaInfo = desc;
    mLength = length;
    mContext = context;
    init();
  }

  /**
   * Drops the context and recycles the thumbnail; methods that read mContext, such as getBitmap
   * and init, need it set again after this.
   */
  public void clean() {
    mContext = null;
    if (mBitmap != null && !mBitmap.isRecycled()) {
      mBitmap.recycle();
      mBitmap = null;
    }
  }

  /**
   * Checks run in order and the first match wins: an ink signature beats any mime, an empty mime
   * gives TYPE_FILE, then image, audio and video prefixes, then document substrings, then
   * archives. For example "image/png" gives TYPE_IMAGE and "application/pdf" gives TYPE_DOCUMENT.
   */
  public final int findType() {
    if (mInkSignature != null) {
      return Attachment.TYPE_INK;
    } else if (TextUtils.isEmpty(mMime)) {
      return Attachment.TYPE_FILE;
    } else if (mMime.startsWith("image/")) {
      return Attachment.TYPE_IMAGE;
    } else if (mMime.startsWith("audio/")) {
      return Attachment.TYPE_AUDIO;
    } else if (mMime.startsWith("video/")) {
      return Attachment.TYPE_VIDEO;
    } else if (mMime.contains("pdf") || mMime.contains("ms-excel") || mMime.contains("ms-powerpoint")
        || mMime.contains("ms-project") || mMime.contains("msword") || mMime.contains("text/plain")
        || mMime.contains("text/richtext")) {
      return Attachment.TYPE_DOCUMENT;
    } else if (MimeUtil.isArchive(mMime)) {
      return Attachment.TYPE_ARCHIVE;
    } else {
      return Attachment.TYPE_FILE;
    }
  }

  /**
   * Evernote URIs always use the Evernote projection whatever the type; file, document, archive
   * and unknown types get null.
   */
  public final String[] getSupportedProjection() {
    if (Utils.isEvernoteUri(getUri())) {
      return Projection.Evernote;
    }

    switch (mType) {
    case Attachment.TYPE_NEW_VOICE:
    case Attachment.TYPE_AUDIO: {
      return Projection.Audio;
    }
    case Attachment.TYPE_NEW_VIDEO:
    case Attachment.TYPE_VIDEO: {
      return Projection.Video;
    }
    case Attachment.TYPE_NEW_SKITCH:
    case Attachment.TYPE_NEW_POST_IT:
    case Attachment.TYPE_NEW_IMAGE:
    case Attachment.TYPE_IMAGE:
    case Attachment.TYPE_INK: {
      return Projection.Images;
    }
    default: {
      return null;
    }
    }
  }

  /**
   * Decodes only the image bounds through BitmapHelper, holding the note's editing lock for
   * Evernote URIs with a note GUID.
   */
  public final BitmapFactory.Options getBitmapOptions() throws IOException {
    String noteGuid = mNoteGuid;
    if (Utils.isEvernoteUri(getUri()) && noteGuid != null) {
      try {
        DraftManager.getInstance().lockEditing(noteGuid);
        return BitmapHelper.getImageDimensions(mContext, getUri());
      } finally {
        DraftManager.getInstance().unlockEditing(noteGuid);
      }
    } else {
      return BitmapHelper.getImageDimensions(mContext, getUri());
    }
  }

  public final int findCorrectiveRotation() throws IOException {
    BufferedInputStream bis = new BufferedInputStream(mContext.getContentResolver().openInputStream(getUri()), 1024 * 8);
    if (!advancePast(bis, new byte[] {})) {
      // Incorrect header
      return -1;
    }
    // 'M' (0x4d) marks big-endian (Motorola) byte order
    boolean bigEndian = bis.read() == 0x4d;
    bis.read(); // skip the second byte order byte
    byte[] tiffHeader;
    if (bigEndian) {
      tiffHeader = new byte[] {};
    } else {
      tiffHeader = new byte[] {};
    }
    boolean foundTIFFHeader = advancePast(bis, tiffHeader);
    if (!foundTIFFHeader) {
      return -1;
    }
    int leftRet = bis.read();
    int rightRet = bis.read();
    int conjoined;
    if (bigEndian) {
      conjoined = leftRet << 8 | rightRet;
    } else {
      conjoined = rightRet << 8 | leftRet;
    }
    return INVERSE_ORIENTATIONS[conjoined];
  }

  /**
   * Reads one byte at a time and counts consecutive bytes equal to the pattern; any other byte
   * resets the count to zero. On true the stream is left just past the pattern, and on false it
   * has been read to the end.
   */
  public final boolean advancePast(InputStream is, byte[] pattern) throws IOException {
    int byteRead, matched = 0;
    while ((byteRead = is.read()) != -1) {
      if (byteRead == pattern[matched]) {
        if (++matched == pattern.length) {
          return true;
        }
      } else {
        matched = 0;
      }
    }
    return false;
  }

  public int getType() {
    return mType;
  }

  public void setMark(List<RecordMark> mark) {
    this.mark = mark;
  }

  public List<RecordMark> getMark() {
    return mark;
  }

  /**
   * Requests the thumbnail with BITMAP_WIDTH as both bounds.
   */
  public Bitmap getBitmap() {
    return getBitmap(Attachment.BITMAP_WIDTH, Attachment.BITMAP_WIDTH);
  }

  /**
   * Cheap way to make showing the edit controls snappy.
   *
   * @return Bitmap of properly scaled width, or null
   */
  public Bitmap getCachedScreenSizedBitmap() {
    // Returns the cached bitmap only when it was last decoded at exactly the screen width, which
    // getScreenSizedBitmap requests when the image is wider than the screen or fitTo stretches it;
    // otherwise null, without decoding anything.
    int screenWidth = (int) Utils.getScreenWidth();
    if (mBitmap != null) {
      if (mLastBitmapWidth == screenWidth) {
        return mBitmap;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * get thumbnail bitmap created using XML sizes for this device's dpi
   */
  public synchronized Bitmap getBitmap(int boundedWidth, int boundedHeight) {
    // A repeat call with the same bounds returns the cached bitmap without decoding again.
    if (mBitmap != null && mLastBitmapWidth == boundedWidth && mLastBitmapHeight == boundedHeight) {
      return mBitmap;
    }
    try {
      // The bounds are recorded before decoding, so after a failed decode a later call with the
      // same bounds returns whatever mBitmap then holds.
      mLastBitmapWidth = boundedWidth;
      mLastBitmapHeight = boundedHeight;
      // Halves decoding only for large requests; for example bounds of 1080 by 720 give 2 and 300
      // by 300 give 1. It is used only by the video branch.
      int sampleSize = boundedWidth > 500 || boundedHeight > 500 ? 2 : 1;
      switch (mType) {
      case Attachment.TYPE_NEW_SKITCH:
      case Attachment.TYPE_NEW_POST_IT:
      case Attachment.TYPE_NEW_IMAGE:
      case Attachment.TYPE_IMAGE:
      case Attachment.TYPE_INK: {
        String noteGuid = mNoteGuid;
        if (Utils.isEvernoteUri(getUri()) && noteGuid != null) {
          try {
            DraftManager.getInstance().lockEditing(noteGuid);
            mBitmap = BitmapHelper.getInstance().getFileUriThumbBitmap(mContext, getUri(), boundedWidth, boundedHeight,
                mWidth, mHeight, mCorrectiveRotation);
          } finally {
            DraftManager.getInstance().unlockEditing(noteGuid);
          }
        } else {
          mBitmap = BitmapHelper.getInstance().getFileUriThumbBitmap(mContext, getUri(), boundedWidth, boundedHeight,
              mWidth, mHeight, mCorrectiveRotation);
        }
        // A failed image decode falls back to the generic picture icon so the editor always has
        // something to draw.
        if (mBitmap == null) {
          LOGGER.info("getBitmap()::Bitmap was null");
          mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_thumb_picture);
        }
        break;
      }
      case Attachment.TYPE_NEW_VOICE:
      case Attachment.TYPE_AUDIO: {
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
            R.drawable.ic_attachment_audio);
        break;
      }
      case Attachment.TYPE_NEW_VIDEO:
      case Attachment.TYPE_VIDEO: {
        String noteGuid = mNoteGuid;
        // Video frames are decoded only when isSupportedUri() accepted the URI; otherwise the
        // video icon is used.
        if (mbIsSupportedUri) {
          if (Utils.isEvernoteUri(getUri()) && noteGuid != null) {
            try {
              DraftManager.getInstance().lockEditing(noteGuid);
              mBitmap = BitmapHelper.getInstance().getOptimisedUriThumbBitmap(mAccount, mContext, getUri(), sampleSize,
                  boundedWidth, boundedHeight);
            } finally {
              DraftManager.getInstance().unlockEditing(noteGuid);
            }
          } else {
            mBitmap = BitmapHelper.getInstance().getOptimisedUriThumbBitmap(mAccount, mContext, getUri(),
                sampleSize, boundedWidth, boundedHeight);
          }
        }
        if (mBitmap == null) {
          LOGGER.info("getBitmap()::Bitmap was null");
          mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
              R.drawable.ic_attachment_video);
        }
        break;
      }
      case Attachment.TYPE_FILE:
      case Attachment.TYPE_DOCUMENT: {
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_file);
        break;
      }
      case Attachment.TYPE_ARCHIVE: {
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_zip);
        break;
      }
      // Unknown types decode nothing and leave mBitmap as it was.
      default:
        break;
      }
    } catch (Exception ex) {
      LOGGER.error("getThumbBitmap()::ex" + ex.toString(), ex);
    } catch (OutOfMemoryError err) {
      LOGGER.error("getThumbBitmap()::er" + err.toString(), err);
    }
    return mBitmap;
  }

  public Bitmap getScreenSizedBitmap() {
    return getScreenSizedBitmap(false);
  }

  /**
   * Scales the height to match the screen width. For example, a 1080-pixel screen and a 2160 by
   * 1440 image give a scale factor of 2.0 and a request of 1080 by 720; with fitTo, a 540 by 400
   * image gives 0.5 and a request of 1080 by 800. Otherwise the image's own width is requested,
   * and a zero width requests 0 by mHeight.
   */
  public Bitmap getScreenSizedBitmap(boolean fitTo) {
    int screenWidth = (int) Utils.getScreenWidth();
    int imageWidth = mWidth;
    int imageHeight = mHeight;
    if (imageWidth > 0 && (imageWidth > screenWidth || (fitTo && screenWidth > imageWidth))) {
      // scale the height so the image fits the screen width
      float scaleFactor = (float) imageWidth / screenWidth;
      imageHeight /= scaleFactor;
    } else {
      screenWidth = imageWidth;
    }
    return getBitmap(screenWidth, imageHeight);
  }

  /**
   * A null URI, or one whose text is "null", clears the URI and returns before any other field is
   * filled.
   */
  public final void init() throws IOException {
    if (getUri() == null || getUri().toString().equals("null")) {
      setUri(null);
      return;
    }

    // The mime is resolved first because findType() and the later branches depend on it.
    if (TextUtils.isEmpty(mMime)) {
      mMime = MimeUtil.mimeTypeForUri(getUri(), mContext);
    }

    if (mType == TYPE_UNKNOWN) {
      mType = findType();
    }

    // Draft-backed resources, which have a note GUID, are hashed through DraftFileUtils, and other
    // URIs through FileUtils.
    if (mResourceHash == null) {
      if (mNoteGuid != null) {
        mResourceHash = DraftFileUtils.getMD5(mNoteGuid, Evernote.getEvernoteApplicationContext(), getUri());
      } else {
        mResourceHash = FileUtils.getMD5(Evernote.getEvernoteApplicationContext(), getUri());
      }
    }

    Cursor cur = null;
    // isSupportedUri() also sets mbIsSupportedUri as a side effect, which later controls video
    // thumbnails.
    if (isSupportedUri(mType)) {
      String[] projection = getSupportedProjection();
      try {
        String fileNameCol;
        String mimeCol;
        String displayNameCol;
        String sizeCol;

        // The Evernote provider names its columns differently from MediaStore, so the lookup keys
        // are chosen per URI kind.
        if (Utils.isEvernoteUri(getUri())) {
          fileNameCol = "filename";
          mimeCol = "mime";
          sizeCol = "length";
          displayNameCol = "filename";
        } else {
          fileNameCol = MediaStore.MediaColumns.TITLE;
          mimeCol = MediaStore.MediaColumns.MIME_TYPE;
          sizeCol = MediaStore.MediaColumns.SIZE;
          displayNameCol = MediaStore.MediaColumns.DISPLAY_NAME;
        }
        if (Utils.isEvernoteUri(getUri())) {
          // Without an account no Evernote query is made, and the null cursor sends this URI down
          // the local-file branch below.
          cur = mAccount == null ? null : mAccount.getQueryHelper().query(getUri(), projection, null, null, null);
        } else {
          cur = mContext.getContentResolver().query(getUri(), projection, null, null, null);
        }
        if (cur != null) {
          if (cur.moveToFirst() && cur.getCount() > 0) {
            // A file name given by the caller is kept; the display name is tried before the title.
            if (TextUtils.isEmpty(mFileName)) {
              // Try to fill from the display name column
              mFileName = Utils.getStringFromCursor(cur, displayNameCol);

              if (TextUtils.isEmpty(mFileName)) {
                // fall back to the title
                mFileName = Utils.getStringFromCursor(cur, fileNameCol);
              }
            }

            String mimeType = Utils.getStringFromCursor(cur, mimeCol);
            if (!TextUtils.isEmpty(mimeType)) {
              mMime = MimeUtil.updateMime(mimeType);
            }
            // A missing or non-numeric size makes parseLong throw; the outer catch logs it and the
            // width, height and friendly size are left unset.
            mMetaInfo = Utils.getStringFromCursor(cur, sizeCol);
            mLength = Long.parseLong(mMetaInfo);
            if (isImage()) {
              mWidth = Utils.getIntFromCursor(cur, "width");
              mHeight = Utils.getIntFromCursor(cur, "height");
            }
            String fs = Utils.getFriendlySize(mLength);
            if (fs != null) {
              mMetaInfo = fs;
            }
          } else {
            //failed to move to first position, the result is empty
          }
        } else {
          // Without a cursor, the URI path is treated as a local file for the name, the
          // extension-based mime, the length and the image bounds.
          File fi = new File(mUri.getPath());
          // fill in data natively
          if (TextUtils.isEmpty(mFileName)) {
            mFileName = fi.getName();
          }
          if (TextUtils.isEmpty(mMime)) {
            mMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(mUri.getPath()));
          }
          if (mLength < 0) {
            mLength = fi.length();
          }
          if (TextUtils.isEmpty(mMetaInfo)) {
            mMetaInfo = Long.toString(mLength);
          }
          if (isImage()) {
            // Bounds-only decoding reads the image header without allocating pixel memory.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(mUri.getPath()).getAbsolutePath(), opts);
            mWidth = opts.outWidth;
            mHeight = opts.outHeight;
          }
        }
      } catch (Exception ex) {
        LOGGER.error("Attachment()::exception=", ex);
      } finally {
        if (cur != null) {
          cur.close();
        }
      }
    }

    // fill in various fields based on the type
    switch (mType) {
    case Attachment.TYPE_AUDIO:
    case Attachment.TYPE_NEW_VOICE: {
      if (TextUtils.isEmpty(mFileName)) {
        if (getUri().getScheme().toLowerCase().equals("file")) {
          mFileName = StringUtils.lastPathComponent(getUri().getPath());
        }
        if (TextUtils.isEmpty(mFileName)) {
          mFileName = mContext.getResources().getString(R.string.audio_clip);
        }
      }
    }
    case Attachment.TYPE_VIDEO:
    case Attachment.TYPE_NEW_VIDEO: {
      if (TextUtils.isEmpty(mFileName)) {
        if (getUri().getScheme().toLowerCase().equals("file")) {
          mFileName = StringUtils.lastPathComponent(getUri().getPath());
        }
        if (TextUtils.isEmpty(mFileName)) {
          mFileName = mContext.getResources().getString(R.string.video_clip);
        }
      }
      // -1 means no length was supplied or found, so the length is read from the URI.
      if (mLength == -1) {
        mLength = FileUtils.getFileLength(mContext, getUri());
      }
      // A numeric meta info is treated as milliseconds. For example, 45000 becomes "45 Secs",
      // 150000 becomes "2 Mins" and 7200000 becomes "2". A friendly size string from the cursor
      // fails the parse and is kept unchanged.
      if (!TextUtils.isEmpty(mMetaInfo)) {
        try {
          int duration = Integer.parseInt(mMetaInfo);

          if (duration < 60000) {
            duration /= 1000;
            mMetaInfo = duration + " Secs";
          } else if (duration < 3600000) {
            duration /= 60000;
            mMetaInfo = duration + " Mins";
          } else {
            duration /= 3600000;
            mMetaInfo = duration + "";
          }

        } catch (Exception e) {
          // nothing to do
        }
      } else {
        mMetaInfo = Utils.getFriendlySize(mLength);
      }
      break;
    }
    case Attachment.TYPE_FILE:
    case Attachment.TYPE_DOCUMENT:
    case Attachment.TYPE_ARCHIVE: {
      // The extra query is skipped when a name already exists, for file URIs and for ink data.
      if (!TextUtils.isEmpty(mFileName)
          || getUri().getScheme().toLowerCase().equals("file")
          || TextUtils.equals(mMime, "application/vnd.evernote.ink")) {
        // do nothing
      } else {
        String[] projection = new String[] {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        Cursor c = null;
        try {
          if (Utils.isEvernoteUri(getUri())) {
            c = mAccount == null ? null : mAccount.getQueryHelper().query(getUri(), projection, null, null, null);
          } else {
            c = mContext.getContentResolver().query(getUri(), projection, null, null, null);
          }
          if (c != null && c.moveToFirst() && c.getCount() > 0) {
            // Columns are read by index, matching the two-column projection above: display name,
            // then size.
            mFileName = c.getString(0);
            mMetaInfo = c.getString(1);
            mLength = Long.parseLong(mMetaInfo);
            String fs = Utils.getFriendlySize(mLength);
            if (fs != null) {
              mMetaInfo = fs;
            }
          }
        } catch (Exception e) {
          LOGGER.error("Attachment()::exception=" + e.toString(), e);
        } finally {
          if (c != null) {
            c.close();
          }
        }
      }
      if (TextUtils.isEmpty(mFileName)) {
        // The last segment of the URI text is URL-decoded, so "My%20Report.pdf" becomes "My
        // Report.pdf"; an empty segment falls back to the generic file string.
        mFileName = StringUtils.lastPathComponent(getUri().toString());
        if (TextUtils.isEmpty(mFileName)) {
          mFileName = mContext.getResources().getString(R.string.file);
        } else {
          try {
            mFileName = URLDecoder.decode(mFileName, "UTF-8");
          } catch (UnsupportedEncodingException ex) {
            LOGGER.error("Attachment()::implementation error -- passed invalid encoding");
          }
        }
      }
      if (mLength == -1) {
        mLength = FileUtils.getFileLength(mContext, getUri());
      }
      if (TextUtils.isEmpty(mMetaInfo)) {
        mMetaInfo = Utils.getFriendlySize(mLength);
      }
      break;
    }
    // The ink, skitch and post-it cases fall through into the image handling; each sets its
    // default name only if none exists, so the first applicable default wins.
    case Attachment.TYPE_INK:
      if (TextUtils.isEmpty(mFileName)) {
        mFileName = mContext.getResources().getString(R.string.handwriting);
      }
    case Attachment.TYPE_NEW_SKITCH:
      if (TextUtils.isEmpty(mFileName)) {
        mFileName = mContext.getResources().getString(R.string.skitch);
      }
    case Attachment.TYPE_NEW_POST_IT:
      if (TextUtils.isEmpty(mFileName)) {
        mFileName = mContext.getResources().getString(R.string.post_it);
      }
    case Attachment.TYPE_NEW_IMAGE:
    case Attachment.TYPE_IMAGE: {
      BitmapFactory.Options opts = null;
      if (MimeUtil.endsWithWildcard(mMime)) {
        try {
          opts = getBitmapOptions();
          mMime = MimeUtil.replaceWildcard(mMime, opts.outMimeType);
        } catch (Exception e) {
          LOGGER.error("exception while reading mime type", e);
        }
      }

      if (mWidth == 0) {
        try {
          // Bounds decoded for the mime step are reused, so the image is decoded at most once
          // here.
          if (opts == null) {
            opts = getBitmapOptions();
          }
          if (opts != null) {
            mWidth = opts.outWidth;
            mHeight = opts.outHeight;
          }
        } catch (Exception ex) {
          LOGGER.error("exception while reading width/height", ex);
        }
      }
      if (TextUtils.isEmpty(mFileName)) {
        mFileName = mContext.getResources().getString(R.string.picture);
      }

      try {
        if (mLength == -1) {
          mLength = FileUtils.getFileLength(mContext, getUri());
        }
      } catch (Exception e) {
        LOGGER.error("exception while open file: ", e);
      }

      try {
        if (TextUtils.isEmpty(mMetaInfo)) {
          mMetaInfo = Utils.getFriendlySize(mLength);
        }
      } catch (Exception e) {
        LOGGER.error("exception while getFriendlySize: ", e);
      }
      break;
    }
    default:
      break;
    }

    // Ensure a proper file extension is on the file name
    if (!TextUtils.isEmpty(mMime) && TextUtils.isEmpty(StringUtils.pathExtensionForFilename(mFileName))) {
      String extension = MimeUtil.getExtensionForMimeType(mMime) == null ? mMime : MimeUtil.getExtensionForMimeType(mMime);
      mFileName += "." + extension;
    }
    LOGGER.debug("Attachment()::mFileName=" + mFileName + " mMetaInfo=" + mMetaInfo);
  }

  /**
   * Evernote URIs are always supported. Otherwise the URI must match the media kind of the type,
   * and video also accepts file URIs. Files and other types add nothing, and the returned flag
   * keeps any earlier true.
   */
  public final boolean isSupportedUri(int type) {
    if (Utils.isEvernoteUri(getUri())) {
      mbIsSupportedUri = true;
      return true;
    }

    switch (type) {

    case Attachment.TYPE_NEW_VIDEO:
    case Attachment.TYPE_VIDEO: {
      if (Utils.isVideoUri(getUri()) || Utils.isFileUri(getUri())) {
        mbIsSupportedUri = true;
      }
      break;
    }
    case Attachment.TYPE_NEW_VOICE:
    case Attachment.TYPE_AUDIO: {
      if (Utils.isAudioUri(getUri())) {
        mbIsSupportedUri = true;
      }
      break;
    }
    case Attachment.TYPE_NEW_IMAGE:
    case Attachment.TYPE_NEW_POST_IT:
    case Attachment.TYPE_NEW_SKITCH:
    case Attachment.TYPE_IMAGE:
    case Attachment.TYPE_INK: {
      if (Utils.isImageUri(getUri())) {
        mbIsSupportedUri = true;
      }
      break;
    }
    case Attachment.TYPE_FILE:
    default: {
      break;
    }
    }
    return mbIsSupportedUri;
  }

  /**
   * True for local files outside the cache that are not magic-image URIs, and for Evernote or
   * MediaStore URIs.
   */
  public boolean hasPermanentAccess() {
    Uri uri = getUri();
    return (Utils.isFileUri(uri) && !Utils.isCacheUri(uri) && !MagicImageFileHelper.isMagicUri(mContext, uri))
        || Utils.isEvernoteUri(uri) || Utils.isMediaStoreUri(uri);
  }

  /**
   * The same five types that use the image projection and the image thumbnail branch.
   */
  public boolean isImage() {
    return mType == Attachment.TYPE_INK || mType == Attachment.TYPE_IMAGE || mType == Attachment.TYPE_NEW_IMAGE
        || mType == Attachment.TYPE_NEW_SKITCH || mType == Attachment.TYPE_NEW_POST_IT;
  }

  @Nullable
  public com.evernote.util.JSONBuilder toCommonEditorJson(boolean isForInternalHash) {
    if (mResourceHash == null) {
      return null;
    } else {
      return toCommonEditorJson(hashString(),false, true, isForInternalHash);
    }
  }

  public JsonObject toCommonEditorGsonJson(String webHash, boolean debugMode, boolean isOverflowEnabled,
      boolean isFullSize) {
    JsonObject mediaObject = new JsonObject();

    Uri uri;
    // Ink resources with an account point at the ink data URI for their GUID instead of the stored
    // URI.
    if (TextUtils.equals(mMime, "application/vnd.evernote.ink") && mAccount != null) {
      uri = EvernoteContract.ResourceDataUris.ink(mAccount.getUserId(), debugMode, mGuid);
    } else {
      uri = getUri();
    }

    // TIFF is reported to the editor as a text/plain file attachment, so it takes the non-image
    // branch below.
    boolean isTiff = "image/tiff".equalsIgnoreCase(mMime);

    // General details
    mediaObject.addProperty("", webHash);
    mediaObject.addProperty("name", webHash);
    mediaObject.addProperty("hash", webHash);
    mediaObject.addProperty("mime", isTiff ? "text/plain" : mMime);
    mediaObject.addProperty("url", uri.toString());
    mediaObject.addProperty("attachment_type", Integer.valueOf(isTiff ? TYPE_FILE : mType));

    // Each mark becomes a text and time object; one that fails to convert is skipped and its stack
    // trace printed.
    if (mark!=null && mark.size()>0) {
      JsonArray jsonArray = new JsonArray();
      for (RecordMark recordMark : mark) {
        try {
          JsonObject json = new JsonObject();
          json.addProperty("text", recordMark.getText());
          json.addProperty("time", Float.valueOf(recordMark.getTime()));
          jsonArray.add(json);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      mediaObject.add("mark", jsonArray);
    }

    boolean isInkType = TextUtils.equals(mMime, "application/vnd.evernote.ink");
    boolean isRealImage = MimeUtil.isImage(mMime) && !isTiff || isInkType;

    if (isRealImage) {
      mediaObject.addProperty("width", Integer.valueOf(mWidth));
      mediaObject.addProperty("height", Integer.valueOf(mHeight));
      mediaObject.addProperty("filename", mFileName);
      mediaObject.addProperty("filesize", Long.valueOf(mLength));
    } else {
      // Non-image attachments get icon URLs from AndroidDisplayAdapter in place of dimensions.
      String icon = AndroidDisplayAdapter.getResourceIconStatic(mMime);

      mediaObject.addProperty("thumbnailURL", icon);
      mediaObject.addProperty("contextURL", "content://com.obnevio.everconnection.yinxiangprovider/overflowicon");

      String defaultActionIcon = AndroidDisplayAdapter.getDefaultActionIconStatic(mMime, isOverflowEnabled);

      mediaObject.addProperty("defaultActionURL", defaultActionIcon);
      mediaObject.addProperty("filename", mFileName);
      // Without full size the filesize is the display text in mMetaInfo; with it, the numeric byte
      // length.
      if (!isFullSize) {
        mediaObject.addProperty("filesize", mMetaInfo);
      } else {
        mediaObject.addProperty("filesize", Long.valueOf(mLength));
      }
    }

    return mediaObject;
  }

  /**
   * Builds the same fields as toCommonEditorGsonJson, but with JSONBuilder and org.json types.
   */
  public JSONBuilder toCommonEditorJson(String webHash, boolean debugMode, boolean isOverflowEnabled,
      boolean isFullSize) {
    JSONBuilder mediaObject = JSONBuilder.start();

    Uri uri;
    if (TextUtils.equals(mMime, "application/vnd.evernote.ink") && mAccount != null) {
      uri = EvernoteContract.ResourceDataUris.ink(mAccount.getUserId(), debugMode, mGuid);
    } else {
      uri = getUri();
    }

    boolean isTiff = "image/tiff".equalsIgnoreCase(mMime);

    // General details
    mediaObject//
        .put("", webHash)//
        .put("name", webHash)//
        .put("hash", webHash)//
        .put("mime", isTiff ? "text/plain" : mMime)//
        .put("url", uri)//
        .put("attachment_type", isTiff ? TYPE_FILE : mType);

    if (mark!=null && mark.size()>0) {
      mediaObject.put("mark",mark);
      // The final "mark" value is an array of text and time objects; an entry that throws a
      // JSONException is skipped.
      JSONArray jsonArray = new JSONArray();
      for (RecordMark recordMark : mark) {
        try {
          JSONObject json = new JSONObject();
          json.put("text", recordMark.getText());
          json.put("time", recordMark.getTime());
          jsonArray.put(json);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      mediaObject.put("mark", jsonArray);
    }

    boolean isInkType = TextUtils.equals(mMime, "application/vnd.evernote.ink");
    boolean isRealImage = MimeUtil.isImage(mMime) && !isTiff || isInkType;

    // Real images and ink carry dimensions and the numeric length; other files get icons and the
    // filesize chosen by isFullSize.
    if (isRealImage) {
      mediaObject//
          .put("width", mWidth)//
          .put("height", mHeight)//
          .put("filename", mFileName)//
          .put("filesize", mLength);
    } else {
      String icon = AndroidDisplayAdapter.getResourceIconStatic(mMime);

      mediaObject.put("thumbnailURL", icon);
      mediaObject.put("contextURL", "content://com.obnevio.everconnection.yinxiangprovider/overflowicon");

      String defaultActionIcon = AndroidDisplayAdapter.getDefaultActionIconStatic(mMime, isOverflowEnabled);

      mediaObject.put("defaultActionURL", defaultActionIcon);
      mediaObject.put("filename", mFileName);
      if (!isFullSize) {
        mediaObject.put("filesize", mMetaInfo);
      } else {
        mediaObject.put("filesize", mLength);
      }
    }

    return mediaObject;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    if (mMetaInfo != null) {
      dest.writeInt(1);
      dest.writeString(mMetaInfo);
    } else {
      dest.writeInt(0);
    }
    dest.writeInt(mType);
    dest.writeInt(mbIsSupportedUri ? 1 : 0);
  }

  /**
   * Rebuilds attachments through the Parcel constructor.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<Attachment>() {

    @Override
    public Attachment createFromParcel(Parcel in) {
      return new Attachment(in);
    }

    @Override
    public Attachment[] newArray(int size) {
      return new Attachment[size];
    }
  };
}
