/*
 * Adapts the active drawing view to a multi-page host so node taps and translations use the
 * coordinates of the page under the touch. When a MultipageSkitchView is attached, each of these
 * touch paths finds the page under the screen point and copies that page's document-to-view
 * transform into the shared view state before the drawing logic runs. Without a host, both paths
 * fall back to the base class unchanged. The host has to be attached, by setter or the
 * two-argument constructor, before touches arrive for page mapping to apply.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.views.active.TranslationViewProducer;

public class MultiSkitchActiveDrawingView extends SkitchActiveDrawingView
{
    /**
     * This is the view that renders the multi page view that
     * contains this active drawing view.  Used for coordinate
     * system transformations, updating the drawing layer.
     */
    public MultipageSkitchView mMultiPageView;

    public MultipageSkitchView getMultiPageView()
    {
        return mMultiPageView;
    }

    public void setMultiPageView(MultipageSkitchView multiPageView)
    {
        this.mMultiPageView = multiPageView;
    }

    public MultiSkitchActiveDrawingView(Context context) {
		super(context);
	}

	public MultiSkitchActiveDrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSkitchActiveDrawingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds through the single-context constructor first, then attaches the host.
	 */
	public MultiSkitchActiveDrawingView(Context context, MultipageSkitchView multiPageView)
	{
		this(context);
		setMultiPageView(multiPageView);
	}

	@Override
	public void startTranslationFromExistingNodeAtPoint(SkitchDomNode node, float point_x, float point_y)
	{
		if(mMultiPageView == null)
		{
			super.startTranslationFromExistingNodeAtPoint(node, point_x, point_y);
		} else
		{
			TranslationViewProducer translationProducer = getTranslateViewProducer();

			// The interface allows getPageForScreenPoint to throw IllegalArgumentException, and
			// nothing here catches it.
			int page = mMultiPageView.getPageForScreenPoint(point_x, point_y);
			SkitchDomAdjustedMatrix documentToViewTransform = mMultiPageView.getDocumentToViewTransformForPage(page);

			// The state's transform must match this page before the translate view is built, or
			// the dragged node would be placed with another page's offsets.
			getState().getModelToViewTransform().set(documentToViewTransform);

			setCurrentlyBeingDrawnView(translationProducer.getTranslateViewForNodeAtPoint(node, documentToViewTransform, point_x, point_y));
			// Active-node rendering is switched off once the translate view has taken over drawing
			// the node.
			setRenderingActiveNode(false);
		}
	}

	@Override
	public void userTappedOnNode(SkitchDomNode nodeTapped, MotionEvent event)
	{
		if(mMultiPageView != null)
		{
			int page = mMultiPageView.getPageForScreenPoint(event.getX(), event.getY());
			SkitchDomAdjustedMatrix documentToViewTransform = mMultiPageView.getDocumentToViewTransformForPage(page);
			getState().getModelToViewTransform().set(documentToViewTransform);
		}

		// The base handling runs after the transform is set, so it sees the tapped page's
		// coordinates.
		super.userTappedOnNode(nodeTapped, event);
	}
}
