/*
 * Gives the gallery adapter a list of resource URIs and checks the page count and finding a page
 * by its URI. It also checks each page's title. Before the item's data is loaded, the title is a
 * one-based position over the count; once data is put in for that position, the title becomes the
 * item's file name.
 */
package com.evernote.ui.gallery;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The gallery finds its start page by URI and titles pages whose item is not loaded by position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryAdapterTest {

    @Test
    public void findsPagesByUriAndTitlesUnloadedPagesByPosition() {
        // The adapter is built with two null arguments, and these tests touch only the URI list
        // and the item data.
        GalleryAdapter adapter = new GalleryAdapter(RuntimeEnvironment.getApplication(), null, null);
        Uri a = Uri.parse("content://x/user/1/resources/a");
        Uri b = Uri.parse("content://x/user/1/resources/b");
        adapter.notifyDataSetChanged(Arrays.asList(a, b));

        assertEquals(2, adapter.getCount());
        assertEquals(1, adapter.getItemPosition(b));
        // A URI that is not in the list gives -1.
        assertEquals(-1, adapter.getItemPosition(Uri.parse("content://x/user/1/resources/c")));
        // Position 1 of 2 is shown as 2/2: a one-based index over the count.
        assertEquals("2/2", adapter.getCurrentTitle(1));
    }

    @Test
    public void loadedItemsAreTitledByFileName() {
        GalleryAdapter adapter = new GalleryAdapter(RuntimeEnvironment.getApplication(), null, null);
        Uri a = Uri.parse("content://x/user/1/resources/a");
        adapter.notifyDataSetChanged(Arrays.asList(a));
        // Putting data into the map at the page's position is what switches its title from the
        // counter to the file name.
        adapter.mItemData.put(0, new ItemData(a, true, false, "image/png", 0, 0, 0L, "receipt.png",
                null, null, "a", "hash"));

        assertEquals("receipt.png", adapter.getCurrentTitle(0));
    }
}
