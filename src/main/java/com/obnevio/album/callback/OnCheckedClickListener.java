/*
 * Reports a check toggle on a file, together with a listener for the verdict.
 */
package com.obnevio.album.callback;

import com.obnevio.album.bean.AlbumFile;

public interface OnCheckedClickListener {

    void onCheckedClick(AlbumFile albumFile, LimitCountListener listener);
}
