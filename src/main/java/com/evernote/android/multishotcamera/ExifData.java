/*
 * Caches a photo file's EXIF attributes as strings in a Bundle and builds tools on that cache:
 * reading the cache from the file, copying it onto another image, and erasing chosen tags (the GPS
 * ones in particular) from the file. A static scan also finds the rotation angle in raw JPEG bytes
 * without touching any cache. The public constructor fills the Bundle at once by reading the file.
 * The parcel route restores the Bundle and path as they were written, without rereading the file.
 * After eraseAttributes saves, the cache is reread so it matches the file again.
 */
package com.evernote.android.multishotcamera;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.magic.image.ImageMode;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class ExifData implements Parcelable {
   /**
    * Tag names that readExif asks ExifInterface for; a tag not listed here is never read from the
    * file.
    */
   private static final String[] TAGS = new String[]{"Artist", "BitsPerSample", "Compression", "Copyright", "DateTime", "ImageDescription", "ImageLength", "ImageWidth", "JPEGInterchangeFormat", "JPEGInterchangeFormatLength", "Make", "Model", "Orientation", "PhotometricInterpretation", "PlanarConfiguration", "PrimaryChromaticities", "ReferenceBlackWhite", "ResolutionUnit", "RowsPerStrip", "SamplesPerPixel", "Software", "StripByteCounts", "StripOffsets", "TransferFunction", "WhitePoint", "XResolution", "YCbCrCoefficients", "YCbCrPositioning", "YCbCrSubSampling", "YResolution", "ApertureValue", "BrightnessValue", "CFAPattern", "ColorSpace", "ComponentsConfiguration", "CompressedBitsPerPixel", "Contrast", "CustomRendered", "DateTimeDigitized", "DateTimeOriginal", "DeviceSettingDescription", "DigitalZoomRatio", "ExifVersion", "ExposureBiasValue", "ExposureIndex", "ExposureMode", "ExposureProgram", "ExposureTime", "FNumber", "FileSource", "Flash", "FlashEnergy", "FlashpixVersion", "FocalLength", "FocalLengthIn35mmFilm", "FocalPlaneResolutionUnit", "FocalPlaneXResolution", "FocalPlaneYResolution", "GainControl", "ISOSpeedRatings", "ImageUniqueID", "LightSource", "MakerNote", "MaxApertureValue", "MeteringMode", "NewSubfileType", "OECF", "PixelXDimension", "PixelYDimension", "RelatedSoundFile", "Saturation", "SceneCaptureType", "SceneType", "SensingMethod", "Sharpness", "ShutterSpeedValue", "SpatialFrequencyResponse", "SpectralSensitivity", "SubfileType", "SubSecTime", "SubSecTimeDigitized", "SubSecTimeOriginal", "SubjectArea", "SubjectDistance", "SubjectDistanceRange", "SubjectLocation", "UserComment", "WhiteBalance", "GPSAltitude", "GPSAltitudeRef", "GPSAreaInformation", "GPSDOP", "GPSDateStamp", "GPSDestBearing", "GPSDestBearingRef", "GPSDestDistance", "GPSDestDistanceRef", "GPSDestLatitude", "GPSDestLatitudeRef", "GPSDestLongitude", "GPSDestLongitudeRef", "GPSDifferential", "GPSImgDirection", "GPSImgDirectionRef", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "GPSMapDatum", "GPSMeasureMode", "GPSProcessingMethod", "GPSSatellites", "GPSSpeed", "GPSSpeedRef", "GPSStatus", "GPSTimeStamp", "GPSTrack", "GPSTrackRef", "GPSVersionID", "InteroperabilityIndex", "ThumbnailImageLength", "ThumbnailImageWidth", "DNGVersion", "DefaultCropSize", "ThumbnailImage", "PreviewImageStart", "PreviewImageLength", "AspectFrame", "SensorBottomBorder", "SensorLeftBorder", "SensorRightBorder", "SensorTopBorder", "ISO", "JpgFromRaw"};
   /**
    * Tags that writeExif copies for any mode other than PHOTO, used in place of the whole cache.
    */
   private static final List<String> TRANSFORMED_PHOTO_TAGS = Arrays.asList("DateTime", "DateTimeDigitized", "GPSAltitude", "GPSAltitudeRef", "GPSDateStamp", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "GPSProcessingMethod", "GPSTimeStamp", "Make", "Model", "SubSecTime");
   /**
    * Location tags that eraseLocationAttributes removes; the static block builds this unmodifiable
    * list once.
    */
   private static final List<String> GPS_TAGS;
   /**
    * Rebuilds an instance through the private constructor, reading the Bundle first and then the
    * file path, the order in which writeToParcel wrote them.
    */
   public static final Creator<ExifData> CREATOR;
   /**
    * Maps each tag name to its non-empty string value; readExif clears and refills it, and every
    * other instance method reads it.
    */
   private final Bundle mBundle;
   /**
    * File that is read at construction and edited by eraseAttributes; writeExif writes to the path
    * it is given instead.
    */
   private final File mFile;

   /**
    * Returns the rotation in degrees (0, 90, 180 or 270) from the orientation tag of a JPEG byte
    * array. It returns 0 for null input, too little data, a malformed structure or an orientation
    * value other than 1, 3, 6 or 8. It first walks the marker segments to the matching segment,
    * then checks the byte order and scans the entries of the first IFD.
    */
   public static int getOrientation(byte[] jpeg) {
      if(jpeg == null) {
         return 0;
      } else {
         int offset = 0;

         int length;
         // Walk the JPEG markers until the APP1 segment with the EXIF header is found
         while(true) {
            // Needs at least four bytes from offset, the two marker bytes plus a two-byte length;
            // with fewer bytes the walk ends with length 0 and no orientation is reported.
            if(offset + 3 < jpeg.length) {
               int next = offset + 1;
               if((jpeg[offset] & 255) == 255) {
                  int marker = jpeg[next] & 255;
                  // A second 255 is padding, so advance one byte and read the marker from there.
                  if(marker == 255) {
                     offset = next;
                     continue;
                  }

                  next++;
                  // Markers 216 and 1 carry no length field, so skip only the two marker bytes.
                  if(marker == 216 || marker == 1) {
                     offset = next;
                     continue;
                  }

                  if(marker != 217 && marker != 218) {
                     // The segment length is big-endian and counts its own two bytes, so the next
                     // marker sits at next + length; for example, length 16 at next 4 puts the
                     // next marker at 20.
                     length = pack(jpeg, next, 2, false);
                     if(length >= 2) {
                        offset = next + length;
                        if(offset <= jpeg.length) {
                           // A matching segment must be marker 225, at least 8 bytes long, and
                           // start with the expected four-byte constant followed by two zero
                           // bytes. Offset then moves past the length and those six header bytes,
                           // and length drops by the same 8.
                           if(marker == 225 && length >= 8 && pack(jpeg, next + 2, 4, false) == 1165519206 && pack(jpeg, next + 6, 2, false) == 0) {
                              offset = next + 8;
                              length -= 8;
                              break;
                           }

                           continue;
                        }
                     }

                     // Reached when a segment length is below 2 or the segment would run past the
                     // end of the array.
                     Logger.e("Invalid length");
                     return 0;
                  }
               }

               // Reached when the byte at offset is not 255 or the marker is 217 or 218; the
               // search stops here with length 0.
               offset = next;
            }

            length = 0;
            break;
         }

         // The byte-order value and the IFD offset read next take 8 bytes, so a shorter segment
         // cannot hold any entry.
         if(length > 8) {
            int byteOrder = pack(jpeg, offset, 4, false);
            // Only two four-byte constants are accepted: the first makes every later read
            // little-endian, the second big-endian.
            if(byteOrder != 1229531648 && byteOrder != 1296891946) {
               Logger.e("Invalid byte order");
               return 0;
            }

            boolean littleEndian;
            if(byteOrder == 1229531648) {
               littleEndian = true;
            } else {
               littleEndian = false;
            }

            // The IFD offset counts from the start of this data; adding 2 skips the two-byte entry
            // count, so ifdOffset points at the first entry. A value below 10 would overlap the 8
            // bytes just read, and one above length would leave the segment.
            int ifdOffset = pack(jpeg, offset + 4, 4, littleEndian) + 2;
            if(ifdOffset < 10 || ifdOffset > length) {
               Logger.e("Invalid offset");
               return 0;
            }

            int entryOffset = offset + ifdOffset;
            int remaining = length - ifdOffset;
            // The entry count sits in the two bytes just before the first entry.
            int count = pack(jpeg, entryOffset - 2, 2, littleEndian);

            // Each IFD entry is 12 bytes long; tag 274 holds the orientation
            while(count-- > 0 && remaining >= 12) {
               // The value is read from the two bytes at offset 8 within the entry, in the
               // segment's byte order.
               if(pack(jpeg, entryOffset, 2, littleEndian) == 274) {
                  int orientation = pack(jpeg, entryOffset + 8, 2, littleEndian);
                  // Value 1 maps to 0, 3 to 180, 6 to 90 and 8 to 270; any other value is logged
                  // and treated as 0.
                  if(orientation != 1) {
                     if(orientation != 3) {
                        if(orientation != 6) {
                           if(orientation != 8) {
                              Logger.i("Unsupported orientation = %d", new Object[]{Integer.valueOf(orientation)});
                              return 0;
                           } else {
                              return 270;
                           }
                        } else {
                           return 90;
                        }
                     } else {
                        return 180;
                     }
                  } else {
                     return 0;
                  }
               }

               entryOffset += 12;
               remaining -= 12;
            }

            // Reached when the counted entries or the segment's bytes run out without tag 274.
            Logger.i("Orientation not found");
            return 0;
         } else {
            Logger.i("Orientation not found");
            return 0;
         }
      }
   }

   /**
    * Joins length bytes starting at offset into an int, most significant byte first; with
    * littleEndian it starts at the last byte and walks backwards. For example, bytes 0x12 0x34
    * give 0x1234 (4660) big-endian and 0x3412 (13330) little-endian.
    */
   private static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
      int step;
      if(littleEndian) {
         offset += length - 1;
         step = -1;
      } else {
         step = 1;
      }

      int value = 0;
      while(length-- > 0) {
         value = value << 8 | bytes[offset] & 255;
         offset += step;
      }

      return value;
   }

   /**
    * Clears the cache first, then stores each TAGS entry whose value is neither null nor empty. If
    * the file can't be opened, the error is only logged and the cache stays empty.
    */
   private void readExif(File file) {
      try {
         this.mBundle.clear();
         ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
         for(String tag : TAGS) {
            String attribute = exifInterface.getAttribute(tag);
            if(!TextUtils.isEmpty(attribute)) {
               this.mBundle.putString(tag, attribute);
            }
         }
      } catch (IOException e) {
         Logger.e(e);
      }

   }

   /**
    * Removes from the file itself those of the given tags that the cache holds, then rereads the
    * cache. Returns false without touching the file when the file is missing or not a regular
    * file, or when none of the tags are cached; duplicate tags collapse in the set. An IOException
    * from opening or saving propagates, and the cache is then not reread.
    */
   public boolean eraseAttributes(Collection<String> tags) throws IOException {
      if(this.mFile.exists() && this.mFile.isFile()) {
         HashSet<String> presentTags = new HashSet<>();

         for(String tag : tags) {
            if(this.mBundle.containsKey(tag)) {
               presentTags.add(tag);
            }
         }

         if(presentTags.isEmpty()) {
            return false;
         } else {
            ExifInterface exifInterface = new ExifInterface(this.mFile.getAbsolutePath());

            for(String tag : presentTags) {
               // A null value drops the tag from what saveAttributes writes back.
               exifInterface.setAttribute(tag, (String)null);
            }

            exifInterface.saveAttributes();
            // Rereading keeps the cache in step with the file, so erased tags no longer come back
            // from getAttribute.
            this.readExif(this.mFile);
            return true;
         }
      } else {
         Logger.e(new StringBuilder().append("Couldn't erase EXIF tags for ").append(this.mFile).toString());
         return false;
      }
   }

   /**
    * Returns false when no GPS tag is cached, since it relies on eraseAttributes.
    */
   public boolean eraseLocationAttributes() throws IOException {
      return this.eraseAttributes(GPS_TAGS);
   }

   /**
    * Returns null for any tag not in the cache, including tags whose value in the file was empty.
    */
   @Nullable
   public String getAttribute(@NonNull String tag) {
      return this.mBundle.getString(tag);
   }

   public String toString() {
      return new StringBuilder().append("ExifData{").append(this.mBundle).append('}').toString();
   }

   /**
    * Copies cached tags onto the image at path and returns a Bundle of the tags it set. PHOTO
    * copies every cached tag; other modes copy only the TRANSFORMED_PHOTO_TAGS the cache holds. On
    * IOException the error is logged and the Bundle is returned as filled so far, so it can list
    * tags set before a failed save.
    */
   public Bundle writeExif(String path, ImageMode mode) {
      Iterable<String> tags;
      if(mode == ImageMode.PHOTO) {
         tags = this.mBundle.keySet();
      } else {
         tags = TRANSFORMED_PHOTO_TAGS;
      }

      Bundle written = new Bundle();

      try {
         ExifInterface exifInterface = new ExifInterface(path);

         for(String tag : tags) {
            // Orientation is never copied, so the target's own orientation tag is left as it is.
            if(!"Orientation".equals(tag)) {
               String value = this.mBundle.getString(tag);
               if(!TextUtils.isEmpty(value)) {
                  exifInterface.setAttribute(tag, value);
                  written.putString(tag, value);
               }
            }
         }

         exifInterface.saveAttributes();
      } catch (IOException e) {
         Logger.e(e);
      }

      return written;
   }

   public int describeContents() {
      return 0;
   }

   /**
    * Writes the Bundle and then the absolute path; CREATOR reads them in that order, so the two
    * must change together.
    */
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeBundle(this.mBundle);
      parcel.writeString(this.mFile.getAbsolutePath());
   }

   /**
    * Reads the file right away; if reading fails, the instance still exists with an empty cache.
    */
   public ExifData(@NonNull File file) {
      this(new Bundle(), file);
      this.readExif(file);
   }

   /**
    * Shared by the public constructor and CREATOR; takes the Bundle as given, without reading the
    * file.
    */
   private ExifData(@NonNull Bundle bundle, @NonNull File file) {
      this.mBundle = bundle;
      this.mFile = file;
   }

   static {
      GPS_TAGS = Collections.unmodifiableList(Arrays.asList("GPSAltitude", "GPSAltitudeRef", "GPSAreaInformation", "GPSDOP", "GPSDateStamp", "GPSDestBearing", "GPSDestBearingRef", "GPSDestDistance", "GPSDestDistanceRef", "GPSDestLatitude", "GPSDestLatitudeRef", "GPSDestLongitude", "GPSDestLongitudeRef", "GPSDifferential", "GPSImgDirection", "GPSImgDirectionRef", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "GPSMapDatum", "GPSMeasureMode", "GPSProcessingMethod", "GPSSatellites", "GPSSpeed", "GPSSpeedRef", "GPSStatus", "GPSTimeStamp", "GPSTrack", "GPSTrackRef", "GPSVersionID"));
      CREATOR = new Creator<ExifData>() {
         public ExifData createFromParcel(Parcel parcel) {
            return new ExifData(parcel.readBundle(this.getClass().getClassLoader()), new File(parcel.readString()));
         }

         public ExifData[] newArray(int size) {
            return new ExifData[size];
         }
      };
   }
}
