/*
 * Caches strings on disk keyed by URL, through a single enum instance backed by an OkHttp
 * DiskLruCache in the application cache directory. Each URL is lowercased and hashed into a hex
 * MD5 key, and its contents are stored as one UTF-16 value per entry. get and set use the same
 * charset and key rule, so lookups ignore URL case.
 */
package com.evernote.note.composer.richtext;

import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.log.PrivateLog;
import com.obnevio.everconnection.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public enum EditorResourceCache {
   INSTANCE;

   private final Logger LOGGER = Logger.getLogger("EditorResourceCache");
   /**
    * Version 1, one value per entry, capped at 4194304 bytes (4 MiB); beyond that, the least
    * recently used entries are evicted.
    */
   private DiskLruCache lruCache = DiskLruCache.create(FileSystem.SYSTEM, new File(Evernote.getEvernoteApplicationContext().getCacheDir().getAbsolutePath() + "/EditorResourceCache"), 1, 1, 4194304L);
   /**
    * Stays null when MD5 is unavailable, in which case set logs an error and skips the write.
    */
   private MessageDigest digest;

   /**
    * Synchronized because the shared MessageDigest is stateful; digest() also resets it for the
    * next call.
    */
   public synchronized String getKeyHash(String key) {
      this.digest.update(key.getBytes());
      byte[] bytes = this.digest.digest();
      StringBuilder sb = new StringBuilder(bytes.length);
      byte[] hashBytes = bytes;
      int length = bytes.length;

      for(int i = 0; i < length; ++i) {
         byte b = hashBytes[i];
         String hex = Integer.toHexString(b & 255);
         // Pads single-digit bytes, so 0x0a becomes "0a" and every byte yields two characters.
         if (hex.length() == 1) {
            sb.append('0');
         }

         sb.append(hex);
      }

      return sb.toString();
   }

   public synchronized void clearAll() {
      try {
         this.lruCache.evictAll();
      } catch (Exception e) {
         // Eviction failures are shown to the user as a toast rather than thrown.
         Toast.makeText(Evernote.getEvernoteApplicationContext(), R.string.error_clearing_cache, Toast.LENGTH_LONG).show();
      }

   }

   public String get(String url) throws Exception {
      DiskLruCache.Snapshot snapshot = this.lruCache.get(this.getKeyHash(url.toLowerCase()));
      // A missing or zero-length entry counts as a miss and returns null.
      if (snapshot != null && snapshot.getLength(0) > 0L) {
         Buffer buf = new Buffer();
         Source source = snapshot.getSource(0);
         BufferedSource src = Okio.buffer(source);
         try {
            src.readAll(buf);
         } finally {
            // The snapshot is closed once it has been read, whether or not the read succeeds.
            snapshot.close();
         }
         buf.flush();
         buf.close();
         PrivateLog.log(this.LOGGER, "cache for url: " + url);
         return new String(buf.readByteArray(), "UTF-16");
      } else {
         if (snapshot != null) {
            snapshot.close();
         }
         return null;
      }
   }

   public void set(String url, String contents) throws Exception {
      if (this.lruCache != null && this.digest != null) {
         String key = this.getKeyHash(url.toLowerCase());
         // Once the edit is committed, the write replaces any earlier value for the same
         // lowercased URL.
         DiskLruCache.Editor editor = this.lruCache.edit(key);
         Sink sink = editor.newSink(0);
         BufferedSink bufferedSink = Okio.buffer(sink);
         Source contentSource = Okio.source(new ByteArrayInputStream(contents.getBytes("UTF-16")));
         bufferedSink.writeAll(contentSource);
         bufferedSink.flush();
         bufferedSink.close();
         editor.commit();
      } else {
         Logger logger = this.LOGGER;
         StringBuilder message = new StringBuilder("set failed, init failed lruCache: ");
         message.append(this.lruCache);
         message.append(" digest: ");
         message.append(this.digest);
         logger.error(message.toString());
      }
   }

   private EditorResourceCache() {
      try {
         this.digest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
         this.LOGGER.error(e);
      }

   }
}
