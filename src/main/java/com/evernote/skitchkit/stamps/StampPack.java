/*
 * Groups stamp models into a pack whose list is read and replaced whole.
 */
package com.evernote.skitchkit.stamps;

import com.evernote.skitchkit.models.SkitchDomStamp;

import java.util.List;

public interface StampPack {
    
    List<SkitchDomStamp> getStampsInPack();
    void setStampsInPack(List<SkitchDomStamp> stampsInPack);
}
