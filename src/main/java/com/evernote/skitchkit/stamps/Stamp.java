/*
 * Serializable contract for a named stamp that carries a StampSize.
 */
package com.evernote.skitchkit.stamps;

import java.io.Serializable;

public interface Stamp extends Serializable {
    
    String getName();
    void setName(String name);
    
    StampSize getStampSize();
    void setStampSize(StampSize stampSize);
}
