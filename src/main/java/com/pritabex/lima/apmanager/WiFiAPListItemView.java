/*
 * Inflates one row of the access-point list and binds an AccessPoint to it: the SSID text, a
 * signal icon chosen by level, and a progress bar shown while a connection is in progress.
 */
package com.pritabex.lima.apmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.util.Util;

public class WiFiAPListItemView extends FrameLayout {
    private TextView text;
    private ProgressBar progressBar;

    /**
     * Indexed directly by AccessPoint.getLevel, 0 to 4; the three weakest levels share one icon.
     */
    private int[] levelIcons = {
            R.drawable.popup_wifi_01, R.drawable.popup_wifi_01, R.drawable.popup_wifi_01,
            R.drawable.popup_wifi_02, R.drawable.popup_wifi_03 };

    private ImageView image;

    public WiFiAPListItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.wifi_list_item, this);
        text = (TextView) findViewById(R.id.wifi_list_item_text);
        image = (ImageView) findViewById(R.id.wifi_list_item_image);
        progressBar = (ProgressBar) findViewById(R.id.wifi_list_item_progressbar);
    }

    /**
     * A null accessPoint leaves the row unchanged. The bar shows while the point is marked
     * connecting but not yet connected, or when it is the very same instance as
     * connectingAccessPoint (reference comparison), is connected, and the Util connection check
     * returns false.
     */
    public void setData(AccessPoint accessPoint, AccessPoint connectingAccessPoint) {
        
        if (accessPoint != null) {
            text.setText(accessPoint.getSsid());

            
            int level = accessPoint.getLevel();
            int icon = levelIcons[level];
            image.setBackgroundResource(icon);

            //show progressbar for connecting
            progressBar.setVisibility(
                (accessPoint.isConnecting() && !accessPoint.isConnected()) ||
                (connectingAccessPoint != null && connectingAccessPoint == accessPoint && accessPoint.isConnected() &&
                 !Util.isBlackboxApConnected())
                ? VISIBLE : GONE);
        }
    }
}
