/*
 * Base type for gallery grid entries, which decide their own selectability.
 */
package se.selvabex.ia.imagegallery.ui;

public abstract class GridItem {
    public abstract boolean isSelectable();
}
