/*
 * Replays on a PoiItemAdapter the calls made when a location fix arrives and checks that the
 * inserted counts minus the removed counts seen by an observer equal getItemCount. A RecyclerView
 * tracks its rows through these notices, so a mismatch means the view and the adapter disagree on
 * the row count.
 */
package com.obnevio.everconnection.quicknote.location;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoiItemAdapterTest {

    @Test
    public void noticesCountEveryRowSetAfterALocationFix() {
        PoiItemAdapter adapter = new PoiItemAdapter();
        // the row count a RecyclerView follows: what the adapter's notices add and remove
        int[] noticed = {0};
        // Only range inserts and removals are tallied. A whole-data change notice adds nothing to
        // the count, so it would leave the tally short of getItemCount.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                noticed[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                noticed[0] -= itemCount;
            }
        });

        // SelectLocationActivity.receiveLocation: initDefaultPoi, startPoiSearch's resetData, then the results
        adapter.setFirstPoi(new PoiInfo());
        adapter.setSecondPoi(new PoiInfo());
        // After clearAll, the notices must take back the two rows added above, bringing the tally
        // to 0.
        adapter.clearAll();
        adapter.setFirstPoi(new PoiInfo());
        adapter.setSecondPoi(new PoiInfo());
        adapter.setPoiList(Arrays.asList(new PoiInfo(), new PoiInfo()));

        // The expected value is whatever getItemCount reports after the last call, not a fixed
        // number.
        assertEquals(adapter.getItemCount(), noticed[0]);
    }
}
