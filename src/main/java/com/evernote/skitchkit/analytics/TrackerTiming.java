/*
 * Carries one timing measurement, a category, a duration in milliseconds, a name and a label, all
 * set together by the constructor and read through the getters or printed by toString. The fields
 * are public, so other code can change them after construction, and the getters return whatever
 * was last stored.
 */
package com.evernote.skitchkit.analytics;

public class TrackerTiming {
  public String mCategory;
  public long mIntervalInMilliseconds;
  public String mName;
  public String mLabel;

  public TrackerTiming(String category, long intervalInMilliseconds, String name, String label) {
    mCategory = category;
    mIntervalInMilliseconds = intervalInMilliseconds;
    mName = name;
    mLabel = label;
  }

  public String getCategory() {
    return mCategory;
  }

  public long getInterval() {
    return mIntervalInMilliseconds;
  }

  public String getLabel() {
    return mLabel;
  }

  public String getName() {
    return mName;
  }

  @Override
  public String toString() {
    return "Timing - Category: " + mCategory + ", IntervalInMilliseconds: "
            + mIntervalInMilliseconds + ", Name: " + mName + ", Label: " + mLabel;
  }
}
