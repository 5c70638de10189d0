/*
 * Numbered variant of the bullet group: it shows its number as "N." in the bullet label. It
 * renumbers the numbered groups in the parent after changes that can shift the list, such as
 * indent changes, split, replace, delete, Enter and appended text. Numbering is a static pass over
 * the parent's children in which each run of consecutive numbered groups counts per indent level,
 * and deeper runs restart at 1 through recursion. The counter is saved by parsing the label back
 * and is restored by the factory without triggering a renumber.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.ToolbarManager;

public class NumBulletViewGroup extends BulletViewGroup {
	
	public static final String VIEW_TYPE = "NumBulletViewGroup";

	public NumBulletViewGroup(Context context, ViewGroup hostViewGroup) {
		super(context, hostViewGroup);
		// Starts at 1 until the next renumbering pass sets the real position.
		setBulletCounter(1);
	}

	@Override
	public void setIndentationLevel(int newLevel) {
		setIndentationLevel(newLevel,false);
	}
	
	/**
	 * skipRenumbering lets restore set the level without a full pass over the parent.
	 */
	public void setIndentationLevel(int newLevel, boolean skipRenumbering) {
		super.setIndentationLevel(newLevel);
		if(!skipRenumbering) {
			recalculateNumbersForNumBullet(mParentVG);
		}
	}

	@Override
	public void appendText(Spannable spannable) {
		super.appendText(spannable);
		recalculateNumbersForNumBullet(mParentVG);
	}

	@Override
	public void increaseIndentationLevel() {		
		super.increaseIndentationLevel();
		recalculateNumbersForNumBullet(mParentVG);
	};

	@Override
	public void decreaseIndentationLevel() {		
		super.decreaseIndentationLevel();
		recalculateNumbersForNumBullet(mParentVG);
	}

	@Override
	public IRichViewGroup split(Context context, ViewGroup viewGroup, RichViewGroupFactory viewFactory, int interactionContext) {		
		IRichViewGroup res=	super.split(context, viewGroup, viewFactory, interactionContext);
		recalculateNumbersForNumBullet(mParentVG);
		return res;
	}

	@Override
	public IRichViewGroup replace(Context context, ViewGroup viewGroup, RichViewGroupFactory viewFactory) {		
		IRichViewGroup res= super.replace(context, viewGroup, viewFactory);
		recalculateNumbersForNumBullet(mParentVG);
		return res;
	}

	// Recalculates the numbering of all numbered bullet groups in parentVG.
	public static void recalculateNumbersForNumBullet(ViewGroup parentVG) {
		// Each child's tag must be an IRichViewGroup. Assigning the returned index to i skips the
		// run just numbered, and the loop's i++ resumes right after it, so each run is numbered
		// once and a later, separate run starts again at 1.
		int childCount = parentVG.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parentVG.getChildAt(i);
			if (child != null) {
				IRichViewGroup childRVG = ((IRichViewGroup) child.getTag());
				if (NumBulletViewGroup.VIEW_TYPE.equals(childRVG.getViewType())) {						
					i=recalculateNumbersForNumBulletParent(parentVG, i); 
				}
			}
		}
	}

    // Recursive method for recalculating the numbering of the list starting at startIndex.
	// Returns the index at which the numbering of this list stopped.
	public static int recalculateNumbersForNumBulletParent(ViewGroup parentVG, int startIndex) {
		// Worked example, all children numbered at levels [0,0,1,1,0] from index 0: indices 0 and
		// 1 get 1 and 2. Index 2 is deeper, so a nested call numbers indices 2 and 3 as 1 and 2
		// and returns 3 on meeting level 0 at index 4. Index 4 then gets 3, and the loop end
		// returns 5.
		int childCount = parentVG.getChildCount();
		int refLevel = 0;
		int numBullet=0;
		int g;
		for (g = startIndex; g < childCount; g++) {
			View child = parentVG.getChildAt(g);
			if (child != null) {
				IRichViewGroup childRVG = ((IRichViewGroup) child.getTag());
				if (NumBulletViewGroup.VIEW_TYPE.equals(childRVG.getViewType())) {
					NumBulletViewGroup numBulletChild = (NumBulletViewGroup) childRVG;
					
					// Set the baseline reference level for comparison
					int currLevel = numBulletChild.getLevel();
					if(startIndex==g) {
						// refLevel is the level of this run's first item; both callers pass the
						// index of a numbered group, so it is set on the first pass.
						refLevel = currLevel;
					}
					
					if (currLevel > refLevel) {	
						// A deeper item starts a nested list; the recursive call returns the last
						// index it handled, and g++ resumes after it without touching this run's
						// count.
						g=recalculateNumbersForNumBulletParent(parentVG, g);							
					} else {
						if (currLevel >= refLevel) {
							++numBullet; 
							numBulletChild.setBulletCounter(numBullet);
						} else {
							// A shallower level ends this run; g-1 is the last index that belongs
							// to it, so the caller continues at g.
							return g-1;
						}
					}
					
				} else {
					// A non-numbered group also ends the run, returning the index just before it.
					return g-1;
				}
			}
		}
		// The loop ran off the end, so g equals childCount, which also ends the caller's loop.
		return g;
	}

    @Override
    public void initToolbar(ToolbarManager tm) {
		super.initToolbar(tm);
		// Clears the plain bullet button and activates the numbered one, so the toolbar shows the
		// numbered list state.
		tm.mBtnBullet.setActivated(false);
		tm.activateNumBullet();
    }
    
    @Override
	public IRichViewGroup.KeyResult handleDeleteKeyPress() {
		KeyResult res=super.handleDeleteKeyPress();
		// Renumbers only when the base handler consumed the key.
		if((res!=null)&&res.isHandled) {
			recalculateNumbersForNumBullet(mParentVG);
        }
        return res;
	}
	    
	@Override
	public IRichViewGroup.KeyResult handleEnterKeyPress(RichViewGroupFactory viewFactory) {
		KeyResult res=super.handleEnterKeyPress(viewFactory);    	
		recalculateNumbersForNumBullet(mParentVG);
        return res;
	}

    public void setBulletCounter(int value) {
    	mTextView.setText(String.valueOf(value) + ".");	    	
    }

    @Override
	public RVGSavedInstance getSavedInstance() {
    	Spannable spanText=mTextEditor.getText();

		int listCounter = 0;
		try {
			final String counterString = mTextView.getText().toString().trim();
			// Parses the number before the first "." of the label, e.g. "12." gives 12; any parse
			// failure leaves 0.
			listCounter = Integer.parseInt(counterString.substring(0, counterString.indexOf(".")));
        } catch (Exception ignore) { }

		NumBulletRVGSavedInstance rvgSavedInstance =
				new NumBulletRVGSavedInstance(
						mGroupTempId,
						getRootView().hasFocus(),
						spanText.subSequence(0, spanText.length()),
						mTextEditor.getSelectionEnd(),
						mIndentationLevel,
						listCounter);
        return rvgSavedInstance;
	}
    
    public static class NumBulletRVGSavedInstance extends BulletRVGSavedInstance {
    	/**
    	 * Written after the base bullet fields and read back from the same position.
    	 */
    	public int mCounter;
    	
    	public NumBulletRVGSavedInstance(long viewGroupId, boolean hasFocus, CharSequence text, int selectStart, int indentLevel, int counter) {
    		super(viewGroupId, hasFocus, text, selectStart, indentLevel);
    		this.mViewType=NumBulletViewGroup.VIEW_TYPE;
    		mCounter=counter;
 		}
    
    	public static final Creator CREATOR = new Creator() {
            @Override
            public NumBulletRVGSavedInstance createFromParcel(Parcel in) {
                return new NumBulletRVGSavedInstance(in);
            }

            @Override
            public NumBulletRVGSavedInstance[] newArray(int size) {
                return new NumBulletRVGSavedInstance[size];
            }
        };

        public NumBulletRVGSavedInstance(Parcel in) {
            super(in);
            // Read order must match writeToParcel: the base fields through super, then the counter
            // last.
            mCounter=in.readInt();
        }
       	
    	@Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mCounter);
        }    	
    }

	@Override
	public String getViewType() {
		return VIEW_TYPE;
	}

}
