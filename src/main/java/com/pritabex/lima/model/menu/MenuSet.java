/*
 * Holds one model's ordered side-menu rows and its model tag; subclasses fill both in their
 * constructors and callers read them through the getters.
 */
package com.pritabex.lima.model.menu;

import com.pritabex.lima.amba.protocol.Enums;

import java.util.ArrayList;

public class MenuSet {

    public static class MenuItem {
        public final int labelResId;
        public final int imageResId;
        public final boolean alwaysOn;

        public MenuItem(final int labelResId) {
            this.labelResId = labelResId;
            // An image id of 0 is what marks a row as a section header.
            imageResId = 0;
            alwaysOn = false;
        }

        public MenuItem(final int labelResId, final int imageResId, final boolean alwaysOn) {
            this.labelResId = labelResId;
            this.imageResId = imageResId;
            this.alwaysOn = alwaysOn;
        }

        /**
         * A row built with the three-argument constructor and an image id of 0 would also count as
         * a header.
         */
        public boolean isSection() {
            return imageResId == 0;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "." + labelResId;
        }
    }

    protected ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

    protected Enums.AmbaModel ambaModel;

    /**
     * Returns the list itself, so changes made by a caller alter this menu.
     */
    public ArrayList<MenuItem> getMenuItems() {
        return menuItems;
    }

    public Enums.AmbaModel getModel() {
        return ambaModel;
    }
}
