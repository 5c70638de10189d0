// Stand-in for ThirtyInch's Removable (net.grandcentrix.thirtyinch).
package net.grandcentrix.thirtyinch;

/** Undoes an earlier registration. */
public interface Removable {
    void remove();

    boolean isRemoved();
}
