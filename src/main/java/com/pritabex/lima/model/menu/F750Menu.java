/*
 * Builds the side menu for one model once, in the constructor, by filling the inherited menuItems
 * list in display order and tagging the list with its model. Entries built with one argument get
 * no icon and so act as section headers; the rest carry a label, an icon selector and an always-on
 * flag. F770Menu reuses this list and replaces one entry by position, so the order here matters to
 * it.
 */
package com.pritabex.lima.model.menu;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.protocol.Enums;

public class F750Menu extends MenuSet {

    public F750Menu() {
        // Set before the list is filled so getModel() tells which model this menu belongs to.
        ambaModel = Enums.AmbaModel.F750;
        // One-argument MenuItem leaves imageResId at 0, so isSection() is true and this row heads
        // the recording lists.
        menuItems.add(new MenuItem(R.string.menu_label_reclist));
        menuItems.add(new MenuItem(R.string.menu_drive_rec, R.drawable.selector_menu_icon_time, false));
        menuItems.add(new MenuItem(R.string.menu_drive_event, R.drawable.selector_menu_icon_time_shock, false));
        // Stays at index 3 (header 0, drive 1, event 2); F770Menu swaps the entry at that index,
        // so inserting rows above it breaks that swap.
        menuItems.add(new MenuItem(R.string.menu_parking_motion, R.drawable.selector_menu_icon_p_motion, false));
        menuItems.add(new MenuItem(R.string.menu_parking_event, R.drawable.selector_menu_icon_p_shock, false));
        menuItems.add(new MenuItem(R.string.menu_manual_rec, R.drawable.selector_menu_icon_hand, false));
        // alwaysOn is true, unlike its neighbours, for downloads and app info.
        menuItems.add(new MenuItem(R.string.menu_downloads, R.drawable.selector_menu_icon_downloads, true));

        menuItems.add(new MenuItem(R.string.menu_label_memmanage));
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
