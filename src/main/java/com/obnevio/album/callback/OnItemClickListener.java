/*
 * Reports a click on an item view with its position in the list.
 */
package com.obnevio.album.callback;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
