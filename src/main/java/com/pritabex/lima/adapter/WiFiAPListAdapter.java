/*
 * Lists AccessPoint objects in WiFiAPListItemView rows and tracks which one is being connected to.
 * setAccessPointInConnecting stores that point and marks each listed entry that matches it by
 * isSameAp. updateData passes the current WifiInfo and NetworkInfo to every entry and returns the
 * last one that changed. Each of these, like setData, refreshes the list only after the entries
 * have been updated.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import com.pritabex.lima.apmanager.AccessPoint;
import com.pritabex.lima.apmanager.WiFiAPListItemView;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;

import java.util.ArrayList;

public class WiFiAPListAdapter extends BaseAdapter {

    /**
     * Null until the first setData call; after that the same list object is reused and refilled.
     */
    private ArrayList<AccessPoint> accessPoints;
    /**
     * Kept apart from the list so it survives setData calls; it is matched against entries by
     * isSameAp rather than by identity.
     */
    private AccessPoint connectingAccessPoint;
    private Typeface typeface;

    public WiFiAPListAdapter(Context context) {
        typeface = RuntimeEnv.getInstance(context).getTypeface();
    }

    @Nullable
    public AccessPoint getAccessPointInConnecting(boolean searchFromDataList) {
        if (searchFromDataList) {
            if (accessPoints != null) {
                for (AccessPoint ap : accessPoints) {
                    if (connectingAccessPoint != null && ap.isSameAp(connectingAccessPoint)) {
                        return ap;
                    }
                }
            }
            return null;
        }
        return connectingAccessPoint;
    }

    @Override
    public int getCount() {
        return accessPoints == null ? 0 : accessPoints.size();
    }

    public ArrayList<AccessPoint> getData() {
        return accessPoints;
    }

    @Override
    public Object getItem(int position) {
        return accessPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = new WiFiAPListItemView(parent.getContext());
        }

        WiFiAPListItemView view = (WiFiAPListItemView) v;
        // The connecting point is passed along with each entry so that the row view can compare
        // the two itself.
        view.setData(accessPoints.get(position), connectingAccessPoint);
        if(typeface != null)
            Util.applyTypefaceRecursive((ViewGroup) v, typeface);

        return v;
    }

    public void setAccessPointInConnecting(AccessPoint accessPoint) {
        connectingAccessPoint = accessPoint;
        if (accessPoints != null) {
            for (AccessPoint ap : accessPoints) {
                // Every entry is written, so an entry that matched an earlier connecting point is
                // cleared; a null argument clears all of them.
                ap.setIsConnecting(accessPoint != null && ap.isSameAp(accessPoint));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A null argument leaves the list empty rather than null, so getCount returns 0.
     */
    public void setData(ArrayList<AccessPoint> data) {
        if (accessPoints == null) {
            accessPoints = new ArrayList<>();
        }
        accessPoints.clear();

        if (data != null) {
            accessPoints.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Nullable
    public AccessPoint updateData(WifiInfo wifiInfo, NetworkInfo networkInfo) {
        AccessPoint accessPoint = null;
        if (accessPoints != null) {
            for (AccessPoint ap : accessPoints) {
                if (ap.update(wifiInfo, networkInfo)) {
                    accessPoint = ap;
                }
            }
            notifyDataSetChanged();
        }
        return accessPoint;
    }
}
