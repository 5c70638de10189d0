/*
 * Callbacks for item taps that carry a link, and for category taps with their position and name.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

public interface ProxyItemClickListener {

    void onItemClick(View view, String link);

    void onDiscoveryCategoryCLick(View view, int position, String categoryName);
}
