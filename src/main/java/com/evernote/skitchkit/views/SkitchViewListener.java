/*
 * Callbacks a document surface uses to report taps, presses and scrolls on document nodes to its
 * host, together with the touch events involved.
 */
package com.evernote.skitchkit.views;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomNode;

public interface SkitchViewListener {
    public void userTappedOnNode(SkitchDomNode node, MotionEvent event);

    public void userPressedDownOnNode(SkitchDomNode node, MotionEvent event);

    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, SkitchDomNode current);
}
