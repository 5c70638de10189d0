/*
 * Immutable value pairing the number of devices in use with the advertised device limit, compared
 * by value. equals accepts any DeviceLimitInfo whose getters return the same two ints, not only
 * this class. hashCode folds both fields together, so equal objects hash equally.
 */
package com.evernote.engine.gnome;

public final class AutoValue_GnomeEngine_DeviceLimitInfo extends GnomeEngine.DeviceLimitInfo {

  public final int currentDevicesUsed;
  public final int advertisedDeviceLimit;

  public AutoValue_GnomeEngine_DeviceLimitInfo(
      int currentDevicesUsed,
      int advertisedDeviceLimit) {
    this.currentDevicesUsed = currentDevicesUsed;
    this.advertisedDeviceLimit = advertisedDeviceLimit;
  }

  @Override
  public int getCurrentDevicesUsed() {
    return currentDevicesUsed;
  }

  @Override
  public int getAdvertisedDeviceLimit() {
    return advertisedDeviceLimit;
  }

  @Override
  public String toString() {
    return "DeviceLimitInfo{"
        + "currentDevicesUsed=" + currentDevicesUsed + ", "
        + "advertisedDeviceLimit=" + advertisedDeviceLimit
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GnomeEngine.DeviceLimitInfo) {
      GnomeEngine.DeviceLimitInfo that = (GnomeEngine.DeviceLimitInfo) o;
      return (this.currentDevicesUsed == that.getCurrentDevicesUsed())
           && (this.advertisedDeviceLimit == that.getAdvertisedDeviceLimit());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in a field, so swapping the two values changes the
    // hash; overflow wraps as normal int arithmetic does.
    int h = 1;
    h *= 1000003;
    h ^= this.currentDevicesUsed;
    h *= 1000003;
    h ^= this.advertisedDeviceLimit;
    return h;
  }

}
