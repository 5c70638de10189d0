/*
 * Holds an ordered list of buttons for an owner listener, finds which button lies under a point,
 * sets and clears bit flags on buttons, and lays them out in a row or column. proceedTouchEvent
 * turns a press, moves and a release into the 0x10000 hover bit. When clicks are enabled, it also
 * calls onButtonClicked if the release lands on a button with the same id as the pressed one. The
 * last press, move and release points are kept so that click, long-click and getLastTouchedButton
 * can hit-test later.
 */
package com.evernote.eninkcontrol.bar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class RiteButtonsGroup {
    public static final String TAG = "RiteButtonsGroup";
    public ArrayList<RiteTButton> _buttons = new ArrayList<>();
    public IRiteTBarListener _owner;
    public RiteTButton _overButton;
    public RiteTButton _downButton;
    /**
     * Last touch points in the coordinates the events were given in; written by touch handling and
     * read by later hit tests.
     */
    public float _lastTouchUpX, _lastTouchUpY, _lastTouchDownX, _lastTouchDownY, _lastTouchMoveX, _lastTouchMoveY;
    public Drawable _bgrTile;
    public int _data;
    /**
     * When false, releases never reach onButtonClicked through proceedTouchEvent.
     */
    public boolean _bGenerateClicks;

    public RiteButtonsGroup(IRiteTBarListener owner, int data, boolean bGenerateClicks) {
        _owner = owner;
        _data = data;
        _bGenerateClicks = bGenerateClicks;
    }

    public RiteTButton addButton(RiteTButton button) {
        // ArrayList.add always returns true, so the button is returned; the same button can be
        // added twice.
        if (!_buttons.add(button))
            return null;
        return button;
    }

    public RiteTButton findButtonById(int id) {
        for (RiteTButton button : _buttons) {
            if (button._id == id) {
                return button;
            }
        }
        return null;
    }

    /**
     * With bWith, returns the first button carrying every bit in flags; otherwise returns the
     * first one lacking at least one bit. A zero mask matches the first button when bWith is true
     * and none when it is false.
     */
    public RiteTButton findFirstButtonWithFlags(int flags, boolean bWith) {
        for (RiteTButton button : _buttons) {
            if (bWith) {
                if ((button._flags & flags) == flags)
                    return button;
            } else {
                if ((button._flags & flags) != flags)
                    return button;
            }
        }
        return null;
    }

    public RiteTButton getLastTouchedButton() {
        return findButtonUnderPoint((int) _lastTouchDownX, (int) _lastTouchDownY);
    }

    /**
     * Gone, disabled and invisible buttons are skipped; when buttons overlap, the earliest in the
     * list wins.
     */
    public RiteTButton findButtonUnderPoint(int x, int y) {
        for (RiteTButton button : _buttons) {
            if (button.isGone() || !button.isEnabled() || !button.isVisible())
                continue;
            if (button.isPointOver(x, y))
                return button;
        }
        return null;
    }

    /**
     * Unlike findButtonUnderPoint, hit-tests every button regardless of state. A button under the
     * point gains flag unless it already has it or carries any bit of flagsIfBlock. With bUnset,
     * every button elsewhere loses flag and the loop goes on; otherwise it stops at the first hit.
     * Returns the last button that newly gained the flag, so a button that already had it yields
     * null. onButtonsFlagChanged runs only when a flag actually changed.
     */
    public RiteTButton setFlagToButtonUnder(int x, int y, int flag, int flagsIfBlock, boolean bUnset) {
        boolean bChanged = false;
        RiteTButton pressedButton = null;
        for (RiteTButton button : _buttons) {
            if (button.isPointOver(x, y)) {
                if ((button._flags & flag) == 0) {
                    if ((button._flags & flagsIfBlock) == 0) {
                        button._flags |= flag;
                        bChanged = true;
                        pressedButton = button;
                    }
                }
                if (!bUnset)
                    break;
            } else {
                if (bUnset) {
                    if ((button._flags & flag) != 0) {
                        button._flags &= ~flag;
                        bChanged = true;
                    }
                }
            }
        }
        if (bChanged)
            onButtonsFlagChanged(flag);
        return pressedButton;
    }

    public void onButtonsFlagChanged(int flag) {
        // Only changes to the 0x10000 bit reach the owner.
        if (_owner != null && (flag & 0x10000) != 0)
            _owner.onButtonsChanged();
    }

    public boolean proceedTouchEvent(MotionEvent event) {
        boolean bUsed = false;
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Reset on every event, so it reflects only the current one; a release therefore returns
        // false.
        _overButton = null;

        if (action == MotionEvent.ACTION_DOWN) {
            // The chained assignments record the press as both the down point and the latest move
            // point, so click and long-click hit-test there until a move arrives.
            _downButton = _overButton = setFlagToButtonUnder((int) (_lastTouchMoveX = _lastTouchDownX = event.getX()),
                    (int) (_lastTouchMoveY = _lastTouchDownY = event.getY()), 65536, 131072, true);
            if (_overButton != null)
                bUsed = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            _overButton = setFlagToButtonUnder((int) (_lastTouchMoveX = event.getX()),
                    (int) (_lastTouchMoveY = event.getY()), 65536, 131072, true);
            if (_overButton != null)
                bUsed = true;
        } else if (action == MotionEvent.ACTION_UP) {
            _lastTouchUpX = event.getX();
            _lastTouchUpY = event.getY();
            if (_bGenerateClicks && _downButton != null) {
                RiteTButton button = findButtonUnderPoint((int) _lastTouchUpX, (int) _lastTouchUpY);
                // Buttons are matched by id, so a release over a different button with the same id
                // also counts as a click.
                if (button != null && _downButton != null && button._id == _downButton._id) {
                    _owner.onButtonClicked(_downButton);
                }
            }

            // Clears the hover bit on all buttons and forgets the pressed button, so the next
            // release needs a fresh press.
            clearButtonsOverState();
            if (_overButton != null)
                bUsed = true;
        }

        return bUsed;
    }

    public void proceedClick(View parentView) {
        if (_owner == null)
            return;

        // Hit-tests the last move point; with no button there the owner receives null.
        RiteTButton button = findButtonUnderPoint((int) _lastTouchMoveX, (int) _lastTouchMoveY);
        _owner.onButtonClicked(button);
    }

    public boolean proceedLongClick(View parentView) {
        if (_owner == null)
            return false;

        RiteTButton button = findButtonUnderPoint((int) _lastTouchMoveX, (int) _lastTouchMoveY);
        return _owner.onButtonLongClicked(button);
    }

    public void clearButtonsOverState() {
        clearButtonsFlag(65536);
        _downButton = _overButton = null;
    }

    public boolean clearButtonsFlag(int flag) {
        boolean bChanged = false;
        for (RiteTButton button : _buttons) {
            // |= keeps calling clearFlags on every button instead of stopping at the first change.
            bChanged |= button.clearFlags(flag);
        }
        if (bChanged) {
            onButtonsFlagChanged(flag);
        }
        return bChanged;
    }

    /**
     * Positions non-gone buttons along a row or column inside outerRect. Returns a rectangle at
     * the origin sized by the total length on the main axis and the largest extent on the other
     * axis.
     */
    public Rect layoutBar(boolean bHorizontal, Rect outerRect, boolean bCentered) {
        Rect minsizeRect = new Rect();
        int width = 0, height = 0;

        if (bHorizontal) {
            int count = 0;
            for (RiteTButton button : _buttons) {
                if (!button.isGone()) {
                    ++count;
                    width += button.getLocation().width();
                }
            }

            int toffset, gap;
            if (bCentered) {
                // Centred mode packs buttons with no gap. If they are wider than outerRect, the
                // start moves left by half the excess: 400 wide in a 300 space starts at -50, and
                // the returned width is clipped to 300. When they fit, the row starts at x 0.
                if (width > outerRect.width()) {
                    toffset = -(width - outerRect.width()) / 2;
                    width = outerRect.width();
                } else {
                    toffset = 0;
                }
                gap = 0;
            } else {
                // Otherwise the spare width is split into count+1 equal gaps: 300 of space and two
                // 60-wide buttons give gap 60, placing them at left+60 and left+180.
                gap = (outerRect.width() - width) / (count + 1);
                toffset = outerRect.left + gap;
            }

            // Each button is centred vertically on the middle of outerRect.
            int center = (outerRect.top + outerRect.bottom) / 2;
            for (RiteTButton button : _buttons) {
                if (button.isGone())
                    continue;
                Rect loc = button.getLocation();
                if (loc.height() > height)
                    height = loc.height();
                loc.offsetTo(toffset, center - loc.height() / 2);
                button.setLocation(loc);
                minsizeRect.union(loc);
                toffset += loc.width() + gap;
            }
        } else {
            int count = 0;
            for (RiteTButton button : _buttons) {
                if (!button.isGone()) {
                    ++count;
                    height += button.getLocation().height();
                }
            }

            int soffset, gap;
            if (bCentered) {
                if (height > outerRect.height()) {
                    soffset = -(height - outerRect.height()) / 2;
                    height = outerRect.height();
                } else {
                    soffset = 0;
                }
                gap = 0;
            } else {
                gap = (outerRect.height() - height) / (count + 1);
                soffset = outerRect.top + gap;
            }

            int center = (outerRect.left + outerRect.right) / 2;
            // The column is filled from the end of the list, so the last button sits at the top.
            for (int i = _buttons.size() - 1; i >= 0; --i) {
                RiteTButton button = _buttons.get(i);
                if (button.isGone())
                    continue;
                Rect loc = button.getLocation();
                if (loc.width() > width)
                    width = loc.width();
                loc.offsetTo(center - loc.width() / 2, soffset);
                button.setLocation(loc);
                minsizeRect.union(loc);
                soffset += loc.height() + gap;
            }
        }

        return new Rect(0, 0, width, height);
    }

    void onDraw(Canvas canvas) {
    }

    /**
     * Every button is given the same Rect object.
     */
    public void setSameLocations(Rect rect) {
        for (RiteTButton button : _buttons) {
            button.setLocation(rect);
        }
    }

    public void offsetAllButtons(int l1, int t1) {
        for (RiteTButton button : _buttons) {
            // Works on a copy, so the button's current Rect is not moved before setLocation.
            Rect loc = new Rect(button.getLocation());
            loc.offset(l1, t1);
            button.setLocation(loc);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
