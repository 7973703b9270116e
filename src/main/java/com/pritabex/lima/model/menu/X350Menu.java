/*
 * Builds the side menu for one model in its constructor, filling the inherited menuItems list in
 * display order and tagging it with the model. The recording section matches F750Menu, including
 * both parking rows, but the memory section has only the card manager, with no dual-save row. Rows
 * built with one argument have no icon and act as section headers; the rest carry a label, icon
 * selector and always-on flag.
 */
package com.pritabex.lima.model.menu;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.protocol.Enums;

public class X350Menu extends MenuSet {
    public X350Menu() {
        // Lets getModel() report which model the list was built for.
        ambaModel = Enums.AmbaModel.X350;
        // Header row: no icon, so isSection() is true.
        menuItems.add(new MenuItem(R.string.menu_label_reclist));
        menuItems.add(new MenuItem(R.string.menu_drive_rec, R.drawable.selector_menu_icon_time, false));
        menuItems.add(new MenuItem(R.string.menu_drive_event, R.drawable.selector_menu_icon_time_shock, false));
        // Parking rows are present here, unlike the IB01 lists.
        menuItems.add(new MenuItem(R.string.menu_parking_motion, R.drawable.selector_menu_icon_p_motion, false));
        menuItems.add(new MenuItem(R.string.menu_parking_event, R.drawable.selector_menu_icon_p_shock, false));
        menuItems.add(new MenuItem(R.string.menu_manual_rec, R.drawable.selector_menu_icon_hand, false));
        // alwaysOn is true for downloads, as it is for app info.
        menuItems.add(new MenuItem(R.string.menu_downloads, R.drawable.selector_menu_icon_downloads, true));

        menuItems.add(new MenuItem(R.string.menu_label_memmanage));
        // The only row in the memory section; no dual-save manager follows it.
        menuItems.add(new MenuItem(R.string.menu_mem_mamage, R.drawable.selector_menu_icon_sdcard, false));

        menuItems.add(new MenuItem(R.string.menu_label_setting));
        menuItems.add(new MenuItem(R.string.menu_blackbox_setting, R.drawable.selector_menu_icon_setting, false));
        menuItems.add(new MenuItem(R.string.menu_wifi_setting, R.drawable.selector_menu_icon_wifi, false));

        menuItems.add(new MenuItem(R.string.menu_label_info));
        menuItems.add(new MenuItem(R.string.menu_app_info, R.drawable.selector_menu_icon_appinfo, true));
        menuItems.add(new MenuItem(R.string.menu_blackbox_info, R.drawable.selector_menu_icon_bb, false));
        menuItems.add(new MenuItem(R.string.menu_gps_info, R.drawable.selector_menu_icon_gps, false));
    }
}
