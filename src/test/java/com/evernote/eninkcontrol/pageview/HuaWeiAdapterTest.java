/*
 * Checks that adding a page to an adapter that already has one sends a single insert notice for
 * the new position, with no change notice.
 */
package com.evernote.eninkcontrol.pageview;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.eninkcontrol.model.PUPageAdapter;
import com.evernote.eninkcontrol.model.PUSizeF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pages of the HuaWei pen view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HuaWeiAdapterTest {

    @Test
    public void anAddedPageIsReportedAsInserted() {
        HuaWeiAdapter adapter = new HuaWeiAdapter(RuntimeEnvironment.getApplication(), null);
        // Added before the observer is registered, so this first page's notices are not recorded.
        adapter.addPage(new PUPageAdapter(new PUSizeF()));
        List<String> notices = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notices.add("inserted " + positionStart + "+" + itemCount);
            }

            // The three-argument form also receives changes sent without a payload, since
            // RecyclerView passes null to it, so every range change is recorded.
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notices.add("changed " + positionStart + "+" + itemCount);
            }
        });

        adapter.addPage(new PUPageAdapter(new PUSizeF()));

        // Position 1, count 1: the second page, and nothing else.
        assertEquals("[inserted 1+1]", notices.toString());
    }
}
