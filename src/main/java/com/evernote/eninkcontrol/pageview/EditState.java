/*
 * Holds the current drawing tool, pen color and pen size in one shared instance and tells
 * registered listeners about each change. Each setter ignores a value equal to the current one.
 * Otherwise it stores the value and calls the matching notify method, which invokes every listener
 * in registration order with the old and new values. The boolean result says whether anything
 * changed.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * this class handles pen size and color for drawing operations, cares
 * about switching between pen/eraser/cutter
 * 
 */
public class EditState
{
    public static final int TOOLTYPE_PEN    = 1;
    public static final int TOOLTYPE_ERASER = 2;
    public static final int TOOLTYPE_CUTTER = 3;
    
    /**
     * Created eagerly when the class loads. The fields are public, so writing them directly skips
     * all listener notification.
     */
    public final static EditState _instance = new EditState();

    public static EditState getInstance() {
        return _instance;
    }

    public interface IEditStateListener {
        public abstract void onColorChanged(final int oldColor, final int newColor);
        public abstract void onPenSizeChanged(final int oldSize, final int newSize);
        public abstract void onToolChanged(final int oldTool, final int newTool);
    }
    
    public int _activeTool = TOOLTYPE_PEN; 
    public int _penColor = Color.BLACK;
    public int _penSize = 1;
    
    public ArrayList<IEditStateListener> _listeners = new ArrayList<IEditStateListener>();

    /**
     * Null and already-registered listeners are ignored, so each listener receives each event at
     * most once.
     */
    public void registerChangeListener(final IEditStateListener listener) {
        if(listener==null || _listeners.contains(listener))
            return;
        
        _listeners.add(listener);
    }

    public void unregisterChangeListener(final IEditStateListener listener) {
        if(listener==null || !_listeners.contains(listener))
            return;
        
        _listeners.remove(listener);
    }

    /**
     * Iterates the live list. Registering or unregistering from inside a callback would make the
     * ArrayList iterator throw ConcurrentModificationException.
     */
    public final void notifyPenSizeChange(final int oldSize, final int newSize) {
        for(final IEditStateListener listener : _listeners) {
            listener.onPenSizeChanged(oldSize, newSize);
        }
    }

    public final void notifyToolChange(final int oldTool, final int newTool) {
        for(final IEditStateListener listener : _listeners) {
            listener.onToolChanged(oldTool, newTool);
        }
    }

    public final void notifyPenColorChange(final int oldColor, final int newColor) {
        for(final IEditStateListener listener : _listeners) {
            listener.onColorChanged(oldColor, newColor);
        }
    }

    public final int getCurrentPenColor() {
        return _penColor;
    }

    public final int getCurrentPenSize() {
        return _penSize;
    }

    public int getCurrentTool() {
        return _activeTool;
    }

    /**
     * Unknown tool ids, such as 4, return false and leave the state and the listeners untouched.
     */
    public boolean setCurrentTool(final int tool) {
        if(tool==_activeTool || !isValidTool(tool))
            return false;
        
        final int oldTool = _activeTool;
        _activeTool = tool;
        notifyToolChange(oldTool, tool);
        return true;
    }

    /**
     * Any different value is stored, with no range check. isValidPenSize is a separate test that
     * callers apply themselves.
     */
    public boolean setCurrentPenSize(final int newSize) {
        if(newSize==_penSize)
            return false;
        
        final int oldSize = _penSize;
        _penSize = newSize;
        notifyPenSizeChange(oldSize, newSize);
        return true;
    }

    public boolean setCurrentPenColor(final int newColor) {
        if(newColor==_penColor)
            return false;

        final int oldColor = _penColor;

        _penColor = newColor;
        notifyPenColorChange(oldColor, newColor);
        return true;
    }

    
    /**
     * Accepts only 0, 1 and 2.
     */
    public static boolean isValidPenSize(final int newSize) {
        return newSize>=0 && newSize<3;
    }

    public static boolean isValidTool(final int newTool) {
        return newTool==TOOLTYPE_PEN || newTool==TOOLTYPE_ERASER || newTool==TOOLTYPE_CUTTER;
    }
}
