/*
 * Defines what a multi-page Skitch view must offer: mapping screen points to zero-based page
 * indices, per-page transforms in both directions between view and document coordinates, and
 * access to or creation of page documents. It also covers scrolling, flinging, zooming, page
 * navigation, per-page redraws and releasing page resources.
 */
package com.evernote.skitchkit.views;

import android.graphics.PointF;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

public interface MultipageSkitchView
{
	/**
	 * Callers must be ready for IllegalArgumentException, which this declaration allows.
	 */
	int getPageForScreenPoint(float x, float y) throws IllegalArgumentException;
	SkitchDomAdjustedMatrix getViewToDocumentTransformForPage(int page);
	SkitchDomAdjustedMatrix getDocumentToViewTransformForPage(int page);


	/**
	 * Check to see if the page that a point is on exists.
	 */
	boolean doesPageExistForPoint(PointF coord);
	SkitchDomDocument getDocumentForPage(int page);

	void scrollBy(int dx, int dy);

	void fling(float velocityX, float velocityY);

	void setMultipageDocument(SkitchMultipageDomDocument document);
	SkitchMultipageDomDocument getMultipageDocument();

	void releasePages();

	void goToPage(int pageNumber);

	void invalidatePage(int pageNumber);

	int getPageCount();

	void zoomBy(float scaleY, float scaleX, float focusX, float focusY);
}
