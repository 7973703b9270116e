/*
 * Shows dashcam devices found on the network as list rows. Each row is titled with its
 * Base64-decoded nickname, or its model name when no nickname is set, plus a label when the device
 * is connected. setDataSet replaces the device list and clear drops it, and both redraw the list
 * at once. Rows are inflated once and reused, and their views are looked up again on each call.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.blackbox.BroadcastDeviceEntry;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;

import java.util.ArrayList;

public class HotspotListAdapter extends BaseAdapter {

	private Context context;
	private Typeface typeface;
	private LayoutInflater inflater;
	private AdapterView.OnItemClickListener itemClickListener;
	private ArrayList<BroadcastDeviceEntry> devices = null;
	private String serverIp = null;
	private Handler handler;

	public HotspotListAdapter(AdapterView.OnItemClickListener listener, Context context) {
		itemClickListener = listener;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = RuntimeEnv.getInstance(context).getTypeface();
		// Starts with an empty list, so no rows show before data arrives.
		devices = new ArrayList<BroadcastDeviceEntry>();
	}
	
	/**
	 * Drops the list rather than emptying it, and getCount then reports zero.
	 */
	public void clear() {
		this.devices = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (this.devices != null) {
			count = this.devices.size();
		}

		return count;
	}

	/**
	 * Returns the device entry at the position, and getItemId is simply that position.
	 */
	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows skip inflation, so fields that are not set below keep the values from the
		// row's earlier use.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.list_item_blakcbox_hotspot, (ViewGroup) null);
		}

		final TextView modelName_TextView = (TextView) convertView.findViewById(R.id.blackbox_model_name);
		final TextView subtext_TextView = (TextView) convertView.findViewById(R.id.blackbox_subtext);
		final Button blackboxAdd_Button = (Button) convertView.findViewById(R.id.blackbox_add_btn);
		
		if (this.devices != null) {
			this.serverIp = AmbaConnection.getInstance().getServerIpAddress();
			String modelName = "";
			// A blank nickname falls back to the model value. Otherwise the nickname is Base64
			// text, decoded with the platform default charset.
			if(TextUtils.isEmpty(devices.get(position).getValue(BroadcastDeviceEntry.BLACKBOX_NICKNAME))){
				modelName = this.devices.get(position).getValue(BroadcastDeviceEntry.BLACKBOX_MODEL);
			}else{
				byte[] dataByte = Base64.decode(this.devices.get(position).getValue(BroadcastDeviceEntry.BLACKBOX_NICKNAME), Base64.DEFAULT);
				modelName = new String(dataByte);
			}
			
			String currentConnectedState = devices.get(position).getValue(BroadcastDeviceEntry.CURRENT_CONNECTED_STATE);

			// Only the exact states "connected" and "notconnected" update the row. "connected"
			// shows the connected label, "notconnected" hides it, and both hide the add button.
			// Any other state leaves the reused row's title and label as they were.
			if(TextUtils.equals(currentConnectedState, "connected")){
				String connected_txt = DashcamApplication.getContext().getResources().getString(
						R.string.hotspot_connected);
				modelName_TextView.setText(modelName);
				subtext_TextView.setText(connected_txt);
				subtext_TextView.setVisibility(View.VISIBLE);
				blackboxAdd_Button.setVisibility(View.GONE);
			}else if(TextUtils.equals(currentConnectedState, "notconnected")){
				modelName_TextView.setText(modelName);
				subtext_TextView.setVisibility(View.GONE);
				blackboxAdd_Button.setVisibility(View.GONE);
			}
		}

		// The typeface comes from RuntimeEnv at construction unless setTypeface replaces it, and
		// it is applied to the whole row only when not null.
		if (typeface != null)
			Util.applyTypefaceRecursive((ViewGroup) convertView, typeface);
		return convertView;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and redraws at once.
	 */
	public void setDataSet(ArrayList<BroadcastDeviceEntry> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
}
