/*
 * Defines the abstract contract for an ink-control fragment. A host sets the owner, and subclasses
 * take page size, page list, current page, scroll offset, rendering mode, output directory and
 * tracker. They also return the updated pages and handle close requests on the owner's behalf.
 */
package com.evernote.eninkcontrol;

import androidx.fragment.app.Fragment;

import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;

import java.util.List;

public abstract class ENInkBaseControlFragment extends Fragment
{
	/**
	 * This stays null until setOwner is called.
	 */
	public IPageViewControllerOwner _owner;
	
	public void setOwner(IPageViewControllerOwner owner)
	{
		_owner = owner;
	}

	public abstract IPageViewController getPageViewController();

	public abstract void setDefaultPageSize(PUSizeF pageSize);
	
	public abstract void setInkPagesList(List<ENInkExchangeResource> pagesList);
	
	/**
	 * The flag is passed on to subclasses, which decide whether the current page's auto-mode data
	 * is filled in before the list is built.
	 */
	public abstract List<ENInkExchangeResource> getInkControlPageDataImages(boolean fillCurrentPageAutoModeData);
	
	public abstract void setCurrentPage(int currentPageIdx);

	public abstract void setInitialScrollOffset(int dx, int dy);

	public abstract void setTestRenderingMode(boolean testRenderingModeOn);

	public abstract void setExternalDirForUpdatedPages(String externalDirForUpdatedPages);
	
	public abstract void requestToCloseControl(IENInkControl inkControl, long userId, String shardId,
			IPageViewControllerOwner.ReasonToClose reasonToClose);
	
	public abstract void setGATracker(IGATracker gaTracker);
}
