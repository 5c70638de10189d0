/*
 * Represents a horizontal rule as one entry in the composer's vertical list of rich view groups.
 * The constructor wraps an inflated rule view in a NavigationLayout, and that layout, not the rule
 * view, is the root placed in the host ViewGroup. The rule holds no text or image and writes
 * itself as an hr element. It reacts to Delete, Enter and split by changing its neighbours in the
 * host. Sibling groups are reached through each child view's tag, which holds its IRichViewGroup.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.RichTextComposerStateManager;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.undo.UndoManager;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

public class HorizontalRuleViewGroup extends RichViewGroupImpl {
	
	/**
	 * Type key stored in saved instances and compared by view-type checks, such as the numbering
	 * pass, which stops at any group whose type differs.
	 */
	public static final String VIEW_TYPE = "HorizontalRuleViewGroup";
	public View mHRView;
	
    public View mRootView;
    /**
     * Clickable "type above" area taken from the navigation layout; setNavigationViewVisibility
     * shows or hides it.
     */
    public View mAboveView;


	public HorizontalRuleViewGroup(Context context, ViewGroup hostViewGroup, RichTextComposerStateManager stateManager) {
		super(context, hostViewGroup);
		this.mParentVG = hostViewGroup;	
		
		mStateManager=stateManager;
		
        // The navigation layout inflates its own content in its constructor, so getAboveClickView
        // and the view_container lookup work right after creation.
        NavigationLayout navigationLayout = new NavigationLayout(context);
        mAboveView = navigationLayout.getAboveClickView();
		// Binds the state manager and this group for the above-click handler; mStateManager must
		// already be assigned at this point, which is why it is set first.
		navigationLayout.init(mStateManager, this);
		
		ViewGroup viewContainer = ((ViewGroup) navigationLayout.findViewById(R.id.view_container));
        LayoutInflater inflater = SystemService.layoutInflater(context);
		// Inflated against the host only for layout params and not attached (false), because it
		// goes into the navigation layout's container rather than straight into the host.
		mHRView = inflater.inflate(R.layout.hr_richtext_view,this.mParentVG, false);
		viewContainer.addView(mHRView);
		
		mRootView=navigationLayout;
		
	}
	

	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public boolean supportsText() {
		return false;
	}

	@Override
	public boolean supportsImage() {
		return false;
	}

	@Override
	public boolean supportsViewAddition() {
		return true;
	}

	@Override
	public String getViewType() {
		return VIEW_TYPE;
	}

    @Override
    public synchronized void getENML(boolean supportEvernoteClipper, StringBuilder sb) {
        sb.append("<hr/>");
    }
	

    @Override
    public void requestFocus() {
        super.requestFocus();
        // Calls the root view's focus listener directly with true, so the listener the factory
        // installed reacts as if focus arrived.
        View.OnFocusChangeListener listener = this.getRootView().getOnFocusChangeListener();
        if (listener != null) {
        	listener.onFocusChange(this.getRootView(), true);
        }
    }

    @Override
    public boolean supportsDeleteConfirmation() {
        return true;
    }

    @Override
    public KeyResult handleDeleteKeyPress() {
    	IRichViewGroup res;
        // When the rule is the host's only child, it is replaced through the default factory
        // instead of just removed, and the group that replace returns gets focus.
        if ((mParentVG.getChildCount() == 1)) {
            res=this.replace(mContext, mParentVG, mDefaultViewFactory);
        } else {

        	mParentVG.removeView(getRootView());
        	ViewGroup container=mParentVG;
        	// After removal, focus goes to the group whose root is now the host's last child, read
        	// from that view's tag; with children [text, rule] that is the text group.
        	IRichViewGroup child=(IRichViewGroup) container.getChildAt(container.getChildCount()-1).getTag();
            res=child;                
            

        }
        res.requestFocus();

		// true marks the key as consumed; the second field tells the caller which group now holds
		// focus.
		return new KeyResult(true, res);
    }

    @Override
    public KeyResult handleEnterKeyPress(RichViewGroupFactory viewFactory) {
        IRichViewGroup res;

        // Do if the HR is at the end.
        int lastIndex=mParentVG.getChildCount()-1;
        // Both indices count the host's children, so with [text, rule] lastIndex and currIndex are
        // both 1 and a new default group is added at index 2.
        int currIndex=mParentVG.indexOfChild(getRootView());

        if(lastIndex==currIndex) {
        	res=this.mDefaultViewFactory.createNewView(mContext) ;        	
        	mParentVG.addView(res.getRootView(), currIndex+1);
        } else {
        	IRichViewGroup next = (IRichViewGroup) mParentVG.getChildAt(currIndex+1).getTag();
        	// A following text-capable group is reused for focus; otherwise, for example before an
        	// image or another rule, a fresh default group is inserted right after the rule so
        	// there is somewhere to type.
        	if(next.supportsText()) {
        		res=next;
        	} else {
            	res=this.mDefaultViewFactory.createNewView(mContext) ;        	
            	mParentVG.addView(res.getRootView(), currIndex+1);
        	}
        }
        
        res.requestFocus();

		return new KeyResult(true, res);
    }

	@Override
	public void highlight(boolean show) {

		//set a highlight on the hr view
		if(show) {
			// Shows the confirmation background that goes with supportsDeleteConfirmation;
			// resource 0 in the other branch clears the background.
			mHRView.setBackgroundResource(R.drawable.editor_view_confirmation);
		} else {
			mHRView.setBackgroundResource(0);
		}
		
	}
    
    @Override
	public RVGSavedInstance getSavedInstance() {
    	// Passing id 0 makes RVGSavedInstance assign a System.nanoTime() id; no other state is
    	// kept because a rule has no content.
    	return new HorizontalRuleRVGSavedInstance(0, false);
	}
    
    /**
     * Parcelable state for a rule: only the base fields, tagged with VIEW_TYPE.
     */
    public  static class HorizontalRuleRVGSavedInstance extends RVGSavedInstance {
    	public HorizontalRuleRVGSavedInstance(long viewGroupId, boolean hasFocus) {
    		super(viewGroupId, hasFocus);
    		mViewType = VIEW_TYPE;
 		}
       	
    	@Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
        }
    	
    	/**
    	 * Parcelable needs this CREATOR to rebuild this subtype from a Parcel instead of the base
    	 * class.
    	 */
    	public static final Creator CREATOR = new Creator() {
            @Override
            public HorizontalRuleRVGSavedInstance createFromParcel(Parcel in) {
                return new HorizontalRuleRVGSavedInstance(in);
            }

            @Override
            public HorizontalRuleRVGSavedInstance[] newArray(int size) {
                return new HorizontalRuleRVGSavedInstance[size];
            }
        };

        public HorizontalRuleRVGSavedInstance(Parcel in) {
            super(in);
        }

    }

	@Override
	public IRichViewGroup split(Context context, ViewGroup viewGroup, RichViewGroupFactory viewFactory, int interactionContext) {
		UndoManager undoMgr=this.mStateManager.getUndoManager(); 
    	// Start and end use the same label so the undo manager groups the insertion as one action;
    	// both calls are skipped when there is no undo manager.
    	if( undoMgr!=null) { undoMgr.startActionsGroup("HorizontalRuleView_split"); }
		
		int viewGroupIndex=viewGroup.indexOfChild(getRootView());
		int newIdx=viewGroupIndex+1;
			
		// Unlike handleEnterKeyPress, this uses the passed factory, inserts directly after the
		// rule and does not move focus.
		IRichViewGroup newViewGroup=(IRichViewGroup) viewFactory.createNewView(context);
		viewGroup.addView(newViewGroup.getRootView(), newIdx);
		
    	if( undoMgr!=null) { undoMgr.endActionsGroup("HorizontalRuleView_split"); }
    			
		return newViewGroup;
	}

    @Override
	public void setNavigationViewVisibility(int viewVisibility) {
		mAboveView.setVisibility(viewVisibility);
	}

	@Override
	public void initSpanManager(SpanManager mSpanManager) {
		//no-op
	}


	/**
	 * This short form does nothing and returns null, so splitting a rule has to go through the
	 * four-argument form.
	 */
	@Override
	public IRichViewGroup split(Context context, ViewGroup viewGroup) {
		//no-op
		return null;
	}

	@Override
	public void initSpans(SpanManager spanManager, int[] selectedStyles) {
		//no-op
		
	}
}
