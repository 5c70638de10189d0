/*
 * Checks AlbumFile parceling and equality, the MediaReader accept filter and the order of the scan
 * result. file() builds an AlbumFile by setting its fields directly, with a content URI derived
 * from the path's hashCode.
 */
package com.obnevio.album.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** The album scan and the selection rules the album screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDataTest {

    private static AlbumFile file(String path, String mime, long size) {
        AlbumFile file = new AlbumFile();
        file.mPath = path;
        file.mMimeType = mime;
        file.mSize = size;
        file.mUriString = "content://media/external/images/media/" + path.hashCode();
        return file;
    }

    @Test
    public void parcelledFileStillMatchesSelection() {
        AlbumFile original = file("/sdcard/DCIM/a.jpg", "image/jpeg", 10);
        original.setChecked(true);
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AlbumFile copy = AlbumFile.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.isChecked());
        assertEquals(original.getUriString(), copy.getUriString());
        // contains goes through equals, so the copy read from the parcel must equal the original,
        // while a file with another path must not.
        assertTrue(new ArrayList<>(Collections.singletonList(copy)).contains(original));
        assertFalse(copy.equals(file("/sdcard/DCIM/b.jpg", "image/jpeg", 10)));
    }

    @Test
    public void readerFiltersGifAndSize() {
        // Per the assertions, this reader refuses the GIF and the 200-byte file and keeps the
        // 50-byte one, so 100L acts as the size limit.
        MediaReader reader = new MediaReader(RuntimeEnvironment.getApplication(), 100L, null, null, false, true);
        assertFalse(reader.accept(file("/a.gif", "image/gif", 10)));
        assertFalse(reader.accept(file("/a.jpg", "image/jpeg", 200)));
        assertTrue(reader.accept(file("/a.jpg", "image/jpeg", 50)));
        // With a MIME list of image/png only, a JPEG of any size is refused.
        MediaReader pngOnly = new MediaReader(RuntimeEnvironment.getApplication(), null, new String[]{"image/png"}, null, false, false);
        assertFalse(pngOnly.accept(file("/a.jpg", "image/jpeg", 50)));
    }

    @Test
    public void scanAlwaysStartsWithTheAllFolder() {
        // Scans the test environment's media store, which may hold nothing; even then one folder
        // is first and already checked.
        ArrayList<AlbumFolder> folders = new MediaReader(RuntimeEnvironment.getApplication(), null, null, null, false, false).getAllImage();
        assertTrue(folders.size() >= 1);
        assertTrue(folders.get(0).isChecked());
    }
}
