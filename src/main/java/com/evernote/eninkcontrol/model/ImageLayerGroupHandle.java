/*
 * Groups an image layer with the ink layers drawn over it and keeps the image frame's last center
 * point.
 */
package com.evernote.eninkcontrol.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImageLayerGroupHandle {
	public ImagePageLayer 	_imageLayer				= null;
	public List<PageLayer>	_overlayInkLayers		= new ArrayList<PageLayer>();
	public int				_lowestBlockingIndex	= -1;
	public boolean			_readyForManipulation	= false;
	public PUPointF			_lastCenter				= new PUPointF();	
	
	public ImageLayerGroupHandle( ImagePageLayer imageLayer ) {
		super();
		setImageLayer( imageLayer );
	}

	/*---------------------------------------------------------------------
	** 									API
	*--------------------------------------------------------------------*/
	public void setImageLayer( ImagePageLayer imageLayer ) {
		_imageLayer = imageLayer;
		// The center is refreshed only for a non-null layer, so passing null keeps the previous
		// center.
		if ( _imageLayer != null ) {
			_lastCenter.set( _imageLayer._imageFrame.centerX(), _imageLayer._imageFrame.centerY() );
		}
	}

	public void setOverlayInkLayers( Collection<PageLayer> inkLayers ) {
		if ( inkLayers != null ) {
			// The collection is copied into a new list, so later changes to the caller's
			// collection don't reach it; null empties the current list instead.
			_overlayInkLayers = new ArrayList<PageLayer>( inkLayers );
		} else {
			_overlayInkLayers.clear();
		}
	}
}
