package com.evernote.pdf.views;

/**
 * Callbacks for pages scrolling into or out of view.
 */
public interface ScrollablePageViewListener {
	
	/**
	 * Called when a page is no longer visible
	 * @param page page that is no longer visible
	 */
	public void pageIsNoLongerVisible(int page);
	
	/**
	 * Called when a page has become visible
	 * @param page page that has become visible
	 */
	public void pageHasBecomeVisible(int page);
}
