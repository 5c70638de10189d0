package com.evernote.skitchkit.analytics;

/**
 * Interface for classes that have a MarkupTracker - using this interface makes it possible to easily
 * set/get the tracker from outside classes - as long as all classes that contain a MarkupTracker implement this
 * interface
 */
public interface TracksEvents {

  MarkupTracker getTracker();

  /**
   * Replaces the tracker; handling of null is left to implementers.
   */
  void setTracker(MarkupTracker tracker);
}
