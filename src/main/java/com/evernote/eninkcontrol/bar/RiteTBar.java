package com.evernote.eninkcontrol.bar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Abstract toolbar with two modes. With a view passed in, it draws into that RiteTBarView. With
 * null, it runs as a popup, and showPopupBar later supplies its own view and PopupWindow.
 */
public abstract class RiteTBar extends RiteButtonsGroup implements View.OnClickListener, View.OnLongClickListener {
	public static final String TAG = RiteTBar.class.getSimpleName();

	// flags for _barView alignment
	public static final int BAR_ALIGN_LEFT   = 0x01;
	public static final int BAR_ALIGN_RIGHT  = 0x02;
	public static final int BAR_ALIGN_XCENTER= 0x04;
	public static final int BAR_ALIGN_TOP    = 0x08;
	public static final int BAR_ALIGN_BOTTOM = 0x10;
	public static final int BAR_ALIGN_YCENTER=0x20;

	/** the _barView show horizontal */
	public static final int BAR_HORIZONTAL = 0x02;
	/** the _barView show vertical */
	public static final int BAR_VERTICAL  =  0x01;

	/** to appear to the left screen edge */
	public static final int BAR_LAYOUT_LEFT    = 0x01;
	/** to appear to the right screen edge */
	public static final int BAR_LAYOUT_RIGHT   = 0x02;
	/** to appear to the top screen edge */
	public static final int BAR_LAYOUT_TOP     = 0x03;
	/** to appear to the bottom screen edge */
	public static final int BAR_LAYOUT_BOTTOM  = 0x04;

	/** popup direction */
	public static final int POPUP_TOLEFT = 0x01;
	/** popup direction */
	public static final int POPUP_TORIGHT= 0x02;
	/** popup direction */
	public static final int POPUP_TOUP = 0x03;
	/** popup direction */
	public static final int POPUP_TODOWN = 0x04;

	public boolean _bPopup;
	public boolean _bHorizontal;

	public RiteTBarView _barView; // may be null if used as popup
	public PopupWindow _wnd; // popup only
	public View _parentView;
	public Rect _rectToShow = new Rect(); // The actual coordinates where _barView should appear (as Local duplicate of _barView rectangle)

	public RiteTBar(View parentView, IRiteTBarListener listener, int flags, RiteTBarView barView) {
		super(listener, flags, false);
		_barView = barView;
		// Popup mode is fixed here and never changes, even after showPopupBar attaches a
		// RiteTBarPopupView to _barView.
		_bPopup = barView == null;
		_parentView = parentView;
		associateWithView(barView);
	}

	/** after this command, draw() etc. will be called on _toolbarView */
	public boolean associateWithView(RiteTBarView toolbarView) {
		// The old view is detached first: its _toolbar becomes null, so it stops passing draw,
		// key, layout and touch calls to this bar.
		if (_barView != null)
			_barView.associateWithBar(null);
		_barView = toolbarView;
		if (_barView != null){
			_barView.associateWithBar(this);
			_barView.setOnClickListener(this);
			_barView.setOnLongClickListener(this);
		}
		return true;
	}

	public void dismiss() {
		if (_wnd != null)
			_wnd.dismiss();
		_wnd = null;
	}

	public RiteTBarView getBarView(){
		return _barView;
	}

	/**
	 * lays out the buttons within _barView (or _parentView if there is no _barView)
	 */
	public Rect layoutBar(boolean bForceUpdateAll){
		// In popup mode before showPopupBar runs, _barView is null, so the buttons are laid out
		// over the parent view's size.
		View _view = _barView != null ? _barView : _parentView;
		return super.layoutBar(bForceUpdateAll, new Rect(0, 0, _view.getWidth(), _view.getHeight()), _bPopup);
	}

	/**
	 * @see View.OnClickListener
	 */
	@Override
	public void onClick(View v) {
		proceedClick(v);
	}

	/**
	 * @see View.OnLongClickListener
	 */
	@Override
	public boolean onLongClick(View v) {
		return proceedLongClick(v);
	}

	/**
	 * @see RiteTBarView#onTouchEvent(MotionEvent)
	 */
	public boolean onTouchEvent(RiteTBarView v, MotionEvent event) {
		proceedTouchEvent(event);
		// The result goes back as RiteTBarView.onTouchEvent's return value. In popup mode it is
		// false, which reports the event as not consumed.
		return !_bPopup; // the event is not consumed in Popup mode
	}

	/** call when _barView changes position */
	public void resetViewRect(){
		if (_barView != null){
			int[] pos = {0,0};
			_barView.getLocationOnScreen(pos);
			// getLocalVisibleRect gives the visible part of the view; offsetTo moves it to the
			// screen position and keeps its size. For example, 200x40 visible at screen (30,500)
			// gives (30,500,230,540).
			_barView.getLocalVisibleRect(_rectToShow); // (0,0), _barView.getWidth(), _barView.getHeight()
			_rectToShow.offsetTo(pos[0], pos[1]);
		}
	}

	/** show/hide _barView */
	public void setVisibility(int viewVisibility){
		if (_barView != null)
			_barView.setVisibility(viewVisibility);
	}

	/**
	 * Shows PopupWindow with the toolbar at the specified position
	 *
	 * @param rectWhereShow - position and size of the popup
	 */
	public void showPopupBar(Rect rectWhereShow){
		// Outside popup mode the call does nothing.
		if (!_bPopup) return; // must be Popup mode

		// Only one popup window is kept open at a time.
		if (_wnd != null) _wnd.dismiss();

		// This must be set before the popup view is created, because RiteTBarPopupView.onMeasure
		// sizes itself from _rectToShow.
		_rectToShow.set(rectWhereShow); // accept real size

		// Its constructor calls associateWithView, so _barView becomes this popup view and the
		// previous view is detached.
		RiteTBarPopupView popupView = new RiteTBarPopupView(this,  _parentView.getContext());
		popupView.setOnClickListener(this);
		popupView.setOnLongClickListener(this);

		_wnd = new PopupWindow(popupView);
		_wnd.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		_wnd.setFocusable(false);
		// Gravity 0 is Gravity.NO_GRAVITY, so left and top are used as plain x and y coordinates.
		_wnd.showAtLocation(_parentView, 0, _rectToShow.left, _rectToShow.top);
	}

	// View.onKeyDown, etc.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		return false;
	}

	// View.onDraw
	@Override
	public void onDraw(Canvas canvas) {
	}

}
