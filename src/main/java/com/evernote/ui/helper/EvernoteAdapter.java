package com.evernote.ui.helper;

/**
 * Interface to implement by adapters
 */
public interface EvernoteAdapter {

  /**
   * clean all data
   */
  void clean();

  /**
   * @return number of entries in a given list
   */
  int getCount();

  /**
   * notify the data changed
   */
  void notifyDataSetChanged();

  /**
   * notify that data inside background is changed will reload some data in the background
   */
  void notifyDataSetChanged(EntityHelper helper);

  /**
   * order all background jobs to stop
   */
  void pause();

  /**
   * the state of the screen
   *
   * @param scrollState Ref to android docs
   */
  void setScrollState(int scrollState);

  /**
   * main showed object will be passed here
   *
   * @param obj
   */
  void setSelectedItem(Object obj);

}
