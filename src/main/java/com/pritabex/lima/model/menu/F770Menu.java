/*
 * Reuses the F750 menu and changes one row and the model tag.
 */
package com.pritabex.lima.model.menu;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.util.Logger;

public class F770Menu extends F750Menu {

    /**
     * Position of the parking motion row in the F750 list.
     */
    static final int parkingMotionIndex = 3;

    public F770Menu() {
        super();
        ambaModel = Enums.AmbaModel.F770;
        // Checks the label first so a changed F750 order logs an error instead of replacing the
        // wrong row.
        if (menuItems.get(parkingMotionIndex).labelResId == R.string.menu_parking_motion) {
            menuItems.set(parkingMotionIndex, new MenuItem(R.string.menu_parking_video, R.drawable.selector_menu_icon_p_motion, false));
        } else { Logger.e("F770Menu", "Check this. Menu Item is not parking_motion with index " + parkingMotionIndex); }
    }
}
