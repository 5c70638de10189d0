/*
 * Slides a RelativeLayout in and out of its parent by driving translationY from a Rebound spring
 * whose value runs from 1 (slid in) to 0 (slid out). slideOut recomputes the two translation
 * targets from on-screen positions and retargets the spring. LinkSpringListener turns each spring
 * update into a translation and, when the spring rests, reports the final state to the
 * SlideListener. setImmediateRestState instead jumps straight to a resting state at a fixed
 * offset. The slide direction must be set before slideOut is called, because the position switch
 * depends on it.
 */
package com.evernote.ui.skittles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

public class SlideOutLayout extends RelativeLayout {

	public static final boolean DEBUG = false;
	
	public static final Logger LOGGER = Logger.getLogger("SlideOutLayout");

	/**
	 * Origami tension 24 and friction 6; with the overshoot clamping enabled in the constructor,
	 * the translation does not swing past its target.
	 */
	public static final SpringConfig SPRING_CONFIG = SpringConfig.fromOrigamiTensionAndFriction(24, 6);
	public final Spring mSpring = SpringSystem.create().createSpring();
	/**
	 * When true, spring updates leave translationY untouched; setImmediateRestState resets it to
	 * false.
	 */
	public boolean bIgnoreSpringUpdate = false;
	
	public enum SlideOutDirection {UP, DOWN};

	/**
	 * Translation offsets in pixels for spring values 1 and 0 respectively; slideOut recomputes
	 * them, while setImmediateRestState sets both to the same value.
	 */
	public int mSlideInPos, mSlideOutPos;
	public boolean mOut;

	public SlideOutDirection mSlideOutDirection;
	
	public SlideListener mSlideListener;
	
	public SlideOutLayout(Context context) {
		this(context, null);
	}
	
	public int getSlideInPos(){
		return mSlideInPos;
	}
	
	public int getSlideOutPos(){
		return mSlideOutPos;
	}
	
	public boolean isAtRest(){
		return this.mSpring.isAtRest();
	}
	
	public boolean isSlideOut(){
		return this.mOut;
	}

	public SlideOutLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideOutLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSpring.setSpringConfig(SPRING_CONFIG);
		mSpring.setOvershootClampingEnabled(true);
		LinkSpringListener springListener = new LinkSpringListener();
		// Starting at rest on 1 means the layout begins slid in, at translation mSlideInPos.
		mSpring.setCurrentValue(1).setEndValue(1).addListener(springListener);
	}
	
	public final void resetSpringPositionsForContent() {
		// Figure out our current and slide out locations
		int[] location = { 0, 0 };
		this.getLocationOnScreen(location);
		int thisPos = location[1], thisBottom;
		
		int[] parentLocation = {0, 0};
		View parent = (View)this.getParent();
		parent.getLocationOnScreen(parentLocation);
		int parentPos = parentLocation[1];
		
		mSlideInPos = 0;
		switch (mSlideOutDirection) {
		case UP:
			// Subtracting the current translation gives the untranslated bottom edge, so the
			// target does not drift mid-animation. Example: parent top 100, own top 300 and height
			// 50 give a bottom of 350 and mSlideOutPos of -250, which puts the bottom at the
			// parent's top.
			thisBottom = thisPos - (int)getTranslationY() + getHeight();
			mSlideOutPos = parentPos - thisBottom;
			break;
		case DOWN:
			// Moves the untranslated top edge to the parent's bottom; parent top 100, parent
			// height 800 and own top 600 give 900 - 600 = 300.
			mSlideOutPos = parentPos + parent.getHeight() - (thisPos - (int)getTranslationY());
			break;
		}
	}

	
	/**
	 * 立即设置静止状态
	 * @param slideOut
	 * @param slideOutHeight
	 * @param immediateUpdate
	 */
	public void setImmediateRestState(boolean slideOut, int slideOutHeight, boolean immediateUpdate) {
		int endValue = slideOut ? 0 : 1;
		
		if(immediateUpdate){
			setVisibility(View.INVISIBLE);
		}
		
		mOut = slideOut;
		
		// With both positions equal, every spring value maps to the same translation, so the
		// layout sits at slideOutHeight whatever the spring does.
		mSlideInPos = slideOutHeight;
		mSlideOutPos = slideOutHeight;
		
		this.mSpring.setEndValue(endValue);
		if(immediateUpdate){
			this.mSpring.setCurrentValue(endValue);
			bIgnoreSpringUpdate = false;
			this.mSpring.setAtRest();
			// The view is hidden before the jump and shown again on a later message-loop pass, so
			// the snap to the new position is not drawn.
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					SlideOutLayout.this.setVisibility(View.VISIBLE);
				}
			}, 0);
		}
	}

	
	public interface SlideListener {
	    public void onSlideStateChanged(boolean slideOut);
	}

	public void setSlideListener(SlideListener listener) {
	    mSlideListener = listener;
	}

	
	public void setSlideOutDirection(SlideOutDirection direction) {
		mSlideOutDirection = direction;
	}
	
	/**
	 * 磁吸效果（慢慢的上下）
	 * @param slideOut
	 */
	public void slideOut(boolean slideOut) {
        if (slideOut == mOut) return;

        mOut = slideOut;
        // Positions come from live screen coordinates, so they are recomputed on each toggle
        // before the spring is retargeted.
        resetSpringPositionsForContent();
        
        // Pins the spring at its present value, so a reversal mid-animation continues from the
        // current position.
        mSpring.setCurrentValue(this.mSpring.getCurrentValue());
	    mOut = slideOut;
        mSpring.setEndValue(mOut ? 0 : 1);
	}

	public class LinkSpringListener implements SpringListener {

		private LinkSpringListener() {
		}

	    @Override
	    public void onSpringEndStateChange(Spring spring) {

	    }

		@Override
		public void onSpringActivate(Spring spring) {
		}

		@Override
		public void onSpringAtRest(Spring spring) {
			final SlideListener listener = SlideOutLayout.this.mSlideListener;
            if (listener != null) {
                // A resting value of exactly 0 reports slid out; any other value reports slid in.
                listener.onSlideStateChanged(spring.getCurrentValue() == 0);
            }
		}

		/**
		 * Linear interpolation: progress 1 gives mSlideInPos and progress 0 gives mSlideOutPos.
		 * With in 0 and out -250, progress 0.4 gives 250 * 0.4 - 250 = -150.
		 */
		@Override
		public void onSpringUpdate(Spring spring) {
			if(SlideOutLayout.this.bIgnoreSpringUpdate){
				return;
			}

			// Interpolate based on current spring value
            float progress = (float) spring.getCurrentValue();
	        
	        // For now, only support translating Y
	        SlideOutLayout.this.setTranslationY((SlideOutLayout.this.mSlideInPos - SlideOutLayout.this.mSlideOutPos) * progress + SlideOutLayout.this.mSlideOutPos);
		}
		
	}

}
