/*
 * Shows Wi-Fi scan results as rows holding the SSID and a signal-strength icon, using
 * ArrayAdapter's own item storage. Each row's child views are looked up once and kept in a holder
 * stored as the view's tag.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritabex.lima.R;

public class WifiListAdapter extends ArrayAdapter<ScanResult> {

    private LayoutInflater inflater;

    public WifiListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates item_wifi_scan itself.
        super(context, 0);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        WifiItemHolder h;
        if (v == null) {
            v = inflater.inflate(R.layout.item_wifi_scan, parent, false);
            h = new WifiItemHolder();
            h.ssidText = v.findViewById(R.id.tv_wifi_ssid);
            h.signalImage = v.findViewById(R.id.iv_wifi_db);
            v.setTag(h);
        } else {
            h = (WifiItemHolder) v.getTag();
        }

        ScanResult item = getItem(position);
        h.ssidText.setText(item.SSID);

        int res = R.drawable.img_wifi_level_9;
        // calculateSignalLevel maps the RSSI onto levels 0 to 4. Levels 1 to 4 pick the matching
        // drawable, and level 0 keeps img_wifi_level_9. For example, a result graded 3 shows
        // img_wifi_level_3.
        switch (WifiManager.calculateSignalLevel(item.level, 5)) {
            case 1:
                res = R.drawable.img_wifi_level_1;
                break;
            case 2:
                res = R.drawable.img_wifi_level_2;
                break;
            case 3:
                res = R.drawable.img_wifi_level_3;
                break;
            case 4:
                res = R.drawable.img_wifi_level_4;
                break;
        }
        h.signalImage.setImageResource(res);
        return v;
    }

    /**
     * Holds the two child views so that recycled rows skip findViewById.
     */
    private class WifiItemHolder {
        TextView ssidText;
        ImageView signalImage;
    }
}
