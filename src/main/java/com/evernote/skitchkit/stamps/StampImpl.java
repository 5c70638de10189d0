/*
 * Stamp backed by two plain fields, whose identity is its name alone: equals and hashCode ignore
 * the size.
 */
package com.evernote.skitchkit.stamps;

public class StampImpl implements Stamp {
    
    private static final long serialVersionUID = 1L;
    private String name;
    private StampSize stampSize;
    
    /**
     * Equal to any Stamp with the same name, two null names included; a non-Stamp falls back to
     * reference equality.
     */
    public boolean equals(Object o) {
        if (o instanceof Stamp) {
            if (name == null) {
                return (((Stamp) o).getName() == null);
            } else {
                return name.equals(((Stamp) o).getName());
            }
        }
        return super.equals(o);
    }
    
    public String getName() {
        return name;
    }
    
    public StampSize getStampSize() {
        return stampSize;
    }
    
    /**
     * Hashes by name so equal names collide; a null name uses the identity hash.
     */
    public int hashCode() {
        if (name == null) {
            return super.hashCode();
        }
        return name.hashCode();
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setStampSize(StampSize stampSize) {
        this.stampSize = stampSize;
    }
}
