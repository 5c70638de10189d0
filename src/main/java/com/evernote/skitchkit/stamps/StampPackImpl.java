/*
 * Serializable StampPack that stores the list reference it is given, so the getter returns that
 * same list and changes through either side are shared.
 */
package com.evernote.skitchkit.stamps;

import com.evernote.skitchkit.models.SkitchDomStamp;

import java.io.Serializable;
import java.util.List;

public class StampPackImpl implements StampPack, Serializable {
    
    private List<SkitchDomStamp> stampsInPack;

    public List<SkitchDomStamp> getStampsInPack() {
        return stampsInPack;
    }

    public void setStampsInPack(List<SkitchDomStamp> stampsInPack) {
        this.stampsInPack = stampsInPack;
    }
}
