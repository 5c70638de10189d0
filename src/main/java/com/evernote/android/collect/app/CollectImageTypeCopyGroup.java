/*
 * Enumerates the copy variants for the two image-mode tabs. Each variant pairs a group name string
 * with the string resources for the first and second tab labels, and CollectBottomBarFragment
 * reads the adapter's chosen group to label its mode switcher.
 */
package com.evernote.android.collect.app;

import androidx.annotation.StringRes;

import com.evernote.android.collect.R;

public enum CollectImageTypeCopyGroup {
  /**
   * The first three groups share the photo-tab string for the second tab and differ only in the
   * first tab, while the last two use a different second-tab string.
   */
  A_DOC_PHOTO("A_DocPhoto", R.string.collect_image_mode_document, R.string.collect_image_mode_photo_tab),
  B_SCANNED_PHOTO("B_ScannedPhoto", R.string.collect_image_mode_scanned, R.string.collect_image_mode_photo_tab),
  C_CLEANED_PHOTO("C_CleanedPhoto", R.string.collect_image_mode_cleaned, R.string.collect_image_mode_photo_tab),
  D_SCANNED_ORIGINAL("D_ScannedOriginal", R.string.collect_image_mode_scanned, R.string.collect_image_mode_photo),
  E_CLEANED_ORIGINAL("E_CleanedOriginal", R.string.collect_image_mode_cleaned, R.string.collect_image_mode_photo);

  private final String mGroupName;
  @StringRes
  private final int mFirstTabStringRes;
  @StringRes
  private final int mSecondTabStringRes;

  CollectImageTypeCopyGroup(String groupName, @StringRes int firstTabStringRes, @StringRes int secondTabStringRes) {
    mGroupName = groupName;
    mFirstTabStringRes = firstTabStringRes;
    mSecondTabStringRes = secondTabStringRes;
  }

  @StringRes
  public int getFirstTabStringRes() {
    return mFirstTabStringRes;
  }

  public String getGroupName() {
    return mGroupName;
  }

  @StringRes
  public int getSecondTabStringRes() {
    return mSecondTabStringRes;
  }
}
