package com.obnevio.album.mvp;

import androidx.lifecycle.LifecycleOwner;

/**
 * Base of the album presenters; AlbumPresenter answers getLifecycle().
 */
public interface AlbumBasePresenter extends LifecycleOwner {

}
