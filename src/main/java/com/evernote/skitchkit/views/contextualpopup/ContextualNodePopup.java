/*
 * Lets a popup report the DOM node it was built for.
 */
package com.evernote.skitchkit.views.contextualpopup;

import com.evernote.skitchkit.models.SkitchDomNode;

public interface ContextualNodePopup
{
    public SkitchDomNode getNode();
}
