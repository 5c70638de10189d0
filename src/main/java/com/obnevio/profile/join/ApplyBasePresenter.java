/*
 * Lifecycle contract: start takes an optional scheme, destroy releases resources.
 */
package com.obnevio.profile.join;

import androidx.annotation.Nullable;

public interface ApplyBasePresenter {

  void start(@Nullable String scheme);

  void destroy();

}
