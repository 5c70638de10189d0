/*
 * A PopupWindow that builds its content for a DOM node through the shared popup visitor and sizes
 * itself to that content.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.view.View;
import android.widget.PopupWindow;

import com.evernote.skitchkit.models.SkitchDomNode;

public class ContextualPopupWindow extends PopupWindow
{
    public ContextualPopupViewVisitor mViewCreator;
    public SkitchDomNode mNode;
    
    public SkitchDomNode getNode()
    {
        return mNode;
    }
    
    public ContextualPopupViewVisitor getViewCreator()
    {
        return mViewCreator;
    }
    
    public void setNode(SkitchDomNode node)
    {
        mNode = node;
        
        // setViewCreator must be called before this, and the visitor builds a view only for stamps
        // and for text that is not empty.
        View contentView = mViewCreator.getContextualView(node);
        this.setContentView(contentView);
        // Passing 0, 0 gives unspecified measure specs, so the window takes the content's natural
        // size.
        contentView.measure(0, 0);
        this.setWidth(contentView.getMeasuredWidth());
        this.setHeight(contentView.getMeasuredHeight());
    }
    
    public void setViewCreator(ContextualPopupViewVisitor viewCreator)
    {
        mViewCreator = viewCreator;
    }
}
