/*
 * Shows a popup bar of buttons anchored to a base button rectangle given in screen coordinates. It
 * sizes and positions the popup from its template drawable, lays its buttons out in a row or
 * column, paints them, and turns touches into buttonClicked calls on the subclass.
 * showPopupOverButton runs the setup in a fixed order: calcPopupLayout, attach to the bar view,
 * adjustBarViewParams, layoutButtons, then show and redraw. Touches arrive either directly through
 * onTouchEvent or, while the pipe is open, through pipeEvent, which shifts them by the offsets
 * calcPopupLayout stored. Both paths end in touchProcess.
 */
package com.evernote.eninkcontrol.bar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evernote.android.arch.log.compat.Logger;

public abstract class PopupBaseBarWithView extends RiteTBar {
    public static final String TAG = "PopupBaseBar";

    public boolean _bUseBaseButtonAsButton;// Will add button with id BASE_BUTTON_ID with location _baseButtonRect
    public int _buttonsLayout;
    public int _popupOrientation;
    public int _align;
    public int _dX = 0;
    /**
     * Shift that calcPopupLayout applies to the base button rectangle; pipeEvent adds the same
     * shift to piped event coordinates.
     */
    public int _xOffsetFromOrg, _yOffsetFromOrg;
    /**
     * Milliseconds to wait before buttonClicked, posted on the parent view; zero or less calls it
     * at once.
     */
    public int _clickDelay = 0;
    public Rect _baseButtonRect;
    public boolean _bPipeOpen;
    public Drawable _baseButtonIcon;
    public Rect _spacerRect;
    public Rect _popupRect = new Rect();
    public Drawable _template;
    public Drawable _tile;
    public Drawable _tile_active;
    public boolean _bSetButtonActiveOnClick = true;
    public static final int BASE_BUTTON_ID = -111;
    /**
     * The extra button that layoutButtons appends for the base icon, kept so the next layout can
     * remove it before adding it again.
     */
    private RiteTButton _baseButton;

    public PopupBaseBarWithView(View parentView, IRiteTBarListener owner, int data, RiteTBarView barView, Drawable buttonIcon) {
        super(parentView, owner, data, barView);
        _baseButtonIcon = buttonIcon;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect clipBounds = canvas.getClipBounds();
        // When the popup lies outside the clip area nothing of it needs repainting, so drawing is
        // skipped.
        if (!Rect.intersects(_popupRect, clipBounds))
            return;

        _template.draw(canvas);
        // When the base icon acts as a button it is in _buttons and painted by the loop below, so
        // it is painted here only otherwise.
        if (_baseButtonIcon != null && !_bUseBaseButtonAsButton) {
            _baseButtonIcon.setBounds(_baseButtonRect);
            _baseButtonIcon.draw(canvas);
        }

        // Paint buttons
        for (RiteTButton button : _buttons) {
            Rect location = button.getLocation();
            if (!Rect.intersects(location, clipBounds))
                continue;

            Drawable d = null;
            // && binds tighter than ||, so a button whose 0x10000 bit is set always gets the
            // active tile, while an active button gets it only when no button is currently under
            // the touch.
            if (button.isActive() && _overButton == null || (button._flags & 0x10000) != 0)
                d = _tile_active;
            else
                d = _tile;

            if (d != null) {
                d.setBounds(location);
                d.draw(canvas);
            }

            button.draw(canvas, 0);
        }
    }

    public abstract void buttonClicked(RiteTButton button);

    /**
     * Stretches the bar view's layout width to the popup width for orientations 1 and 2, or its
     * height to the popup height for 3 and 4; other values leave the parameters as they were. The
     * cast requires the view to sit in a RelativeLayout.
     */
    public void adjustBarViewParams() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _barView.getLayoutParams();
        switch (_popupOrientation) {
            case 1:
            case 2:
                lp.width = _popupRect.width();
                break;

            case 3:
            case 4:
                lp.height = _popupRect.height();
                break;
        }
        _barView.setLayoutParams(lp);
    }

    public void calcPopupLayout() {
        // The popup's size comes from the template's intrinsic size, placed at the origin; the
        // steps below only move it.
        _popupRect.set(0, 0, _template.getIntrinsicWidth(), _template.getIntrinsicHeight());

        // Orientations 1 and 3 slide the base rectangle so its right or bottom edge meets the
        // popup's: for orientation 1, a 300-wide template and a base right edge of 60 give an x
        // offset of 240 and move the base to end at 300. Offsets are zero for 2 and 4. offset
        // changes the Rect passed to showPopupOverButton in place.
        switch (_popupOrientation) {
            case 1:
                _xOffsetFromOrg = _popupRect.width() - _baseButtonRect.right;
                _yOffsetFromOrg = 0;
                _baseButtonRect.offset(_xOffsetFromOrg, _yOffsetFromOrg);
                break;
            case 2:
                _xOffsetFromOrg = 0;
                _yOffsetFromOrg = 0;
                _baseButtonRect.offset(_xOffsetFromOrg, _yOffsetFromOrg);
                break;
            case 3:
                _xOffsetFromOrg = 0;
                _yOffsetFromOrg = _popupRect.bottom - _baseButtonRect.bottom;
                _baseButtonRect.offset(_xOffsetFromOrg, _yOffsetFromOrg);
                break;
            case 4:
                _xOffsetFromOrg = 0;
                _yOffsetFromOrg = 0;
                _baseButtonRect.offset(_xOffsetFromOrg, _yOffsetFromOrg);
                break;
        }

        // Horizontal alignment relative to the base button
        if ((_align & 1) != 0) {
            _popupRect.offsetTo(_baseButtonRect.left, _popupRect.top);
        } else if ((_align & 2) != 0) {
            _popupRect.offsetTo(_baseButtonRect.right - _popupRect.width(), _popupRect.top);
        } else if (_popupOrientation == 3 || _popupOrientation == 4) {
            _popupRect.offsetTo(_baseButtonRect.centerX() - _popupRect.width() / 2, _popupRect.top);
        } else {
            _popupRect.offsetTo(_popupRect.left, _baseButtonRect.centerY() - _popupRect.height() / 2);
        }

        // Vertical alignment relative to the base button
        if ((_align & 8) != 0) {
            _popupRect.offsetTo(_popupRect.left, _baseButtonRect.top);
        } else if ((_align & 0x10) != 0) {
            _popupRect.offsetTo(_popupRect.left, _baseButtonRect.bottom - _popupRect.height());
        } else {
            _popupRect.offsetTo(_popupRect.left, _baseButtonRect.centerY() - _popupRect.height() / 2);
        }

        _template.setBounds(_popupRect);
    }

    public void layoutButtons() {
        // Drops the base button added by a previous layout, so it is not placed as a row button or
        // added twice.
        if (_baseButton != null) {
            _buttons.remove(_baseButton);
            _baseButton = null;
        }
        // With no buttons the base button is not re-added either, even when
        // _bUseBaseButtonAsButton is set.
        if (_buttons.isEmpty())
            return;

        // Inset popup area by the spacer size
        Rect firstRect = new Rect(_popupRect);
        int w = _spacerRect.width();
        int h = _spacerRect.height();
        firstRect.inset(w, h);

        // Every button is placed using the first button's size as the step, so buttons are taken
        // to share one size. The same Rect object is moved and handed to each button's setLocation
        // in turn.
        Rect r = _buttons.get(0).getLocation();
        int x = 0, y = 0, dx = 0, dy = 0;
        // Orientation and _buttonsLayout choose the start and step; any combination not handled
        // leaves x, y, dx and dy at zero, putting every button at the origin.
        switch (_popupOrientation) {
            case 1:
                if (_buttonsLayout == 2) {
                    dx = r.width();
                    x = firstRect.left;
                    y = firstRect.top;
                }
                break;
            case 2:
                if (_buttonsLayout == 2) {
                    dx = r.width();
                    // Packs the row against the right edge: the first button starts the row's
                    // total width to the left of that edge.
                    x = firstRect.right - dx * _buttons.size();
                    y = firstRect.top;
                }
                break;
            case 3:
                if (_buttonsLayout == 2) {
                    // Spreads buttons with equal gaps between them and at both ends: a 200-wide
                    // area and 3 buttons 40 wide give gap (200 - 120) / 4 = 20, so buttons start
                    // at left+20, left+80 and left+140.
                    int gap = (firstRect.width() - _buttons.size() * r.width()) / (_buttons.size() + 1);
                    dx = r.width() + gap;
                    x = firstRect.left + gap;
                    y = firstRect.top;
                }
                break;
            case 4:
                if (_buttonsLayout == 2) {
                    int gap = (firstRect.width() - _buttons.size() * r.width()) / (_buttons.size() + 1);
                    dx = r.width() + gap;
                    x = firstRect.left + gap;
                    y = firstRect.bottom - r.height();
                } else if (_buttonsLayout == 1) {
                    dy = r.height();
                    x = firstRect.left;
                    // Stacks the column upward from the bottom edge, so the last button touches
                    // the bottom.
                    y = firstRect.bottom - dy * _buttons.size();
                }
                break;
        }

        for (RiteTButton button : _buttons) {
            r.offsetTo(x, y);
            button.setLocation(r);
            x += dx;
            y += dy;
        }

        // Appended after placement, so it keeps _baseButtonRect as its location and is hit-tested
        // and drawn like the others.
        if (_bUseBaseButtonAsButton) {
            RiteTButton button = new RiteIconTButton(BASE_BUTTON_ID, 0, BASE_BUTTON_ID, _baseButtonIcon);
            button.setLocation(_baseButtonRect);
            _buttons.add(button);
            _baseButton = button;
        }
    }

    @Override
    public boolean onTouchEvent(RiteTBarView riteTBarView, MotionEvent event) {
        super.onTouchEvent(riteTBarView, event);

        // A press on a button is claimed at once, before touchProcess sees it.
        if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)) {
            if (findButtonUnderPoint((int) event.getX(), (int) event.getY()) != null)
                return true;
        }

        if (touchProcess(event.getAction() & MotionEvent.ACTION_MASK, event.getX(), event.getY()))
            return true;

        return false;
    }

    @Override
    public void onButtonsFlagChanged(int flags) {
        // Only changes to the 0x10000 bit, which hover tracking sets and clears, trigger a
        // repaint.
        if (_barView != null && (flags & 0x10000) != 0) {
            invalidate();
        }
    }

    public void invalidate() {
        _barView.invalidate();
    }

    public void closePipe() {
        _bPipeOpen = false;
    }

    public void openPipe() {
        _bPipeOpen = true;
    }

    public boolean isPipeOpen() {
        return _bPipeOpen;
    }

    /**
     * While the pipe is open, events delivered elsewhere are shifted into popup coordinates by the
     * offsets from calcPopupLayout. A new press closes the pipe and is declined without reaching
     * touchProcess. A move updates which button carries the 0x10000 bit. A release records the
     * point, clears that bit and closes the pipe, after which touchProcess may fire a click.
     * Returns false when the pipe is closed.
     */
    public boolean pipeEvent(MotionEvent event) {
        if (_bPipeOpen) {
            float x = event.getX() + _xOffsetFromOrg;
            float y = event.getY() + _yOffsetFromOrg;
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                closePipe();
                return false;
            } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                _lastTouchMoveX = x;
                _lastTouchMoveY = y;
                // Buttons carrying 0x20000 are not marked; the result is non-null only when a
                // button newly gains the bit.
                _overButton = setFlagToButtonUnder((int) x, (int) y, 65536, 131072, true);
            } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                _lastTouchUpX = x;
                _lastTouchUpY = y;
                clearButtonsOverState();
                closePipe();
            }

            int action = event.getAction() & MotionEvent.ACTION_MASK;
            touchProcess(action, x, y);
            return true;
        }

        return false;
    }

    @Override
    public void dismiss() {
        // Detaching and hiding leave the pipe state and the button layout as they were.
        _barView.associateWithBar(null);
        _barView.setVisibility(View.GONE);
    }

    /**
     * The steps run in this order because each uses the one before: layoutButtons needs the
     * _popupRect that calcPopupLayout computes, and adjustBarViewParams sizes the view from it.
     * _template and _spacerRect must be set before this is called.
     */
    public void showPopupOverButton(Rect baseButtonScreenRect) {
        Logger.v("======= showPopupOverButton baseButtonScreenRect=" + baseButtonScreenRect);
        _baseButtonRect = baseButtonScreenRect;
        calcPopupLayout();
        _barView.associateWithBar(this);
        adjustBarViewParams();
        layoutButtons();
        _barView.setVisibility(View.VISIBLE);

        invalidate();
    }

    /**
     * A press returns true when it lands on a visible, enabled button. A release over such a
     * button sets flag 4 on the button under the stored touch-up point, not under x and y, and
     * clears it from all others, then calls buttonClicked now or after _clickDelay. Other actions
     * return false.
     */
    public boolean touchProcess(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            if (findButtonUnderPoint((int) x, (int) y) != null)
                return true;
        } else if (action == MotionEvent.ACTION_UP) {
            final RiteTButton button = findButtonUnderPoint((int) x, (int) y);
            if (button != null) {
                if (_bSetButtonActiveOnClick) {
                    // Mark the button under the last touch-up point as active
                    setFlagToButtonUnder((int) _lastTouchUpX, (int) _lastTouchUpY, 4, 0, true);
                    if (_barView != null)
                        invalidate();
                }

                if (_clickDelay > 0) {
                    // The button is captured as final, so the delayed runnable clicks the one
                    // found at release.
                    _parentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttonClicked(button);
                        }
                    }, _clickDelay);
                } else
                    buttonClicked(button);

                return true;
            }
        }
        return false;
    }
}
