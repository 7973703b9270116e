/*
 * Shows each geofence entry as a list row with an icon for its notification type, a name decoded
 * from Base64 and a radius label. All rows share one delete listener supplied by the caller. Each
 * delete button carries its row position as a tag, so that listener can tell the rows apart. The
 * entry list is set from outside and read directly by position.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.adapter.holder.ViewHolder;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.network.entry.GeoFenceListEntry;
import com.pritabex.lima.util.Util;

import java.util.ArrayList;

public class GeoFenceSettingListAdapter extends BaseAdapter {

	private Context context;
	private Typeface typeface;
	private LayoutInflater inflater;
	private View.OnClickListener deleteClickListener;
	private ArrayList<GeoFenceListEntry> entries = null;
	
	//"0":BOTH, "1" =IN, "2"=OUT
	private final String typeBoth = "0";
	private final String typeIn = "1";
	private final String typeOut = "2";

	public GeoFenceSettingListAdapter(View.OnClickListener deleteClickListener) {
		this.context = DashcamApplication.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = RuntimeEnv.getInstance(context).getTypeface();
		this.deleteClickListener = deleteClickListener;
	}

	@Override
	public int getCount() {
		// Gives zero rows when no list has been set yet or the list is empty.
		int cnt = 0;
		if (entries != null && entries.size() > 0) {
			cnt = entries.size();
		}
		return cnt;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_geofence_setting, null);
		}

		ImageView imageView = ViewHolder.get(view,R.id.list_item_geofence_setting_image);
		TextView txtView = ViewHolder.get(view,R.id.list_item_geofence_setting_text);
		TextView txtViewRadius = ViewHolder.get(view,R.id.list_item_geofence_setting_radius_text);
		Button btnView = ViewHolder.get(view,R.id.list_item_geofence_setting_delete_button);
		// The tag is keyed by the button's own id, and the shared delete listener reads this
		// position back to know which entry the row shows.
		btnView.setTag(R.id.list_item_geofence_setting_delete_button, pos);
		btnView.setOnClickListener(deleteClickListener);
		
		// Type codes "0", "1" and "2" pick the both, in and out icons. Any other value sets no
		// background, so a reused row keeps the icon it had before.
		String type = entries.get(pos).getValue("notificationType");
		if(TextUtils.equals(type, typeBoth)) {
			imageView.setBackgroundResource(R.drawable.geo_both);
		}else if(TextUtils.equals(type, typeIn)) {
			imageView.setBackgroundResource(R.drawable.geo_in);
		}else if(TextUtils.equals(type, typeOut)) {
			imageView.setBackgroundResource(R.drawable.geo_out);
		}
	
		// The stored name is Base64 text, and the decoded bytes become a String in the platform
		// default charset.
		byte[] dataByte = Base64.decode(entries.get(pos).getValue("name"), Base64.DEFAULT);
		String nameString = new String(dataByte);
		txtView.setText(nameString);
		
		// The label is the localized radius word, a space, then the radius value as
		// Util.getRadiusData formats it.
		String distString = context.getString(R.string.radius) + " " + Util.getRadiusData(entries.get(pos).getValue("radius"));
		txtViewRadius.setText(distString);
		
		// The typeface is loaded from RuntimeEnv in the constructor unless setTypeface replaces
		// it, and it is applied to the whole row only when not null.
		if (typeface != null)
			com.pritabex.lima.common.Util.applyTypefaceRecursive((ViewGroup) view, typeface);
		return view;
	}

	
	/**
	 * Keeps the caller's list itself and sends no change notification from here.
	 */
	public void setDataSet(ArrayList<GeoFenceListEntry> entries) {
		this.entries = entries;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
}
