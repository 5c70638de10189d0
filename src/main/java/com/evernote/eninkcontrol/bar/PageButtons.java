/*
 * Builds and runs the page's tool buttons: a bottom group holding undo, redo, shape, pen, eraser,
 * select and save, plus undo and settings groups that the constructor adds no buttons to.
 * doLayoutAndShow picks the tiles and icon ids and lays each group out in its rectangle.
 * adjustButtonsToState then reads the page controller's tool, pen style, undo/redo and shape state
 * to swap icons and set active and visible flags. Clicks, long clicks and touches are handed to
 * the groups, and onButtonClicked turns a button id into a page-controller action. Every change
 * that needs a redraw goes out through invalidate to the owner listener, and drawButtons paints
 * all three groups on a canvas.
 */
package com.evernote.eninkcontrol.bar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.IPageViewController;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.eninkcontrol.InteropHelper;
import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.config.ENInkControlConfig;
import com.evernote.eninkcontrol.model.PenStyle;
import com.evernote.eninkcontrol.pageview.PageViewControllerBase;

import java.util.ArrayList;

public class PageButtons implements IRiteTBarListener{
    /**
     * Button ids matched against RiteTButton._id in adjustButtonsToState and onButtonClicked; the
     * constructor creates no button with MAIN_BUTTON_SETTINGS.
     */
    public final static int MAIN_BUTTON_PEN = 1;
    public final static int MAIN_BUTTON_ERASE = 2;
    public final static int MAIN_BUTTON_SELECT = 3;
    public final static int MAIN_BUTTON_UNDO = 4;
    public final static int MAIN_BUTTON_REDO = 5;
    public final static int MAIN_BUTTON_SETTINGS = 6;
    public final static int MAIN_BUTTON_SAVE = 7;
    public final static int MAIN_BUTTON_SHAPE = 8;

    /**
     * Drawable resource ids. The _icon fields below are filled from these during layout, and
     * getToolForIcon compares against them.
     */
    public final static int MAIN_ICON_PEN = R.drawable.tool_pen;
    public final static int MAIN_ICON_SELECT = R.drawable.tool_select;
    public final static int MAIN_ICON_UNDO = R.drawable.tool_undo;
    public final static int MAIN_ICON_REDO = R.drawable.tool_redo;
    public final static int MAIN_ICON_SHAPE = R.drawable.ic_shape_rectangle;
    public final static int MAIN_ICON_ERASER = R.drawable.tool_eraser;
    public final static int MAIN_ICON_SETTINGS = R.drawable.ic_settings;
    public final static int MAIN_ICON_IMAGES = R.drawable.ic_check;

    public final static int MAIN_ICON_PEN_A = R.drawable.tool_pen_active;
    public final static int MAIN_ICON_SELECT_A = R.drawable.tool_select_active;
    public final static int MAIN_ICON_ERASER_A = R.drawable.tool_eraser_active;

    /**
     * Colors and stroke width codes cycled together by one index when the pen button is tapped
     * while the pen is already the current tool. Both arrays must keep the same length, because
     * the index is wrapped by _testColors.length and then also reads _testWidth.
     */
    public final static int _testColors[] = {
            Color.rgb(180, 0, 0),
            Color.rgb(51, 106, 21),
            Color.rgb(0, 0, 105),
    };
    public final static int _testWidth[] = {
            2, 1, 0
    };
    public static final String TAG = "PageButtons";
    public final static int MAIN_BUTTON_ACTIVE_TILE_H = R.drawable.page_buttons_tile;
    /**
     * Flat copy of the group lists, taken at the end of the constructor and walked by
     * adjustButtonsToState; buttons added to a group later are not in it.
     */
    public ArrayList<RiteTButton> _allButtons;
    public ENInkControlConfig _config;
    public RiteButtonsGroup _bottomButtons;
    public RiteButtonsGroup _undoButtons;
    public RiteButtonsGroup _settingsButtons;
    public Rect _toolsBarRect;
    public Rect _undosBarRect;
    public Rect _settingsBarRect;
    public PageViewControllerBase _pageController;
    public Paint _colorPaint = new Paint();
    /**
     * Popup currently open, if any. Its _data holds the id of the button it belongs to, so a
     * second click on that button only closes it.
     */
    public PopupBaseBarWithView _upperBar = null;
    /**
     * Shared by reference with every icon button and set to _config._smallStrokeSize on all four
     * sides.
     */
    public Rect _paddings = new Rect();
    public IRiteTBarListener _owner;
    public View _parentView;
    /**
     * Icon resource ids chosen by the setLayoutFor methods. They stay 0 until a layout has run,
     * and adjustButtonsToState compares against them and loads them.
     */
    public int _iconPen;
    public int _iconSelect;
    public int _iconUndo;
    public int _iconRedo;
    public int _iconShape;
    public int _iconEraser;
    public int _iconSettings;
    public int _iconImages;
    public int _iconActivePen;
    public int _iconActiveSelect;
    public int _iconActiveErazer;
    /**
     * Index into _testColors and _testWidth, advanced by pen clicks and wrapped to the array
     * length.
     */
    public int _currentTestIndex = 0;

    public PageButtons(PageViewControllerBase pageController, IRiteTBarListener owner, View view) {
        _pageController = pageController;
        _owner = owner;
        _parentView = view;
        _config = ENInkControlConfig.getInstance(_pageController.getInkControl().getContext());

        _paddings.set(_config._smallStrokeSize, _config._smallStrokeSize, _config._smallStrokeSize, _config._smallStrokeSize);
        // Each group is created with this object, which implements IRiteTBarListener, so button
        // callbacks can reach onButtonClicked and onButtonLongClicked here.
        _bottomButtons = new RiteButtonsGroup(this, 0, true);
        _undoButtons = new RiteButtonsGroup(this, 0, true);
        _settingsButtons = new RiteButtonsGroup(this, 0, true);

        _colorPaint.setStrokeWidth(1);
        _colorPaint.setDither(true);
        _colorPaint.setAntiAlias(true);

        // Buttons are added in this order, and each one shares _paddings. Only the pen entry is a
        // PenIconTButton, and the cast in adjustButtonsToState's pen case depends on that.
        RiteIconTButton RiteIconTButton;
        RiteIconTButton = (RiteIconTButton) _bottomButtons.addButton(new RiteIconTButton(MAIN_BUTTON_UNDO, 786432));
        RiteIconTButton.setPaddingsRef(_paddings);

        RiteIconTButton = (RiteIconTButton) _bottomButtons.addButton(new RiteIconTButton(MAIN_BUTTON_REDO, 786432));
        RiteIconTButton.setPaddingsRef(_paddings);

        RiteIconTButton = (RiteIconTButton) _bottomButtons.addButton(new RiteIconTButton(MAIN_BUTTON_SHAPE, 786432));
        RiteIconTButton.setPaddingsRef(_paddings);

        RiteIconTButton = (RiteIconTButton) _bottomButtons.addButton(new PenIconTButton(MAIN_BUTTON_PEN, 786432));
        RiteIconTButton.setPaddingsRef(_paddings);

        RiteIconTButton = (RiteIconTButton) _bottomButtons.addButton(new RiteIconTButton(MAIN_BUTTON_ERASE, 786432));
        RiteIconTButton.setPaddingsRef(_paddings);

        RiteIconTButton = (RiteIconTButton) _bottomButtons.addButton(new RiteIconTButton(MAIN_BUTTON_SELECT, 786432));
        RiteIconTButton.setPaddingsRef(_paddings);

        RiteIconTButton = (RiteIconTButton) _bottomButtons.addButton(new RiteIconTButton(MAIN_BUTTON_SAVE, 786432));
        RiteIconTButton.setPaddingsRef(_paddings);

        // The copy is made only after all buttons have been added, so it holds every button
        // present at this point.
        _allButtons = new ArrayList<RiteTButton>(_bottomButtons._buttons);
        _allButtons.addAll(_undoButtons._buttons);
        _allButtons.addAll(_settingsButtons._buttons);
    }

    /**
     * Returns the tool that belongs to the given icon
     * (1 = pen, 2 = select, 3 = eraser, 0 = none).
     */
    public static int getToolForIcon(int icon) {
        // Only the inactive icon ids map to a tool; for example MAIN_ICON_PEN_A returns 0.
        if (icon == MAIN_ICON_PEN) {
            return 1;
        } else if (icon == MAIN_ICON_SELECT) {
            return 2;
        } else if (icon == MAIN_ICON_ERASER) {
            return 3;
        }
        return 0;
    }

    /**
     * When updatePopup is true, any open popup is dismissed first. For each button, the icons are
     * reloaded if the normal icon id changed, and the active or visible flags follow the
     * controller. Each helper returns true on a change, and the results are OR-ed so that one
     * redraw is requested at the end, and only if something changed. The non-short-circuit |=
     * still calls every setter after doInvalidate is already true.
     */
    public void adjustButtonsToState(boolean updatePopup) {
        if (updatePopup) {
            if (_upperBar != null) {
                _upperBar.dismiss();
            }
        }
        boolean doInvalidate = false;
        int currentTool = _pageController.getCurrentTool();
        for (RiteTButton btnBase : _allButtons) {
            RiteIconTButton icBase;
            switch (btnBase._id) {
                case MAIN_BUTTON_SAVE:
                    icBase = (RiteIconTButton) btnBase;
                    doInvalidate |= resetImages(icBase, _iconImages, _iconImages);
                    break;
                case MAIN_BUTTON_PEN:
                    icBase = (RiteIconTButton) btnBase;
                    doInvalidate |= resetImages(icBase, _iconPen, _iconActivePen);
                    doInvalidate |= btnBase.setActive(currentTool == IPageViewController.TOOLTYPE_PEN);
                    PenStyle currentPenStyle = _pageController.getCurrentPenStyle();
                    // A null pen style gives width 0, which makes PenIconTButton.draw skip its
                    // color outline.
                    if (currentPenStyle == null) {
                        doInvalidate |= ((PenIconTButton) btnBase).setColorAndWidth(0, 0);
                    } else {
                        // The style's width code becomes an outline width in pixels: 0 gives 1, 2
                        // gives 5, and 1 or any other code gives 3. For example, after the second
                        // test-pen click the code is 0, so the outline is 1 pixel wide.
                        switch (currentPenStyle._strokeWidth) {
                            case 0:
                                doInvalidate |= ((PenIconTButton) btnBase).setColorAndWidth(currentPenStyle._color, 1);
                                break;
                            case 1:
                            default:
                                doInvalidate |= ((PenIconTButton) btnBase).setColorAndWidth(currentPenStyle._color, 3);
                                break;
                            case 2:
                                doInvalidate |= ((PenIconTButton) btnBase).setColorAndWidth(currentPenStyle._color, 5);
                                break;
                        }
                    }
                    break;
                case MAIN_BUTTON_ERASE:
                    icBase = (RiteIconTButton) btnBase;
                    doInvalidate |= resetImages(icBase, _iconEraser, _iconActiveErazer);
                    doInvalidate |= btnBase.setActive(currentTool == IPageViewController.TOOLTYPE_ERASER);
                    break;
                case MAIN_BUTTON_SELECT:
                    icBase = (RiteIconTButton) btnBase;
                    doInvalidate |= resetImages(icBase, _iconSelect, _iconActiveSelect);
                    doInvalidate |= btnBase.setActive(currentTool == IPageViewController.TOOLTYPE_SELECTOR);
                    break;
                case MAIN_BUTTON_UNDO:
                    icBase = (RiteIconTButton) btnBase;
                    doInvalidate |= resetImages(icBase, _iconUndo, _iconUndo);
                    // Undo and redo are hidden, not deactivated, when the controller cannot
                    // perform them.
                    if (btnBase.setVisible(_pageController.canUndo())) {
                        doInvalidate = true;
                    }
                    break;
                case MAIN_BUTTON_REDO:
                    icBase = (RiteIconTButton) btnBase;
                    doInvalidate |= resetImages(icBase, _iconRedo, _iconRedo);
                    if (btnBase.setVisible(_pageController.canRedo())) {
                        doInvalidate = true;
                    }
                    break;
                case MAIN_BUTTON_SETTINGS:
                    icBase = (RiteIconTButton) btnBase;
                    doInvalidate |= resetImages(icBase, _iconSettings, _iconSettings);
                    break;
                case MAIN_BUTTON_SHAPE:
                    // 0 means no shape conversion is available
                    final int shapeType = _pageController.getShapeConversionAvailable();
                    int icon;
                    // Any other type falls back to the line icon. Type 0 also lands there, but the
                    // button is then hidden below. For example, type 2 shows the circle icon and
                    // keeps the button visible.
                    switch (shapeType) {
                        case 1:
                            icon = MAIN_ICON_SHAPE;
                            break;

                        case 2:
                            icon = R.drawable.ic_shape_circle;
                            break;

                        case 3:
                            icon = R.drawable.ic_shape_ellipse;
                            break;

                        case 4:
                            icon = R.drawable.ic_shape_arrow;
                            break;

                        case 5:
                            icon = R.drawable.ic_shape_line;
                            break;

                        case 6:
                            icon = R.drawable.ic_shape_triangle;
                            break;

                        default:
                            icon = R.drawable.ic_shape_line;
                            break;
                    }
                    // Normal and active icons are the same here, so the shape button looks the
                    // same whether or not it is active.
                    doInvalidate |= resetImages(icBase = (RiteIconTButton) btnBase, icon, icon);
                    if (btnBase.setVisible(shapeType != 0)) {
                        doInvalidate = true;
                    }
                    break;
                default:
                    break;
            }
        }
        if (doInvalidate) {
            invalidate();
        }
    }

    /**
     * Stores the three rectangles, then lets each setLayoutFor method pick its tile and button
     * size before that group's layoutBar call. A group is laid out horizontally when its rectangle
     * is wider than it is tall: 600x80 is horizontal and 80x600 is vertical. A null rectangle
     * leaves that group unlaid, and one invalidate always follows.
     */
    public void doLayoutAndShow(Rect toolsBarRect, Rect undoBarRect, Rect settingBarRect) {
        _toolsBarRect = toolsBarRect;
        _undosBarRect = undoBarRect;
        _settingsBarRect = settingBarRect;

        setLayoutForToolsBar();
        setLayoutForUndoBar();
        setLayoutForSettingsBar();

        if (toolsBarRect != null) {
            _bottomButtons.layoutBar(_toolsBarRect.width() > _toolsBarRect.height(), toolsBarRect, false);
        }

        if (undoBarRect != null) {
            _undoButtons.layoutBar(_undosBarRect.width() > _undosBarRect.height(), undoBarRect, false);
        }

        if (settingBarRect != null) {
            _settingsButtons.layoutBar(_settingsBarRect.width() > _settingsBarRect.height(), settingBarRect, false);
        }

        invalidate();
    }

    /**
     * Draws the groups in a fixed order, so a later group paints over an earlier one where they
     * overlap.
     */
    public void drawButtons(Canvas canvas, float scale) {
        drawButtons(_bottomButtons, canvas, scale);
        drawButtons(_undoButtons, canvas, scale);
        drawButtons(_settingsButtons, canvas, scale);
    }

    /**
     * Redraw requests go to the owner passed to the constructor, not to this object's own
     * onButtonsChanged.
     */
    public void invalidate() {
        _owner.onButtonsChanged();
    }

    /**
     * Notifications from the groups are ignored here; redraws are driven only through invalidate.
     */
    @Override
    public void onButtonsChanged() {
        return;
    }

    /**
     * If a popup is open it is closed first, and a click on the button that owns it does nothing
     * else. Otherwise the button id picks a controller action, and invalidate is called so the
     * owner redraws with the new state.
     */
    @Override
    public void onButtonClicked(RiteTButton btn) {
        if (btn == null) {
            return;
        }
        boolean currentStateActive = btn.isActive();

        Logger.v(" ----- onClick() OVER button._id=" + btn._id + " button.isActive()=" + currentStateActive + " _upperBar=" + _upperBar);
        if (_upperBar != null) {
            if (_upperBar != null) {
                if (_upperBar._data == btn._id) {
                    _upperBar.dismiss();
                    return;
                } else {
                    _upperBar.dismiss();
                }
            }
        }
        switch (btn._id) {
            case MAIN_BUTTON_UNDO:
                // Undo and redo run only while the button is not marked active.
                if (!btn.isActive()) {
                    _pageController.doUndo();
                }
                break;

            case MAIN_BUTTON_REDO:
                if (!btn.isActive()) {
                    _pageController.doRedo();
                }
                break;


            case MAIN_BUTTON_PEN:
                // A repeat tap on the pen cycles the test style. From index 0 the next color is
                // rgb(51,106,21) with width code 1, then rgb(0,0,105) with code 0, then
                // rgb(180,0,0) with code 2 again. When another tool is current, the tap only
                // switches to the pen.
                if (_pageController.getCurrentTool() == IPageViewController.TOOLTYPE_PEN) {
                    ++_currentTestIndex;
                    _currentTestIndex %= _testColors.length;
                    _pageController.doChangePenColor(_testColors[_currentTestIndex]);
                    _pageController.doChangePenWidth(_testWidth[_currentTestIndex]);
                } else {
                    _pageController.doChangeMarkupTool(IPageViewController.TOOLTYPE_PEN);
                }
                break;
            case MAIN_BUTTON_ERASE:
                _pageController.doChangeMarkupTool(IPageViewController.TOOLTYPE_ERASER);
                break;
            case MAIN_BUTTON_SELECT:
                _pageController.doChangeMarkupTool(IPageViewController.TOOLTYPE_SELECTOR);
                break;
            case MAIN_BUTTON_SAVE:
                _pageController.forcePageViewToClose(IPageViewControllerOwner.ReasonToClose.ReasonSave);
                break;
            case MAIN_BUTTON_SHAPE:
                _pageController.doConversionToShapeIfAvailable();
                break;
            case MAIN_BUTTON_SETTINGS:
                // Requires the parent view's context to be an Activity; any other context makes
                // this cast throw ClassCastException.
                Activity activity = (Activity) _parentView.getContext();
                InteropHelper.launchConfigActivity(activity, true);
                break;
        }
        invalidate();
    }

    /**
     * Every long click is reported as handled, and no action is taken.
     */
    @Override
    public boolean onButtonLongClicked(RiteTButton btn) {
        return true;
    }

    /**
     * Hands the clicked view to each non-null group in turn, without stopping after the first.
     */
    public void proceedClick(View view) {
        if (_bottomButtons != null) {
            _bottomButtons.proceedClick(view);
        }
        if (_undoButtons != null) {
            _undoButtons.proceedClick(view);
        }
        if (_settingsButtons != null) {
            _settingsButtons.proceedClick(view);
        }
    }

    /**
     * @param view
     * @return true if was processed
     */
    public boolean proceedLongClick(View view) {
        if (_bottomButtons != null) {
            return _bottomButtons.proceedLongClick(view);
        }
        if (_undoButtons != null && _undoButtons.proceedLongClick(view)) {
            return true;
        }
        if (_settingsButtons != null && _settingsButtons.proceedLongClick(view)) {
            return true;
        }
        return false;
    }

    /**
     * @param event
     * @return true if the event was processed
     */
    public boolean proceedTouchEvent(MotionEvent event) {
        if (_bottomButtons != null && _bottomButtons.proceedTouchEvent(event)) {
            return true;
        }
        if (_undoButtons != null && _undoButtons.proceedTouchEvent(event)) {
            return true;
        }
        if (_settingsButtons != null && _settingsButtons.proceedTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Only the normal icon id is compared, so a call with the same normal id but a different
     * active id reloads nothing. When the id differs, both drawables are loaded from the parent
     * view's resources, with a null active drawable when activeIconId is 0. True is then returned
     * so the caller can request a redraw.
     */
    public boolean resetImages(RiteIconTButton btn, int normalIconId, int activeIconId) {
        if (btn._iconId != normalIconId) {
            btn.setIcons(
                    normalIconId,
                    _parentView.getContext().getResources().getDrawable(normalIconId),
                    (activeIconId != 0) ? _parentView.getContext().getResources().getDrawable(activeIconId) : null);
            return true;
        }
        return false;
    }

    /**
     * Does nothing until doLayoutAndShow has stored a settings rectangle. Button size comes from
     * the tile's intrinsic size: a 96x96 tile gives Rect(0,0,96,96) for setSameLocations.
     */
    public void setLayoutForSettingsBar() {
        if (_settingsBarRect == null) {
            return;
        }
        final Context context = _parentView.getContext();
        final Resources res = context.getResources();

        Drawable bgrTile = null;
        if (_settingsBarRect.height() > _settingsBarRect.width()) {
            bgrTile = res.getDrawable(MAIN_BUTTON_ACTIVE_TILE_H);
            _iconSettings = MAIN_ICON_SETTINGS;
        } else {
            bgrTile = res.getDrawable(MAIN_BUTTON_ACTIVE_TILE_H);
            _iconSettings = MAIN_ICON_SETTINGS;
        }
        final Rect btnRect = new Rect(0, 0, bgrTile.getIntrinsicWidth(), bgrTile.getIntrinsicHeight());
        _settingsButtons.setSameLocations(btnRect);
        _settingsButtons._bgrTile = bgrTile;
    }

    /**
     * Sets the icon ids, including undo and redo, that adjustButtonsToState uses for the bottom
     * buttons, and sizes the buttons from the tile as setLayoutForSettingsBar does. It is skipped
     * when no tools rectangle was given, and those ids then keep their previous values, which are
     * 0 before any layout.
     */
    public void setLayoutForToolsBar() {
        if (_toolsBarRect == null) {
            return;
        }
        final Context context = _parentView.getContext();
        final Resources res = context.getResources();

        Drawable bgrTile = null;
        if (_toolsBarRect.height() > _toolsBarRect.width()) {
            bgrTile = res.getDrawable(MAIN_BUTTON_ACTIVE_TILE_H);
            _iconPen = MAIN_ICON_PEN;
            _iconActivePen = MAIN_ICON_PEN_A;
            _iconSelect = MAIN_ICON_SELECT;
            _iconActiveSelect = MAIN_ICON_SELECT_A;
            _iconEraser = MAIN_ICON_ERASER;
            _iconActiveErazer = MAIN_ICON_ERASER_A;
            _iconImages = MAIN_ICON_IMAGES;
            _iconShape = MAIN_ICON_SHAPE;
            _iconUndo = MAIN_ICON_UNDO;
            _iconRedo = MAIN_ICON_REDO;
        } else {
            bgrTile = res.getDrawable(MAIN_BUTTON_ACTIVE_TILE_H);
            _iconPen = MAIN_ICON_PEN;
            _iconActivePen = MAIN_ICON_PEN_A;
            _iconSelect = MAIN_ICON_SELECT;
            _iconActiveSelect = MAIN_ICON_SELECT_A;
            _iconEraser = MAIN_ICON_ERASER;
            _iconActiveErazer = MAIN_ICON_ERASER_A;
            _iconImages = MAIN_ICON_IMAGES;
            _iconShape = MAIN_ICON_SHAPE;
            _iconUndo = MAIN_ICON_UNDO;
            _iconRedo = MAIN_ICON_REDO;
        }
        final Rect btnRect = new Rect(0, 0, bgrTile.getIntrinsicWidth(), bgrTile.getIntrinsicHeight());
        _bottomButtons.setSameLocations(btnRect);
        _bottomButtons._bgrTile = bgrTile;
    }

    /**
     * Runs after setLayoutForToolsBar in doLayoutAndShow and assigns the same undo and redo ids
     * again. When only the undo rectangle is set, these are the only icon ids filled.
     */
    public void setLayoutForUndoBar() {
        if (_undosBarRect == null) {
            return;
        }
        final Context context = _parentView.getContext();
        final Resources res = context.getResources();

        Drawable bgrTile = null;
        if (_undosBarRect.height() > _undosBarRect.width()) {
            bgrTile = res.getDrawable(MAIN_BUTTON_ACTIVE_TILE_H);
            _iconUndo = MAIN_ICON_UNDO;
            _iconRedo = MAIN_ICON_REDO;
        } else {
            bgrTile = res.getDrawable(MAIN_BUTTON_ACTIVE_TILE_H);
            _iconUndo = MAIN_ICON_UNDO;
            _iconRedo = MAIN_ICON_REDO;
        }
        final Rect btnRect = new Rect(0, 0, bgrTile.getIntrinsicWidth(), bgrTile.getIntrinsicHeight());
        _undoButtons.setSameLocations(btnRect);
        _undoButtons._bgrTile = bgrTile;
    }

    /**
     * Closes any open popup and drops the reference to it.
     */
    public void showPopupForButton(RiteTButton btn) {
        Logger.v("===== showPopupForButton()");
        if (_upperBar != null) {
            _upperBar.dismiss();
            if (_upperBar._data == btn._id) {
                _upperBar = null;
                return;
            } else {
                _upperBar = null;
            }
        }
    }

    /**
     * Buttons that are gone, invisible or outside the canvas clip are skipped. Each remaining
     * button gets the group tile drawn to its bounds first, then draws its own content on top,
     * with isHolded passed to its draw.
     */
    public void drawButtons(RiteButtonsGroup group, Canvas canvas, float scale) {
        final Rect clipRect = canvas.getClipBounds();

        for (RiteTButton btn : group._buttons) {
            if (btn.isGone() || !btn.isVisible()) {
                continue;
            }
            final Rect rect = btn.getLocation();
            if (!Rect.intersects(rect, clipRect)) {
                continue;
            }
            // 0x10000: button flag for touch handled as hold
            final boolean isHolded = (btn.isActive() && group._overButton == null || (btn._flags & 0x10000) != 0);
            if (isHolded) {
                if (group._bgrTile != null) {
                    group._bgrTile.setBounds(rect);
                    group._bgrTile.draw(canvas);
                }
            } else {
                if (group._bgrTile != null) {
                    group._bgrTile.setBounds(rect);
                    group._bgrTile.draw(canvas);
                }
            }
            btn.draw(canvas, isHolded, scale);
        }

    }
}
