/*
 * Stores byte-array values, and bitmaps turned into byte arrays, in memory-mapped files: one index
 * file of entry headers and a numbered series of data files, each mapped at a fixed size and
 * filled by appending. Writes go through put, which appends an index header and a data header plus
 * payload, clears the last-entry flag on the previous tail, and records the location in the
 * in-memory key map that every lookup consults. Opening reads the index up to the entry flagged as
 * last, rebuilds that map and restores the append cursors. Deletion only sets a flag; compaction
 * copies the surviving or most recently used entries into temp files and renames them over the
 * live ones. When a map limit is configured, data files are mapped on demand and the least
 * recently used one other than the append target is dropped.
 */
package com.evernote.market.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Public entry points are synchronized because the header objects, append cursors and map
 * positions are shared state. getValue and delete(KeyMapping, ByteBuffer) are not synchronized
 * themselves; within this class they are reached only from synchronized methods.
 */
public class MemoryMappedFileKeyStore implements IKeyValueStore
{
	public static final Logger LOGGER = Logger.getLogger(MemoryMappedFileKeyStore.class);
	public static final boolean DEBUG = false;
	/**
	 * Config tag written into the trailer by putCompressedBitmap; a trailer carrying this tag
	 * means the payload is encoded image bytes and its width field holds their count.
	 */
	public static final int COMPRESSED = 1000;
	/**
	 * Enum ordinals written as the config field of a raw-pixel trailer and matched back to a
	 * Bitmap.Config in getBitmap.
	 */
	public static final int ARGB_8888 = Bitmap.Config.ARGB_8888.ordinal();

	public static final int RGB_565 = Bitmap.Config.RGB_565.ordinal();

	public static final int ARGB_4444 = Bitmap.Config.ARGB_4444.ordinal();
	public static final int ALPHA_8 = Bitmap.Config.ALPHA_8.ordinal();


	public static class MemoryMappedFileKeyStoreConfig
	{
		public String mDirectory;
		public String mPrefix;
		/**
		 * Bytes mapped for the index file; an index entry takes 19 bytes plus its key, and put
		 * fails once the index cursor plus that reaches this size.
		 */
		public int mIndexFileSize;
		/**
		 * Bytes mapped for each data file; one entry (10 bytes plus key plus value) must be
		 * smaller than this.
		 */
		public int mDataFileSize;

		/**
		 * Upper bound on data maps held at once, or KEEP_ALL_MAPS_IN_MEMORY to map every data file
		 * when the index is read and never evict.
		 */
		public short mMapsinMemory = KEEP_ALL_MAPS_IN_MEMORY;

		public final static int KEEP_ALL_MAPS_IN_MEMORY = -1;
	}

	public static class NotEnoughDiskspaceException extends Exception
	{
		public NotEnoughDiskspaceException(String detailMessage)
		{
			super(detailMessage);
		}
	}

	/**
	 * In-memory location of one live entry, built on load by readIndexEntries and on each put.
	 */
	public static class KeyMapping
	{
		/**
		 * Data file id as stored in the one-byte counter of the index header.
		 */
		public int mMemoryMapId;
		/**
		 * Absolute position of the entry's data header (its magic) in that data file.
		 */
		public int mDataOffset;
		/**
		 * Absolute position of the entry's index header in the index file; the flag byte sits 3
		 * bytes in and the access time 4 bytes in.
		 */
		public int mIndexOffset;
		/**
		 * Wraps the key bytes so the HashMap compares keys by content; ByteBuffer equality and
		 * hashing use the remaining bytes, not identity.
		 */
		public ByteBuffer mKey;

		public long mLastAccessTime;

		private KeyMapping()
		{
		}
	}

	/**
	 * Header at the start of the index file: magic EVM followed by the deleted-entry count and
	 * reserved fields.
	 */
	public static class IndexInfoHeader
	{
		public byte[] mMagic = new byte[MAGIC_LENGTH];
		public final static int MAGIC_LENGTH = 3;

		public int mDeleted; // 4 bytes
		public int mUnused2; // 4 bytes
		public int mUnused3; // 4 bytes
		public int mUnused4; // 4 bytes
		public int mUnused5; // 4 bytes
		public long mUnused6; // 8 bytes
		public long mUnused7; // 8 bytes

		public final static int INDEX_INFO_HDR_LENGTH = 36;

		/**
		 * Byte offset of mDeleted within the index file, right after the 3-byte magic; delete
		 * rewrites the count there in place.
		 */
		public final static int INDEX_DELETED_ENTRIES = 3;

		private IndexInfoHeader()
		{
		}

		public void clear()
		{
			mDeleted = 0;
		}

		/**
		 * Reads from the map's current position, which is 0 on a freshly mapped index; a wrong
		 * magic throws IOException, which aborts readIndexEntries.
		 */
		public void unmarshal(final MappedByteBuffer map) throws IOException
		{
			map.get(mMagic);
			if(mMagic[0] != 'E' || mMagic[1] != 'V' || mMagic[2] != 'M')
				throw new IOException("invalid info header");
			mDeleted = map.getInt();
			mUnused2  = map.getInt();
			mUnused3  = map.getInt();
			mUnused4  = map.getInt();
			mUnused5  = map.getInt();
			mUnused6  = map.getLong();
			mUnused7  = map.getLong();
		}

		/**
		 * Writes the magic and every field at the current position, leaving the position past the
		 * header so entries follow it.
		 */
		public void marshal(final MappedByteBuffer map) throws IOException
		{
			mMagic[0] = 'E';
			mMagic[1] = 'V';
			mMagic[2] = 'M';
			map.put(mMagic);
			map.putInt(mDeleted);
			map.putInt(mUnused2);
			map.putInt(mUnused3);
			map.putInt(mUnused4);
			map.putInt(mUnused5);
			map.putLong(mUnused6);
			map.putLong(mUnused7);
		}

		public int size()
		{
			return INDEX_INFO_HDR_LENGTH ;
		}
	}

	/**
	 * One index entry: magic EVI, flag byte, last access time, data file id, data offset, key
	 * length and key. The flag byte at +3 and the time at +4 are the offsets other methods patch
	 * in place.
	 */
	public static class IndexHeader // total size = 19 + key length
	{
		public byte[] mMagic = new byte[MAGIC_LENGTH];
		public final static int MAGIC_LENGTH = 3;

		public byte mHeader;
		/**
		 * Set only on the newest entry; the reader stops at it, and put clears it on the old tail
		 * with XOR before writing the new one.
		 */
		public final static byte LAST_ENTRY = 0x01;
		/**
		 * Set by delete; the entry stays in the file and is skipped when loading.
		 */
		public final static byte DELETED_ENTRY = 0x20;
 
		public long mLastAccessTime;	// 8 bytes
		/**
		 * Data file id, narrowed to a byte by put.
		 */
		public byte mCounter = (byte) -1;	// 1 byte
		public int mOffset = -1;		// 4 bytes
		public byte[] mKey;			// 2 bytes (key length) + key

		public final static int INDEX_HDR_LENGTH = 19;

		private IndexHeader()
		{
		}

		public void clear()
		{
			mHeader = 0;
			mCounter = (byte) -1;
			mOffset = -1;
		}

		/**
		 * Reads a whole entry from the current position and leaves the position at the next one; a
		 * wrong magic throws IOException, which readIndexEntries accepts as an empty index only on
		 * the first entry.
		 */
		public void unmarshal(final MappedByteBuffer map) throws IOException
		{
			map.get(mMagic);
			if(mMagic[0] != 'E' || mMagic[1] != 'V' || mMagic[2] != 'I')
				throw new IOException("invalid header");
			mHeader = map.get();
			mLastAccessTime = map.getLong();
			mCounter  = map.get();
			mOffset = map.getInt();
			// Key length is read as a signed short and the key array is allocated at that size.
			final short length  = map.getShort();
			mKey  = new byte[length];
			map.get(mKey);
		}

		public void marshal(final MappedByteBuffer map) throws IOException
		{
			mMagic[0] = 'E';
			mMagic[1] = 'V';
			mMagic[2] = 'I';
			map.put(mMagic);
			map.put(mHeader);
			map.putLong(mLastAccessTime);
			map.put(mCounter);
			map.putInt(mOffset);
			map.putShort((short) mKey.length);
			map.put(mKey);
		}

		/**
		 * Bytes this entry occupies, used by put to check index room; a 20-byte key needs 39
		 * bytes.
		 */
		public int size()
		{
			return INDEX_HDR_LENGTH  +  mKey.length;
		}
	}

	/**
	 * Header before each payload in a data file: magic EVD, flag byte, key length, key and payload
	 * length, with the payload following directly.
	 */
	public static class DataHeader // total size = 10 + key length
	{
		public byte[] mMagic = new byte[MAGIC_LENGTH];
		public final static int MAGIC_LENGTH = 3;
		public byte mHeader;
		public final static byte LAST_ENTRY = 0x01;
		public final static byte DELETED_ENTRY = 0x20;
		public byte[] mKey;
		public int mLength;

		public final static int DATA_HDR_LENGTH = 10;

		private DataHeader()
		{
		}

		public void clear()
		{
			mHeader = 0;
			mLength = -1;
		}

		/**
		 * Skips over the key instead of reading it, so mKey is left as it was; afterwards the
		 * position is the first payload byte, which getValue and getBitmap rely on.
		 */
		public void unmarshal(final MappedByteBuffer map) throws IOException
		{
			map.get(mMagic);
			if(mMagic[0] != 'E' || mMagic[1] != 'V' || mMagic[2] != 'D')
				throw new IOException("invalid header");
			mHeader = map.get();
			final short length  = map.getShort();
			map.position(map.position() + length);
			mLength = map.getInt();
		}

		public void marshal(final MappedByteBuffer map) throws IOException
		{
			mMagic[0] = 'E';
			mMagic[1] = 'V';
			mMagic[2] = 'D';
			map.put(mMagic);
			map.put(mHeader);
			map.putShort((short) mKey.length);
			map.put(mKey);
			map.putInt(mLength);
		}

		/**
		 * Header bytes without the payload; a 20-byte key with a 1000-byte value takes 1030 bytes
		 * of the data file.
		 */
		public int size()
		{
			return DATA_HDR_LENGTH + mKey.length;
		}
	}

	/**
	 * A mapped data file plus its last use in uptime milliseconds, the ordering key for eviction
	 * in unloadMemoryMap.
	 */
	public static class MapInfo
	{
		public MappedByteBuffer mMap;
		public long mLastAccessTime;

		private MapInfo()
		{
		}
	}

	/**
	 * Fewest live entries, and fewest entries to keep, for which LRU compaction goes ahead.
	 */
	public static final int MIN_ITEMS_TO_COMPACT = 10;
	public static final String KEY_STORE_GA_NAME = "mmap_keystore";

	public final String mKeystorePrefix;
	public final String mDirectory;

	public final int mIndexFileSize;
	public final int mDataFileSize;

	/**
	 * Short copy of the config limit; -1 (keep all) turns off on-demand loading and eviction
	 * everywhere it is checked.
	 */
	public final short mNumMapsInMemory;

	/**
	 * Data file count used by the space check in compact and by getStoreInfo; set on load to the
	 * id of the map holding the last index entry and incremented by each new live data file.
	 */
	public int mTotalMemoryMaps;

	// Memory Mapped key/index file
	public MappedByteBuffer mTmpKeyIndexMemoryMap;
	/**
	 * Live lookup from key content to location; an entry absent here cannot be read even if its
	 * bytes are still on disk.
	 */
	public HashMap<ByteBuffer, KeyMapping> mKeyIndexMap;
	public MappedByteBuffer mKeyIndexMemoryMap;
	/**
	 * Position of the newest entry's flag byte in the index map, or -1 when the index has no
	 * entries.
	 */
	public int mKeyLastEntryHeaderPos;
	/**
	 * Number of deletions, read from the info header on load and written back to it by each
	 * delete.
	 */
	public int mEntriesDeleted;

	// Memory Mapped data files
	public HashMap<Integer, MapInfo> mMemoryMap;
	public MappedByteBuffer mTmpCurrentDataMemoryMap;
	/**
	 * Append target for new entries; its buffer position is the write cursor, so any read on it
	 * must restore the position.
	 */
	public MappedByteBuffer mCurrentDataMemoryMap;
	public Integer mTmpCurrentMemoryMapIndex;
	/**
	 * Id of the append target, -1 when there is none.
	 */
	public Integer mCurrentMemoryMapIndex;

	public int mTmpMemoryMapCounter;
	/**
	 * Next data file id to create; ids start at 1.
	 */
	public int mMemoryMapCounter;
	public int mTmpDataLastEntryHeaderPos;
	/**
	 * Position of the flag byte of the newest data header in the current data file, -1 when that
	 * file has no entries yet.
	 */
	public int mDataLastEntryHeaderPos;

	/**
	 * Used as a prefix: temp files are named tmp_ plus the live name, and switchCompactedFiles
	 * strips these 4 characters to get the live name back.
	 */
	public final static String TMP_FILE_NAME_SUFFIX = "tmp_";
	public final static String INDEX_DATE_FILE_NAME_PREFIX = "data_";
	public final static String INDEX_FILE_NAME = "index.dat";
	public final static String INDEX_DATE_FILE_NAME_SUFFIX = ".dat";

	/**
	 * Algorithm ids for compact; any value other than LRU behaves as DELETED.
	 */
	public final static int COMPACTION_ALGORITHM_LRU = 1;
	public final static int COMPACTION_ALGORITHM_DELETED = 2;


	/**
	 * Scratch headers reused by readIndexEntries and put; each put overwrites their fields, so
	 * they hold no lasting state.
	 */
	public IndexInfoHeader mIndexInfoHeader  = new IndexInfoHeader();
	public IndexHeader mIndexHeader  = new IndexHeader();
	public DataHeader mDataHeader  = new DataHeader();

	/**
	 * Size of the trailer appended to bitmap payloads: width, height and config as three 4-byte
	 * ints.
	 */
	public final static int BITMAP_HEADER_OFFSET = 12;
	/**
	 * Decode options for compressed bitmaps, set to prefer RGB_565.
	 */
	public final BitmapFactory.Options mBitmapOptions;

	/**
	 * Validates the config, creates the directory when missing and opens or creates the index
	 * file, which either loads existing entries or starts a first data file; throws
	 * NotEnoughDiskspaceException when a new store would not fit.
	 */
	public MemoryMappedFileKeyStore(final MemoryMappedFileKeyStoreConfig config) throws Exception
	{
		// Live and temp state start empty: -1 marks no tail entry and no current map, and map ids
		// count from 1.
		mKeyIndexMap = new HashMap<ByteBuffer, KeyMapping>();
		mKeyLastEntryHeaderPos = -1;

		mMemoryMap = new HashMap<Integer, MapInfo>();
		mCurrentMemoryMapIndex = -1;
		mMemoryMapCounter = 1;
		mDataLastEntryHeaderPos = -1;

		mTmpKeyIndexMap = new HashMap<ByteBuffer, KeyMapping>();
		mTmpKeyLastEntryHeaderPos = -1;

		mTmpCurrentMemoryMapIndex = -1;
		mTmpMemoryMapCounter = 1;
		mTmpDataLastEntryHeaderPos = -1;

		this.mBitmapOptions = new BitmapFactory.Options();

		LOGGER.debug("ctor");

		if(config == null || config.mDirectory == null ||
				config.mPrefix == null)
			throw new IllegalArgumentException();

		final File dir = new File(config.mDirectory);
		if(!dir.exists())
			dir.mkdirs();
		else
		{
			if(!dir.isDirectory())
				throw new IllegalArgumentException("not a directory");
		}

		mBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mNumMapsInMemory = config.mMapsinMemory;
		mDirectory = config.mDirectory;
		mKeystorePrefix = config.mPrefix;
		mIndexFileSize = config.mIndexFileSize;
		mDataFileSize = config.mDataFileSize;

		// Directory /cache with prefix img gives /cache/img_index.dat.
		final String indexFileName = mDirectory + File.separator + mKeystorePrefix + "_" + 
			INDEX_FILE_NAME;

		final File infile = new File(indexFileName);
		openIndexfile(infile, false /* compact */);
	}



	/**
	 * Maps the live or temp index file and either loads it or initialises it; with compact=true a
	 * fresh temp store is always built after old temp files are removed.
	 */
	public final void openIndexfile(final File infile, final boolean compact) throws Exception
	{
		boolean fileExists = true;
		if(!compact)
		{
			if(infile.exists())
			{
				LOGGER.debug("index file exists"); 
			}
			else
			{
				LOGGER.debug("index file does not exist"); 
				fileExists = false;
				// Without an index, any data files for the prefix cannot be read, so they are
				// removed before a fresh store is created.
				deleteKeystore();
				if(!isDiskSpaceAvailable())
				{
					LOGGER.error("disk space not available"); 
					throw new NotEnoughDiskspaceException("openIndexfile: no space left");
				}
			}
		}
		else
		{
			fileExists = false;
			// Clears temp files left by an earlier compaction; the match covers tmp_ files of
			// every prefix in the directory.
			deleteTempKeystore();
		}
		LOGGER.debug("opening index file compact = " +compact); 

		RandomAccessFile fin = null;
		FileChannel channel = null;
		try
		{
			fin = new RandomAccessFile(infile.getAbsolutePath(), "rw");

			channel = fin.getChannel();

			// A READ_WRITE mapping extends the file to the configured size when it is shorter, so
			// the whole index region is available up front.
			if(!compact)
				mKeyIndexMemoryMap = channel.map(FileChannel.MapMode.READ_WRITE , 0, mIndexFileSize);
			else
				mTmpKeyIndexMemoryMap = channel.map(FileChannel.MapMode.READ_WRITE , 0, mIndexFileSize);
			// Closing the file and channel does not invalidate the mapping, which stays usable
			// until the buffer is garbage collected.
			fin.close();
			fin = null;
			channel.close();
			channel = null;
		}
		catch(Exception e)
		{
			if(fin != null)
				fin.close();
			if(channel != null)
				channel.close();
			if(compact)
				mTmpKeyIndexMemoryMap = null;
			else
				mKeyIndexMemoryMap = null;
			throw e;
		}

		LOGGER.debug("index file opened"); 

		if(fileExists)
		{
			LOGGER.debug("reading existing entries");
			readIndexEntries();
		}
		else
		{
			// New index: deleted count 0, header forced to disk, then the first data file for this
			// side is created.
			mIndexInfoHeader.clear();
			if(!compact)
			{
				mIndexInfoHeader.marshal(mKeyIndexMemoryMap);
				mKeyIndexMemoryMap.force();
			}
			else
			{
				mIndexInfoHeader.marshal(mTmpKeyIndexMemoryMap);
				mTmpKeyIndexMemoryMap.force();
			}
			LOGGER.debug("creating new data file compact = " +compact);
			createDatafile(compact);
		}
	}

	/**
	 * Checks only the in-memory map, with no disk access; null or empty keys are never present.
	 */
	@Override
	public synchronized boolean contains(byte[] key)
	{
		if(key == null || key.length == 0)
			return false;
		final ByteBuffer bkey = ByteBuffer.wrap(key);

		final KeyMapping  value = mKeyIndexMap.get(bkey);

		if(value == null)
			return false;
		else
			return true;
	}

	@Override
	public synchronized byte[] get(final byte[] key) throws Exception
	{
		return getValue(key, null, false);
	}

	/**
	 * Hands the value to the callback as a window on the mapped buffer instead of a copy; a
	 * missing key gives the callback (null, 0, 0).
	 */
	@Override
	public synchronized void get(final byte[] key, final IKeyValueStoreCallback callback) throws Exception 
	{
		getValue(key, callback, false);
	}

	/**
	 * Decodes a value written by put(key, Bitmap) or putCompressedBitmap using its 12-byte
	 * trailer; returns null for a missing key and throws when the trailer holds impossible sizes.
	 */
	@Override
	public synchronized Bitmap getBitmap(final byte[] key) throws Exception
	{
		if(key == null || key.length == 0)
			return null;
		final ByteBuffer bkey = ByteBuffer.wrap(key);

		final KeyMapping  value = mKeyIndexMap.get(bkey);
		if(value == null)
			return null;

		value.mLastAccessTime = System.currentTimeMillis();
		// Persists the access time in place at header offset 4 without forcing; LRU compaction
		// orders entries by this time.
		mKeyIndexMemoryMap.putLong((value.mIndexOffset + 4), value.mLastAccessTime);

		MapInfo mapInfo = mMemoryMap.get(value.mMemoryMapId);
		if(mapInfo == null)
		{
			// With a map limit, a data file that is not mapped is loaded now, evicting the least
			// recently used other map.
			if(mNumMapsInMemory != MemoryMappedFileKeyStoreConfig.KEEP_ALL_MAPS_IN_MEMORY)
				loadUnloadMemoryMap(value.mMemoryMapId);
		}

		mapInfo = mMemoryMap.get(value.mMemoryMapId);
		final MappedByteBuffer map = mapInfo.mMap;

		mapInfo.mLastAccessTime = SystemClock.uptimeMillis();

		// The current data map's position is the append cursor, so it is saved here and restored
		// in finally.
		final int currentPosition = map.position();
		map.position(value.mDataOffset);

		final Bitmap bitmap;
		try
		{
			DataHeader dataHeader = new DataHeader();
			dataHeader.unmarshal(map);
			final int dataPos = map.position();

			// width, height and config are stored in the last BITMAP_HEADER_OFFSET bytes of the value;
			// for compressed bitmaps the width field holds the byte count
			map.position(dataPos + dataHeader.mLength - BITMAP_HEADER_OFFSET);
			final int width = map.getInt();
			final int height = map.getInt();
			final int config = map.getInt();
			// A 5000-byte compressed payload is stored as 5012 bytes whose trailer holds 5000, 0,
			// 1000; raw entries need positive width and height, compressed ones only a positive
			// byte count.
			if(config != COMPRESSED)
			{
				if(width <= 0 || height <= 0)
					throw new Exception("corruption_uncompressed:invalid byte count width =" + width + " ht = " + height
							+ " config = " + config);
			}
			else if(width <= 0)
			{
				throw new Exception("corruption_compressed:invalid byte count width =" + width + " ht = " + height
						+ " config = " + config);
			}

			map.position(dataPos);
			if(config == COMPRESSED)
			{
				final byte[] bytes = new byte[width];
				map.get(bytes);
				// decodeByteArray returns null for bytes it cannot decode, and that null is
				// returned as is.
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, width, mBitmapOptions);
			}
			else
			{
				final Bitmap.Config bitmapConfig;
				// An unknown ordinal, including the -1 stored for a bitmap with no config, falls
				// back to ARGB_8888.
				if(config == ARGB_8888)
					bitmapConfig = Bitmap.Config.ARGB_8888;
				else if(config == RGB_565)
					bitmapConfig = Bitmap.Config.RGB_565;
				else if(config == ARGB_4444)
					bitmapConfig = Bitmap.Config.ARGB_4444;
				else if(config == ALPHA_8)
					bitmapConfig = Bitmap.Config.ALPHA_8;
				else
					bitmapConfig = Bitmap.Config.ARGB_8888;
				bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
				// Reads pixel bytes from the payload start; the bitmap's own size decides how
				// many, so the trailer behind them is not read.
				bitmap.copyPixelsFromBuffer(map);
			}
		}
		finally
		{
			map.position(currentPosition);
		}

		return bitmap;
	}

	/**
	 * 
	 * @param key
	 * @param callback
	 * @param compact
	 * @return the value, or null if not found or if a callback was given
	 */
	public final byte[] getValue(final byte[] key, final IKeyValueStoreCallback callback, final boolean compact) throws Exception
	{
		// Shared lookup for get and compaction; with compact=true the stored access time is left
		// untouched, so copied entries keep their original time.
		if(key == null || key.length == 0)
		{
			if(callback != null)
				callback.value(null, 0, 0);
			return null;
		}
		final ByteBuffer bkey = ByteBuffer.wrap(key);

		final KeyMapping  value = mKeyIndexMap.get(bkey);
		if(value == null)
		{
			if(callback != null)
				callback.value(null, 0, 0);
			return null;
		}

		if(!compact)
		{
			value.mLastAccessTime = System.currentTimeMillis();
			mKeyIndexMemoryMap.putLong((value.mIndexOffset + 4), value.mLastAccessTime);
		}

		MapInfo mapInfo = mMemoryMap.get(value.mMemoryMapId);
		if(mapInfo == null)
		{
			if(mNumMapsInMemory != MemoryMappedFileKeyStoreConfig.KEEP_ALL_MAPS_IN_MEMORY)
				loadUnloadMemoryMap(value.mMemoryMapId);
		}

		mapInfo = mMemoryMap.get(value.mMemoryMapId);
		final MappedByteBuffer map = mapInfo.mMap;

		mapInfo.mLastAccessTime = SystemClock.uptimeMillis();

		final int currentPosition = map.position();
		map.position(value.mDataOffset);

		byte[] buffer = null;
		try
		{
			DataHeader dataHeader = new DataHeader();
			dataHeader.unmarshal(map);
			// The callback reads directly from the mapped buffer at the given position and length;
			// any throwable it raises is logged and swallowed, and the position is restored
			// afterwards.
			if(callback != null)
			{
				try
				{
					callback.value(map, map.position(), dataHeader.mLength);
				}
				catch(Throwable e)
				{
					LOGGER.error("got:exception in callback", e);
				}
			}
			else
			{
				buffer = new byte[dataHeader.mLength];
				map.get(buffer, 0, dataHeader.mLength);
			}
		}
		finally
		{
			map.position(currentPosition);
		}

		return buffer;
	}

	/**
	 * Marks an entry as used without reading it, in memory and at offset 4 of its index header;
	 * unknown or empty keys are ignored.
	 */
	@Override
	public synchronized void updateLastAccessTime(byte[] key)
	{
		if(key == null || key.length == 0)
			return;
		final ByteBuffer bkey = ByteBuffer.wrap(key);

		final KeyMapping  value = mKeyIndexMap.get(bkey);

		if(value == null)
			return;

		value.mLastAccessTime = System.currentTimeMillis();
		mKeyIndexMemoryMap.putLong((value.mIndexOffset + 4), value.mLastAccessTime);
	}

	/**
	 * 
	 * @param key
	 * @return whether key existed in the store
	 * @throws Exception
	 */
	@Override
	public synchronized boolean delete(final byte[] key) throws Exception
	{
		// Looks the key up and passes the mapping to the flagging delete; the entry's bytes stay
		// in the files until compaction.
		LOGGER.debug("delete");

		if(key == null || key.length == 0)
			return false;
		final ByteBuffer bkey = ByteBuffer.wrap(key);

		final KeyMapping  value = mKeyIndexMap.get(bkey);
		if(value == null)
			return false;

		delete(value, bkey);
		return true;
	}

	/**
	 * Stores raw pixels followed by the 12-byte trailer; a null bitmap is ignored and a zero
	 * dimension throws. A 10x10 ARGB_8888 bitmap has 400 pixel bytes and is stored as 412.
	 */
	@Override
	public synchronized void put(final byte[] key, final Bitmap bitmap) throws Exception
	{
		if(bitmap != null)
		{
			final int byteSize = bitmap.getByteCount();
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			final Bitmap.Config config = bitmap.getConfig();
			if(width == 0 || height == 0)
				throw new IOException("invalid bitmap ht =" + height + " width=" + width);
			final byte bytes[] = new byte[byteSize + BITMAP_HEADER_OFFSET];
			final ByteBuffer byteBuf = ByteBuffer.wrap(bytes);
			// copyPixelsToBuffer advances the buffer position by the pixel byte count, so the
			// trailer ints land right after the pixels.
			bitmap.copyPixelsToBuffer(byteBuf);
			byteBuf.putInt(width);
			byteBuf.putInt(height);
			// Without a config, -1 is stored and getBitmap reads it back as ARGB_8888.
			byteBuf.putInt(config == null ? -1 : config.ordinal());

			LOGGER.debug("store bitmap bytes written = "+ (byteSize + BITMAP_HEADER_OFFSET)
							+ " width =" + width
							+ " ht = " + height);
			put(key, bytes);
		}
	}

	/**
	 * Replaces any existing entry for the key; the old one is flagged deleted rather than
	 * overwritten.
	 */
	@Override
	public synchronized void put(final byte[] key, final byte[] value) throws Exception
	{
		put(key, value, false /* compact */, 0);
	}

	/**
	 * Appends the trailer (byte count, 0, COMPRESSED) after the encoded bytes so getBitmap can
	 * tell them apart from raw pixels; a null value is ignored.
	 */
	@Override
	public synchronized void putCompressedBitmap(final byte[] key, final byte[] value) throws Exception
	{
		if(value != null)
		{
			final int size = value.length + BITMAP_HEADER_OFFSET;
			final byte bytes[] =new byte[size];
			final ByteBuffer byteBuf = ByteBuffer.wrap(bytes);
			byteBuf.put(value);
			byteBuf.putInt(value.length);
			byteBuf.putInt(0);
			byteBuf.putInt(COMPRESSED);
			LOGGER.debug("store compressed bitmap bytes written = "+ size);
			put(key, bytes);
		}
	}

	/**
	 * Removes the key from memory and sets the DELETED flag (0x20) on both its data header and its
	 * index header, forcing each file, so loading skips the entry afterwards.
	 */
	public final void delete(final KeyMapping  keyInfo, final ByteBuffer bkey) throws Exception
	{
		mKeyIndexMap.remove(bkey);
		++mEntriesDeleted;

		MapInfo mapInfo = mMemoryMap.get(keyInfo.mMemoryMapId);

		if(mapInfo == null)
		{
			// In limited mode the entry's data file may not be mapped, so it is loaded before its
			// header is patched.
			if(mNumMapsInMemory != MemoryMappedFileKeyStoreConfig.KEEP_ALL_MAPS_IN_MEMORY)
				loadUnloadMemoryMap(keyInfo.mMemoryMapId);
		}

		mapInfo = mMemoryMap.get(keyInfo.mMemoryMapId);

		final MappedByteBuffer map = mapInfo.mMap;

		mapInfo.mLastAccessTime = SystemClock.uptimeMillis();

		// The flag byte sits 3 bytes into the data header, right after the magic; OR keeps the
		// last-entry bit as it was.
		int header = (0x20 | map.get(keyInfo.mDataOffset + 3));
		map.put(keyInfo.mDataOffset + 3, (byte) header);
		map.force();

		header = (0x20 | mKeyIndexMemoryMap.get(keyInfo.mIndexOffset + 3));
		// Persists the new deleted count in the info header so DELETED compaction still sees
		// pending work after the store is reopened.
		mKeyIndexMemoryMap.putInt(IndexInfoHeader.INDEX_DELETED_ENTRIES, mEntriesDeleted);
		mKeyIndexMemoryMap.put(keyInfo.mIndexOffset + 3, (byte) header);
		mKeyIndexMemoryMap.force();
	}

	/**
	 * Forces the index and every mapped data file, then clears the key map and map registry, so
	 * lookups on this instance find nothing afterwards.
	 */
	@Override
	public synchronized void close() throws IOException
	{
		LOGGER.debug("close()");
		if(mKeyIndexMemoryMap != null)
		{
			mKeyIndexMemoryMap.force();
			mKeyIndexMemoryMap = null;
		}

		final Set<Integer> keys = mMemoryMap.keySet();
		for (final Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();)
		{
			final int key = iterator.next();
			final MapInfo mapInfo = mMemoryMap.get(key);

			mapInfo.mMap.force();
		}
		mCurrentDataMemoryMap = null;

		mKeyIndexMap.clear();
		mMemoryMap.clear();

		mCurrentMemoryMapIndex = -1;
	}

	/**
	 * Prefix img with id 3 gives <dir>/img_data_3.dat, or <dir>/tmp_img_data_3.dat for compaction.
	 */
	public String getDatafilename(final Integer memoryMapIndex, final boolean compact)
	{
		final String dataFileName;
		if(!compact)
			dataFileName = mDirectory + File.separator + mKeystorePrefix + "_" + 
			INDEX_DATE_FILE_NAME_PREFIX + memoryMapIndex + INDEX_DATE_FILE_NAME_SUFFIX;
		else
			dataFileName = mDirectory + File.separator + TMP_FILE_NAME_SUFFIX + mKeystorePrefix + "_" + 
			INDEX_DATE_FILE_NAME_PREFIX + memoryMapIndex + INDEX_DATE_FILE_NAME_SUFFIX;
		return dataFileName;
	}

	/**
	 * Walks index entries from just after the info header until one carries LAST_ENTRY, loading
	 * live ones into mKeyIndexMap and collecting data file ids as keys with null values, then maps
	 * data files and restores the append state.
	 */
	public void readIndexEntries() throws Exception
	{
		boolean begin = true;
		boolean lastEntry = false;
		boolean deletedEntry = false;
		// memory map index of the last entry, 0 if there is none
		int lastMapIndex = 0;

		LOGGER.debug("readIndexEntries"); 
		mIndexInfoHeader.unmarshal(mKeyIndexMemoryMap);
		mEntriesDeleted = mIndexInfoHeader.mDeleted;

		while(true)
		{
			mIndexHeader.clear();
			final int pos = mKeyIndexMemoryMap.position();

			try
			{
				mIndexHeader.unmarshal(mKeyIndexMemoryMap);
			}
			catch(Exception e)
			{
				// A bad magic on the very first entry means the index holds no entries: the next
				// id (1 on a fresh instance) becomes current and the cursor returns to just after
				// the info header. A bad entry later on is corruption and is rethrown.
				if(begin)
				{
					LOGGER.error("BEGIN", e);
					mMemoryMap.put(mMemoryMapCounter, null);
					mCurrentMemoryMapIndex = mMemoryMapCounter++;
					mKeyIndexMemoryMap.position(pos);
					break;
				}
				else
				{
					LOGGER.error("NOT-BEGIN", e);
					throw e;
				}
			}
			begin = false;
			lastEntry =  ((mIndexHeader.mHeader & IndexHeader.LAST_ENTRY) == IndexHeader.LAST_ENTRY);
			deletedEntry =  ((mIndexHeader.mHeader & IndexHeader.DELETED_ENTRY) == IndexHeader.DELETED_ENTRY);

			if(!deletedEntry)
			{
				final ByteBuffer bkey = ByteBuffer.wrap(mIndexHeader.mKey);
				final KeyMapping keyInfo = new KeyMapping();
				// The byte counter is widened back to int as the data file id.
				keyInfo.mMemoryMapId = (int) mIndexHeader.mCounter;
				keyInfo.mDataOffset = mIndexHeader.mOffset;
				// Start of this entry's header, kept so its access time and flags can be patched
				// later.
				keyInfo.mIndexOffset = pos;
				keyInfo.mLastAccessTime = mIndexHeader.mLastAccessTime;
				keyInfo.mKey = bkey;

				mKeyIndexMap.put(bkey, keyInfo);
				mMemoryMap.put(keyInfo.mMemoryMapId, null);

				// The last entry fixes the append state: its flag byte position, its data file as
				// current, its data header position and the next id to create.
				if(lastEntry)
				{
					mKeyLastEntryHeaderPos = pos + 3;
					mCurrentMemoryMapIndex = keyInfo.mMemoryMapId;
					mDataLastEntryHeaderPos = keyInfo.mDataOffset;
					mMemoryMapCounter = mCurrentMemoryMapIndex + 1;

					LOGGER.debug("last index entry pos:" + mKeyLastEntryHeaderPos + 
							" current memory map index:" + mCurrentMemoryMapIndex + 
							" data_last_header_pos:" + mDataLastEntryHeaderPos +
							" next memory map id:" + mMemoryMapCounter);
					lastMapIndex = mCurrentMemoryMapIndex;
				}
			}
			else
			{
				// A deleted last entry still marks the tail, so its file and offsets are restored
				// the same way although its key is not loaded.
				if(lastEntry)
				{
					mKeyLastEntryHeaderPos = pos + 3;
					mCurrentMemoryMapIndex = (int) mIndexHeader.mCounter;
					lastMapIndex = mCurrentMemoryMapIndex;
					mDataLastEntryHeaderPos = mIndexHeader.mOffset;
					mMemoryMapCounter = mCurrentMemoryMapIndex + 1;
					mMemoryMap.put(mCurrentMemoryMapIndex, null);

					LOGGER.debug("last index+deleted entry pos:" + mKeyLastEntryHeaderPos + 
							" current memory map index:" + mCurrentMemoryMapIndex + 
							" data_last_header_pos:" + mDataLastEntryHeaderPos +
							" next memory map id:" + mMemoryMapCounter);
				}

			}

			if(lastEntry)
				break;
		}

		// In limited mode only the current data file is mapped here; the rest load on demand.
		boolean doMapping = true;

		final Iterator<Integer> iter = mMemoryMap.keySet().iterator();
		final HashMap<Integer, MapInfo> memMap = new HashMap<Integer, MapInfo>();

		while (iter.hasNext())
		{
			doMapping = true;
			final Integer key = iter.next();

			if(mNumMapsInMemory != MemoryMappedFileKeyStoreConfig.KEEP_ALL_MAPS_IN_MEMORY)
			{
				doMapping = (mCurrentMemoryMapIndex == key);
			}
			
			if(!doMapping)
				continue;
			
			final String dataFile = getDatafilename(key, false);
			if(!new File(dataFile).exists())
			{
				LOGGER.error("data file:" + dataFile + " does not exist");
				// A data file referenced by the index but missing on disk makes the store fail to
				// open.
				throw new IOException("data file:" + dataFile + " does not exist"); 
			}

			final RandomAccessFile fin = new RandomAccessFile(dataFile, "rw");

			final FileChannel channel = fin.getChannel();
			final MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE , 0, mDataFileSize);
			fin.close();
			channel.close();

			final MapInfo mapInfo = new MapInfo();
			mapInfo.mMap = map;
			mapInfo.mLastAccessTime = SystemClock.uptimeMillis();
			memMap.put(key, mapInfo);

			LOGGER.debug("datafile opened:" + dataFile + " mappedbuffer:" + map);

			if(mCurrentMemoryMapIndex == key)
			{
				mCurrentDataMemoryMap = map;

				// The current file has no entries yet, so its position stays 0 for appending; this
				// also ends the mapping loop.
				if(mDataLastEntryHeaderPos == -1)
				{
					LOGGER.debug("last data[" + key + "] entry pos:" + mDataLastEntryHeaderPos);
					break;
				}
				// Parses the last data header and skips its payload, leaving the map positioned
				// just after the last entry so the next put appends there.
				map.position(mDataLastEntryHeaderPos);
				DataHeader dataHeader = new DataHeader();
				dataHeader.unmarshal(mCurrentDataMemoryMap);
				mCurrentDataMemoryMap.position(mCurrentDataMemoryMap.position() + dataHeader.mLength);

				// Moves from the header start to its flag byte, the byte put toggles.
				mDataLastEntryHeaderPos = mDataLastEntryHeaderPos + 3;

				LOGGER.debug("last data[" + key + "] entry pos:" + mDataLastEntryHeaderPos);
			}
		}
		
		// The registry now holds only the maps actually opened, replacing the null placeholders.
		mMemoryMap.clear();
		mMemoryMap = memMap;
		mTotalMemoryMaps = lastMapIndex;
		
		// When no map was made current above, a fresh data file becomes the append target.
		if(mCurrentDataMemoryMap == null)
			createDatafile(false);
	}
	
	/**
	 * Four 8 MiB data files and a 1 MiB index report 33 MiB; in limited mode the file count comes
	 * from mTotalMemoryMaps because mMemoryMap holds only the mapped files.
	 */
	@Override
	public synchronized KeyValueStoreInfo getStoreInfo()
	{
		final int totalMaps = mNumMapsInMemory == MemoryMappedFileKeyStoreConfig.KEEP_ALL_MAPS_IN_MEMORY ? mMemoryMap.size() : mTotalMemoryMaps;
		
		final int mapsInMem = mMemoryMap.size();
		final int entriesDeleted = mEntriesDeleted;
		final int entriesAlive = mKeyIndexMap.size();
		final int totalDataSpace = (mDataFileSize * totalMaps) + mIndexFileSize;

		
		final KeyValueStoreInfo info = new KeyValueStoreInfo(totalMaps, mapsInMem, entriesDeleted, entriesAlive, 
				totalDataSpace) ;
		return info;
	}

	/**
	 * Creates and maps the next data file for the live or temp side and makes it the append target
	 * with no last entry yet; an existing file of that name is deleted first, and the disk check
	 * runs only when none existed.
	 */
	public final void createDatafile(final boolean compact) throws Exception
	{
		LOGGER.debug("createDatafile: compact =" + compact);

		final File dataFile;
		if(!compact)
		{
			dataFile = new File(getDatafilename(mMemoryMapCounter, compact));
		}
		else
		{
			// The previous temp data file is flushed and its reference dropped, since temp maps
			// are not kept in mMemoryMap.
			if(mTmpCurrentDataMemoryMap != null)
			{
				mTmpCurrentDataMemoryMap.force();
				mTmpCurrentDataMemoryMap = null;
			}
			dataFile = new File(getDatafilename(mTmpMemoryMapCounter, compact));
		}

		if(dataFile.exists())
		{
			final boolean del = dataFile.delete();
			LOGGER.debug("data file already existed:" + dataFile.getAbsolutePath() + " ret = " + del); 
		} 
		else
		{
			if(!isDiskSpaceAvailable())
			{
				throw new NotEnoughDiskspaceException("data file:no space left");
			}
		}

		LOGGER.debug("createDatafile:" + dataFile.getAbsolutePath());

		RandomAccessFile fout = null;
		FileChannel channel = null;
		try
		{
			fout = new RandomAccessFile(dataFile, "rw");
			channel = fout.getChannel();
			final MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE , 0, mDataFileSize);


			fout.close();
			channel.close();

			// Live files are registered in mMemoryMap and counted; temp files only replace the
			// temp append target.
			if(!compact)
			{
				mCurrentMemoryMapIndex = mMemoryMapCounter;
				mDataLastEntryHeaderPos = -1;
				mCurrentDataMemoryMap = map;

				final MapInfo mapInfo = new MapInfo();
				mapInfo.mMap = mCurrentDataMemoryMap;
				mapInfo.mLastAccessTime = SystemClock.uptimeMillis();

				mMemoryMap.put(mMemoryMapCounter, mapInfo);
				++mMemoryMapCounter;
				++mTotalMemoryMaps;
			}
			else
			{
				mTmpCurrentMemoryMapIndex = mTmpMemoryMapCounter;
				mTmpDataLastEntryHeaderPos = -1;
				mTmpCurrentDataMemoryMap = map;
				++mTmpMemoryMapCounter;
			}

			if(!compact)
			{
				LOGGER.debug("created new datafile:" + dataFile + " next memory map counter:" + 
						mMemoryMapCounter); 
			}
			else
			{
				LOGGER.debug("compact:created new datafile:" + dataFile + " next memory map counter:" + 
						mTmpMemoryMapCounter); 
			}
		}
		catch(Exception e)
		{
			if(fout != null)
				fout.close();
			if(channel != null)
				channel.close();

			throw e;
		}
	}

	/**
	 * Requires free space strictly above one data file plus the index plus 1 MiB; 4 MiB data and 1
	 * MiB index files need more than 6 MiB free. Any error reading the file system counts as
	 * available.
	 */
	public final boolean isDiskSpaceAvailable()
	{
		try
		{
			final StatFs fsInfo = new StatFs(mDirectory);
			final long blockSize = fsInfo.getBlockSize();
			final long blocksAvailable = fsInfo.getAvailableBlocks();
			final long freeSpace = (blocksAvailable * blockSize);
			int buffer = 1024 * 1024;
			final long reqdSpace = mDataFileSize + mIndexFileSize  + buffer;
			if(freeSpace > reqdSpace)
			{
				LOGGER.debug("space available = " + freeSpace + " directory = " + mDirectory);
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			// free space could not be determined, assume there is enough
			return true;
		}
	}

	/**
	 * Maps an existing live data file at the configured size without registering it; throws when
	 * the file is gone.
	 */
	public final MappedByteBuffer loadMemoryMap(final int id) throws Exception
	{
		LOGGER.debug("loadMemoryMap:" + id);

		final File dataFile = new File(getDatafilename(id, false /* compact */));

		FileChannel channel = null;
		RandomAccessFile fout = null;
		if(!dataFile.exists())
		{
			LOGGER.debug("loadMemoryMap: data file does not exist" + dataFile.getAbsolutePath()); 
			throw new Exception("loadMemoryMap:data file not found," + dataFile.getAbsolutePath());
		}
		try
		{
			fout = new RandomAccessFile(dataFile, "rw");
			channel = fout.getChannel();
			final MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE , 0, mDataFileSize);
			fout.close();
			channel.close();

			LOGGER.debug("loadMemoryMap: loadedMap in memory" + dataFile.getAbsolutePath()); 
			return map;
		}
		catch(Exception e)
		{
			if(fout != null)
				fout.close();
			if(channel != null)
				channel.close();

			throw e;
		}
	}

	/**
	 * Evicts first, then maps and registers the requested file with a fresh access time, so
	 * callers can fetch it from mMemoryMap right after.
	 */
	public final void loadUnloadMemoryMap(final int id) throws Exception
	{
		LOGGER.debug("loadUnloadMemoryMap:" + id);
		unloadMemoryMap();
		
		final MappedByteBuffer map = loadMemoryMap(id);
		final MapInfo mapInfo = new MapInfo();
		mapInfo.mMap = map;
		mapInfo.mLastAccessTime = SystemClock.uptimeMillis();
		mMemoryMap.put(id, mapInfo);
	}

	// memory map cache has reached its limit, unload the least recently used memory map
	public final void unloadMemoryMap()
	{
		// Picks the map with the smallest access time, skipping the append target; with a limit of
		// 2 and maps 1 at t=500, 2 current and 3 at t=300, map 3 is forced and dropped. If only
		// the append target is mapped, nothing is evicted. Every caller in this class skips this
		// when the limit is -1.
		if(mMemoryMap.size() >= mNumMapsInMemory)
		{
			final Set<Map.Entry<Integer, MapInfo>> set = mMemoryMap.entrySet();
			long lastAccessTime = -1;
			int toBeUnloaded = -1;
			for (final Iterator<Map.Entry<Integer, MapInfo>> iterator = set.iterator(); iterator.hasNext();)
			{
				final Map.Entry<Integer, MapInfo> entry = (Map.Entry<Integer, MapInfo>) iterator.next();
				if(toBeUnloaded == -1)
				{
					MapInfo mapInfo = (MapInfo) entry.getValue();
					if(mapInfo.mMap == mCurrentDataMemoryMap)
						continue;
					toBeUnloaded = entry.getKey();
					lastAccessTime = mapInfo.mLastAccessTime;
				}
				else
				{
					MapInfo mapInfo = (MapInfo) entry.getValue();
					if(mapInfo.mMap == mCurrentDataMemoryMap)
						continue;
					if(mapInfo.mLastAccessTime < lastAccessTime)
					{
						toBeUnloaded = entry.getKey();
						lastAccessTime = mapInfo.mLastAccessTime;
					}
				}
			}

			if(toBeUnloaded == -1)
				return;
			final MapInfo mapInfo = mMemoryMap.get(toBeUnloaded);
			mapInfo.mMap.force();
			mapInfo.mMap = null;
			mMemoryMap.remove(toBeUnloaded);
		}
	}


	/**
	 * Temp-side counterparts filled while compaction writes the new store; reset by
	 * cleanVars(true).
	 */
	public HashMap<ByteBuffer, KeyMapping> mTmpKeyIndexMap;
	public int mTmpKeyLastEntryHeaderPos;

	/**
	 * Rewrites the store into temp files and swaps them in, returning true on success and false
	 * when skipped or failed. LRU keeps total/factor entries with the newest access times: 100
	 * entries with factor 2 keep 50, while factor 20 gives 5, below the minimum, and is skipped.
	 * DELETED keeps every live entry and runs only when deletions were recorded.
	 */
	@Override
	public synchronized boolean compact(final int algorithm, final float factor) throws Exception
	{
		LOGGER.debug("compact:");
		try
		{
			final StatFs fsInfo = new StatFs(mDirectory);
			final long blockSize = fsInfo.getBlockSize();
			final long blocksAvailable = fsInfo.getAvailableBlocks();
			final long freeSpace = (blocksAvailable * blockSize);
			final int buffer = 1024 * 1024;
			// Requires room for a full copy of all data files plus the index and a 1 MiB margin.
			final long reqdSpace = (mDataFileSize * mTotalMemoryMaps) + mIndexFileSize  + buffer;
			if(freeSpace < reqdSpace)
			{
				LOGGER.debug("compact: space not available = " + freeSpace + " reqd = " + reqdSpace + " directory = " + mDirectory);
				return false;
			}
			
			int totalEntries = mKeyIndexMap.size();;
			int newSize = totalEntries;
			Iterator<Map.Entry<ByteBuffer, KeyMapping>> originalitems = null;
			List<KeyMapping> lruitems = null;

			long startTime = System.nanoTime();
			long endTime = System.nanoTime();
			switch(algorithm)
			{
				case COMPACTION_ALGORITHM_LRU:

					startTime = System.nanoTime();
					// compaction by LRU
					if(totalEntries < MIN_ITEMS_TO_COMPACT)
					{
						LOGGER.debug("compact:not compacting too few items:" + totalEntries + " min =" + MIN_ITEMS_TO_COMPACT);
						return false;
					}

					newSize = (int) ((float) totalEntries / factor);
					if(newSize < MIN_ITEMS_TO_COMPACT)
					{
						LOGGER.debug("compact:not compacting too few items: newSize = " + newSize + " min =" + MIN_ITEMS_TO_COMPACT + " factor = " + factor);
						return false;
					}

					final Collection<KeyMapping> values = mKeyIndexMap.values();
					lruitems = new ArrayList<KeyMapping>(values);

					Collections.sort(lruitems, new Comparator<KeyMapping>() 
							{
						@Override
						public int compare(KeyMapping lhs, KeyMapping rhs)
						{
							// Sorts descending by access time, so the first newSize items are the
							// most recently used.
							return Long.compare(rhs.mLastAccessTime, lhs.mLastAccessTime);
						}
							}
					);

					endTime = System.nanoTime();
					LOGGER.debug("compact: time to sort = " + ((endTime - startTime)/1000000) + " total size = " + totalEntries + " new size = " + newSize);

					// time to compact is measured from the end of sorting
					startTime = endTime;
					break;

				case COMPACTION_ALGORITHM_DELETED:
				default:

					if(mEntriesDeleted == 0)
					{
						LOGGER.debug("compact:not compacting no entries deleted");
						return false;
					}
					newSize = mKeyIndexMap.size();;
					startTime = System.nanoTime();
					// Entries are copied in HashMap iteration order, not key or insertion order.
					originalitems = mKeyIndexMap.entrySet().iterator();

					break;
			}

			final String tmpIndexFile = mDirectory + File.separator + TMP_FILE_NAME_SUFFIX + mKeystorePrefix + "_" + 
				INDEX_FILE_NAME;

			final File infile = new File(tmpIndexFile);
			// Starts an empty temp index and first temp data file, removing any leftover temp
			// files.
			openIndexfile(infile, true /* compact */);

			for(int i = 0; i < newSize; ++i)
			{
				
				final KeyMapping keyValue;
				switch(algorithm)
				{
					case COMPACTION_ALGORITHM_LRU:
						keyValue = lruitems.get(i);
						break;

					case COMPACTION_ALGORITHM_DELETED:
					default:
						keyValue = originalitems.next().getValue();
						break;
				}

				final byte[] key = keyValue.mKey.array();
				final  String ks = new String(key);

				LOGGER.debug("compact:item alive:" + ks + " lastAccessTime:" + keyValue.mLastAccessTime); 
				
				// Reads from the live store without changing access times, then appends to the
				// temp store with the original time.
				final byte[] value = getValue(key, null, true);
				if(value == null)
				{
					LOGGER.error("compact:could not find key:" + ks);
					continue;
				}

				put(key, value, true, keyValue.mLastAccessTime);

				LOGGER.debug("compact:item written" + ks + " lastAccessTime:" + keyValue.mLastAccessTime); 
			}
			// Both sides' maps and indexes are dropped before files are renamed; after this the
			// instance holds no loaded entries and the compacted store exists only on disk under
			// the live names.
			cleanVars(false /* compact */);
			cleanVars(true /* compact */);

			switchCompactedFiles();

			if(algorithm == COMPACTION_ALGORITHM_LRU)
			{
				for(int i = newSize; i < totalEntries; ++i)
				{
					final KeyMapping keyValue = lruitems.get(i);

					final byte[] key = keyValue.mKey.array();
					final  String ks = new String(key);
					LOGGER.debug("compact:item discarding:" + ks + " lastAccessTime:" + keyValue.mLastAccessTime); 
				}
			}

			endTime = System.nanoTime();
			LOGGER.debug("compact: time to compact = " + ((endTime - startTime)/1000000));
		}
		catch(Throwable e)
		{
			// Only temp state is reset here; a failure before the live state was cleared leaves
			// the live store as it was, and leftover temp files are removed by the next
			// compaction.
			LOGGER.error("compact:err compaction", e);

			SystemUtils.reportException(e);
			cleanVars(true /* compact */);

			return false;
		}
		return true;
	}

	/**
	 * Resets one side to the state of a store with no files: null maps, empty index, -1 cursors
	 * and ids from 1. References are dropped; files stay on disk.
	 */
	public final void cleanVars(final boolean compact)
	{
		if(!compact)
		{
			mKeyIndexMemoryMap = null;
			mKeyIndexMap.clear();

			mKeyLastEntryHeaderPos = -1;

			mMemoryMap.clear();
			mCurrentDataMemoryMap = null;
			mCurrentMemoryMapIndex = -1;
			mMemoryMapCounter = 1;
			mDataLastEntryHeaderPos = -1;
		}
		else
		{
			mTmpKeyIndexMemoryMap = null;
			mTmpKeyIndexMap.clear();

			mTmpKeyLastEntryHeaderPos = -1;

			mTmpCurrentDataMemoryMap = null;
			mTmpCurrentMemoryMapIndex = -1;
			mTmpMemoryMapCounter = 1;
			mTmpDataLastEntryHeaderPos = -1;
		}
	}

	/**
	 * Deletes every .dat file in the directory whose name contains the prefix anywhere and does
	 * not start with tmp_, which covers the live index and data files; failures are only logged.
	 */
	public final void deleteKeystore()
	{
		try
		{
			final File directory = new File(mDirectory);
			if(!directory.exists())
				return;

			final File[] list = directory.listFiles();

			for(int i=0; i < list.length; ++i)
			{
				final File file = list[i];
				final String name = file.getName();

				if(TextUtils.isEmpty(name) || !name.endsWith(INDEX_DATE_FILE_NAME_SUFFIX) || name.indexOf(mKeystorePrefix) == -1)
					continue;
				if(name.startsWith(TMP_FILE_NAME_SUFFIX))
					continue;
				final boolean deleted = file.delete();;
				LOGGER.debug("deleted:" + deleted + " :" + file.getAbsolutePath());
			}
		}
		catch(Throwable e)
		{
			LOGGER.error("deleteKeystore", e);
		}
	}


	/**
	 * Deletes every tmp_ .dat file whatever its prefix; failures are only logged.
	 */
	public final void deleteTempKeystore()
	{
		try
		{
			final File directory = new File(mDirectory);
			if(!directory.exists())
				return;

			final File[] list = directory.listFiles();

			for(int i=0; i < list.length; ++i)
			{
				final File file = list[i];
				final String name = file.getName();

				if(TextUtils.isEmpty(name) || !name.endsWith(INDEX_DATE_FILE_NAME_SUFFIX))
					continue;
				if(!name.startsWith(TMP_FILE_NAME_SUFFIX))
					continue;
				final boolean deleted = file.delete();;
				LOGGER.debug("deleted tmp:" + deleted + " :" + file.getAbsolutePath());
			}
		}
		catch(Throwable e)
		{
			LOGGER.error("deleteTempKeystore", e);
		}
	}

	/**
	 * Deletes the live files, then renames each tmp_ .dat file to its name without tmp_, such as
	 * tmp_img_data_2.dat to img_data_2.dat and tmp_img_index.dat to img_index.dat. Rename results
	 * are only logged.
	 */
	public final void switchCompactedFiles()
	{
		try
		{
			deleteKeystore();

			final File directory = new File(mDirectory);
			if(!directory.exists())
				return;

			final File[] list = directory.listFiles();

			for(int i=0; i < list.length; ++i)
			{
				final File file = list[i];
				final String name = file.getName();

				if(TextUtils.isEmpty(name) || !name.endsWith(INDEX_DATE_FILE_NAME_SUFFIX))
					continue;
				if(!name.startsWith(TMP_FILE_NAME_SUFFIX))
					continue;

				String compactedName = name.substring(4);

				final String newName = file.getParent() + File.separatorChar + compactedName;

				final File original = new File(newName);
				final boolean ret = file.renameTo(original);
				LOGGER.debug("switched file " + name  + " to " + newName + " ret = " + ret);

			}

		}
		catch(Throwable e)
		{
			LOGGER.error("deleteTempKeystore", e);
		}
	}

	/**
	 * Appends one entry to the live store or, with compaction, to the temp store using the given
	 * access time. Throws IllegalArgumentException for a null or empty key or value, and
	 * IOException when the index has no room or the entry cannot fit in any data file.
	 */
	public synchronized void put(byte[] key, byte[] value, boolean compaction, long lastAccessTime) throws Exception
	{
		if(key == null || value == null || key.length == 0 || value.length == 0)
			throw new IllegalArgumentException();

		final ByteBuffer bkey = ByteBuffer.wrap(key);
		// Only live writes replace: an existing entry for the key is flagged deleted first.
		if(!compaction)
		{
			final KeyMapping  oldValue = mKeyIndexMap.get(bkey);
			if(oldValue != null)
			{
				LOGGER.debug(bkey.toString() + " exists, deleted old entry");
				delete(oldValue, bkey);
			}
		}

		mIndexHeader.clear();
		mIndexHeader.mKey = key;

		if(!compaction)
		{
			// The entry needs 19 bytes plus key length; with a 20-byte key at position 1000 and a
			// 1040-byte index, 1039 < 1040 passes.
			if((mKeyIndexMemoryMap.position() + mIndexHeader.size()) >= mIndexFileSize)
			{
				throw new IOException("please increase size of index file,no space left");
			}
		}
		else
		{
			if((mTmpKeyIndexMemoryMap.position() + mIndexHeader.size()) >= mIndexFileSize)
			{
				throw new IOException("compact please increase size of index file,no space left");
			}
		}

		mDataHeader.clear();
		mDataHeader.mKey = key;

		// An entry that cannot fit even in an empty data file is rejected before a new file is
		// created for it.
		if((value.length + mDataHeader.size()) >= mDataFileSize)
		{
			throw new IOException("please increase size of data, key + data >" + mDataFileSize);
		}

		if(!compaction)
		{
			// When the current file is too full, a new data file becomes the append target; in
			// limited mode one least recently used map other than the current one is evicted
			// first.
			if((mCurrentDataMemoryMap.position() + value.length + mDataHeader.size()) >= mDataFileSize)
			{
				if(mNumMapsInMemory != MemoryMappedFileKeyStoreConfig.KEEP_ALL_MAPS_IN_MEMORY)
					unloadMemoryMap();
				createDatafile(false);
			}
		}
		else
		{
			if((mTmpCurrentDataMemoryMap.position() + value.length + mDataHeader.size()) >= mDataFileSize)
			{
				createDatafile(true);
			}
		}

		int indexPos = 0;
		int dataPos = 0;
		if(!compaction)
		{
			// go back and mark the earlier last entry flag. not last now
			if(mKeyLastEntryHeaderPos != -1)
			{
				// The previous tail still has LAST_ENTRY set, so XOR with 1 clears it and the
				// reader will stop at the new entry instead.
				final byte header = (byte) (mKeyIndexMemoryMap.get(mKeyLastEntryHeaderPos) ^ 1);
				mKeyIndexMemoryMap.put(mKeyLastEntryHeaderPos, header);
			}

			mIndexHeader.mOffset = mCurrentDataMemoryMap.position();
			// The data file id is stored as a single byte.
			mIndexHeader.mCounter = mCurrentMemoryMapIndex.byteValue();
			mIndexHeader.mHeader |= IndexHeader.LAST_ENTRY;
			mIndexHeader.mLastAccessTime = System.currentTimeMillis();

			indexPos = mKeyIndexMemoryMap.position();
			mIndexHeader.marshal(mKeyIndexMemoryMap);
			mKeyIndexMemoryMap.force();
			// Remembers this entry's flag byte so the next put can clear it.
			mKeyLastEntryHeaderPos = indexPos + 3;

			// createDatafile resets this to -1, so a fresh data file has no earlier tail to clear.
			if(mDataLastEntryHeaderPos != -1)
			{
				final byte header = (byte) (mCurrentDataMemoryMap.get(mDataLastEntryHeaderPos) ^ 1);
				mCurrentDataMemoryMap.put(mDataLastEntryHeaderPos, header);
			}

			mDataHeader.mLength = value.length;
			mDataHeader.mHeader |= DataHeader.LAST_ENTRY;
			dataPos = mCurrentDataMemoryMap.position();

			mDataHeader.marshal(mCurrentDataMemoryMap);
			mDataLastEntryHeaderPos = dataPos + 3;

			// The payload follows the header directly, and the map position ends after it, ready
			// for the next append.
			mCurrentDataMemoryMap.put(value);

			mCurrentDataMemoryMap.force();

			if(mNumMapsInMemory != MemoryMappedFileKeyStoreConfig.KEEP_ALL_MAPS_IN_MEMORY)
			{
				final MapInfo mapInfo = mMemoryMap.get(mCurrentMemoryMapIndex);
				mapInfo.mLastAccessTime = SystemClock.uptimeMillis();
			}
		}
		else
		{
			if(mTmpKeyLastEntryHeaderPos != -1)
			{
				final byte header = (byte) (mTmpKeyIndexMemoryMap.get(mTmpKeyLastEntryHeaderPos) ^ 1);
				mTmpKeyIndexMemoryMap.put(mTmpKeyLastEntryHeaderPos, header);
			}

			mIndexHeader.mOffset = mTmpCurrentDataMemoryMap.position();
			mIndexHeader.mCounter = mTmpCurrentMemoryMapIndex.byteValue();
			mIndexHeader.mHeader |= IndexHeader.LAST_ENTRY;
			mIndexHeader.mLastAccessTime = lastAccessTime;

			indexPos = mTmpKeyIndexMemoryMap.position();
			mIndexHeader.marshal(mTmpKeyIndexMemoryMap);
			mTmpKeyIndexMemoryMap.force();
			mTmpKeyLastEntryHeaderPos = indexPos + 3;

			if(mTmpDataLastEntryHeaderPos != -1)
			{
				final byte header = (byte) (mTmpCurrentDataMemoryMap.get(mTmpDataLastEntryHeaderPos) ^ 1);
				mTmpCurrentDataMemoryMap.put(mTmpDataLastEntryHeaderPos, header);
			}

			mDataHeader.mLength = value.length;
			mDataHeader.mHeader |= DataHeader.LAST_ENTRY;
			dataPos = mTmpCurrentDataMemoryMap.position();

			mDataHeader.marshal(mTmpCurrentDataMemoryMap);
			mTmpDataLastEntryHeaderPos = dataPos + 3;

			mTmpCurrentDataMemoryMap.put(value);
			mTmpCurrentDataMemoryMap.force();
		}

		// mIndexHeader.mCounter is the byte id just written, widened back to int.
		final KeyMapping keyInfo = new KeyMapping();
		keyInfo.mMemoryMapId = mIndexHeader.mCounter;
		keyInfo.mDataOffset = dataPos;
		keyInfo.mIndexOffset = indexPos;
		keyInfo.mKey = bkey;
		if(!compaction)
		{
			keyInfo.mLastAccessTime = System.currentTimeMillis();
			mKeyIndexMap.put(bkey, keyInfo);

		}
		else
		{
			keyInfo.mLastAccessTime = lastAccessTime;
			mTmpKeyIndexMap.put(bkey, keyInfo);
		}
	}
}
