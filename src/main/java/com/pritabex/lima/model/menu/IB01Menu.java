/*
 * Builds the side menu for one model in its constructor, filling the inherited menuItems list in
 * display order and tagging it with the model. The recording section has drive, event, manual and
 * downloads rows but no parking rows. Rows built with one argument have no icon and act as section
 * headers. The list is the same as IB01AuMenu's; only the model tag differs.
 */
package com.pritabex.lima.model.menu;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.protocol.Enums;

public class IB01Menu extends MenuSet {

    public IB01Menu() {
        // Lets getModel() report which model the list was built for.
        ambaModel = Enums.AmbaModel.IB01;

        // Header row: no icon, so isSection() is true.
        menuItems.add(new MenuItem(R.string.menu_label_reclist));
        menuItems.add(new MenuItem(R.string.menu_drive_rec, R.drawable.selector_menu_icon_time, false));
        menuItems.add(new MenuItem(R.string.menu_drive_event, R.drawable.selector_menu_icon_time_shock, false));
        // Manual recording follows the event row because no parking rows are added for this model.
        menuItems.add(new MenuItem(R.string.menu_manual_rec, R.drawable.selector_menu_icon_hand, false));
        // alwaysOn is true for downloads, as for app info.
        menuItems.add(new MenuItem(R.string.menu_downloads, R.drawable.selector_menu_icon_downloads, true));

        menuItems.add(new MenuItem(R.string.menu_label_memmanage));
        // Memory section offers both the card manager and the dual-save manager.
        menuItems.add(new MenuItem(R.string.menu_mem_mamage, R.drawable.selector_menu_icon_sdcard, false));
        menuItems.add(new MenuItem(R.string.menu_dualsave_manage, R.drawable.selector_menu_icon_dualsave, false));

        menuItems.add(new MenuItem(R.string.menu_label_setting));
        menuItems.add(new MenuItem(R.string.menu_blackbox_setting, R.drawable.selector_menu_icon_setting, false));
        menuItems.add(new MenuItem(R.string.menu_wifi_setting, R.drawable.selector_menu_icon_wifi, false));

        menuItems.add(new MenuItem(R.string.menu_label_info));
        menuItems.add(new MenuItem(R.string.menu_app_info, R.drawable.selector_menu_icon_appinfo, true));
        menuItems.add(new MenuItem(R.string.menu_blackbox_info, R.drawable.selector_menu_icon_bb, false));
        menuItems.add(new MenuItem(R.string.menu_gps_info, R.drawable.selector_menu_icon_gps, false));
    }

}
