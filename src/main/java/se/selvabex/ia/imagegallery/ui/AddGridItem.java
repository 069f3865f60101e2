/*
 * Grid entry that is never selectable, so it never shows a check box.
 */
package se.selvabex.ia.imagegallery.ui;

public class AddGridItem extends GridItem {

    @Override
    public boolean isSelectable() {
        return false;
    }
}
