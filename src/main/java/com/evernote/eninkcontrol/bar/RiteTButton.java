package com.evernote.eninkcontrol.bar;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Base class for a toolbar button. It holds the button area, optional hit paddings, and a bit set
 * of state and alignment flags.
 */
public abstract class RiteTButton {
	public static final String TAG = RiteTButton.class.getSimpleName();

	public static final int FLAG_HAVE_OPTIONS= 0x00000001; // this button has additional options list
	public static final int FLAG_OPTIONS_SHOWN=0x00000002; // additional options list is shown
	public static final int FLAG_ACTIVE=       0x00000004; // the button is in active state
	public static final int FLAG_LEFT=         0x00000008; // alignment flags
	public static final int FLAG_RIGHT=        0x00000010; // alignment flags

	/**
	 * Each flag must be a distinct bit, because flags are combined with | and tested with masks.
	 * State bits sit in a higher range than the option and alignment bits.
	 */
	public static final int FLAG_ENABLED=      0x00080000; // means: allows select by click / activate
	public static final int FLAG_VISIBLE=      0x00040000; // means: displays button
	public static final int FLAG_MOUSEOVER=    0x00010000; // means: now cursor (pen) over this button
	public static final int FLAG_IGNORE_MOUSEOVER= 0x00020000; // means: don't react on mouse over
	public static final int FLAG_GONE=         0x00100000; // means: button shouldn't take place at all in the bar
	/** FLAG_ENABLED | FLAG_VISIBLE; i.e. 'normal' button condition */
	public static final int FLAGS_NORMAL= FLAG_ENABLED | FLAG_VISIBLE;

	public Rect _location = new Rect();	// button area
	public Rect _paddings = null;			// optional paddings for isPointOver()
	public int _flags = 0;					// defined above
	public int _id;

	/**
	 * draws the button
	 */
	public abstract void draw(Canvas canvas, boolean selectPencil, float cursorSize);

	/**
	 * draws the button
	 */
	public abstract void draw(Canvas canvas, float cursorSize);

	public RiteTButton(int id){
		_id = id;
		_flags = 0;
	}

	public RiteTButton(int id, int flags){
		_id = id;
		_flags = flags;
	}

	/**
	 * true sets the bits and false clears them. The result reports whether _flags changed.
	 */
	public final boolean	setRemoveFlags(int flag, boolean setUnset){
		return setUnset ? setFlags(flag) : clearFlags(flag);
	}
	/** @return true if succeeded; false if 'flag(s)' were set already */
	public boolean			setFlags(int flag){
		// With several bits in flag, this returns false only when all of them are already set.
		// Otherwise the missing ones are added.
		if ((_flags & flag) == flag) return false; // 'flag' are set already
		_flags |= flag; // set if not set
		return true;
	}
	/** @return true if succeeded; false if 'flag(s)' were not set */
	public boolean			clearFlags(int flag){
		// Returns false only when none of the bits is set; otherwise every given bit is cleared.
		// For example, _flags 0x05 with clearFlags(0x06) leaves 0x01 and returns true.
		if ((_flags & flag) == 0) return false; // 'flag' are not set
		_flags &= ~flag; // clear if set
		return true;
	}
	/** sets FLAG_ACTIVE (unset if not active) */
	public boolean 	setActive(boolean aActive)	{ return setRemoveFlags(FLAG_ACTIVE, aActive); }
	/** sets FLAG_ENABLED (unset if not enabled) */
	public boolean 	setEnabled(boolean aEnabled){ return setRemoveFlags(FLAG_ENABLED, aEnabled); }
	/** sets FLAG_VISIBLE (unset if not visible) */
	public boolean	setVisible(boolean aVisible){ return setRemoveFlags(FLAG_VISIBLE, aVisible); }
	public boolean 	setGone(boolean aGone)		{ return setRemoveFlags(FLAG_GONE, aGone); }
	/** see FLAG_IGNORE_MOUSEOVER */
	public boolean	setIgnoreMouseOver(boolean bIgnore){ return setRemoveFlags(FLAG_IGNORE_MOUSEOVER, bIgnore); }
	/** see FLAG_MOUSEOVER */
	public boolean 			setMouseOver(boolean bMouseOver){	return setRemoveFlags(FLAG_MOUSEOVER, bMouseOver); }

	/** set area of button */
	public void 	setLocation(Rect location) { _location.set(location); }
	/** returns a copy of the button area */
	public Rect		getLocation(){ return new Rect(_location); }
	/** whether this button has options */
	public boolean 	hasOptions()         { return (_flags & FLAG_HAVE_OPTIONS) != 0; }
	/** whether this button has options shown */
	public boolean 	isOptionsShown()     { return (_flags & FLAG_OPTIONS_SHOWN) != 0; }
	/** means ignores 'mouse/pen_over' status */
	public boolean 	isIgnoreMouseOver()  {return (_flags & FLAG_IGNORE_MOUSEOVER) != 0;}
	/** whether mouse (Pen) is over Button now */
	public boolean	isMouseOver()        {return (_flags & FLAG_MOUSEOVER) != 0;}
	/** whether this button is active */
	public boolean 	isActive()           {return (_flags & FLAG_ACTIVE) != 0;}
	/** whether this button is enabled for a select/click/tap */
	public boolean 	isEnabled()          {return (_flags & FLAG_ENABLED) != 0;}
	/** whether this button is visible at all */
	public boolean 	isVisible()          {return (_flags & FLAG_VISIBLE) != 0;}
	/** whether this button should be hidden */
	public boolean 	isGone()             {return (_flags & FLAG_GONE) != 0;}
	/** answer whether this button takes place on the left side of TBarView */
	public boolean 	isLeft()             {return (_flags & FLAG_LEFT) != 0;}
	/** answer whether this button takes place on the right side of TBarView */
	public boolean 	isRight()            {return (_flags & FLAG_RIGHT) != 0;}

	/** sets paddings used by isPointOver(); the rectangle is kept by reference */
	public void		setPaddingsRef(Rect padding){ _paddings = padding; }

	/**
	 * returns true if the point is inside the button area, extended by the optional paddings
	 */
	public boolean 	isPointOver(int iX, int iY){
		// With paddings, every edge is inclusive and each side grows by its own padding: location
		// (10,10,50,30) with paddings of 5 accepts x from 5 to 55. Without paddings, Rect.contains
		// excludes the right and bottom edges.
		return _paddings != null
			? iX >= _location.left-_paddings.left && iX <= _location.right +_paddings.right
			&&iY >= _location.top -_paddings.top && iY <= _location.bottom+_paddings.bottom
			: _location.contains(iX, iY);
	}

	/**
	 * @return true when the point is inside the button area extended by iW horizontally and iH vertically
	 */
	public boolean isPointInProximity(int iX, int iY, int iW, int iH) {
		// Edges are inclusive. For example, location (10,10,50,30) with iW 4 and iH 2 accepts x
		// from 6 to 54 and y from 8 to 32. Negative iW or iH shrink the area.
		return iX >= _location.left-iW && iX <= _location.right+iW
			&&iY >= _location.top-iH && iY <= _location.bottom+iH;
	}

}
